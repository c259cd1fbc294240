// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

// yarn: component/type/AttributeModifiersComponent
public record class_9285(List<class_9285.class_9287> comp_2393, boolean comp_2394) {  // modifiers, showInTooltip
    public static final class_9285 field_49326 = new class_9285(List.of(), true);  // DEFAULT

    public static class_9285.class_9286 method_57480() { return new class_9286(); }  // builder

    public void method_57482(class_1304 arg0, BiConsumer<class_6880<class_1320>, class_1322> arg1) {  // applyModifiers: the entries for that slot
        for (class_9287 entry : comp_2393) if (entry.comp_2397().matches(arg0)) arg1.accept(entry.comp_2395(), entry.comp_2396());
    }

    // yarn: component/type/AttributeModifiersComponent$Entry
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397) {  // attribute, modifier, slot
    }

    // yarn: component/type/AttributeModifiersComponent$Builder
    public static class class_9286 {
        private final List<class_9285.class_9287> entries = new ArrayList<>();

        public class_9285.class_9286 method_57487(class_6880<class_1320> arg0, class_1322 arg1, class_9274 arg2) {  // add
            entries.add(new class_9287(arg0, arg1, arg2));
            return this;
        }

        public class_9285 method_57486() { return new class_9285(List.copyOf(entries), true); }  // build
    }
}
