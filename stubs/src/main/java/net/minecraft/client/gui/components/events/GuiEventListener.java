// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener (NGL stand-in game; not the real class).
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Something on a screen that takes input; every handler returns whether it used the event. */
public interface GuiEventListener {
	default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }
	default boolean mouseDragged(MouseButtonEvent event, double dx, double dy) { return false; }
	default boolean mouseReleased(MouseButtonEvent event) { return false; }
	default boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }
	default boolean keyPressed(KeyEvent event) { return false; }
	default boolean charTyped(CharacterEvent event) { return false; }
	default boolean isMouseOver(double x, double y) { return false; }
	void setFocused(boolean focused);
	boolean isFocused();
}
