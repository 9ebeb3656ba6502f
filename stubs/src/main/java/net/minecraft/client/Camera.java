// Stand-in for Minecraft's Camera (NGL stand-in game): follows the player's eyes with a perspective projection.
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Camera {
	private Vec3 position = Vec3.ZERO;
	private float yRot, xRot;
	private final Vector3f forward = new Vector3f(0, 0, 1);
	private boolean initialized;

	/** Places the camera at the entity's eyes, or 4 blocks behind or in front of them in third person. */
	public void alignWithEntity(float partialTick) {
		Minecraft mc = Minecraft.getInstance();
		Entity entity = mc.player;
		if (entity == null) return;
		initialized = true;
		CameraType type = mc.options.getCameraType();
		boolean front = type == CameraType.THIRD_PERSON_FRONT;
		setRotation(entity.getYRot() + (front ? 180 : 0), front ? -entity.getXRot() : entity.getXRot());
		Vec3 eye = entity.getEyePosition();
		setPosition(type == CameraType.FIRST_PERSON ? eye : eye.add(-forward.x * 4, -forward.y * 4, -forward.z * 4));
	}

	protected void setPosition(Vec3 pos) {
		position = pos;
	}

	protected void setRotation(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
		double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
		forward.set(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
	}

	public boolean isInitialized() { return initialized; }
	public Vec3 position() { return position; }
	public float yRot() { return yRot; }
	public float xRot() { return xRot; }
	public Vector3f forwardVector() { return forward; }

	public Matrix4f getViewRotationMatrix(Matrix4f out) {
		return out.identity().lookAlong(forward, new Vector3f(0, 1, 0));
	}

	/** 70° vertical field of view, reaching as far as the render distance (64 blocks a chunk, as the mod counts it). */
	private Matrix4f perspective() {
		Minecraft mc = Minecraft.getInstance();
		return new Matrix4f().perspective((float) Math.toRadians(70), mc.getWindow().getWidth() / (float) mc.getWindow().getHeight(), 0.05f, mc.options.getEffectiveRenderDistance() * 64f);
	}

	public Matrix4f getViewRotationProjectionMatrix(Matrix4f out) {
		return out.set(perspective()).mul(getViewRotationMatrix(new Matrix4f()));
	}

	public void extractRenderState(CameraRenderState state, float partialTick) {
		state.pos = position;
		state.yRot = yRot;
		state.xRot = xRot;
		state.projectionMatrix.set(perspective());
	}

	public Matrix4f createProjectionMatrixForCulling() {
		return perspective();
	}
}
