// Stand-in for Minecraft's net.minecraft.world.item.Items (NGL stand-in game; not the real class).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
	public static final Item AIR = add("air");
	public static final Item COMPASS = add("compass");
	public static final Item RECOVERY_COMPASS = add("recovery_compass");
	public static final Item CLOCK = add("clock");
	public static final Item MAP = add("map");
	public static final Item TORCH = add("torch");
	public static final Item BREAD = add("bread");
	public static final Item IRON_PICKAXE = add("iron_pickaxe");
	public static final Item COBBLESTONE = add("cobblestone");

	/**
	 * Registers a bare Item with no properties, unlike Minecraft, which builds each item from
	 * Item.Properties.
	 */
	private static Item add(String name) { return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item()); }

	private Items() {}
}
