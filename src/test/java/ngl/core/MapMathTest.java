/*
 * Checks MapMath's overworld-nether coordinate mapping, the 24-hour clock for game ticks, compass
 * letters for a yaw, and Widget's scale range and on-screen clamping.
 */
package ngl.core;

import static ngl.core.MapMath.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class MapMathTest {
    @Test void portalEquivalent() {
        // Overworld coordinates divide by 8 and nether ones multiply by 8; any other dimension has
        // no equivalent.
        assertEquals(Optional.of(new Point(100, -20)), MapMath.portalEquivalent("minecraft:overworld", new Point(800, -160)));
        assertEquals(Optional.of(new Point(800, -160)), MapMath.portalEquivalent("minecraft:the_nether", new Point(100, -20)));
        assertEquals(Optional.empty(), MapMath.portalEquivalent("minecraft:the_end", new Point(1, 1)));
        assertThrows(IllegalArgumentException.class, () -> new Point(Double.NaN, 0));
    }

    @Test void clockStartsAtSixAndWraps() {
        // Tick 0 is 06:00 at 1000 ticks an hour, so 18000 wraps to 00:00, 25000 wraps to 1000 and
        // reads 07:00, and -1000 reads 05:00.
        assertEquals("06:00", clock24(0)); assertEquals("12:00", clock24(6000));
        assertEquals("00:00", clock24(18000)); assertEquals("07:00", clock24(25000));
        // 23999 ticks is 5 hours 59.94 minutes past midnight, and the minutes are cut, not
        // rounded.
        assertEquals("05:00", clock24(-1000)); assertEquals("05:59", clock24(23999));
    }

    @Test void cardinalSectors() {
        // Each letter covers 90 degrees centred on its yaw, with S at 0 and W at 90.
        assertEquals("S", cardinal(0)); assertEquals("W", cardinal(90)); assertEquals("N", cardinal(180));
        assertEquals("E", cardinal(270)); assertEquals("S", cardinal(350)); assertEquals("W", cardinal(50));
        // The boundary at 45 goes to the higher sector, and 900 wraps to 180, which is N.
        assertEquals("S", cardinal(44.9)); assertEquals("W", cardinal(45)); assertEquals("E", cardinal(-90));
        assertEquals("N", cardinal(900));
        assertThrows(IllegalArgumentException.class, () -> cardinal(Double.NaN));
    }

    @Test void widgetScaleAndClamp() {
        // Scale must lie between 0.5 and 3, and position must be finite.
        assertThrows(IllegalArgumentException.class, () -> new Widget(0, 0, .49, true));
        assertThrows(IllegalArgumentException.class, () -> new Widget(0, 0, 3.01, true));
        assertThrows(IllegalArgumentException.class, () -> new Widget(Double.NaN, 0, 1, true));
        // At scale 2 the 100 by 60 widget takes 200 by 120, larger than the 150 by 100 screen, so
        // it is pinned at 0,0.
        assertEquals(new Widget(0, 0, 2, false), new Widget(50, 10, 2, false).clamp(150, 100, 100, 60));
        // The scaled size is 200 by 60, so the largest position on a 300 by 100 screen is 100,40.
        assertEquals(new Widget(100, 40, 2, true), new Widget(500, 500, 2, true).clamp(300, 100, 100, 30));
        assertEquals(new Widget(0, 5, 1, true), new Widget(-20, 5, 1, true).clamp(300, 100, 10, 10));
        assertEquals(new Widget(7, 5, 1, true), new Widget(7, 5, 1, true).clamp(300, 100, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> new Widget(0, 0, 1, true).clamp(-1, 100, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> new Widget(0, 0, 1, true).clamp(100, 100, Double.NaN, 10));
    }
}
