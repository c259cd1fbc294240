package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;

import trep.got.registry.GotDynastyNpcs;

public final class DynastyNpcEntity extends AbstractDynastyNpcEntity {
    public DynastyNpcEntity(final class_1299<? extends AbstractKingdomNpcEntity> entityType, final class_1937 world) {
        super(entityType, world);
        // Set in the constructor so every instance starts as the dynasty stage before any saved
        // data is read.
        this.setFamilyStage(GotDynastyNpcs.FamilyStage.DYNASTY);
        // Shows the name tag at all times, as lords and children do. Persistence comes from the
        // setPersistent call in AbstractKingdomHumanoidEntity's constructor.
        this.method_5880(true);
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.LORD;
    }

    @Override
    public class_1799 getIndicatorStack() {
        return new class_1799(class_1802.field_8862);
    }
}
