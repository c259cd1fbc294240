// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.function.Supplier;

// yarn: item/ToolMaterials: field_8922 wood, field_8927 stone, field_8923 iron, field_8930 diamond,
// field_8929 gold, field_22033 netherite (durability, speed, damage, enchantability).
public enum class_1834 implements class_1832 {
    field_8922(59, 2.0F, 0.0F, 15, () -> class_1856.method_8091(class_2246.field_10161)),
    field_8927(131, 4.0F, 1.0F, 5, () -> class_1856.method_8091(class_2246.field_10445)),
    field_8923(250, 6.0F, 2.0F, 14, () -> class_1856.method_8091(class_1802.field_8620)),
    /**
     * Diamond and netherite get empty repair ingredients here, unlike Minecraft.
     */
    field_8930(1561, 8.0F, 3.0F, 10, () -> class_1856.method_8091()),
    field_8929(32, 12.0F, 0.0F, 22, () -> class_1856.method_8091(class_1802.field_8695)),
    field_22033(2031, 9.0F, 4.0F, 15, () -> class_1856.method_8091());

    private final int durability;
    private final float speed;
    private final float damage;
    private final int enchantability;
    private final Supplier<class_1856> repair;

    class_1834(int durability, float speed, float damage, int enchantability, Supplier<class_1856> repair) {
        this.durability = durability;
        this.speed = speed;
        this.damage = damage;
        this.enchantability = enchantability;
        this.repair = repair;
    }

    public int method_8025() { return durability; }
    public float method_8027() { return speed; }
    public float method_8028() { return damage; }
    /**
     * One inverse tag for every material, unlike Minecraft.
     */
    public class_6862<class_2248> method_58419() { return class_3481.field_49927; }
    public int method_8026() { return enchantability; }
    public class_1856 method_8023() { return repair.get(); }
}
