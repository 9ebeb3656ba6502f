// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.BoggedRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

public class BoggedRenderState extends LivingEntityRenderState {
	public boolean isSheared;
}
