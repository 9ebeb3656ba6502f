// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
	public boolean isBaby;
}
