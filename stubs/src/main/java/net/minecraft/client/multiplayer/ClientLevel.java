// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (NGL stand-in game; not the real class).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of one dimension; the host fills it with setBlock and addEntity. */
public class ClientLevel extends Level {
	public ClientLevel(ResourceKey<Level> dimension) { super(dimension); }
}
