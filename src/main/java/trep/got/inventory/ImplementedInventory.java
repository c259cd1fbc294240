package trep.got.inventory;

import net.minecraft.class_1262;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2371;

/**
 * Inventory backed by the fixed-size list that getItems() returns. Block entities implement only
 * getItems and override whatever needs more than plain list access, such as change tracking or a
 * range check in method_5443.
 */
public interface ImplementedInventory extends class_1263 {
    /**
     * The backing list; its size is the inventory size and empty slots hold class_1799.field_8037.
     */
    class_2371<class_1799> getItems();

    @Override
    default int method_5439() {
        return getItems().size();
    }

    @Override
    default boolean method_5442() {
        // Walks every slot up to the list size and stops at the first non-empty stack.
        for (int slot = 0; slot < method_5439(); slot++) {
            if (!method_5438(slot).method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    default class_1799 method_5438(int slot) {
        return getItems().get(slot);
    }

    /**
     * Splits up to count items off the slot; only a real removal marks the inventory dirty.
     */
    @Override
    default class_1799 method_5434(int slot, int count) {
        class_1799 result = class_1262.method_5430(getItems(), slot, count);
        if (!result.method_7960()) {
            method_5431();
        }
        return result;
    }

    @Override
    default class_1799 method_5441(int slot) {
        // Unlike the split above, taking the whole stack does not mark the inventory dirty.
        return class_1262.method_5428(getItems(), slot);
    }

    /**
     * Stores the stack as given, cut down to its maximum stack size when it is larger.
     */
    @Override
    default void method_5447(int slot, class_1799 stack) {
        // The caller's stack object itself is stored, so the trim below also changes the caller's
        // stack.
        getItems().set(slot, stack);
        if (stack.method_7947() > stack.method_7914()) {
            stack.method_7939(stack.method_7914());
        }
    }

    @Override
    default void method_5448() {
        getItems().clear();
    }

    @Override
    default void method_5431() {
    }

    @Override
    default boolean method_5443(class_1657 player) {
        // Any player may use it. A distance or ownership check is left to implementers.
        return true;
    }
}
