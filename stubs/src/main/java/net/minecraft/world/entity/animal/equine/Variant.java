// Stand-in for Minecraft's net.minecraft.world.entity.animal.equine.Variant (NGL stand-in game; not the real class).
package net.minecraft.world.entity.animal.equine;

/** Horse coat colours. */
public enum Variant { WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN }
