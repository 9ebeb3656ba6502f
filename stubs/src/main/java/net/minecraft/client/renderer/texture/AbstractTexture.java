// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.texture;

/** A texture as the painter sees it: the last uploaded ARGB pixels, or none (missing art). */
public class AbstractTexture implements AutoCloseable {
	protected int width, height;
	protected int[] pixels;

	protected void upload(int width, int height, int[] argb) { this.width = width; this.height = height; pixels = argb; }

	public boolean isMissing() { return pixels == null; }

	/** Nearest texel at normalised coordinates (u, v), clamped to the edges. */
	public int sample(float u, float v) {
		int x = Math.clamp((long) Math.floor(u * width), 0, width - 1), y = Math.clamp((long) Math.floor(v * height), 0, height - 1);
		return pixels[y * width + x];
	}

	@Override public void close() { pixels = null; }
}
