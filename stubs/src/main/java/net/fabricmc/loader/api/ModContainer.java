// Stand-in for Fabric Loader's ModContainer (NGL stand-in game).
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public record ModContainer(ModMetadata getMetadata) {}
