/*
 * Stateless map-display helpers: overworld/nether coordinate translation, a 24-hour clock from day
 * time, a four-way compass letter from yaw, and clamping of a scaled widget to the screen.
 */
package ngl.core;

import java.util.Locale;
import java.util.Optional;

public final class MapMath {
    private MapMath() {}

    /** Horizontal position used for overworld/nether translation. */
    public record Point(double x, double z) {
        public Point { if (!Double.isFinite(x) || !Double.isFinite(z)) throw new IllegalArgumentException("finite point"); }
    }

    /**
     * The overworld divides by 8 and the nether multiplies by 8; any other dimension id gives
     * empty. For example, overworld (800, -16) becomes (100, -2).
     */
    public static Optional<Point> portalEquivalent(String dimension, Point point) {
        return switch (dimension) {
            case "minecraft:overworld" -> Optional.of(new Point(point.x() / 8, point.z() / 8));
            case "minecraft:the_nether" -> Optional.of(new Point(point.x() * 8, point.z() * 8));
            default -> Optional.empty();
        };
    }

    public static String clock24(long dayTime) {
        // Day time 0 maps to 06:00. Ticks wrap to 0–23999, scale to 1440 minutes, shift by 360 and
        // wrap. For example, 18000 gives 1080, plus 360 is 1440, which wraps to 0, shown as 00:00.
        long clockMinutes = ((Math.floorMod(dayTime, 24_000L) * 1_440L / 24_000L) + 360L) % 1_440L;
        return String.format(Locale.ROOT, "%02d:%02d", clockMinutes / 60L, clockMinutes % 60L);
    }

    public static String cardinal(double yaw) {
        if (!Double.isFinite(yaw)) throw new IllegalArgumentException("yaw");
        String[] names = {"S", "W", "N", "E"};
        double normalized = ((yaw % 360) + 360) % 360;
        // Adding 45 centres each 90° sector on its letter: 0 is S, 90 is W, 180 is N and 270 is E.
        // For example, 350 gives floor(395/90)=4, and 4 mod 4 = 0, so S.
        return names[(int) Math.floor((normalized + 45) / 90) % 4];
    }

    /** Pure widget geometry; clamp keeps the scaled widget inside the screen. */
    public record Widget(double x, double y, double scale, boolean visible) {
        /**
         * Scale must lie in [0.5, 3].
         */
        public Widget { if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(scale)
                || scale < .5 || scale > 3) throw new IllegalArgumentException("widget"); }
        public Widget clamp(double screenWidth, double screenHeight, double width, double height) {
            if (!Double.isFinite(screenWidth) || !Double.isFinite(screenHeight) || !Double.isFinite(width)
                    || !Double.isFinite(height) || screenWidth < 0 || screenHeight < 0 || width < 0 || height < 0)
                throw new IllegalArgumentException("dimensions");
            // The origin is clamped to [0, screen − size×scale]. A scaled widget larger than the
            // screen is pinned to 0. For example, with screen 100, width 40 and scale 2, x 50
            // becomes 20.
            return new Widget(Math.max(0, Math.min(x, Math.max(0, screenWidth - width * scale))),
                    Math.max(0, Math.min(y, Math.max(0, screenHeight - height * scale))), scale, visible);
        }
    }
}
