package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

/**
 * NPC for The Vale. Thin subclass of {@link AbstractKingdomNpcEntity}; all
 * logic lives in the base class.
 */
public final class ValeNpcEntity extends AbstractKingdomNpcEntity {

    public ValeNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        // The kingdom id is agob:the_vale, the same id every Vale NPC subclass returns.
        return class_2960.method_60655("agob", "the_vale");
    }
}
