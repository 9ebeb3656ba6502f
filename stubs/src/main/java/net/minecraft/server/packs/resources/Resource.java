// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource (NGL stand-in game; not the real class).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public final class Resource {
	public interface Opener { InputStream open() throws IOException; }

	private final Opener opener;

	public Resource(Opener opener) { this.opener = opener; }

	public InputStream open() throws IOException { return opener.open(); }
}
