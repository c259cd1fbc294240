/*
 * Lord NPC whose kingdom is chosen per instance by the constructor argument rather than coded into
 * the class.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomLordNpcEntity extends AbstractKingdomLordNpcEntity {
    private class_2960 kingdomId;

    public ConfigurableKingdomLordNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        this.kingdomId = kingdomId;
    }

    @Override
    public class_2960 getKingdomId() {
        // Two lords built with different identifiers report different kingdoms from here.
        return this.kingdomId;
    }
}
