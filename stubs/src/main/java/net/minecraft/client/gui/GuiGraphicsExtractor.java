// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor (NGL stand-in game; not the real class).
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayDeque;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Paints GUI drawing straight onto an ARGB frame at the GUI-scaled size, in call order, through
 * the pose stack and inside the current scissor rectangle.
 */
public class GuiGraphicsExtractor {
	public static final int MISSING_TEXTURE = 0xFF7F7F7F, ITEM_PLACEHOLDER = 0xFF8B8B8B;
	private final int width, height;
	private final int[] frame;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
	private final Matrix3x2f inverse = new Matrix3x2f();
	private final ArrayDeque<int[]> scissors = new ArrayDeque<>();
	private Component tooltip;
	private int tooltipX, tooltipY;

	private final int mouseX, mouseY;

	/** The frame must be TYPE_INT_ARGB at the GUI-scaled size; the pointer is in GUI pixels. */
	public GuiGraphicsExtractor(BufferedImage frame, int mouseX, int mouseY) {
		this.mouseX = mouseX; this.mouseY = mouseY;
		if (frame.getType() != BufferedImage.TYPE_INT_ARGB) throw new IllegalArgumentException("Frame must be TYPE_INT_ARGB");
		width = frame.getWidth(); height = frame.getHeight();
		this.frame = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
	}

	public int mouseX() { return mouseX; }
	public int mouseY() { return mouseY; }
	public int guiWidth() { return width; }
	public int guiHeight() { return height; }
	public Matrix3x2fStack pose() { return pose; }
	/** Drawing is immediate, so later calls already cover earlier ones. */
	public void nextStratum() {}

	private interface Shader { int color(float x, float y); }

	/** Paints the local rectangle [x1,x2) x [y1,y2) transformed by the pose, each pixel coloured by the shader. */
	private void paint(float x1, float y1, float x2, float y2, Shader shader) {
		float ax = Math.min(x1, x2), bx = Math.max(x1, x2), ay = Math.min(y1, y2), by = Math.max(y1, y2);
		if (ax == bx || ay == by) return;
		float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
		Vector2f v = new Vector2f();
		for (int i = 0; i < 4; i++) {
			pose.transformPosition(i % 2 == 0 ? ax : bx, i < 2 ? ay : by, v);
			minX = Math.min(minX, v.x); maxX = Math.max(maxX, v.x); minY = Math.min(minY, v.y); maxY = Math.max(maxY, v.y);
		}
		int[] clip = scissors.isEmpty() ? new int[] {0, 0, width, height} : scissors.peek();
		int px0 = Math.max(clip[0], (int) Math.floor(minX)), px1 = Math.min(clip[2], (int) Math.ceil(maxX));
		int py0 = Math.max(clip[1], (int) Math.floor(minY)), py1 = Math.min(clip[3], (int) Math.ceil(maxY));
		if (px0 >= px1 || py0 >= py1) return;
		pose.invert(inverse);
		for (int py = py0; py < py1; py++) for (int px = px0; px < px1; px++) {
			float cx = px + .5f, cy = py + .5f;
			float lx = inverse.m00 * cx + inverse.m10 * cy + inverse.m20, ly = inverse.m01 * cx + inverse.m11 * cy + inverse.m21;
			if (lx >= ax && lx < bx && ly >= ay && ly < by) blend(py * width + px, shader.color(lx, ly));
		}
	}

	/** Source-over blending of a non-premultiplied ARGB colour. */
	private void blend(int index, int color) {
		int a = color >>> 24;
		if (a == 0) return;
		if (a == 255) { frame[index] = color; return; }
		int d = frame[index], da = (d >>> 24) * (255 - a) / 255, oa = a + da, out = oa << 24;
		for (int shift = 0; shift < 24; shift += 8) out |= (((color >> shift & 255) * a + (d >> shift & 255) * da) / oa) << shift;
		frame[index] = out;
	}

	public void fill(int x1, int y1, int x2, int y2, int color) { paint(x1, y1, x2, y2, (x, y) -> color); }

	/** A one-pixel border inside the rectangle at (x, y) of the given size. */
	public void outline(int x, int y, int width, int height, int color) {
		fill(x, y, x + width, y + 1, color);
		fill(x, y + height - 1, x + width, y + height, color);
		fill(x, y + 1, x + 1, y + height - 1, color);
		fill(x + width - 1, y + 1, x + width, y + height - 1, color);
	}

