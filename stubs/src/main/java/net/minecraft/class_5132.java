// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// yarn: entity/attribute/DefaultAttributeContainer: base values by attribute. The defaults of each
// entity type are kept here (Fabric's attribute registry puts them in with setDefaults).
public class class_5132 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new ConcurrentHashMap<>();
    private final Map<class_6880<class_1320>, Double> baseValues;

    private class_5132(Map<class_6880<class_1320>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public static void setDefaults(class_1299<?> type, class_5132 container) { DEFAULTS.put(type, container); }
    public static class_5132 getDefaults(class_1299<?> type) { return DEFAULTS.get(type); }
    public Map<class_6880<class_1320>, Double> getBaseValues() { return baseValues; }

    // yarn: entity/attribute/DefaultAttributeContainer$Builder
    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> baseValues = new LinkedHashMap<>();

        public class_5132.class_5133 method_26868(class_6880<class_1320> arg0, double arg1) { baseValues.put(arg0, arg1); return this; }  // add
        public class_5132.class_5133 add(class_6880<class_1320> attribute) { return method_26868(attribute, attribute.comp_349().getDefaultValue()); }
        public class_5132 build() { return new class_5132(baseValues); }
    }
}
