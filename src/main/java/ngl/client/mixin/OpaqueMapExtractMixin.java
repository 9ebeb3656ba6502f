/*
 * Cancels level extraction at its start whenever the current screen is a MapScreen, so no level
 * state is extracted while that screen is shown.
 */
package ngl.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.extract.LevelExtractor;

import ngl.client.MapScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips level extraction while the fullscreen map is open. */
@Mixin(LevelExtractor.class)
public class OpaqueMapExtractMixin {
    @Inject(method = "extract", at = @At("HEAD"), cancellable = true)
    private void nglOpaqueMap(CallbackInfo ci) {
        // Checked on each extract call, so closing the map resumes extraction on the next frame.
        if (Minecraft.getInstance().gui.screen() instanceof MapScreen) ci.cancel();
    }
}
