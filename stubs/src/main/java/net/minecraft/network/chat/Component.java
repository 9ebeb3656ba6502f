// Stand-in for Minecraft's net.minecraft.network.chat.Component (NGL stand-in game; not the real class).
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.client.resources.language.I18n;

/** A literal or translatable text; translations resolve through Language when read. */
public class Component {
	private final String text, key;
	private final Object[] args;

	private Component(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

	public static Component literal(String text) { return new Component(text, null, null); }
	public static Component empty() { return literal(""); }
	public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

	public String getString() {
		if (key == null) return text;
		Object[] plain = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
		// This stub formats through String.format, whereas Minecraft's translatable text
		// substitutes only %s and %n$s placeholders itself.
		return I18n.get(key, plain);
	}

	@Override public String toString() { return getString(); }
	@Override public boolean equals(Object o) { return o instanceof Component c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key) && Arrays.equals(args, c.args); }
	@Override public int hashCode() { return java.util.Objects.hash(text, key, Arrays.hashCode(args)); }
}
