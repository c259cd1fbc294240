/*
 * Lord NPC that takes all behaviour from its abstract lord parent and only fixes its kingdom id to
 * agob:the_westerlands.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class WesterlandsLordNpcEntity extends AbstractKingdomLordNpcEntity {
    public WesterlandsLordNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        return class_2960.method_60655("agob", "the_westerlands");
    }
}
