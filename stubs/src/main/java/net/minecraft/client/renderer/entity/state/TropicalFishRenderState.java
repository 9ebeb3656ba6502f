// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.TropicalFishRenderState (NGL stand-in game; not the real class).
package net.minecraft.client.renderer.entity.state;

import java.util.Locale;

public class TropicalFishRenderState extends LivingEntityRenderState {
	public Pattern pattern = Pattern.KOB;
	public int baseColor = 0xFFFFFF, patternColor = 0xFFFFFF;

	public enum Base { SMALL, LARGE }

	public enum Pattern {
		KOB, SUNSTREAK, SNOOPER, DASHER, BRINELY, SPOTTY, FLOPPER, STRIPEY, GLITTER, BLOCKFISH, BETTY, CLAYFISH;

		public Base base() { return ordinal() < 6 ? Base.SMALL : Base.LARGE; }

		public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
	}
}
