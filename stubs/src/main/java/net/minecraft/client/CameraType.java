// Stand-in for Minecraft's CameraType (NGL stand-in game).
package net.minecraft.client;

public enum CameraType {
	FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

	public CameraType cycle() {
		return values()[(ordinal() + 1) % values().length];
	}
}
