// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (NGL stand-in game; not the real class).
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The local client's connection to an in-process server; {@link #player} is its server-side player. */
public class ClientPacketListener {
	public final MinecraftServer server;
	public final ServerPlayer player;
	private final Map<UUID, PlayerInfo> infos = new LinkedHashMap<>();
	private boolean connected;

	public ClientPacketListener(MinecraftServer server, UUID id, String name) {
		this.server = server;
		player = new ServerPlayer(server, id, name, ClientPlayNetworking.channels(), this);
	}

	/** Joins the server: the server adds the player (server JOIN), then client JOIN fires. */
	public void join() {
		if (connected) return;
		server.add(player);
		connected = true;
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(this, this::send, Minecraft.getInstance());
	}

	/** Client DISCONNECT fires, then the server drops the player. */
	public void disconnect() {
		if (!connected) return;
		connected = false;
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, Minecraft.getInstance());
		server.remove(player);
	}

	public boolean isConnected() { return connected; }
	public boolean canSend(Identifier channel) { return connected && server.receives(channel); }

	public void send(CustomPacketPayload payload) {
		if (!connected) throw new IllegalStateException("Not connected");
		player.sendToServer(payload);
	}

	public void receive(Identifier channel, byte[] data) {
		if (connected) ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().decode(channel, data));
	}

	/** The tab list: one entry per player online on the server, kept while that player stays. */
	public Collection<PlayerInfo> getOnlinePlayers() {
		if (!connected) infos.clear();
		else {
			infos.keySet().retainAll(server.getPlayerList().getPlayers().stream().map(ServerPlayer::getUUID).toList());
			for (ServerPlayer p : server.getPlayerList().getPlayers()) infos.computeIfAbsent(p.getUUID(), id -> new PlayerInfo(new GameProfile(id, p.name())));
		}
		return infos.values();
	}

	public PlayerInfo getPlayerInfo(UUID id) {
		for (PlayerInfo info : getOnlinePlayers()) if (info.getProfile().id().equals(id)) return info;
		return null;
	}

	/** A player died; the death screen is not part of the stand-in. Mixins inject here. */
	public void handlePlayerCombatKill(ClientboundPlayerCombatKillPacket packet) {}
}
