// Stand-in for Fabric API's ClientPlayConnectionEvents (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Only JOIN and DISCONNECT exist here; Fabric API also offers an INIT event.
 */
public final class ClientPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>(l -> (h, p, c) -> { for (Join j : l) j.onPlayReady(h, p, c); });
	public static final Event<Disconnect> DISCONNECT = new Event<>(l -> (h, c) -> { for (Disconnect d : l) d.onPlayDisconnect(h, c); });

	@FunctionalInterface public interface Join { void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client); }
	@FunctionalInterface public interface Disconnect { void onPlayDisconnect(ClientPacketListener handler, Minecraft client); }
}
