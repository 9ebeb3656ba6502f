// Stand-in for Minecraft's net.minecraft.locale.Language (NGL stand-in game; not the real class).
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;

/** en_us translations read from assets/<namespace>/lang/en_us.json on the class path. */
public final class Language {
	private static final String[] NAMESPACES = {"minecraft", "ngl"};
	private static volatile Language instance;
	private final Map<String, String> entries;

	private Language(Map<String, String> entries) { this.entries = entries; }

	/**
	 * This stub reads en_us from the class path on first use; in Minecraft the client injects the
	 * language the player selected, so text need not be en_us.
	 */
	public static Language getInstance() {
		Language current = instance;
		if (current != null) return current;
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		return load(context != null ? context : Language.class.getClassLoader());
	}

	/** (Re)reads every en_us.json of the known namespaces visible to the loader (and to this class's loader). */
	public static synchronized Language load(ClassLoader loader) {
		Set<URL> urls = new LinkedHashSet<>();
		for (ClassLoader cl : new ClassLoader[] {loader, Language.class.getClassLoader()}) {
			if (cl == null) continue;
			for (String ns : NAMESPACES) {
				try { urls.addAll(Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json"))); }
				catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
			}
		}
		Map<String, String> entries = new HashMap<>();
		for (URL url : urls) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				// Values are stored exactly as written, whereas Minecraft rewrites %d and %f
				// placeholders to %s when it loads a language file.
				JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
			} catch (Exception e) { throw new IllegalStateException("Cannot read " + url, e); }
		}
		return instance = new Language(Map.copyOf(entries));
	}

	public boolean has(String key) { return entries.containsKey(key); }
	public String getOrDefault(String key) { return getOrDefault(key, key); }
	public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }
}
