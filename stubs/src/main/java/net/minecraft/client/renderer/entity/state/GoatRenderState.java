// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.GoatRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

public class GoatRenderState extends LivingEntityRenderState {
	public boolean hasLeftHorn = true, hasRightHorn = true;
}
