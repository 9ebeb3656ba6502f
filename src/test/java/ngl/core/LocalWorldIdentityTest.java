/*
 * Tests LocalWorldIdentity.load, which gives a save directory an identity: it creates an
 * ngl-world-id file holding a random UUID on first use and returns the normalized absolute path,
 * "#", and that UUID. Invalid directories or file contents are refused without touching the file.
 */
package ngl.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalWorldIdentityTest {
    @TempDir Path dir;

    @Test void createsOnceAndIsStableAcrossSpellings() throws IOException {
        Path save = Files.createDirectory(dir.resolve("save"));
        String first = LocalWorldIdentity.load(save);
        String id = Files.readString(save.resolve("ngl-world-id")).trim();
        // The stored id is trimmed before being compared.
        assertEquals(save.toAbsolutePath().normalize() + "#" + id, first);
        assertEquals(id, UUID.fromString(id).toString());
        // A spelling with "x/../." normalizes to the same directory and so must give the same key.
        assertEquals(first, LocalWorldIdentity.load(save.resolve("x").resolve("..").resolve(".")));
        Path other = Files.createDirectory(dir.resolve("copy"));
        Files.writeString(other.resolve("ngl-world-id"), "  " + id + "\r\n");
        // A copied save keeps the id but not the path, so its key differs; surrounding spaces and
        // CRLF in the file are accepted.
        assertEquals(other.toAbsolutePath() + "#" + id, LocalWorldIdentity.load(other));
        assertNotEquals(first, LocalWorldIdentity.load(other));
    }

    @Test void refusesMissingDirectoryAndBadIdsKeepingFile() throws IOException {
        assertThrows(IOException.class, () -> LocalWorldIdentity.load(dir.resolve("absent")));
        assertThrows(IOException.class, () -> LocalWorldIdentity.load(Files.writeString(dir.resolve("f"), "")));
        Path file = dir.resolve("ngl-world-id");
        // Uppercase and the short "1-2-3-4-5" form are both parsable by UUID but not canonical,
        // and a UUID with 200 trailing spaces is refused too.
        for (String bad : new String[]{"", "not-a-uuid", UUID.randomUUID().toString().toUpperCase(),
                "1-2-3-4-5", UUID.randomUUID() + " ".repeat(200)}) {
            Files.writeString(file, bad);
            assertThrows(IOException.class, () -> LocalWorldIdentity.load(dir), bad);
            assertEquals(bad, Files.readString(file));
        }
    }
}
