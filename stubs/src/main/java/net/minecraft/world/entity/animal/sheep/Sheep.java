// Stand-in for Minecraft's net.minecraft.world.entity.animal.sheep.Sheep (NGL stand-in game; not the real class).
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Sheep extends LivingEntity {
	private DyeColor color = DyeColor.WHITE;

	public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }

	public DyeColor getColor() { return color; }
	/** Sheep are never sheared in the stand-in game. */
	public boolean isSheared() { return false; }
	@Override public boolean applyVariant(String name) {
		DyeColor dye = DyeColor.byName(name, null);
		if (dye != null) color = dye;
		return dye != null;
	}
}
