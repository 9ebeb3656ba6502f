/*
 * Caches per-chunk surface tiles for one world at a time in an access-ordered map, evicting the
 * least recently used tile beyond capacity. switchWorld clears the tiles and bumps a generation
 * number when the world changes. put refuses tiles tagged with any other generation, so work
 * started for a previous world is discarded. No put succeeds before a world is set.
 */
package ngl.core;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.OptionalInt;

/** Immutable 16x16 tiles and a bounded, generation-tagged client spool. */
public final class SurfaceCache {
    public record Chunk(int x, int z) {}

    /** Holder colors and heights are row-major as index = z * 16 + x. */
    public static final class Tile {
        private final int[] colors;
        private final int[] heights;
        private final BitSet explored;

        public Tile(int[] colors, int[] heights, BitSet explored) {
            // BitSet.length() is the highest set bit plus one, so only bits above 255 are refused.
            // An empty BitSet is accepted and leaves every column unexplored.
            if (colors.length != 256 || heights.length != 256 || explored.length() > 256) {
                throw new IllegalArgumentException("16x16 tile required");
            }
            // Inputs are cloned so the caller's later changes cannot alter the tile.
            this.colors = colors.clone();
            this.heights = heights.clone();
            this.explored = (BitSet)explored.clone();
        }

        public OptionalInt color(int x, int z) {
            int index = index(x, z);
            // Unexplored columns report empty even though colors holds a value there.
            return explored.get(index) ? OptionalInt.of(colors[index]) : OptionalInt.empty();
        }

        public OptionalInt height(int x, int z) {
            int index = index(x, z);
            return explored.get(index) ? OptionalInt.of(heights[index]) : OptionalInt.empty();
        }

        private static int index(int x, int z) {
            if (x < 0 || x > 15 || z < 0 || z > 15) throw new IllegalArgumentException("local column");
            return z * 16 + x;
        }
    }

    /**
     * Passing true orders entries from least to most recently accessed, and get counts as an
     * access.
     */
    private final LinkedHashMap<Chunk, Tile> tiles = new LinkedHashMap<>(16, .75f, true);
    private final int capacity;
    private WorldKey world;
    private long generation;
    public SurfaceCache(int capacity) { if (capacity < 1) throw new IllegalArgumentException("capacity"); this.capacity = capacity; }

    public long switchWorld(WorldKey next) {
        Objects.requireNonNull(next);
        // The same world keeps its tiles and generation; a different one clears the tiles and
        // increments the generation.
        if (!next.equals(world)) { world = next; tiles.clear(); generation++; }
        return generation;
    }

    public boolean put(long sourceGeneration, Chunk chunk, Tile tile) {
        Objects.requireNonNull(chunk); Objects.requireNonNull(tile);
        if (world == null || sourceGeneration != generation) return false;
        tiles.put(chunk, tile);
        while (tiles.size() > capacity) tiles.remove(tiles.keySet().iterator().next());
        return true;
    }

    public OptionalInt colorAt(int blockX, int blockZ) {
        // floorDiv and floorMod handle negative coordinates: block x −1 lands in chunk −1 at local
        // column 15.
        var tile = tiles.get(new Chunk(Math.floorDiv(blockX, 16), Math.floorDiv(blockZ, 16)));
        return tile == null ? OptionalInt.empty() : tile.color(Math.floorMod(blockX, 16), Math.floorMod(blockZ, 16));
    }

    public void invalidate(Chunk chunk) { tiles.remove(chunk); }
    public int size() { return tiles.size(); }
    public long generation() { return generation; }
}
