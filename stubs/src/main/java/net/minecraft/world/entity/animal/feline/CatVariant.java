// Stand-in for Minecraft's net.minecraft.world.entity.animal.feline.CatVariant (NGL stand-in game; not the real class).
package net.minecraft.world.entity.animal.feline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record CatVariant(Identifier texture) {
	private static final Map<String, Holder<CatVariant>> BY_NAME = new LinkedHashMap<>();
	static {
		for (String name : new String[]{"tabby", "black", "red", "siamese", "british_shorthair", "calico", "persian", "ragdoll", "white", "jellie", "all_black"}) {
			Identifier id = Identifier.withDefaultNamespace(name);
			BY_NAME.put(name, new Holder.Reference<>(ResourceKey.create(Registries.CAT_VARIANT, id),
					new CatVariant(Identifier.withDefaultNamespace("textures/entity/cat/" + name + ".png"))));
		}
	}

	/** A variant by name (tabby, black, calico…), or null. */
	public static Holder<CatVariant> byName(String name) { return BY_NAME.get(name); }
}
