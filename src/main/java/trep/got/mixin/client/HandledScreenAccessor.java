/*
 * Exposes the class_465 int fields field_2776, field_2800, field_2792 and field_2779 through
 * generated getters; they are read by casting a class_465 instance to this interface, as the party
 * drag hook does.
 */
package trep.got.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public interface HandledScreenAccessor {
    @Accessor("field_2776")
    int agob$getX();

    @Accessor("field_2800")
    int agob$getY();

    @Accessor("field_2792")
    int agob$getBackgroundWidth();

    @Accessor("field_2779")
    int agob$getBackgroundHeight();
}
