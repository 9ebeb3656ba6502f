// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (NGL stand-in game; not the real class).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field with a cursor, a maximum length (32 unless set) and a responder told every change. */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32, cursor, offset;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() { return value; }
	public void setResponder(Consumer<String> responder) { this.responder = responder; }

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) change(value.substring(0, maxLength), Math.min(cursor, maxLength));
	}

	public void setValue(String text) { String v = text.length() > maxLength ? text.substring(0, maxLength) : text; change(v, v.length()); }

	private void change(String next, int at) {
		// In this stub the responder hears only real changes, unlike Minecraft's setValue, which
		// calls it even when the text stays the same.
		boolean changed = !next.equals(value);
		value = next;
		cursor = Math.clamp(at, 0, next.length());
		if (changed && responder != null) responder.accept(next);
	}

	/** Inserts text at the cursor, cut to the room left under the maximum length. */
	public void insertText(String text) {
		String room = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
		change(value.substring(0, cursor) + room + value.substring(cursor), cursor + room.length());
	}

	private int inner() { return width - 8; }

	@Override public void onClick(MouseButtonEvent event, boolean doubleClick) {
		int column = (int) Math.round((event.x() - getX() - 4) / Font.ADVANCE);
		cursor = Math.clamp(value.offsetByCodePoints(offset, Math.clamp(column, 0, value.codePointCount(offset, value.length()))), 0, value.length());
	}

	/**
	 * Only one-step edits and moves are handled in this stub, unlike Minecraft's EditBox, which
	 * also has selection, clipboard shortcuts and word jumps.
	 */
	@Override public boolean keyPressed(KeyEvent event) {
		if (!active || !isFocused()) return false;
		int n = value.length();
		switch (event.key()) {
			case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor > 0) { int from = value.offsetByCodePoints(cursor, -1); change(value.substring(0, from) + value.substring(cursor), from); } }
			case GLFW.GLFW_KEY_DELETE -> { if (cursor < n) change(value.substring(0, cursor) + value.substring(value.offsetByCodePoints(cursor, 1)), cursor); }
			case GLFW.GLFW_KEY_LEFT -> { if (cursor > 0) cursor = value.offsetByCodePoints(cursor, -1); }
			case GLFW.GLFW_KEY_RIGHT -> { if (cursor < n) cursor = value.offsetByCodePoints(cursor, 1); }
			case GLFW.GLFW_KEY_HOME -> cursor = 0;
			case GLFW.GLFW_KEY_END -> cursor = n;
			default -> { return false; }
		}
		return true;
	}

	@Override public boolean charTyped(CharacterEvent event) {
		if (!active || !isFocused() || Character.isISOControl(event.codepoint()) || event.codepoint() == '§') return false;
		insertText(Character.toString(event.codepoint()));
		return true;
	}

	@Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		g.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		g.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
		offset = Math.min(offset, cursor);
		while (font.width(value.substring(offset, cursor)) > inner()) offset = value.offsetByCodePoints(offset, 1);
		int textX = getX() + 4, textY = getY() + (height - 8) / 2;
		g.text(font, font.plainSubstrByWidth(value.substring(offset), inner()), textX, textY, active ? 0xFFE0E0E0 : 0xFF707070);
		if (isFocused()) {
			int cx = textX + font.width(value.substring(offset, cursor));
			g.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
		}
		handleCursor(g);
	}
}
