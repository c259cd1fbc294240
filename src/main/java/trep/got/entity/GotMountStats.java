/*
 * Sets three attributes of class_1496 mounts within a StatRange. A new mount gets a uniform roll
 * between each minimum and maximum. A bred mount gets the average of its parents plus a small
 * random offset, passed through method_15350 with the range bounds. Both paths call method_6033
 * with method_6063 only after the third attribute is set, and any attribute a mount lacks is
 * skipped.
 */
package trep.got.entity;

import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1496;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

final class GotMountStats {
    /**
     * Holds the bounds in movement, jump and health order. The same pairs drive both the random
     * rolls and breeding.
     */
    record StatRange(
            double minMovementSpeed,
            double maxMovementSpeed,
            double minJumpStrength,
            double maxJumpStrength,
            double minHealth,
            double maxHealth
    ) {
    }

    private GotMountStats() {
    }

    static void applyRandomizedStats(final class_1496 mount, final StatRange range) {
        setAttribute(mount, class_5134.field_23719, randomBetween(mount, range.minMovementSpeed(), range.maxMovementSpeed()));
        setAttribute(mount, class_5134.field_23728, randomBetween(mount, range.minJumpStrength(), range.maxJumpStrength()));
        setAttribute(mount, class_5134.field_23716, randomBetween(mount, range.minHealth(), range.maxHealth()));
        mount.method_6033(mount.method_6063());
    }

    static void applyBredStats(final class_1496 child,
                               final class_1496 firstParent,
                               final class_1496 secondParent,
                               final StatRange range) {
        setAttribute(child, class_5134.field_23719,
                inheritAttribute(firstParent, secondParent, class_5134.field_23719, range.minMovementSpeed(), range.maxMovementSpeed()));
        setAttribute(child, class_5134.field_23728,
                inheritAttribute(firstParent, secondParent, class_5134.field_23728, range.minJumpStrength(), range.maxJumpStrength()));
        setAttribute(child, class_5134.field_23716,
                inheritAttribute(firstParent, secondParent, class_5134.field_23716, range.minHealth(), range.maxHealth()));
        child.method_6033(child.method_6063());
    }

    private static double inheritAttribute(final class_1496 firstParent,
                                           final class_1496 secondParent,
                                           final class_6880<class_1320> attribute,
                                           final double min,
                                           final double max) {
        // A parent that lacks the attribute counts as min. Example with health 18–28 and parents
        // at 20 and 26: the average is 23 and the variance is 10 × 0.08 = 0.8, so the result falls
        // between about 22.2 and 23.8.
        final double average = (getBaseValue(firstParent, attribute, min) + getBaseValue(secondParent, attribute, min)) * 0.5;
        final double variance = (max - min) * 0.08;
        // Only the first parent's random source is used, and r × 2 − 1 runs from -1 up to just
        // under 1.
        final double bredValue = average + ((firstParent.method_59922().method_43058() * 2.0) - 1.0) * variance;
        return class_3532.method_15350(bredValue, min, max);
    }

    private static double getBaseValue(final class_1496 horse,
                                       final class_6880<class_1320> attribute,
                                       final double fallback) {
        final class_1324 instance = horse.method_5996(attribute);
        return instance == null ? fallback : instance.method_6201();
    }

    private static void setAttribute(final class_1496 mount,
                                     final class_6880<class_1320> attribute,
                                     final double value) {
        final class_1324 instance = mount.method_5996(attribute);
        // A mount without this attribute is left unchanged.
        if (instance != null) {
            instance.method_6192(value);
        }
    }

    /**
     * The draw is scaled into [min, max). For example, with 0.12 and 0.18 and a draw of 0.5 the
     * result is 0.15.
     */
    private static double randomBetween(final class_1496 mount, final double min, final double max) {
        return min + mount.method_59922().method_43058() * (max - min);
    }
}
