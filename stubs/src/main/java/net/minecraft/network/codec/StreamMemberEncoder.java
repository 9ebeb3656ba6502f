// Stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder (NGL stand-in game; not the real class).
package net.minecraft.network.codec;

/** Encoder written as a method of the value: (value, buffer). */
@FunctionalInterface
public interface StreamMemberEncoder<B, V> {
	void encode(V value, B buf);
}
