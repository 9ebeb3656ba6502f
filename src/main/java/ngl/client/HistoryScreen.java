/*
 * Lists the player's waypoints and, on a second tab, the saved death records, one page at a time,
 * with per-row buttons to navigate, show or hide, edit, convert and delete. Waypoints come from a
 * snapshot taken in init, which is rebuilt whenever the sharing generation changes. Deaths are
 * loaded off the client thread by query on the disk executor. tick polls that future, stores its
 * result in records and rebuilds the widgets, so init lays out whatever records holds at that
 * moment. Profile changes are saved at once, and closing returns to the parent screen.
 */
package ngl.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ngl.core.DeathJournal;
import ngl.shared.SharedStore;

public final class HistoryScreen extends Screen {
    private final NglClient n;
    private final Screen parent;
    private boolean deathTab;
    private int page;
    private String status = "";
    /**
     * Snapshot of the waypoint list taken in init; button handlers check the live list again
     * because it may have changed since.
     */
    private List<Profile.Waypoint> display = List.of();
    /**
     * Sharing generation seen at the last init; tick rebuilds when it differs.
     */
    private long sharedGeneration;
    /**
     * Makes sure the first rebuild on the death tab starts a load, while later rebuilds reuse
     * records.
     */
    private boolean hasQueried;
    /**
     * Count of non-deleted deaths from the last query; the next-page button uses it as its limit.
     */
    private long total;
    private List<DeathJournal.Death> records = List.of();
    private CompletableFuture<List<DeathJournal.Death>> pending;

    public HistoryScreen(NglClient n, Screen parent) {
        super(Component.literal("Waypoints y muertes"));
        this.n = n;
        this.parent = parent;
    }

    /**
     * Fits as many 25-pixel rows as the space between the header and the bottom buttons allows,
     * kept between 1 and 8; for example, height 305 gives (305 - 105) / 25 = 8, and height 150
     * gives 1.
     */
    private int rows() { return Math.max(1, Math.min(8, (height - 105) / 25)); }

    /**
     * Pages are counted back from the end of the journal, so page 0 holds the newest deaths.
     * Records are cleared right away, and the new page shows up only when tick sees the future
     * finish.
     */
    private void query() {
        if (!n.ready()) return;
        hasQueried = true;
        records = List.of();
        DeathJournal journal = n.journal;
        // The deleted ids, page and row count are captured here so the background task never reads
        // mutable screen or profile state.
        Set<String> deleted = Set.copyOf(n.profile.deletedDeaths);
        int requestedPage = page;
        int limit = rows();
        status = "Cargando…";
        pending = CompletableFuture.supplyAsync(() -> {
            try {
                long[] count = {0};
                // The first scan only counts the entries that survive the deleted filter; the
                // second scan picks the window from that count.
                journal.scan(d -> { if (!deleted.contains(d.id().toString())) count[0]++; });
                // With 20 deaths and 8 rows, page 0 takes indices 12 to 19, and page 2 takes
                // max(0, 20 - 24) = 0 up to 20 - 16 = 4, giving the four oldest.
                long start = Math.max(0, count[0] - (requestedPage + 1L) * limit);
                long end = count[0] - (long) requestedPage * limit;
                long[] i = {0}; ArrayList<DeathJournal.Death> list = new ArrayList<>();
                journal.scan(d -> {
                    if (deleted.contains(d.id().toString())) return;
                    if (i[0] >= start && i[0] < end) list.add(d);
                    i[0]++;
                });
                // The window is collected oldest first and reversed so the newest death is shown
                // at the top.
                Collections.reverse(list);
                long amount = count[0];
                // total is a screen field, so it is written on the client thread rather than from
                // the disk task.
                n.mc.execute(() -> total = amount);
                return List.copyOf(list);
            } catch (Exception e) { n.failure(e); return List.of(); }
        }, n.disk);
    }

