// Stand-in for Minecraft's net.minecraft.client.gui.components.PlayerFaceExtractor (NGL stand-in game; not the real class).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Draws the face (and hat layer) of a 64x64 player skin as a size x size square. */
public final class PlayerFaceExtractor {
	private PlayerFaceExtractor() {}

	public static void extractRenderState(GuiGraphicsExtractor g, Identifier skin, int x, int y, int size, boolean hat, boolean upsideDown, int color) {
		face(g, skin, x, y, size, 8, upsideDown, color);
		if (hat) face(g, skin, x, y, size, 40, upsideDown, color);
	}

	private static void face(GuiGraphicsExtractor g, Identifier skin, int x, int y, int size, int u, boolean upsideDown, int color) {
		float u0 = u / 64f, u1 = (u + 8) / 64f, top = 8 / 64f, bottom = 16 / 64f;
		g.blit(skin, x, y, x + size, y + size, u0, u1, upsideDown ? bottom : top, upsideDown ? top : bottom, color);
	}
}
