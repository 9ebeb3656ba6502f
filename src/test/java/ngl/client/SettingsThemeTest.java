/*
 * Drives areas, settings tabs, the mod menu entry, the HUD editor and themes through scripted
 * runs. Each is checked by widget dumps, pixel counts and the saved profile. Each play run starts
 * in world A on a grass platform, with the player at 0.5 64 0.5 holding a compass. profile reads
 * the first profile-v2.json within two folder levels of config/ngl and strips all white space, so
 * assertions can match compact JSON whatever its formatting.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import ngl.GameRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Areas, settings, Mod Menu, the HUD editor and themes, played through the driver (GUI 427x240). */
class SettingsThemeTest {
	@TempDir Path dir;
	/**
	 * Also used mid-script by the mod menu test, after its own title-screen steps.
	 */
	static final String WORLD = "world local A\nfill -32 60 -32 32 63 32 grass_block\ntp 0.5 64 0.5\ngive compass\ntick 20\n";

	private String play(String script) throws Exception { return GameRun.play(dir.resolve("game"), WORLD + script + "exit\n"); }

	/** The world's profile, without white space. */
	private String profile() throws Exception {
		// Depth 2 reaches config/ngl, then the world folder, then the file.
		try (Stream<Path> files = Files.find(dir.resolve("game/config/ngl"), 2, (f, a) -> f.endsWith("profile-v2.json"))) {
			return Files.readString(files.findFirst().orElseThrow()).replaceAll("\\s", "");
		}
	}

	private int count(String frame, int x1, int y1, int x2, int y2, int argb) throws Exception { return GameRun.pixels(dir.resolve(frame), x1, y1, x2, y2, argb); }

	@Test
	void areasAreSelectedOnTheMapSavedDrawnAndNamedInside() throws Exception {
		// Corner A is set by a click and B by a right-drag with the trailing 1. A save with no
		// name is attempted for err.png, then Big is named and removed. Small is made from two
		// corner clicks and saved. Frames show the map, the HUD at three z positions, and finally
		// the map after the list's hide button.
		String out = play("key M\ntick 1\nclick 370 220\nclick 20 15\nclick 183 107\nwidgets\ndrag 300 150 280 150 1\nclick 233 147\nclick 380 15\nclick 80 226\n"
				+ "frame " + dir.resolve("err.png") + "\nclick 100 48\ntype Big\nclick 100 98\nclick 80 226\n"
				+ "click 20 15\nclick 203 117\nclick 223 137\nclick 380 15\nclick 100 48\ntype Small\nclick 80 226\nwidgets\nkey ESCAPE\ntick 30\n"
				+ "frame " + dir.resolve("map.png") + "\nkey ESCAPE\nframe " + dir.resolve("small.png") + "\ntp 0.5 64 10.5\nframe " + dir.resolve("big.png")
				+ "\ntp 0.5 64 25.5\nframe " + dir.resolve("out.png") + "\nkey M\ntick 1\nclick 370 220\nclick 260 85\nclick 390 60\nkey ESCAPE\ntick 30\n"
				+ "frame " + dir.resolve("hidden.png") + "\n");
		// The dump gives label, position, size and state, so Continuar stays inactive until both
		// corners are set.
		assertTrue(out.contains("\"Continuar\" 317,8 99x20 inactive"), "Continuar needs A and B");
		assertTrue(count("err.png", 0, 0, 427, 20, 0xFFFF9C8B) > 0, "Escribe un nombre para el área.");
		assertTrue(out.matches("(?s).*RegionListScreen.*Ocultar.*Ocultar.*"), out);
		int small = count("small.png", 0, 98, 140, 108, 0xFFD7DFBD), big = count("big.png", 0, 98, 140, 108, 0xFFD7DFBD);
		// The info band's pixel count differs between positions, so a different area name shows at
		// each.
		assertTrue(big > count("out.png", 0, 98, 140, 108, 0xFFD7DFBD) && small != big, "the info widget names the smallest area");
		assertTrue(count("map.png", 8, 35, 419, 215, 0xFF73BDAD) > 0, "Small is drawn with its name");
		assertEquals(0, count("hidden.png", 8, 35, 419, 215, 0xFF73BDAD), "Ocultar hides it");
		String p = profile();
		// Corners -4.75,-3.5 and 5.25,6.5 give a 10 by 10 area; visible false is what hiding
		// saved.
		assertTrue(p.matches(".*\"name\":\"Small\",\"dimension\":\"minecraft:overworld\",\"ax\":-4.75,\"az\":-3.5,\"bx\":5.25,\"bz\":6.5,\"color\":-9192019,\"visible\":false.*"), p);
		assertTrue(!p.contains("Big") && !p.contains("-8.5"), "Borrar removed Big");
	}

