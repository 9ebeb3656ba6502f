// Stand-in for Minecraft's net.minecraft.world.level.block.Block (NGL stand-in game; not the real class).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/** A block with one state: its map colour, whether it is a full solid cube, the fluid it holds and its tags. */
public class Block {
	private final MapColor mapColor;
	private final boolean solid;
	private final FluidState fluid;
	private final Set<TagKey<Block>> tags;
	private final BlockState state = new BlockState(this);

	@SafeVarargs
	public Block(MapColor mapColor, boolean solid, FluidState fluid, TagKey<Block>... tags) {
		this.mapColor = mapColor;
		this.solid = solid;
		this.fluid = fluid;
		this.tags = Set.of(tags);
	}

	public BlockState defaultBlockState() { return state; }
	public MapColor defaultMapColor() { return mapColor; }
	public boolean isSolid() { return solid; }
	public FluidState fluid() { return fluid; }
	public boolean is(TagKey<Block> tag) { return tags.contains(tag); }
	@Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
