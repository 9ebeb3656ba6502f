// Stand-in for Minecraft's net.minecraft.world.entity.animal.equine.Horse (NGL stand-in game; not the real class).
package net.minecraft.world.entity.animal.equine;

import java.util.Locale;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Horse extends LivingEntity {
	private Variant variant = Variant.WHITE;

	public Horse(EntityType<? extends Horse> type, Level level) { super(type, level); }

	public Variant getVariant() { return variant; }
	public void setVariant(Variant variant) { this.variant = variant; }
	/** A coat colour name: white, creamy, chestnut, brown, black, gray, dark_brown. */
	@Override public boolean applyVariant(String name) {
		for (Variant v : Variant.values()) if (v.name().equals(name.toUpperCase(Locale.ROOT))) { variant = v; return true; }
		return false;
	}
}
