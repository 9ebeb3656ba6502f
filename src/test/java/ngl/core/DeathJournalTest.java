/*
 * Tests DeathJournal, which stores one world's deaths as tab-separated rows in
 * root/storageId/deaths-v1.tsv. Rows are appended, read back in order through scan with a visitor,
 * and dropped by id through remove. Death validates its fields on construction and causeForStorage
 * shortens a cause to the 4096-character limit. A malformed row makes both scan and remove fail
 * with a row number and leaves the file byte for byte as it was.
 */
package ngl.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeathJournalTest {
    @TempDir Path root;
    final WorldKey world = new WorldKey("local", "w", "minecraft:overworld");
    /**
     * The path depends on the world's storageId, so a key with another dimension reads a
     * different, absent file.
     */
    final Path file() { return root.resolve(world.storageId()).resolve("deaths-v1.tsv"); }

    static DeathJournal.Death death(String cause) {
        // A fractional x, y at -64, z at -3e7 and a millisecond timestamp check that numbers
        // survive the text round trip exactly.
        return new DeathJournal.Death(UUID.randomUUID(), 1.5, -64, -3e7, Instant.parse("2024-01-02T03:04:05.678Z"), cause);
    }
    static List<DeathJournal.Death> all(DeathJournal j) throws IOException {
        var list = new ArrayList<DeathJournal.Death>(); j.scan(list::add); return list;
    }

    @Test void causeForStorageFitsLimitWithoutSplittingPairs() {
        assertEquals("", DeathJournal.causeForStorage(null));
        assertEquals("x".repeat(4096), DeathJournal.causeForStorage("x".repeat(4096)));
        assertEquals(4096, DeathJournal.causeForStorage("x".repeat(5000)).length());
        // Keeping the surrogate pair would make 4097 characters and cutting at 4096 would leave a
        // lone high surrogate, so both halves go and 4095 remain.
        String split = "x".repeat(4095) + "\uD83D\uDE00" + "tail";
        assertEquals("x".repeat(4095), DeathJournal.causeForStorage(split));
        assertDoesNotThrow(() -> death(DeathJournal.causeForStorage(split)));
    }

    @Test void deathRejectsBadData() {
        var id = UUID.randomUUID(); var t = Instant.EPOCH;
        assertThrows(IllegalArgumentException.class, () -> new DeathJournal.Death(id, Double.NaN, 0, 0, t, ""));
        assertThrows(IllegalArgumentException.class, () -> new DeathJournal.Death(id, 0, 0, Double.POSITIVE_INFINITY, t, ""));
        assertThrows(IllegalArgumentException.class, () -> new DeathJournal.Death(id, 0, 0, 0, t, "x".repeat(4097)));
        // A null cause is a NullPointerException, while a cause one character over the limit is an
        // IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> new DeathJournal.Death(id, 0, 0, 0, t, null));
    }

    @Test void appendScanRemoveRoundTrip() throws IOException {
        var journal = new DeathJournal(root, world);
        // With no file yet, scan visits nothing and returns 0, and removing an unknown id must not
        // create the file.
        assertEquals(0, journal.scan(d -> fail()));
        journal.remove(UUID.randomUUID());
        assertFalse(Files.exists(file()));
        // Tabs, LF, CRLF and non-ASCII text in a cause must not break rows: the three deaths still
        // take exactly three lines.
        var a = death("fell\tfrom\na high\r\nplace \u00e9\uD83D\uDE00"); var b = death(""); var c = death("lava");
        journal.append(a); journal.append(b); journal.append(c);
        assertEquals(3, Files.readAllLines(file()).size());
        assertEquals(List.of(a, b, c), all(journal));
        journal.remove(UUID.randomUUID());
        assertEquals(List.of(a, b, c), all(journal));
        journal.remove(b.id());
        assertEquals(List.of(a, c), all(new DeathJournal(root, world)));
        assertEquals(List.of(), all(new DeathJournal(root, new WorldKey("local", "w", "minecraft:the_nether"))));
        var fromVisitor = new IOException("visitor");
        // An IOException thrown by the visitor reaches the caller as the same object, not wrapped.
        assertSame(fromVisitor, assertThrows(IOException.class, () -> journal.scan(d -> { throw fromVisitor; })));
    }

    @Test void malformedRowsAreRefusedAndFileKept() throws IOException {
        var journal = new DeathJournal(root, world);
        var good = death("x"); journal.append(good);
        String valid = Files.readString(file());
        String id = UUID.randomUUID().toString();
        // Bad rows: not a row, five fields instead of six, NaN x, an unparsable instant, a cause
        // that does not decode, a seventh field, and an empty line.
        for (String bad : List.of("garbage", id + "\t1\t2\t3\t2024-01-01T00:00:00Z",
                id + "\tNaN\t2\t3\t2024-01-01T00:00:00Z\t", id + "\t1\t2\t3\tyesterday\t",
                id + "\t1\t2\t3\t2024-01-01T00:00:00Z\t!!!", id + "\t1\t2\t3\t2024-01-01T00:00:00Z\t\t", "")) {
            String content = valid + bad + "\n";
            Files.writeString(file(), content);
            var e = assertThrows(IOException.class, () -> journal.scan(d -> {}), bad);
            // The good row is row 1, so each bad row must be reported as row 2.
            assertTrue(e.getMessage().contains("row 2"), e.getMessage());
            assertThrows(IOException.class, () -> journal.remove(good.id()));
            assertEquals(content, Files.readString(file()));
        }
    }
}
