/*
 * A donkey that hands its superclass one fixed StatRange through got$getStatRange. In record order
 * the bounds are movement 0.12–0.18, jump 0.40–0.60 and health 18–28.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

public final class GotDonkeyEntity extends AbstractTieredDonkeyEntity {
    private static final GotMountStats.StatRange STATS = new GotMountStats.StatRange(
            0.12,
            0.18,
            0.40,
            0.60,
            18.0,
            28.0
    );

    public GotDonkeyEntity(final class_1299<? extends GotDonkeyEntity> entityType, final class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected GotMountStats.StatRange got$getStatRange() {
        return STATS;
    }
}
