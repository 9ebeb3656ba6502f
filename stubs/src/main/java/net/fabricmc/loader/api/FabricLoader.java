// Stand-in for Fabric Loader's FabricLoader (NGL stand-in game): reads fabric.mod.json, creates and calls the entrypoints.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
	private static FabricLoader instance;
	private final Path gameDir;
	private final JsonObject mod;

	private FabricLoader(Path gameDir) throws IOException {
		this.gameDir = gameDir;
		try (var in = new InputStreamReader(FabricLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** Called once by the stand-in game before the entrypoints run. */
	public static FabricLoader start(Path gameDir) throws IOException {
		return instance = new FabricLoader(gameDir);
	}

	/**
	 * Gives null until start has run, unlike Fabric Loader, whose instance always exists.
	 */
	public static FabricLoader getInstance() {
		return instance;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	/**
	 * Knows only the mod in fabric.mod.json, so ids such as minecraft give empty, unlike Fabric
	 * Loader.
	 */
	public Optional<ModContainer> getModContainer(String id) {
		if (!mod.get("id").getAsString().equals(id)) return Optional.empty();
		return Optional.of(new ModContainer(new ModMetadata(id, new Version(mod.get("version").getAsString()))));
	}

	/** Creates every entrypoint of that kind named in fabric.mod.json. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> list = new ArrayList<>();
		JsonObject points = mod.getAsJsonObject("entrypoints");
		if (points == null || !points.has(key)) return list;
		for (JsonElement name : points.getAsJsonArray(key)) {
			try {
				list.add(type.cast(Class.forName(name.getAsString(), true, FabricLoader.class.getClassLoader()).getDeclaredConstructor().newInstance()));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create entrypoint " + name, e);
			}
		}
		return list;
	}
}
