// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (NGL stand-in game; not the real class).
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
	/** The file assets/<namespace>/<path> from the highest pack that has it. */
	Optional<Resource> getResource(Identifier id);
}
