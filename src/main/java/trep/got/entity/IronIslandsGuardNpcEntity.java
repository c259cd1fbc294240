/*
 * Iron Islands guard whose only change to the kingdom guard base is getKingdomId, returning a
 * newly built agob:iron_islands identifier on every call.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class IronIslandsGuardNpcEntity extends AbstractKingdomGuardNpcEntity {
    public IronIslandsGuardNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "iron_islands");
    }
}
