/*
 * Checks ExplorationMath's compass helpers, rectangle building and cave-band conversions. Angles
 * are in degrees wrapped to [0, 360), with bearing 0 toward -z and 90 toward +x.
 */
package ngl.core;

import static ngl.core.ExplorationMath.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExplorationMathTest {
    @Test void anglesFollowCompassConventions() {
        assertEquals(330, wrap(-30), 1e-9); assertEquals(5, wrap(725), 1e-9); assertEquals(0, wrap(360), 1e-9);
        // The heading adds 180 to the yaw, so yaw 90 gives 270 and yaw -180 gives 0.
        assertEquals(180, heading(0), 1e-9); assertEquals(270, heading(90), 1e-9); assertEquals(0, heading(-180), 1e-9);
        assertEquals(0, bearing(0, -1), 1e-9); assertEquals(90, bearing(1, 0), 1e-9);
        assertEquals(180, bearing(0, 1), 1e-9); assertEquals(270, bearing(-1, 0), 1e-9);
        // relative gives a signed turn in [-180, 180): from 350 to 10 is +20, and the half-turn
        // case gives -180 rather than +180.
        assertEquals(20, relative(10, 350), 1e-9); assertEquals(-20, relative(350, 10), 1e-9);
        assertEquals(-180, relative(180, 0), 1e-9);
    }

    @Test void rectangleNormalizesSquaresAndChecksBounds() {
        assertEquals(new Bounds(-5, 2, 10, 8), rectangle(10, 2, -5, 8, false));
        // In square mode the side is the larger extent, here 10 from dx, laid off toward the
        // second corner, so z runs from -10 to 0.
        assertEquals(new Bounds(0, -10, 10, 0), rectangle(0, 0, 10, -4, true));
        assertEquals(new Bounds(-6, 0, 0, 6), rectangle(0, 0, -6, 3, true));
        assertThrows(IllegalArgumentException.class, () -> rectangle(Double.NaN, 0, 1, 1, false));
        assertThrows(IllegalArgumentException.class, () -> rectangle(0, 0, 1, Double.NEGATIVE_INFINITY, false));
        assertThrows(IllegalArgumentException.class, () -> rectangle(0, 0, 30_000_001, 1, false));
        assertDoesNotThrow(() -> rectangle(29_999_990, 0, 29_999_995, 20, false));
        // Squared, the 20-block z extent widens x to 30,000,010, beyond the 30,000,000 limit the
        // plain rectangle stays inside.
        assertThrows(IllegalArgumentException.class, () -> rectangle(29_999_990, 0, 29_999_995, 20, true));
        var b = new Bounds(0, 0, 10, 5);
        // Bounds.contains includes the edges.
        assertTrue(b.contains(0, 0) && b.contains(10, 5) && b.contains(3, 2));
        assertFalse(b.contains(10.01, 1) || b.contains(1, -0.01));
        assertEquals(50, b.area(), 1e-9);
    }

    @Test void caveConventions() {
        // The window top is the 16-block section start plus 80: y 0..15 gives 80, y 16 gives 96, y
        // -1 gives 64.
        assertEquals(80, caveWindowTop(0)); assertEquals(80, caveWindowTop(15));
        assertEquals(96, caveWindowTop(16)); assertEquals(64, caveWindowTop(-1));
        // Bands are four blocks offset by 1,000,000: y -1 falls in band 999,999, y 4 in 1,000,001.
        assertEquals(1_000_000, caveBand(0)); assertEquals(1_000_000, caveBand(3));
        assertEquals(999_999, caveBand(-1)); assertEquals(1_000_001, caveBand(4));
        // caveHeight returns the band's middle, 4 times the band offset plus 2, which the loop
        // checks is within 2 of every block centre from -64 to 319.
        assertEquals(2, caveHeight(1_000_000)); assertEquals(-2, caveHeight(999_999));
        for (int y = -64; y < 320; y++) assertTrue(Math.abs(caveHeight(caveBand(y)) - y - .5) <= 2);
    }
}
