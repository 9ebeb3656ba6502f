/*
 * Draws a heading ribbon of 5-degree ticks around the camera's direction, and below it the name,
 * distance and direction arrow of the current destination. draw places the widget with layout,
 * which reads position and scale from the profile, centers it horizontally when x is negative and
 * clamps it to the screen. drawLocal then draws in unscaled widget coordinates. The ribbon shows
 * when the compass option is on and the player has a compass, and always inside the HUD editor so
 * it can be placed.
 */
package ngl.client;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import ngl.core.ExplorationMath;
import ngl.core.MapMath;

/** Heading ribbon and the direction to the current destination. */
final class CompassBar {
  static final int HEIGHT = 80;

  /** The camera's yaw once it is initialized, otherwise the player's. */
  static double heading(NglClient n) {
    Camera camera = n.mc.gameRenderer.mainCamera();
    return ExplorationMath.heading(camera.isInitialized()
        ? camera.yRot() : n.mc.player.getYRot());
  }

  static int width(NglClient n) {
    // GUI width minus 8, kept within 100..190: a 150-wide screen gives 142, a 400-wide one gives
    // 190.
    return Math.max(100, Math.min(190, n.mc.getWindow().getGuiScaledWidth() - 8));
  }

  static MapMath.Widget layout(NglClient n) {
    var w = n.profile.compassHud;
    int sw = n.mc.getWindow().getGuiScaledWidth(), sh = n.mc.getWindow().getGuiScaledHeight();
    // Scale is capped so the whole widget fits the screen in both directions, but never drops
    // below 0.5.
    double scale = Math.max(.5, Math.min(w.scale, Math.min(sw / (double) width(n), sh / (double) HEIGHT)));
    return new MapMath.Widget(w.x < 0 ? (sw - width(n) * scale) / 2.0 : w.x, w.y, scale, w.visible).clamp(sw, sh, width(n), HEIGHT);
  }

  static void draw(NglClient n, GuiGraphicsExtractor g) {
    if (!n.profile.compassHud.visible) return;
    var layout = layout(n);
    g.pose().pushMatrix();
    g.pose().translate((float) layout.x(), (float) layout.y());
    g.pose().scale((float) layout.scale(), (float) layout.scale());
    // The pop sits in finally so the pose stack stays balanced even if drawing throws.
    try { drawLocal(n, g); } finally { g.pose().popMatrix(); }
  }

  private static void drawLocal(NglClient n, GuiGraphicsExtractor g) {
    int center = width(n) / 2, w = width(n) - 20, left = center - w / 2;
    double heading = heading(n);
    boolean preview = n.mc.gui.screen() instanceof HudEditor;
    boolean ribbon = n.profile.compass && n.hasCompass || preview;
    if (ribbon) {
      g.fill(left, 5, left + w, 31, 0xb51b232b); double scale = w / 100.0;
      // Ticks are spaced on multiples of 5 from 60 degrees below to 60 above the heading; with
      // scale w/100, 100 degrees span the track. For example, heading 37 gives nearest 35 and
      // ticks from -25 to 95, and ticks past the edges are skipped.
      int nearest = (int) Math.floor(heading / 5) * 5;
      for (int degree = nearest - 60; degree <= nearest + 60; degree += 5) {
        double relative = ExplorationMath.relative(ExplorationMath.wrap(degree), heading);
        int x = center + (int) Math.round(relative * scale);
        if (x < left + 3 || x > left + w - 3) continue;
        // floorMod keeps negative degrees on the right pattern; a tick at -90 maps to index 3, the
        // fourth label.
        boolean major = Math.floorMod(degree, 15) == 0, cardinal = Math.floorMod(degree, 90) == 0;
        g.fill(x, major ? 17 : 21, x + 1, 27, major ? 0xffd8dfdd : 0xff8c9c9f);
        if (cardinal) g.centeredText(n.mc.font, new String[] {"N", "E", "S", "O"}[Math.floorMod(degree / 90, 4)], x, 7, 0xffe8d38a);
      }
      g.fill(center - 1, 25, center + 2, 30, 0xffffd675);
      g.centeredText(n.mc.font, String.format(Locale.ROOT, "%d°", Math.floorMod((int) Math.round(heading), 360)), center, 33, 0xffe8dcc0);
    }

    Profile.Waypoint target = n.destination();
    if (target == null) {
      if (preview) g.centeredText(n.mc.font, "Navegación", center, 47, 0xffb7c4c5);
      return;
    }
    int top = ribbon ? 47 : 8;
    if (!target.dimension.equals(n.dim)) {
      g.centeredText(n.mc.font, "Destino en otra dimensión", center, top, 0xffb7c4c5); return;
    }
    double dx = target.x - n.mc.player.getX(), dz = target.z - n.mc.player.getZ(), dy = target.y - n.mc.player.getY();
    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
    // Within 3 blocks in 3D, the name gets the arrival prefix and the arrow and distance are
    // skipped.
    boolean arrived = distance <= 3;
    g.centeredText(n.mc.font, n.mc.font.plainSubstrByWidth((arrived ? "Llegaste · " : "") + target.name, w + 20),
        center, top, 0xffead5a0);
    if (!arrived) {
      // The arrow needs more than 2 blocks of horizontal distance, so it is not drawn when the
      // target is nearly straight above or below.
      if (dx * dx + dz * dz > 4) {
        g.pose().pushMatrix(); g.pose().translate(center - 24, top + 17);
        g.pose().rotate((float) Math.toRadians(ExplorationMath.relative(ExplorationMath.bearing(dx, dz), heading)));
        // Rows widen from one pixel at the tip (y = -5) to a base three pixels each side of the
        // center, forming an arrow that the rotation turns toward the destination.
        for (int y = -5; y <= 4; y++) g.fill(-Math.max(1, (y + 5) / 3), y, Math.max(1, (y + 5) / 3) + 1, y + 1, 0xffffd675);
        g.pose().popMatrix();
      }
      // The up or down mark appears only once the height difference reaches 4 blocks.
      g.text(n.mc.font, String.format(Locale.ROOT, "%.0f m%s", distance, Math.abs(dy) >= 4 ? dy > 0 ? " ↑" : " ↓" : ""), center - 10, top + 13, 0xffd3dcd6);
    }
  }
}
