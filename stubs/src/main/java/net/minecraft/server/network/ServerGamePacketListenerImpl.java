// Stand-in for Minecraft's ServerGamePacketListenerImpl (NGL stand-in game; not the real class).
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/** The server end of one player's connection. */
public class ServerGamePacketListenerImpl {
	public final ServerPlayer player;

	public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }
}
