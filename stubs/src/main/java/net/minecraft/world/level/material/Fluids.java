// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (NGL stand-in game; not the real class).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
	public static final Fluid EMPTY = new Fluid(), WATER = new Fluid(FluidTags.WATER), LAVA = new Fluid(FluidTags.LAVA);

	private Fluids() {}
}
