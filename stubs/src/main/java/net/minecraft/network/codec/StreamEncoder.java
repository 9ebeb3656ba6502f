// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder (NGL stand-in game; not the real class).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
	void encode(B buf, V value);
}
