// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.SalmonRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

public class SalmonRenderState extends LivingEntityRenderState {
	public Variant variant = Variant.MEDIUM;

	public enum Variant { SMALL, MEDIUM, LARGE }
}
