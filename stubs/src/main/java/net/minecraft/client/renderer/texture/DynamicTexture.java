// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture backed by a NativeImage; drawing shows the pixels as of the last upload(). */
public class DynamicTexture extends AbstractTexture {
	private final String label;
	private NativeImage image;

	public DynamicTexture(String label, int width, int height, boolean useCalloc) {
		this.label = label;
		image = new NativeImage(width, height, useCalloc);
		upload();
	}

	public NativeImage getPixels() { return image; }

	/** Takes over the image (closing the previous one); it shows once uploaded. */
	public void setPixels(NativeImage image) {
		if (this.image != null && this.image != image) this.image.close();
		this.image = image;
	}

	public void upload() {
		if (image == null) throw new IllegalStateException("Texture " + label + " is closed");
		upload(image.getWidth(), image.getHeight(), image.getPixelsARGB());
	}

	@Override public void close() {
		if (image != null) image.close();
		image = null;
		super.close();
	}

	@Override public String toString() { return "DynamicTexture[" + label + "]"; }
}
