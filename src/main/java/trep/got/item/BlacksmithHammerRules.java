/*
 * Decides whether a stack is the blacksmith hammer and whether every enchantment on it is the
 * single permitted one.
 */
package trep.got.item;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import trep.got.registry.GotItems;

public final class BlacksmithHammerRules {
    private BlacksmithHammerRules() {
    }

    public static boolean isHammer(class_1799 stack) {
        return stack.method_31574(GotItems.BLACKSMITH_HAMMER);
    }

    public static boolean hasOnlyAllowedEnchantments(class_1799 stack) {
        // Both enchantment components on the stack must pass. A missing component defaults to the
        // empty set, which passes.
        return hasOnlyAllowedEnchantments(stack.method_57825(class_9334.field_49633, class_9304.field_49385))
            && hasOnlyAllowedEnchantments(stack.method_57825(class_9334.field_49643, class_9304.field_49385));
    }

    private static boolean hasOnlyAllowedEnchantments(class_9304 component) {
        for (class_6880<class_1887> enchantment : component.method_57534()) {
            // Any enchantment other than field_9119 fails the whole stack. An empty component
            // returns true.
            if (!enchantment.method_40225(class_1893.field_9119)) {
                return false;
            }
        }

        return true;
    }
}
