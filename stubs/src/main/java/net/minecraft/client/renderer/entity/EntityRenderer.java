// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	public abstract S createRenderState();

	/**
	 * This stub's body is empty, whereas Minecraft's extractRenderState fills the base state
	 * fields, such as position and entity type.
	 */
	public void extractRenderState(T entity, S state, float partialTick) {}

	public final S createRenderState(T entity, float partialTick) {
		S state = createRenderState();
		extractRenderState(entity, state, partialTick);
		return state;
	}
}
