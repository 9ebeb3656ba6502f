/*
 * Takes one column of per-block support flags. For each four-block band it finds the highest
 * support index at or below the band's top block (floor) and the lowest support index at or above
 * it (ceiling). It uses -1 when there is none.
 */
package ngl.core;

/** Pure four-block vertical band projection with carried support down and up. */
public final class CaveColumn {
    private CaveColumn() {}

    public record Projection(int[] floors, int[] ceilings) {}

    public static Projection project(boolean[] support) {
        // Empty input or a length that is not a multiple of four has no whole bands and is
        // refused.
        if (support.length == 0 || support.length % 4 != 0) {
            throw new IllegalArgumentException("Four-block bands required");
        }
        int bands = support.length / 4;
        int[] floors = new int[bands];
        int[] ceilings = new int[bands];
        int below = -1;
        for (int y = 0; y < support.length; y++) {
            if (support[y]) below = y;
            if (y % 4 == 3) floors[y / 4] = below;
        }
        int above = -1;
        // Example with length 8 and support only at index 5: floors are [-1, 5] and ceilings are
        // [5, -1].
        for (int y = support.length - 1; y >= 0; y--) {
            if (support[y]) above = y;
            if (y % 4 == 3) ceilings[y / 4] = above;
        }
        return new Projection(floors, ceilings);
    }
}
