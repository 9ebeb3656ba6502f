// Stand-in for Fabric API's ClientLifecycleEvents (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
	public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(l -> c -> { for (ClientStopping h : l) h.onClientStopping(c); });

	@FunctionalInterface public interface ClientStopping { void onClientStopping(Minecraft client); }
}
