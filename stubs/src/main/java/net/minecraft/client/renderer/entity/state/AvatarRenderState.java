// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends LivingEntityRenderState {
	public PlayerSkin skin;
}
