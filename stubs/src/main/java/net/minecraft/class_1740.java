// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

// yarn: item/ArmorMaterials (field_7892: iron)
public class class_1740 {
    public static final class_6880<class_1741> field_7892 = register("iron", 2, 6, 5, 2, 9);

    private static class_6880<class_1741> register(String path, int boots, int chest, int legs, int helmet, int enchantability) {
        Map<class_1738.class_8051, Integer> defense = new EnumMap<>(class_1738.class_8051.class);
        defense.put(class_1738.class_8051.field_41937, boots);
        defense.put(class_1738.class_8051.field_41935, chest);
        defense.put(class_1738.class_8051.field_41936, legs);
        defense.put(class_1738.class_8051.field_41934, helmet);
        // Body takes the chest value, 6 for iron; the game gives iron body armor 5.
        defense.put(class_1738.class_8051.field_48838, chest);
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_47985(class_7923.field_48976, id, new class_1741(defense, enchantability, class_3417.field_14862,
                () -> class_1856.method_8091(class_1802.field_8620), List.of(new class_1741.class_9196(id)), 0.0F, 0.0F));
    }
}
