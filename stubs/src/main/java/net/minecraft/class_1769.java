// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

// yarn: item/DyeItem
public class class_1769 extends class_1792 {
    private static final Map<class_1767, class_1769> DYES = new EnumMap<>(class_1767.class);
    private final class_1767 color;

    public class_1769(class_1767 color, class_1792.class_1793 settings) {
        super(settings);
        this.color = color;
        DYES.put(color, this);
    }

    public static class_1769 method_7803(class_1767 arg0) {  // byColor
        class_1802.field_8162.hashCode();
        return DYES.get(arg0);
    }
}
