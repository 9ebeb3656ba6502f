package ngl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Plays a driver script in the stand-in game, started as `stubs/run` starts it, and returns what it printed. */
public final class GameRun {
	public static String play(Path gameDir, String script) throws IOException, InterruptedException {
		Path file = Files.writeString(Files.createTempFile("ngl", ".txt"), script);
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "standin.boot.Launcher", "--gameDir", gameDir.toString(), file.toString())
				.redirectErrorStream(true).redirectOutput(new File(gameDir + ".log")).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
		return Files.readString(Path.of(gameDir + ".log"), StandardCharsets.UTF_8);
	}

	/** How many pixels of a saved frame, within x1..x2 and y1..y2, have exactly that colour. */
	public static int pixels(Path frame, int x1, int y1, int x2, int y2, int argb) throws IOException {
		BufferedImage image = ImageIO.read(frame.toFile());
		int n = 0;
		for (int y = y1; y < Math.min(y2, image.getHeight()); y++)
			for (int x = x1; x < Math.min(x2, image.getWidth()); x++) if (image.getRGB(x, y) == argb) n++;
		return n;
	}
}
