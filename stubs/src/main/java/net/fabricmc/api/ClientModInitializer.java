// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer (NGL stand-in game).
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
