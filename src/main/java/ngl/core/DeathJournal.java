/*
 * Keeps one world's death records as tab-separated rows in a per-world file. Each cause is
 * Base64-encoded UTF-8, so tabs or newlines inside it cannot break a row. append writes and forces
 * a single line. scan parses rows strictly and passes each one to a Visitor. remove streams scan's
 * rows, minus one id, into a temporary file and moves that file over the journal. All three
 * methods are synchronized on the instance.
 */
package ngl.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

public final class DeathJournal {
    /**
     * Null becomes an empty string. Longer causes are cut to CAUSE_LIMIT chars, or one fewer when
     * the last kept char would be a high surrogate, so no half pair survives. For example, 5000
     * chars with a high surrogate at index 4095 are cut to 4095.
     */
    public static String causeForStorage(String cause) {
        return cause == null ? "" : cause.length() <= Death.CAUSE_LIMIT ? cause
                : cause.substring(0, Character.isHighSurrogate(cause.charAt(Death.CAUSE_LIMIT - 1))
                        ? Death.CAUSE_LIMIT - 1 : Death.CAUSE_LIMIT);
    }
    public record Death(UUID id, double x, double y, double z, Instant time, String cause) {
        /**
         * The limit counts UTF-16 chars, not bytes.
         */
        private static final int CAUSE_LIMIT = 4096;
        public Death {
            Objects.requireNonNull(id); Objects.requireNonNull(time); Objects.requireNonNull(cause);
            // Non-finite coordinates and oversized causes are refused here, so scan also rejects
            // such rows when it reads them back.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                    || cause.length() > CAUSE_LIMIT) throw new IllegalArgumentException("death data");
        }
    }
    private final Path file;
    public DeathJournal(Path root, WorldKey world) {
        // Each world gets its own directory under root, named by its storage id.
        file = root.resolve(world.storageId()).resolve("deaths-v1.tsv");
    }
    public synchronized void append(Death death) throws IOException {
        Files.createDirectories(file.getParent());
        // Base64 output contains no tab or newline, which keeps the six-field layout intact.
        String cause = Base64.getEncoder().encodeToString(death.cause().getBytes(StandardCharsets.UTF_8));
        String line = String.join("\t", death.id().toString(), Double.toString(death.x()),
                Double.toString(death.y()), Double.toString(death.z()), death.time().toString(), cause) + "\n";
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
            // A single write may not drain the buffer, so writing repeats until nothing remains.
            for (ByteBuffer buffer = ByteBuffer.wrap(line.getBytes(StandardCharsets.UTF_8));
                    buffer.hasRemaining();) channel.write(buffer);
            // force(true) pushes both content and metadata to the device before append returns.
            channel.force(true);
        }
    }

    /** Rewrite non-matching rows to a temporary file, then replace the journal with it. */
    public synchronized void remove(UUID id) throws IOException {
        Objects.requireNonNull(id);
        if (!Files.exists(file)) return;
        Path tmp = file.resolveSibling(file.getFileName() + ".delete.tmp");
        try (BufferedWriter writer = Files.newBufferedWriter(tmp)) {
            // A malformed row makes scan throw here, so the move below never runs and the journal
            // stays unchanged. scan's lock is reentrant and is already held by remove.
            scan(death -> {
                if (!death.id().equals(id)) {
                    String cause = Base64.getEncoder().encodeToString(
                            death.cause().getBytes(StandardCharsets.UTF_8));
                    writer.write(String.join("\t", death.id().toString(), Double.toString(death.x()),
                            Double.toString(death.y()), Double.toString(death.z()),
                            death.time().toString(), cause));
                    writer.newLine();
                }
            });
        }
        // The atomic move is tried first so the journal is either the old or the new file. Where
        // the file system lacks atomic moves, a plain replacing move is used.
        try {
            Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException unavailable) {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Strict scan; malformed rows are refused, not dropped. */
    public synchronized long scan(Visitor visitor) throws IOException {
        if (!Files.exists(file)) return 0;
        long rows = 0;
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            for (String line; (line = reader.readLine()) != null;) {
                // Every line read is counted, including the failing one, so the error names its
                // 1-based row.
                rows++;
                Death death;
                try {
                    // Limit -1 keeps trailing empty fields. A row with an empty cause, which
                    // encodes as "", therefore still splits into six parts.
                    String[] parts = line.split("\t", -1);
                    if (parts.length != 6) throw new IllegalArgumentException("fields");
                    death = new Death(UUID.fromString(parts[0]), Double.parseDouble(parts[1]),
                            Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                            Instant.parse(parts[4]), new String(Base64.getDecoder().decode(parts[5]),
                                    StandardCharsets.UTF_8));
                } catch (RuntimeException malformed) {
                    throw new IOException("Malformed death row " + rows + "; preserve file for repair", malformed);
                }
                // The visitor runs outside the try, so its own exceptions are not reported as
                // malformed rows.
                visitor.accept(death);
            }
        }
        return rows;
    }
    /**
     * accept may throw IOException, which lets remove write output from inside scan.
     */
    @FunctionalInterface public interface Visitor { void accept(Death death) throws IOException; }
}
