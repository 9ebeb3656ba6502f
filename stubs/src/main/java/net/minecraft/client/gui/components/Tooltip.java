// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip (NGL stand-in game; not the real class).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text a widget shows next to the pointer while hovered. */
public record Tooltip(Component message) {
	public static Tooltip create(Component message) { return new Tooltip(message); }
}