	public void text(Font font, String text, int x, int y, int color) {
		for (int shadowed = 1; shadowed >= 0; shadowed--) {
			int c = shadowed == 1 ? (color & 0xFF000000) | (color & 0xFCFCFC) >> 2 : color, cx = x + shadowed;
			for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), cx += Font.ADVANCE) {
				long mask = font.glyph(text.codePointAt(i));
				int left = cx, top = y + shadowed;
				if (mask != 0) paint(left, top, left + Font.ADVANCE, top + font.lineHeight, (lx, ly) -> (mask >>> ((int) (ly - top) * Font.ADVANCE + (int) (lx - left)) & 1) != 0 ? c : 0);
			}
		}
	}
	public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color); }
	public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color); }
	public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }

	/** Draws the texture's (u0..u1, v0..v1) part, in 0..1 texture space, over the rectangle; missing art is a plain fill. */
	public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1) { blit(texture, x1, y1, x2, y2, u0, u1, v0, v1, -1); }

	/** Draws a regionWidth x regionHeight texel region at (u, v) of a textureWidth x textureHeight texture, stretched to width x height. */
	public void blit(RenderPipelines.Pipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
		blit(texture, x, y, x + width, y + height, u / textureWidth, (u + regionWidth) / textureWidth, v / textureHeight, (v + regionHeight) / textureHeight, -1);
	}

	/** As blit, with every texel multiplied by an ARGB tint (-1 for none). */
	public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1, int tint) {
		AbstractTexture t = Minecraft.getInstance().getTextureManager().getTexture(texture);
		if (t == null || t.isMissing()) { fill(x1, y1, x2, y2, MISSING_TEXTURE); return; }
		paint(x1, y1, x2, y2, (x, y) -> multiply(t.sample(u0 + (x - x1) / (x2 - x1) * (u1 - u0), v0 + (y - y1) / (y2 - y1) * (v1 - v0)), tint));
	}

	private static int multiply(int color, int tint) {
		if (tint == -1) return color;
		int out = 0;
		for (int shift = 0; shift < 32; shift += 8) out |= ((color >>> shift & 255) * (tint >>> shift & 255) / 255) << shift;
		return out;
	}

	/** Items have no art in the stand-in game: a 16x16 placeholder fill. */
	public void item(ItemStack stack, int x, int y) { fill(x, y, x + 16, y + 16, ITEM_PLACEHOLDER); }

	/** Clips later drawing to the rectangle (through the current pose), within any enclosing scissor. */
	public void enableScissor(int x1, int y1, int x2, int y2) {
		Vector2f a = pose.transformPosition(x1, y1, new Vector2f()), b = pose.transformPosition(x2, y2, new Vector2f());
		int[] outer = scissors.isEmpty() ? new int[] {0, 0, width, height} : scissors.peek();
		int left = Math.max(outer[0], Math.round(Math.min(a.x, b.x))), top = Math.max(outer[1], Math.round(Math.min(a.y, b.y)));
		scissors.push(new int[] {left, top, Math.max(left, Math.min(outer[2], Math.round(Math.max(a.x, b.x)))), Math.max(top, Math.min(outer[3], Math.round(Math.max(a.y, b.y))))});
	}

	public void disableScissor() {
		if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
		scissors.pop();
	}

	public boolean containsPointInScissor(int x, int y) {
		int[] c = scissors.peek();
		return c == null || x >= c[0] && x < c[2] && y >= c[1] && y < c[3];
	}

	public void setTooltipForNextFrame(Component text, int x, int y) { tooltip = text; tooltipX = x; tooltipY = y; }

	/** Host: paints the pending tooltip (if any) on top of everything, forgets it and returns its text, or null. */
	public String extractDeferredTooltip() {
		if (tooltip == null) return null;
		Font font = Minecraft.getInstance().font;
		String text = tooltip.getString();
		tooltip = null;
		pose.pushMatrix().identity();
		int w = font.width(text) + 6, h = font.lineHeight + 5;
		int x = Math.max(0, Math.min(tooltipX + 12, width - w)), y = Math.max(0, Math.min(tooltipY - 12, height - h));
		var saved = scissors.clone();
		scissors.clear();
		fill(x, y, x + w, y + h, 0xF0100010);
		outline(x, y, w, h, 0xFF5000FF);
		text(font, text, x + 3, y + 3, 0xFFFFFFFF);
		scissors.addAll(saved);
		pose.popMatrix();
		return text;
	}

	/** The stand-in has no mouse cursor to change. */
	public void requestPointerCursor() {}

	public enum HoveredTextEffects { NONE }

	public WidgetText textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
		return new WidgetText(this, widget.getX(), widget.getY(), widget.getRight(), widget.getBottom());
	}

	/** Draws a widget's label: centred in its bounds and cut to fit between a 2-pixel margin. */
	public record WidgetText(GuiGraphicsExtractor g, int left, int top, int right, int bottom) {
		public void centered(Font font, Component text, int color) {
			String s = font.plainSubstrByWidth(text.getString(), right - left - 4);
			g.centeredText(font, s, (left + right) / 2, (top + bottom - 8) / 2, color);
		}
	}
}
