// Stand-in for Fabric API's KeyMappingHelper (NGL stand-in game; not the real class).
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	/** Every mapping registered by mods, in order; the host adds them to its controls. */
	public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

	public static KeyMapping registerKeyMapping(KeyMapping mapping) {
		if (KEY_MAPPINGS.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice");
		KEY_MAPPINGS.add(mapping);
		return mapping;
	}
}
