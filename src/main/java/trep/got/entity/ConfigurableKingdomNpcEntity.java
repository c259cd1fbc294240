/*
 * Kingdom NPC with no role subclass, whose kingdom identifier is supplied at construction and
 * returned by getKingdomId.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomNpcEntity extends AbstractKingdomNpcEntity {
    private class_2960 kingdomId;

    public ConfigurableKingdomNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        // Kept without validation, so whatever the caller passes, null included, is what
        // getKingdomId returns.
        this.kingdomId = kingdomId;
    }

    @Override
    public class_2960 getKingdomId() {
        return this.kingdomId;
    }
}
