// Stand-in for Minecraft's net.minecraft.world.level.Level (NGL stand-in game; not the real class).
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/** A dimension: its chunks of blocks, one biome, a clock and the entities in it. */
public abstract class Level implements BlockGetter {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

	private final ResourceKey<Level> dimension;
	private final DimensionType type;
	private final ChunkSource chunks = new ChunkSource(this);
	private final Map<Integer, Entity> entities = new LinkedHashMap<>();
	private Holder<Biome> biome;
	private long clock;

	protected Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
		type = DimensionType.forDimension(dimension.identifier());
		biome = Biome.byId(Identifier.withDefaultNamespace(dimension.equals(NETHER) ? "nether_wastes" : dimension.equals(END) ? "the_end" : "plains"));
	}

	public ResourceKey<Level> dimension() { return dimension; }
	public DimensionType dimensionType() { return type; }
	public ChunkSource getChunkSource() { return chunks; }
	public int getMinY() { return type.minY(); }
	/** One above the highest block. */
	public int getMaxY() { return type.minY() + type.height(); }
	public int getSectionsCount() { return type.height() >> 4; }
	public int getSectionIndex(int y) { return (y >> 4) - (getMinY() >> 4); }
	public boolean isOutsideBuildHeight(int y) { return y < getMinY() || y >= getMaxY(); }

	@Override public BlockState getBlockState(BlockPos pos) {
		LevelChunk chunk = isOutsideBuildHeight(pos.getY()) ? null : chunks.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false);
		return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
	}
	/** Host: places a block, creating its chunk if there is none yet. False above or below the world. */
	public boolean setBlock(BlockPos pos, BlockState state) {
		if (isOutsideBuildHeight(pos.getY())) return false;
		chunks.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true).setBlockState(pos, state);
		return true;
	}
	public int getHeight(Heightmap.Types type, int x, int z) {
		LevelChunk chunk = chunks.getChunk(x >> 4, z >> 4, ChunkStatus.FULL, false);
		return chunk == null ? getMinY() : chunk.getHeight(type, x & 15, z & 15);
	}

	public Holder<Biome> getBiome(BlockPos pos) { return biome; }
	/** Host: the biome of the whole level. */
	public void setBiome(Holder<Biome> biome) { this.biome = biome; }

	/** The time of the clock this dimension's type runs, or 0 where it runs none. */
	public long getDefaultClockTime() { return type.defaultClock().isPresent() ? clock : 0L; }
	/** Host: sets the level's clock (ignored by getDefaultClockTime where the dimension has none). */
	public void setClockTime(long time) { clock = time; }

	/** A copy, so the caller may add or remove entities while going through it. */
	public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities.values()); }
	public Entity getEntity(int id) { return entities.get(id); }
	/** Host: adds an entity to this level. */
	public void addEntity(Entity entity) {
		entity.setLevel(this);
		entities.put(entity.getId(), entity);
	}
	public void removeEntity(Entity entity) { entities.remove(entity.getId(), entity); }
}
