// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.WolfRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

public class WolfRenderState extends LivingEntityRenderState {
	public Identifier texture;
	public DyeColor collarColor;
}
