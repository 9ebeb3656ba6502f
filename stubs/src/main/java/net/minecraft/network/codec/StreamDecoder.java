// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder (NGL stand-in game; not the real class).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
	V decode(B buf);
}