    @Override protected void init() {
        display = n.waypoints(); sharedGeneration = n.sharing.generation;
        // Switching tabs resets to the first page and starts a death load when entering the death
        // tab.
        addRenderableWidget(Theme.button(Component.literal(deathTab ? "Muertes" : "Waypoints"), b -> { deathTab = !deathTab; page = 0; if (deathTab) query(); rebuildWidgets(); })
                .bounds(8, 8, 100, 20).build());
        addRenderableWidget(Theme.button(Component.literal("Nuevo"), b -> { var p = minecraft.player; minecraft.gui.setScreen(new WaypointScreen(n, this, null, p.getX(), p.getY(), p.getZ(), n.dim)); })
                .bounds(112, 8, 70, 20).build());
        if (n.destination() != null) addRenderableWidget(Theme.button(Component.literal("Detener"), b -> { n.profile.navigationTarget = ""; n.saveNow(); rebuildWidgets(); })
                .bounds(width - 78, 8, 70, 20).build());
        addRenderableWidget(Theme.button(Component.literal("<"), b -> { page = Math.max(0, page - 1); if (deathTab) query(); rebuildWidgets(); })
                .bounds(width / 2 - 70, height - 28, 30, 20).build());
        // For example, with 20 entries and 8 rows, this advances from page 0 and page 1 but stops
        // at page 2, because 24 is not below 20.
        addRenderableWidget(Theme.button(Component.literal(">"), b -> { long count = deathTab ? total : n.waypoints().size(); if ((page + 1L) * rows() < count) { page++; if (deathTab) query(); rebuildWidgets(); } })
                .bounds(width / 2 + 40, height - 28, 30, 20).build());
        addRenderableWidget(Theme.button(Component.literal("Cerrar"), b -> onClose()).bounds(width - 78, height - 28, 70, 20).build());
        if (deathTab) {
            if (!hasQueried) query();
            int index = 0;
            for (DeathJournal.Death d : records) {
                int y = 55 + index++ * 25;
                String id = d.id().toString();
                addRenderableWidget(Theme.button(Component.literal(n.profile.hiddenDeaths.contains(id) ? "Mostrar" : "Ocultar"), b -> {
                    // add returns false when the id is already hidden, so the same click removes
                    // it instead, toggling the state.
                    if (!n.profile.hiddenDeaths.add(id)) n.profile.hiddenDeaths.remove(id); n.saveNow(); rebuildWidgets();
                }).bounds(width - 192, y, 62, 20).build());
                addRenderableWidget(Theme.button(Component.literal("Convertir"), b -> {
                    Profile.Waypoint w = new Profile.Waypoint("Muerte " + d.time(), d.x(), d.y(), d.z(), n.dim);
                    minecraft.gui.setScreen(new WaypointScreen(n, this, null, w.x, w.y, w.z, w.dimension).prefill(w.name, "×", 0xffed8c8c));
                }).bounds(width - 126, y, 62, 20).build());
                // Reloads the page because the deletion shifts which records fall inside the
                // current window.
                addRenderableWidget(Theme.button(Component.literal("Borrar"), b -> { n.deleteDeath(d.id()); query(); rebuildWidgets(); }).bounds(width - 60, y, 54, 20).build());
            }
            return;
        }
        // Slices the snapshot for the current page; on a short last page, to stops at the list
        // size.
        int from = page * rows(), to = Math.min(display.size(), from + rows());
        for (int i = from; i < to; i++) {
            Profile.Waypoint w = display.get(i); int y = 55 + (i - from) * 25;
            // If the waypoint has vanished since the snapshot, the click only clears navigation.
            // Otherwise it toggles navigation to this waypoint and closes to the game.
            addRenderableWidget(Theme.button(Component.literal(w.id.equals(n.profile.navigationTarget) ? "Detener" : "Ir"), b -> {
                if (n.waypoints().stream().noneMatch(current -> current.id.equals(w.id))) { n.profile.navigationTarget = ""; n.saveNow(); rebuildWidgets(); return; }
                n.profile.navigationTarget = w.id.equals(n.profile.navigationTarget) ? "" : w.id; n.saveNow(); minecraft.gui.setScreen(null);
            }).bounds(width - 248, y, 52, 20).build());
            addRenderableWidget(Theme.button(Component.literal(w.visible ? "Ocultar" : "Mostrar"), b -> { n.sharing.visible(w); n.saveNow(); rebuildWidgets(); })
                    .bounds(width - 192, y, 62, 20).build());
            addRenderableWidget(Theme.button(Component.literal(n.sharing.editable(w) ? "Editar" : "Ver"), b -> { if (n.waypoints().stream().noneMatch(current -> current.id.equals(w.id))) { rebuildWidgets(); return; } minecraft.gui.setScreen(new WaypointScreen(n, this, w, w.x, w.y, w.z, w.dimension)); }).bounds(width - 126, y, 62, 20).build());
            // A shared point is removed locally only after the DELETE request succeeds, and only
            // its owner may send one. A local point is removed at once, along with any navigation
            // target that points at it.
            var delete = addRenderableWidget(Theme.button(Component.literal("Borrar"), b -> {
                var shared = n.sharing.point(w.id);
                if (shared != null) {
                    if (!n.sharing.owner(w)) return;
                    n.sharing.submit(new SharedStore.Request("DELETE", shared.id(), shared.revision(), null, null), message -> {
                        // An empty message means the request succeeded; any other text is shown as
                        // the status line.
                        status = message; if (message.isEmpty()) { n.profile.waypoints.removeIf(local -> local.id.equals(w.id)); n.saveNow(); } rebuildWidgets();
                    });
                } else { n.profile.waypoints.removeIf(local -> local.id.equals(w.id));
                    if (w.id.equals(n.profile.navigationTarget)) n.profile.navigationTarget = ""; n.saveNow(); rebuildWidgets(); }
            }).bounds(width - 60, y, 54, 20).build());
            // Non-owners see the button disabled, which matches the owner check inside the
            // handler.
            delete.active = n.sharing.owner(w);
        }
    }

