/*
 * Lord NPC fixed to the crownlands kingdom, the hard-coded counterpart of the configurable lord
 * that stores its identifier per instance.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class CrownlandsLordNpcEntity extends AbstractKingdomLordNpcEntity {
    public CrownlandsLordNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "the_crownlands");
    }
}
