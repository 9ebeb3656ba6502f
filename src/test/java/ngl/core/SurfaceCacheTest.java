/*
 * Tests SurfaceCache, which holds 16 by 16 surface tiles per chunk for one world at a time.
 * switchWorld returns a generation number and put only accepts tiles stamped with the current one,
 * so work begun for an earlier world cannot land in a later one. The cache evicts the least
 * recently used chunk over its capacity and colorAt looks up block coordinates across chunks.
 */
package ngl.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.BitSet;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

class SurfaceCacheTest {
    static SurfaceCache.Tile tile(int color) {
        int[] c = new int[256]; java.util.Arrays.fill(c, color); var seen = new BitSet(); seen.set(0, 256);
        return new SurfaceCache.Tile(c, new int[256], seen);
    }
    static final WorldKey A = new WorldKey("local", "a", "minecraft:overworld"), B = new WorldKey("server", "b", "minecraft:overworld");

    @Test void tileValidatesCopiesAndHidesUnexplored() {
        var big = new BitSet(); big.set(256);
        // Colors and heights must each hold exactly 256 entries, and the seen mask may not set bit
        // 256 or higher.
        assertThrows(IllegalArgumentException.class, () -> new SurfaceCache.Tile(new int[255], new int[256], new BitSet()));
        assertThrows(IllegalArgumentException.class, () -> new SurfaceCache.Tile(new int[256], new int[257], new BitSet()));
        assertThrows(IllegalArgumentException.class, () -> new SurfaceCache.Tile(new int[256], new int[256], big));
        int[] colors = new int[256], heights = new int[256]; var seen = new BitSet();
        // Index 3 * 16 + 5 is read back as x 5, z 3, so rows are z and columns are x.
        colors[3 * 16 + 5] = 7; heights[3 * 16 + 5] = 64; seen.set(3 * 16 + 5); seen.set(255);
        var t = new SurfaceCache.Tile(colors, heights, seen);
        // Changing the arrays after construction must not reach the tile, so the tile keeps its
        // own copies.
        colors[3 * 16 + 5] = 9; seen.clear(3 * 16 + 5);
        assertEquals(OptionalInt.of(7), t.color(5, 3)); assertEquals(OptionalInt.of(64), t.height(5, 3));
        assertEquals(OptionalInt.empty(), t.color(3, 5)); assertEquals(OptionalInt.empty(), t.height(0, 0));
        // Cell 255 is seen with color 0, so 0 is returned as a real color, not as missing.
        assertEquals(OptionalInt.of(0), t.color(15, 15));
        assertThrows(IllegalArgumentException.class, () -> t.color(16, 0));
        assertThrows(IllegalArgumentException.class, () -> t.height(0, -1));
    }

    @Test void generationsGuardPuts() {
        assertThrows(IllegalArgumentException.class, () -> new SurfaceCache(0));
        var cache = new SurfaceCache(4);
        var c = new SurfaceCache.Chunk(0, 0);
        // Before any world is chosen no generation is valid, so even generation 0 is refused.
        assertFalse(cache.put(0, c, tile(1)));
        long g = cache.switchWorld(A);
        assertTrue(cache.put(g, c, tile(1)));
        // An equal key keeps the generation and the cached tile.
        assertEquals(g, cache.switchWorld(new WorldKey("local", "a", "minecraft:overworld")));
        assertEquals(1, cache.size());
        long g2 = cache.switchWorld(B);
        assertTrue(g2 > g); assertEquals(0, cache.size()); assertEquals(OptionalInt.empty(), cache.colorAt(0, 0));
        assertFalse(cache.put(g, c, tile(1)));
        // Returning to A gives a new generation, g2 + 1, not g again, so tiles stamped g2 are
        // stale.
        assertEquals(g2 + 1, cache.switchWorld(A));
        assertFalse(cache.put(g2, c, tile(1)));
    }

    @Test void lruEvictionNegativeBlocksAndInvalidate() {
        var cache = new SurfaceCache(2); long g = cache.switchWorld(A);
        cache.put(g, new SurfaceCache.Chunk(-1, -1), tile(1));
        cache.put(g, new SurfaceCache.Chunk(0, 0), tile(2));
        // Block -16 lies in chunk -1 by floor division and block -17 in chunk -2; the read also
        // makes chunk (-1,-1) the most recently used.
        assertEquals(OptionalInt.of(1), cache.colorAt(-1, -16));
        assertEquals(OptionalInt.empty(), cache.colorAt(-1, -17));
        // At capacity 2 the new chunk evicts (0,0), untouched since it was added, rather than
        // (-1,-1), which was just read.
        cache.put(g, new SurfaceCache.Chunk(1, 0), tile(3));
        assertEquals(2, cache.size());
        assertEquals(OptionalInt.empty(), cache.colorAt(0, 0));
        assertEquals(OptionalInt.of(1), cache.colorAt(-16, -1));
        assertEquals(OptionalInt.of(3), cache.colorAt(31, 15));
        cache.invalidate(new SurfaceCache.Chunk(1, 0));
        assertEquals(OptionalInt.empty(), cache.colorAt(16, 0));
        // invalidate drops one chunk without changing the generation.
        assertEquals(g, cache.generation());
    }
}