    @Override public void tick() {
        // Leaves as soon as the client is no longer ready, because every handler here depends on
        // its profile and journal.
        if (!n.ready()) { onClose(); return; }
        if (!deathTab && sharedGeneration != n.sharing.generation) rebuildWidgets();
        if (pending != null && pending.isDone()) { records = pending.join(); pending = null; status = ""; rebuildWidgets(); }
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float dt) {
        g.fill(0, 0, width, height, Theme.panel());
        g.centeredText(font, (deathTab ? "Historial persistente de muertes" : "Waypoints") + " · página " + (page + 1), width / 2, 34, Theme.text());
        if (deathTab) {
            int i = 0;
            for (DeathJournal.Death d : records) {
                String label = String.format(Locale.ROOT, "%.0f %.0f %.0f · %s", d.x(), d.y(), d.z(), d.time());
                g.text(font, font.plainSubstrByWidth(label, Math.max(30, width - 212)), 8, 59 + i++ * 25, Theme.text());
                // i was already incremented by the text call above, so i - 1 is this row's index
                // for the 25-pixel hit test.
                if (y >= 55 + (i - 1) * 25 && y < 80 + (i - 1) * 25) g.setTooltipForNextFrame(Component.literal(d.time() + " · " + d.cause() + " · " + n.dim), x, y);
            }
        } else {
            int from = page * rows(), to = Math.min(display.size(), from + rows());
            for (int i = from; i < to; i++) { var w = display.get(i);
                g.text(font, font.plainSubstrByWidth(w.icon + " " + w.name + " · " + w.dimension, Math.max(30, width - 266)), 8, 59 + (i - from) * 25, w.color);
                // The tooltip is limited to the label area left of the row buttons.
                if (x < width - 248 && y >= 55 + (i - from) * 25 && y < 80 + (i - from) * 25) g.setTooltipForNextFrame(Component.literal(w.name + " · " + w.dimension), x, y); }
        }
        if (!status.isEmpty()) g.text(font, status, 8, height - 45, Theme.text());
        super.extractRenderState(g, x, y, dt);
    }

    @Override public void onClose() { n.saveNow(); minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
