/*
 * Keeps a captain pinned aboard a ship in voyage mode, and otherwise acts as a regular kingdom
 * NPC. Each tick runs the inherited logic first. Then, if the vehicle is a ShipEntity in voyage
 * mode, it stops navigation, zeroes velocity and snaps position and facing to the ship's first
 * seat. Travel input is dropped in the same state. Captains never offer dialogue and show an empty
 * indicator stack.
 */
package trep.got.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;

public abstract class AbstractKingdomCaptainNpcEntity extends AbstractKingdomNpcEntity {
    protected AbstractKingdomCaptainNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return false;
    }

    @Override
    public class_1799 getIndicatorStack() {
        return class_1799.field_8037;
    }

    @Override
    public class_243 method_55668(class_1297 vehicle) {
        // On a voyage the sideways part of the parent offset is dropped and only its height is
        // kept, so the rider stays centred on the seat.
        class_243 attachment = super.method_55668(vehicle);
        if (vehicle instanceof ShipEntity ship && ship.isVoyageMode()) {
            return new class_243(0.0D, attachment.field_1351, 0.0D);
        }
        return attachment;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Runs after the parent tick, so the snapped position and rotation override anything that
        // tick moved.
        tickVoyageMount();
    }

    @Override
    public void method_6091(class_243 movementInput) {
        if (this.method_5854() instanceof ShipEntity ship && ship.isVoyageMode()) {
            this.method_18799(class_243.field_1353);
            return;
        }

        super.method_6091(movementInput);
    }

    // Pins the captain to the ship's first seat and aligns it with the ship's heading while on a voyage.
    private void tickVoyageMount() {
        if (!(this.method_5854() instanceof ShipEntity ship) || !ship.isVoyageMode()) {
            return;
        }

        this.method_5942().method_6340();
        this.method_18799(class_243.field_1353);

        class_243 seatPos = ship.getSeatWorldPos(0);
        // The seat point is treated as the captain's middle: with a height of 1.8 the feet are
        // placed 0.9 below it.
        double targetY = seatPos.field_1351 - this.method_17682() * 0.5D;
        this.method_5814(seatPos.field_1352, targetY, seatPos.field_1350);
        // Previous and last-render coordinates are set to the same point, so the client draws no
        // interpolation from the old spot.
        this.field_6014 = seatPos.field_1352;
        this.field_6036 = targetY;
        this.field_5969 = seatPos.field_1350;
        this.field_6038 = seatPos.field_1352;
        this.field_5971 = targetY;
        this.field_5989 = seatPos.field_1350;

        float yaw = ship.method_36454();
        this.method_36456(yaw);
        this.field_5982 = yaw;
        this.field_6283 = yaw;
        this.field_6220 = yaw;
        this.field_6241 = yaw;
        this.field_6259 = yaw;
        this.method_36457(0.0F);
        this.field_6004 = 0.0F;
    }

    @Override
    public abstract class_2960 getKingdomId();
}
