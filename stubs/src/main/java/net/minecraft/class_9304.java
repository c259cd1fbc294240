// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Set;

// yarn: component/type/ItemEnchantmentsComponent: enchantments with their levels.
public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(new Object2IntLinkedOpenHashMap<>());  // DEFAULT
    private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments;

    private class_9304(Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments) {
        this.enchantments = enchantments;
    }

    public Set<class_6880<class_1887>> method_57534() { return java.util.Collections.unmodifiableSet(enchantments.keySet()); }  // getEnchantments
    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet()); }  // getEnchantmentEntries
    public int getLevel(class_6880<class_1887> enchantment) { return enchantments.getInt(enchantment); }

    @Override
    public boolean equals(Object o) { return o instanceof class_9304 e && e.enchantments.equals(enchantments); }

    @Override
    public int hashCode() { return enchantments.hashCode(); }

    // yarn: component/type/ItemEnchantmentsComponent$Builder
    public static class class_9305 {
        private final Object2IntLinkedOpenHashMap<class_6880<class_1887>> enchantments;

        public class_9305(class_9304 component) {
            this.enchantments = new Object2IntLinkedOpenHashMap<>(component.enchantments);
        }

        public void method_57547(class_6880<class_1887> arg0, int arg1) {  // set (a level of 0 or less removes it)
            // Levels above 255 are stored as given in this stub, while the game's builder caps
            // them at 255.
            if (arg1 <= 0) enchantments.removeInt(arg0); else enchantments.put(arg0, arg1);
        }

        public class_9304 method_57549() { return new class_9304(new Object2IntLinkedOpenHashMap<>(enchantments)); }  // build
    }
}
