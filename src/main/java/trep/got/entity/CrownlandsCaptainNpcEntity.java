/*
 * Captain NPC hard-wired to the kingdom named by "agob" and "the_crownlands"; only the entity type
 * and world vary per instance.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class CrownlandsCaptainNpcEntity extends AbstractKingdomCaptainNpcEntity {
    public CrownlandsCaptainNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public class_2960 getKingdomId() {
        // Rebuilt on each call rather than cached in a field.
        return class_2960.method_60655("agob", "the_crownlands");
    }
}
