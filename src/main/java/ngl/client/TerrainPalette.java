/*
 * Maps block states to colours for the client's terrain drawing. color returns one RGB per block:
 * grass-like plants and most leaves take biome or fixed tints, fluids take the block's map colour,
 * and everything else takes an average of its block texture, cached per block id. detail returns a
 * 4×4 ARGB grid for one map cell. It first sinks through non-solid blocks to the surface, then
 * either shades water by its depth or tints a cached texture pattern. Both caches are static and
 * stay filled until reset clears them.
 */
package ngl.client;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class TerrainPalette {
    /**
     * One averaged RGB per block id, filled lazily by color and never trimmed, unlike patterns.
     */
    private static final Map<Identifier, Integer> colors = new HashMap<>();

    /**
     * Drops every cached colour and pattern so the next lookups re-read the textures from the
     * current resources.
     */
    static void reset() {
        colors.clear();
        patterns.clear();
    }

    static int color(Minecraft mc, BlockState state, BlockPos pos) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = id.getPath();
        // These depend on position, so they return the biome grass colour directly and are never
        // cached.
        if (state.is(Blocks.GRASS_BLOCK) || path.equals("short_grass") || path.equals("tall_grass") || path.equals("fern"))
            return BiomeColors.getAverageGrassColor(mc.level, pos);
        // Spruce and birch leaves use fixed colors. Cherry and pale oak leaves are not tinted and
        // take their texture color below. Other leaves follow the biome foliage color.
        if (tintedLeaves(path)) return leafTint(mc, state, pos);
        // Fluids use the map colour for this state and position and skip the cache.
        if (!state.getFluidState().isEmpty())
            return state.getMapColor(mc.level, pos).col;
        // The cached value is built from whichever state and pos first reach this id, including
        // the map-colour fallback below.
        return colors.computeIfAbsent(id, ignored -> {
            // For wood families, stairs and slabs point at the planks texture, e.g. oak_stairs
            // becomes oak_planks. A path without either suffix stays as it is.
            String base = path.replace("_stairs", "_planks").replace("_slab", "_planks");
            if (path.contains("oak") || path.contains("spruce") || path.contains("birch") || path.contains("jungle")
                    || path.contains("acacia") || path.contains("mangrove") || path.contains("cherry")
                    || path.contains("bamboo") || path.contains("crimson") || path.contains("warped")) {
                // Planks retain the wood name, e.g. oak_planks.
            } else {
                // Other materials just drop the suffix, e.g. stone_slab becomes stone.
                base = path.replace("_stairs", "").replace("_slab", "");
            }
            // A separate top texture such as base_top is tried before the plain name.
            for (String candidate : List.of(base + "_top", base)) {
                Identifier texture = Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + candidate + ".png");
                Optional<Resource> resource = mc.getResourceManager().getResource(texture);
                if (resource.isEmpty()) continue;
                try (InputStream input = resource.get().open()) {
                    BufferedImage image = ImageIO.read(input);
                    if (image == null) continue;
                    long red = 0L, green = 0L, blue = 0L, samples = 0L;
                    // Only the first side rows are read, so a vertical strip (16 wide, 256 tall)
                    // contributes just its top 16×16 frame.
                    int side = Math.min(image.getWidth(), image.getHeight());
                    for (int y = 0; y < side; y++) for (int x = 0; x < image.getWidth(); x++) {
                        int c = image.getRGB(x, y);
                        // Pixels under half opacity are skipped so holes in cut-out textures do
                        // not darken the average.
                        if ((c >>> 24) < 128) continue;
                        red += (c >> 16) & 255; green += (c >> 8) & 255; blue += c & 255; samples++;
                    }
                    // Integer means per channel, e.g. reds 200 and 100 give 150. If no pixel
                    // passed the alpha test, the next candidate is tried.
                    if (samples > 0) return ((int)(red/samples) << 16) | ((int)(green/samples) << 8) | (int)(blue/samples);
                } catch (Exception unreadable) {
                    // A missing or unreadable texture falls back to the block's map color.
                }
            }
            return state.getMapColor(mc.level, pos).col;
        });
    }

    /** Leaves other than cherry and pale oak, whose textures are already coloured. */
    private static boolean tintedLeaves(String path) {
        // Only the path is compared, so oak_leaves from any namespace counts, while cherry_leaves
        // does not.
        return path.endsWith("_leaves") && !path.equals("cherry_leaves") && !path.equals("pale_oak_leaves");
    }

    private static int leafTint(Minecraft mc, BlockState state, BlockPos pos) {
        return state.is(Blocks.SPRUCE_LEAVES) ? 0x619961 : state.is(Blocks.BIRCH_LEAVES) ? 0x80a755 : BiomeColors.getAverageFoliageColor(mc.level, pos);
    }

    /**
     * 16-entry ARGB grids per block id. When the map reaches 1024 entries it is emptied completely
     * before the next insert.
     */
    private static final Map<Identifier, int[]> patterns = new HashMap<>();

    static int[] detail(Minecraft mc, BlockState state, BlockPos pos) {
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // Air, plants and other blocks without collision (leaves excepted) are looked through. The
        // loop walks down at most 8 blocks to the first solid or fluid block and stops early at
        // the world's minimum Y.
        if (state.getFluidState().isEmpty() && state.getCollisionShape(mc.level, pos).isEmpty() && !path.endsWith("_leaves")) {
            for (int i = 0; i < 8 && pos.getY() > mc.level.getMinY(); i++) {
                pos = pos.below();
                state = mc.level.getBlockState(pos);
                if (!state.getCollisionShape(mc.level, pos).isEmpty() || !state.getFluidState().isEmpty()) break;
            }
            // The path is recomputed so the water and tint checks below see the surface block.
            path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        }
        int tint = 0xffffff;
        if (path.equals("water")) {
            int[] result = new int[16];
            int depth = 0; BlockPos below = pos;
            while (depth < 16 && below.getY() > mc.level.getMinY() && !mc.level.getBlockState(below = below.below()).getFluidState().isEmpty()) depth++;
            int water = BiomeColors.getAverageWaterColor(mc.level, pos);
            // Deeper water is darker: depth 0 gives 0.78, depth 10 gives 0.60, depth 16 gives
            // 0.492.
            double darkness = 0.78 - depth * 0.018;
            // (i%4 + i/4) % 3 makes a diagonal 0/1/2 ripple worth up to +0.024, e.g. i=5 gives 2.
            // With a white tint, multiply only scales the water colour.
            for (int i = 0; i < 16; i++) result[i] = 0xff000000 | multiply(water, 0xffffff, darkness + ((i%4 + i/4) % 3) * 0.012);
            return result;
        }
        // Only the grass block itself is tinted here; short_grass without collision was already
        // replaced by the block below it.
        if (path.equals("grass_block")) tint = BiomeColors.getAverageGrassColor(mc.level, pos);
        else if (tintedLeaves(path)) tint = leafTint(mc, state, pos);
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        int fallback = state.getMapColor(mc.level, pos).col;
        int[] pattern = patterns.get(id);
        if (pattern == null) {
            pattern = texture(mc, id, fallback);
            if (patterns.size() >= 1024) patterns.clear();
            patterns.put(id, pattern);
        }
        boolean transparent = false;
        for (int c : pattern) if ((c >>> 24) != 255) { transparent = true; break; }
        // Opaque, untinted patterns return the cached array itself, so changing it would change
        // the cache.
        if (!transparent && tint == 0xffffff) return pattern;
        // Transparent cells are composited over the biome grass colour. Opaque cells have a = 1,
        // so the black ground has no effect.
        int[] result = new int[16]; int ground = transparent ? BiomeColors.getAverageGrassColor(mc.level, pos) : 0x000000;
        for (int i = 0; i < 16; i++) {
            int c = pattern[i]; double a = (c >>> 24) / 255.0;
            int rgb = multiply(c, tint, 1.0);
            // Linear blend, e.g. a = 0.5, tinted red 200 over ground red 100 gives 150.
            int r = (int)(((rgb >> 16) & 255) * a + ((ground >> 16) & 255) * (1 - a));
            int g = (int)(((rgb >> 8) & 255) * a + ((ground >> 8) & 255) * (1 - a));
            int b = (int)((rgb & 255) * a + (ground & 255) * (1 - a));
            result[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return result;
    }

    /**
     * Scales each channel by tint/255 and by light, then clamps, e.g. 128 with tint 255 and light
     * 0.78 gives 99. The alpha of c is dropped.
     */
    private static int multiply(int c, int tint, double light) {
        int r = Math.clamp((int)(((c >> 16) & 255) * ((tint >> 16) & 255) / 255.0 * light), 0, 255);
        int g = Math.clamp((int)(((c >> 8) & 255) * ((tint >> 8) & 255) / 255.0 * light), 0, 255);
        int b = Math.clamp((int)((c & 255) * (tint & 255) / 255.0 * light), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    private static int[] texture(Minecraft mc, Identifier id, int fallback) {
        String path = id.getPath();
        if (path.endsWith("_stairs") || path.endsWith("_slab")) {
            path = path.replace("_stairs", "").replace("_slab", "");
            // Exact names only, so oak_slab maps to oak_planks but stone_slab maps to stone.
            if (Set.of("oak","spruce","birch","jungle","acacia","dark_oak","mangrove","cherry","bamboo","crimson","warped","pale_oak").contains(path))
                path += "_planks";
        }
        for (String candidate : List.of(path + "_top", path)) {
            Optional<Resource> resource = mc.getResourceManager().getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + candidate + ".png"));
            if (resource.isEmpty()) continue;
            try (InputStream input = resource.get().open()) {
                BufferedImage image = ImageIO.read(input);
                // Images over these sizes are skipped and the next candidate is tried.
                if (image == null || image.getWidth() > 1024 || image.getHeight() > 16384) continue;
                int side = Math.min(image.getWidth(), image.getHeight()), result[] = new int[16];
                for (int y = 0; y < 4; y++) for (int x = 0; x < 4; x++) {
                    long red=0, green=0, blue=0, alpha=0, count=0;
                    // Each cell covers side/4 pixels, e.g. pixels 4 to 7 for x=1 on a 16-pixel
                    // side. The Math.max keeps at least one pixel when side is below 4.
                    for (int py = y*side/4; py < Math.max(y*side/4+1, (y+1)*side/4); py++)
                        for (int px = x*side/4; px < Math.max(x*side/4+1, (x+1)*side/4); px++) {
                            int c = image.getRGB(Math.min(px,side-1), Math.min(py,side-1)), a = c >>> 24;
                            // RGB is weighted by alpha so fully transparent pixels do not pull the
                            // colour toward their hidden RGB.
                            count++; alpha += a; red += ((c>>16)&255) * a; green += ((c>>8)&255) * a; blue += (c&255) * a;
                        }
                    // Alpha is the cell's mean alpha and RGB the alpha-weighted mean. For example,
                    // pixels (255, red 200) and (0, red 0) give alpha 127 and red 200. A fully
                    // transparent cell is 0.
                    result[y*4+x] = alpha == 0 ? 0 : (int)(alpha/count) << 24 | (int)(red/alpha) << 16 | (int)(green/alpha) << 8 | (int)(blue/alpha);
                }
                return result;
            } catch (Exception ignored) { }
        }
        // With no usable texture, every cell is the opaque map colour.
        int[] result = new int[16]; Arrays.fill(result, 0xff000000 | fallback); return result;
    }
}
