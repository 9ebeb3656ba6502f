/*
 * Turns textured quads into a 16x16 ARGB pixel array for an icon. render takes the bounds of all
 * vertices, may crop them, and scales the larger side to 14 pixels centered on pixel 8. Each quad
 * is split into two triangles for triangle, which interpolates depth and texture position, samples
 * the paint's image, applies the tint and blends over earlier pixels. After that, render adds the
 * collar and baby marks and an outline pass. Empty or flat geometry yields an all-transparent
 * array.
 */
package ngl.client;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

/**
 * Rasterizes textured quads into a 16x16 icon, with depth testing, alpha
 * blending and a dark outline around dark opaque pixels.
 */
final class FaceRaster {
  static final int SIZE = 16;
  /**
   * x and y are screen-plane coordinates; z is depth, where a smaller value is nearer; u and v are
   * fractions of the image size.
   */
  record Vertex(float x, float y, float z, float u, float v) {}
  record Quad(Vertex a, Vertex b, Vertex c, Vertex d) {}
  record Paint(BufferedImage image, int tint, List<Quad> geometry) {}

  static int[] render(List<Paint> paints, int collar, boolean baby) {
    return render(paints, collar, baby, 1.0, 1.0);
  }

  static int[] render(List<Paint> paints, int collar, boolean baby, double upperFraction,
      double horizontalFraction) {
    int[] rgba = new int[SIZE * SIZE];
    double minX = Double.POSITIVE_INFINITY, minY = minX, maxX = Double.NEGATIVE_INFINITY, maxY = maxX;
    for (var paint : paints) for (var q : paint.geometry) for (var v : List.of(q.a, q.b, q.c, q.d)) {
      minX = Math.min(minX, v.x); maxX = Math.max(maxX, v.x); minY = Math.min(minY, v.y); maxY = Math.max(maxY, v.y);
    }
    // With no vertices, or bounds thinner than 0.001 in either direction, nothing can be scaled,
    // so the empty array is returned.
    if (!Double.isFinite(minX) || maxX - minX < .001 || maxY - minY < .001) return rgba;
    // Keep only the given share of the height from minY, and a centered share
    // of the width.
    maxY = minY + (maxY - minY) * upperFraction;
    double cx0 = (minX + maxX) / 2.0; double halfWidth = (maxX - minX) * horizontalFraction / 2.0;
    minX = cx0 - halfWidth; maxX = cx0 + halfWidth;
    // Fit the larger extent into 14 pixels.
    double scale = 14.0 / Math.max(maxX - minX, maxY - minY);
    double cx = (minX + maxX) / 2.0, cy = (minY + maxY) / 2.0;
    float[] depth = new float[SIZE * SIZE]; Arrays.fill(depth, Float.POSITIVE_INFINITY);
    for (var paint : paints) {
      // Each paint has its own depth buffer: within one paint the nearest face
      // wins, while a later paint at equal depth draws over earlier ones.
      float[] layer = new float[SIZE * SIZE]; Arrays.fill(layer, Float.POSITIVE_INFINITY);
      for (var q : paint.geometry) {
        triangle(rgba, depth, layer, paint, q.a, q.b, q.c, scale, cx, cy);
        triangle(rgba, depth, layer, paint, q.a, q.c, q.d, scale, cx, cy);
      }
    }
    // Collar strip along the bottom row; baby marker in the top-right corner.
    if (collar != 0) for (int x = 3; x < 13; x++) rgba[240 + x] = 0xff000000 | collar;
    if (baby) { rgba[15] = 0xfff5df99; rgba[31] = 0xfff5df99; }
    // Outline tests read this copy, so new outline pixels never spread further.
    int[] original = rgba.clone();
    int[] outlineX = {-1, 1, 0, 0}, outlineY = {0, 0, -1, 1};
    for (int y = 0; y < SIZE; y++) for (int x = 0; x < SIZE; x++) {
      // Only near-transparent pixels (alpha 16 or less) can become outline, and only next to an
      // opaque pixel (alpha over 128) whose average channel is below 65.
      int index = y * SIZE + x; if (original[index] >>> 24 > 16) continue;
      for (int direction = 0; direction < 4; direction++) {
        int nx = x + outlineX[direction], ny = y + outlineY[direction];
        if (nx < 0 || ny < 0 || nx >= SIZE || ny >= SIZE) continue;
        int source = original[ny * SIZE + nx];
        if (source >>> 24 > 128 && (((source >> 16 & 255) + (source >> 8 & 255) + (source & 255)) / 3) < 65) {
          rgba[index] = 0xaa71828c; break;
        }
      }
    }
    return rgba;
  }

