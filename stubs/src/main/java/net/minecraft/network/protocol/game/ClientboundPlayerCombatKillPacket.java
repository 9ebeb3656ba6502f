// Stand-in for Minecraft's ClientboundPlayerCombatKillPacket (NGL stand-in game; not the real class).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

/** A player's death as sent to clients: the dead player's entity id and the death message. */
public record ClientboundPlayerCombatKillPacket(int playerId, Component message) {}
