/*
 * Tests SharedStore, which keeps shared waypoints in one JSON file and changes them only through
 * apply(actor, Request). A PUT creates a point at revision 0 or updates it at its current
 * revision, and a DELETE by the owner removes it and leaves a retired entry holding its owner and
 * revision. Owners, EDIT grantees and VIEW grantees have decreasing rights, and counts are capped
 * per owner, in total, and for points and retired entries together. Every refused request changes
 * neither memory nor file, and a file that breaks any rule is refused whole on load and kept as it
 * was.
 */
package ngl.shared;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ngl.shared.SharedStore.*;

class SharedStoreTest {
    @TempDir Path dir;
    /**
     * Four independent actors: the creator, a future EDIT grantee, a future VIEW grantee and one
     * with no grant.
     */
    final UUID owner = UUID.randomUUID(), editor = UUID.randomUUID(), viewer = UUID.randomUUID(), stranger = UUID.randomUUID();
    /**
     * Data holds name, x, y, z, dimension, icon and color, in that order.
     */
    static Data data(String name) { return new Data(name, 1, 64, -2, "minecraft:overworld", "x", 0xFF00FF); }
    static Request put(UUID id, long rev, Data d, Map<UUID, Role> grants) { return new Request("PUT", id, rev, d, grants); }
    /**
     * The parent directory does not exist yet, so the first save has to create it.
     */
    Path file() { return dir.resolve("sub").resolve("shared.json"); }
    /**
     * Every refused request must surface as IllegalArgumentException.
     */
    static void refuse(SharedStore s, UUID actor, Request r) { assertThrows(IllegalArgumentException.class, () -> s.apply(actor, r)); }

    @Test void createUpdateRightsAndPersistence() throws IOException {
        var store = new SharedStore(file()); var id = UUID.randomUUID();
        // An unknown id can only be created with revision 0.
        refuse(store, owner, put(id, 1, data("a"), null));
        // The creator becomes owner and the point starts at revision 1.
        var created = store.apply(owner, put(id, 0, data("a"), Map.of(editor, Role.EDIT, viewer, Role.VIEW)));
        assertEquals(new Point(id, owner, 1, data("a"), Map.of(editor, Role.EDIT, viewer, Role.VIEW)), created);
        // Revision 0 for an existing point is stale.
        refuse(store, owner, put(id, 0, data("b"), null));
        refuse(store, viewer, put(id, 1, data("b"), created.grants()));
        refuse(store, stranger, put(id, 1, data("b"), created.grants()));
        // The editor's grants differ from the stored ones, so the edit is refused; editors may
        // change data only.
        refuse(store, editor, put(id, 1, data("b"), Map.of(editor, Role.EDIT)));
        // Sending the grants unchanged lets the edit through, keeping the owner and moving
        // revision 1 to 2.
        var edited = store.apply(editor, put(id, 1, data("b"), created.grants()));
        assertEquals(owner, edited.owner()); assertEquals(2, edited.revision());
        refuse(store, owner, put(id, 1, data("c"), null));
        // A null grants map from the owner clears every grant.
        var regranted = store.apply(owner, put(id, 2, data("c"), null));
        assertEquals(Map.of(), regranted.grants());
        // The editor lost its grant at revision 3, so its edit is refused.
        refuse(store, editor, put(id, 3, data("d"), null));
        assertEquals(List.of(regranted), store.visible(owner));
        // The viewer's grant is gone too, so the point is no longer visible to it.
        assertEquals(List.of(), store.visible(viewer));
        var reopened = new SharedStore(file());
        assertEquals(regranted, reopened.get(id));
        // No shared.json.tmp may be left behind after saving.
        assertFalse(Files.exists(file().resolveSibling("shared.json.tmp")));
    }

