// Stand-in for Fabric Loader's Version (NGL stand-in game).
package net.fabricmc.loader.api;

public record Version(String getFriendlyString) {}
