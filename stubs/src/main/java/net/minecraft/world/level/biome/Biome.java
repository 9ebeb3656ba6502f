// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (NGL stand-in game; not the real class).
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biome {
	private static final Map<Identifier, Holder<Biome>> BY_ID = new HashMap<>();
	static {
		add("plains", 0x91BD59, 0x77AB2F, 0x3F76E4);
		add("forest", 0x79C05A, 0x59AE30, 0x3F76E4);
		add("birch_forest", 0x88BB67, 0x6BA941, 0x3F76E4);
		add("taiga", 0x86B783, 0x68A464, 0x3F76E4);
		add("desert", 0xBFB755, 0xAEA42A, 0x3F76E4);
		add("swamp", 0x6A7039, 0x6A7039, 0x617B64);
		add("jungle", 0x59C93C, 0x30BB0B, 0x3F76E4);
		add("snowy_plains", 0x80B497, 0x60A17B, 0x3D57D6);
		add("ocean", 0x8EB971, 0x71A74D, 0x3F76E4);
		add("nether_wastes", 0xBFB755, 0xAEA42A, 0x3F76E4);
		add("the_end", 0x8EB971, 0x71A74D, 0x3F76E4);
	}
	private final int grass, foliage, water;

	private Biome(int grass, int foliage, int water) { this.grass = grass; this.foliage = foliage; this.water = water; }

	private static void add(String name, int grass, int foliage, int water) {
		Identifier id = Identifier.withDefaultNamespace(name);
		BY_ID.put(id, new Holder.Reference<>(ResourceKey.create(Registries.BIOME, id), new Biome(grass, foliage, water)));
	}

	/** Host: a known biome by id, or null. */
	public static Holder<Biome> byId(Identifier id) { return BY_ID.get(id); }
	/**
	 * Takes no position and returns one fixed value, unlike Minecraft's getGrassColor(x, z), which
	 * can vary across a biome.
	 */
	public int getGrassColor() { return grass; }
	public int getFoliageColor() { return foliage; }
	public int getWaterColor() { return water; }
}
