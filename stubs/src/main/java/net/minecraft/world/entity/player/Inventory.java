// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (NGL stand-in game; not the real class).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** 36 main slots, 4 armour slots and the offhand. */
public class Inventory {
	private final ItemStack[] items = new ItemStack[41];

	public Inventory(Player player) { clearContent(); }

	public int getContainerSize() { return items.length; }
	public ItemStack getItem(int slot) { return items[slot]; }
	/** Puts the stack into the first empty main slot; false when they are all full. */
	public boolean add(ItemStack stack) {
		for (int i = 0; i < 36; i++) if (items[i].isEmpty()) { items[i] = stack; return true; }
		return false;
	}
	public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
}
