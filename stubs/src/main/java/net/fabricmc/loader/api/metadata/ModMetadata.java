// Stand-in for Fabric Loader's ModMetadata (NGL stand-in game).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, Version getVersion) {}
