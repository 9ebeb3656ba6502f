// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (NGL stand-in game; not the real class).
package net.minecraft.world.item;

/**
 * Immutable here, whereas Minecraft's ItemStack has a settable count and data components.
 */
public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
	private final Item item;
	private final int count;

	public ItemStack(Item item) { this(item, 1); }
	public ItemStack(Item item, int count) { this.item = item; this.count = count; }

	public Item getItem() { return isEmpty() ? Items.AIR : item; }
	public int getCount() { return isEmpty() ? 0 : count; }
	public boolean isEmpty() { return item == Items.AIR || count <= 0; }
	public boolean is(Item other) { return getItem() == other; }
	@Override public String toString() { return getCount() + " " + getItem(); }
}
