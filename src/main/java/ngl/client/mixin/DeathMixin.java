/*
 * Runs after vanilla handles a combat-kill packet. It passes the death message text to
 * NglClient.recordDeath, but only when the killed entity id resolves in the client level to the
 * local player.
 */
package ngl.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;

import ngl.client.NglClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Records the local player's own deaths. */
@Mixin(ClientPacketListener.class)
abstract class DeathMixin {

    /**
     * At TAIL, vanilla processing of the packet has already finished.
     */
    @Inject(method = "handlePlayerCombatKill", at = @At("TAIL"))
    private void nglDeath(ClientboundPlayerCombatKillPacket packet, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        NglClient n = NglClient.INSTANCE;
        // The identity check against mc.player filters out kills of other entities. A missing
        // player or level skips recording.
        if (n != null && mc.player != null && mc.level != null && mc.level.getEntity(packet.playerId()) == mc.player)
            n.recordDeath(packet.message().getString());
    }
}
