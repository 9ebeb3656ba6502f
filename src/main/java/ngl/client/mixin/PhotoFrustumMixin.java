package ngl.client.mixin;

import net.minecraft.client.renderer.culling.Frustum;

import ngl.client.NglClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While the NGL camera is active, the frustum is kept as is instead of being
 *  offset to include the camera cube. */
@Mixin(Frustum.class)
abstract class PhotoFrustumMixin {
    @Inject(method = "offsetToFullyIncludeCameraCube", at = @At("HEAD"), cancellable = true)
    private void nglFinitePhotoFrustum(int size, CallbackInfoReturnable<Frustum> cir) {
        NglClient n = NglClient.INSTANCE;
        // Returning this unchanged skips the camera cube offset, so culling keeps the finite
        // orthographic volume.
        if (n != null && n.camera.active) cir.setReturnValue((Frustum)(Object)this);
    }
}
