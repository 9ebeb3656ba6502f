// Stand-in for Minecraft's in-game GUI state (NGL stand-in game): the open screen, the loading overlay and the HUD flags.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class Gui {
	private final Minecraft minecraft;
	private Screen screen;
	private LoadingOverlay overlay;
	public final Hud hud = new Hud();

	/** The overlay shown while resources reload. */
	public static final class LoadingOverlay {
		int ticks = 1;
	}

	public static final class Hud {
		private boolean hidden;
		public Component overlayMessage;

		public boolean isHidden() { return hidden; }
		public void toggle() { hidden = !hidden; }

		public void setOverlayMessage(Component message, boolean animate) {
			overlayMessage = message;
			System.out.println("[hud] " + message.getString());
		}
	}

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Screen screen() { return screen; }
	public LoadingOverlay overlay() { return overlay; }

	public void setScreen(Screen next) {
		Screen previous = screen;
		screen = next;
		if (previous != null && previous != next) previous.removed();
		if (next != null) next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
	}

	/** Shows the loading overlay for one tick, as a resource reload does. */
	public void startReload() {
		overlay = new LoadingOverlay();
	}

	public void tick() {
		if (overlay != null && overlay.ticks-- <= 0) overlay = null;
	}
}
