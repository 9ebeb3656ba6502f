// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData (NGL stand-in game; not the real class).
package net.minecraft.client.multiplayer;

public class ServerData {
	public String name, ip;

	public ServerData(String name, String ip) { this.name = name; this.ip = ip; }
}
