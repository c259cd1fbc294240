/*
 * Immutable pair of damage and reload ticks with negative inputs clamped to 0. reloadSeconds
 * assumes 20 ticks per second, so 30 ticks gives 1.5 seconds.
 */
package trep.got.item;

public record RangedWeaponStats(int attackDamage, int reloadTicks) {
   public RangedWeaponStats {
      attackDamage = Math.max(0, attackDamage);
      reloadTicks = Math.max(0, reloadTicks);
   }

   public double reloadSeconds() {
      return (double)this.reloadTicks / 20.0D;
   }
}
