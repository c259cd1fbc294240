/*
 * Holds a DragonEggColor for this block and saves it under the DragonEggColor key, written through
 * its id and read back through DragonEggColor.byId. setColor turns null into DEFAULT and then
 * calls sync. sync runs method_5431 and, when a world is set, method_8413 with the same state as
 * old and new and flag 3. The update tag and the update packet both reuse the full serialized
 * data.
 */
package trep.got.block.entity;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

import trep.got.entity.dragon.DragonEggColor;
import trep.got.registry.GotBlockEntities;

public final class DragonEggBlockEntity extends class_2586 {
    private DragonEggColor color = DragonEggColor.DEFAULT;

    public DragonEggBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.DRAGON_EGG, pos, state);
    }

    public DragonEggColor getColor() {
        return color;
    }

    public void setColor(DragonEggColor color) {
        this.color = color == null ? DragonEggColor.DEFAULT : color;
        sync();
    }

    private void sync() {
        method_5431();
        // field_11863 can be null, so the method_8413 call runs only when a world is set.
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        nbt.method_10582("DragonEggColor", color.id());
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        color = DragonEggColor.byId(nbt.method_10558("DragonEggColor"));
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }

    @Nullable
    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
