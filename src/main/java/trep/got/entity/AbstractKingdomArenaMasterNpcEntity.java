/*
 * Fixes the arena master role for kingdom NPCs: getNpcRole always reports ARENA_MASTER, and the
 * indicator is a vanilla item stack.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;

public abstract class AbstractKingdomArenaMasterNpcEntity extends AbstractKingdomNpcEntity {
    protected AbstractKingdomArenaMasterNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.ARENA_MASTER;
    }

    @Override
    public class_1799 getIndicatorStack() {
        // A new stack is built on every call.
        return new class_1799(class_1802.field_8255);
    }
}
