/*
 * Drives the game through GameRun.play scripts and checks its logs, screenshots and saved files
 * for three areas: the death history, the camera modes behind F5, and the photo screen. Each
 * script prints debug lines or saves frames, and the assertions pick those lines by prefix in
 * print order or count coloured pixels in fixed screen regions. The death test also reads
 * deaths-v1.tsv and profile-v2.json from the game's config folder, after the scripted clicks have
 * deleted, hidden and converted rows.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

import ngl.GameRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeathCameraPhotoTest {
	/**
	 * Colours counted in frames: the death marker on the maps and the tooltip outline.
	 */
	private static final int MARK = 0xFFED8C8C, TIP = 0xFF5000FF;
	@TempDir Path dir;

	/**
	 * Script line that saves the current frame to a PNG in the temp folder.
	 */
	private String frame(String name) { return "frame " + dir.resolve(name + ".png") + "\n"; }
	private int px(String name, int x1, int y1, int x2, int y2, int argb) throws Exception { return GameRun.pixels(dir.resolve(name + ".png"), x1, y1, x2, y2, argb); }
	private static String open() { return "key O\ntick 1\nclick 243 42\n"; } // settings, Cámara tab
	/**
	 * Log lines start with a type word, so filtering by prefix gives one entry per debug command,
	 * in order.
	 */
	private static List<String> lines(String out, String prefix) { return out.lines().filter(l -> l.startsWith(prefix)).toList(); }

	/**
	 * Finds a file by exact name anywhere under config/ngl/<under>, throwing if none matches,
	 * because parts of the path depend on the world.
	 */
	private Path file(String under, String name) throws Exception {
		try (Stream<Path> s = Files.walk(dir.resolve("game/config/ngl").resolve(under))) {
			return s.filter(p -> p.getFileName().toString().equals(name)).findFirst().orElseThrow();
		}
	}

	/** The tooltip box of a death row: 6 px a character plus 6, outlined (2 w + 24 pixels). */
	private static int tooltipOutline(String row) {
		// Rows are tab-separated. Field 4 is the time text and field 5 is the Base64-encoded UTF-8
		// death message.
		String[] f = row.split("\t");
		String label = f[4] + " · " + new String(Base64.getDecoder().decode(f[5]), StandardCharsets.UTF_8) + " · minecraft:overworld";
		// For example, a 10-character label gives a width of 66 and 2 × 66 + 24 = 156 outline
		// pixels.
		return 2 * (6 * label.length() + 6) + 24;
	}

	@Test
	void deathsAreRecordedListedMarkedHiddenConvertedAndDeleted() throws Exception {
		// Only one death per life is recorded, so die twice adds nothing. Six deaths are recorded:
		// at 3,5 twice, at 5,5, twice at 500,500 and once at 30,-20.
		String out = GameRun.play(dir.resolve("game"), "world local D\ntick 30\n"
				+ "tp 3 64 5\ndie fell\ndie twice\nrespawn\ntp 5 64 5\ndie drowned\nrespawn\ntp 500 64 500\ndie a\nrespawn\ntp 500 64 500\ndie bb\nrespawn\n"
				+ "tp 30 64 -20\ndie ccc\nrespawn\ntp 3 64 5\ndie was slain by X\nrespawn\ntick 25\n" + frame("hud1")
				+ "key M\ntick 25\n" + frame("map1")
				+ "click 260 16\nclick 50 16\ntick 5\nmouse 30 62\n" + frame("tip1") // Puntos, Muertes tab: newest first
				+ "click 268 222\ntick 5\nmouse 30 62\n" + frame("tip2") // next page: the oldest
				+ "click 394 65\ntick 5\nclick 158 222\ntick 5\n" // Borrar the oldest, back to page 1
				+ "click 266 65\nclick 332 90\ntick 2\nwidgets\nclick 138 222\ntick 2\n" // Ocultar the newest, Convertir the next, Guardar
				+ "key ESCAPE\ntick 25\n" + frame("map2") + "key ESCAPE\ntick 25\n" + frame("hud2") + "exit\n");
		// Rows are stored oldest first.
		List<String> rows = Files.readAllLines(file("history", "deaths-v1.tsv"));
		assertEquals(5, rows.size(), "one death per life, the oldest deleted");
		assertTrue(rows.stream().noneMatch(r -> r.endsWith("\tZmVsbA==")), "fell was deleted");
		// The newest row is the death at 3,5; the one before it is the death at 30,-20, which was
		// converted.
		String newest = rows.get(4), converted = rows.get(3);
		// Page 1 lists the newest first, so its tooltip's outline size must match that row's label
		// exactly.
		assertEquals(tooltipOutline(newest), px("tip1", 0, 40, 427, 70, TIP), "page 1 starts with the newest and its message");
		assertTrue(out.contains("WaypointScreen \"Crear waypoint\""), out);
		String profile = Files.readString(file("", "profile-v2.json"));
		assertTrue(profile.contains(newest.split("\t")[0]), "newest hidden");
		// The converted waypoint is named Muerte plus the row's time text and sits at that death's
		// coordinates.
		assertTrue(profile.contains("\"name\": \"Muerte " + converted.split("\t")[4] + "\""), profile);
		assertTrue(profile.replaceAll("\\s", "").contains("\"x\":30.0,\"y\":64.0,\"z\":-20.0"), profile);
		// the second page held only the oldest, deleted afterwards: its time (20 to 30 characters) · fell · minecraft:overworld
		int time = (px("tip2", 0, 40, 427, 70, TIP) - 24) / 12 - 1 - 29;
		assertTrue(List.of(20, 24, 27, 30).contains(time), "tooltip of the oldest: " + time);
		// full map: deaths at 3,5 (twice) and 5,5 group as "× 3" (digit right of the ×); then only 5,5 is left
		assertTrue(px("map1", 226, 126, 238, 142, MARK) > 0, "grouped count on the map");
		// After the newest at 3,5 is hidden and the oldest there is deleted, the count digit
		// disappears, but a marker remains just left of it.
		assertEquals(0, px("map2", 226, 126, 238, 142, MARK), "hidden and deleted deaths leave the group");
		assertTrue(px("map2", 212, 126, 226, 142, MARK) > 0);
		assertTrue(px("map1", 264, 80, 280, 96, MARK) > 0, "lone death at 30,-20");
		// The HUD minimap shows fewer markers after hiding and deleting, but still at least one.
		int before = px("hud1", 8, 8, 82, 82, MARK), after = px("hud2", 8, 8, 82, 82, MARK);
		assertTrue(before > after && after > 0, before + " " + after);
	}

	@Test
	void nglCameraTogglesFollowsAndGivesWay() throws Exception {
		String out = GameRun.play(dir.resolve("game"), "world local C\ntick 30\nkey F5\ntick 1\ndebug\nkey F5\nkey F5\n"
				+ "key F5 alt\ntick 2\ndebug\ntp 20.5 64 0.5\ntick 2\ndebug\nkey F5\ntick 2\ndebug\nkey F5\ntp 0.5 64 0.5\n"
				+ open() + "click 136 72\nkey ESCAPE\nkey F5 alt\ntick 2\ntp 40.5 64 0.5\ntick 2\ndebug\ntp 70.5 64 0.5\ntick 2\ndebug\n" // Estático
				+ "tp 0.5 64 0.5\n" + open() + "click 136 72\nclick 290 72\nclick 290 96\nkey ESCAPE\n" // Cinemático, Suave, Requiere Alt off
				+ "key F5\ntick 2\ntp 10.5 64 0.5\ntick 2\ndebug\ntp 14.5 64 0.5\ntick 1\ndebug\ntick 40\ndebug\ndie fell\ndebug\n"
				+ "respawn\nkey F5\ntick 2\nkey F5\ntick 2\ndebug\nexit\n");
		// Each debug command prints one line of each kind, so index i of all three lists refers to
		// the same moment.
		List<String> cam = lines(out, "camera "), type = lines(out, "cameraType "), cull = lines(out, "levelExtracted ");
		// The NGL camera's fixed isometric yaw, pitch and orthographic projection.
		String iso = " rot -45.0 35.3 projection orthographic";
		assertTrue(cam.get(0).endsWith("perspective") && type.get(0).contains("THIRD_PERSON_BACK"), "plain F5 is vanilla's");
		// The camera sits 14 blocks back on x and z from the anchor. With the player at x 20.5 it
		// reads 6.50.
		assertEquals("camera -13.50 79.62 -13.50" + iso, cam.get(1));
		// The vanilla view reports frustumOffset true and the isometric view reports false.
		assertTrue(cull.get(1).endsWith("frustumOffset false") && cull.get(0).endsWith("frustumOffset true"));
		assertEquals("camera 6.50 79.62 -13.50" + iso, cam.get(2), "Seguimiento, Corte");
		assertTrue(cam.get(3).endsWith("perspective") && type.get(3).contains("THIRD_PERSON_FRONT"), "another view turns it off");
		// Estático keeps the anchor at x 0.5 while the player moves to 40.5.
		assertEquals("camera -13.50 79.62 -13.50" + iso, cam.get(4), "Estático keeps its anchor");
		// At 70.5 the player is more than 64 blocks from the anchor, so the mode switches off and
		// the game returns to first person.
		assertTrue(cam.get(5).endsWith("perspective") && type.get(5).contains("FIRST_PERSON"), "and gives up past 64");
		assertEquals("camera -13.50 79.62 -13.50" + iso, cam.get(6), "Cinemático within 12, plain F5 without Alt");
		double x = Double.parseDouble(cam.get(7).split(" ")[1]);
		// After one tick at 14.5, Suave has moved the camera only partway from the old anchor.
		assertTrue(x > -13.5 && x < 0.5 && cam.get(7).endsWith("orthographic"), "Suave goes part of the way: " + cam.get(7));
		// After 40 ticks it settles at 14.5 - 14 = 0.50.
		assertEquals("camera 0.50 79.62 -13.50" + iso, cam.get(8), "re-anchored past 12");
		assertTrue(cam.get(9).endsWith("perspective"), "dying turns it off");
		assertTrue(cam.get(10).endsWith("perspective") && type.get(10).contains("FIRST_PERSON"), "plain F5 toggles it on and off");
	}

	@Test
	void photoFramingIsSavedAndFotoWritesAScreenshot() throws Exception {
		String out = GameRun.play(dir.resolve("game"), "world local P\ntick 30\nbind photo P\nkey P\ntick 2\ndebug\n"
				+ "click 354 157\nclick 321 183\nwidgets\n" // Paredes, Restaurar
				+ "click 330 35\nclick 360 57\nclick 300 79\nclick 337 105\nclick 387 131\nclick 354 157\ntick 1\ndebug\n"
				+ "drag 100 100 140 80\nscroll 100 100 1\ntick 1\nwidgets\ndebug\n"
				+ "click 387 183\ntick 1\ndebug\ntick 2\ntick 2\ndebug\n" // Foto
				+ "key M\ntick 2\nclick 117 226\ntick 1\nwidgets\nkey ESCAPE\nkey ESCAPE\n" // Fotos on the map
				+ open() + "click 136 120\ntick 1\nwidgets\nclick 387 222\ntick 2\ndebug\nexit\n"); // Encuadre, Vanilla
		// One entry per debug command, so the indexes line up with the script's debug lines.
		List<String> cam = lines(out, "camera "), hud = lines(out, "cameraType "), screen = lines(out, "screen ");
		assertTrue(cam.get(0).endsWith("orthographic") && screen.get(0).endsWith("PhotoScreen"), "photo key opens it with the camera on");
		assertTrue(out.contains("\"Paredes: Evitar\"") && out.contains("\"Paredes: Libre\""), out);
		assertTrue(out.contains("\"Zoom 0.6×\"") && out.contains("\"Giro 198°\"") && out.contains("\"Inclinación 19°\""), out);
		assertNotEquals(cam.get(1), cam.get(2), "drag pans");
		// Foto hides the HUD and closes the screen before the shot, then restores the HUD two
		// ticks later.
		assertTrue(hud.get(3).endsWith("hudHidden true") && screen.get(3).equals("screen none"), "Foto hides the HUD, closes the screen");
		assertTrue(hud.get(4).endsWith("hudHidden false") && out.contains("[hud] Saved screenshot as "), "message, HUD back");
		try (Stream<Path> shots = Files.list(dir.resolve("game/screenshots"))) {
			Path shot = shots.findFirst().orElseThrow();
			// Every pixel of the 427×120 top band must be the plain sky colour, so no overlay was
			// captured.
			assertEquals(427 * 120, GameRun.pixels(shot, 0, 0, 427, 120, 0xFF78A7FF), "no HUD, no screen on the photo");
		}
		// Splitting on the title gives one more part than its occurrences; 4 is expected.
		assertEquals(4, out.split("PhotoScreen \"Encuadre\"").length - 1, "photo key, Fotos and Encuadre open it");
		assertTrue(cam.get(5).endsWith("perspective") && screen.get(5).endsWith("SettingsScreen"), "Vanilla turns it off");
		String p = Files.readString(file("", "profile-v2.json")).replaceAll("\\s", "");
		// The settings changed on the screen are saved to the profile, and the pan is no longer 0.
		assertTrue(p.contains("\"photoCustom\":true") && p.contains("\"photoCollision\":false") && !p.contains("\"photoPanY\":0.0"), p);
	}

	@Test
	void levelIsNotExtractedWhileTheMapIsOpen() throws Exception {
		String out = GameRun.play(dir.resolve("game"), "world local M\ntick 30\nkey M\ntick 2\ndebug\nkey ESCAPE\ntick 2\ndebug\nexit\n");
		List<String> l = lines(out, "levelExtracted ");
		assertTrue(l.get(0).startsWith("levelExtracted false") && l.get(1).startsWith("levelExtracted true"), out);
	}
}
