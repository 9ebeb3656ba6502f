// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage (NGL stand-in game; not the real class).
package com.mojang.blaze3d.platform;

/** A width x height image of ARGB pixels (0xAARRGGBB), freed by close(). */
public class NativeImage implements AutoCloseable {
	private final int width, height;
	private int[] pixels;

	public NativeImage(int width, int height, boolean useCalloc) {
		if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
		this.width = width; this.height = height; pixels = new int[width * height];
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }

	private int index(int x, int y) {
		if (pixels == null) throw new IllegalStateException("Image is not allocated.");
		if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
		return y * width + x;
	}

	public int getPixel(int x, int y) { return pixels[index(x, y)]; }
	public void setPixel(int x, int y, int argb) { pixels[index(x, y)] = argb; }

	public void fillRect(int x, int y, int w, int h, int argb) {
		for (int yy = y; yy < y + h; yy++) for (int xx = x; xx < x + w; xx++) setPixel(xx, yy, argb);
	}

	/** A copy of all pixels, row by row (what an upload sends to the "GPU"). */
	public int[] getPixelsARGB() { index(0, 0); return pixels.clone(); }

	@Override public void close() { pixels = null; }
}
