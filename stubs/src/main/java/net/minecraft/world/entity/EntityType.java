// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (NGL stand-in game; not the real class).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Only these twelve types are registered, and each has a height but no width, unlike Minecraft's
 * full set of entity types and dimensions.
 */
public final class EntityType<T extends Entity> {
	public static final EntityType<Player> PLAYER = add("player", 1.8F, null);
	public static final EntityType<LivingEntity> COW = add("cow", 1.4F, LivingEntity::new);
	public static final EntityType<LivingEntity> PIG = add("pig", 0.9F, LivingEntity::new);
	public static final EntityType<LivingEntity> CHICKEN = add("chicken", 0.7F, LivingEntity::new);
	public static final EntityType<Sheep> SHEEP = add("sheep", 1.3F, Sheep::new);
	public static final EntityType<Wolf> WOLF = add("wolf", 0.85F, Wolf::new);
	public static final EntityType<Cat> CAT = add("cat", 0.7F, Cat::new);
	public static final EntityType<Horse> HORSE = add("horse", 1.6F, Horse::new);
	public static final EntityType<Monster> ZOMBIE = add("zombie", 1.95F, Monster::new);
	public static final EntityType<Monster> SKELETON = add("skeleton", 1.99F, Monster::new);
	public static final EntityType<Monster> CREEPER = add("creeper", 1.7F, Monster::new);
	public static final EntityType<Monster> SPIDER = add("spider", 0.9F, Monster::new);

	private final Identifier id;
	private final float height;
	private final Factory<T> factory;

	private EntityType(Identifier id, float height, Factory<T> factory) { this.id = id; this.height = height; this.factory = factory; }

	private static <T extends Entity> EntityType<T> add(String name, float height, Factory<T> factory) {
		Identifier id = Identifier.withDefaultNamespace(name);
		return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(id, height, factory));
	}

	/** Host: a new entity of this type in the level (not yet added to it); null for players. */
	public T create(Level level) { return factory == null ? null : factory.create(this, level); }
	public float getHeight() { return height; }
	public Component getDescription() { return Component.translatable("entity." + id.getNamespace() + "." + id.getPath()); }
	@Override public String toString() { return id.toString(); }

	public interface Factory<T extends Entity> { T create(EntityType<T> type, Level level); }
}
