// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

// yarn: entity/attribute/EntityAttributeInstance: a base value and modifiers by id.
public class class_1324 {
    private final class_6880<class_1320> type;
    private double baseValue;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(class_6880<class_1320> type) {
        this.type = type;
        this.baseValue = type.comp_349().getDefaultValue();
    }

    public class_6880<class_1320> getAttribute() { return type; }
    public double method_6201() { return baseValue; }  // getBaseValue
    public void method_6192(double arg0) { baseValue = arg0; }  // setBaseValue
    public void method_26837(class_1322 arg0) { modifiers.put(arg0.comp_2447(), arg0); }  // addPersistentModifier
    public boolean method_6196(class_2960 arg0) { return modifiers.containsKey(arg0); }  // hasModifier
    public boolean method_6200(class_2960 arg0) { return modifiers.remove(arg0) != null; }  // removeModifier

    // The base plus added values, times (1 + the base multipliers), times each total multiplier.
    public double getValue() {
        double value = baseValue;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6328) value += m.comp_2449();
        double result = value;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6330) result += value * m.comp_2449();
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6331) result *= 1.0 + m.comp_2449();
        // This stub never clamps to the attribute's range, unlike Minecraft, which clamps the
        // final value.
        return result;
    }
}
