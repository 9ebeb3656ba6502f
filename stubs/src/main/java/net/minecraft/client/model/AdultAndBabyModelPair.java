// Stand-in for Minecraft's net.minecraft.client.model.AdultAndBabyModelPair (NGL stand-in game; not the real class).
package net.minecraft.client.model;

public record AdultAndBabyModelPair<T>(T adultModel, T babyModel) {
	public T getModel(boolean baby) { return baby ? babyModel : adultModel; }
}
