// Stand-in for Minecraft's net.minecraft.core.BlockPos (NGL stand-in game; not the real class).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/**
 * This stub is a record, whereas Minecraft's BlockPos is a class that extends Vec3i; equality
 * still compares the three coordinates.
 */
public record BlockPos(int x, int y, int z) {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public BlockPos below() { return new BlockPos(x, y - 1, z); }
	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}
	public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }
	public long asLong() { return asLong(x, y, z); }
	/** 26 bits of x, 26 of z, 12 of y. */
	public static long asLong(int x, int y, int z) {
		return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
	}
	@Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
