/*
 * Village elder NPC that takes its kingdom from the constructor, so the same class can stand in
 * for an elder of any kingdom.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomVillageElderNpcEntity extends AbstractKingdomVillageElderNpcEntity {
    private class_2960 kingdomId;

    public ConfigurableKingdomVillageElderNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        // Stored unchecked; a null argument passes straight through to getKingdomId.
        this.kingdomId = kingdomId;
    }

    @Override
    public class_2960 getKingdomId() {
        return this.kingdomId;
    }
}
