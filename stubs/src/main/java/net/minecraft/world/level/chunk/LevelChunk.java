// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (NGL stand-in game; not the real class).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16x16 column of sections from the level's minimum to its maximum Y. */
public final class LevelChunk {
	private final Level level;
	private final LevelChunkSection[] sections;

	public LevelChunk(Level level) {
		this.level = level;
		sections = new LevelChunkSection[level.getSectionsCount()];
		for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
	}

	public LevelChunkSection getSection(int index) { return sections[index]; }
	public BlockState getBlockState(BlockPos pos) {
		return sections[level.getSectionIndex(pos.getY())].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
	}
	public BlockState setBlockState(BlockPos pos, BlockState state) {
		return sections[level.getSectionIndex(pos.getY())].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
	}
	/** One above the highest block of the local column that the heightmap type counts, or the minimum Y. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		for (int i = sections.length - 1; i >= 0; i--) {
			if (sections[i].hasOnlyAir()) continue;
			for (int y = 15; y >= 0; y--)
				if (type.isOpaque().test(sections[i].getBlockState(x, y, z))) return level.getMinY() + i * 16 + y + 1;
		}
		return level.getMinY();
	}
}
