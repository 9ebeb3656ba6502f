/*
 * Gives a save directory a stable identity string. It joins the directory's absolute, normalized
 * path with a random UUID stored in a file inside that directory; the file is created on first use
 * and validated on every load.
 */
package ngl.core;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

/** One durable identity per local save root. */
public final class LocalWorldIdentity {
    private LocalWorldIdentity() {}

    public static String load(Path saveRoot) throws IOException {
        Path root = saveRoot.toAbsolutePath().normalize();
        if (!Files.isDirectory(root)) throw new IOException("World directory is unavailable");
        Path file = root.resolve("ngl-world-id");
        if (!Files.exists(file)) {
            try {
                // CREATE_NEW fails instead of overwriting when the file already exists, so only
                // one caller's UUID is ever written.
                Files.writeString(file, UUID.randomUUID() + "\n",
                        StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            } catch (FileAlreadyExistsException raced) {
                // Another initialization finished first; validate the winner below.
            }
        }
        // The size is capped before reading so an oversized file is never read whole.
        if (Files.size(file) > 128) throw new IOException("Invalid NGL world identity; preserve original");
        String id = Files.readString(file).trim();
        try {
            // The round trip through UUID.toString accepts only the lowercase canonical form. An
            // uppercase id parses but does not match, so it is refused.
            if (!UUID.fromString(id).toString().equals(id)) throw new IllegalArgumentException("noncanonical UUID");
        } catch (IllegalArgumentException invalid) {
            throw new IOException("Invalid NGL world identity; preserve original", invalid);
        }
        // The path is part of the result, so the same directory reached by another absolute path
        // yields a different string.
        return root + "#" + id;
    }
}
