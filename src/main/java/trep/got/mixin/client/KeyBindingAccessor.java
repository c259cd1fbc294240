/*
 * Mixin accessor interface that exposes class_304's field_1655, typed class_3675.class_306,
 * through agob$getBoundKey().
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_304.class)
public interface KeyBindingAccessor
{
    @Accessor("field_1655")
    class_3675.class_306 agob$getBoundKey();
}
