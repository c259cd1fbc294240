/*
 * Cart rider NPC tied to a kingdom chosen by the caller: the parent is built first, then the
 * identifier is kept for getKingdomId.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomCartRiderNpcEntity extends AbstractKingdomCartRiderNpcEntity {
    private class_2960 kingdomId;

    public ConfigurableKingdomCartRiderNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        // A null argument is kept as is and later returned.
        this.kingdomId = kingdomId;
    }

    @Override
    public class_2960 getKingdomId() {
        return this.kingdomId;
    }
}
