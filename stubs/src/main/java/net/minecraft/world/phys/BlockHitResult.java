// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult (NGL stand-in game; not the real class).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
	private final BlockPos pos;
	private final boolean miss, inside;

	public BlockHitResult(Vec3 location, BlockPos pos, boolean inside) { this(location, pos, inside, false); }
	private BlockHitResult(Vec3 location, BlockPos pos, boolean inside, boolean miss) {
		super(location);
		this.pos = pos;
		this.inside = inside;
		this.miss = miss;
	}

	public static BlockHitResult miss(Vec3 location, BlockPos pos) { return new BlockHitResult(location, pos, false, true); }
	public BlockPos getBlockPos() { return pos; }
	public boolean isInside() { return inside; }
	@Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
