/*
 * Checks CaveColumn.project, which turns a per-block support mask into one floor and one ceiling
 * per four-block band, with -1 where a band has none; the helper builds the mask from a block
 * count and the supported block indices.
 */
package ngl.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CaveColumnTest {
    static CaveColumn.Projection project(int blocks, int... support) {
        boolean[] s = new boolean[blocks]; for (int y : support) s[y] = true; return CaveColumn.project(s);
    }

    @Test void requiresWholeBands() {
        assertThrows(IllegalArgumentException.class, () -> CaveColumn.project(new boolean[0]));
        // An empty column has no band and six blocks is one and a half bands, so both are refused.
        assertThrows(IllegalArgumentException.class, () -> CaveColumn.project(new boolean[6]));
    }

    @Test void carriesSupportDownAndUp() {
        var p = project(8, 2);
        assertArrayEquals(new int[]{2, 2}, p.floors()); assertArrayEquals(new int[]{-1, -1}, p.ceilings());
        // Support at block 5 lies in band 1, blocks 4 to 7; it is carried up as the floor of bands
        // 1 and 2 and down as the ceiling of band 0.
        p = project(12, 5);
        assertArrayEquals(new int[]{-1, 5, 5}, p.floors()); assertArrayEquals(new int[]{5, -1, -1}, p.ceilings());
        p = project(12, 1, 3, 9, 10);
        assertArrayEquals(new int[]{3, 3, 10}, p.floors()); assertArrayEquals(new int[]{3, 9, -1}, p.ceilings());
        p = project(4);
        assertArrayEquals(new int[]{-1}, p.floors()); assertArrayEquals(new int[]{-1}, p.ceilings());
    }
}
