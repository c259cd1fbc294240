/*
 * Defines a hammer item whose combat attributes come from the static modifier set built in
 * createAttributeModifiers. Its other overrides return fixed values.
 */
package trep.got.item;

import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

public final class BlacksmithHammerItem extends class_1792 {
    private static final double ATTACK_DAMAGE = 4.0D;
    private static final double ATTACK_SPEED = -3.5D;

    public BlacksmithHammerItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Builds a component with two entries, +4.0 and -3.5, each keyed by an id inherited from the
     * item base class and bound to the same slot group.
     */
    public static class_9285 createAttributeModifiers() {
        return class_9285.method_57480()
            .method_57487(
                class_5134.field_23721,
                new class_1322(field_8006, ATTACK_DAMAGE, class_1322.class_1323.field_6328),
                class_9274.field_49217
            )
            .method_57487(
                class_5134.field_23723,
                new class_1322(field_8001, ATTACK_SPEED, class_1322.class_1323.field_6328),
                class_9274.field_49217
            )
            .method_57486();
    }

    /**
     * These overrides are unconditional: every stack answers true here, and the item reports 10
     * below.
     */
    @Override
    public boolean method_7870(class_1799 stack) {
        return true;
    }

    @Override
    public int method_7837() {
        return 10;
    }
}
