// Stand-in for Minecraft's net.minecraft.server.packs.resources.ReloadableResourceManager (NGL stand-in game; not the real class).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.minecraft.resources.Identifier;

/**
 * Resource packs are the folders and .zip files directly in the resource pack directory that hold
 * assets/; they are searched in name order, the first that has a file wins, and the class path
 * (the mod's own assets) comes last. {@link #reload()} scans the directory again.
 */
public final class ReloadableResourceManager implements ResourceManager {
	private record Pack(Path folder, ZipFile zip) {}

	private final Path directory;
	private volatile List<Pack> packs = List.of();

	public ReloadableResourceManager(Path resourcePackDirectory) {
		directory = resourcePackDirectory;
		reload();
	}

	public synchronized void reload() {
		var found = new ArrayList<Pack>();
		if (Files.isDirectory(directory)) try (Stream<Path> entries = Files.list(directory)) {
			for (Path entry : entries.sorted().toList()) {
				if (Files.isDirectory(entry.resolve("assets"))) found.add(new Pack(entry, null));
				else if (Files.isRegularFile(entry) && entry.toString().endsWith(".zip")) try {
					found.add(new Pack(null, new ZipFile(entry.toFile())));
				} catch (IOException e) {
					System.err.println("Skipping unreadable resource pack " + entry + ": " + e);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		List<Pack> old = packs;
		packs = List.copyOf(found);
		for (Pack pack : old) if (pack.zip != null) try { pack.zip.close(); } catch (IOException ignored) {}
	}

	@Override
	public Optional<Resource> getResource(Identifier id) {
		String name = "assets/" + id.getNamespace() + "/" + id.getPath();
		for (Pack pack : packs) {
			if (pack.zip != null) {
				var entry = pack.zip.getEntry(name);
				if (entry != null && !entry.isDirectory()) return Optional.of(new Resource(() -> pack.zip.getInputStream(entry)));
			} else {
				Path file = pack.folder.resolve(name).normalize();
				if (file.startsWith(pack.folder) && Files.isRegularFile(file)) return Optional.of(new Resource(() -> Files.newInputStream(file)));
			}
		}
		URL url = ReloadableResourceManager.class.getClassLoader().getResource(name);
		return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
	}
}
