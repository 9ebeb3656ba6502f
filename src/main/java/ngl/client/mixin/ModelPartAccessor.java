/*
 * Mixin accessor interface that gives other code read access to a ModelPart's private cube list
 * and child map.
 */
package ngl.client.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a ModelPart's cubes and children. */
@Mixin(ModelPart.class)
public interface ModelPartAccessor {
    @Accessor("cubes") List<ModelPart.Cube> ngl$cubes();
    @Accessor("children") Map<String, ModelPart> ngl$children();
}
