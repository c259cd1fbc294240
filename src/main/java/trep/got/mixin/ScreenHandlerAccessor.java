package trep.got.mixin;

import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_2371;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a screen handler's slot list so a mixin can move slots after the handler is built.
 */
@Mixin(class_1703.class)
public interface ScreenHandlerAccessor {
    /**
     * The accessor returns the handler's own list, so moving a slot found through it moves the
     * live slot.
     */
    @Accessor("field_7761")
    class_2371<class_1735> getSlots();
}
