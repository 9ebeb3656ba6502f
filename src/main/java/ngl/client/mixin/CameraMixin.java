package ngl.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import ngl.client.CameraController;
import ngl.client.NglClient;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Drives the camera pose and an orthographic projection while the NGL camera is active. */
@Mixin(Camera.class)
abstract class CameraMixin {

    @Shadow
    protected abstract void setPosition(Vec3 pos);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Shadow
    public abstract Matrix4f getViewRotationMatrix(Matrix4f out);

    /** Replaces the vanilla pose with the controller's position and rotation. */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void nglCamera(float partial, CallbackInfo ci) {
        NglClient n = NglClient.INSTANCE;
        Minecraft mc = Minecraft.getInstance();
        // Runs after vanilla alignment so this pose overrides it. Skipped without a player or
        // level.
        if (n == null || !n.camera.active || mc.player == null || mc.level == null) return;
        n.camera.tick(mc, n.profile);
        // tick may have deactivated the camera
        if (!n.camera.active) return;
        Vec3 p = n.camera.position(mc, n.profile);
        setPosition(p);
        setRotation(n.camera.yaw(p, mc, n.profile), n.camera.pitch(p, mc, n.profile));
    }

    /** Reversed depth for rendering; padded, forward depth for culling. */
    @Unique
    private Matrix4f nglProjection(boolean near) {
        Minecraft mc = Minecraft.getInstance();
        float half = CameraController.span() / 2f;
        // Horizontal half-extent follows the window aspect. For example, span 64 on 1920x1080
        // gives half 32 and about 56.9.
        float halfWidth = half * mc.getWindow().getWidth() / mc.getWindow().getHeight();
        // Render distance is in chunks, so 12 chunks gives a depth range of 768 blocks.
        float range = mc.options.getEffectiveRenderDistance() * 64f;
        if (!near) { halfWidth += 16f; half += 16f; }  // culling slack
        // Rendering passes near=range and far=0.05, so depth runs reversed. Culling uses -32 to
        // range, which reaches 32 blocks behind the camera.
        return new Matrix4f().ortho(-halfWidth, halfWidth, -half, half, near ? range : -32f, near ? 0.05f : range,
                RenderSystem.getDevice().getDeviceInfo().isZZeroToOne());
    }

    /** Overwrites the extracted projection with the orthographic one. */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void nglOrtho(CameraRenderState state, float partialTick, CallbackInfo ci) {
        NglClient n = NglClient.INSTANCE;
        if (n != null && n.camera.active) state.projectionMatrix.set(nglProjection(true));
    }

    /** Keeps the HUD projection consistent with the orthographic view. */
    @Inject(method = "getViewRotationProjectionMatrix", at = @At("RETURN"))
    private void nglHudProjection(Matrix4f out, CallbackInfoReturnable<Matrix4f> cir) {
        NglClient n = NglClient.INSTANCE;
        // Overwrites the returned matrix in place with the ortho projection times the view
        // rotation, so the HUD uses the same projection as the world.
        if (n != null && n.camera.active) out.set(nglProjection(true)).mul(getViewRotationMatrix(new Matrix4f()));
    }

    /** Culling uses the padded orthographic volume. */
    @Inject(method = "createProjectionMatrixForCulling", at = @At("HEAD"), cancellable = true)
    private void nglCull(CallbackInfoReturnable<Matrix4f> cir) {
        NglClient n = NglClient.INSTANCE;
        // Returning at HEAD skips the vanilla culling matrix entirely.
        if (n != null && n.camera.active) cir.setReturnValue(nglProjection(false));
    }
}
