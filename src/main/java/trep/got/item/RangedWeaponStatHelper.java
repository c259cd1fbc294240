/*
 * Picks damage and reload stats by ranged weapon kind, testing for the scorpion crossbow first,
 * then the crossbow, then the bow. Null, empty or other stacks give null, and hasRangedWeaponStats
 * is just that null test. The shorter overloads pass null for user and registryManager.
 */
package trep.got.item;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_5455;

import org.jetbrains.annotations.Nullable;

public final class RangedWeaponStatHelper {
   private RangedWeaponStatHelper() {
   }

   public static boolean hasRangedWeaponStats(class_1799 stack) {
      return resolve(stack) != null;
   }

   @Nullable
   public static RangedWeaponStats resolve(class_1799 stack) {
      return resolve(stack, (class_1309)null, (class_5455)null);
   }

   @Nullable
   public static RangedWeaponStats resolve(class_1799 stack, @Nullable class_1309 user) {
      return resolve(stack, user, (class_5455)null);
   }

   @Nullable
   public static RangedWeaponStats resolve(class_1799 stack, @Nullable class_1309 user, @Nullable class_5455 registryManager) {
      if (stack != null && !stack.method_7960()) {
         // Tested first, so a scorpion crossbow gets its fixed stats even if
         // CrossbowCombatHelper.isCrossbow would also accept it.
         if (ScorpionCrossbowCombatHelper.isScorpionCrossbow(stack)) {
            return new RangedWeaponStats(ScorpionCrossbowCombatHelper.getAttackDamage(), ScorpionCrossbowCombatHelper.getReloadTicks());
         } else if (CrossbowCombatHelper.isCrossbow(stack)) {
            return new RangedWeaponStats(CrossbowCombatHelper.getAttackDamage(stack, registryManager), CrossbowCombatHelper.getReloadTicks(stack, user));
         } else {
            // For bows the reload figure is the full draw time.
            return BowCombatHelper.isBow(stack) ? new RangedWeaponStats(BowCombatHelper.getAttackDamage(stack, registryManager), BowCombatHelper.getFullDrawTicks(stack)) : null;
         }
      } else {
         return null;
      }
   }
}
