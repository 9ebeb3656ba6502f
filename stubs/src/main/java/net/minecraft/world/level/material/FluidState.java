// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (NGL stand-in game; not the real class).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Only source fluids exist: a fluid fills its whole block. */
public final class FluidState {
	private final Fluid fluid;

	FluidState(Fluid fluid) { this.fluid = fluid; }

	public Fluid getType() { return fluid; }
	public boolean isEmpty() { return fluid == Fluids.EMPTY; }
	public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }
	public boolean is(Fluid other) { return fluid == other; }
	public VoxelShape getShape(BlockGetter level, BlockPos pos) { return isEmpty() ? Shapes.empty() : Shapes.block(); }
}
