// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (NGL stand-in game; not the real class).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
	public RegistryFriendlyByteBuf() {}
	public RegistryFriendlyByteBuf(byte[] bytes) { super(bytes); }
}
