// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer (NGL stand-in game).
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
