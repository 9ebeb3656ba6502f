// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (NGL stand-in game; not the real class).
package net.minecraft.server.level;

import java.util.function.LongSupplier;

/** The server's view of the overworld; its clock is read from the host's world. */
public class ServerLevel {
	private final LongSupplier clock;

	public ServerLevel(LongSupplier clock) { this.clock = clock; }
	public long getOverworldClockTime() { return clock.getAsLong(); }
}
