/*
 * Keeps a passenger placed and turned to match a seat block. The entity stores the seat block
 * position and a horizontal facing as keyed values. On the non-client side each update checks that
 * the block is still a SeatFurnitureBlock and that a passenger is present, and the entity removes
 * itself if either check fails. While it lives, it copies the block's facing into its own yaw,
 * sets each living passenger's body yaw to the seat's yaw, and limits each passenger's yaw to 90
 * degrees either side of it. method_24829 derives its point from the same stored position and
 * facing.
 */
package trep.got.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import trep.got.block.SeatFurnitureBlock;
import trep.got.registry.GotEntities;

public final class SeatEntity extends class_1297 {
    /**
     * The facing is kept as the int from method_10161 and turned back into a direction by
     * getSeatFacing through class_2350.method_10139.
     */
    private static final class_2940<class_2338> SEAT_BLOCK_POS = class_2945.method_12791(SeatEntity.class, class_2943.field_13324);
    private static final class_2940<Integer> HORIZONTAL_FACING = class_2945.method_12791(SeatEntity.class, class_2943.field_13327);

    /**
     * This constructor sets no block position or facing, so the defaults from method_5693 hold
     * until the setters run.
     */
    public SeatEntity(class_1299<? extends SeatEntity> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
        this.method_5875(true);
        this.method_5648(true);
    }

    /**
     * setFacing runs before method_5808, and both use SeatFurnitureBlock.yawFor, so the entity
     * starts at seatPos already turned to the seat.
     */
    public SeatEntity(class_1937 world, class_2338 seatBlockPos, class_243 seatPos, class_2350 facing) {
        this(GotEntities.SEAT, world);
        this.setSeatBlockPos(seatBlockPos);
        this.setFacing(facing);
        this.method_5808(seatPos.field_1352, seatPos.field_1351, seatPos.field_1350, SeatFurnitureBlock.yawFor(facing), 0.0F);
    }

    public class_2338 getSeatBlockPos() {
        return this.field_6011.method_12789(SEAT_BLOCK_POS);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(SEAT_BLOCK_POS, class_2338.field_10980);
        builder.method_56912(HORIZONTAL_FACING, class_2350.field_11043.method_10161());
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.method_18799(class_243.field_1353);
        this.method_5784(class_1313.field_6308, class_243.field_1353);
        // Everything below runs only when field_9236 is false.
        if (this.method_37908().field_9236) {
            return;
        }

        // The seat only exists while its block is a seat and someone sits on it.
        class_2680 state = this.method_37908().method_8320(this.getSeatBlockPos());
        // The instanceof test also guards the method_11654 call below, because asking a state of
        // another block for field_11177 would throw.
        if (!(state.method_26204() instanceof SeatFurnitureBlock) || !this.method_5782()) {
            this.method_31472();
            return;
        }

        // The facing is read again on every update, so a seat block that is rotated in place turns
        // the seat with it. setFacing also resets this entity's yaw, which seatYaw reads next.
        this.setFacing(state.method_11654(SeatFurnitureBlock.field_11177));
        this.applyPassengerBodyYaw();
        // Passengers may look at most 90 degrees away from the seat's facing.
        float seatYaw = this.method_36454();
        float minYaw = seatYaw - 90.0F;
        float maxYaw = seatYaw + 90.0F;
        for (class_1297 passenger : this.method_5685()) {
            // The current yaw and field_5982 are clamped against the same bounds, so both stay in
            // the same half-circle around the seat.
            passenger.method_36456(clampYaw(passenger.method_36454(), seatYaw, minYaw, maxYaw));
            passenger.field_5982 = clampYaw(passenger.field_5982, seatYaw, minYaw, maxYaw);
        }
    }

    @Override
    protected void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        // Entities that are not this seat's passengers are left where they are.
        if (!this.method_5626(passenger)) {
            return;
        }

        // The passenger is put at the seat entity's own coordinates, and its body is then turned
        // to the seat.
        positionUpdater.accept(passenger, this.method_23317(), this.method_23318(), this.method_23321());
        this.applyPassengerBodyYaw(passenger);
    }

    @Override
    public void method_5644(class_1297 passenger) {
        this.applyPassengerBodyYaw(passenger);
    }

    @Override
    public class_243 method_24829(class_1309 passenger) {
        class_2350 facing = this.getSeatFacing();
        class_2338 seatBlockPos = this.getSeatBlockPos();
        // The offset is 0.75 blocks along the facing's x and z steps. For a facing with
        // method_10148 = 1 and method_10165 = 0 and a block at (10, 64, -3), the result is (11.25,
        // 64.1, -2.5).
        class_243 front = new class_243(facing.method_10148(), 0.0D, facing.method_10165()).method_1021(0.75D);
        return new class_243(seatBlockPos.method_10263() + 0.5D + front.field_1352, seatBlockPos.method_10264() + 0.1D, seatBlockPos.method_10260() + 0.5D + front.field_1350);
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_49108() {
        return false;
    }

    @Override
    public boolean method_5732() {
        return false;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        // A fixed 0.01 by 0.01 size is used whatever the pose.
        return class_4048.method_18385(0.01F, 0.01F);
    }

    /**
     * Nothing is read or written here, so after a reload the block position and facing are the
     * method_5693 defaults.
     */
    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }

    private class_2350 getSeatFacing() {
        return class_2350.method_10139(this.field_6011.method_12789(HORIZONTAL_FACING));
    }

    private static float clampYaw(float yaw, float seatYaw, float minYaw, float maxYaw) {
        // The yaw is taken relative to the seat within -180..180 before it is limited.
        float wrapped = seatYaw + class_3532.method_15393(yaw - seatYaw);
        return yaw - wrapped + class_3532.method_15363(wrapped, minYaw, maxYaw);
    }

    private void setFacing(class_2350 facing) {
        // A non-horizontal facing is replaced with class_2350.field_11043, so only horizontal
        // values are ever stored.
        class_2350 horizontalFacing = facing.method_10166().method_10179() ? facing : class_2350.field_11043;
        this.field_6011.method_12778(HORIZONTAL_FACING, horizontalFacing.method_10161());
        this.method_36456(SeatFurnitureBlock.yawFor(horizontalFacing));
        // field_5982 is set as well, so it matches the new yaw right away.
        this.field_5982 = this.method_36454();
    }

    private void setSeatBlockPos(class_2338 seatBlockPos) {
        this.field_6011.method_12778(SEAT_BLOCK_POS, seatBlockPos.method_10062());
    }

    private void applyPassengerBodyYaw() {
        for (class_1297 passenger : this.method_5685()) {
            this.applyPassengerBodyYaw(passenger);
        }
    }

    private void applyPassengerBodyYaw(class_1297 passenger) {
        float yaw = SeatFurnitureBlock.yawFor(this.getSeatFacing());
        // Only class_1309 passengers get the body yaw. Other passengers are left unchanged here.
        if (passenger instanceof class_1309 living) {
            living.method_5636(yaw);
            living.field_6220 = yaw;
        }
    }
}
