// Stand-in for Minecraft's net.minecraft.client.resources.DefaultPlayerSkin (NGL stand-in game; not the real class).
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
	private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

	private DefaultPlayerSkin() {}

	/** The same default skin for the same id. */
	public static PlayerSkin get(UUID id) {
		String name = NAMES[Math.floorMod(id.hashCode(), NAMES.length)];
		return new PlayerSkin(new PlayerSkin.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/" + name + ".png")));
	}
}
