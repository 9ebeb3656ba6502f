// Stand-in for Minecraft's net.minecraft.client.model.geom.PartPose (NGL stand-in game; not the real class).
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
	public static final PartPose ZERO = new PartPose(0, 0, 0, 0, 0, 0);
}
