// Stand-in for Minecraft's net.minecraft.world.entity.animal.wolf.Wolf (NGL stand-in game; not the real class).
package net.minecraft.world.entity.animal.wolf;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Wolf extends LivingEntity {
	private static final List<String> VARIANTS = List.of("pale", "woods", "ashen", "black", "chestnut", "rusty", "spotted", "striped", "snowy");
	private String variant = "pale";
	private DyeColor collar = DyeColor.RED;

	public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

	/** The texture of the wolf's variant. */
	public Identifier getTexture() {
		// This gives only the wild texture, whereas Minecraft's wolf variants also have separate
		// tame and angry textures.
		return Identifier.withDefaultNamespace("textures/entity/wolf/wolf" + (variant.equals("pale") ? "" : "_" + variant) + ".png");
	}
	public DyeColor getCollarColor() { return collar; }
	public void setCollarColor(DyeColor collar) { this.collar = collar; }
	@Override public boolean applyVariant(String name) {
		if (!VARIANTS.contains(name)) return false;
		variant = name;
		return true;
	}
}
