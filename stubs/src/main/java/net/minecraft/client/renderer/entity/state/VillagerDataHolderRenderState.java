// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.VillagerDataHolderRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.core.Holder;

public interface VillagerDataHolderRenderState {
	VillagerData getVillagerData();

	record VillagerData(Holder<?> type, Holder<?> profession) {}
}
