// Stand-in for Minecraft's net.minecraft.tags.BlockTags (NGL stand-in game; not the real class).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Which blocks carry a tag is declared by each block in Blocks. */
public final class BlockTags {
	public static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("leaves"));
	public static final TagKey<Block> LOGS = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("logs"));

	private BlockTags() {}
}
