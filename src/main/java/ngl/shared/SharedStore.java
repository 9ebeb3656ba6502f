/*
 * Keeps shared waypoints, plus tombstones for deleted ids, in memory and in one JSON file. Changes
 * use optimistic revisions: a request must name the revision it last saw. apply builds copies of
 * both maps, validates the change, writes the file and only then swaps the copies in. A failed
 * save therefore leaves memory matching disk.
 */
package ngl.shared;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SharedStore {
    public enum Role { VIEW, EDIT }
    public record Data(String name, double x, double y, double z, String dimension, String icon, int color) {
        /**
         * Name must be 1–128 characters, icon 1–16, and dimension a namespace:path of at most 128
         * characters. Each coordinate must be finite and within ±30,000,000.
         */
        public void validate() { if (name == null || name.isBlank() || name.length() > 128 || icon == null || icon.isBlank()
                || icon.length() > 16 || dimension == null || !dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")
                || dimension.length() > 128 || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000 || Math.abs(y) > 30_000_000)
                throw new IllegalArgumentException("Datos de waypoint inválidos."); }
    }
    public record Point(UUID id, UUID owner, long revision, Data data, Map<UUID, Role> grants) {
        /**
         * Map.copyOf makes grants immutable and throws on a null map, key or value.
         */
        public Point { grants = Map.copyOf(grants); }
        public boolean visible(UUID actor) { return owner.equals(actor) || grants.containsKey(actor); }
        /**
         * A VIEW grant lets a player see the point but not edit it.
         */
        public boolean editable(UUID actor) { return owner.equals(actor) || grants.get(actor) == Role.EDIT; }
    }
    public record Request(String op, UUID id, long revision, Data data, Map<UUID, Role> grants, UUID nonce) {
        public Request(String op, UUID id, long revision, Data data, Map<UUID, Role> grants) {
            // Requests built in code get a random nonce.
            this(op, id, revision, data, grants, UUID.randomUUID()); }
    }
    public record Reply(String op, UUID id, Point point, String error, UUID nonce) {
        /**
         * Broadcast replies carry no nonce.
         */
        public Reply(String op, UUID id, Point point, String error) { this(op, id, point, error, null); }
    }
    /**
     * A tombstone keeps the id reserved for its owner and remembers the revision so numbering can
     * continue.
     */
    private record Retired(UUID owner, long revision) { }
    private record FileData(int schema, List<Point> points, Map<UUID, Retired> retired) { }
    private static final Gson JSON = new Gson();
    private final Path file;
    private Map<UUID, Point> points = new LinkedHashMap<>();
    private Map<UUID, Retired> retired = new LinkedHashMap<>();

    public SharedStore(Path file) throws IOException {
        this.file = file;
        // A missing file means an empty store, and nothing is written until the first apply.
        if (!Files.exists(file)) return;
        try {
            FileData state = JSON.fromJson(Files.readString(file), FileData.class);
            // A wrong schema, more than 4096 points or unparseable content all fail here. The
            // constructor never writes, so the bad file stays as it is.
            if (state == null || state.schema != 1 || state.points == null || state.points.size() > 4096) throw new IllegalArgumentException();
            // Duplicate ids in the file are rejected.
            for (Point p : state.points) { validate(p); if (points.put(p.id, p) != null) throw new IllegalArgumentException(); }
            if (state.retired != null) retired.putAll(state.retired);
            if (points.size() + retired.size() > 16384) throw new IllegalArgumentException();
            // Each tombstone needs an owner and a revision of at least 1, and may not share an id
            // with a live point.
            for (Map.Entry<UUID, Retired> e : retired.entrySet()) if (e.getKey() == null || e.getValue() == null
                    || e.getValue().owner == null || e.getValue().revision < 1 || points.containsKey(e.getKey())) throw new IllegalArgumentException();
        } catch (RuntimeException e) { throw new IOException("Shared waypoint file invalid; preserved", e); }
    }

    private static void validate(Point p) {
        // The owner may not appear among the grants, and a point may have at most 64 of them.
        if (p == null || p.id == null || p.owner == null || p.revision < 1 || p.grants == null || p.grants.size() > 64
                || p.grants.containsKey(p.owner) || p.data == null) throw new IllegalArgumentException("Permisos inválidos.");
        p.data.validate();
    }

    public List<Point> visible(UUID actor) { return points.values().stream().filter(p -> p.visible(actor)).toList(); }
    public Point get(UUID id) { return points.get(id); }

    public Point apply(UUID actor, Request r) throws IOException {
        if (actor == null || r == null || r.id == null || r.op == null) throw new IllegalArgumentException("Solicitud inválida.");
        Point old = points.get(r.id); LinkedHashMap<UUID, Point> next = new LinkedHashMap<>(points);
        LinkedHashMap<UUID, Retired> nextRetired = new LinkedHashMap<>(retired); Retired reserved = retired.get(r.id);
        if (r.op.equals("DELETE")) {
            if (old == null || !old.owner.equals(actor)) throw new IllegalArgumentException("Sólo el propietario puede dejar de compartir o borrar.");
            if (old.revision != r.revision) throw new IllegalArgumentException("El waypoint cambió. Reabre el editor.");
            // The tombstone takes the deleted point's revision, so a point deleted at revision 5
            // comes back at revision 6.
            next.remove(r.id); nextRetired.put(r.id, new Retired(old.owner, old.revision));
        } else if (r.op.equals("PUT")) {
            if (old != null && !old.editable(actor)) throw new IllegalArgumentException("Sólo tienes permiso de observador.");
            if (old == null && reserved != null && !reserved.owner.equals(actor))
                throw new IllegalArgumentException("Este identificador pertenece a otro propietario.");
            // The && binds tighter than ||. A new point requires revision 0, and an existing one
            // requires its current revision.
            if (old == null && r.revision != 0 || old != null && old.revision != r.revision)
                throw new IllegalArgumentException("El waypoint cambió. Reabre el editor.");
            Map<UUID, Role> grants = r.grants == null ? Map.of() : Map.copyOf(r.grants);
            // A non-owner editor must resend exactly the current grants.
            if (old != null && !old.owner.equals(actor) && !old.grants.equals(grants))
                throw new IllegalArgumentException("Sólo el propietario administra participantes.");
            // A new point must not exceed 128 points per owner or 4096 live points. The 16384
            // total with tombstones is skipped when reviving a reserved id, since that moves an
            // entry rather than adding one.
            if (old == null && (points.values().stream().filter(p -> p.owner.equals(actor)).count() >= 128
                    || points.size() >= 4096 || (reserved == null && points.size() + retired.size() >= 16384)))
                throw new IllegalArgumentException("Se alcanzó el límite de puntos compartidos.");
            // The owner is kept on edits. The revision is 1 for a fresh id, the tombstone's
            // revision plus 1 for a revived one, and the old revision plus 1 otherwise.
            Point point = new Point(r.id, old == null ? actor : old.owner, old == null ? reserved == null ? 1 : reserved.revision + 1 : old.revision + 1, r.data, grants);
            validate(point); next.put(r.id, point); nextRetired.remove(r.id);
        } else throw new IllegalArgumentException("Operación desconocida.");
        // For DELETE, next no longer holds the id, so null is returned.
        save(next, nextRetired); points = next; retired = nextRetired; return next.get(r.id);
    }

    private void save(Map<UUID, Point> next, Map<UUID, Retired> tombstones) throws IOException {
        // The temporary file sits beside the target, so the move stays on the same filesystem.
        Files.createDirectories(file.getParent()); Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, JSON.toJson(new FileData(1, List.copyOf(next.values()), tombstones)));
        // If the filesystem cannot move atomically, a plain replace is used instead.
        try { Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException e) { Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING); }
    }
}
