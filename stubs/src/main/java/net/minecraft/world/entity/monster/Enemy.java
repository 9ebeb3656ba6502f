// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy (NGL stand-in game; not the real class).
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {}
