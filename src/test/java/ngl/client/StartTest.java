/*
 * Starts the game with scripted runs to check the load message and key bindings, profiles kept per
 * world and per server, loading and recovery of profile files, and the save on exit. profile
 * builds a profile path from a WorldKey's storageId. localId builds a local world's identity from
 * its normalized save folder and the id in its ngl-world-id file, so tests can find each world's
 * profile on disk after a run.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import ngl.GameRun;
import ngl.core.WorldKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir Path dir;

	private Path profile(String kind, String identity) {
		return dir.resolve("game/config/ngl").resolve(new WorldKey(kind, identity, "ngl:profile").storageId()).resolve("profile-v2.json");
	}

	private String localId(String world) throws Exception {
		// The id file exists only once a run has created the world, so this must be called after
		// play.
		return dir.resolve("game/saves/" + world).toAbsolutePath().normalize() + "#" + Files.readString(dir.resolve("game/saves/" + world + "/ngl-world-id")).trim();
	}

	@Test
	void startsWithKeysAndRebindsPhoto() throws Exception {
		// controls lists the bindings before and after bind photo P, so the photo binding appears
		// once as UNKNOWN and once as P.
		String out = GameRun.play(dir.resolve("game"), "controls\nbind photo P\ncontrols\nexit\n");
		assertTrue(out.contains("NGL 1.0.0 client loaded for Minecraft 26.2"), out);
		for (String line : List.of("NGL:", "Mapa completo = M", "Ajustes de NGL = O", "Crear waypoint = B", "Editor HUD = H",
				"Mostrar / ocultar minimapa = N", "Vista isométrica = I", "Cámara NGL = F5", "Encuadre de foto = UNKNOWN", "Encuadre de foto = P"))
			assertTrue(out.contains(line), line);
	}

	@Test
	void profileIsKeptPerWorldAndServer() throws Exception {
		// N in A changes the minimap and leaving saves it. Rejoining A, then visiting B and a
		// server, gives each its own profile.
		String out = GameRun.play(dir.resolve("game"), """
				world local A
				tick 30
				key N
				tick 12
				leave
				world local A
				tick 30
				leave
				world local B
				tick 30
				leave
				world server Example.ORG
				tick 30
				exit
				""");
		assertTrue(out.contains("left the world"), out);
		String a = Files.readString(profile("local", localId("A")));
		assertTrue(a.replaceAll("\\s", "").contains("\"map\":{\"x\""), a);
		assertTrue(a.replaceAll("\\s", "").matches("(?s).*\"map\":\\{[^}]*\"visible\":false.*"), a);
		String b = Files.readString(profile("local", localId("B")));
		assertTrue(b.replaceAll("\\s", "").matches("(?s).*\"map\":\\{[^}]*\"visible\":true.*"), b);
		// The mixed-case server name is stored in lower case with port 25565 added.
		assertTrue(Files.exists(profile("server", "example.org:25565")));
	}

	@Test
	void olderProfileLoadsAndCorruptOneIsCopiedAside() throws Exception {
		GameRun.play(dir.resolve("game"), "world local Old\ntick 5\nleave\nworld local Bad\ntick 5\nexit\n");
		Path old = profile("local", localId("Old")), bad = profile("local", localId("Bad"));
		// Replacing v2 with a v1 file makes the next join load the older format; Bad gets text
		// that is not JSON.
		Files.delete(old);
		Files.writeString(old.resolveSibling("profile-v1.json"), "{\"iso\":true}");
		Files.writeString(bad, "{not json");
		String out = GameRun.play(dir.resolve("game"), "world local Old\ntick 30\nleave\nworld local Bad\ntick 30\nframe " + dir.resolve("bad.png") + "\nexit\n");
		assertTrue(Files.readString(old).replaceAll("\\s", "").contains("\"iso\":true"));
		try (Stream<Path> files = Files.list(bad.getParent())) {
			// The broken file is copied aside exactly once under a corrupt- name, and
			// profile-v2.json itself is rewritten.
			assertEquals(1, files.filter(f -> f.getFileName().toString().startsWith("profile-v2.json.corrupt-")).count());
		}
		assertTrue(out.contains("NGL persistence failure"), out);
		assertFalse(Files.readString(bad).startsWith("{not"));
		// The failure is also drawn as text in the bottom band of the HUD.
		assertTrue(GameRun.pixels(dir.resolve("bad.png"), 0, 200, 427, 240, 0xFFF2A09A) > 0, "error text on the HUD");
	}

	@Test
	void exitRunsTheFinalSave() throws Exception {
		GameRun.play(dir.resolve("game"), "world local A\ntick 30\nkey I\ntick 2\nexit\n");
		assertTrue(Files.readString(profile("local", localId("A"))).replaceAll("\\s", "").contains("\"iso\":true"));
	}
}
