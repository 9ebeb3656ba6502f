// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
		extends EntityRenderer<T, S> {
	protected M model;
	/** Extra layers drawn over the model, each holding its own models. */
	protected final List<Object> layers = new ArrayList<>();

	protected LivingEntityRenderer(M model) { this.model = model; }

	public M getModel() { return model; }

	public abstract Identifier getTextureLocation(S state);

	@Override
	public void extractRenderState(T entity, S state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.isBaby = entity.isBaby();
	}
}
