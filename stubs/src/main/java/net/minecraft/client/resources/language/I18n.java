// Stand-in for Minecraft's net.minecraft.client.resources.language.I18n (NGL stand-in game; not the real class).
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public final class I18n {
	private I18n() {}

	/** The en_us text for the key (the key itself when unknown), formatted with %s-style arguments. */
	public static String get(String key, Object... args) {
		String format = Language.getInstance().getOrDefault(key);
		if (args.length == 0) return format;
		try { return String.format(format, args); } catch (IllegalFormatException e) { return format; }
	}
}
