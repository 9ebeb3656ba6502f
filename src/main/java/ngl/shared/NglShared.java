/*
 * Serves shared waypoints over custom packets, with one session per running server. Each session
 * holds a single-thread storage executor, the loaded store and each player's last request time.
 * The store is loaded on that executor when the server starts, so requests queued later always
 * find it loaded or marked failed. Incoming JSON requests are parsed, rate-limited and then handed
 * to the executor. Results are posted back with server.execute, either as a RESET/UPSERT/READY
 * listing or as UPSERT/REMOVE broadcasts plus an ACK or ERROR to the sender.
 */
package ngl.shared;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.LoggerFactory;

public final class NglShared implements ModInitializer {
    public static final Gson JSON = new Gson();
    /**
     * The map is keyed by server object identity, not equals, and an entry lives from
     * SERVER_STARTED until SERVER_STOPPING.
     */
    private static final Map<MinecraftServer, Session> sessions = new IdentityHashMap<>();

    @Override public void onInitialize() {
        PayloadTypeRegistry.serverboundPlay().register(SharePayload.REQUEST, SharePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SharePayload.Response.TYPE,
                SharePayload.Response.CODEC);
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            Session s = new Session(); sessions.put(server, s);
            s.io.execute(() -> {
                try {
                    // This runs on the storage thread, which is also the only place store and
                    // failed are read, so they need no other guarding.
                    s.store = new SharedStore(server.getWorldPath(LevelResource.ROOT)
                            .resolve("data/ngl-shared-v1.json"));
                } catch (Exception e) { s.failed = true;
                    LoggerFactory.getLogger("NGL").error("Shared storage unavailable; original file preserved", e); }
            });
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            Session s = sessions.remove(server); if (s == null) return;
            // Calling shutdown lets already queued saves run to completion. The server then waits
            // up to ten seconds for them before stopping.
            s.io.shutdown();
            try {
                if (!s.io.awaitTermination(10, TimeUnit.SECONDS)) LoggerFactory.getLogger("NGL").error("Shared saves still pending");
            } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            Session s = sessions.get(server); if (s != null) s.last.remove(handler.player.getUUID());
        });
        ServerPlayNetworking.registerGlobalReceiver(SharePayload.REQUEST, (payload, ctx) -> {
            MinecraftServer server = ctx.server(); ServerPlayer player = ctx.player();
            Session s = sessions.get(server); if (s == null) return;
            SharedStore.Request request;
            // Malformed JSON throws and blank input yields null; both cases get the same "invalid
            // request" error.
            try { request = JSON.fromJson(payload.json(), SharedStore.Request.class);
                if (request == null) throw new IllegalArgumentException(); }
            catch (RuntimeException e) { send(player, new SharedStore.Reply("ERROR", null, null, "Solicitud inválida.")); return; }
            // The nonce is echoed back in ACK and ERROR replies so the client can match them to
            // this request. A request whose JSON has no nonce is refused.
            if (request.nonce() == null) {
                send(player, new SharedStore.Reply("ERROR", request.id(), null, "Solicitud sin identificador.")); return; }
            // The timestamp is stored even when the request is refused. With sends at 0, 50 and
            // 120 ms, the second is 50 ms after the first and the third is 70 ms after the second,
            // so both are refused.
            long now = System.nanoTime(); Long before = s.last.put(player.getUUID(), now);
            if (before != null && now - before < 100_000_000L) { send(player,
                    new SharedStore.Reply("ERROR", request.id(), null, "Espera un instante antes de volver a enviar.",
                            request.nonce())); return; }
            UUID actor = player.getUUID();
            // Recipients are snapshotted here because the storage task reads this set instead of
            // the live player list. It keeps only online players whose client can receive the
            // response type.
            Set<UUID> available = Set.copyOf(server.getPlayerList().getPlayers().stream()
                    .filter(peer -> ServerPlayNetworking.canSend(peer, SharePayload.Response.TYPE))
                    .map(ServerPlayer::getUUID).toList());
            s.io.execute(() -> {
                try {
                    if (s.failed || s.store == null) throw new IllegalArgumentException("Almacenamiento compartido no disponible.");
                    if ("LIST".equals(request.op())) { List<SharedStore.Point> visible = s.store.visible(actor);
                        // A player who reconnected gets a new ServerPlayer object, so the identity
                        // check drops replies meant for the old connection.
                        server.execute(() -> { if (server.getPlayerList().getPlayer(actor) != player) return;
                            send(player, new SharedStore.Reply("RESET", null, null, null));
                            for (SharedStore.Point p : visible) send(player,
                                    new SharedStore.Reply("UPSERT", p.id(), p, null));
                            send(player, new SharedStore.Reply("READY", null, null, null)); }); return; }
                    SharedStore.Point old = s.store.get(request.id());
                    // Only the owner, or the creator of a new point, is checked here, because the
                    // store rejects grant changes from anyone else. Recipients already granted on
                    // the old point may be offline.
                    if ("PUT".equals(request.op()) && (old == null || old.owner().equals(actor))
                            && request.grants() != null) for (UUID recipient : request.grants().keySet())
                        if (!(old != null && old.grants().containsKey(recipient)) && !available.contains(recipient))
                            throw new IllegalArgumentException("El destinatario necesita NGL y estar conectado.");
                    SharedStore.Point point = s.store.apply(actor, request);
                    // For each online player, the new point is sent as UPSERT if they can see it.
                    // Otherwise REMOVE is sent if they could see the old one, which covers revoked
                    // grants and DELETE, where the new point is null.
                    server.execute(() -> { for (ServerPlayer peer : server.getPlayerList().getPlayers()) {
                            UUID id = peer.getUUID();
                            if (point != null && point.visible(id)) send(peer,
                                    new SharedStore.Reply("UPSERT", point.id(), point, null));
                            else if (old != null && old.visible(id))
                                send(peer, new SharedStore.Reply("REMOVE", old.id(), null, null)); }
                        if (server.getPlayerList().getPlayer(actor) == player)
                            send(player, new SharedStore.Reply("ACK", request.id(), null, null, request.nonce())); });
                } catch (Exception e) {
                    // IllegalArgumentException messages are user-facing texts. Any other failure,
                    // such as an IOException from saving, gets a generic message, and the store is
                    // left unchanged.
                    String error = e instanceof IllegalArgumentException ? e.getMessage()
                            : "No se pudo guardar; no se aplicaron cambios.";
                    server.execute(() -> {
                        if (server.getPlayerList().getPlayer(actor) == player)
                            send(player, new SharedStore.Reply("ERROR", request.id(), null, error, request.nonce())); }); }
            });
        });
    }

    private static void send(ServerPlayer player, SharedStore.Reply reply) {
        // A client without the mod's response channel is skipped silently.
        if (ServerPlayNetworking.canSend(player, SharePayload.Response.TYPE))
            ServerPlayNetworking.send(player, new SharePayload.Response(JSON.toJson(reply)));
    }

    private static final class Session {
        /**
         * The thread is a daemon, so a stuck save cannot keep the JVM alive after the ten-second
         * wait.
         */
        final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "NGL-shared-storage"); t.setDaemon(true); return t; });
        /**
         * The last map holds System.nanoTime values per player UUID, and entries are removed when
         * that player disconnects.
         */
        final Map<UUID, Long> last = new HashMap<>(); SharedStore store; boolean failed;
    }
}
