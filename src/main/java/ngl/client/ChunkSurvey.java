package ngl.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Fills the surface map of already-loaded terrain. The real level owns chunk
 * streaming; this only reads already-loaded chunks in a small zone around the
 * player and ahead of their motion, and fills each column's surface incrementally.
 */
final class ChunkSurvey {
  /**
   * Layer key for the surface map; the survey gets a 4 ms time slice when n.layer() equals this
   * value and 1 ms otherwise.
   */
  private static final int SURFACE = Integer.MAX_VALUE;
  /**
   * Cursor runs 0..255 for the column pass, 256..511 for the detail pass, and stops at 512. The
   * start value of completed always passes the 100-tick age check.
   */
  private static final class Job { int cursor; long completed = -1_000L; }
  private final Map<Atlas.Key, Job> jobs = new LinkedHashMap<>();
  private long tick;
  private double lastX;
  private double lastZ;
  private boolean started;

  void reset() { jobs.clear(); started = false; tick = 0; }

  void tick(NglClient n) {
    tick++;
    double x = n.mc.player.getX(); double z = n.mc.player.getZ();
    // Speed in blocks per tick, clamped to 12 each way. It is zero on the first tick, so the first
    // call never adds an ahead zone.
    double vx = started ? Math.clamp(x - lastX, -12, 12) : 0; double vz = started ? Math.clamp(z - lastZ, -12, 12) : 0;
    lastX = x; lastZ = z; started = true;
    int cx = Math.floorDiv((int) Math.floor(x), 16), cz = Math.floorDiv((int) Math.floor(z), 16);
    // Looks 12 ticks ahead. For example, vx = 12 gives 144 blocks (9 chunks), which the clamp
    // below cuts to 2 chunks.
    int aheadX = Math.floorDiv((int) Math.floor(x + vx * 12), 16);
    int aheadZ = Math.floorDiv((int) Math.floor(z + vz * 12), 16);
    aheadX = Math.clamp(aheadX, cx - 2, cx + 2);
    aheadZ = Math.clamp(aheadZ, cz - 2, cz + 2);
    HashSet<Atlas.Key> wanted = new HashSet<>();
    for (int dz = -2; dz <= 2; dz++) for (int dx = -2; dx <= 2; dx++) {
      wanted.add(new Atlas.Key(cx + dx, cz + dz, SURFACE));
      // The ahead zone is added only above about 0.22 blocks per tick (squared speed over .05).
      if (vx * vx + vz * vz > .05) wanted.add(new Atlas.Key(aheadX + dx, aheadZ + dz, SURFACE));
    }
    // Jobs that leave the zone are dropped with their progress, so a chunk that comes back starts
    // from column 0.
    jobs.keySet().retainAll(wanted);
    ArrayList<Atlas.Key> ordered = new ArrayList<>();
    // Only chunks the level already holds get a job. Unloaded ones are tried again on a later
    // tick.
    for (Atlas.Key k : wanted) if (n.mc.level.getChunkSource().hasChunk(k.x(), k.z())) { jobs.computeIfAbsent(k, q -> new Job()); ordered.add(k); }
    // Nearest first, measured from a point slightly ahead of the player's motion.
    double px = cx + vx * 3.0 / 16.0, pz = cz + vz * 3.0 / 16.0;
    ordered.sort(Comparator.comparingDouble((Atlas.Key k) ->
        Math.pow(k.x() - px, 2) + Math.pow(k.z() - pz, 2)));
    // While any chunk in the zone is unfinished, it gets the whole budget.
    // Once all are done, chunks completed at least 100 ticks ago repeat their
    // detail pass.
    boolean initial = ordered.stream().anyMatch(k -> jobs.get(k).cursor < 512);
    long deadline = System.nanoTime() + (n.layer() == SURFACE ? 4_000_000L : 1_000_000L);
    int budget = 768;
    for (int phase = 0; phase < 2; phase++) for (Atlas.Key k : ordered) {
      Job job = jobs.get(k);
      // Rewinding to 256 repeats only the detail pass and leaves the column colors in place.
      if (!initial && job.cursor >= 512 && tick - job.completed >= 100) job.cursor = 256;
      // Phase 0 takes chunks with columns left to do; phase 1 takes chunks with detail left to do.
      if (phase == 0 && job.cursor >= 256 || phase == 1 && (job.cursor < 256 || job.cursor >= 512)) continue;
      while (job.cursor < (phase + 1) * 256 && budget-- > 0 && System.nanoTime() < deadline) {
        int i = job.cursor++ % 256;
        int bx = k.x() * 16 + (i & 15); int bz = k.z() * 16 + (i >> 4);
        int y = n.mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, bx, bz) - 1;
        BlockPos pos = new BlockPos(bx, y, bz); BlockState state = n.mc.level.getBlockState(pos);
        // Steps down through blocks with no collision shape and no fluid, so the column shows
        // solid ground or water. It stops at the level's minimum Y.
        while (y > n.mc.level.getMinY() && state.getCollisionShape(n.mc.level, pos).isEmpty() && state.getFluidState().isEmpty()) { pos = pos.below(); y--; state = n.mc.level.getBlockState(pos); }
        n.request(bx, bz, SURFACE);
        int color = TerrainPalette.color(n.mc, state, pos);
        // A color of 0 is stored fully transparent. Any other color is forced opaque.
        n.atlas.set(bx, bz, SURFACE, color == 0 ? 0 : 0xff000000 | color, y);
        // Surface detail is computed in a second pass after the column pass,
        // so every chunk is visible first.
        if (phase == 1 && color != 0) n.atlas.detail(bx, bz, SURFACE, TerrainPalette.detail(n.mc, state, pos));
        if (job.cursor == 512) job.completed = tick;
      }
      // Running out of budget or time ends both phases for this tick.
      if (budget <= 0 || System.nanoTime() >= deadline) return;
    }
  }
}
