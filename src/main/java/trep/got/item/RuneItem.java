/*
 * Item tied to one enchantment key and a maximum level, which it keeps as a stored-enchantments
 * component on its stacks. createStack builds a stack at a clamped level, and method_7888 gives
 * level 1 to any stack of this item that lacks the component. getStoredLevel and getAppliedLevel
 * read the level back. The tooltip adds the quoted lore line and the name is recoloured.
 */
package trep.got.item;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Iterator;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1772;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class RuneItem extends class_1772 {
   private final class_5321<class_1887> enchantmentKey;
   private final int maxLevel;
   private final String loreLine;

   public RuneItem(class_5321<class_1887> enchantmentKey, int maxLevel, String loreLine, class_1792.class_1793 settings) {
      super(settings);
      this.enchantmentKey = enchantmentKey;
      // Kept at 1 or more so the clamp range 1..maxLevel used by createStack is never empty.
      this.maxLevel = Math.max(1, maxLevel);
      this.loreLine = loreLine;
   }

   public class_1799 createStack(class_7225.class_7874 lookup, int level) {
      class_1799 stack = new class_1799(this);
      // With maxLevel 3, a request for level 5 gives 3 and a request for level 0 gives 1.
      int clampedLevel = Math.max(1, Math.min(this.maxLevel, level));
      class_6880<class_1887> enchantment = this.getEnchantmentEntry(lookup);
      class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
      builder.method_57547(enchantment, clampedLevel);
      stack.method_57379(class_9334.field_49643, builder.method_57549());
      return stack;
   }

   /**
    * Returns 0 for stacks of other items. Otherwise it returns the stored level of this rune's
    * enchantment, or 1 when the component is absent or holds no entry for that key.
    */
   public int getStoredLevel(class_1799 stack) {
      if (!stack.method_31574(this)) {
         return 0;
      } else {
         class_9304 stored = stack.method_57825(class_9334.field_49643, class_9304.field_49385);
         Iterator entryIterator = stored.method_57539().iterator();

         while(entryIterator.hasNext()) {
            Object2IntMap.Entry<class_6880<class_1887>> entry = (Object2IntMap.Entry)entryIterator.next();
            if (((class_6880)entry.getKey()).method_40225(this.enchantmentKey)) {
               return entry.getIntValue();
            }
         }

         return stack.method_31574(this) ? 1 : 0;
      }
   }

   /**
    * Like getStoredLevel, but a stored level below 1 is raised to 1.
    */
   public int getAppliedLevel(class_1799 stack) {
      if (!stack.method_31574(this)) {
         return 0;
      } else {
         int stored = this.getStoredLevel(stack);
         return Math.max(stored, 1);
      }
   }

   public int getMaxRuneLevel() {
      return this.maxLevel;
   }

   public class_6880<class_1887> getEnchantmentEntry(class_7225.class_7874 lookup) {
      return (class_6880)lookup.method_46762(class_7924.field_41265).method_46747(this.enchantmentKey);
   }

   @Override
   public class_2561 method_7864(class_1799 stack) {
      return super.method_7864(stack).method_27661().method_27692(class_124.field_1076);
   }

   @Override
   public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
      super.method_7851(stack, context, tooltip, type);
      // Appended after the parent's lines, wrapped in double quotes and styled with field_1080 and
      // field_1056.
      tooltip.add(class_2561.method_43470("\"" + this.loreLine + "\"").method_27695(new class_124[]{class_124.field_1080, class_124.field_1056}));
   }

   @Override
   public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
      super.method_7888(stack, world, entity, slot, selected);
      // Adds level 1 only when the component is missing, so a level set by createStack is never
      // overwritten. It looks the enchantment up through the world's registries.
      if (stack.method_31574(this) && !stack.method_57826(class_9334.field_49643)) {
         class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
         builder.method_57547(this.getEnchantmentEntry(world.method_30349()), 1);
         stack.method_57379(class_9334.field_49643, builder.method_57549());
      }

   }
}
