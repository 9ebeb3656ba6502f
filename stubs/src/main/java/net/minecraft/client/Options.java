// Stand-in for Minecraft's Options (NGL stand-in game): the camera type and render distance.
package net.minecraft.client;

public final class Options {
	private CameraType cameraType = CameraType.FIRST_PERSON;
	public int renderDistance = 12;

	public CameraType getCameraType() { return cameraType; }
	public void setCameraType(CameraType type) { cameraType = type; }
	public int getEffectiveRenderDistance() { return renderDistance; }
}
