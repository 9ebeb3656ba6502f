// Stand-in for Fabric API's ServerLifecycleEvents (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Only STARTED and STOPPING exist here; Fabric API also has STARTING and STOPPED.
 */
public final class ServerLifecycleEvents {
	public static final Event<ServerStarted> SERVER_STARTED = new Event<>(l -> s -> { for (ServerStarted h : l) h.onServerStarted(s); });
	public static final Event<ServerStopping> SERVER_STOPPING = new Event<>(l -> s -> { for (ServerStopping h : l) h.onServerStopping(s); });

	@FunctionalInterface public interface ServerStarted { void onServerStarted(MinecraftServer server); }
	@FunctionalInterface public interface ServerStopping { void onServerStopping(MinecraftServer server); }
}
