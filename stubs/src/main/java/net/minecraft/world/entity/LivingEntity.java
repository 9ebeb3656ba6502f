// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (NGL stand-in game; not the real class).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
	private float health = 20F;
	private boolean baby;

	public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

	public boolean isBaby() { return baby; }
	public void setBaby(boolean baby) { this.baby = baby; }
	/**
	 * Health has no upper bound here, whereas Minecraft also caps it at the maximum health.
	 */
	public void setHealth(float health) { this.health = Math.max(0F, health); }
	public boolean isDeadOrDying() { return health <= 0F; }
	@Override public float getEyeHeight() { return super.getEyeHeight() * (baby ? 0.5F : 1F); }
}
