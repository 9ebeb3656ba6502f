// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent (NGL stand-in game; not the real class).
package net.minecraft.client.input;

/** A mouse button event at GUI-pixel coordinates; button 0 left, 1 right, 2 middle. */
public record MouseButtonEvent(double x, double y, int button) {}
