// Stand-in for Mod Menu's com.terraformersmc.modmenu.api.ModMenuApi (NGL stand-in game; not the real class).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
