/*
 * Cart rider NPC whose kingdom is fixed in code rather than passed in; every instance reports the
 * "agob" / "the_crownlands" identifier.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class CrownlandsCartRiderNpcEntity extends AbstractKingdomCartRiderNpcEntity {
    public CrownlandsCartRiderNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        // A fresh identifier is created on every call.
        return class_2960.method_60655("agob", "the_crownlands");
    }
}
