// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

// yarn: enchantment/EnchantmentHelper: reads the enchantments component.
public class class_1890 {
    public static class_9304 method_57532(class_1799 arg0) {  // getEnchantments
        return arg0.method_57825(class_9334.field_49633, class_9304.field_49385);
    }

    public static int method_8225(class_6880<class_1887> arg0, class_1799 arg1) { return method_57532(arg1).getLevel(arg0); }  // getLevel

    public static boolean method_57529(class_1799 arg0) { return !arg0.method_7960() && arg0.method_7909().method_7870(arg0); }  // canHaveEnchantments

    public static float method_60160(class_3218 arg0, class_1799 arg1, class_1297 arg2, class_1282 arg3, float arg4) { return arg4; }  // getSmashDamagePerFallenBlock

    @SuppressWarnings("unchecked")
    public static List<class_1889> method_8229(int arg0, class_1799 arg1, Stream<class_6880<class_1887>> arg2) {  // getPossibleEntries
        List<class_1889> entries = new ArrayList<>();
        arg2.forEach(e -> {
            // Level is power/10 within 1..max (23 gives 2), not Minecraft's power ranges.
            if (e.comp_349().method_8192(arg1)) entries.add(new class_1889(e, Math.max(1, Math.min(e.comp_349().method_8183(), arg0 / 10))));
        });
        return entries;
    }
}
