/*
 * Mixin accessor interface that exposes field_2931 of class_490 through agob$isNarrow().
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_490.class)
public interface InventoryScreenAccessor
{
    /**
     * Callers cast a class_490 instance to this interface to read the field.
     */
    @Accessor("field_2931")
    boolean agob$isNarrow();
}
