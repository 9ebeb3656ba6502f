// Stand-in for Minecraft's net.minecraft.client.model.EntityModel (NGL stand-in game; not the real class).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class EntityModel<S extends EntityRenderState> {
	private final ModelPart root;

	public EntityModel(ModelPart root) { this.root = root; }

	public ModelPart root() { return root; }
}
