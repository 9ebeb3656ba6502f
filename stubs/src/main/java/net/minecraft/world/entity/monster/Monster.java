// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster (NGL stand-in game; not the real class).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Zombie, skeleton, creeper and spider. */
public class Monster extends LivingEntity implements Enemy {
	public Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }
}
