// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/attribute/EntityAttributes (with their default values)
public class class_5134 {
    public static final class_6880<class_1320> field_23716 = register("max_health", 20.0);  // MAX_HEALTH
    public static final class_6880<class_1320> field_23717 = register("follow_range", 32.0);  // FOLLOW_RANGE
    public static final class_6880<class_1320> field_23718 = register("knockback_resistance", 0.0);  // KNOCKBACK_RESISTANCE
    public static final class_6880<class_1320> field_23719 = register("movement_speed", 0.7);  // MOVEMENT_SPEED
    public static final class_6880<class_1320> field_23720 = register("flying_speed", 0.4);  // FLYING_SPEED
    public static final class_6880<class_1320> field_23721 = register("attack_damage", 2.0);  // ATTACK_DAMAGE
    public static final class_6880<class_1320> field_23722 = register("attack_knockback", 0.0);  // ATTACK_KNOCKBACK
    public static final class_6880<class_1320> field_23723 = register("attack_speed", 4.0);  // ATTACK_SPEED
    public static final class_6880<class_1320> field_23724 = register("armor", 0.0);  // ARMOR
    public static final class_6880<class_1320> field_23725 = register("armor_toughness", 0.0);  // ARMOR_TOUGHNESS
    public static final class_6880<class_1320> field_23728 = register("jump_strength", 0.42);  // JUMP_STRENGTH
    public static final class_6880<class_1320> field_47758 = register("block_interaction_range", 4.5);  // BLOCK_INTERACTION_RANGE
    public static final class_6880<class_1320> field_47759 = register("entity_interaction_range", 3.0);  // ENTITY_INTERACTION_RANGE
    public static final class_6880<class_1320> field_47760 = register("scale", 1.0);  // SCALE
    public static final class_6880<class_1320> field_47761 = register("step_height", 0.6);  // STEP_HEIGHT

    private static class_6880<class_1320> register(String name, double fallback) {
        // Unlike the game, the attribute goes into no registry; the holder wraps it directly.
        return new class_6880.class_6881<>(new class_1320("attribute.name.generic." + name, fallback));
    }
}
