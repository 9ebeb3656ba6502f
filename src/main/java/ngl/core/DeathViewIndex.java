/*
 * Groups deaths into screen-space grid cells whose side is radius pixels, using a caller-supplied
 * world-to-pixel projection. Deaths that project to null, to non-finite values, or off the
 * viewport are dropped. Each cell keeps a count and, as its representative, the death nearest the
 * player in 3D. Call accept for each death, then read the result with clusters.
 */
package ngl.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/** Clusters only deaths that currently project into the visible viewport. */
public final class DeathViewIndex {
    public record Pixel(double x, double y) {}
    public record Cluster(DeathJournal.Death representative, int count) {}
    private static final class Bucket { DeathJournal.Death representative; int count; double distance;
        Bucket(DeathJournal.Death d, double distance) { representative=d; this.distance=distance; count=1; } }
    private final Map<Long, Bucket> buckets = new HashMap<>();
    private final double width, height, radius, playerX, playerY, playerZ;
    private final Function<DeathJournal.Death, Pixel> projection;

    public DeathViewIndex(double width, double height, double radius, double playerX, double playerY,
                          double playerZ, Function<DeathJournal.Death, Pixel> projection) {
        if (!Double.isFinite(width) || !Double.isFinite(height) || !Double.isFinite(radius)
                || width <= 0 || height <= 0 || radius < 1) throw new IllegalArgumentException("viewport");
        this.width=width; this.height=height; this.radius=radius;
        this.playerX=playerX; this.playerY=playerY; this.playerZ=playerZ;
        this.projection=Objects.requireNonNull(projection);
    }

    public void accept(DeathJournal.Death death) {
        Pixel p = projection.apply(death);
        // Bounds are half-open, so a pixel at exactly width or height falls outside.
        if (p == null || !Double.isFinite(p.x()) || !Double.isFinite(p.y())
                || p.x() < 0 || p.y() < 0 || p.x() >= width || p.y() >= height) return;
        // The column goes in the high 32 bits and the row in the low 32, masked to prevent sign
        // extension. For example, x=250, y=130 with radius 100 gives column 2, row 1, and key
        // (2<<32)|1.
        long key = ((long) (int) (p.x() / radius) << 32)
                | ((int) (p.y() / radius) & 0xffff_ffffL);
        // Squared distance is enough for comparison, so no square root is taken.
        double distance = Math.pow(death.x()-playerX,2)+Math.pow(death.y()-playerY,2)+Math.pow(death.z()-playerZ,2);
        Bucket bucket = buckets.get(key);
        if (bucket == null) buckets.put(key, new Bucket(death, distance));
        else { bucket.count++; if (distance < bucket.distance) {
            bucket.representative=death; bucket.distance=distance; } }
    }

    /**
     * Order follows HashMap iteration and is unspecified. The returned list is unmodifiable.
     */
    public List<Cluster> clusters() {
        var list = new ArrayList<Cluster>();
        for (var bucket : buckets.values()) list.add(new Cluster(bucket.representative, bucket.count));
        return List.copyOf(list);
    }
}
