// Stand-in for Minecraft's RenderTarget (NGL stand-in game): holds the last frame as an image.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public final class RenderTarget {
	public BufferedImage frame;
}
