/*
 * Ties the guard NPC type to one kingdom: the constructor passes straight to the superclass, and
 * getKingdomId always returns agob:dorne.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class DorneGuardNpcEntity extends AbstractKingdomGuardNpcEntity {
    public DorneGuardNpcEntity(final class_1299<? extends AbstractKingdomNpcEntity> entityType, final class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "dorne");
    }
}
