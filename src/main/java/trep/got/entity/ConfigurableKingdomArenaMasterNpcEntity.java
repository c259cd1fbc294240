/*
 * An arena master NPC whose kingdom comes from the id given to its constructor and is fixed per
 * instance.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomArenaMasterNpcEntity extends AbstractKingdomArenaMasterNpcEntity {
    private final class_2960 kingdomId;

    public ConfigurableKingdomArenaMasterNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        this.kingdomId = kingdomId;
    }

    public class_2960 getKingdomId() {
        return this.kingdomId;
    }
}
