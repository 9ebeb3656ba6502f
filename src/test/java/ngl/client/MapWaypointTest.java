/*
 * Drives a scripted game run through GameRun.play in each test, then checks the result three ways:
 * pixel counts in saved frames, the text after each "> widgets" marker in the run's output, and
 * the profile JSON that the run leaves under config/ngl. Every script starts from the same prefix
 * in play, a local world W on a grass platform with the player at 0 64 0. Every script ends with
 * exit, so frames and the profile are read only after play returns. The point and LIST helpers
 * build script fragments that create a waypoint and open the waypoint list.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import ngl.GameRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The full map, waypoints, the list and navigation, played through the driver at 427x240 GUI pixels. */
class MapWaypointTest {
	/**
	 * These are exact ARGB colours counted in frames; the names say what each one marks: terrain,
	 * waypoint markers and error text.
	 */
	private static final int GRASS = 0xFF488313, MARK = 0xFFF4CF67, ERROR = 0xFFFF9C8B;
	/**
	 * A fresh folder per test, so each run starts with no profile and no frames.
	 */
	@TempDir Path dir;

	private String play(String script) throws Exception {
		// The fill covers x and z from -40 to 40 at y 60 to 63, and tp puts the player on top at y
		// 64. Twenty ticks let the world settle before the test's own steps. The appended exit
		// ends the run so its saves are written.
		return GameRun.play(dir.resolve("game"), "world local W\nfill -40 60 -40 40 63 40 grass_block\ntp 0 64 0\ntick 20\n" + script + "exit\n");
	}

	private Profile profile() throws Exception {
		// The folder between config/ngl and the file depends on the world, so the tree is walked
		// for the first profile-v2.json. orElseThrow fails the test if the run saved none.
		try (Stream<Path> files = Files.walk(dir.resolve("game/config/ngl"))) {
			return Profile.load(files.filter(f -> f.endsWith("profile-v2.json")).findFirst().orElseThrow());
		}
	}

	private int px(String frame, int x1, int y1, int x2, int y2, int argb) throws Exception {
		// Counts pixels of exactly argb in the rectangle x1,y1 to x2,y2 of a saved frame; 0 means
		// the colour is absent there.
		return GameRun.pixels(dir.resolve(frame), x1, y1, x2, y2, argb);
	}

	/**
	 * A script line that saves the current frame into the temp folder under this name, which px
	 * then reads back.
	 */
	private String frame(String name) { return "frame " + dir.resolve(name) + "\n"; }

	/** A waypoint at the player's place, named through B. */
	private static String point(String name) { return "key B\ntick 1\nclick 100 48\ntype " + name + "\nclick 80 222\n"; }

	/**
	 * Opens the full map, waits one tick so it exists, then clicks the button that opens the
	 * waypoint list.
	 */
	private static final String LIST = "key M\ntick 1\nclick 260 15\n";

	@Test
	void fullMapPansZoomsSwitchesViewAndModesAndCloses() throws Exception {
		// In order, the script builds: frames a and b around a 50 pixel drag, then 20 15 followed
		// by zoom out for c and zoom in for d. Next come three rounds on 150 15, each with dumps,
		// and three clicks on 40 225 that step the layer. After that, 370 15 and M twice close and
		// reopen the map. Last, the player stands on a stone floor at y 40 for the cave layer
		// buttons and Escape.
		String out = play("key M\ntick 30\n" + frame("a.png") + "drag 213 125 263 125\ntick 20\n" + frame("b.png")
				+ "click 20 15\nscroll 213 125 -20\ntick 30\n" + frame("c.png") + "scroll 213 125 40\ntick 30\n" + frame("d.png")
				+ "click 150 15\nwidgets\nclick 100 135\nclick 150 15\nclick 150 15\nwidgets\nclick 290 135\nclick 150 15\nclick 150 15\nwidgets\n"
				+ "click 40 225\nwidgets\nclick 40 225\nwidgets\nclick 40 225\nwidgets\nclick 370 15\nwidgets\nkey M\ntick 1\nwidgets\nkey M\nwidgets\n"
				+ "fill -3 40 -3 3 40 3 stone\ntp 0 41 0\ntick 10\nkey M\ntick 1\nwidgets\nclick 350 225\nclick 350 225\nclick 320 225\nkey ESCAPE\nwidgets\n");
		// Splitting on the marker makes w[0] the text before the first dump, so w[i] holds the
		// output of the i-th widgets command.
		String[] w = out.split("> widgets");
		// Grass appearing in a region that was empty in a shows that the drag moved the view.
		assertTrue(px("a.png", 300, 100, 330, 150, GRASS) == 0 && px("b.png", 300, 100, 330, 150, GRASS) > 0, "drag pans");
		assertTrue(px("a.png", 150, 100, 180, 150, GRASS) > 0 && px("c.png", 150, 100, 180, 150, GRASS) == 0, "Centrar and zoom out");
		assertTrue(px("c.png", 190, 105, 236, 145, GRASS) > 1000, "0.5 shows the terrain in 40 pixels");
		assertTrue(px("d.png", 10, 40, 40, 60, GRASS) > 500, "8 fills the map");
		// The first two dumps after 150 15 show the warning dialog. w[3] and the saved flag show
		// that No volver a mostrar stopped it.
		for (int i = 1; i <= 2; i++) assertTrue(w[i].contains("MapScreen$Warning") && w[i].contains("\"Activar\"") && w[i].contains("\"No volver a mostrar\""), w[i]);
		assertTrue(w[3].contains("MapScreen \"Mapa explorado\""), "not warned again");
		assertFalse(profile().showIsoWarning);
		// The three clicks on 40 225 step the label through Superficie, Interior and Auto. On open
		// ground Auto shows no + button.
		assertTrue(w[4].contains("\"Superficie\"") && w[5].contains("\"Interior\"") && w[6].contains("\"Auto\"") && !w[6].contains("\"+\""), w[6]);
		assertTrue(w[7].contains("no screen") && w[8].contains("MapScreen") && w[9].contains("no screen"), "Cerrar and M close");
		assertTrue(w[10].contains("\"Auto\"") && w[10].contains("\"−\"") && w[10].contains("\"+\""), "layer buttons in a cave: " + w[10]);
		// The three layer clicks before Escape must leave a net saved caveOffset of 1.
		assertEquals(1, profile().caveOffset);
		assertTrue(w[11].contains("no screen"), "Escape closes");
	}

