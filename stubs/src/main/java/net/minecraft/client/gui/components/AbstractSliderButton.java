// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton (NGL stand-in game; not the real class).
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A horizontal slider over value 0..1; the handle spans 8 pixels, so the track runs from x+4 to x+width-4. */
public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.value = value;
	}

	protected abstract void updateMessage();
	protected abstract void applyValue();

	private void setValue(double next) {
		double old = value;
		value = Math.clamp(next, 0.0, 1.0);
		if (old != value) applyValue();
		updateMessage();
	}

	private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + 4)) / (width - 8)); }

	@Override public void onClick(MouseButtonEvent event, boolean doubleClick) { setValueFromMouse(event.x()); }
	@Override protected void onDrag(MouseButtonEvent event, double dx, double dy) { setValueFromMouse(event.x()); }

	@Override public boolean keyPressed(KeyEvent event) {
		int step = event.key() == GLFW.GLFW_KEY_LEFT ? -1 : event.key() == GLFW.GLFW_KEY_RIGHT ? 1 : 0;
		if (step == 0 || !active) return false;
		setValue(value + step / (double) (width - 8));
		return true;
	}

	/**
	 * Plain fills stand in for the slider sprites that Minecraft draws.
	 */
	@Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		g.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFF000000);
		g.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF3F3F3F);
		int handle = getX() + (int) (value * (width - 8));
		g.fill(handle, getY(), handle + 8, getBottom(), !active ? 0xFF2A2A2A : isHovered ? 0xFFC0C0C0 : 0xFF8F8F8F);
		extractDefaultLabel(g.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
		handleCursor(g);
	}
}
