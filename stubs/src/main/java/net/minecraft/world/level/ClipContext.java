// Stand-in for Minecraft's net.minecraft.world.level.ClipContext (NGL stand-in game; not the real class).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
	private final Vec3 from, to;
	private final Block block;
	private final Fluid fluid;

	/**
	 * The entity is ignored here; Minecraft builds a collision context from it for block shapes.
	 */
	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
		this.block = block;
		this.fluid = fluid;
	}

	public Vec3 getFrom() { return from; }
	public Vec3 getTo() { return to; }
	public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
		return block == Block.COLLIDER ? state.getCollisionShape(level, pos) : state.getShape(level, pos);
	}
	public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
		return fluid == Fluid.ANY && !state.isEmpty() ? state.getShape(level, pos) : Shapes.empty();
	}

	public enum Block { COLLIDER, OUTLINE }
	public enum Fluid { NONE, ANY }
}
