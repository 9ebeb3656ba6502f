// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (NGL stand-in game; not the real class).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A screen: init() adds its widgets for the current size; input goes to the widget under the
 * pointer (clicks, scrolls) or to the focused one (drags, releases, keys, typed characters).
 */
public class Screen {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width, height;
	private final List<AbstractWidget> children = new ArrayList<>();
	private GuiEventListener focused;
	private boolean dragging;

	protected Screen(Component title) { this.title = title; }

	public Component getTitle() { return title; }

	/** Called when the screen is shown or resized: takes the client, its font and the GUI size, then rebuilds the widgets. */
	public void init(int width, int height) {
		minecraft = Minecraft.getInstance();
		font = minecraft.font;
		this.width = width;
		this.height = height;
		rebuildWidgets();
	}

	protected void init() {}

	protected void rebuildWidgets() {
		children.clear();
		setFocused(null);
		dragging = false;
		init();
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		children.add(widget);
		return widget;
	}

	/** The widgets in the order they were added (host: class, getMessage(), bounds, active). */
	public List<AbstractWidget> children() { return Collections.unmodifiableList(children); }

	public void setFocused(GuiEventListener listener) {
		if (focused != null && focused != listener) focused.setFocused(false);
		focused = listener;
		if (listener != null) listener.setFocused(true);
	}

	protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }

	public void tick() {}
	/** Called by Gui.setScreen when another screen replaces this one. */
	public void removed() {}
	public boolean isPauseScreen() { return true; }
	public boolean isInGameUi() { return false; }
	public boolean shouldCloseOnEsc() { return true; }
	public void onClose() { minecraft.gui.setScreen(null); }

	/** Dims what is behind the screen (the world in game, or a plain backdrop without one). */
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		g.fill(0, 0, width, height, minecraft.level == null ? 0xFF1E1E1E : 0x90101010);
	}

	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		for (AbstractWidget widget : List.copyOf(children)) widget.extractRenderState(g, mouseX, mouseY, partialTick);
	}

	private GuiEventListener childAt(double x, double y) {
		for (AbstractWidget widget : List.copyOf(children)) if (widget.isMouseOver(x, y)) return widget;
		return null;
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget widget : List.copyOf(children)) {
			if (!widget.isMouseOver(event.x(), event.y()) || !widget.mouseClicked(event, doubleClick)) continue;
			// The press may have rebuilt the screen; only a widget still on it takes the focus.
			if (children.contains(widget)) {
				setFocused(widget);
				if (event.button() == 0) dragging = true;
			}
			return true;
		}
		return false;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dx, dy);
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0 && dragging) {
			dragging = false;
			if (focused != null) return focused.mouseReleased(event);
		}
		return false;
	}

	public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
		GuiEventListener child = childAt(x, y);
		return child != null && child.mouseScrolled(x, y, horizontal, vertical);
	}

	/** Escape closes; Tab moves the focus among active widgets; other keys go to the focused widget. */
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		if (event.key() == GLFW.GLFW_KEY_TAB) {
			List<AbstractWidget> usable = children.stream().filter(w -> w.active && w.visible).toList();
			if (usable.isEmpty()) return false;
			int at = usable.indexOf(focused), step = event.hasShiftDown() ? -1 : 1;
			setFocused(usable.get(Math.floorMod(at < 0 && step < 0 ? 0 : at + step, usable.size())));
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	public boolean charTyped(CharacterEvent event) { return focused != null && focused.charTyped(event); }
}
