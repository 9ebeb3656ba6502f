// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.SheepRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.DyeColor;

public class SheepRenderState extends LivingEntityRenderState {
	public DyeColor woolColor = DyeColor.WHITE;
	public boolean isSheared;

	public int getWoolColor() { return woolColor.getTextureDiffuseColor(); }
}
