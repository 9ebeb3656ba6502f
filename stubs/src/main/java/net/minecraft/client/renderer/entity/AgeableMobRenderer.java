// Stand-in for Minecraft's net.minecraft.client.renderer.entity.AgeableMobRenderer (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/** Draws babies with their own model. */
public class AgeableMobRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
		extends MobRenderer<T, S, M> {
	private final M adultModel, babyModel;

	public AgeableMobRenderer(M adultModel, M babyModel, Supplier<S> factory, BiConsumer<T, S> extractor, Function<S, Identifier> texture) {
		super(adultModel, factory, extractor, texture);
		this.adultModel = adultModel;
		this.babyModel = babyModel;
	}

	@Override
	public void extractRenderState(T entity, S state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// The model is picked here while the state is extracted; Minecraft's class swaps between
		// baby and adult model when it renders.
		model = state.isBaby ? babyModel : adultModel;
	}
}
