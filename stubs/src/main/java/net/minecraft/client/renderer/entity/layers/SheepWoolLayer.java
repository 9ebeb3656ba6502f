// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.SheepWoolLayer (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.SheepRenderState;

/** The wool drawn over an unsheared sheep, tinted with its colour; babies have their own wool model. */
public class SheepWoolLayer {
	private final EntityModel<SheepRenderState> adultModel, babyModel;

	public SheepWoolLayer(EntityModel<SheepRenderState> adultModel, EntityModel<SheepRenderState> babyModel) {
		this.adultModel = adultModel;
		this.babyModel = babyModel;
	}
}
