// Stand-in for Minecraft's Window (NGL stand-in game): a window size and GUI scale, no real window.
package com.mojang.blaze3d.platform;

public final class Window {
	private int width = 854, height = 480, scale = 2;

	public void setSize(int width, int height, int scale) {
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) scale); }
	public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) scale); }
}
