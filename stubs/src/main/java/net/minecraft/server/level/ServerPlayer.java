// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (NGL stand-in game; not the real class).
package net.minecraft.server.level;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** A player on a server. Its client is the local one ({@code local}) or a fake peer that records what it receives. */
public class ServerPlayer {
	public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
	private final MinecraftServer server;
	private final UUID uuid;
	private final String name;
	private final Set<Identifier> channels;
	private final ClientPacketListener local;
	private final List<CustomPacketPayload> received = new CopyOnWriteArrayList<>();

	/** channels: the payload types its client has receivers for (empty without the mod). */
	public ServerPlayer(MinecraftServer server, UUID uuid, String name, Set<Identifier> channels, ClientPacketListener local) {
		this.server = server; this.uuid = uuid; this.name = name; this.channels = channels; this.local = local;
	}

	public UUID getUUID() { return uuid; }
	public String name() { return name; }
	public MinecraftServer server() { return server; }
	public boolean hasMod() { return !channels.isEmpty(); }
	public boolean canReceive(Identifier channel) { return channels.contains(channel); }
	/** Payloads a fake peer received, decoded by its client, in order. */
	public List<CustomPacketPayload> received() { return received; }

	/** Clientbound bytes arrive at this player's client; ignored when it has no receiver for them. */
	public void deliver(Identifier channel, byte[] data) {
		if (!canReceive(channel)) return;
		if (local != null) local.receive(channel, data);
		else received.add(PayloadTypeRegistry.clientboundPlay().decode(channel, data));
	}

	/** This player's client sends a payload: encoded with the serverbound codec, handled on the server thread. */
	public void sendToServer(CustomPacketPayload payload) {
		if (local == null && !hasMod()) throw new IllegalStateException(name + " does not have the mod");
		server.receive(this, payload.type().id(), PayloadTypeRegistry.serverboundPlay().encode(payload));
	}

	/** The server kills this player: its client hears that its health is gone, then gets the kill packet with the message. */
	public void die(int entityId, Component message) {
		if (local == null) return;
		Minecraft mc = Minecraft.getInstance();
		mc.execute(() -> {
			if (mc.player != null && mc.player.getId() == entityId) mc.player.setHealth(0);
			local.handlePlayerCombatKill(new ClientboundPlayerCombatKillPacket(entityId, message));
		});
	}

	public void disconnect() {
		if (local != null) local.disconnect(); else server.remove(this);
	}
}
