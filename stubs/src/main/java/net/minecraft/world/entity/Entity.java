// Stand-in for Minecraft's net.minecraft.world.entity.Entity (NGL stand-in game; not the real class).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
	private static final AtomicInteger IDS = new AtomicInteger();
	private final EntityType<?> type;
	private Level level;
	private int id = IDS.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	private double x, y, z;
	private float yRot, xRot;

	public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

	public EntityType<?> getType() { return type; }
	public Level level() { return level; }
	public void setLevel(Level level) { this.level = level; }
	public int getId() { return id; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public Vec3 position() { return new Vec3(x, y, z); }
	public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
	public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public float getYRot() { return yRot; }
	public float getXRot() { return xRot; }
	public void setYRot(float yRot) { this.yRot = yRot; }
	public void setXRot(float xRot) { this.xRot = Math.clamp(xRot, -90F, 90F); }
	/**
	 * Every type's eyes sit at 0.9 of its height here, whereas Minecraft gives each entity type
	 * its own eye height.
	 */
	public float getEyeHeight() { return type.getHeight() * 0.9F; }
	public double getEyeY() { return y + getEyeHeight(); }
	public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
	/**
	 * The partial tick is ignored here, whereas Minecraft interpolates between the previous and
	 * current positions.
	 */
	public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
	public double distanceToSqr(double px, double py, double pz) { return position().distanceToSqr(px, py, pz); }
	public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }
	public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

	/** Host: applies a spawn variant by name (wool colour, cat or wolf variant, horse colour); false if the entity has none by that name. */
	public boolean applyVariant(String name) { return false; }
}
