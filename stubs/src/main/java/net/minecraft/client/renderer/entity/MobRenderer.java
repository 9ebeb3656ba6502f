// Stand-in for Minecraft's net.minecraft.client.renderer.entity.MobRenderer (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/** A living renderer configured with its state factory, what it reads from the entity and how it picks the texture. */
public class MobRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
		extends LivingEntityRenderer<T, S, M> {
	private final Supplier<S> factory;
	private final BiConsumer<T, S> extractor;
	private final Function<S, Identifier> texture;

	public MobRenderer(M model, Supplier<S> factory, BiConsumer<T, S> extractor, Function<S, Identifier> texture) {
		super(model);
		this.factory = factory;
		this.extractor = extractor;
		this.texture = texture;
	}

	@Override public S createRenderState() { return factory.get(); }

	@Override
	public void extractRenderState(T entity, S state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		extractor.accept(entity, state);
	}

	@Override public Identifier getTextureLocation(S state) { return texture.apply(state); }
}
