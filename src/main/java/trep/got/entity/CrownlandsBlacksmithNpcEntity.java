/*
 * Blacksmith NPC fixed to one kingdom: no kingdom value is taken at construction, and getKingdomId
 * always builds the identifier from "agob" and "the_crownlands".
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class CrownlandsBlacksmithNpcEntity extends AbstractKingdomBlacksmithNpcEntity {
    public CrownlandsBlacksmithNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        // A new identifier object is made on every call.
        return class_2960.method_60655("agob", "the_crownlands");
    }
}
