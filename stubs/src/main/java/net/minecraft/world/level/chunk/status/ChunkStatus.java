// Stand-in for Minecraft's net.minecraft.world.level.chunk.status.ChunkStatus (NGL stand-in game; not the real class).
package net.minecraft.world.level.chunk.status;

/** Chunks in the stand-in game are either absent or FULL. */
public enum ChunkStatus { EMPTY, FULL }
