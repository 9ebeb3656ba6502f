// Stand-in for Minecraft's DeltaTracker (NGL stand-in game): the stand-in renders whole ticks, so the partial tick is always 1.
package net.minecraft.client;

public interface DeltaTracker {
	DeltaTracker ONE = partial -> 1f;

	float getGameTimeDeltaPartialTick(boolean runsNormally);
}
