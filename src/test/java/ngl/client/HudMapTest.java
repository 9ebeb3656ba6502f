/*
 * Checks the HUD minimap, info widget, clock and compass ribbon, along with tile storage, by
 * running scripted sessions through GameRun.play and inspecting the saved frames. Text is checked
 * by drawing the expected string with the game's Font on a blank image at the widget's position
 * and scale, then requiring every pixel it painted to appear in the frame in that colour. Colour
 * tests sample fixed pixels or count exact colours inside fixed regions. The persistence test
 * reads the stored tiles directly with Atlas, then moves them into the legacy folder to check that
 * they are read and rewritten.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import ngl.GameRun;
import ngl.core.WorldKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudMapTest {
	@TempDir Path dir;
	/**
	 * GROUND lays a grass slab from y 55 to 62 around the origin. OPEN closes a screen and waits
	 * for the HUD to redraw.
	 */
	static final String GROUND = "fill -30 55 -30 60 62 30 grass_block\n", OPEN = "key ESCAPE\ntick 12\n";

	private String frame(String name) { return "frame " + dir.resolve(name + ".png") + "\n"; }

	/** Opens the settings (O), picks a tab and clicks options, as in the settings screen's layout at 427x240. */
	private static String settings(int tabX, String clicks) { return "key O\ntick\nclick " + tabX + " 32\n" + clicks.replace(",", "\n") + "\n" + OPEN; }

	private BufferedImage img(String name) throws Exception { return ImageIO.read(dir.resolve(name + ".png").toFile()); }

	/** Whether the frame shows the text where the HUD widget at (tx, ty) with that scale draws it at (x, y). */
	private boolean shows(String name, float tx, float ty, float scale, int x, int y, String text, int color) throws Exception {
		// The reference image matches the frame's size, so pixel coordinates compare one to one.
		BufferedImage frame = img(name), ref = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_ARGB);
		GuiGraphicsExtractor g = new GuiGraphicsExtractor(ref, 0, 0);
		g.pose().translate(tx, ty).scale(scale);
		g.text(new Font(), text, x, y, color);
		int n = 0;
		for (int py = 0; py < ref.getHeight(); py++) for (int px = 0; px < ref.getWidth(); px++)
			if (ref.getRGB(px, py) == color && n++ >= 0 && frame.getRGB(px, py) != color) return false;
		// Requiring n > 0 stops an empty string from passing.
		return n > 0;
	}

	private boolean mapLabel(String name, String text) throws Exception { return shows(name, 6, 6, .75f, 6, 101, text, 0xFFE6DABB); }
	/**
	 * Info lines are 11 pixels apart, and each line has its own colour.
	 */
	private boolean info(String name, int line, String text) throws Exception { return shows(name, 6, 90, .75f, 3, 3 + 11 * line, text, new int[] {0xFFEFEAD8, 0xFFD7DFBD, 0xFFC9C1AD}[line]); }
	private boolean clock(String name, int x, int y, String text) throws Exception { return shows(name, 6, 116, .75f, x, y, text, 0xFFEDDFB8); }

	/**
	 * Splits a pixel into red, green and blue from 0 to 255, dropping alpha.
	 */
	private static int[] rgb(BufferedImage image, int x, int y) { int c = image.getRGB(x, y); return new int[] {c >> 16 & 255, c >> 8 & 255, c & 255}; }
	private static boolean sandy(int[] c) { return c[0] > 190 && c[1] > 170 && c[2] < 190; }

	@Test
	void minimapDrawsTheSurfaceInBiomeColoursWithShapeRotationAndIso() throws Exception {
		// The first water pool is 8 blocks deep and the second only 2 blocks deep. The sand patch
		// lies north-west of the player, who faces yaw 90.
		String terrain = GROUND + "fill 3 55 3 10 62 10 water\nfill 12 61 3 16 62 10 water\nfill -10 62 -10 -5 62 -5 sand\ntp 0.5 63 0.5 90\n";
		GameRun.play(dir.resolve("game"), "world local A\n" + terrain + "tick 30\n" + frame("flat")
				+ settings(10, "click 217 62,click 63 82") + frame("round") + "key I\ntick 10\n" + frame("iso")
				+ "world local B\n" + terrain + "biome swamp\ntick 30\n" + frame("swamp") + "exit\n");
		// The round frame carries the label Jugador ↑, as asserted below, so the map in it turns
		// with the player.
		BufferedImage flat = img("flat"), round = img("round"), iso = img("iso"), swamp = img("swamp");
		// Pixels in the deep and shallow pools, and on plain grass.
		int[] grass = rgb(flat, 20, 70), deep = rgb(flat, 54, 54), shallow = rgb(flat, 65, 54);
		assertTrue(grass[1] > grass[0] && grass[1] > grass[2], "grass is green");
		assertNotEquals(flat.getRGB(20, 70), swamp.getRGB(20, 70), "grass follows the biome");
		// Both water samples are bluish, and the deep one has a lower blue-plus-green sum.
		assertTrue(deep[2] > deep[0] && shallow[2] > shallow[1] && deep[2] + deep[1] < shallow[2] + shallow[1], "deeper water is darker");
		assertNotEquals(flat.getRGB(54, 54), swamp.getRGB(54, 54), "water follows the biome");
		assertTrue(GameRun.pixels(dir.resolve("flat.png"), 40, 40, 50, 50, 0xFFFFF2CB) > 0, "player arrow");
		// The same screen point shows sand on the north-up map but not on the rotated one.
		assertTrue(sandy(rgb(flat, 34, 34)) && !sandy(rgb(round, 34, 34)), "sand to the north-west, elsewhere when rotated");
		assertTrue(mapLabel("round", "Jugador ↑") && mapLabel("flat", "N ↑"));
		// Outside the circle the corner keeps the widget's background colour.
		assertEquals(0xFF1B232B, round.getRGB(10, 10), "circle leaves the corners empty");
		assertTrue(sandy(rgb(iso, 45, 34)) && !sandy(rgb(flat, 45, 34)) && mapLabel("iso", "N ↗"), "isometric view");
	}

	@Test
	void nHidesTheMinimapAndISwitchesToIsoBothKept() throws Exception {
		// The leave and re-enter checks that both the hidden state and the iso view persist
		// between sessions.
		GameRun.play(dir.resolve("game"), "world local A\n" + GROUND + "tick 25\n" + frame("shown") + "key N\ntick 2\n" + frame("hidden")
				+ "key N\nkey I\ntick 3\n" + frame("iso") + "key N\ntick 2\nleave\nworld local A\ntick 25\n" + frame("again")
				+ "key N\ntick 3\n" + frame("isoAgain") + "exit\n");
		assertTrue(mapLabel("shown", "N ↑") && mapLabel("iso", "N ↗") && mapLabel("isoAgain", "N ↗"));
		// The pixel shows the sky colour where the map would be.
		assertEquals(0xFF78A7FF, img("hidden").getRGB(45, 45), "no map over the sky");
		assertEquals(0xFF78A7FF, img("again").getRGB(45, 45), "still hidden after entering again");
	}

	@Test
	void infoWidgetShowsCoordinatesDirectionBiomeAndDimension() throws Exception {
		GameRun.play(dir.resolve("game"), "world local A\n" + GROUND + "tp 0.5 63 0.5 90\ntick 25\n" + frame("xyz")
				+ settings(77, "click 217 62") + "biome swamp\ntick 12\n" + frame("xz")
				+ settings(77, "click 217 62") + "dimension minecraft:the_nether\ntick 25\n" + frame("hidden") + "exit\n");
		// tp 0.5 63 0.5 is shown as 1 / 63 / 1, and yaw 90 is shown as W.
		assertTrue(info("xyz", 0, "XYZ 1 / 63 / 1  W") && info("xyz", 1, "◇ Plains") && info("xyz", 2, "Overworld"));
		assertTrue(info("xz", 0, "XZ 1 / 1  W") && info("xz", 1, "◇ minecraft:swamp"));
		// After the second toggle, the coordinate text is gone and only the direction's padding
		// and letter remain.
		assertTrue(info("hidden", 0, "  W") && !info("hidden", 0, "XZ") && info("hidden", 1, "◇ Nether Wastes") && info("hidden", 2, "Nether"));
	}

	@Test
	void clockShowsTheWorldTimeInEachStyleAndFollowsSinCiclo() throws Exception {
		String style = settings(144, "click 217 62") + "time 6000\n";
		// Each style prefix clicks the same option once more and resets the time to 6000, so each
		// frame shows the next style at the same time.
		GameRun.play(dir.resolve("game"), "world local A\n" + GROUND + "tick 25\ntime 6000\n" + frame("h24") + style + frame("h12")
				+ style + frame("analogue") + style + frame("item") + settings(144, "click 217 62") + "dimension minecraft:the_nether\ntick 25\n"
				+ frame("hidden") + settings(144, "click 63 86") + "tick 25\n" + frame("overworld") + settings(144, "click 63 86") + frame("erratic") + "exit\n");
		assertTrue(clock("h24", 4, 5, "12:00") && clock("h12", 4, 5, "12:00 PM") && clock("analogue", 39, 13, "12:00"));
		assertTrue(GameRun.pixels(dir.resolve("analogue.png"), 6, 116, 40, 150, 0xFFD9C79A) > 40, "dial");
		assertTrue(GameRun.pixels(dir.resolve("item.png"), 6, 116, 40, 150, 0xFF8B8B8B) > 40, "clock item");
		// The fifth click and the nether together leave no clock text pixels at all.
		assertEquals(0, GameRun.pixels(dir.resolve("hidden.png"), 6, 116, 70, 150, 0xFFEDDFB8), "hidden in the nether");
		// Sin Ciclo on in the overworld still draws the clock, but not the ~ marker shown in the
		// erratic frame.
		assertTrue(GameRun.pixels(dir.resolve("overworld.png"), 6, 116, 70, 150, 0xFFEDDFB8) > 20 && !clock("overworld", 4, 5, "      ~"));
		assertTrue(clock("erratic", 4, 5, "      ~"));
	}

	@Test
	void cavesSwitchToTheCaveLayerAndBack() throws Exception {
		// A stone block with a grass roof at y 75 and a hollow from y 60 to 63, so the player at y
		// 60 is underground.
		String cave = "fill 20 55 -12 52 74 12 stone\nfill 20 75 -12 52 75 12 grass_block\nfill 22 60 -8 50 63 8 air\n";
		GameRun.play(dir.resolve("game"), "world local A\n" + GROUND + cave + "tick 20\ntp 36.5 60 0.5\ntick 3\n" + frame("roof") + "tick 12\n" + frame("cave")
				+ "tp 38.5 60 0.5\ntick 3\ntp 40.5 60 0.5\ntick 3\ntp 42.5 60 -1.5\ntick 10\nkey M\ntick 10\n" + frame("walked") + OPEN
				+ "tp 0.5 63 0.5\ntick 10\n" + frame("leaving") + "tick 15\n" + frame("open") + "tp 36.5 60 0.5\ntick 15\n"
				+ settings(345, "click 217 62") + frame("surface") + settings(345, "click 217 62,click 63 86") + "tp 0.5 63 0.5\ntick 25\n" + frame("interior") + "exit\n");
		// The cave label appears only after the extra ticks, and it also persists for a while
		// after leaving the cave.
		assertTrue(mapLabel("roof", "N ↑") && mapLabel("cave", "Y≈62") && mapLabel("leaving", "Y≈62") && mapLabel("open", "N ↑"));
		int[] floor = rgb(img("cave"), 51, 51);
		// Equal channels mean grey stone, so the map shows the cave floor rather than the roof.
		assertTrue(floor[0] == floor[1] && floor[1] == floor[2], "stone floor of the cave, not the grass roof");
		BufferedImage walked = img("walked");
		int tinted = 0;
		// Counts pixels of the full map where red exceeds blue by more than 20, the tint expected
		// on walked cells.
		for (int x = 195; x < 208; x++) for (int y = 125; y < 131; y++) if (rgb(walked, x, y)[0] - rgb(walked, x, y)[2] > 20) tinted++;
		assertTrue(tinted > 0, "walked cells are tinted");
		assertTrue(mapLabel("surface", "N ↑") && mapLabel("interior", "Y≈66"), "Superficie in the cave; Interior in the open, 4 m up");
	}

	@Test
	void mapTilesPersistPerDimensionAndOlderTilesAreRead() throws Exception {
		Path game = dir.resolve("game");
		GameRun.play(game, "world local P\n" + GROUND + "fill 2 62 2 8 62 8 sand\nsetblock 5 63 -5 cherry_leaves\ntick 40\ndimension minecraft:the_nether\nfill -20 30 -20 20 32 20 stone\ntp 0.5 33 0.5\ntick 40\nleave\nexit\n");
		// The world id joins the absolute save path and the contents of ngl-world-id with #.
		String id = game.resolve("saves/P").toAbsolutePath().normalize() + "#" + Files.readString(game.resolve("saves/P/ngl-world-id")).trim();
		Path overworld = game.resolve("config/ngl").resolve(new WorldKey("local", id, "minecraft:overworld").storageId());
		Path nether = game.resolve("config/ngl").resolve(new WorldKey("local", id, "minecraft:the_nether").storageId());
		assertTrue(tiles(overworld.resolve("tiles-v4")) > 0 && tiles(nether.resolve("tiles-v4")) > 0);
		// Layer Integer.MAX_VALUE holds the surface tile. Block (5, -5) is in tile z -1 at local z
		// 11, so its index is 11 * 16 + 5.
		assertEquals(0xFFF27FA5, Atlas.read(overworld.resolve("tiles-v4"), new Atlas.Key(0, -1, Integer.MAX_VALUE)).color[11 * 16 + 5], "cherry leaves keep their own colour, not the foliage green");
		// Renaming the folder to tiles makes the second run depend on the legacy reader alone.
		Files.move(overworld.resolve("tiles-v4"), overworld.resolve("tiles"));
		GameRun.play(game, "world local P\ntick 60\n" + frame("overworld") + "dimension minecraft:the_nether\ntp 0.5 33 0.5\ntick 60\n" + frame("nether") + "exit\n");
		// The second run loads no terrain, so the sand can only come from the stored tiles.
		assertTrue(sandy(rgb(img("overworld"), 52, 52)), "sand drawn from the older tiles, with no terrain loaded");
		int[] stone = rgb(img("nether"), 52, 52);
		assertTrue(stone[0] == stone[1] && stone[1] == stone[2] && stone[0] > 60, "the nether's own stone");
		// Reading the legacy tiles writes them back into tiles-v4.
		assertTrue(tiles(overworld.resolve("tiles-v4")) > 0, "older tiles rewritten");
	}

	private static long tiles(Path folder) throws Exception {
		try (Stream<Path> files = Files.list(folder)) {
			return files.filter(f -> f.toString().endsWith(".nglt")).count();
		}
	}

	@Test
	void compassRibbonShowsOnlyWithACompass() throws Exception {
		GameRun.play(dir.resolve("game"), "world local A\n" + GROUND + "tp 0.5 63 0.5 90\ntick 25\n" + frame("none") + "give compass\ntick 12\n" + frame("compass")
				+ "clear\ngive recovery_compass\ntick 12\n" + frame("recovery") + "clear\ntick 12\n" + frame("cleared") + "exit\n");
		// The top band contains no pixels of the ribbon colour without a compass or after clearing
		// the inventory.
		for (String name : new String[] {"none", "cleared"}) assertEquals(0, GameRun.pixels(dir.resolve(name + ".png"), 100, 0, 330, 45, 0xFFFFD675), name);
		// The heading letter and 270° are checked at the ribbon's offset of 118.5, at scale 1.
		assertTrue(shows("compass", 118.5f, 0, 1, 92, 7, "O", 0xFFE8D38A) && shows("compass", 118.5f, 0, 1, 83, 33, "270°", 0xFFE8DCC0));
		// A recovery compass also shows the ribbon.
		assertTrue(GameRun.pixels(dir.resolve("recovery.png"), 100, 0, 330, 45, 0xFFFFD675) > 0);
	}
}
