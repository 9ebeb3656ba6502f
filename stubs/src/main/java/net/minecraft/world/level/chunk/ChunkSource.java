// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource (NGL stand-in game; not the real class).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** The chunks a level holds; a chunk exists once something created it (a block placed in it). */
public class ChunkSource {
	private final Level level;
	private final Map<Long, LevelChunk> chunks = new HashMap<>();

	public ChunkSource(Level level) { this.level = level; }

	public boolean hasChunk(int x, int z) { return chunks.containsKey(key(x, z)); }
	/** With load, a missing chunk is created empty; without it, null is returned. */
	public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
		LevelChunk chunk = chunks.get(key(x, z));
		if (chunk == null && load) chunks.put(key(x, z), chunk = new LevelChunk(level));
		return chunk;
	}

	private static long key(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }
}
