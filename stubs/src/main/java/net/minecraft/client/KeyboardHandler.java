// Stand-in for Minecraft's KeyboardHandler (NGL stand-in game): gives a key to the open screen, or handles F1/F5 and clicks the mappings bound to it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
	private final Minecraft minecraft;

	public KeyboardHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void keyPress(long window, int action, KeyEvent event) {
		if (action != GLFW.GLFW_PRESS) return;
		Screen screen = minecraft.gui.screen();
		if (screen != null) {
			screen.keyPressed(event);
			return;
		}
		if (event.key() == GLFW.GLFW_KEY_F1) minecraft.gui.hud.toggle();
		if (event.key() == GLFW.GLFW_KEY_F5) minecraft.options.setCameraType(minecraft.options.getCameraType().cycle());
		KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(event.key()));
	}
}
