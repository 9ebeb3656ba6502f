/*
 * Checks the minimap radar by counting marker colours in the top-left 90 by 90 pixels of frames
 * from scripted runs. The first test spawns mobs around the player and toggles filter buttons
 * through settings between frames. It then hovers mobs on the full map to read tooltips from the
 * debug output, and switches to the cave layer. The second test writes a resource pack of
 * solid-colour textures so face markers can be recognised by colour. It rewrites the cow texture
 * from the test thread while the game waits, then checks that the reload rebuilds the faces.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import ngl.GameRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RadarFacesTest {
	/**
	 * Exact ARGB values matched in frames; each name says which marker or texture colour it
	 * identifies.
	 */
	static final int HOSTILE = 0xfff08070, PASSIVE = 0xffa8d58b, PLAYER = 0xffa0c8ff, RED_WOOL = 0xffb02e26, BLUE_WOOL = 0xff3c44aa, CALICO = 0xfff482e6;
	@TempDir Path dir;

	private int[] count(String frame, int... colours) throws Exception {
		int[] n = new int[colours.length];
		// Counts each colour separately over the square from 0,0 to 90,90, keeping the order the
		// caller passed.
		for (int i = 0; i < colours.length; i++) n[i] = GameRun.pixels(dir.resolve(frame), 0, 0, 90, 90, colours[i]);
		return n;
	}

	/**
	 * Settings (O) on the map tab: click its buttons (136 172 Radar, 290 172 face size, 290 112 Criaturas, 136 132 Hostiles,
	 * 290 132 Pasivas, 136 152 Jugadores, 290 152 Bebés), close it and wait for the radar's next update.
	 */
	private static String settings(String... clicks) {
		return "key O\ntick 1\n" + String.join("", Arrays.stream(clicks).map(c -> "click " + c + "\n").toList()) + "key ESCAPE\ntick 10\n";
	}

	@Test
	void radarShowsMobsInTheirColoursWithFiltersCaveLayerAndHover() throws Exception {
		// Each settings call starts from the state the one before left, so the last call switches
		// back on what earlier calls turned off. At 2 pixels a block around 213,125, the creeper
		// 90 blocks east is at 213 + 180 = 393. The cat at z -12 is at 101, and the sheep at 12,12
		// is at 237,149.
		String out = GameRun.play(dir.resolve("game"), """
				world local R
				tick 2
				fill -20 62 -20 20 63 20 grass_block
				spawn zombie 12 64 0
				spawn cow -12 64 0
				spawn sheep 0 64 12 red
				spawn cat 0 80 -12 calico
				spawn sheep 12 64 12 baby blue
				spawn creeper 90 64 0
				join Alex
				%s frame %s/a.png
				%s frame %s/b.png
				%s frame %s/c.png
				%s frame %s/d.png
				%s key M
				# Full map (2 px a block), all filters on: hover the creeper 90 blocks away, the cat, the baby sheep; then Interior.
				tick 1
				mouse 393 125
				tick 1
				debug
				mouse 213 101
				tick 1
				debug
				mouse 237 149
				tick 1
				debug
				click 40 225
				click 40 225
				key ESCAPE
				tick 10
				frame %s/e.png
				exit
				""".formatted(settings("136 172"), dir, settings("136 132", "290 152"), dir, settings("136 132", "290 132", "136 152"), dir,
				settings("290 112"), dir, settings("290 112", "290 132", "136 152", "290 152"), dir));
		// a: dots (Radar: Puntos); b: Hostiles and Bebés off; c: Hostiles on, Pasivas and Jugadores off; d: Criaturas off.
		int[] all = count("a.png", HOSTILE, PASSIVE, PLAYER, RED_WOOL, BLUE_WOOL, CALICO);
		// Every colour must show in a; the run output is passed as the message for diagnosis.
		for (int n : all) assertTrue(n > 0, out);
		int[] noHostileNoBaby = count("b.png", HOSTILE, BLUE_WOOL, PASSIVE, PLAYER);
		assertEquals(0, noHostileNoBaby[0] + noHostileNoBaby[1]);
		assertTrue(noHostileNoBaby[2] > 0 && noHostileNoBaby[3] > 0);
		int[] hostileOnly = count("c.png", HOSTILE, PASSIVE, PLAYER, RED_WOOL, CALICO);
		assertTrue(hostileOnly[0] > 0);
		assertEquals(0, hostileOnly[1] + hostileOnly[2] + hostileOnly[3] + hostileOnly[4]);
		assertEquals(0, count("d.png", HOSTILE)[0]);
		// The hover at the creeper's position must give no tooltip, while the other two name the
		// variant and colour.
		assertTrue(out.contains("tooltip null\n"), out);
		assertTrue(out.contains("tooltip Cat · minecraft:calico\n"), out);
		assertTrue(out.contains("tooltip Sheep · blue · bebé\n"), out);
		// In the cave layer at Y≈66 the cat at Y 80 is left out; the others at Y 64 stay.
		int[] cave = count("e.png", CALICO, HOSTILE, PASSIVE, RED_WOOL);
		assertEquals(0, cave[0], out);
		assertTrue(cave[1] > 0 && cave[2] > 0 && cave[3] > 0);
	}

	/**
	 * Writes a 64 by 64 PNG that is front inside the faceSize square at faceX,faceY and rest
	 * elsewhere, under the resource pack faces at the given entity texture path.
	 */
	private void texture(String path, int front, int rest, int faceX, int faceY, int faceSize) throws Exception {
		Path file = dir.resolve("game/resourcepacks/faces/assets/minecraft/textures/entity/" + path);
		Files.createDirectories(file.getParent());
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++)
			image.setRGB(x, y, x >= faceX && x < faceX + faceSize && y >= faceY && y < faceY + faceSize ? front : rest);
		ImageIO.write(image, "png", file.toFile());
	}

	@Test
	void facesAreBakedFromTheModelSizedAndRebuiltOnReload() throws Exception {
		int red = 0xffc03030, green = 0xff30c030, skin = 0xff3040c8, gold = 0xffd0a020;
		// The cow's head cube is 8x8x6 at (0, 0): its front face is texels 6..14; the rest is green.
		texture("cow/cow.png", red, green, 6, 6, 8);
		for (String name : new String[] {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"})
			texture("player/wide/" + name + ".png", skin, 0, 8, 8, 8);
		// The run goes on another thread so the test thread can change the texture while the
		// script is mid-way.
		var run = CompletableFuture.supplyAsync(() -> {
			try {
				return GameRun.play(dir.resolve("game"), """
						world local F
						tick 2
						fill -20 62 -20 20 63 20 grass_block
						spawn cow -12 64 0
						spawn zombie 12 64 0
						join Alex
						tick 12
						frame %1$s/a.png
						%2$s frame %1$s/b.png
						tick 40
						reload
						tick 1
						frame %1$s/c.png
						tick 12
						frame %1$s/d.png
						exit
						""".formatted(dir, settings("290 172")));
			} catch (Exception e) {
				// The supplier cannot throw checked exceptions; run.get later rethrows this one
				// wrapped in ExecutionException.
				throw new RuntimeException(e);
			}
		});
		// While the game waits 40 ticks, the user paints the cow's face gold; the reload picks it up.
		Path log = Path.of(dir.resolve("game") + ".log");
		while (!run.isDone() && !(Files.exists(log) && Files.readString(log).contains("> tick 40"))) Thread.sleep(20);
		texture("cow/cow.png", gold, green, 6, 6, 8);
		String out = run.get();
		int[] small = count("a.png", red, green, skin, HOSTILE);
		// a shows red from the face area and skin, but no green from the rest of the cow texture.
		assertTrue(small[0] > 0 && small[1] == 0 && small[2] > 0 && small[3] > 0, out);
		// After the face size button, b has more red pixels than a.
		assertTrue(count("b.png", red)[0] > small[0], out);
		int[] cleared = count("c.png", red, gold, PASSIVE);
		// Right after reload, the faces are gone and the cow is drawn as a passive dot.
		assertTrue(cleared[0] == 0 && cleared[1] == 0 && cleared[2] > 0, out);
		int[] rebuilt = count("d.png", red, gold);
		// Twelve ticks later the cow's face is rebuilt in gold and is larger than in a.
		assertTrue(rebuilt[0] == 0 && rebuilt[1] > small[0], out);
	}
}
