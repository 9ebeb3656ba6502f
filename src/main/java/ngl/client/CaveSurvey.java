/*
 * Maps cave floors near the player's feet into the atlas by sampling block columns and casting
 * sight rays. Each tick it samples the player's own column, then scans a 5x5 chunk grid column by
 * column, then fans up to four horizontal rays. The time budget shrinks once CartographyBuffer
 * reports the local 3x3 prepared. Every sample goes through observe, which throttles repeats with
 * the observations map and finds floor and roof from a cached column scan. It records a floor only
 * if the eye can see it, otherwise the blocking wall. Observations, the column cache and per-chunk
 * cursors persist across ticks until reset.
 */
package ngl.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import ngl.core.ExplorationMath;

/**
 * Samples cave floors around the player at foot level and casts horizontal sight rays,
 * writing the visible floors, walls and ceilings into the atlas.
 */
final class CaveSurvey {
    /**
     * Tick each sample key was last observed; cleared whenever level, layer or the quarter-block
     * eye cell changes.
     */
    private final Map<Long, Long> observations = new HashMap<>();
    private record Section(int x, int z, int y) {}
    /**
     * cursor counts columns visited out of 256, layer is the layer the scan belongs to, and
     * completed is the tick the scan finished.
     */
    private static final class Job { int cursor; int layer; long completed = -1_000L; }
    /**
     * Scan result for one column at one eye height: the ground block, roof Y and palette color
     * (both 0 when there is no roof) and the tick it was taken.
     */
    private record Column(BlockPos floor, int ceilingY, int ceilingColor, long sampled) {}
    private final Map<Section, Job> jobs = new HashMap<>();
    private final Map<Long, Column> columns = new HashMap<>();
    private double lastX;
    private double lastZ;
    private boolean moving;
    private Object observedLevel;
    private BlockPos vantage;
    private int observedLayer;
    private long tick;
    private int fan;

    void reset() {
        observations.clear();
        columns.clear();
        jobs.clear();
        observedLevel = null;
        vantage = null;
        moving = false;
        fan = 0;
        tick = 0L;
    }

    /**
     * Rays test collision shapes. Lava is the only fluid that stops them, and any block in an
     * unloaded chunk counts as a full cube.
     */
    private HitResult sight(NglClient n, Vec3 target) {
        return n.mc.level.clip(new ClipContext(n.mc.player.getEyePosition(), target,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, n.mc.player) {
            @Override public VoxelShape getFluidShape(
                    FluidState fluid,
                    BlockGetter level, BlockPos pos) {
                return fluid.is(FluidTags.LAVA) ? super.getFluidShape(fluid, level, pos)
                        : Shapes.empty();
            }
            @Override public VoxelShape getBlockShape(
                    BlockState state,
                    BlockGetter level, BlockPos pos) {
                return loaded(n, pos)
                        ? super.getBlockShape(state, level, pos)
                        : Shapes.block();
            }
        });
    }

    /**
     * Whether the chunk holding the position is loaded on the client. Sight rays treat blocks in
     * unloaded chunks as solid.
     */
    private boolean loaded(NglClient n, BlockPos p) {
        return n.mc.level.getChunkSource().hasChunk(
                Math.floorDiv(p.getX(), 16), Math.floorDiv(p.getZ(), 16));
    }

