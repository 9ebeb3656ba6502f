// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.SnowGolemRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public class SnowGolemRenderState extends LivingEntityRenderState {
	/** Id of the block worn as a head, if any. */
	public Optional<Identifier> headBlock = Optional.empty();
}
