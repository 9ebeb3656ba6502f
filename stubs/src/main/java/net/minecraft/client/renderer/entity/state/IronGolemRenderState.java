// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.IronGolemRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

public class IronGolemRenderState extends LivingEntityRenderState {
	public Crackiness crackiness = Crackiness.NONE;

	public enum Crackiness { NONE, LOW, MEDIUM, HIGH }
}
