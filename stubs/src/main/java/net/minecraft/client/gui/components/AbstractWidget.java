// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget (NGL stand-in game; not the real class).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A rectangular widget with a label; left clicks inside it while active reach onClick. */
public abstract class AbstractWidget implements GuiEventListener {
	private int x, y;
	protected int width, height;
	private Component message;
	private Tooltip tooltip;
	private boolean focused;
	protected boolean isHovered;
	public boolean active = true, visible = true;

	public AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getRight() { return x + width; }
	public int getBottom() { return y + height; }
	public Component getMessage() { return message; }
	public void setMessage(Component message) { this.message = message; }
	public Tooltip getTooltip() { return tooltip; }
	public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
	@Override public boolean isFocused() { return focused; }
	@Override public void setFocused(boolean focused) { this.focused = focused; }
	public boolean isHovered() { return isHovered; }
	public boolean isHoveredOrFocused() { return isHovered || focused; }

	@Override public boolean isMouseOver(double mx, double my) { return visible && mx >= x && my >= y && mx < x + width && my < y + height; }

	/** Updates hover from the pointer, draws the widget and queues its tooltip while hovered. */
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		if (!visible) return;
		isHovered = g.containsPointInScissor(mouseX, mouseY) && isMouseOver(mouseX, mouseY);
		extractWidgetRenderState(g, mouseX, mouseY, partialTick);
		if (isHovered && tooltip != null) g.setTooltipForNextFrame(tooltip.message(), mouseX, mouseY);
	}

	protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

	protected void handleCursor(GuiGraphicsExtractor g) { if (isHovered && active) g.requestPointerCursor(); }

	protected void extractDefaultLabel(GuiGraphicsExtractor.WidgetText text) {
		text.centered(net.minecraft.client.Minecraft.getInstance().font, message, active ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	@Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
		// No click sound plays in this stub, unlike Minecraft, whose widgets play one before
		// onClick.
		onClick(event, doubleClick);
		return true;
	}
	@Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (event.button() != 0) return false;
		onDrag(event, dx, dy);
		return true;
	}
	@Override public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() != 0) return false;
		onRelease(event);
		return true;
	}
	public void onClick(MouseButtonEvent event, boolean doubleClick) {}
	protected void onDrag(MouseButtonEvent event, double dx, double dy) {}
	public void onRelease(MouseButtonEvent event) {}
}
