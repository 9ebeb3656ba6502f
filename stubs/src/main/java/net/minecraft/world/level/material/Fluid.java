// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (NGL stand-in game; not the real class).
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public final class Fluid {
	private final Set<TagKey<Fluid>> tags;
	private final FluidState state = new FluidState(this);

	@SafeVarargs
	Fluid(TagKey<Fluid>... tags) { this.tags = Set.of(tags); }

	public FluidState defaultFluidState() { return state; }
	public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }
}
