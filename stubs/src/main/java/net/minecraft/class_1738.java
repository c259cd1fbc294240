// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; its use puts it on (Equipment's equipAndSwap).
package net.minecraft;

// yarn: item/ArmorItem
public class class_1738 extends class_1792 implements class_5151 {
    protected final class_1738.class_8051 type;
    protected final class_6880<class_1741> material;

    public class_1738(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    public class_6880<class_1741> method_7686() { return material; }  // getMaterial
    public class_1738.class_8051 getType() { return type; }
    public int method_7687() { return material.comp_349().comp_2298().getOrDefault(type, 0); }  // getProtection
    public float method_26353() { return material.comp_349().comp_2303(); }  // getToughness
    public class_1304 method_7685() { return type.slot; }  // getSlotType
    public int method_7837() { return material.comp_349().comp_2299(); }  // getEnchantability

    @Override
    public class_1271<class_1799> method_7836(class_1937 arg0, class_1657 arg1, class_1268 arg2) { return method_48576(this, arg0, arg1, arg2); }  // use

    // yarn: item/ArmorItem$Type: field_41934 helmet, field_41935 chestplate, field_41936 leggings,
    // field_41937 boots, field_48838 body.
    public enum class_8051 {
        field_41934(class_1304.field_6169), field_41935(class_1304.field_6174), field_41936(class_1304.field_6172),
        /**
         * Body shares the chestplate's slot here; the game gives it the separate body slot.
         */
        field_41937(class_1304.field_6166), field_48838(class_1304.field_6174);

        final class_1304 slot;

        class_8051(class_1304 slot) {
            this.slot = slot;
        }
    }
}
