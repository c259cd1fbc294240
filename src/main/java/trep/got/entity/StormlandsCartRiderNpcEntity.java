package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

/**
 * Cart-rider NPC for the Stormlands; only the kingdom id differs from the shared cart-rider base
 * behavior.
 */
public final class StormlandsCartRiderNpcEntity extends AbstractKingdomCartRiderNpcEntity {
    public StormlandsCartRiderNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * The id is spelled out separately in each Stormlands class, so a change to it must be made in
     * every one.
     */
    @Override public class_2960 getKingdomId() { return class_2960.method_60655("agob", "the_stormlands"); }
}