	@Test
	void settingsTabsChangeTheProfileAndHudAndOpenTheirScreens() throws Exception {
		// Clicks across the tabs flip options and open each screen once, with a dump while it is
		// open. The click at 213 222 and two ticks then precede after.png.
		String out = play("frame " + dir.resolve("before.png") + "\nkey O\ntick 1\nclick 130 72\nclick 109 42\nclick 130 72\nclick 176 42\nclick 130 72\n"
				+ "click 243 42\nclick 290 96\nclick 130 120\nwidgets\nkey ESCAPE\nclick 310 42\nclick 130 72\nclick 377 42\nclick 130 72\n"
				+ "click 290 96\nwidgets\nkey ESCAPE\nclick 290 120\nwidgets\nkey ESCAPE\nclick 290 198\nwidgets\nkey ESCAPE\nclick 130 198\nwidgets\nkey ESCAPE\n"
				+ "key O\ntick 1\nclick 130 112\nwidgets\nkey ESCAPE\nkey O\ntick 1\nclick 213 222\ntick 2\nframe " + dir.resolve("after.png") + "\n");
		// Both class name forms are accepted because the HUD editor's class has no Screen suffix.
		for (String screen : new String[] {"Photo", "RegionList", "Theme", "History", "HudEditor", "Map"}) assertTrue(out.contains("ngl.client." + screen + "Screen \"") || out.contains("ngl.client." + screen + " \""), screen);
		assertTrue(count("before.png", 0, 0, 427, 118, 0xFF78A7FF) < 427 * 118);
		// With every HUD widget hidden, all 427 by 118 pixels of the upper band are the sky
		// colour, unlike before.png.
		assertEquals(427 * 118, count("after.png", 0, 0, 427, 118, 0xFF78A7FF), "map, data, clock and compass are hidden");
		String p = profile();
		// The hidden widgets keep the compact layout positions; only visible changed.
		for (String value : new String[] {"\"compass\":false", "\"cameraRequireAlt\":false", "\"nearLod\":128.0", "\"map\":{\"x\":6.0,\"y\":6.0,\"scale\":0.75,\"visible\":false",
				"\"info\":{\"x\":6.0,\"y\":90.0,\"scale\":0.75,\"visible\":false", "\"clock\":{\"x\":6.0,\"y\":116.0,\"scale\":0.75,\"visible\":false"})
			assertTrue(p.contains(value), value);
	}

	@Test
	void modMenuShowsTheNoticeAtTheTitleAndTheSettingsInAWorld() throws Exception {
		// At the title, modmenu shows the notice, and the click at 213 150 closes it before the
		// second dump. In the world the same command opens SettingsScreen, and 213 222 returns to
		// the map that was open.
		String out = GameRun.play(dir.resolve("game"), "modmenu\nframe " + dir.resolve("notice.png") + "\nmodmenu\nclick 213 150\nwidgets\nclick 213 150\nwidgets\n"
				+ WORLD + "key M\ntick 1\nmodmenu\nwidgets\nclick 213 222\nwidgets\nexit\n");
		assertTrue(count("notice.png", 0, 90, 427, 110, 0xFFEDDFB8) > 0, "Entra a un mundo para configurar su perfil NGL.");
		assertTrue(out.matches("(?s).*> widgets\nngl.client.ModMenuIntegration\\$1 \"Nuky's Geolocation\"\n  button \"Volver\".*> widgets\nno screen\n.*"
				+ "> widgets\nngl.client.SettingsScreen .*> widgets\nngl.client.MapScreen .*"), out);
	}

