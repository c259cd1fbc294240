package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

/**
 * Plain NPC for the Stormlands; the kingdom id is the only override on the kingdom NPC base.
 */
public final class StormlandsNpcEntity extends AbstractKingdomNpcEntity {
    public StormlandsNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Same agob:the_stormlands id as the role-specific Stormlands NPCs, so change it in all of
     * them together.
     */
    @Override public class_2960 getKingdomId() { return class_2960.method_60655("agob", "the_stormlands"); }
}
