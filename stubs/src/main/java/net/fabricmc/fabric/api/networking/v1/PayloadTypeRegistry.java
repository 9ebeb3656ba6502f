// Stand-in for Fabric API's PayloadTypeRegistry (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The codec of each payload type, per direction; encode/decode are the wire both sides use. */
public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>(), CLIENTBOUND = new PayloadTypeRegistry<>();
	private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return SERVERBOUND; }
	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return CLIENTBOUND; }

	/**
	 * Returns nothing here, while Fabric's register hands back the type paired with its codec; a
	 * second registration of an id throws in both.
	 */
	public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
		if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
	}

	private synchronized StreamCodec<? super B, ? extends CustomPacketPayload> codec(Identifier id) {
		var codec = codecs.get(id);
		if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered");
		return codec;
	}

	@SuppressWarnings("unchecked")
	public byte[] encode(CustomPacketPayload payload) {
		B buf = (B) new RegistryFriendlyByteBuf();
		((StreamCodec<? super B, CustomPacketPayload>) codec(payload.type().id())).encode(buf, payload);
		return buf.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public CustomPacketPayload decode(Identifier id, byte[] data) {
		B buf = (B) new RegistryFriendlyByteBuf(data);
		CustomPacketPayload payload = codec(id).decode(buf);
		if (buf.readableBytes() > 0) throw new IllegalArgumentException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
		return payload;
	}
}
