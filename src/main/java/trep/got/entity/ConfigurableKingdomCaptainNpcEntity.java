/*
 * Captain NPC that takes its kingdom identifier at construction and reports that same value from
 * getKingdomId for its whole life.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomCaptainNpcEntity extends AbstractKingdomCaptainNpcEntity {
    private class_2960 kingdomId;

    public ConfigurableKingdomCaptainNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        // Nothing in this class reassigns the field after construction.
        this.kingdomId = kingdomId;
    }

    @Override
    public class_2960 getKingdomId() {
        return this.kingdomId;
    }
}
