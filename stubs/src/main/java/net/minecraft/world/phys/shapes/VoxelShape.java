// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (NGL stand-in game; not the real class).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Either empty or the whole block cube (the only shapes the stand-in game has). */
public final class VoxelShape {
	private final boolean empty;

	VoxelShape(boolean empty) { this.empty = empty; }

	public boolean isEmpty() { return empty; }

	/** Where the segment from..to first meets this shape placed at pos, or null. */
	public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
		if (empty) return null;
		double[] o = {from.x - pos.getX(), from.y - pos.getY(), from.z - pos.getZ()};
		double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
		double enter = 0, exit = 1;
		for (int i = 0; i < 3; i++) {
			if (d[i] == 0) { if (o[i] < 0 || o[i] > 1) return null; continue; }
			double a = -o[i] / d[i], b = (1 - o[i]) / d[i];
			enter = Math.max(enter, Math.min(a, b));
			exit = Math.min(exit, Math.max(a, b));
		}
		if (enter > exit) return null;
		return new BlockHitResult(from.lerp(to, enter), pos);
	}
}
