package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

import trep.got.registry.GotEntities;

/**
 * Lowest tiered horse: slow and light, but anyone may ride it; foals default to the same entity
 * type.
 */
public final class SumpterEntity extends AbstractTieredHorseEntity {
    /**
     * Min/max pairs for speed, jump and health; every band sits below the rouncey's.
     */
    private static final GotMountStats.StatRange STATS = new GotMountStats.StatRange(0.13D, 0.19D, 0.50D, 0.75D, 18.0D, 26.0D);

    public SumpterEntity(class_1299<? extends SumpterEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected int got$getRidingRequirement() {
        // No riding level is needed; two sumpters (0 + 0) breed another sumpter.
        return 0;
    }

    @Override
    protected GotMountStats.StatRange got$getStatRange() {
        // The bands are shared by all sumpters: speed runs from 0.13 to 0.19 and health from 18 to
        // 26.
        return STATS;
    }

    @Override
    protected class_1299<? extends AbstractTieredHorseEntity> got$getDefaultChildType() {
        // The registry field is read on each call, so this returns whatever GotEntities.SUMPTER
        // holds at that moment.
        return GotEntities.SUMPTER;
    }
}
