// Stand-in for Minecraft's Screenshot (NGL stand-in game): writes the last frame as PNG under screenshots/.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

public final class Screenshot {
	/**
	 * The downscale argument is ignored in this stub, unlike Minecraft, which shrinks the saved
	 * image by that factor.
	 */
	public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
		File folder = new File(gameDirectory, "screenshots");
		folder.mkdirs();
		String base = name != null ? name : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
		File file = new File(folder, base + ".png");
		for (int i = 1; file.exists(); i++) file = new File(folder, base + "_" + i + ".png");
		try {
			if (target.frame == null) throw new IOException("no frame rendered yet");
			ImageIO.write(target.frame, "png", file);
			callback.accept(Component.literal("Saved screenshot as " + file.getName()));
		} catch (IOException e) {
			callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
		}
	}
}
