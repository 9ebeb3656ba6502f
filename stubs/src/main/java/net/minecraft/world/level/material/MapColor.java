// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (NGL stand-in game; not the real class).
package net.minecraft.world.level.material;

public final class MapColor {
	public static final MapColor NONE = new MapColor(0), GRASS = new MapColor(0x7FB238), SAND = new MapColor(0xF7E9A3),
			STONE = new MapColor(0x707070), DIRT = new MapColor(0x976D4D), WOOD = new MapColor(0x8F7748),
			PLANT = new MapColor(0x007C00), WATER = new MapColor(0x4040FF), FIRE = new MapColor(0xFF0000), COLOR_PINK = new MapColor(0xF27FA5);
	public final int col;

	private MapColor(int col) { this.col = col; }
}
