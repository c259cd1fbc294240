/*
 * Sets up the destrier tier of the tiered horse: a fixed six-value stat range, a riding
 * requirement of 60 and the DESTRIER type for offspring, each handed to AbstractTieredHorseEntity
 * through its hooks.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

import trep.got.registry.GotEntities;

public final class DestrierEntity extends AbstractTieredHorseEntity {
  private static final GotMountStats.StatRange STATS = new GotMountStats.StatRange(0.230D, 0.320D, 0.85D, 1.05D, 28.0D, 38.0D);

  public DestrierEntity(class_1299<? extends DestrierEntity> entityType, class_1937 world) {
    super(entityType, world);
  }

  @Override
  protected int got$getRidingRequirement() {
    return 60;
  }

  @Override
  protected GotMountStats.StatRange got$getStatRange() {
    return STATS;
  }

  @Override
  protected class_1299<? extends AbstractTieredHorseEntity> got$getDefaultChildType() {
    return GotEntities.DESTRIER;
  }
}