    void tick(NglClient n, int layer) {
        tick++;
        Vec3 eye = n.mc.player.getEyePosition();
        // Scaling by 4 quantizes the eye to quarter-block cells, so entering a new cell resamples
        // everything from the new viewpoint.
        BlockPos cell = BlockPos.containing(eye.scale(4D));
        if (observedLevel != n.mc.level || observedLayer != layer || !cell.equals(vantage)) {
            observations.clear();
            observedLevel = n.mc.level;
            observedLayer = layer;
            vantage = cell;
        }

        // Use a smaller time budget once chunk cartography covers the local 3x3.
        boolean prepared = n.cartography.preparedAround(n, layer);
        long deadline = System.nanoTime() + (prepared ? 250_000L : 2_500_000L);
        int feet = n.mc.player.blockPosition().getY();
        // The player's own column is sampled every tick before any budget check.
        observe(n, n.mc.player.blockPosition(), layer, feet, false);
        n.atlas.walked(n.mc.player.blockPosition().getX(), n.mc.player.blockPosition().getZ(), layer);
        // With the eye in lava, the grid scan and rays are skipped.
        if (n.mc.level.getFluidState(BlockPos.containing(eye)).is(FluidTags.LAVA)) return;

        int cx = Math.floorDiv(n.mc.player.blockPosition().getX(), 16);
        int cz = Math.floorDiv(n.mc.player.blockPosition().getZ(), 16);
        int sy = Math.floorDiv(feet, 16);

        // Horizontal eye velocity is clamped to 12 blocks and is zero on the first tick. The
        // look-ahead grid sits 8 ticks ahead, within 2 chunks.
        double vx = moving ? Math.clamp(eye.x - lastX, -12D, 12D) : 0D;
        double vz = moving ? Math.clamp(eye.z - lastZ, -12D, 12D) : 0D;
        lastX = eye.x; lastZ = eye.z; moving = true;
        int aheadX = Math.clamp((int) Math.floor((eye.x + vx * 8D) / 16D), cx - 2, cx + 2);
        int aheadZ = Math.clamp((int) Math.floor((eye.z + vz * 8D) / 16D), cz - 2, cz + 2);
        HashSet<Section> wanted = new HashSet<>();
        for (int dz = -2; dz <= 2; dz++) for (int dx = -2; dx <= 2; dx++) {
            // Every section uses the feet section. The look-ahead grid is added only when squared
            // speed exceeds 0.05.
            wanted.add(new Section(cx + dx, cz + dz, sy));
            if (vx * vx + vz * vz > 0.05D) wanted.add(new Section(aheadX + dx, aheadZ + dz, sy));
        }
        // Jobs outside the wanted set lose their progress, and chunks not loaded on the client are
        // neither given a job nor scanned.
        jobs.keySet().retainAll(wanted);
        ArrayList<Section> ordered = new ArrayList<>();
        for (Section key : wanted) {
            if (!n.mc.level.getChunkSource().hasChunk(key.x(), key.z())) continue;
            jobs.computeIfAbsent(key, ignored -> new Job());
            ordered.add(key);
        }
        // Sorting leads the player by two ticks (vx / 8 chunks is 2 * vx blocks / 16).
        double px = cx + vx / 8D;
        double pz = cz + vz / 8D;
        ordered.sort(Comparator.comparingDouble(key ->
                Math.pow(key.x() - px, 2D) + Math.pow(key.z() - pz, 2D)));

        /* The first phase samples only a quarter of the columns of chunks outside the local 3x3;
         * the second completes every chunk. Columns are visited in bit-reversed order so partial
         * scans spread evenly over the chunk.
         */
        for (int phase = 0; phase < 2; phase++) for (Section key : ordered) {
            Job job = jobs.get(key);
            // A layer change restarts the chunk's scan. A finished scan restarts once 40 ticks
            // have passed since completion.
            if (job.layer != layer) { job.layer = layer; job.cursor = 0; }
            if (job.cursor >= 256 && tick - job.completed >= 40L) job.cursor = 0;
            // In phase 0, chunks more than one away on either axis stop at 64 columns; phase 1
            // takes every chunk to 256.
            int end = phase == 0 && (Math.abs(key.x() - cx) > 1 || Math.abs(key.z() - cz) > 1)
                    ? 64 : 256;
            if (job.cursor >= end) continue;
            while (job.cursor < end && System.nanoTime() < deadline) {
                // The cursor's low eight bits, reversed, give the column: cursor 1 gives 128 (x 0,
                // z 8) and 2 gives 64 (x 0, z 4). Cursors 0 to 63 produce the indexes with low two
                // bits zero: every z at x 0, 4, 8 and 12.
                int index = Integer.reverse(job.cursor++) >>> 24;
                observe(n, new BlockPos(key.x() * 16 + (index & 15),
                        feet, key.z() * 16 + (index >> 4)), layer, feet, false);
                if (job.cursor == 256) job.completed = tick;
            }
            // Exhausting the budget in the scan returns before any ray is cast.
            if (System.nanoTime() >= deadline) return;
        }

        // A few horizontal rays per tick, rotating around the player.
        deadline = System.nanoTime() + (prepared ? 250_000L : 500_000L);
        for (int ray = 0; ray < 4 && System.nanoTime() < deadline; ray++) {
            // The counter advances per ray, so 64 directions 5.625 degrees apart repeat every 16
            // ticks when all four rays run.
            double angle = (fan++ % 64) * Math.PI * 2D / 64D;
            Vec3 end = eye.add(Math.sin(angle) * 40D, 0D, Math.cos(angle) * 40D);
            HitResult hit = sight(n, end);
            // A miss means clear sight for all 40 blocks; otherwise the walk stops just short of
            // the hit point.
            double length = hit.getType() == HitResult.Type.MISS ? 40D : eye.distanceTo(hit.getLocation());
            boolean fluidBarrier = false;
            // Floors are sampled at each whole block along the ray; an unloaded chunk or lava ends
            // the walk and suppresses the hit-block sample.
            for (double d = 1D; d < length - 0.15D && System.nanoTime() < deadline; d += 1D) {
                BlockPos pos = BlockPos.containing(
                        eye.add(Math.sin(angle) * d, 0D, Math.cos(angle) * d));
                if (!loaded(n, pos)) { fluidBarrier = true; break; }
                // Lava stops the ray once its cell has been sampled.
                if (n.mc.level.getFluidState(pos).is(FluidTags.LAVA)) {
                    observe(n, pos, layer, feet, false);
                    fluidBarrier = true; break;
                }
                observe(n, pos, layer, feet, false);
            }
            // The hit block is sampled only within 3 blocks of foot level; it is a wall sample
            // unless it carries fluid, in which case it is sampled as a floor.
            if (!fluidBarrier && hit instanceof BlockHitResult block
                    && hit.getType() != HitResult.Type.MISS
                    && System.nanoTime() < deadline && Math.abs(block.getBlockPos().getY() - feet) <= 3
                    && loaded(n, block.getBlockPos()))
                observe(n, block.getBlockPos(), layer, feet,
                        n.mc.level.getBlockState(block.getBlockPos()).getFluidState().isEmpty());
        }
    }

