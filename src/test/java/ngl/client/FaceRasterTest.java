/*
 * Checks FaceRaster.render, which draws lists of painted quads into a 16×16 ARGB array in
 * row-major order. A Paint pairs a texture with a tint and quads. These tests use 1×1 textures, so
 * every sample has one colour and only placement, depth and blending vary. The cases cover empty
 * or degenerate geometry, fitting the larger extent into the grid, tinting, depth order within and
 * across paints, alpha skipping and blending, and the extra pixels drawn for a collar colour, the
 * flag and dark faces.
 */
package ngl.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import ngl.client.FaceRaster.*;

class FaceRasterTest {
    static final int WHITE = 0xFFFFFFFF, OUTLINE = 0xaa71828c;
    /**
     * Rectangle from the origin to (x1, y1) at depth z, with texture coordinates spanning 0..1.
     */
    static Quad quad(float x1, float y1, float z) {
        return new Quad(new Vertex(0, 0, z, 0, 0), new Vertex(x1, 0, z, 1, 0), new Vertex(x1, y1, z, 1, 1), new Vertex(0, y1, z, 0, 1));
    }
    static Paint paint(int argb, int tint, Quad... quads) {
        var image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB); image.setRGB(0, 0, argb);
        return new Paint(image, tint, List.of(quads));
    }
    static int at(int[] rgba, int x, int y) { return rgba[y * 16 + x]; }
    /**
     * Renders with collar colour 0 and the flag false.
     */
    static int[] one(Paint... paints) { return FaceRaster.render(List.of(paints), 0, false); }

    @Test void emptyOrFlatGeometryIsTransparent() {
        assertArrayEquals(new int[256], FaceRaster.render(List.of(), 0x123456, true));
        // A quad with zero height, or with a width of 0.0001, covers no pixels.
        assertArrayEquals(new int[256], one(paint(WHITE, WHITE, quad(1, 0, 0))));
        assertArrayEquals(new int[256], one(paint(WHITE, WHITE, quad(0.0001f, 1, 0))));
    }

    @Test void fitsLargerExtentAndTints() {
        int[] r = one(paint(0xFFFF0000, WHITE, quad(1, 1, 0)));
        // A unit square fills columns and rows 1..14, leaving the outer ring at 0 for this colour.
        for (int[] p : new int[][]{{1, 1}, {8, 8}, {14, 14}, {1, 14}}) assertEquals(0xFFFF0000, at(r, p[0], p[1]));
        for (int[] p : new int[][]{{0, 8}, {15, 8}, {8, 0}, {8, 15}}) assertEquals(0, at(r, p[0], p[1]));
        // The tint multiplies the texel's colour channels, and the texel's opaque alpha is kept
        // although the tint's alpha is 0.
        assertEquals(0xFF80FF80, at(one(paint(WHITE, 0x0080FF80, quad(1, 1, 0))), 8, 8));
        r = one(paint(WHITE, WHITE, quad(2, 1, 0)));
        // A 2×1 quad fits its width to the grid, so its height spans only the middle rows: row 5
        // is covered, rows 2 and 13 are not.
        assertEquals(WHITE, at(r, 1, 8)); assertEquals(WHITE, at(r, 8, 5)); assertEquals(0, at(r, 8, 2)); assertEquals(0, at(r, 8, 13));
        // With the extra arguments .5 and 1, the square no longer reaches row 2 but does reach the
        // bottom row.
        r = FaceRaster.render(List.of(paint(WHITE, WHITE, quad(1, 1, 0))), 0, false, .5, 1);
        assertEquals(0, at(r, 8, 2)); assertEquals(WHITE, at(r, 8, 15));
        r = FaceRaster.render(List.of(paint(WHITE, WHITE, quad(2, 1, 0))), 0, false, 1, .5);
        assertEquals(WHITE, at(r, 0, 8)); assertEquals(WHITE, at(r, 8, 2));
    }

    @Test void depthRules() {
        int red = 0xFFFF0000, blue = 0xFF0000FF;
        // Two overlapping quads of the same paint give red in either order.
        assertEquals(red, at(one(paint(WHITE, red, quad(1, 1, 1), quad(1, 1, 0))), 8, 8));
        assertEquals(red, at(one(paint(WHITE, red, quad(1, 1, 0), quad(1, 1, 1))), 8, 8));
        // At equal depth, the later paint overwrites the earlier one.
        assertEquals(blue, at(one(paint(red, WHITE, quad(1, 1, 0)), paint(blue, WHITE, quad(1, 1, 0))), 8, 8));
        // A lower z wins: red at 0 stays over blue at 1, while blue at -1 replaces red.
        assertEquals(red, at(one(paint(red, WHITE, quad(1, 1, 0)), paint(blue, WHITE, quad(1, 1, 1))), 8, 8));
        assertEquals(blue, at(one(paint(red, WHITE, quad(1, 1, 0)), paint(blue, WHITE, quad(1, 1, -1))), 8, 8));
    }

    @Test void alphaSkipBlendAndTranslucentDepth() {
        // Texels with very low alpha, such as 0x0F, are skipped entirely.
        assertEquals(0, at(one(paint(0x0FFFFFFF, WHITE, quad(1, 1, 0))), 8, 8));
        assertEquals(0x80FF0000, at(one(paint(0x80FF0000, WHITE, quad(1, 1, 0))), 8, 8));
        // Half-alpha red over opaque blue: red becomes 255 × 128/255 = 0x80, blue 255 × 127/255 =
        // 0x7F, and alpha stays opaque.
        assertEquals(0xFF80007F, at(one(paint(0xFF0000FF, WHITE, quad(1, 1, 0)), paint(0x80FF0000, WHITE, quad(1, 1, 0))), 8, 8));
        // The translucent pixel still writes depth, so the opaque blue behind it at z 1 is not
        // drawn.
        assertEquals(0x80FF0000, at(one(paint(0x80FF0000, WHITE, quad(1, 1, 0)), paint(0xFF0000FF, WHITE, quad(1, 1, 1))), 8, 8));
    }

    @Test void collarBabyAndOutline() {
        int[] r = FaceRaster.render(List.of(paint(WHITE, WHITE, quad(2, 1, 0))), 0x123456, true);
        // With the flag set, row 15 holds the collar colour for x 3..12 and row 14 above it holds
        // the outline colour.
        for (int x = 3; x < 13; x++) { assertEquals(0xFF123456, at(r, x, 15)); assertEquals(OUTLINE, at(r, x, 14)); }
        assertEquals(OUTLINE, at(r, 2, 15)); assertEquals(OUTLINE, at(r, 13, 15));
        assertEquals(0, at(r, 1, 15)); assertEquals(0, at(r, 3, 13)); assertEquals(0, at(r, 2, 14));
        // The flag also sets column 15, rows 0 and 1, to 0xFFF5DF99.
        assertEquals(0xFFF5DF99, at(r, 15, 0)); assertEquals(0xFFF5DF99, at(r, 15, 1)); assertEquals(0, at(r, 14, 0));
        r = one(paint(0xFF303030, WHITE, quad(1, 1, 0)));
        // An opaque dark face gains an outline on its border pixels, but not on the corner (0, 0).
        assertEquals(OUTLINE, at(r, 0, 8)); assertEquals(OUTLINE, at(r, 8, 15)); assertEquals(0, at(r, 0, 0));
        assertEquals(0xFF303030, at(r, 1, 8));
        r = one(paint(0x80000000, WHITE, quad(1, 1, 0)));
        // A half-transparent black face gets no outline.
        assertEquals(0, at(r, 0, 8));
        r = FaceRaster.render(List.of(paint(0x11FFFFFF, WHITE, quad(1, 1, 0))), 0x123456, false);
        // With the flag off, a collar colour is not drawn, and the face keeps its own colour on
        // row 14.
        assertEquals(0x11FFFFFF, at(r, 5, 14));
    }
}
