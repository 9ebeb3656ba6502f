/*
 * Checks that a world key has a kind of exactly "local" or "server" and a non-blank identity and
 * dimension. It then turns the three parts into a fixed-length storage identifier by hashing them
 * in order.
 */
package ngl.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Objects;

/** Identidad determinística y un componente de ruta no ambiguo. */
public record WorldKey(String kind, String identity, String dimension) {
    public WorldKey {
        Objects.requireNonNull(kind); Objects.requireNonNull(identity); Objects.requireNonNull(dimension);
        // The comparison is case-sensitive, so "Local" or "SERVER" is rejected.
        if (!kind.equals("local") && !kind.equals("server")) throw new IllegalArgumentException("kind");
        if (identity.isBlank() || dimension.isBlank()) throw new IllegalArgumentException("blank identity");
    }
    /** Hashing length-prefixed; las entradas arbitrarias no controlan la ruta. */
    public String storageId() {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            for (String part : new String[]{kind, identity, dimension}) {
                byte[] b = part.getBytes(StandardCharsets.UTF_8);
                // Each part is preceded by its UTF-8 byte count as a 4-byte big-endian int.
                // Because of this, ("ab","c") and ("a","bc") feed different bytes to the digest.
                d.update(ByteBuffer.allocate(4).putInt(b.length).array());
                d.update(b);
            }
            // SHA-256 gives 32 bytes, so the identifier is always 64 lowercase hex characters,
            // whatever the input lengths.
            return HexFormat.of().formatHex(d.digest());
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
