// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.AdultAndBabyModelPair;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.layers.SheepWoolLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.CatRenderState;
import net.minecraft.client.renderer.entity.state.ChickenRenderState;
import net.minecraft.client.renderer.entity.state.CowRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.PigRenderState;
import net.minecraft.client.renderer.entity.state.SheepRenderState;
import net.minecraft.client.renderer.entity.state.WolfRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;

/** One renderer per entity type id; each model's root holds a "head" part with one cube. */
public class EntityRenderDispatcher {
	private final Map<Identifier, EntityRenderer<?, ?>> renderers = new HashMap<>();

	/**
	 * Only twelve entity types get a renderer, each built around a single head cube. Minecraft's
	 * dispatcher builds a renderer with its full baked model for every entity type.
	 */
	public EntityRenderDispatcher() {
		variant("cow", new int[] {0, 0, 8, 8, 6, 64, 64}, CowRenderState::new, s -> s.variant, (s, v) -> s.variant = v);
		variant("pig", new int[] {0, 0, 8, 8, 8, 64, 64}, PigRenderState::new, s -> s.variant, (s, v) -> s.variant = v);
		variant("chicken", new int[] {0, 0, 4, 6, 3, 64, 32}, ChickenRenderState::new, s -> s.variant, (s, v) -> s.variant = v);
		var sheep = new AgeableMobRenderer<>(head(0, 0, 6, 6, 8, 0, 64, 32), head(0, 0, 6, 6, 8, 0, 64, 32), SheepRenderState::new,
				(Sheep e, SheepRenderState s) -> { s.woolColor = e.getColor(); s.isSheared = e.isSheared(); }, s -> tex("sheep/sheep"));
		sheep.layers.add(new SheepWoolLayer(head(0, 0, 6, 6, 6, .6F, 64, 32), head(0, 0, 6, 6, 6, .6F, 64, 32)));
		register("sheep", sheep);
		register("wolf", new AgeableMobRenderer<>(head(0, 0, 6, 6, 4, 0, 64, 32), head(0, 0, 6, 6, 4, 0, 64, 32), WolfRenderState::new,
				(Wolf e, WolfRenderState s) -> { s.texture = e.getTexture(); s.collarColor = e.getCollarColor(); }, s -> s.texture));
		register("cat", new AgeableMobRenderer<>(head(0, 0, 5, 4, 5, 0, 64, 32), head(0, 0, 5, 4, 5, 0, 64, 32), CatRenderState::new,
				(Cat e, CatRenderState s) -> {
					s.texture = e.getVariant().unwrapKey().map(k -> Identifier.fromNamespaceAndPath(k.identifier().getNamespace(),
							"textures/entity/cat/" + k.identifier().getPath() + ".png")).orElse(tex("cat/tabby"));
					s.collarColor = e.getCollarColor();
				}, s -> s.texture));
		register("horse", new AgeableMobRenderer<>(horseHead(), horseHead(), HorseRenderState::new,
				(Horse e, HorseRenderState s) -> s.texture = tex("horse/horse_" + e.getVariant().name().toLowerCase(Locale.ROOT)), s -> s.texture));
		register("zombie", new AgeableMobRenderer<>(head(0, 0, 8, 8, 8, 0, 64, 64), head(0, 0, 8, 8, 8, 0, 64, 64), LivingEntityRenderState::new,
				(LivingEntity e, LivingEntityRenderState s) -> {}, s -> tex("zombie/zombie")));
		// Skeleton, creeper and spider read nothing from the entity beyond the baby flag. Each
		// texture is fixed by its type name.
		plain("skeleton", head(0, 0, 8, 8, 8, 0, 64, 32));
		plain("creeper", head(0, 0, 8, 8, 8, 0, 64, 32));
		plain("spider", head(32, 4, 8, 8, 8, 0, 64, 32));
		// Players share one renderer here. Minecraft keeps a separate player renderer for each
		// skin model, wide and slim.
		register("player", new MobRenderer<>(head(0, 0, 8, 8, 8, 0, 64, 64), AvatarRenderState::new, (Player e, AvatarRenderState s) -> {
			var connection = Minecraft.getInstance().getConnection();
			PlayerInfo info = connection == null ? null : connection.getPlayerInfo(e.getUUID());
			s.skin = info == null ? DefaultPlayerSkin.get(e.getUUID()) : info.getSkin();
		}, s -> s.skin.body().texturePath()));
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
		Identifier type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		EntityRenderer<?, ?> renderer = renderers.get(type);
		// An unregistered type throws here. Minecraft's getRenderer returns its map entry, which
		// is null for an unregistered type.
		if (renderer == null) throw new IllegalArgumentException("No renderer for entity type " + type);
		return (EntityRenderer<? super T, ?>) renderer;
	}

	private void register(String type, EntityRenderer<?, ?> renderer) {
		renderers.put(Identifier.withDefaultNamespace(type), renderer);
	}

	private void plain(String type, EntityModel<LivingEntityRenderState> model) {
		register(type, new MobRenderer<>(model, LivingEntityRenderState::new, (LivingEntity e, LivingEntityRenderState s) -> {},
				s -> tex(type + "/" + type)));
	}

	/** Every spawned mob of these types has the temperate variant, drawn by the "normal" model pair. */
	private <S extends LivingEntityRenderState> void variant(String type, int[] box, java.util.function.Supplier<S> factory,
			java.util.function.Function<S, MobVariant> get, java.util.function.BiConsumer<S, MobVariant> set) {
		// Every cow, pig and chicken gets this fixed temperate look, whatever the entity's own
		// variant is. Minecraft reads the variant from the entity.
		var look = new MobVariant("temperate", new MobVariant.ModelAndTexture("normal", tex(type + "/" + type)));
		var pair = new AdultAndBabyModelPair<EntityModel<S>>(head(box[0], box[1], box[2], box[3], box[4], 0, box[5], box[6]),
				head(box[0], box[1], box[2], box[3], box[4], 0, box[5], box[6]));
		register(type, new VariantMobRenderer<>(Map.of("normal", pair), factory, (LivingEntity e, S s) -> set.accept(s, look), get));
	}

	private static Identifier tex(String path) {
		return Identifier.withDefaultNamespace("textures/entity/" + path + ".png");
	}

	private static ModelPart cube(int u, int v, float w, float h, float d, float grow, int texW, int texH, PartPose pose) {
		return new ModelPart(List.of(new ModelPart.Cube(u, v, -w / 2, -h, -d / 2, w, h, d, grow, texW, texH)), Map.of(), pose);
	}

	private static <S extends EntityRenderState> EntityModel<S> head(int u, int v, float w, float h, float d, float grow, int texW, int texH) {
		return new EntityModel<>(new ModelPart(List.of(), Map.of("head", cube(u, v, w, h, d, grow, texW, texH, PartPose.ZERO)), PartPose.ZERO));
	}

	private static EntityModel<HorseRenderState> horseHead() {
		var head = cube(0, 35, 5, 5, 7, 0, 64, 64, PartPose.ZERO);
		var parts = new ModelPart(List.of(), Map.of("head", head), new PartPose(0, 4, -10, .5236F, 0, 0));
		return new EntityModel<>(new ModelPart(List.of(), Map.of("head_parts", parts), PartPose.ZERO));
	}
}
