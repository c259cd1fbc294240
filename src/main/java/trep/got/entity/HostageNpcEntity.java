/*
 * Hostage NPC that stays put outside a dialogue scene: each tick stops navigation and zeroes
 * velocity, and travel ignores movement input, so it only moves while a scene is active. It
 * carries no equipment and shows no indicator item.
 */
package trep.got.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;

public final class HostageNpcEntity extends AbstractWorldEventNpcEntity {
    private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/entity/npc/event/lord.png");

    public HostageNpcEntity(class_1299<? extends AbstractWorldEventNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    protected void method_5959() {
        // The inherited goal setup is not called, so looking at players within 8 blocks is its
        // only goal.
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return true;
    }

    @Override
    public class_2960 getTextureId() {
        return TEXTURE;
    }

    @Override
    protected void applyWorldEventLoadout() {
        // Keep the hostage unarmed.
    }

    @Override
    public class_1799 getIndicatorStack() {
        return class_1799.field_8037;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.isInDialogueScene()) {
            return;
        }
        this.method_5942().method_6340();
        // Velocity is zeroed after the inherited tick, which cancels knockback and other pushes
        // outside dialogue.
        this.method_18799(class_243.field_1353);
    }

    @Override
    public void method_6091(class_243 movementInput) {
        if (this.isInDialogueScene()) {
            super.method_6091(movementInput);
            return;
        }
        this.method_18799(class_243.field_1353);
    }
}
