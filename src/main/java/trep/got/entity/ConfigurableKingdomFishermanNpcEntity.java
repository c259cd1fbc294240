/*
 * Fisherman NPC whose kingdom is a per-instance value set at construction, letting several
 * kingdoms share this one class.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomFishermanNpcEntity extends AbstractKingdomFishermanNpcEntity {
    private class_2960 kingdomId;

    public ConfigurableKingdomFishermanNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        this.kingdomId = kingdomId;
    }

    @Override
    public class_2960 getKingdomId() {
        // Returns the constructor's argument unchanged, including null.
        return this.kingdomId;
    }
}
