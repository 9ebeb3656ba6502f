// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.ChickenRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.entity.MobVariant;

public class ChickenRenderState extends LivingEntityRenderState {
	public MobVariant variant;
}
