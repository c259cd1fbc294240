/*
 * Blacksmith NPC whose kingdom is given to its constructor instead of being fixed by the class, so
 * one class can serve any kingdom.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomBlacksmithNpcEntity extends AbstractKingdomBlacksmithNpcEntity {
    private class_2960 kingdomId;

    public ConfigurableKingdomBlacksmithNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        // Stored exactly as passed, with no null check, and returned unchanged by getKingdomId.
        this.kingdomId = kingdomId;
    }

    @Override
    public class_2960 getKingdomId() {
        return this.kingdomId;
    }
}
