// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/ToolItem: its durability is the material's unless the settings give one.
public class class_1831 extends class_1792 {
    private final class_1832 material;

    public class_1831(class_1832 material, class_1792.class_1793 settings) {
        super(withDurability(settings, material));
        this.material = material;
    }

    private static class_1792.class_1793 withDurability(class_1792.class_1793 settings, class_1832 material) {
        return settings.components.containsKey(class_9334.field_50072) ? settings : settings.method_7895(material.method_8025());
    }

    public class_1832 getMaterial() { return material; }
    public int method_7837() { return material.method_8026(); }  // getEnchantability
    public boolean method_7878(class_1799 arg0, class_1799 arg1) { return material.method_8023().method_8093(arg1); }  // canRepair
}
