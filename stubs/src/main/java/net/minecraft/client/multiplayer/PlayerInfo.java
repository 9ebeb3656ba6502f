// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo (NGL stand-in game; not the real class).
package net.minecraft.client.multiplayer;

import java.util.Locale;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** A tab-list entry. A player's own skin is {@code textures/skins/<name>.png} from a resource pack; without one it wears its default skin. The hat is shown. */
public class PlayerInfo {
	private final GameProfile profile;

	public PlayerInfo(GameProfile profile) { this.profile = profile; }
	public GameProfile getProfile() { return profile; }
	public boolean showHat() { return true; }

	public PlayerSkin getSkin() {
		Identifier own = Identifier.withDefaultNamespace("textures/skins/" + profile.name().toLowerCase(Locale.ROOT) + ".png");
		return Minecraft.getInstance().getResourceManager().getResource(own).isPresent() ? new PlayerSkin(new PlayerSkin.Texture(own)) : DefaultPlayerSkin.get(profile.id());
	}
}
