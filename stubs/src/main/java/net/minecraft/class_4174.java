// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// yarn: component/type/FoodComponent
public record class_4174(int comp_2491, float comp_2492, boolean comp_2493, float comp_2494, List<class_4174.class_9423> comp_2495) {  // nutrition, saturation, canAlwaysEat, eatSeconds, effects
    // yarn: component/type/FoodComponent$StatusEffectEntry
    public record class_9423(class_1293 comp_2496, float comp_2497) {  // effect, probability
    }

    // yarn: component/type/FoodComponent$Builder
    public static class class_4175 {
        private int nutrition;
        private float saturationModifier;
        private boolean alwaysEdible;
        private final List<class_4174.class_9423> effects = new ArrayList<>();

        public class_4174.class_4175 method_19238(int arg0) { nutrition = arg0; return this; }  // nutrition
        public class_4174.class_4175 method_19237(float arg0) { saturationModifier = arg0; return this; }  // saturationModifier
        public class_4174.class_4175 method_19240() { alwaysEdible = true; return this; }  // alwaysEdible
        public class_4174.class_4175 method_19239(class_1293 arg0, float arg1) { effects.add(new class_9423(arg0, arg1)); return this; }  // statusEffect

        public class_4174 method_19242() {  // build: saturation is nutrition times the modifier, twice
            return new class_4174(nutrition, nutrition * saturationModifier * 2.0F, alwaysEdible, 1.6F, List.copyOf(effects));
        }
    }
}
