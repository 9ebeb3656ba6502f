// Stand-in for Fabric API's KeyMappingHelper (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	/** Adds the mapping to the game's controls, where key presses click it. */
	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		if (KeyMapping.ALL.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice");
		KeyMapping.ALL.add(mapping);
		return mapping;
	}
}