    @Test void invalidRequestsChangeNothing() throws IOException {
        var store = new SharedStore(file()); var id = UUID.randomUUID();
        // A null actor is refused like any other bad request.
        assertThrows(IllegalArgumentException.class, () -> store.apply(null, put(id, 0, data("a"), null)));
        refuse(store, owner, put(null, 0, data("a"), null));
        refuse(store, owner, new Request(null, id, 0, data("a"), null));
        refuse(store, owner, new Request("PATCH", id, 0, data("a"), null));
        String dim = "minecraft:overworld";
        // Invalid data: none, blank name, 129-character name, a dimension "Overworld",
        // 17-character icon, null icon, x beyond 30,000,000, NaN y.
        for (var d : new Data[]{null, data(" "), data("x".repeat(129)), new Data("a", 0, 0, 0, "Overworld", "x", 0),
                new Data("a", 0, 0, 0, dim, "x".repeat(17), 0), new Data("a", 0, 0, 0, dim, null, 0),
                new Data("a", 30_000_001, 0, 0, dim, "x", 0), new Data("a", 0, Double.NaN, 0, dim, "x", 0)})
            refuse(store, owner, put(id, 0, d, null));
        // The owner cannot also be a grantee, and 65 grants exceed the limit of 64.
        refuse(store, owner, put(id, 0, data("a"), Map.of(owner, Role.VIEW)));
        var many = IntStream.range(0, 65).boxed().collect(Collectors.toMap(i -> UUID.randomUUID(), i -> Role.VIEW));
        refuse(store, owner, put(id, 0, data("a"), many));
        // Nothing may be kept, and no file may be written.
        assertNull(store.get(id)); assertFalse(Files.exists(file()));
    }

    @Test void deleteLeavesTombstoneBoundToOwner() throws IOException {
        var store = new SharedStore(file()); var id = UUID.randomUUID();
        store.apply(owner, put(id, 0, data("a"), Map.of(editor, Role.EDIT)));
        store.apply(owner, put(id, 1, data("b"), Map.of(editor, Role.EDIT)));
        // Only the owner may delete, and only at the current revision 2.
        refuse(store, editor, new Request("DELETE", id, 2, null, null));
        refuse(store, owner, new Request("DELETE", id, 1, null, null));
        refuse(store, owner, new Request("DELETE", UUID.randomUUID(), 0, null, null));
        assertNull(store.apply(owner, new Request("DELETE", id, 2, null, null)));
        assertNull(store.get(id));
        // Deleting again fails because the point is now only a retired entry.
        refuse(store, owner, new Request("DELETE", id, 2, null, null));
        var reopened = new SharedStore(file());
        // The retired entry stays bound to its owner after reload, so nobody else may reuse the
        // id.
        refuse(reopened, editor, put(id, 0, data("x"), null));
        refuse(reopened, owner, put(id, 2, data("x"), null));
        // The owner recreates with revision 0 and the count goes on from the retired revision 2 to
        // 3.
        assertEquals(3, reopened.apply(owner, put(id, 0, data("c"), null)).revision());
        assertEquals(3, new SharedStore(file()).get(id).revision());
    }

    @Test void perOwnerLimit() throws IOException {
        var store = new SharedStore(file());
        // 128 points per owner fill the quota, so the 129th create is refused.
        for (int i = 0; i < 128; i++) store.apply(owner, put(UUID.randomUUID(), 0, data("p" + i), null));
        refuse(store, owner, put(UUID.randomUUID(), 0, data("over"), null));
        var first = store.visible(owner).get(0);
        // Editing an existing point is still allowed at the quota, and another actor may still
        // create.
        assertEquals(2, store.apply(owner, put(first.id(), 1, data("edit"), null)).revision());
        assertNotNull(store.apply(editor, put(UUID.randomUUID(), 0, data("other"), null)));
    }

    /**
     * Builds one point as raw JSON, letting tests write files that apply would never produce.
     */
    static String point(UUID id, UUID owner, long rev, String grants) {
        return "{\"id\":\"" + id + "\",\"owner\":\"" + owner + "\",\"revision\":" + rev + ",\"data\":{\"name\":\"n\",\"x\":1,\"y\":2,\"z\":3,"
                + "\"dimension\":\"minecraft:overworld\",\"icon\":\"i\",\"color\":0},\"grants\":" + grants + "}";
    }
    static String file(int schema, List<String> points, String retired) {
        return "{\"schema\":" + schema + ",\"points\":[" + String.join(",", points) + "]" + (retired == null ? "" : ",\"retired\":" + retired) + "}";
    }
    /**
     * Each retired entry is recorded with the given owner and revision 4.
     */
    static String retired(List<UUID> ids, UUID owner) {
        return ids.stream().map(i -> "\"" + i + "\":{\"owner\":\"" + owner + "\",\"revision\":4}").collect(Collectors.joining(",", "{", "}"));
    }

