/*
 * Lets the player drag and rescale four HUD elements over a live preview of the HUD: the map, the
 * info panel, the clock and the compass. All three helpers use the same index order, so index i
 * picks the same element in the size lookups, the labels and the hit tests. A click selects an
 * element and records where it was grabbed. Dragging and scrolling then move or resize only that
 * selection, always keeping it inside the screen. Every edit marks the profile changed, and
 * closing saves it and returns to the game.
 */
package ngl.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class HudEditor extends Screen {
    private final NglClient n;
    private int selected = -1;
    private double grabX, grabY;

    public HudEditor(NglClient n) { super(Component.literal("Editor HUD — arrastra; rueda para escala")); this.n = n; }

    private Profile.Widget[] widgets() { return new Profile.Widget[]{n.profile.map, n.profile.info, n.profile.clock, n.profile.compassHud}; }
    private int widgetWidth(int i) { return i == 0 ? 104 : i == 1 ? 154 : i == 2 ? 76 : CompassBar.width(n); }
    /**
     * The clock is 18 pixels tall for clockStyle 0 and 1 and 36 for higher styles; the compass
     * height is a fixed constant.
     */
    private int widgetHeight(int i) { return i == 0 ? 110 : i == 1 ? 32 : i == 3 ? CompassBar.HEIGHT : n.profile.clockStyle < 2 ? 18 : 36; }

    @Override protected void init() {
        // Copies the compass bar's fitted layout into the profile, so the outline and the drag
        // limits start from its actual position and scale.
        var fitted = CompassBar.layout(n); n.profile.compassHud.x = fitted.x(); n.profile.compassHud.y = fitted.y(); n.profile.compassHud.scale = fitted.scale();
        addRenderableWidget(Theme.button(Component.literal("Mostrar / ocultar"), b -> { if (selected >= 0) { Profile.Widget w = widgets()[selected]; w.visible = !w.visible; n.changed(); } })
                .bounds(width / 2 - 152, height - 28, 146, 20).build());
        addRenderableWidget(Theme.button(Component.literal("Guardar"), b -> onClose()).bounds(width / 2 + 6, height - 28, 146, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float dt) {
        NglRender.hud(n, g);
        int i = 0;
        for (Profile.Widget w : widgets()) {
            g.outline((int) w.x, (int) w.y, (int) (widgetWidth(i) * w.scale), (int) (widgetHeight(i) * w.scale), i == selected ? 0xffffd574 : 0xffbbb19b);
            g.text(font, new String[]{"Mapa", "Datos", "Reloj", "Brújula / GPS"}[i] + (w.visible ? "" : " (oculto)"), (int) w.x, (int) w.y - 10, Theme.text());
            i++;
        }
        g.centeredText(font, title, width / 2, height - 45, Theme.text());
        super.extractRenderState(g, x, y, dt);
    }

    @Override public boolean mouseClicked(MouseButtonEvent e, boolean twice) { if (super.mouseClicked(e, twice)) return true;
        var widgets = widgets();
        // Searches from the last element to the first, so where boxes overlap, the one drawn last
        // is picked.
        for (int i = widgets.length - 1; i >= 0; i--) { Profile.Widget w = widgets[i];
            if (e.x() >= w.x && e.y() >= w.y && e.x() < w.x + widgetWidth(i) * w.scale && e.y() < w.y + widgetHeight(i) * w.scale) {
                // The grab offset keeps the element fixed under the cursor during the drag instead
                // of jumping its corner to the pointer.
                selected = i; grabX = e.x() - w.x; grabY = e.y() - w.y; return true; } }
        return false;
    }

    @Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (selected < 0) return super.mouseDragged(e, dx, dy); Profile.Widget w = widgets()[selected];
        // The upper limit keeps the scaled box on screen; Math.max(0, ...) stops the range from
        // inverting when the box is wider than the screen.
        w.x = Math.clamp(e.x() - grabX, 0, Math.max(0, width - widgetWidth(selected) * w.scale));
        w.y = Math.clamp(e.y() - grabY, 0, Math.max(0, height - widgetHeight(selected) * w.scale)); n.changed(); return true;
    }

    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (selected < 0) return false; Profile.Widget w = widgets()[selected];
        // The compass is capped at the largest scale that still fits the screen, kept between 0.5
        // and 3; for example, if the screen is 2.4 times its width and taller than needed, the cap
        // is 2.4.
        double maximum = selected == 3 ? Math.max(0.5, Math.min(3, Math.min((double) width / widgetWidth(selected), (double) height / widgetHeight(selected)))) : 3;
        // Each wheel notch changes the scale by 0.1, and the position is then clamped again
        // because a larger box may now overflow.
        w.scale = Math.clamp(w.scale + vertical * 0.1, 0.5, maximum);
        w.x = Math.clamp(w.x, 0, Math.max(0, width - widgetWidth(selected) * w.scale));
        w.y = Math.clamp(w.y, 0, Math.max(0, height - widgetHeight(selected) * w.scale));
        n.changed(); return true;
    }

    @Override public void onClose() { n.saveNow(); minecraft.gui.setScreen(null); } @Override public boolean isPauseScreen() { return false; }
}
