/*
 * Bow item that replaces how a release is handled and how projectiles are made. When a player lets
 * go while holding ammo, it measures draw progress with BowCombatHelper, fires only on a server
 * world and only at 0.1 progress or more, then plays the shot sound and records the use stat. Each
 * persistent projectile it creates gets BowCombatHelper's modifiers from the weapon stack.
 */
package trep.got.item;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;

public final class LongbowItem extends class_1753 {
   public LongbowItem(class_1792.class_1793 settings) {
      super(settings);
   }

   /**
    * Non-player users and players without ammo do nothing. The ticks held are the maximum use time
    * minus remainingUseTicks, and BowCombatHelper turns them into draw progress.
    */
   public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
      if (user instanceof class_1657) {
         class_1657 player = (class_1657)user;
         class_1799 projectileStack = player.method_18808(stack);
         if (!projectileStack.method_7960()) {
            int useTicks = this.method_7881(stack, user) - remainingUseTicks;
            float pullProgress = BowCombatHelper.getPullProgress(stack, useTicks);
            // Below 0.1 progress the release is dropped entirely: no arrow, no sound and no stat.
            if (!(pullProgress < 0.1F)) {
               List<class_1799> projectiles = method_57390(stack, projectileStack, player);
               if (world instanceof class_3218) {
                  class_3218 serverWorld = (class_3218)world;
                  if (!projectiles.isEmpty()) {
                     // Speed is progress × 3, so a full draw launches at 3.0. The critical flag is
                     // set only at exactly 1.0.
                     method_57393(serverWorld, player, player.method_6058(), stack, projectiles, pullProgress * 3.0F, 1.0F, pullProgress == 1.0F, (class_1309)null);
                  }
               }

               // The sound and the stat run on both sides, while projectiles are spawned only on
               // the server. The sound pitch rises by 0.5 × progress.
               world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14600, class_3419.field_15248, 1.0F, 1.0F / (world.method_8409().method_43057() * 0.4F + 1.2F) + pullProgress * 0.5F);
               player.method_7259(class_3468.field_15372.method_14956(this));
            }
         }
      }
   }

   @Override
   protected class_1676 method_57344(class_1937 world, class_1309 shooter, class_1799 weaponStack, class_1799 projectileStack, boolean critical) {
      // Only persistent projectiles get the modifiers; any other projectile is returned unchanged.
      class_1676 projectile = super.method_57344(world, shooter, weaponStack, projectileStack, critical);
      if (projectile instanceof class_1665) {
         class_1665 persistentProjectile = (class_1665)projectile;
         BowCombatHelper.applyProjectileModifiers(weaponStack, persistentProjectile);
      }

      return projectile;
   }
}
