// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo (NGL stand-in game; not the real class).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

/** A tab-list entry; players have no custom skins here, so each wears its default skin with the hat shown. */
public class PlayerInfo {
	private final GameProfile profile;

	public PlayerInfo(GameProfile profile) { this.profile = profile; }
	public GameProfile getProfile() { return profile; }
	public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.id()); }
	public boolean showHat() { return true; }
}
