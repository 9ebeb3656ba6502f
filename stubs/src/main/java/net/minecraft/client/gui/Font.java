// Stand-in for Minecraft's net.minecraft.client.gui.Font (NGL stand-in game; not the real class).
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

/** A fixed-width font: every character advances 6 pixels, lines are 9 pixels. */
public class Font {
	public static final int ADVANCE = 6;
	public final int lineHeight = 9;
	private final ConcurrentHashMap<Integer, Long> glyphs = new ConcurrentHashMap<>();

	public int width(String text) { return ADVANCE * text.codePointCount(0, text.length()); }
	public int width(Component text) { return width(text.getString()); }

	/** The longest prefix of text that is at most maxWidth pixels wide. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		int count = Math.max(0, maxWidth / ADVANCE);
		return text.codePointCount(0, text.length()) <= count ? text : text.substring(0, text.offsetByCodePoints(0, count));
	}

	/**
	 * The glyph of a character as a 6x9 bitmask (bit row*6+col). It is drawn with the system's
	 * monospaced font; a character that font cannot show is a plain 5x7 block.
	 */
	public long glyph(int codepoint) {
		return glyphs.computeIfAbsent(codepoint, cp -> {
			if (Character.isWhitespace(cp)) return 0L;
			long mask = 0;
			try {
				BufferedImage cell = new BufferedImage(ADVANCE, lineHeight, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = cell.createGraphics();
				java.awt.Font awt = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
				if (awt.canDisplay(cp)) { g.setFont(awt); g.drawString(new String(Character.toChars(cp)), 0, 7); }
				g.dispose();
				for (int y = 0; y < lineHeight; y++) for (int x = 0; x < ADVANCE; x++) if ((cell.getRGB(x, y) >>> 24) >= 96) mask |= 1L << (y * ADVANCE + x);
			} catch (Throwable e) { mask = 0; }
			if (mask == 0) for (int y = 1; y < 8; y++) for (int x = 0; x < 5; x++) mask |= 1L << (y * ADVANCE + x);
			return mask;
		});
	}
}
