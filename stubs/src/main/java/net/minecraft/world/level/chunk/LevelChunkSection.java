// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection (NGL stand-in game; not the real class).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states, indexed by local x, y, z. */
public final class LevelChunkSection {
	/**
	 * A plain array here, where Minecraft stores section states in a paletted container.
	 */
	private final BlockState[] states;
	private int nonAir;

	public LevelChunkSection() {
		states = new BlockState[4096];
		java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
	}
	private LevelChunkSection(LevelChunkSection from) { states = from.states.clone(); nonAir = from.nonAir; }

	public BlockState getBlockState(int x, int y, int z) { return states[y << 8 | z << 4 | x]; }
	public BlockState setBlockState(int x, int y, int z, BlockState state) {
		BlockState old = states[y << 8 | z << 4 | x];
		states[y << 8 | z << 4 | x] = state;
		nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
		return old;
	}
	public boolean hasOnlyAir() { return nonAir == 0; }
	public LevelChunkSection copy() { return new LevelChunkSection(this); }
}
