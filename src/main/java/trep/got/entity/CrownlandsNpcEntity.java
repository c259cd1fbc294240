/*
 * Kingdom NPC with no role subclass that always reports the "agob" / "the_crownlands" identifier,
 * since it takes no kingdom value at construction.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class CrownlandsNpcEntity extends AbstractKingdomNpcEntity {
    public CrownlandsNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "the_crownlands");
    }
}
