// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (NGL stand-in game; not the real class).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
	/**
	 * Only two types here; Minecraft also has ocean floor and no-leaves types.
	 */
	public enum Types {
		WORLD_SURFACE(state -> !state.isAir()),
		MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty());

		private final Predicate<BlockState> opaque;

		Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

		public Predicate<BlockState> isOpaque() { return opaque; }
	}

	private Heightmap() {}
}
