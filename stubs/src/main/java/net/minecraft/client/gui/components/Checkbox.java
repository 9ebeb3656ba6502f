// Stand-in for Minecraft's net.minecraft.client.gui.components.Checkbox (NGL stand-in game; not the real class).
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A 17-pixel box with its label to the right; pressing it flips the selection and reports it. */
public class Checkbox extends AbstractWidget {
	private static final int BOX = 17;
	public interface OnValueChange { void onValueChange(Checkbox checkbox, boolean value); }
	private final Font font;
	private final OnValueChange onValueChange;
	private boolean selected;

	private Checkbox(int x, int y, Component message, Font font, boolean selected, OnValueChange onValueChange) {
		super(x, y, BOX + 4 + font.width(message), BOX, message);
		this.font = font; this.selected = selected; this.onValueChange = onValueChange;
	}

	public static Builder builder(Component message, Font font) { return new Builder(message, font); }

	public boolean selected() { return selected; }

	private void toggle() {
		selected = !selected;
		if (onValueChange != null) onValueChange.onValueChange(this, selected);
	}

	@Override public void onClick(MouseButtonEvent event, boolean doubleClick) { toggle(); }

	@Override public boolean keyPressed(KeyEvent event) {
		// Keypad Enter does nothing in this stub, unlike Minecraft, whose buttons and checkboxes
		// also accept it.
		if (!active || event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_SPACE) return false;
		toggle();
		return true;
	}

	/**
	 * Plain fills stand in for the checkbox sprites that Minecraft draws.
	 */
	@Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		g.fill(getX(), getY(), getX() + BOX, getY() + BOX, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		g.fill(getX() + 1, getY() + 1, getX() + BOX - 1, getY() + BOX - 1, active ? 0xFF000000 : 0xFF2A2A2A);
		if (selected) g.fill(getX() + 4, getY() + 4, getX() + BOX - 4, getY() + BOX - 4, active ? 0xFFE0E0E0 : 0xFF707070);
		g.text(font, getMessage(), getX() + BOX + 4, getY() + (BOX - 8) / 2, active ? 0xFFE0E0E0 : 0xFFA0A0A0);
		handleCursor(g);
	}

	public static final class Builder {
		private final Component message;
		private final Font font;
		private int x, y;
		private boolean selected;
		private OnValueChange onValueChange;

		private Builder(Component message, Font font) { this.message = message; this.font = font; }

		public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
		public Builder selected(boolean selected) { this.selected = selected; return this; }
		public Builder onValueChange(OnValueChange onValueChange) { this.onValueChange = onValueChange; return this; }
		public Checkbox build() { return new Checkbox(x, y, message, font, selected, onValueChange); }
	}
}
