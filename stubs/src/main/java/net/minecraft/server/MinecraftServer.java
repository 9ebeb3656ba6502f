// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (NGL stand-in game; not the real class).
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.LongSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.LoggerFactory;

/**
 * An in-process server. It runs the mod's server side only when it has the mod; its thread is
 * whoever calls {@link #tickServer()}, which runs the tasks queued by {@link #execute(Runnable)}.
 */
public class MinecraftServer {
	private final Path worldPath;
	private final boolean mod;
	private final PlayerList playerList = new PlayerList();
	private final ServerLevel overworld;
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private boolean running;

	public MinecraftServer(Path worldPath, boolean mod, LongSupplier overworldClock) {
		this.worldPath = worldPath; this.mod = mod; overworld = new ServerLevel(overworldClock);
	}

	/** A dedicated server for HOST[:PORT], its world in {@code <gameDir>/servers/<host>_<port>/}. */
	public static MinecraftServer dedicated(Path gameDir, String address, boolean mod, LongSupplier overworldClock) {
		ServerAddress a = ServerAddress.parseString(address);
		return new MinecraftServer(gameDir.resolve("servers").resolve(a.getHost() + "_" + a.getPort()), mod, overworldClock);
	}

	public Path getWorldPath(LevelResource resource) {
		if (resource != LevelResource.ROOT) throw new IllegalArgumentException("Only the world root is stored");
		return worldPath;
	}

	public PlayerList getPlayerList() { return playerList; }
	public ServerLevel overworld() { return overworld; }
	public boolean hasMod() { return mod; }
	public void execute(Runnable task) { tasks.add(task); }

	/** Runs the tasks queued before this call; a failing task is logged, as the server thread does. */
	public void tickServer() {
		for (int n = tasks.size(); n > 0 && running; n--) {
			Runnable task = tasks.poll();
			try { task.run(); } catch (RuntimeException e) { LoggerFactory.getLogger("Server").error("Error executing task", e); }
		}
	}

	public void start() {
		if (running) return;
		try { java.nio.file.Files.createDirectories(worldPath); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
		running = true;
		if (mod) ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
	}

	/** Fires SERVER_STOPPING, disconnects every player (the local client included), drops queued tasks. */
	public void stop() {
		if (!running) return;
		if (mod) ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
		for (ServerPlayer p : List.copyOf(playerList.getPlayers())) p.disconnect();
		running = false;
		tasks.clear();
	}

	/** A fake peer joins; with the mod its client receives the same channels as this client. */
	public ServerPlayer join(String name, boolean hasMod) {
		if (playerList.getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
		UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		ServerPlayer p = new ServerPlayer(this, id, name, hasMod ? Set.copyOf(ClientPlayNetworking.channels()) : Set.of(), null);
		add(p);
		return p;
	}

	public void quit(String name) {
		ServerPlayer p = playerList.getPlayerByName(name);
		if (p == null) throw new IllegalArgumentException(name + " is not online");
		p.disconnect();
	}

	public void add(ServerPlayer p) {
		if (!running) throw new IllegalStateException("Server is not running");
		playerList.getPlayers().add(p);
		if (mod) ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.connection, payload -> ServerPlayNetworking.send(p, payload), this);
	}

	public void remove(ServerPlayer p) {
		if (playerList.getPlayers().remove(p) && mod) ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.connection, this);
	}

	/** Whether this server takes payloads on that channel (it has the mod and a receiver). */
	public boolean receives(Identifier channel) { return mod && ServerPlayNetworking.hasReceiver(channel); }

	/** Bytes a client sent: decoded and handed to the receiver on the server thread, if the player is still online. */
	public void receive(ServerPlayer from, Identifier channel, byte[] data) {
		execute(() -> {
			if (playerList.getPlayers().contains(from) && receives(channel))
				ServerPlayNetworking.receive(this, from, PayloadTypeRegistry.serverboundPlay().decode(channel, data));
		});
	}
}
