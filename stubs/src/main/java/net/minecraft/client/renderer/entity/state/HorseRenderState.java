// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.HorseRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;

public class HorseRenderState extends LivingEntityRenderState {
	public Identifier texture;
	public Markings markings = Markings.NONE;

	public enum Markings { NONE, WHITE, WHITE_FIELD, WHITE_DOTS, BLACK_DOTS }
}
