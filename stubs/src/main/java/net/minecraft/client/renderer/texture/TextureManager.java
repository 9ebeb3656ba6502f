// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** Registered textures by id; any other id is read once as a PNG from the resource manager. */
public class TextureManager {
	private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

	public void register(Identifier id, AbstractTexture texture) {
		AbstractTexture old = textures.put(id, texture);
		if (old != null && old != texture) old.close();
	}

	public void release(Identifier id) {
		AbstractTexture old = textures.remove(id);
		if (old != null) old.close();
	}

	/** The texture for the id; a missing or undecodable resource gives a texture with isMissing(). */
	public AbstractTexture getTexture(Identifier id) {
		return textures.computeIfAbsent(id, key -> {
			AbstractTexture texture = new AbstractTexture();
			var resource = Minecraft.getInstance().getResourceManager().getResource(key);
			if (resource.isPresent()) try (InputStream in = resource.get().open()) {
				BufferedImage image = ImageIO.read(in);
				if (image != null) texture.upload(image.getWidth(), image.getHeight(), image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
			} catch (Exception e) { texture.close(); }
			return texture;
		});
	}

	/** Forgets textures read from resources so the next draw reads them again (resource reload). */
	public void reload() {
		textures.values().removeIf(t -> !(t instanceof DynamicTexture));
	}
}
