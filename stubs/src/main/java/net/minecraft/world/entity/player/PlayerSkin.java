// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerSkin (NGL stand-in game; not the real class).
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(PlayerSkin.Texture body) {
	public record Texture(Identifier texturePath) {}
}
