// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter (NGL stand-in game; not the real class).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
	BlockState getBlockState(BlockPos pos);

	/**
	 * Derives the fluid from the block state; in Minecraft this method has no default body.
	 */
	default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

	/** Walks the blocks along the ray in order and returns the first hit of a block or fluid shape the context gives. */
	default BlockHitResult clip(ClipContext context) {
		Vec3 a = context.getFrom(), b = context.getTo();
		double[] start = {a.x, a.y, a.z}, delta = {b.x - a.x, b.y - a.y, b.z - a.z}, step = new double[3], next = new double[3];
		int[] cell = new int[3], sign = new int[3];
		for (int i = 0; i < 3; i++) {
			cell[i] = (int) Math.floor(start[i]);
			sign[i] = (int) Math.signum(delta[i]);
			step[i] = sign[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / delta[i]);
			next[i] = sign[i] == 0 ? Double.POSITIVE_INFINITY : (sign[i] > 0 ? cell[i] + 1 - start[i] : start[i] - cell[i]) * step[i];
		}
		while (true) {
			BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
			BlockHitResult block = context.getBlockShape(getBlockState(pos), this, pos).clip(a, b, pos);
			BlockHitResult fluid = context.getFluidShape(getFluidState(pos), this, pos).clip(a, b, pos);
			if (block != null || fluid != null) return block == null ? fluid : fluid == null ? block
					: a.distanceToSqr(fluid.getLocation()) < a.distanceToSqr(block.getLocation()) ? fluid : block;
			int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
			// The miss carries no face direction here, unlike Minecraft's BlockHitResult.miss,
			// which also takes one.
			if (next[axis] > 1) return BlockHitResult.miss(b, BlockPos.containing(b));
			cell[axis] += sign[axis];
			next[axis] += step[axis];
		}
	}
}
