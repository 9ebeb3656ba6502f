/*
 * Runs whole scripted game sessions through GameRun.play to check waypoint sharing end to end.
 * Script lines join peers, tick, press keys, click at screen coordinates, type, save a frame,
 * print widgets, and send JSON requests as a peer. Assertions read the printed widget lists, the
 * world's shared store file ngl-shared-v1.json, and the player's profile-v2.json.
 */
package ngl.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import ngl.GameRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SharingTest {
	/**
	 * Fixed UUIDs: the player, three named peers, and the id every peer-sent point uses.
	 */
	static final String PLAYER = "a01e3843-e521-3998-958a-f459800e4d11", ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7",
			BOB = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b", CAROL = "0af3f783-cbb9-32f0-953c-0d7e29e82d58", ID = "11111111-2222-3333-4444-555555555555";
	/**
	 * LIST presses M and clicks at 250,15; SHARE presses B, types Casa and clicks at 265,45.
	 */
	static final String LIST = "key M\ntick 1\nclick 250 15\ntick 1\n", SHARE = "key B\ntick 1\ntype Casa\nclick 265 45\ntick 1\n";
	@TempDir Path dir;

	/** A peer's PUT of the point ID named NAME with one grant; n makes its nonce. */
	static String put(String peer, long revision, String name, String grantee, String role, int n) {
		// The nonce's last group is eleven zeros and n, so n must be a single digit to keep twelve
		// characters and a well-formed UUID.
		return "peer " + peer + " {\"op\":\"PUT\",\"id\":\"" + ID + "\",\"revision\":" + revision + ",\"data\":{\"name\":\"" + name
				+ "\",\"x\":10,\"y\":64,\"z\":20,\"dimension\":\"minecraft:overworld\",\"icon\":\"★\",\"color\":-65536},\"grants\":{\""
				+ grantee + "\":\"" + role + "\"},\"nonce\":\"00000000-0000-0000-0000-00000000000" + n + "\"}\ntick 3\n";
	}

	/** The printed output of the n-th `widgets` command. */
	static String widgets(String out, int n) { return out.split("> widgets")[n].split("\n> ")[0]; }

	String store(String world) throws Exception { return Files.readString(dir.resolve("game/saves/" + world + "/data/ngl-shared-v1.json")); }

	String profile() throws Exception {
		try (Stream<Path> files = Files.walk(dir.resolve("game/config/ngl"))) {
			// Dropping all whitespace lets assertions match compact JSON whatever indentation the
			// file has.
			return Files.readString(files.filter(f -> f.endsWith("profile-v2.json")).findFirst().orElseThrow()).replaceAll("\\s", "");
		}
	}

	@Test
	void sharingAWaypointPublishesItToTheParticipant() throws Exception {
		BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		// The 8 to 15 square of the 64 by 64 skin is filled green and saved as Alice's skin in a
		// resource pack.
		for (int i = 8; i < 16; i++) for (int j = 8; j < 16; j++) skin.setRGB(i, j, 0xFF00C800);
		Path skins = dir.resolve("game/resourcepacks/p/assets/minecraft/textures/skins");
		Files.createDirectories(skins);
		ImageIO.write(skin, "png", skins.resolve("alice.png").toFile());
		String out = GameRun.play(dir.resolve("game"), "world local S\njoin Alice\njoin Bob\njoin Carol\njoin Dave\njoin Eve\ntick 3\n" + SHARE
				+ "frame " + dir.resolve("panel.png") + "\nclick 381 80\ntick 1\nclick 405 80\ntick 1\nwidgets\nclick 400 190\ntick 1\nwidgets\n"
				+ "click 280 190\nclick 70 220\ntick 4\npeer Alice\n" + LIST + "widgets\nexit\n");
		// The checked area is 12 by 12, 144 pixels, so over 100 must show the green.
		assertTrue(GameRun.pixels(dir.resolve("panel.png"), 273, 74, 285, 86, 0xFF00C800) > 100, "Alice's face from her skin");
		assertTrue(widgets(out, 1).contains("\"−\" 371,70") && widgets(out, 1).contains("\"Editor\" 395,70"), out);
		// With five peers joined, the second page lists only Eve and so has no add button on its
		// second row.
		assertFalse(widgets(out, 2).contains("\"+\" 371,94"), "page 2 holds only Eve");
		// The store must hold the point Casa and Alice's EDIT grant.
		assertTrue(store("S").contains("\"name\":\"Casa\"") && store("S").contains("\"" + ALICE + "\":\"EDIT\""), store("S"));
		assertTrue(out.contains("\"op\":\"UPSERT\"") && out.contains("\"name\":\"Casa\""), out);
		assertTrue(widgets(out, 3).contains("\"Editar\" 301,55"), out);
	}

	@Test
	void pointsOthersShareFollowTheirOwner() throws Exception {
		// Alice shares at revisions 0, 1 and 2, the last granting EDIT; the player then adds X to
		// the name and saves, and Alice deletes at revision 4.
		String out = GameRun.play(dir.resolve("game"), "world local S\njoin Alice\ntick 3\n" + put("Alice", 0, "Mina", PLAYER, "VIEW", 1)
				+ LIST + "widgets\nclick 200 60\ntick 1\n" + LIST + "click 330 60\ntick 1\nwidgets\n" + put("Alice", 1, "Mina2", PLAYER, "VIEW", 2)
				+ "widgets\n" + put("Alice", 2, "Mina2", PLAYER, "EDIT", 3) + "widgets\nclick 100 45\ntype X\nclick 70 220\ntick 3\nwidgets\npeer Alice\n"
				+ "peer Alice {\"op\":\"DELETE\",\"id\":\"" + ID + "\",\"revision\":4,\"nonce\":\"" + ID + "\"}\ntick 3\nwidgets\nexit\n");
		assertTrue(widgets(out, 1).contains("\"Ver\" 301,55"), out);
		// As a viewer the player sees the name in an inactive field.
		assertTrue(widgets(out, 2).contains("value \"Mina\"") && widgets(out, 2).contains("inactive value") && widgets(out, 2).contains("\"Cerrar\" 12,212"), out);
		assertTrue(widgets(out, 3).contains("inactive value \"Mina2\""), "a new revision reaches the open screen");
		assertTrue(widgets(out, 4).contains("20 value \"Mina2\"") && widgets(out, 4).contains("\"Editor\" 395,70 20x20 inactive"), "editor: data, not participants");
		// Alice's three PUTs reach revision 3, so the player's edit carries revision 4 and Alice's
		// DELETE at 4 leaves a retired entry ending in revision 4.
		assertTrue(out.contains("\"revision\":4,\"data\":{\"name\":\"Mina2X\""), out);
		assertTrue(store("S").contains("\"revision\":4}}"), store("S"));
		assertTrue(widgets(out, 5).contains("\"Detener\" 349,8"), "navigating to it");
		// After the deletion neither the go button nor the stop button remains.
		assertFalse(widgets(out, 6).contains("\"Ir\"") || widgets(out, 6).contains("Detener"), out);
	}

	@Test
	void unsharingAndDeletingGoThroughTheServer() throws Exception {
		// The player shares Casa, then unshares and deletes it; later Alice shares a point with
		// the player as EDIT.
		String out = GameRun.play(dir.resolve("game"), "world local S\njoin Alice\ntick 3\n" + SHARE + "click 381 80\nclick 70 220\ntick 3\n"
				+ LIST + "click 330 60\ntick 1\nclick 280 20\ntick 1\nclick 70 220\ntick 3\nwidgets\npeer Alice\n"
				+ "click 330 60\ntick 1\nclick 265 45\ntick 1\nclick 381 80\ntick 3\nclick 70 220\ntick 3\nclick 390 60\ntick 3\nwidgets\n"
				+ put("Alice", 0, "Mina", PLAYER, "EDIT", 1) + "widgets\nexit\n");
		assertTrue(widgets(out, 1).contains("\"Editar\" 301,55"), out);
		assertTrue(out.contains("\"op\":\"REMOVE\""), out);
		assertFalse(widgets(out, 2).contains("\"Borrar\""), "Borrar deleted it for all");
		// Create, unshare and delete take the point to revision 3, which the retired entry keeps.
		assertTrue(store("S").contains("\"revision\":3}}"), store("S"));
		assertFalse(store("S").contains("Casa"), store("S"));
		assertTrue(profile().contains("\"waypoints\":[]"));
		// An editor sees the delete button only as inactive.
		assertTrue(widgets(out, 3).contains("\"Borrar\" 367,55 54x20 inactive"), "only the owner deletes");
	}

	@Test
	void serverRulesAnswerInSpanish() throws Exception {
		// A corrupt store file makes shared storage unavailable in that world.
		Path broken = Files.createDirectories(dir.resolve("game/saves/Broken/data")).resolve("ngl-shared-v1.json");
		Files.writeString(broken, "{broken");
		// A server without the mod greys out sharing; then, in order, the script sends a malformed
		// body, a request without nonce, a repeated request, a grant to a peer that joined with
		// nomod, a stale create and a viewer's edit.
		String out = GameRun.play(dir.resolve("game"), "world server example.org nomod\ntick 3\nkey B\ntick 1\nwidgets\n"
				+ "world local Broken\njoin Alice\ntick 3\npeer Alice {\"op\":\"LIST\",\"nonce\":\"" + ID + "\"}\ntick 3\npeer Alice\n"
				+ "world local Rules\njoin Alice\njoin Bob nomod\njoin Carol\ntick 3\npeer Alice {nope\npeer Alice {\"op\":\"LIST\"}\n"
				+ ("peer Carol {\"op\":\"LIST\",\"nonce\":\"" + ID + "\"}\n").repeat(2) + "tick 3\n" + put("Alice", 0, "Mina", BOB, "VIEW", 1) + put("Alice", 0, "Mina", CAROL, "VIEW", 2)
				+ put("Alice", 0, "Mina", CAROL, "VIEW", 3) + put("Carol", 1, "Mina3", CAROL, "VIEW", 4) + "peer Alice\npeer Carol\nexit\n");
		assertTrue(widgets(out, 1).contains("checkbox \"Compartir\" 257,38 75x17 inactive tooltip \"Requiere NGL en el servidor y destinatarios\""), out);
		assertTrue(out.contains("\"error\":\"Almacenamiento compartido no disponible.\""), out);
		// The corrupt file must be left unchanged.
		assertEquals("{broken", Files.readString(broken));
		for (String error : new String[] {"Solicitud inválida.", "Solicitud sin identificador.", "Espera un instante antes de volver a enviar.",
				"El destinatario necesita NGL y estar conectado.", "El waypoint cambió. Reabre el editor.", "Sólo tienes permiso de observador."})
			assertTrue(out.contains("\"error\":\"" + error + "\""), error);
	}

	@Test
	void hidingASharedWaypointSurvivesItsUpdate() throws Exception {
		// The player hides Alice's point, then Alice updates it and gives the player EDIT.
		String out = GameRun.play(dir.resolve("game"), "world local S\njoin Alice\ntick 3\n" + put("Alice", 0, "Mina", PLAYER, "VIEW", 1)
				+ LIST + "click 260 60\ntick 1\n" + put("Alice", 1, "Mina2", PLAYER, "EDIT", 2) + "widgets\nexit\n");
		// The point must stay hidden, so its show button remains after the update.
		assertTrue(widgets(out, 1).contains("\"Mostrar\" 235,55") && widgets(out, 1).contains("\"Editar\" 301,55"), out);
		assertTrue(profile().contains("\"hiddenSharedWaypoints\":[\"" + ID + "\"]"));
	}
}
