/*
 * Fixed stats for the scorpion crossbow: projectile damage 10, speed 3.4 and a reload of 20 ticks.
 * Unlike the other helpers, none of its values depend on the stack. The listed attack damage comes
 * from BowCombatHelper.computeHitDamage applied to the fixed speed and damage.
 */
package trep.got.item;

import net.minecraft.class_1799;

public final class ScorpionCrossbowCombatHelper {
   private static final double PROJECTILE_DAMAGE = 10.0D;
   private static final float PROJECTILE_SPEED = 3.4F;
   private static final int RELOAD_TICKS = 20;

   private ScorpionCrossbowCombatHelper() {
   }

   public static boolean isScorpionCrossbow(class_1799 stack) {
      return stack.method_7909() instanceof ScorpionCrossbowItem;
   }

   public static double getBaseProjectileDamage() {
      return PROJECTILE_DAMAGE;
   }

   public static float getProjectileSpeed() {
      return PROJECTILE_SPEED;
   }

   public static int getAttackDamage() {
      return BowCombatHelper.computeHitDamage(PROJECTILE_SPEED, PROJECTILE_DAMAGE);
   }

   public static int getReloadTicks() {
      return RELOAD_TICKS;
   }
}
