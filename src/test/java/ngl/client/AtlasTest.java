/*
 * Exercises Atlas, a store of 16×16 map tiles keyed by x, z and a layer, together with its tile
 * files. Cell writes raise a global revision and an area revision, but only when a stored value
 * changes. Up to 2048 tiles stay resident; evicting a dirty one moves it into a save queue of 128
 * that drainDirty empties. Tiles that arrive from disk merge in without overwriting cells already
 * held in memory. The reader accepts four file formats and a legacy tiles folder, and throws on
 * truncated or mislabelled files.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AtlasTest {
    @TempDir Path root;
    /**
     * Key of the tile at the origin on layer 0, shared by the tests that only need some fixed
     * tile.
     */
    static final Atlas.Key K = new Atlas.Key(0, 0, 0);

    @Test void cellsDetailWalkedAndRevisions() {
        var a = new Atlas();
        // A cell never written reports colour 0 and echoes the fallback height passed as the last
        // argument.
        assertEquals(0, a.color(-1, -17, 0)); assertEquals(-5, a.height(-1, -17, 0, -5));
        a.set(-1, -17, 0, 0xFF112233, 70, 0xFF445566, 90);
        // Cell (-1, -17) lies in the tile whose origin is (-16, -32), at local x 15 and z 15, so
        // its index is 15 * 16 + 15 = 255.
        var t = a.tile(-16, -32, 0);
        assertEquals(0xFF112233, t.color[255]); assertTrue(t.dirty);
        assertEquals(0xFF112233, a.color(-1, -17, 0)); assertEquals(70, a.height(-1, -17, 0, -5));
        assertEquals(0xFF445566, a.ceilingColor(-1, -17, 0)); assertEquals(90, a.ceilingHeight(-1, -17, 0));
        // Another layer or a neighbouring cell stays empty, so a write touches exactly one cell of
        // one layer.
        assertEquals(0, a.color(-1, -17, 1)); assertEquals(0, a.color(-2, -17, 0));
        // The area from (-8, -24), 8 wide and 8 deep, covers x -8..-1 and z -24..-17 and so
        // contains the cell just written.
        long r = a.revision(), area = a.areaRevision(-8, -24, 8, 8, 0);
        // Writing identical values again must leave the revision unchanged, so renderers can skip
        // redrawing.
        a.set(-1, -17, 0, 0xFF112233, 70, 0xFF445566, 90);
        assertEquals(r, a.revision());
        // A write to a far cell, or to the same x and z on layer 5, lies outside the area and must
        // not move its revision.
        a.set(500, 500, 0, 1, 1); a.set(-1, -17, 5, 1, 1);
        assertEquals(area, a.areaRevision(-8, -24, 8, 8, 0));
        // Changing only the height, 70 to 71, is enough to raise both revisions.
        a.set(-1, -17, 0, 0xFF112233, 71, 0xFF445566, 90);
        assertTrue(a.revision() > r); assertNotEquals(area, a.areaRevision(-8, -24, 8, 8, 0));
        // The detail array is a 4×4 grid in row-major order: index 4 + 2 is row 1, column 2, and
        // index 3 is row 0, column 3.
        int[] d = new int[16]; d[4 + 2] = 0xFF00FF00; d[3] = 0xFF0000FF;
        a.detail(-1, -17, 0, d);
        // Fractions .5 and .25 scale by 4 to column 2 and row 1, which is index 6.
        assertEquals(0xFF00FF00, a.detail(-1, -17, 0, .5, .25));
        // Out-of-range fractions clamp: 1.0 gives column 4, clamped to 3, and -1 gives row 0, so
        // index 3 is read.
        assertEquals(0xFF0000FF, a.detail(-1, -17, 0, 1.0, -1));
        // Sample index 0 holds 0, so the lookup falls back to the cell's own colour.
        assertEquals(0xFF112233, a.detail(-1, -17, 0, 0, 0));
        assertEquals(0, a.detail(-2, -17, 0, .5, .25));
        int resident = a.residentTiles();
        // Detail for a tile that is not resident must not create one.
        a.detail(1000, 1000, 0, d); assertEquals(resident, a.residentTiles());
        // Writing colour 0 turns the cell back into an unseen one: its detail is dropped and its
        // height falls back again.
        a.set(-1, -17, 0, 0, 70, 0, 0);
        assertEquals(0, a.detail(-1, -17, 0, .5, .25)); assertEquals(-5, a.height(-1, -17, 0, -5));
        // Draining clears the dirty flag first, so the walked checks below see only their own
        // effect.
        a.drainDirty(100); r = a.revision();
        // Cell (-2, -17) was never seen, so marking it walked changes nothing. It is local index
        // 254, next to the cell used above.
        a.walked(-2, -17, 0);
        assertFalse(t.walked.get(254) || t.dirty); assertEquals(r, a.revision());
        a.walked(-1, -17, 0);
        assertTrue(t.walked.get(255) && t.dirty); r = a.revision();
        // Walking the same cell again is a no-op for the revision.
        a.walked(-1, -17, 0); assertEquals(r, a.revision());
    }

    @Test void missingBufferedAndMerge() {
        var a = new Atlas();
        // loaded with null records that no file exists for K, which counts as the tile being
        // known.
        assertFalse(a.has(K)); a.loaded(K, null); assertTrue(a.has(K));
        a.set(1, 0, 0, 0xA, 10);
        var disk = new Atlas.Tile();
        disk.seen.set(1); disk.seen.set(2); disk.color[1] = 0xB; disk.color[2] = 0xC; disk.walked.set(2); disk.detail[2 * 16] = 9;
        // The disk tile conflicts on cell 1 and adds cell 2, along with its walked bit and its
        // detail.
        a.loaded(K, disk);
        // Memory wins on cell 1 and the disk fills cell 2.
        assertEquals(0xA, a.color(1, 0, 0)); assertEquals(0xC, a.color(2, 0, 0));
        // detail[2 * 16] is the first sample of cell 2, which is what the point (0, 0) inside cell
        // 2 reads.
        assertTrue(a.tile(0, 0, 0).walked.get(2)); assertEquals(9, a.detail(2, 0, 0, 0, 0));
        var b = new Atlas();
        // Buffered writes before any load are readable but not dirty, so nothing is saved before
        // the disk copy is known.
        b.setBuffered(0, 0, 0, 5, 5, 0, 0); b.detailBuffered(0, 0, 0, new int[16]);
        assertFalse(b.has(K)); assertEquals(5, b.color(0, 0, 0)); assertTrue(b.drainDirty(10).isEmpty());
        b.loaded(K, null); assertTrue(b.has(K));
        b.set(1, 0, 0, 6, 6);
        // Once the key is loaded, the next real write dirties the tile, and the saved copy
        // includes the buffered cell 0.
        var saved = b.drainDirty(10).get(K);
        assertTrue(saved.seen.get(0) && saved.seen.get(1));
        var c = new Atlas();
        // Marking a buffered cell walked makes the tile known and dirty without any load.
        c.setBuffered(0, 0, 0, 5, 5, 0, 0); c.walked(0, 0, 0);
        assertTrue(c.has(K)); assertEquals(List.of(K), List.copyOf(c.drainDirty(10).keySet()));
        var d = new Atlas();
        // Indices 0..4096 are 4097 keys, one more than the record of missing files retains, and K,
        // the first of them, is dropped.
        for (int i = 0; i <= 4096; i++) d.loaded(new Atlas.Key(i, 0, 0), null);
        assertFalse(d.has(K));
    }

    @Test void evictionQueueAndDrain() {
        var a = new Atlas();
        // Tiles 0..2047 fill residency exactly, all of them dirty.
        for (int i = 0; i < 2048; i++) a.set(i * 16, 0, 0, 1, 1);
        // Touching tile 0 again makes tile 1 the least recently used.
        a.set(0, 0, 0, 1, 1);
        // Tile 2048 forces an eviction: dirty tile 1 moves to the save queue, and residency stays
        // at 2048.
        a.set(2048 * 16, 0, 0, 1, 1);
        assertEquals(2048, a.residentTiles()); assertEquals(1, a.queuedTiles());
        var drained = a.drainDirty(2);
        // The queued tile 1 drains first, then the oldest dirty resident tile 2. The limit of 2
        // stops there.
        assertEquals(List.of(new Atlas.Key(1, 0, 0), new Atlas.Key(2, 0, 0)), List.copyOf(drained.keySet()));
        assertEquals(1, drained.get(new Atlas.Key(1, 0, 0)).color[0]);
        assertEquals(0, a.queuedTiles()); assertFalse(a.tile(32, 0, 0).dirty);
        var full = new Atlas();
        // 2176 dirty tiles leave 128 queued, which fills the queue, and canSample then reports
        // false.
        for (int i = 0; i < 2048 + 128; i++) full.set(i * 16, 0, 0, 1, 1);
        assertEquals(128, full.queuedTiles()); assertFalse(full.canSample());
        // With the queue full, a write to a new tile and a load of a new tile are both dropped.
        full.set(-16, 0, 0, 5, 5); full.loaded(new Atlas.Key(-5, 0, 0), new Atlas.Tile());
        assertEquals(0, full.color(-16, 0, 0)); assertFalse(full.has(new Atlas.Key(-5, 0, 0)));
        // A tile that is already resident still accepts writes while the queue is full.
        full.set((2048 + 127) * 16, 0, 0, 7, 7);
        assertEquals(7, full.color((2048 + 127) * 16, 0, 0)); assertEquals(2048, full.residentTiles());
        // A large limit drains the 128 queued tiles and the 2048 resident ones, after which
        // sampling resumes and nothing is left.
        assertEquals(2048 + 128, full.drainDirty(5000).size());
        assertTrue(full.canSample()); assertTrue(full.drainDirty(5000).isEmpty());
        var clean = new Atlas();
        // Clean tiles are evicted without queuing, so 2049 loads leave 2048 resident, none queued,
        // and K gone.
        for (int i = 0; i <= 2048; i++) clean.loaded(new Atlas.Key(i, 0, 0), new Atlas.Tile());
        assertEquals(2048, clean.residentTiles()); assertEquals(0, clean.queuedTiles()); assertFalse(clean.has(K));
    }

    @Test void tileFileRoundTripMergesDisk() throws IOException {
        Path dir = root.resolve("atlas"); var k = new Atlas.Key(-2, 3, 1_000_010);
        // File names follow layer_x_z.nglt.
        assertEquals(dir.resolve("1000010_-2_3.nglt"), Atlas.file(dir, k));
        assertNull(Atlas.read(dir, k));
        var t = new Atlas.Tile();
        for (int i : new int[]{6, 7}) { t.seen.set(i); t.color[i] = i; t.height[i] = -i; t.ceilingColor[i] = 10 + i; t.ceilingHeight[i] = 20 + i; t.detail[i * 16 + 15] = 30 + i; }
        t.walked.set(7);
        Atlas.write(dir, k, t);
        // Format 4 size: a 4-byte header plus 256 cells of 2 flags, 4 ints and 16 detail ints,
        // that is 4 + 256 × 82 = 20996.
        assertEquals(20996, Files.size(Atlas.file(dir, k)));
        var back = Atlas.read(dir, k);
        assertArrayEquals(t.color, back.color); assertArrayEquals(t.height, back.height);
        assertArrayEquals(t.ceilingColor, back.ceilingColor); assertArrayEquals(t.ceilingHeight, back.ceilingHeight);
        assertArrayEquals(t.detail, back.detail); assertEquals(t.seen, back.seen); assertEquals(t.walked, back.walked);
        var s = new Atlas.Tile(); s.seen.set(7); s.seen.set(8); s.color[7] = 99; s.color[8] = 98;
        // Writing over an existing file merges with it. Cell 6 survives from the first write, 7
        // and 8 come from the second, and cell 7 keeps its walked bit although s has none.
        Atlas.write(dir, k, s);
        back = Atlas.read(dir, k);
        assertEquals(6, back.color[6]); assertEquals(36, back.detail[6 * 16 + 15]);
        assertEquals(99, back.color[7]); assertEquals(98, back.color[8]);
        assertEquals(3, back.seen.cardinality()); assertTrue(back.walked.get(7));
        // Only the tile file remains in the folder after two writes.
        try (var files = Files.list(dir)) { assertEquals(1, files.count()); }
    }

    /**
     * Writes a tile file by hand in format 1 to 4 and checks its size. Only cell 5 is seen, and in
     * format 4 also walked. Each cell's ints start at colour i + 1 and height i.
     */
    static void raw(Path dir, Atlas.Key k, int version, int length) throws IOException {
        Files.createDirectories(dir);
        try (var out = new DataOutputStream(Files.newOutputStream(Atlas.file(dir, k)))) {
            // Header int: a fixed base plus the version number.
            out.writeInt(1313295408 + version);
            for (int i = 0; i < 256; i++) {
                out.writeBoolean(i == 5); if (version == 4) out.writeBoolean(i == 5);
                out.writeInt(i + 1); out.writeInt(i);
                // From format 2 on, each cell adds ceiling colour and height, and from format 3
                // on, 16 detail ints.
                if (version > 1) { out.writeInt(i + 2); out.writeInt(i + 3); }
                if (version > 2) for (int j = 0; j < 16; j++) out.writeInt(i * 16 + j + 1);
            }
        }
        assertEquals(length, Files.size(Atlas.file(dir, k)));
    }

    @Test void readsOlderFormatsAndRefusesBadFiles() throws IOException {
        // Sizes are 4 + 256 × 9, 4 + 256 × 17, 4 + 256 × 81 and 4 + 256 × 82 bytes.
        int[] lengths = {2308, 4356, 20740, 20996};
        for (int v = 1; v <= 4; v++) {
            raw(root, K, v, lengths[v - 1]);
            var t = Atlas.read(root, K);
            assertEquals(1, t.seen.cardinality(), "v" + v); assertTrue(t.seen.get(5));
            assertEquals(6, t.color[5]); assertEquals(5, t.height[5]);
            assertEquals(v > 1 ? 7 : 0, t.ceilingColor[5]); assertEquals(v > 1 ? 8 : 0, t.ceilingHeight[5]);
            // The first detail int of cell 5 is 5 * 16 + 0 + 1 = 81.
            assertEquals(v > 2 ? 81 : 0, t.detail[5 * 16]); assertEquals(v == 4, t.walked.get(5));
            // A tile just read is never dirty, whatever format it came from.
            assertFalse(t.dirty);
        }
        Path f = Atlas.file(root, K);
        byte[] v4 = Files.readAllBytes(f);
        // Truncated to 100 bytes, the file must raise IOException rather than return a partial
        // tile.
        Files.write(f, java.util.Arrays.copyOf(v4, 100));
        assertThrows(IOException.class, () -> Atlas.read(root, K));
        // An altered version byte in the header must be rejected.
        v4[3] = 0x31; Files.write(f, v4);
        assertThrows(IOException.class, () -> Atlas.read(root, K));
        raw(root, K, 1, 2308);
        // A damaged header on a format-1 file must be rejected as well.
        byte[] v1 = Files.readAllBytes(f); v1[0] = 0; Files.write(f, v1);
        assertThrows(IOException.class, () -> Atlas.read(root, K));
    }

    @Test void readCompatibleFallsBackToLegacyTilesFolder() throws IOException {
        Path dir = root.resolve("w").resolve("atlas"), legacy = root.resolve("w").resolve("tiles");
        // With neither the new folder nor the sibling tiles folder present, the result is null.
        assertNull(Atlas.readCompatible(dir, K));
        var surface = new Atlas.Tile(); surface.seen.set(0); surface.height[0] = 300; surface.color[0] = 4;
        Atlas.write(legacy, new Atlas.Key(1, 2, 0), surface);
        // A tile found only in the legacy folder comes back dirty, so the next drain rewrites it
        // in the new folder.
        var t = Atlas.readCompatible(dir, new Atlas.Key(1, 2, 0));
        assertTrue(t.dirty && t.seen.get(0)); assertEquals(4, t.color[0]);
        var cave = new Atlas.Tile();
        // Heights around 42: 45, 36, 41 and 52.
        int[] heights = {42 + 3, 42 - 6, 41, 42 + 10};
        for (int i = 0; i < 4; i++) { cave.seen.set(i); cave.height[i] = heights[i]; }
        Atlas.write(legacy, new Atlas.Key(1, 2, 5), cave);
        // Key layer 1_000_010 reads legacy layer 5 and keeps only cells 0 and 2, whose heights are
        // 45 and 41. The cells at 36 and 52 are dropped.
        t = Atlas.readCompatible(dir, new Atlas.Key(1, 2, 1_000_010));
        assertTrue(t.dirty); assertEquals(java.util.BitSet.valueOf(new long[]{0b101}), t.seen);
        var deep = new Atlas.Tile(); deep.seen.set(0); deep.height[0] = -39;
        Atlas.write(legacy, new Atlas.Key(1, 2, -5), deep);
        assertTrue(Atlas.readCompatible(dir, new Atlas.Key(1, 2, 999_990)).seen.get(0));
        // No legacy file exists for layer 999_000 until one is written under that same layer
        // number.
        assertNull(Atlas.readCompatible(dir, new Atlas.Key(1, 2, 999_000)));
        Atlas.write(legacy, new Atlas.Key(1, 2, 999_000), surface);
        assertNotNull(Atlas.readCompatible(dir, new Atlas.Key(1, 2, 999_000)));
        // A file in the new folder takes precedence: it is read as is, not dirty, with all four
        // cells.
        Atlas.write(dir, new Atlas.Key(1, 2, 1_000_010), cave);
        t = Atlas.readCompatible(dir, new Atlas.Key(1, 2, 1_000_010));
        assertFalse(t.dirty); assertEquals(4, t.seen.cardinality());
    }
}
