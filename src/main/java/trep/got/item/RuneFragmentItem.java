/*
 * Plain item whose name is a copy of the default name recoloured with field_1075.
 */
package trep.got.item;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public final class RuneFragmentItem extends class_1792 {
   public RuneFragmentItem(class_1792.class_1793 settings) {
      super(settings);
   }

   @Override
   public class_2561 method_7864(class_1799 stack) {
      return super.method_7864(stack).method_27661().method_27692(class_124.field_1075);
   }
}
