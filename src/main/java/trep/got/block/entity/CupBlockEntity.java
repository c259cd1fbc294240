/*
 * Holds one item stack and a liquid color for a cup and mirrors both to clients. setStoredStack
 * keeps the method_46651(1) result of the given stack, stores the color, then saves the data,
 * sends a block update and, on a server world, calls method_14128 for this position.
 * getStoredStack returns method_7972 of the held stack rather than the field itself. The color is
 * 0xFFFFFFFF both when the cup is created and when a saved tag lacks it.
 */
package trep.got.block.entity;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

import trep.got.registry.GotBlockEntities;

public final class CupBlockEntity extends class_2586 {
    private class_1799 storedStack = class_1799.field_8037;
    private int liquidColor = 0xFFFFFFFF;

    public CupBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.CUP, pos, state);
    }

    public class_1799 getStoredStack() {
        return storedStack.method_7972();
    }

    public int getLiquidColor() {
        return liquidColor;
    }

    public void setStoredStack(class_1799 stack, int liquidColor) {
        this.storedStack = stack.method_46651(1);
        this.liquidColor = liquidColor;
        method_5431();
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
        if (field_11863 instanceof class_3218 serverWorld) {
            serverWorld.method_14178().method_14128(field_11867);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        // An empty stack writes no key, and reading a tag without stored_stack restores an empty
        // stack.
        if (!storedStack.method_7960()) {
            nbt.method_10566("stored_stack", storedStack.method_57358(registries));
        }
        nbt.method_10569("liquid_color", liquidColor);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        storedStack = nbt.method_10545("stored_stack")
                ? class_1799.method_57359(registries, nbt.method_10562("stored_stack"))
                : class_1799.field_8037;
        liquidColor = nbt.method_10545("liquid_color") ? nbt.method_10550("liquid_color") : 0xFFFFFFFF;
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }

    @Override
    @Nullable
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }
}
