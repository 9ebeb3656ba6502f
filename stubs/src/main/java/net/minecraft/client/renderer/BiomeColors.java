// Stand-in for Minecraft's net.minecraft.client.renderer.BiomeColors (NGL stand-in game; not the real class).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class BiomeColors {
	public static int getAverageGrassColor(Level level, BlockPos pos) { return level.getBiome(pos).value().getGrassColor(); }
	public static int getAverageFoliageColor(Level level, BlockPos pos) { return level.getBiome(pos).value().getFoliageColor(); }
	public static int getAverageWaterColor(Level level, BlockPos pos) { return level.getBiome(pos).value().getWaterColor(); }

	private BiomeColors() {}
}
