/*
 * Turns a DynamicTroopDefinition into combat numbers and writes them onto spawned entities.
 * Missing or non-positive definition values fall back to the public defaults. Armor and weapon
 * damage come from looking up the equipment item ids in the item registry and reading their
 * attribute modifiers. For cavalry, the rider gets a normal walking speed and the horse, through
 * applyMountAttributes, gets the cavalry speed.
 */
package trep.got.troop;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_1498;
import net.minecraft.class_1738;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

public final class TroopStatResolver {
    public static final double DEFAULT_HEALTH = 20.0D;
    public static final double DEFAULT_DAMAGE = 3.0D;
    public static final double NORMAL_MOB_WALK_SPEED = 0.23D;
    public static final double DEFAULT_SPEED = NORMAL_MOB_WALK_SPEED;
    public static final double DEFAULT_CAVALRY_SPEED = 0.28D;
    public static final double PLAYER_BASE_SPEED = 0.10D;
    public static final double DEFAULT_ARROW_DAMAGE = 2.0D;

    private TroopStatResolver() {
    }

    public static double baseHealth(DynamicTroopDefinition definition) {
        return definition == null || definition.baseHealth() <= 0.0D ? DEFAULT_HEALTH : definition.baseHealth();
    }

    public static double baseDamage(DynamicTroopDefinition definition) {
        return definition == null || definition.baseDamage() <= 0.0D ? DEFAULT_DAMAGE : definition.baseDamage();
    }

    /**
     * An unset speed gives 0.28 for cavalry and 0.23 otherwise. A set speed is used as-is for
     * cavalry but raised to at least 0.23 for others, so 0.15 becomes 0.23 for infantry and stays
     * 0.15 for cavalry.
     */
    public static double baseSpeed(DynamicTroopDefinition definition) {
        if (definition == null || definition.baseSpeed() <= 0.0D) {
            return definition != null && definition.unitType() == DynamicTroopUnitType.CAVALRY
                    ? DEFAULT_CAVALRY_SPEED
                    : DEFAULT_SPEED;
        }
        if (definition.unitType() == DynamicTroopUnitType.CAVALRY) {
            return definition.baseSpeed();
        }
        return Math.max(DEFAULT_SPEED, definition.baseSpeed());
    }

    /**
     * Adds up the armor of the definition's four listed equipment slots; empty or unknown items
     * add 0.
     */
    public static double totalArmor(DynamicTroopDefinition definition) {
        if (definition == null) {
            return 0.0D;
        }

        double armor = 0.0D;
        for (class_1304 slot : new class_1304[]{
                class_1304.field_6169,
                class_1304.field_6174,
                class_1304.field_6172,
                class_1304.field_6166
        }) {
            armor += armorValue(stackFor(definition.equipment(slot)));
        }
        return armor;
    }

    public static double weaponDamage(DynamicTroopDefinition definition) {
        if (definition == null) {
            return 0.0D;
        }
        return attributeValue(stackFor(definition.equipment(class_1304.field_6173)), class_5134.field_23721);
    }

    /**
     * Archers add a fixed 2.0 arrow damage instead of their weapon's damage modifiers.
     */
    public static double totalDamage(DynamicTroopDefinition definition) {
        if (definition == null) {
            return 0.0D;
        }

        double base = baseDamage(definition);
        if (definition.unitType() == DynamicTroopUnitType.ARCHER) {
            return base + DEFAULT_ARROW_DAMAGE;
        }
        return base + weaponDamage(definition);
    }

    /**
     * Expresses speed as a multiple of the player base speed, so 0.23 gives 2.3 and a cavalry
     * speed of 0.28 gives 2.8.
     */
    public static double speedVsPlayer(DynamicTroopDefinition definition) {
        double speed = definition != null && definition.unitType() == DynamicTroopUnitType.CAVALRY
                ? cavalrySpeed(definition)
                : baseSpeed(definition);
        return speed / PLAYER_BASE_SPEED;
    }

    public static void applyTroopAttributes(class_1309 entity, DynamicTroopDefinition definition) {
        if (entity == null || definition == null) {
            return;
        }

        setBaseValue(entity.method_5996(class_5134.field_23716), baseHealth(definition));
        setBaseValue(entity.method_5996(class_5134.field_23721), baseDamage(definition));
        // Cavalry riders get the normal mob walking speed; their real speed is set on the horse.
        setBaseValue(entity.method_5996(class_5134.field_23719),
                definition.unitType() == DynamicTroopUnitType.CAVALRY
                        ? NORMAL_MOB_WALK_SPEED
                        : baseSpeed(definition));
        // Resets the current value to the maximum when it is above that maximum or not positive,
        // such as after the health base has just changed.
        if (entity.method_6032() > entity.method_6063() || entity.method_6032() <= 0.0F) {
            entity.method_6033(entity.method_6063());
        }
    }

    public static void applyMountAttributes(class_1498 horse, DynamicTroopDefinition definition) {
        if (horse == null || definition == null || definition.unitType() != DynamicTroopUnitType.CAVALRY) {
            return;
        }

        setBaseValue(horse.method_5996(class_5134.field_23719), cavalrySpeed(definition));
    }

    public static double cavalrySpeed(DynamicTroopDefinition definition) {
        // Cavalry is never slower than 0.28, whatever speed the definition sets.
        return definition == null ? DEFAULT_CAVALRY_SPEED : Math.max(DEFAULT_CAVALRY_SPEED, baseSpeed(definition));
    }

    private static void setBaseValue(class_1324 attribute, double value) {
        if (attribute != null) {
            attribute.method_6192(value);
        }
    }

    /**
     * Reads the item's stored modifiers, or the item's own default ones if none are stored, and
     * adds the raw amount of each modifier for the requested attribute under any of the three
     * listed operations.
     */
    private static double attributeValue(class_1799 stack, class_6880<class_1320> attribute) {
        if (stack == null || stack.method_7960()) {
            return 0.0D;
        }

        class_9285 modifiers = stack.method_58658().method_57830(
                class_9334.field_49636,
                stack.method_7909().method_7844()
        );
        double total = 0.0D;
        for (class_9285.class_9287 entry : modifiers.comp_2393()) {
            if (entry.comp_2395().comp_349() != attribute.comp_349()) {
                continue;
            }
            switch (entry.comp_2396().comp_2450()) {
                case field_6328 -> total += entry.comp_2396().comp_2449();
                case field_6330 -> total += entry.comp_2396().comp_2449();
                case field_6331 -> total += entry.comp_2396().comp_2449();
            }
        }
        return total;
    }

    private static double armorValue(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return 0.0D;
        }

        class_1792 item = stack.method_7909();
        // Armor items report their own value; other items fall back to their armor attribute
        // modifiers.
        if (item instanceof class_1738 armorItem) {
            return armorItem.method_7687();
        }
        return attributeValue(stack, class_5134.field_23724);
    }

    private static class_1799 stackFor(class_2960 itemId) {
        if (itemId == null) {
            return class_1799.field_8037;
        }

        class_1792 item = class_7923.field_41178.method_10223(itemId);
        // Unknown ids and the registry's default item both turn into an empty stack, which every
        // caller values at 0.
        return item == null || item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    }
}
