// Stand-in for Minecraft's CameraRenderState (NGL stand-in game): what the renderer takes from the camera each frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class CameraRenderState {
	public Vec3 pos = Vec3.ZERO;
	public float yRot, xRot;
	public final Matrix4f projectionMatrix = new Matrix4f();

	/** A perspective projection has -1 in m23; an orthographic one has 0. */
	public boolean orthographic() {
		return projectionMatrix.m23() == 0;
	}
}
