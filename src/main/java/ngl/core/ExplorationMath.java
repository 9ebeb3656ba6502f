package ngl.core;

/** Pure navigation and cave-mode conventions. */
public final class ExplorationMath {
    private ExplorationMath() {}

    /** Minecraft yaw: 0=south (+Z), 90=west (-X). */
    public static double heading(double minecraftYaw) { return wrap(minecraftYaw + 180); }

    public static double wrap(double degrees) {
        // Java % keeps the dividend's sign, hence add 360 and reduce again. So -30 gives 330 and
        // 725 gives 5.
        return (degrees % 360 + 360) % 360;
    }

    /** Bearing from the player toward target, clockwise from north. */
    public static double bearing(double dx, double dz) { return wrap(Math.toDegrees(Math.atan2(dx, -dz))); }

    /** Signed relative turn in the range [-180, 180). Positive means clockwise/right. */
    public static double relative(double target, double heading) { return wrap(target - heading + 180) - 180; }

    public record Bounds(double minX, double minZ, double maxX, double maxZ) {
        /**
         * All four edges are inclusive.
         */
        public boolean contains(double x, double z) { return x >= minX && x <= maxX && z >= minZ && z <= maxZ; }
        public double area() { return (maxX - minX) * (maxZ - minZ); }
    }

    /** Bounds spanned by two corners, optionally forced to a square grown from the first corner. */
    public static Bounds rectangle(double x0, double z0, double x1, double z1, boolean fixedSquare) {
        if (!Double.isFinite(x0) || !Double.isFinite(z0) || !Double.isFinite(x1) || !Double.isFinite(z1))
            throw new IllegalArgumentException("Non-finite region");
        if (fixedSquare) {
            // The side is the larger span, and each axis keeps its drag direction. So
            // (0,0)-(10,-4) becomes (0,0)-(10,-10).
            double size = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
            x1 = x0 + (x1 < x0 ? -size : size);
            z1 = z0 + (z1 < z0 ? -size : size);
        }
        // Checked after squaring, so a square grown past 30,000,000 is refused.
        if (Math.max(Math.max(Math.abs(x0), Math.abs(z0)), Math.max(Math.abs(x1), Math.abs(z1))) > 30_000_000)
            throw new IllegalArgumentException("Region outside world bounds");
        return new Bounds(Math.min(x0, x1), Math.min(z0, z1), Math.max(x0, x1), Math.max(z0, z1));
    }

    /** Exclusive top of the eight whole sections starting three below the player's section. */
    public static int caveWindowTop(int playerY) { return (Math.floorDiv(playerY,16) + 5) * 16; }

    /** One cave band is four blocks high. */
    public static int caveBand(int y) { return 1_000_000 + Math.floorDiv(y, 4); }
    /** Center height of a cave band. */
    public static int caveHeight(int band) { return (band - 1_000_000) * 4 + 2; }
}
