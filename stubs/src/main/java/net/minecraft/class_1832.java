// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/ToolMaterial
public interface class_1832 {
    int method_8025();  // getDurability
    float method_8027();  // getMiningSpeedMultiplier
    float method_8028();  // getAttackDamage
    class_6862<class_2248> method_58419();  // getInverseTag
    int method_8026();  // getEnchantability
    class_1856 method_8023();  // getRepairIngredient
}
