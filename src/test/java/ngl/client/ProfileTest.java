/*
 * Exercises Profile loading, saving and validation directly on a file in the temp folder, without
 * a game run. load writes raw JSON with Profile.atomicWrite and reads it back with Profile.load,
 * so each case checks the parser and its clamping on exactly the text given. widget compares all
 * four fields of a Profile.Widget in one list equality, so a failure shows every value at once.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileTest {
    @TempDir Path dir;
    /**
     * Each test's profile sits in subfolder w of its own temp folder.
     */
    Path file() { return dir.resolve("w").resolve("profile.json"); }
    Profile load(String json) throws IOException { Profile.atomicWrite(file(), json); return Profile.load(file()); }
    static void widget(Profile.Widget w, double x, double y, double scale, boolean visible) {
        // List.of boxes the doubles, so the comparison is exact and .75 equals 0.75.
        assertEquals(List.of(x, y, scale, visible), List.of(w.x, w.y, w.scale, w.visible));
    }

    @Test void defaultsAndRoundTrip() throws IOException {
        var p = Profile.load(file());
        // Loading a missing file gives defaults without creating it: hudLayout 2 and the map
        // widget at 6,6 with scale .75.
        assertFalse(Files.exists(file())); assertEquals(2, p.hudLayout); widget(p.map, 6, 6, .75, true);
        p.waypoints.add(new Profile.Waypoint("home", 1, 2, 3, "minecraft:the_nether"));
        var r = new Profile.Region(); r.ax = -5; r.bx = 9; r.name = "base"; p.regions.add(r);
        p.hiddenDeaths.add("d"); p.map = new Profile.Widget(20, 30, 2, false); p.chunks = 5; p.navigationTarget = "t";
        Profile.atomicWrite(file(), Profile.JSON.toJson(p));
        var q = Profile.load(file());
        assertEquals("home", q.waypoints.get(0).name); assertEquals("minecraft:the_nether", q.waypoints.get(0).dimension);
        // Only ax and bx were set, so the z corners come back as 0 in the bounds.
        assertEquals(new ngl.core.ExplorationMath.Bounds(-5, 0, 9, 0), q.regions.get(0).bounds());
        assertEquals(Set.of("d"), q.hiddenDeaths); widget(q.map, 20, 30, 2, false);
        assertEquals(5, q.chunks); assertEquals("t", q.navigationTarget);
        // One file left in the folder shows the write left nothing temporary beside the profile.
        try (var files = Files.list(file().getParent())) { assertEquals(1, files.count()); }
    }

    @Test void validateClampsOutOfRangeValues() throws IOException {
        var p = load("""
                {"visualStyle":9,"themePanel":1193046,"themeButtonSize":5,"mapMode":-3,"caveOffset":9,"photoSpan":0,
                 "photoYaw":-90,"photoPitch":NaN,"photoPanX":100,"photoPanZ":-100,"compassHud":null,
                 "map":{"x":NaN,"y":Infinity,"scale":10,"visible":true},"info":{"x":1,"y":2,"scale":NaN,"visible":true},
                 "clock":{"x":1,"y":2,"scale":0.1,"visible":false},"mobFaceSize":1,"chunks":4,"coordinates":7,
                 "clockStyle":-1,"timeless":3,"cameraMode":9,"nearLod":1000,"mediumLod":100,"groupRadius":100}""");
        // 1193046 is 0x123456, which comes back as 0xFF123456 with full alpha added.
        assertEquals(2, p.visualStyle); assertEquals(0xFF123456, p.themePanel); assertEquals(1.1, p.themeButtonSize);
        // Out-of-range values are replaced: caveOffset 9 becomes 4, photoSpan 0 becomes 12,
        // photoYaw -90 wraps to 270, a NaN pitch gets its default, the pans end at plus or minus
        // 32, and the null compassHud becomes -1,0,1.
        assertEquals(0, p.mapMode); assertEquals(4, p.caveOffset); assertEquals(12, p.photoSpan);
        assertEquals(270, p.photoYaw); assertEquals(35.2643897, p.photoPitch); assertEquals(32, p.photoPanX);
        assertEquals(-32, p.photoPanZ); widget(p.compassHud, -1, 0, 1, true);
        // Non-finite map coordinates become 8 and scale 10 becomes 3. A NaN scale becomes 1 and
        // 0.1 is raised to 0.5.
        widget(p.map, 8, 8, 3, true); widget(p.info, 1, 2, 1, true); widget(p.clock, 1, 2, .5, false);
        assertEquals(List.of(6, 3, 2, 0, 2, 2), List.of(p.mobFaceSize, p.chunks, p.coordinates, p.clockStyle, p.timeless, p.cameraMode));
        // nearLod 1000 ends at 512, and mediumLod 100 also ends at 512.
        assertEquals(List.of(512.0, 512.0, 64.0), List.of(p.nearLod, p.mediumLod, p.groupRadius));
        p = load("{\"themeButtonSize\":NaN,\"photoYaw\":Infinity,\"nearLod\":NaN,\"mediumLod\":NaN,\"groupRadius\":-Infinity,\"chunks\":5}");
        // Non-finite values give defaults here: 1.0, 225, 64, 256 and 24, while the valid chunks 5
        // is kept.
        assertEquals(List.of(1.0, 225.0, 64.0, 256.0, 24.0), List.of(p.themeButtonSize, p.photoYaw, p.nearLod, p.mediumLod, p.groupRadius));
        assertEquals(5, p.chunks);
    }

    @Test void olderHudLayoutIsCompacted() throws IOException {
        // %d is the info widget's y. With 140 the layout-1 file is compacted to layout 2 and the
        // compass is reset. With 141 every widget stays as saved and hudLayout stays 1.
        String old = "{\"hudLayout\":1,\"map\":{\"x\":8,\"y\":8,\"scale\":1,\"visible\":false},\"info\":{\"x\":8,\"y\":%d,\"scale\":1,\"visible\":true},"
                + "\"clock\":{\"x\":8,\"y\":178,\"scale\":1,\"visible\":true},\"compassHud\":{\"x\":50,\"y\":5,\"scale\":2,\"visible\":false}}";
        var p = load(old.formatted(140));
        widget(p.map, 6, 6, .75, false); widget(p.info, 6, 90, .75, true); widget(p.clock, 6, 116, .75, true);
        widget(p.compassHud, -1, 0, 1, false); assertEquals(2, p.hudLayout);
        p = load(old.formatted(141));
        widget(p.map, 8, 8, 1, false); widget(p.compassHud, 50, 5, 2, false); assertEquals(1, p.hudLayout);
    }

    @Test void corruptOrInvalidFileIsRefusedAndKept() throws IOException {
        // Each string is unparsable, not an object, a bad schema value, a null where a list, set,
        // string or widget is needed, or a coordinate that is non-finite or too large.
        for (String bad : List.of("{", "null", "[1]", "{\"schema\":2}", "{\"schema\":\"x\"}", "{\"waypoints\":null}",
                "{\"regions\":null}", "{\"navigationTarget\":null}", "{\"hiddenSharedWaypoints\":null}", "{\"map\":null}",
                "{\"deletedDeaths\":null}", "{\"regions\":[null]}", "{\"regions\":[{\"name\":null}]}",
                "{\"regions\":[{\"ax\":4e7}]}", "{\"regions\":[{\"bz\":NaN}]}", "{\"waypoints\":[null]}",
                "{\"waypoints\":[{\"x\":NaN}]}", "{\"waypoints\":[{\"icon\":null}]}")) {
            Profile.atomicWrite(file(), bad);
            assertThrows(IOException.class, () -> Profile.load(file()), bad);
            // The refused file must stay byte for byte as written, so a failed load leaves the
            // user's data in place.
            assertEquals(bad, Files.readString(file()));
        }
    }
}
