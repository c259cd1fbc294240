package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

/**
 * Lord NPC for the Stormlands; the kingdom id is the only per-kingdom override on the lord base.
 */
public final class StormlandsLordNpcEntity extends AbstractKingdomLordNpcEntity {
    public StormlandsLordNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * The id must stay identical to the other Stormlands classes' agob:the_stormlands for them to
     * share a kingdom.
     */
    @Override public class_2960 getKingdomId() { return class_2960.method_60655("agob", "the_stormlands"); }
}
