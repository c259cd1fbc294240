/*
 * Guard NPC bound to the kingdom identifier passed to its constructor; getKingdomId hands that
 * stored identifier back.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class ConfigurableKingdomGuardNpcEntity extends AbstractKingdomGuardNpcEntity {
    private class_2960 kingdomId;

    public ConfigurableKingdomGuardNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world, class_2960 kingdomId) {
        super(entityType, world);
        // Assigned only after super returns, so getKingdomId yields null if called during the
        // parent constructor.
        this.kingdomId = kingdomId;
    }

    @Override
    public class_2960 getKingdomId() {
        return this.kingdomId;
    }
}
