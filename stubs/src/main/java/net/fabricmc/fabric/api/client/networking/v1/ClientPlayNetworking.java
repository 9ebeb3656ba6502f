// Stand-in for Fabric API's ClientPlayNetworking (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** True when connected and the server registered a receiver for this type. */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		return connection != null && connection.canSend(type.id());
	}

	public static void send(CustomPacketPayload payload) {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		if (connection == null) throw new IllegalStateException("Cannot send payloads while not in a world");
		connection.send(payload);
	}

	/** Host side: the channels this client can receive (live view). */
	public static Set<Identifier> channels() { return Collections.unmodifiableSet(RECEIVERS.keySet()); }

	/** Host side: hands a decoded payload to its receiver. */
	@SuppressWarnings("unchecked")
	public static void receive(CustomPacketPayload payload) {
		PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
		if (handler != null) handler.receive(payload, new Context(Minecraft.getInstance()));
	}

	public record Context(Minecraft client) {}

	@FunctionalInterface public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }
}
