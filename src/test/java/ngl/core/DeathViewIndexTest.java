/*
 * Tests DeathViewIndex, which takes deaths through accept, maps each to a screen pixel with the
 * given function, and groups on-screen deaths into square cells. clusters returns one read-only
 * Cluster per occupied cell, holding its count and the representative death nearest the reference
 * point.
 */
package ngl.core;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class DeathViewIndexTest {
    static final Function<DeathJournal.Death, DeathViewIndex.Pixel> NONE = d -> null;

    @Test void rejectsBadViewport() {
        // Zero width, NaN height, a 0.5 cell size and a null projection function are all refused.
        assertThrows(IllegalArgumentException.class, () -> new DeathViewIndex(0, 10, 32, 0, 0, 0, NONE));
        assertThrows(IllegalArgumentException.class, () -> new DeathViewIndex(10, Double.NaN, 32, 0, 0, 0, NONE));
        assertThrows(IllegalArgumentException.class, () -> new DeathViewIndex(10, 10, .5, 0, 0, 0, NONE));
        assertThrows(NullPointerException.class, () -> new DeathViewIndex(10, 10, 32, 0, 0, 0, null));
    }

    @Test void clustersVisibleDeathsPerCellWithNearestRepresentative() {
        Map<DeathJournal.Death, DeathViewIndex.Pixel> pixels = new HashMap<>();
        // 200 by 100 pixels, 32-pixel cells, reference point (0, 64, 0); the map lets the test
        // pick each death's pixel.
        var index = new DeathViewIndex(200, 100, 32, 0, 64, 0, pixels::get);
        java.util.function.BiFunction<Double, DeathViewIndex.Pixel, DeathJournal.Death> add = (x, p) -> {
            var d = new DeathJournal.Death(UUID.randomUUID(), x, 64, 0, Instant.EPOCH, "");
            pixels.put(d, p); index.accept(d); return d;
        };
        add.apply(50.0, new DeathViewIndex.Pixel(130, 45));
        // Pixels (130,45), (159.9,63.9) and (128,32) all divide by 32 into cell (4,1), so they
        // form one cluster of 3 whose representative is the death at x = -3, nearest the reference
        // point.
        var near = add.apply(-3.0, new DeathViewIndex.Pixel(159.9, 63.9));
        add.apply(40.0, new DeathViewIndex.Pixel(128, 32));
        var cellOneZero = add.apply(1.0, new DeathViewIndex.Pixel(32, 0));
        var cellZeroOne = add.apply(1.0, new DeathViewIndex.Pixel(0, 32));
        // A null pixel, negative x, x equal to the width, y equal to the height, NaN and infinity
        // must all be left out of every cluster.
        for (var off : new DeathViewIndex.Pixel[]{null, new DeathViewIndex.Pixel(-0.1, 5), new DeathViewIndex.Pixel(200, 5),
                new DeathViewIndex.Pixel(5, 100), new DeathViewIndex.Pixel(Double.NaN, 5), new DeathViewIndex.Pixel(5, Double.POSITIVE_INFINITY)})
            add.apply(0.0, off);
        var clusters = index.clusters().stream().sorted(Comparator.comparingInt(DeathViewIndex.Cluster::count)).toList();
        assertEquals(3, clusters.size());
        assertEquals(new DeathViewIndex.Cluster(near, 3), clusters.get(2));
        assertEquals(Set.of(cellOneZero, cellZeroOne), Set.of(clusters.get(0).representative(), clusters.get(1).representative()));
        assertThrows(UnsupportedOperationException.class, () -> index.clusters().clear());
    }
}
