// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.SulfurCubeRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

public class SulfurCubeRenderState extends LivingEntityRenderState {}
