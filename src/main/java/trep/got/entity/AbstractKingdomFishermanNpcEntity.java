/*
 * Fixes the fisherman role: a ship indicator item, dialogue always enabled and a point-of-interest
 * radius of 5. That radius replaces the 32 or 48 the base humanoid would derive from the castle
 * id. Concrete subclasses supply the kingdom id.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

import trep.got.registry.GotItems;

public abstract class AbstractKingdomFishermanNpcEntity extends AbstractKingdomNpcEntity {
    protected AbstractKingdomFishermanNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.FISHERMAN;
    }

    @Override
    public class_1799 getIndicatorStack() {
        return new class_1799(GotItems.SHIP);
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return true;
    }

    @Override
    public int getPointOfInterestRadius() {
        return 5;
    }

    @Override
    public abstract class_2960 getKingdomId();
}