	@Test
	void rightClickOnTheMapCreatesAWaypointThere() throws Exception {
		// The trailing 1 on the click makes it the right click at 253 105. The dialog is then
		// named Cueva and saved at 80 222.
		String out = play("key M\ntick 2\nclick 253 105 1\nwidgets\nclick 100 48\ntype Cueva\nclick 80 222\nwidgets\n");
		String[] w = out.split("> widgets");
		assertTrue(w[1].contains("WaypointScreen \"Crear waypoint\""), w[1]);
		assertTrue(w[2].contains("MapScreen"), w[2]);
		Profile.Waypoint p = profile().waypoints.getFirst();
		assertEquals("Cueva", p.name);
		// 19.75 and -10 are the world coordinates that the click point maps to at the map's
		// opening view.
		assertEquals(19.75, p.x);
		assertEquals(-10, p.z);
	}

	@Test
	void waypointScreenChecksNameAndPositionAndEditsKeepTheId() throws Exception {
		// Saving at once gives the empty-name frame a. Then Casa is typed and the fields are set.
		// Appending a gives a bad X in b, eight digits give an out-of-range X in c, and seven
		// deletions give a valid value for d. The list then uses 200 64, edits with X and
		// Cancelar, and edits again with 2 and save.
		play("key B\ntick 1\nclick 80 222\n" + frame("a.png") + "click 100 48\ntype Casa\nclick 130 85\nclick 300 114\nclick 100 190\n"
				+ "click 290 190\nclick 82 196\ntype a\nclick 80 222\n" + frame("b.png") + "click 82 196\nkey DELETE\ntype 12345678\nclick 80 222\n"
				+ frame("c.png") + "click 82 196\n" + "key DELETE\n".repeat(7) + "click 80 222\ntick 1\n" + frame("d.png")
				+ LIST + "click 200 64\n" + LIST + "click 330 64\ntype X\nclick 290 222\nclick 330 64\ntype 2\nclick 80 222\n");
		assertTrue(px("a.png", 100, 5, 330, 18, ERROR) > 100, "empty name");
		assertTrue(px("b.png", 100, 5, 330, 18, ERROR) > 100, "bad X");
		assertTrue(px("c.png", 100, 5, 330, 18, ERROR) > 100, "X out of range");
		// ERROR pixels in the top strip mean a validation message is shown; none in d shows that
		// the valid save closed the screen.
		assertEquals(0, px("d.png", 100, 5, 330, 18, ERROR), "saved and closed");
		Profile p = profile();
		assertEquals(1, p.waypoints.size());
		Profile.Waypoint w = p.waypoints.getFirst();
		// Typing X then Cancelar must leave the name alone, while typing 2 then saving appends to
		// Casa.
		assertEquals("Casa2", w.name, "Cancelar left it, Guardar renamed it");
		assertEquals("★", w.icon);
		assertEquals(80, w.x);
		assertFalse(w.visible);
		assertTrue(w.color != MARK, "colour from the slider");
		// The click at 200 64 in the list set navigation to this waypoint before the edits, so an
		// edit that replaced the id would break this equality.
		assertEquals(w.id, p.navigationTarget, "the edited waypoint kept its id");
	}

