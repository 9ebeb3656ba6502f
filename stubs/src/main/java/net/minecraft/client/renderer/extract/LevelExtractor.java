// Stand-in for Minecraft's LevelExtractor (NGL stand-in game): marks that the level was extracted for this frame.
package net.minecraft.client.renderer.extract;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;

public class LevelExtractor {
	public boolean extracted;

	public void extract(Camera camera, Frustum frustum, float partialTick) {
		extracted = true;
	}
}
