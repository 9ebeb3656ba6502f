// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (NGL stand-in game; not the real class).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
	private static final FluidState DRY = Fluids.EMPTY.defaultFluidState();
	public static final Block AIR = add("air", MapColor.NONE, false, DRY);
	public static final Block STONE = add("stone", MapColor.STONE, true, DRY);
	public static final Block DIRT = add("dirt", MapColor.DIRT, true, DRY);
	public static final Block GRASS_BLOCK = add("grass_block", MapColor.GRASS, true, DRY);
	public static final Block SHORT_GRASS = add("short_grass", MapColor.PLANT, false, DRY);
	public static final Block SAND = add("sand", MapColor.SAND, true, DRY);
	public static final Block GRAVEL = add("gravel", MapColor.STONE, true, DRY);
	public static final Block OAK_LOG = add("oak_log", MapColor.WOOD, true, DRY, BlockTags.LOGS);
	public static final Block OAK_LEAVES = add("oak_leaves", MapColor.PLANT, true, DRY, BlockTags.LEAVES);
	public static final Block SPRUCE_LEAVES = add("spruce_leaves", MapColor.PLANT, true, DRY, BlockTags.LEAVES);
	public static final Block BIRCH_LEAVES = add("birch_leaves", MapColor.PLANT, true, DRY, BlockTags.LEAVES);
	public static final Block CHERRY_LEAVES = add("cherry_leaves", MapColor.COLOR_PINK, true, DRY, BlockTags.LEAVES);
	public static final Block OAK_PLANKS = add("oak_planks", MapColor.WOOD, true, DRY);
	public static final Block COBBLESTONE = add("cobblestone", MapColor.STONE, true, DRY);
	public static final Block WATER = add("water", MapColor.WATER, false, Fluids.WATER.defaultFluidState());
	public static final Block LAVA = add("lava", MapColor.FIRE, false, Fluids.LAVA.defaultFluidState());

	/**
	 * Tags are fixed when the block is made here, while Minecraft fills block tags from data
	 * packs.
	 */
	@SafeVarargs
	private static Block add(String name, MapColor color, boolean solid, FluidState fluid, TagKey<Block>... tags) {
		return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), new Block(color, solid, fluid, tags));
	}

	private Blocks() {}
}
