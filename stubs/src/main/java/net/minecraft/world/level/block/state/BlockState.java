// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (NGL stand-in game; not the real class).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
	private final Block block;

	public BlockState(Block block) { this.block = block; }

	public Block getBlock() { return block; }
	public boolean is(Block other) { return block == other; }
	public boolean is(TagKey<Block> tag) { return block.is(tag); }
	public boolean isAir() { return block == Blocks.AIR; }
	public FluidState getFluidState() { return block.fluid(); }
	public boolean blocksMotion() { return block.isSolid(); }
	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.isSolid() ? Shapes.block() : Shapes.empty(); }
	/** The outline: every block but air and fluids. */
	public VoxelShape getShape(BlockGetter level, BlockPos pos) {
		// Any block that is neither air nor fluid, short grass included, gets a full cube here,
		// where Minecraft gives short grass a smaller outline.
		return isAir() || !getFluidState().isEmpty() ? Shapes.empty() : Shapes.block();
	}
	public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.defaultMapColor(); }
	@Override public String toString() { return block.toString(); }
}