	@Test
	void listPagesNavigatesHidesEditsDeletesAndCreates() throws Exception {
		// Six waypoints at one spot overflow the first page. The later clicks page forward, use Ir
		// and Detener, hide P1, delete the target P2, and open the edit and create screens.
		String out = play(point("P1") + point("P2") + point("P3") + point("P4") + point("P5") + point("P6")
				+ "key O\ntick 1\nclick 280 195\nwidgets\nclick 268 222\nwidgets\nclick 150 222\nclick 200 64\n"
				+ LIST + "widgets\nclick 380 18\nwidgets\nclick 200 89\n" + LIST + "click 260 64\nclick 390 89\nwidgets\n"
				+ "click 330 64\nwidgets\nkey ESCAPE\nclick 145 18\nwidgets\n");
		String[] w = out.split("> widgets");
		// Splitting on the Ir label gives one more piece than it has occurrences, hence the minus
		// one; five rows fit on page 1 and one goes to page 2.
		assertEquals(5, w[1].split("\"Ir\"").length - 1, "page 1");
		assertEquals(1, w[2].split("\"Ir\"").length - 1, "page 2");
		// Detener must appear both in the top bar and in the target's row, at these positions.
		assertTrue(w[3].contains("\"Detener\" 349,8") && w[3].contains("\"Detener\" 179,55"), "Ir set the target");
		assertFalse(w[4].contains("Detener"), "Detener cleared it");
		assertTrue(w[5].contains("\"Mostrar\" 235,55") && !w[5].contains("Detener"), "hidden; deleting the target stopped navigation");
		assertTrue(w[6].contains("\"Editar waypoint\""), w[6]);
		assertTrue(w[7].contains("\"Crear waypoint\""), w[7]);
		Profile p = profile();
		// Deleting P2, which was the navigation target, also cleared navigationTarget to the empty
		// string.
		assertEquals("", p.navigationTarget);
		assertEquals("[P1, P3, P4, P5, P6]", p.waypoints.stream().map(x -> x.name).toList().toString());
		assertFalse(p.waypoints.getFirst().visible);
	}

	@Test
	void compassShowsTheTargetAndArrivalClearsIt() throws Exception {
		// Casa is made at 0 64 0. The player then stands 30 blocks south facing it, then 12 south
		// and 10 higher, then in the nether, then 2 blocks away. There, 20 more ticks end the
		// navigation.
		play(point("Casa") + "tp 0 64 30 180 0\n" + LIST + "click 200 64\ntick 2\n" + frame("a.png") + "tp 0 74 12 180 0\ntick 2\n" + frame("b.png")
				+ "dimension minecraft:the_nether\ntick 12\n" + frame("c.png") + "dimension minecraft:overworld\ntp 0 64 2\ntick 12\n" + frame("d.png") + "tick 20\n");
		assertTrue(px("a.png", 190, 5, 240, 16, 0xFFEAD5A0) > 20, "target name");
		assertTrue(px("a.png", 180, 15, 200, 35, 0xFFFFD675) > 10, "arrow");
		// Distance text fills the left band, and the right band stays empty while the player is on
		// the target's level.
		assertTrue(px("a.png", 200, 17, 228, 28, 0xFFD3DCD6) > 20 && px("a.png", 229, 17, 242, 28, 0xFFD3DCD6) == 0, "distance, level");
		// Standing 10 blocks higher puts a down arrow in the band that was empty in a.
		assertTrue(px("b.png", 229, 17, 242, 28, 0xFFD3DCD6) > 0, "below: ↓");
		assertTrue(px("c.png", 130, 5, 300, 16, 0xFFB7C4C5) > 50, "Destino en otra dimensión");
		// Within 2 blocks the target still shows before the 20 ticks run; after them the saved
		// target is empty.
		assertTrue(px("d.png", 150, 5, 280, 16, 0xFFEAD5A0) > 20, "still set before 20 ticks");
		assertEquals("", profile().navigationTarget);
	}

	@Test
	void markersOnTheHudAndTheMap() throws Exception {
		play(point("Casa") + "tp 2 64 0\n" + point("Pozo") + "tp -40 64 -40\n" + point("Torre") + "tp 0 64 30 180 0\ntick 12\n" + frame("a.png")
				+ "fill -40 64 -20 -20 80 -20 stone\ntick 10\n" + frame("b.png") + "key M\ntick 2\n" + frame("c.png"));
		// Casa and Pozo at 30 m join as "◆ 2" near the centre; Torre at 81 m shows its name, no distance.
		assertTrue(px("a.png", 200, 115, 235, 135, MARK) > 20 && px("a.png", 236, 115, 250, 135, MARK) == 0, "group of two");
		// Torre's label fills its band while the band just right of it stays empty, so no distance
		// is drawn.
		assertTrue(px("a.png", 90, 115, 140, 135, MARK) > 40 && px("a.png", 141, 115, 152, 135, MARK) == 0, "Torre, name only");
		// The stone wall filled between the player and Torre removes Torre's marker colour while
		// the group keeps its pixels.
		assertTrue(px("b.png", 90, 115, 140, 135, MARK) == 0 && px("b.png", 200, 115, 235, 135, MARK) > 20, "wall dims Torre only");
		assertTrue(px("c.png", 205, 55, 230, 72, MARK) > 10, "group on the map 30 blocks north");
	}
}
