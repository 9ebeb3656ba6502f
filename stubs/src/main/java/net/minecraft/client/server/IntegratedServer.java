// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer (NGL stand-in game; not the real class).
package net.minecraft.client.server;

import java.nio.file.Path;
import java.util.function.LongSupplier;

import net.minecraft.server.MinecraftServer;

/** The singleplayer server of the save {@code <gameDir>/saves/<name>/}; it runs this game's mods. */
public class IntegratedServer extends MinecraftServer {
	public IntegratedServer(Path gameDir, String name, LongSupplier overworldClock) {
		super(gameDir.resolve("saves").resolve(name), true, overworldClock);
	}
}
