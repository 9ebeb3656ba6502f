/*
 * Builds chunk cave maps for the atlas in three stages. Each tick picks wanted five-section slabs
 * around the player and copies their sections on the calling thread. One worker thread projects
 * floors and roofs for every column, and finished projections are painted into the atlas a column
 * at a time within a 2 ms budget. The jobs map is the shared state: a slab's job moves from a
 * queued future, to held geometry, to a completed tick. A reset, dropping an unwanted key or
 * replacing its chunk cancels the job. preparedAround and the two counters only read that map.
 */
package ngl.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import ngl.core.CaveColumn;
import ngl.core.ExplorationMath;

final class CartographyBuffer {
    /**
     * Chunk x and z plus the lowest of the five 16-block sections a slab covers, so bottom 2 spans
     * sections 2 through 6.
     */
    private record Key(int x, int z, int bottom) {}
    private record Geometry(Key key, BlockState[][] floors, BlockState[][] roofs, int[][] heights, int[][] ceilings) {}
    /**
     * future is set while the worker projects, geometry while painting is unfinished, column is
     * the next of 256 columns to paint, completed is the tick painting finished or -1, and chunk
     * is the chunk object the snapshot came from.
     */
    private static final class Job { Future<Geometry> future; Geometry geometry; int column; long completed = -1L; Object chunk; }

