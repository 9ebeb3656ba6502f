/*
 * Hooks the start of vanilla key handling so NglClient.cameraKey sees each key event first. When
 * it returns true, the vanilla handler is cancelled and the key never reaches the game.
 */
package ngl.client.mixin;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.input.KeyEvent;

import ngl.client.NglClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the camera handle key events first and swallow the ones it consumes. */
@Mixin(KeyboardHandler.class)
abstract class CameraKeyMixin {

    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void nglChord(long window, int action, KeyEvent event, CallbackInfo ci) {
        NglClient n = NglClient.INSTANCE;
        // A null INSTANCE lets keys pass through untouched. Cancelling at HEAD skips the whole
        // vanilla method, not just part of it.
        if (n != null && n.cameraKey(event, action)) ci.cancel();
    }
}
