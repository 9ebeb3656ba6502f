// Stand-in for Minecraft's net.minecraft.world.entity.animal.feline.Cat (NGL stand-in game; not the real class).
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Cat extends LivingEntity {
	private Holder<CatVariant> variant = CatVariant.byName("tabby");
	private DyeColor collar;

	public Cat(EntityType<? extends Cat> type, Level level) { super(type, level); }

	public Holder<CatVariant> getVariant() { return variant; }
	public void setVariant(Holder<CatVariant> variant) { this.variant = variant; }
	/** The collar of a tame cat; null for a stray. */
	public DyeColor getCollarColor() { return collar; }
	public void setCollarColor(DyeColor collar) { this.collar = collar; }
	@Override public boolean applyVariant(String name) {
		Holder<CatVariant> found = CatVariant.byName(name);
		if (found != null) variant = found;
		return found != null;
	}
}
