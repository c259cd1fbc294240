/*
 * Fisherman NPC locked to the crownlands kingdom; it keeps no kingdom field and rebuilds the
 * identifier each time getKingdomId is called.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class CrownlandsFishermanNpcEntity extends AbstractKingdomFishermanNpcEntity {
    public CrownlandsFishermanNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "the_crownlands");
    }
}
