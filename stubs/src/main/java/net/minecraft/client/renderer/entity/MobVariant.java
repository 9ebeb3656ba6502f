// Stand-in for a mob variant's look (model key and texture) as the renderers see it (NGL stand-in game; not a real class).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.Identifier;

public record MobVariant(String name, MobVariant.ModelAndTexture modelAndTexture) {
	public record ModelAndTexture(String model, Identifier texture) {}
}
