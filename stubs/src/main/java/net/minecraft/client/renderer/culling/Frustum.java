// Stand-in for Minecraft's Frustum (NGL stand-in game): the culling volume built each frame.
package net.minecraft.client.renderer.culling;

import org.joml.Matrix4f;

public class Frustum {
	public final Matrix4f matrix;
	public boolean offset;

	public Frustum(Matrix4f view, Matrix4f projection) {
		matrix = new Matrix4f(projection).mul(view);
	}

	/** Moves the frustum back until the camera's cube of that size lies inside it. */
	public Frustum offsetToFullyIncludeCameraCube(int size) {
		offset = true;
		return this;
	}
}
