// Stand-in for the renderers of mobs whose variant picks the model (NGL stand-in game; not a real class).
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.model.AdultAndBabyModelPair;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

/** Holds an adult and baby model for each variant model key; the state's variant gives the key and the texture. */
public class VariantMobRenderer<T extends LivingEntity, S extends LivingEntityRenderState> extends MobRenderer<T, S, EntityModel<S>> {
	private final Map<String, AdultAndBabyModelPair<EntityModel<S>>> models;
	private final Function<S, MobVariant> variant;

	public VariantMobRenderer(Map<String, AdultAndBabyModelPair<EntityModel<S>>> models, Supplier<S> factory,
			BiConsumer<T, S> extractor, Function<S, MobVariant> variant) {
		super(models.values().iterator().next().adultModel(), factory, extractor, s -> variant.apply(s).modelAndTexture().texture());
		this.models = Map.copyOf(models);
		this.variant = variant;
	}

	@Override
	public void extractRenderState(T entity, S state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		var pair = models.get(variant.apply(state).modelAndTexture().model());
		if (pair != null) model = pair.getModel(state.isBaby);
	}
}