    /**
     * A floor sample uses the cached ground and roof below eye height, accepting each only if a
     * sight ray reaches it. A wall sample takes the given block as both surface and ceiling.
     * Accepted samples call request and atlas.set.
     */
    private void observe(NglClient n, BlockPos column, int layer, int feet,
                         boolean wall) {
        // Each position is sampled at most once per 40 ticks; wall samples are keyed apart from floors.
        if (!loaded(n, column)) return;
        // Floor keys fold a column to feet height; XOR with the sign bit is what separates wall
        // keys.
        long key = new BlockPos(
                column.getX(), wall ? column.getY() : feet, column.getZ()).asLong()
                ^ (wall ? Long.MIN_VALUE : 0L);
        Long sampled = observations.get(key);
        if (sampled != null && tick - sampled < 40L) return;
        // Past 16384 entries the whole map is dropped, so every position may be sampled again.
        if (observations.size() > 16_384) observations.clear();
        observations.put(key, tick);

        ClientLevel level = n.mc.level;
        BlockPos floor =
                new BlockPos(column.getX(), wall ? column.getY() : feet, column.getZ());
        // Floor and roof of the column below eye height are cached for 40 ticks; the sight ray to
        // the floor is cast again on every sample.
        Column cached = null;
        boolean refreshed = false;
        if (!wall) {
            // The 0.05 margin sets which block the scan starts in, and the cache is keyed by that
            // Y, so a new eye block scans afresh.
            int eyeY = (int) Math.floor(n.mc.player.getEyePosition().y + 0.05D);
            long columnKey = BlockPos.asLong(column.getX(), eyeY, column.getZ());
            cached = columns.get(columnKey);
            if (cached == null || tick - cached.sampled() >= 40L) {
                refreshed = true;
                LevelChunk chunk = level.getChunkSource().getChunk(
                        Math.floorDiv(column.getX(), 16), Math.floorDiv(column.getZ(), 16),
                        ChunkStatus.FULL, false);
                if (chunk == null) return;
                BlockPos ground = null;
                int roofY = 0, roofColor = 0;
                // Scan down from eye height to the first fluid or collidable block, skipping empty sections.
                for (int yy = Math.min(eyeY, level.getMaxY() - 1); yy >= level.getMinY(); yy--) {
                    LevelChunkSection section =
                            chunk.getSection(level.getSectionIndex(yy));
                    // An all-air section sets yy to its base and the decrement moves below it:
                    // from 37 in section 32..47 the next Y checked is 31.
                    if (section.hasOnlyAir()) { yy = Math.floorDiv(yy, 16) * 16; continue; }
                    BlockState state = section.getBlockState(
                            Math.floorMod(column.getX(), 16), Math.floorMod(yy, 16),
                            Math.floorMod(column.getZ(), 16));
                    if (state.isAir()) continue;
                    BlockPos at = new BlockPos(
                            column.getX(), yy, column.getZ());
                    if (!state.getFluidState().isEmpty()
                            || !state.getCollisionShape(level, at).isEmpty()) { ground = at; break; }
                }
                // With no ground down to the world bottom, nothing is cached or recorded.
                if (ground == null) return;
                // Scan up for the nearest collidable roof below the top of the cave window.
                int top = Math.min(level.getMaxY(),
                        ExplorationMath.caveWindowTop(feet));
                // The roof search starts at least two above both feet and ground. Fluids never
                // count as roof, and with none found roof Y and color stay 0.
                for (int yy = Math.max(feet + 2, ground.getY() + 2); yy < top; yy++) {
                    LevelChunkSection section =
                            chunk.getSection(level.getSectionIndex(yy));
                    // An all-air section sets yy to its top, so the increment lands on the next
                    // section's base.
                    if (section.hasOnlyAir()) { yy = Math.floorDiv(yy, 16) * 16 + 15; continue; }
                    BlockState roof = section.getBlockState(
                            Math.floorMod(column.getX(), 16), Math.floorMod(yy, 16),
                            Math.floorMod(column.getZ(), 16));
                    if (roof.isAir()) continue;
                    BlockPos at = new BlockPos(
                            column.getX(), yy, column.getZ());
                    if (!roof.getCollisionShape(level, at).isEmpty()) {
                        roofY = yy; roofColor = TerrainPalette.color(n.mc, roof, at);
                        if (roofColor != 0) roofColor |= 0xFF000000;
                        break;
                    }
                }
                if (columns.size() >= 16_384) columns.clear();
                cached = new Column(ground, roofY, roofColor, tick);
                columns.put(columnKey, cached);
            }
            floor = cached.floor();
            Vec3 target = new Vec3(
                    floor.getX() + .5D, floor.getY() + .95D, floor.getZ() + .5D);
            // The ray aims just below the floor block's top; hitting any other block means the
            // floor is hidden.
            HitResult hit = sight(n, target);
            if (hit instanceof BlockHitResult block
                    && hit.getType() != HitResult.Type.MISS
                    && !block.getBlockPos().equals(floor)) {
                // The floor is hidden; map the blocking wall instead if nothing is recorded there yet.
                BlockPos visible = block.getBlockPos();
                if (!loaded(n, visible)) return;
                // Nothing is recorded when the blocking block holds fluid or its column already
                // has a color.
                if (n.atlas.color(visible.getX(), visible.getZ(), layer) == 0
                        && level.getBlockState(visible).getFluidState().isEmpty())
                    observe(n, visible, layer, feet, true);
                return;
            }
        }

        BlockState state = level.getBlockState(floor);
        int color = TerrainPalette.color(n.mc, state, floor);
        if (color == 0) return;
        // A wall stores its own color and Y as the ceiling.
        int roofColor = wall ? (0xFF000000 | color) : 0;
        int roofY = wall ? floor.getY() : 0;
        // The cached roof is used only over a non-lava floor and only when a ray from the eye hits
        // that roof block first.
        if (!wall && cached != null && cached.ceilingColor() != 0
                && !state.getFluidState().is(FluidTags.LAVA)) {
            BlockPos above = new BlockPos(
                    floor.getX(), cached.ceilingY(), floor.getZ());
            HitResult hit = sight(n, new Vec3(
                    above.getX() + .5D, above.getY() + .5D, above.getZ() + .5D));
            if (hit instanceof BlockHitResult block
                    && block.getBlockPos().equals(above)) {
                roofColor = cached.ceilingColor();
                roofY = cached.ceilingY();
            }
        }
        // The height lookup passes Integer.MIN_VALUE as the default for an empty entry.
        boolean detail = refreshed
                || n.atlas.color(floor.getX(), floor.getZ(), layer) != (0xFF000000 | color)
                || n.atlas.height(floor.getX(), floor.getZ(), layer, Integer.MIN_VALUE) != floor.getY()
                || tick % 40L == 0L;
        n.request(floor.getX(), floor.getZ(), layer);
        n.atlas.set(floor.getX(), floor.getZ(), layer, 0xFF000000 | color,
                floor.getY(), roofColor, roofY);
        // Shading detail is recomputed only when the sample changed, was refreshed, or every 40 ticks.
        if (detail) n.atlas.detail(floor.getX(), floor.getZ(), layer,
                TerrainPalette.detail(n.mc, state, floor));
    }
}
