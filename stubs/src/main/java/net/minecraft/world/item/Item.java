// Stand-in for Minecraft's net.minecraft.world.item.Item (NGL stand-in game; not the real class).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
	@Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }
}