  private static void triangle(int[] out, float[] depth, float[] layer, Paint paint, Vertex a, Vertex b, Vertex c, double scale, double cx, double cy) {
    double ax = (a.x - cx) * scale + 8; double ay = (a.y - cy) * scale + 8;
    double bx = (b.x - cx) * scale + 8; double by = (b.y - cy) * scale + 8;
    double cpx = (c.x - cx) * scale + 8; double cpy = (c.y - cy) * scale + 8;
    // This is twice the triangle's signed area; near zero the triangle is degenerate and the
    // weights below would blow up.
    double denominator = (by - cpy) * (ax - cpx) + (cpx - bx) * (ay - cpy);
    if (Math.abs(denominator) < 1e-6) return;
    int left = Math.max(0, (int) Math.floor(Math.min(ax, Math.min(bx, cpx))));
    int right = Math.min(15, (int) Math.ceil(Math.max(ax, Math.max(bx, cpx))));
    int top = Math.max(0, (int) Math.floor(Math.min(ay, Math.min(by, cpy))));
    int bottom = Math.min(15, (int) Math.ceil(Math.max(ay, Math.max(by, cpy))));
    for (int y = top; y <= bottom; y++) for (int x = left; x <= right; x++) {
      // Barycentric weights are taken at pixel centers; the small negative tolerance lets the two
      // triangles of a quad meet without gaps along their shared edge.
      double w0 = ((by - cpy) * (x + .5 - cpx) + (cpx - bx) * (y + .5 - cpy)) / denominator;
      double w1 = ((cpy - ay) * (x + .5 - cpx) + (ax - cpx) * (y + .5 - cpy)) / denominator;
      double w2 = 1 - w0 - w1; if (w0 < -1e-4 || w1 < -1e-4 || w2 < -1e-4) continue;
      float z = (float) (w0 * a.z + w1 * b.z + w2 * c.z); int index = y * SIZE + x;
      // Epsilons keep coplanar faces stable: inside one paint the nearer face
      // wins, while coplanar faces of different paints overwrite by paint order.
      if (z > depth[index] + 1e-4) continue;
      if (z >= layer[index] - 1e-4) continue;
      double u = w0 * a.u + w1 * b.u + w2 * c.u, v = w0 * a.v + w1 * b.v + w2 * c.v;
      int sx = Math.clamp((int) (u * paint.image.getWidth()), 0, paint.image.getWidth() - 1);
      int sy = Math.clamp((int) (v * paint.image.getHeight()), 0, paint.image.getHeight() - 1);
      int color = paint.image.getRGB(sx, sy); int alpha = color >>> 24;
      // Skipped texels write neither color nor depth, so faces behind cut-out areas still show.
      if (alpha < 16) continue;
      // The tint scales each channel, e.g. red 200 with tint red 128 gives 100.
      int red = (color >> 16 & 255) * (paint.tint >> 16 & 255) / 255;
      int green = (color >> 8 & 255) * (paint.tint >> 8 & 255) / 255;
      int blue = (color & 255) * (paint.tint & 255) / 255;
      int destination = out[index]; int destinationAlpha = destination >>> 24;
      // Source-over blending: alpha 128 over an opaque pixel gives 128 + 255 * 127 / 255 = 255,
      // and color channels are weighted by each side's share.
      int newAlpha = alpha + destinationAlpha * (255 - alpha) / 255;
      if (newAlpha > 0) {
        red = (red * alpha + (destination >> 16 & 255) * destinationAlpha * (255 - alpha) / 255) / newAlpha;
        green = (green * alpha + (destination >> 8 & 255) * destinationAlpha * (255 - alpha) / 255) / newAlpha;
        blue = (blue * alpha + (destination & 255) * destinationAlpha * (255 - alpha) / 255) / newAlpha;
      }
      out[index] = newAlpha << 24 | red << 16 | green << 8 | blue;
      depth[index] = z; layer[index] = z;
    }
  }
}
