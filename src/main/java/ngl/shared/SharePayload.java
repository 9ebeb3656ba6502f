/*
 * Defines the two packet payloads, which both carry a single JSON string: requests from client to
 * server and responses from server to client.
 */
package ngl.shared;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SharePayload(String json) implements CustomPacketPayload {
    public static final Type<SharePayload> REQUEST = new Type<>(Identifier.fromNamespaceAndPath("ngl", "share_request_v1"));
    public static final Type<SharePayload> RESPONSE = new Type<>(Identifier.fromNamespaceAndPath("ngl", "share_response_v1"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SharePayload> CODEC = CustomPacketPayload.codec(
            (p, b) -> b.writeUtf(p.json(), 16384), b -> new SharePayload(b.readUtf(16384)));
    /**
     * The outer record always reports the REQUEST type, so it is used only serverbound.
     */
    @Override public Type<SharePayload> type() { return REQUEST; }

    public record Response(String json) implements CustomPacketPayload {
        /**
         * The identifier is reused from RESPONSE. The larger 24576-character limit fits replies
         * that contain a full point.
         */
        public static final Type<Response> TYPE = new Type<>(SharePayload.RESPONSE.id());
        public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC = CustomPacketPayload.codec(
                (r, b) -> b.writeUtf(r.json(), 24576), b -> new Response(b.readUtf(24576)));
        @Override public Type<Response> type() { return TYPE; }
    }
}
