// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines (NGL stand-in game; not the real class).
package net.minecraft.client.renderer;

/** Named drawing pipelines; the stand-in painter only has alpha-blended textured GUI drawing. */
public final class RenderPipelines {
	public static final Pipeline GUI_TEXTURED = new Pipeline("gui_textured");

	private RenderPipelines() {}

	public record Pipeline(String name) {}
}
