// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (NGL stand-in game; not the real class).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The player the client controls; a respawn makes a new one. */
public class LocalPlayer extends Player {
	public LocalPlayer(ClientLevel level, UUID uuid, String name) { super(level, uuid, name); }
}
