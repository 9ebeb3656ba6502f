// Stand-in for Fabric API's ServerPlayNetworking (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** True when the player's client registered a receiver for this type. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) { return player.canReceive(type.id()); }

	/** Encodes with the clientbound codec and delivers the bytes to the player's client. */
	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		player.deliver(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload));
	}

	/** Host side: whether a global receiver exists for this channel. */
	public static boolean hasReceiver(Identifier id) { return RECEIVERS.containsKey(id); }

	/** Host side: hands a decoded payload to its receiver (called on the server thread). */
	@SuppressWarnings("unchecked")
	public static void receive(MinecraftServer server, ServerPlayer player, CustomPacketPayload payload) {
		PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
		if (handler != null) handler.receive(payload, new Context(server, player));
	}

	public record Context(MinecraftServer server, ServerPlayer player) {}

	@FunctionalInterface public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }
}