	@Test
	void hudEditorMovesScalesHidesSavesRefitsAndCompactResets() throws Exception {
		// Drags the map toward the lower right and enlarges it by scrolling, then selects and
		// scrolls the compass and saves. The window is resized to 640 by 360 at scale 2, and the
		// editor is reopened to refit.
		play("key H\ntick 1\ndrag 30 30 400 230\nscroll 380 200 40\nclick 213 20\nscroll 213 20 40\nclick 100 222\nclick 300 222\n"
				+ "size 640 360 2\nkey H\ntick 1\nclick 260 170\n");
		String p = profile();
		// The drag ends at x 115 and y 0, and scale 3 is the same ceiling that validation clamps
		// to.
		assertTrue(p.contains("\"map\":{\"x\":115.0,\"y\":0.0,\"scale\":3.0,\"visible\":true"), p);
		// The scale is matched by prefix because refitting leaves a fraction starting 1.68.
		assertTrue(p.matches(".*\"compassHud\":\\{\"x\":0.0,\"y\":0.0,\"scale\":1.68[0-9]*,\"visible\":false.*"), p);
		// A second run on the same profile uses the compact reset in settings: compassHud returns
		// to -1,0,1 but stays hidden.
		play("key O\ntick 1\nclick 109 42\nclick 290 120\nclick 213 222\n");
		assertTrue(profile().contains("\"compassHud\":{\"x\":-1.0,\"y\":0.0,\"scale\":1.0,\"visible\":false}"));
		assertTrue(profile().contains("\"map\":{\"x\":6.0,\"y\":6.0,\"scale\":0.75,\"visible\":true"));
	}

	@Test
	void themesRecolourScreensAndMapAndCustomOnesAreSaved() throws Exception {
		// Picks a built-in theme for atlas.png and the map, then builds a custom theme from the
		// colour fields, clicking 76 174 five times. It saves the theme with dumps around it, then
		// saves the profile.
		String out = play("key O\ntick 1\nclick 377 42\nclick 290 120\nclick 213 42\nframe " + dir.resolve("atlas.png") + "\nkey ESCAPE\nkey ESCAPE\nkey M\ntick 30\n"
				+ "frame " + dir.resolve("map.png") + "\nkey ESCAPE\nkey O\ntick 1\nclick 377 42\nclick 290 120\nclick 313 42\nclick 100 98\nclick 176 72\nclick 300 122\n"
				+ "click 253 72\nclick 200 146\nclick 330 72\nclick 100 146\nclick 76 174\nclick 76 174\nclick 76 174\nclick 76 174\nclick 76 174\nclick 100 200\nwidgets\n"
				+ "frame " + dir.resolve("custom.png") + "\nclick 300 200\nwidgets\nclick 300 98\nclick 350 174\nclick 350 174\nclick 100 200\nclick 100 222\nwidgets\nclick 300 222\n");
		assertTrue(count("atlas.png", 0, 0, 427, 240, 0xFFD7C49A) > 40000 && count("atlas.png", 0, 0, 427, 240, 0xFF392B1B) > 0, "Atlas panel and text");
		assertTrue(count("map.png", 8, 35, 419, 215, 0xFF7C6B4C) > 1000 && count("map.png", 8, 35, 419, 215, 0xFF488313) == 0, "parchment map");
		// The same button changes label and height, 16 to 20 pixels, between the two dumps.
		assertTrue(out.contains("\"Mapa: pergamino\" 63,192 180x16") && out.contains("\"Mapa: colores naturales\" 63,190 180x20"), "80 %, then Restaurar");
		assertEquals(0, count("custom.png", 0, 0, 427, 30, 0xFF22201A), "custom panel colour");
		assertTrue(out.contains("ngl.client.HudEditor"), "Distribución HUD");
		String p = profile();
		// The keys are matched as one run, so their order is checked too; themeText must be
		// negative and not the value the lookahead excludes.
		assertTrue(p.matches(".*\"visualStyle\":2,\"themePanel\":-14540774,\"themeButton\":-11115670,\"themeBorder\":-7294036,\"themeText\":-(?!1187912,)[0-9]+,\"themeButtonSize\":1.1,\"themeWarmMap\":true.*"), p);
	}
}
