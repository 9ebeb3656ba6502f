// Stand-in for Minecraft's net.minecraft.client.input.CharacterEvent (NGL stand-in game; not the real class).
package net.minecraft.client.input;

/** One typed character (a Unicode code point) with GLFW modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {}
