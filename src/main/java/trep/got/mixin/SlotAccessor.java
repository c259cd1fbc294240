package trep.got.mixin;

import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets a slot's screen position, which is final in the slot itself.
 */
@Mixin(class_1735.class)
public interface SlotAccessor {
    @Mutable
    @Accessor("field_7873")
    void setX(int x);

    @Mutable
    @Accessor("field_7872")
    void setY(int y);
}
