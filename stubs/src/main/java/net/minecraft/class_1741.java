// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

// yarn: item/ArmorMaterial
public record class_1741(Map<class_1738.class_8051, Integer> comp_2298, int comp_2299, class_6880<class_3414> comp_2300,  // defense, enchantability, equipSound
        Supplier<class_1856> comp_2301, List<class_1741.class_9196> comp_2302, float comp_2303, float comp_2304) {  // repairIngredient, layers, toughness, knockbackResistance

    // yarn: item/ArmorMaterial$Layer
    public static final class class_9196 {
        private final class_2960 id;
        private final String suffix;
        private final boolean dyeable;

        public class_9196(class_2960 id, String suffix, boolean dyeable) {
            this.id = id;
            this.suffix = suffix;
            this.dyeable = dyeable;
        }

        public class_9196(class_2960 id) {
            this(id, "", false);
        }

        public boolean method_56692() { return dyeable; }  // isDyeable

        public class_2960 method_56693(boolean arg0) {  // getTexture(secondLayer)
            return class_2960.method_60655(id.method_12836(), "textures/models/armor/" + id.method_12832() + "_layer_" + (arg0 ? 2 : 1) + suffix + ".png");
        }
    }
}
