/*
 * Fixes the cart rider role: a cart indicator item and a point-of-interest radius of 5 that
 * replaces the inherited default. Dialogue is offered only while GotCastles does not report this
 * NPC as an active land travel driver. Concrete subclasses supply the kingdom id.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;

public abstract class AbstractKingdomCartRiderNpcEntity extends AbstractKingdomNpcEntity {
    protected AbstractKingdomCartRiderNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.CART_RIDER;
    }

    @Override
    public class_1799 getIndicatorStack() {
        return new class_1799(GotItems.CART);
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return !GotCastles.isActiveLandTravelDriver(this);
    }

    @Override
    public int getPointOfInterestRadius() {
        return 5;
    }

    @Override
    public abstract class_2960 getKingdomId();
}