    private final Map<Key, Job> jobs = new HashMap<>();
    /**
     * A single thread runs projections one at a time, and a daemon thread does not keep the JVM
     * alive.
     */
    private final ExecutorService worker =
            Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "NGL cartography snapshots");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY + 1);
                return thread;
            });
    private long tick;
    private double lastX;
    private double lastY;
    private double lastZ;
    private boolean started;

    void reset() {
        // Cancelling with interrupt lets a running projection stop at its next per-column check.
        jobs.values().forEach(job -> { if (job.future != null) job.future.cancel(true); });
        jobs.clear();
        started = false;
        tick = 0L;
    }

    int readyChunks() {
        int count = 0;
        for (Job job : jobs.values()) if (job.completed >= 0L) count++;
        return count;
    }

    int queuedChunks() {
        return jobs.size();
    }

    /** True when every chunk of the 3x3 around the player has a finished snapshot covering the layer's section. */
    boolean preparedAround(NglClient n, int layer) {
        // Integer.MAX_VALUE is treated as the no-layer value, so nothing counts as prepared.
        if (layer == Integer.MAX_VALUE) return false;
        int cx = Math.floorDiv(n.mc.player.blockPosition().getX(), 16);
        int cz = Math.floorDiv(n.mc.player.blockPosition().getZ(), 16);
        int section = Math.floorDiv(ExplorationMath.caveHeight(layer), 16);
        for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++) {
            boolean ready = false;
            for (Map.Entry<Key, Job> entry : jobs.entrySet()) {
                Key key = entry.getKey();
                // A layer in section 3 is covered by keys with bottom -1 through 3, and one of
                // them must have finished painting.
                if (key.x() == cx + dx && key.z() == cz + dz
                        && section >= key.bottom() && section < key.bottom() + 5
                        && entry.getValue().completed >= 0L) {
                    ready = true; break;
                }
            }
            if (!ready) return false;
        }
        return true;
    }

    void tick(NglClient n) {
        tick++;
        LocalPlayer p = n.mc.player;
        ClientLevel level = n.mc.level;
        // Velocity is per-tick movement in blocks, clamped to 12 per axis; the first tick after
        // reset has no previous position and uses zero.
        double vx = started ? Math.clamp(p.getX() - lastX, -12D, 12D) : 0D;
        double vy = started ? Math.clamp(p.getY() - lastY, -12D, 12D) : 0D;
        double vz = started ? Math.clamp(p.getZ() - lastZ, -12D, 12D) : 0D;
        lastX = p.getX(); lastY = p.getY(); lastZ = p.getZ(); started = true;

        int cx = Math.floorDiv(p.blockPosition().getX(), 16);
        int cz = Math.floorDiv(p.blockPosition().getZ(), 16);
        int sy = Math.floorDiv(p.blockPosition().getY(), 16);
        // Aim chunk is the position 16 ticks ahead, kept within 4 chunks and 2 sections of the
        // player; moving +0.5 x per tick from x 8 gives floor((8 + 8) / 16) = 1.
        int ax = Math.clamp((int) Math.floor((p.getX() + vx * 16D) / 16D), cx - 4, cx + 4);
        int az = Math.clamp((int) Math.floor((p.getZ() + vz * 16D) / 16D), cz - 4, cz + 4);
        int ay = Math.clamp((int) Math.floor((p.getY() + vy * 16D) / 16D), sy - 2, sy + 2);
        int mapSection = n.layer() == Integer.MAX_VALUE
                ? sy : Math.floorDiv(ExplorationMath.caveHeight(n.layer()), 16);
        HashSet<Key> wanted = new HashSet<>();
        // A 5x5 grid centred on the player's section, another at the map layer when it is two or
        // more sections away, and a third at the aim point when squared speed exceeds 0.05.
        for (int dz = -2; dz <= 2; dz++) for (int dx = -2; dx <= 2; dx++) {
            wanted.add(new Key(cx + dx, cz + dz, sy - 2));
            if (Math.abs(mapSection - sy) >= 2)
                wanted.add(new Key(cx + dx, cz + dz, mapSection - 2));
            if (vx * vx + vy * vy + vz * vz > 0.05D)
                wanted.add(new Key(ax + dx, az + dz, ay - 2));
        }
        Iterator<Map.Entry<Key, Job>> stale = jobs.entrySet().iterator();
        while (stale.hasNext()) {
            Map.Entry<Key, Job> entry = stale.next();
            if (!wanted.contains(entry.getKey())) {
                if (entry.getValue().future != null) entry.getValue().future.cancel(true);
                stale.remove();
            }
        }
        ArrayList<Key> ordered = new ArrayList<>(wanted);
        // Targets four ticks ahead (vx / 4 chunks is 4 * vx blocks / 16); cost adds squared chunk
        // distance to section distance from the map layer's slab.
        double tx = cx + vx / 4D;
        double tz = cz + vz / 4D;
        ordered.sort(Comparator.comparingDouble(key -> Math.pow(key.x() - tx, 2D)
                + Math.pow(key.z() - tz, 2D) + Math.abs(key.bottom() - (mapSection - 2))));
        long deadline = System.nanoTime() + 2_000_000L;    // main-thread time budget for this tick

        for (Key key : ordered) {
            // Passing false returns only an already loaded FULL chunk; unloaded ones get no job.
            LevelChunk chunk = level.getChunkSource().getChunk(key.x(), key.z(), ChunkStatus.FULL, false);
            if (chunk == null) continue;
            Job job = jobs.computeIfAbsent(key, ignored -> new Job());
            // A different chunk object at the same key discards the old snapshot and marks the
            // slab never completed.
            if (job.chunk != null && job.chunk != chunk) {
                if (job.future != null) job.future.cancel(true);
                job.future = null; job.geometry = null; job.completed = -1L; job.column = 0;
            }
            job.chunk = chunk;
            // A cancelled or failed projection leaves geometry null, so the slab can be queued
            // again.
            if (job.future != null && job.future.isDone()) {
                try { job.geometry = job.future.get(); job.column = 0; }
                catch (CancellationException cancelled) { /* cancelled snapshots are dropped */ }
                catch (Exception e) { NglClient.LOG.warn("Cartography snapshot failed", e); }
                job.future = null;
            }
            if (job.geometry != null) {
                while (job.column < 256 && System.nanoTime() < deadline) paint(n, job.geometry, job.column++);
                if (job.column == 256) { job.geometry = null; job.completed = tick; }
            }
            if (System.nanoTime() >= deadline) break;
        }

        /* Section copies are made on this thread, so at most four snapshots are kept in flight.
         * The first pass queues chunks never completed; the second refreshes ones older than 100 ticks.
         */
        int pending = (int) jobs.values().stream()
                .filter(j -> j.future != null || j.geometry != null).count();
        for (int pass = 0; pass < 2 && pending < 4 && System.nanoTime() < deadline; pass++) for (Key key : ordered) {
            Job job = jobs.get(key);
            if (job == null || job.future != null || job.geometry != null) continue;
            if (pass == 0 ? job.completed >= 0L : job.completed < 0L || tick - job.completed < 100L) continue;
            LevelChunk chunk = level.getChunkSource().getChunk(key.x(), key.z(), ChunkStatus.FULL, false);
            if (chunk == null) continue;
            LevelChunkSection[] snapshots = new LevelChunkSection[5];
            for (int dy = 0; dy < 5; dy++) {
                int y = (key.bottom() + dy) * 16;
                // Sections outside world height stay null, which project reads as air.
                if (y < level.getMinY() || y >= level.getMaxY()) continue;
                snapshots[dy] = chunk.getSection(level.getSectionIndex(y)).copy();
            }
            job.future = worker.submit(() -> project(key, snapshots));
            if (++pending >= 4 || System.nanoTime() >= deadline) break;
        }
    }

    /**
     * Runs on the worker. For each column it stacks 80 states from the five snapshots and marks as
     * support any block that blocks motion or holds fluid. CaveColumn.project then picks a floor
     * and ceiling index per band, and each index becomes a world Y: bottom -3 with floor 10 gives
     * -48 + 10 = -38. Bands with no floor or ceiling keep null and 0.
     */
    private static Geometry project(Key key, LevelChunkSection[] snapshots) {
        BlockState[][] floors = new BlockState[20][256];
        BlockState[][] roofs = new BlockState[20][256];
        int[][] heights = new int[20][256];
        int[][] ceilings = new int[20][256];
        for (int column = 0; column < 256; column++) {
            // The thrown CancellationException is swallowed in tick.
            if (Thread.currentThread().isInterrupted()) throw new CancellationException();
            boolean[] support = new boolean[80];
            BlockState[] states = new BlockState[80];
            for (int y = 0; y < 80; y++) {
                LevelChunkSection section = snapshots[y / 16];
                if (section == null || section.hasOnlyAir()) continue;
                // Local x is the low four bits of column and z the high four, so column 37 is x 5,
                // z 2.
                BlockState state = section.getBlockState(column & 15, y & 15, column >> 4);
                states[y] = state;
                support[y] = state.blocksMotion() || !state.getFluidState().isEmpty();
            }
            CaveColumn.Projection projection = CaveColumn.project(support);
            for (int band = 0; band < 20; band++) {
                int floor = projection.floors()[band];
                int roof = projection.ceilings()[band];
                if (floor >= 0) { floors[band][column] = states[floor]; heights[band][column] = key.bottom() * 16 + floor; }
                if (roof >= 0) { roofs[band][column] = states[roof]; ceilings[band][column] = key.bottom() * 16 + roof; }
            }
        }
        return new Geometry(key, floors, roofs, heights, ceilings);
    }

    private record Paint(int color, int[] detail) {}

    /**
     * Each band writes to the cave layer of its base height, bottom * 16 + band * 4. Bands
     * reporting the same floor Y reuse one palette and detail lookup. A palette color of 0 stays 0
     * instead of becoming opaque.
     */
    private static void paint(NglClient n, Geometry g, int column) {
        int x = g.key().x() * 16 + (column & 15);
        int z = g.key().z() * 16 + (column >> 4);
        Map<Integer, Paint> colors = new HashMap<>();
        for (int band = 0; band < 20; band++) {
            int layer = ExplorationMath.caveBand(g.key().bottom() * 16 + band * 4);
            BlockState state = g.floors()[band][column];
            int y = g.heights()[band][column];
            if (state == null) continue;
            Paint colored = colors.get(y);
            if (colored == null) {
                var pos = new BlockPos(x, y, z);
                int color = TerrainPalette.color(n.mc, state, pos);
                colored = new Paint(color == 0 ? 0 : 0xFF000000 | color,
                        color == 0 ? null : TerrainPalette.detail(n.mc, state, pos));
                colors.put(y, colored);
            }
            int ceilingY = g.ceilings()[band][column];
            int ceilingColor = 0;
            BlockState ceiling = g.roofs()[band][column];
            // A band with no roof, or a roof with palette color 0, leaves the ceiling color at 0.
            if (ceiling != null) ceilingColor = TerrainPalette.color(n.mc, ceiling,
                    new BlockPos(x, ceilingY, z));
            if (ceilingColor != 0) ceilingColor |= 0xFF000000;
            n.atlas.setBuffered(x, z, layer, colored.color(), y, ceilingColor, ceilingY);
            if (colored.detail() != null) n.atlas.detailBuffered(x, z, layer, colored.detail());
        }
    }
}
