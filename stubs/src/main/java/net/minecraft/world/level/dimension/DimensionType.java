// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType (NGL stand-in game; not the real class).
package net.minecraft.world.level.dimension;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** defaultClock names the clock that runs in the dimension, if any. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean hasFixedTime, Optional<Identifier> defaultClock, int minY, int height) {
	/** the_nether and the_end have their own type; any other dimension is overworld-like. */
	public static DimensionType forDimension(Identifier dimension) {
		return switch (dimension.toString()) {
			case "minecraft:the_nether" -> new DimensionType(false, true, true, Optional.empty(), 0, 256);
			case "minecraft:the_end" -> new DimensionType(false, false, true, Optional.empty(), 0, 256);
			default -> new DimensionType(true, false, false, Optional.of(Identifier.withDefaultNamespace("overworld")), -64, 384);
		};
	}
}
