// Stand-in for Minecraft's net.minecraft.client.gui.components.Button (NGL stand-in game; not the real class).
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A push button: a click, Enter or Space while focused runs its OnPress. */
public class Button extends AbstractWidget {
	public interface OnPress { void onPress(Button button); }
	public interface CreateNarration { String createNarrationMessage(Button button); }
	protected static final CreateNarration DEFAULT_NARRATION = b -> b.getMessage().getString();
	protected final OnPress onPress;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public void onPress() { onPress.onPress(this); }
	@Override public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(); }

	@Override public boolean keyPressed(KeyEvent event) {
		if (!active || event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_SPACE && event.key() != GLFW.GLFW_KEY_KP_ENTER) return false;
		onPress();
		return true;
	}

	@Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		extractContents(g, mouseX, mouseY, partialTick);
		handleCursor(g);
	}

	protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		extractDefaultSprite(g);
		extractDefaultLabel(g.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
	}

	/** The button art is missing in the stand-in game: a plain fill with a border, lighter when hovered. */
	protected void extractDefaultSprite(GuiGraphicsExtractor g) {
		g.fill(getX(), getY(), getRight(), getBottom(), !active ? 0xFF2A2A2A : isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
		g.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, !active ? 0xFF3F3F3F : isHoveredOrFocused() ? 0xFF7A86B0 : 0xFF6F6F6F);
	}
}
