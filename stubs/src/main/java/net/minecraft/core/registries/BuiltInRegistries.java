// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (NGL stand-in game; not the real class).
package net.minecraft.core.registries;

import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
	public static final Registry<Block> BLOCK = new Registry<>();
	public static final Registry<Item> ITEM = new Registry<>();
	public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

	static {
		// Loads the classes that fill the registries, so look-ups by id work before any other use.
		Objects.hash(Blocks.AIR, Items.AIR, EntityType.PLAYER);
	}

	private BuiltInRegistries() {}
}
