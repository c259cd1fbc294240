/*
 * Tiered horse type that gives its parent a riding requirement of 30, one fixed
 * GotMountStats.StatRange and GotEntities.ROUNCEY as the default child type.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

import trep.got.registry.GotEntities;

public final class RounceyEntity extends AbstractTieredHorseEntity {
    /**
     * One instance for the whole class; got$getStatRange returns this same object on every call.
     */
    private static final GotMountStats.StatRange STATS = new GotMountStats.StatRange(0.17D, 0.24D, 0.60D, 0.90D, 22.0D, 30.0D);

    public RounceyEntity(class_1299<? extends RounceyEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected int got$getRidingRequirement() {
        return 30;
    }

    @Override
    protected GotMountStats.StatRange got$getStatRange() {
        return STATS;
    }

    @Override
    protected class_1299<? extends AbstractTieredHorseEntity> got$getDefaultChildType() {
        return GotEntities.ROUNCEY;
    }
}
