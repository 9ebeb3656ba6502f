// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.PufferfishRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

public class PufferfishRenderState extends LivingEntityRenderState {
	public int puffState;
}
