// Stand-in for Fabric API's ServerPlayConnectionEvents (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Only JOIN and DISCONNECT exist here; Fabric API's class also has INIT.
 */
public final class ServerPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>(l -> (h, p, s) -> { for (Join j : l) j.onPlayReady(h, p, s); });
	public static final Event<Disconnect> DISCONNECT = new Event<>(l -> (h, s) -> { for (Disconnect d : l) d.onPlayDisconnect(h, s); });

	@FunctionalInterface public interface Join { void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server); }
	@FunctionalInterface public interface Disconnect { void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server); }
}
