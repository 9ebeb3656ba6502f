/*
 * Checks WorldKey's validation of its kind, name and dimension parts and its storageId, a hex
 * digest of the three parts used as a storage directory name.
 */
package ngl.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WorldKeyTest {
    @Test void rejectsBadParts() {
        // Kind must be "local" or "server"; a blank name or empty dimension is refused and null is
        // a NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> new WorldKey("remote", "a", "d"));
        assertThrows(IllegalArgumentException.class, () -> new WorldKey("local", " ", "d"));
        assertThrows(IllegalArgumentException.class, () -> new WorldKey("server", "a", ""));
        assertThrows(NullPointerException.class, () -> new WorldKey("local", null, "d"));
    }

    @Test void storageIdIsStableLengthPrefixedHex() {
        // SHA-256 over (len,"local")(len,"ab")(len,"c"): stored data is found by this id.
        assertEquals("1a513d47c40ba78a73e8ce48efd3f41ff4dd9ca8ed024ea513bbc947b5bbf4d0",
                new WorldKey("local", "ab", "c").storageId());
        // Length prefixes keep "ab","c" and "a","bc" from hashing the same bytes.
        assertNotEquals(new WorldKey("local", "ab", "c").storageId(), new WorldKey("local", "a", "bc").storageId());
        assertNotEquals(new WorldKey("local", "a", "b").storageId(), new WorldKey("server", "a", "b").storageId());
        // Path separators, non-ASCII text and NUL still yield only 64 lowercase hex digits.
        assertTrue(new WorldKey("server", "../../x\u00e9/\0", "minecraft:the_end").storageId().matches("[0-9a-f]{64}"));
    }
}
