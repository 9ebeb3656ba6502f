// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (NGL stand-in game; not the real class).
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Built from a UUID and a name, unlike Minecraft's, which takes a GameProfile.
 */
public class Player extends LivingEntity {
	private final String name;
	private final Inventory inventory = new Inventory(this);

	public Player(Level level, UUID uuid, String name) {
		super(EntityType.PLAYER, level);
		setUUID(uuid);
		this.name = name;
	}

	public Inventory getInventory() { return inventory; }
	public String getScoreboardName() { return name; }
}