    @Test void totalAndCombinedLimits() throws IOException {
        var mine = UUID.randomUUID();
        var points = new java.util.ArrayList<>(List.of(point(mine, owner, 1, "{}")));
        for (int i = 1; i < 4096; i++) points.add(point(UUID.randomUUID(), UUID.randomUUID(), 1, "{}"));
        Files.createDirectories(file().getParent());
        // 4096 points is the total cap, so a new create fails even for an owner holding just one
        // point.
        Files.writeString(file(), file(1, points, null));
        var full = new SharedStore(file());
        refuse(full, owner, put(UUID.randomUUID(), 0, data("a"), null));
        assertEquals(2, full.apply(owner, put(mine, 1, data("edit"), null)).revision());
        // One point plus 16,383 retired entries reaches a combined 16,384, so a create is refused
        // again.
        var ids = IntStream.range(0, 16383).mapToObj(i -> UUID.randomUUID()).toList();
        Files.writeString(file(), file(1, List.of(point(mine, owner, 1, "{}")), retired(ids, owner)));
        var crowded = new SharedStore(file());
        refuse(crowded, owner, put(UUID.randomUUID(), 0, data("a"), null));
        // Reviving one of the owner's own retired ids is still allowed and continues from revision
        // 4 to 5.
        assertEquals(5, crowded.apply(owner, put(ids.get(7), 0, data("back"), null)).revision());
    }

    @Test void loadRefusesWholeFileAndKeepsIt() throws IOException {
        var id = UUID.randomUUID(); var other = UUID.randomUUID();
        String ok = point(id, owner, 1, "{\"" + viewer + "\":\"VIEW\"}");
        Files.createDirectories(file().getParent());
        Files.writeString(file(), file(1, List.of(ok), retired(List.of(other), owner)));
        // A file with a VIEW grant and a retired entry loads.
        assertEquals(Map.of(viewer, Role.VIEW), new SharedStore(file()).get(id).grants());
        var tooMany = IntStream.range(0, 4097).mapToObj(i -> point(UUID.randomUUID(), owner, 1, "{}")).toList();
        // Refused files: bad JSON, null, schema 2, no points, a duplicate id, revision 0, a grant
        // to the owner, an unknown role, null grants, an empty name, an id both live and retired,
        // a retired revision 0, a retired entry with no owner, 4097 points, and 16,384 retired
        // entries plus one point.
        for (String bad : List.of("{not json", "null", file(2, List.of(ok), null), "{\"schema\":1}",
                file(1, List.of(ok, ok), null), file(1, List.of(point(id, owner, 0, "{}")), null),
                file(1, List.of(point(id, owner, 1, "{\"" + owner + "\":\"EDIT\"}")), null),
                file(1, List.of(point(id, owner, 1, "{\"" + viewer + "\":\"ADMIN\"}")), null),
                file(1, List.of(point(id, owner, 1, "null")), null),
                file(1, List.of(ok.replace("\"n\"", "\"\"")), null),
                file(1, List.of(ok), retired(List.of(id), owner)),
                file(1, List.of(ok), "{\"" + other + "\":{\"owner\":\"" + owner + "\",\"revision\":0}}"),
                file(1, List.of(ok), "{\"" + other + "\":{\"revision\":3}}"),
                file(1, tooMany, null),
                file(1, List.of(ok), retired(IntStream.range(0, 16384).mapToObj(i -> UUID.randomUUID()).toList(), owner)))) {
            Files.writeString(file(), bad);
            // The assertion message is cut to 300 characters so the large files do not flood the
            // report.
            assertThrows(IOException.class, () -> new SharedStore(file()), bad.length() > 300 ? bad.substring(0, 300) : bad);
            assertEquals(bad, Files.readString(file()));
        }
    }
}
