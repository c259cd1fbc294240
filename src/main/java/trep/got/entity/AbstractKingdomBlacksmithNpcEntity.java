/*
 * Gives kingdom blacksmith NPCs a server-side job: repairing broken gate mechanisms inside their
 * castle's claim. Outside dialogue, tickGateRepair drops any target while the castle id is blank
 * or the castle is under invasion. Otherwise it keeps its target or picks the nearest broken gate
 * from GateLocator and walks to a spot below it. Once within reach it swings its hand and counts
 * 160 ticks before calling GateMechanismBlock.repairBrokenGate. The target position and tick
 * counter are reset together by clearRepairTarget, when a new target is chosen, or when the NPC
 * has to walk.
 */
package trep.got.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

import trep.got.block.GateLocator;
import trep.got.block.GateMechanismBlock;
import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;

public abstract class AbstractKingdomBlacksmithNpcEntity extends AbstractKingdomNpcEntity {
    /**
     * Ticks spent within reach before a repair completes, eight seconds at 20 ticks per second.
     */
    private static final int GATE_REPAIR_TICKS = 160;
    /**
     * Horizontal reach is measured from the gate block's center and compared squared (1.75 squared
     * is 3.0625); vertical reach counts whole blocks between the gate's y and the NPC's block y.
     */
    private static final double GATE_REPAIR_HORIZONTAL_REACH = 1.75D;
    private static final int GATE_REPAIR_VERTICAL_REACH = 6;
    private class_2338 repairingGatePos;
    private int gateRepairTicks;

    protected AbstractKingdomBlacksmithNpcEntity(class_1299<? extends AbstractKingdomNpcEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Override
    public KingdomNpcRole getNpcRole() {
        return KingdomNpcRole.BLACKSMITH;
    }

    @Override
    public class_1799 getIndicatorStack() {
        return new class_1799(GotItems.BLACKSMITH_HAMMER);
    }

    @Override
    public boolean supportsDialogueInteraction() {
        return true;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        if (this.method_37908().method_8608()
                || !(this.method_37908() instanceof class_3218 serverWorld)
                || this.isInDialogueScene()) {
            return;
        }

        this.tickGateRepair(serverWorld);
    }

    @Override
    public abstract class_2960 getKingdomId();

    private void tickGateRepair(class_3218 world) {
        String castleId = this.got$getCastle();
        if (castleId.isBlank() || GotCastles.isCastleUnderAnyInvasion(world, castleId)) {
            this.clearRepairTarget();
            return;
        }

        // The target is re-checked every tick; if it is repaired, unloaded or outside the claim,
        // the nearest gate is searched again and progress restarts at 0.
        if (this.repairingGatePos == null || !this.isBrokenCastleGate(world, castleId, this.repairingGatePos)) {
            this.repairingGatePos = this.findNearestBrokenCastleGate(world, castleId);
            this.gateRepairTicks = 0;
            if (this.repairingGatePos == null) {
                return;
            }
        }

        class_243 repairAnchor = this.repairAnchor(this.repairingGatePos);
        // Leaving reach resets the counter, so the 160 ticks must be spent in reach without a
        // break.
        if (!this.isWithinRepairReach(this.repairingGatePos)) {
            this.method_5942().method_6337(repairAnchor.field_1352, repairAnchor.field_1351, repairAnchor.field_1350, 1.0D);
            this.gateRepairTicks = 0;
            return;
        }

        this.method_5942().method_6340();
        // Swings the main hand every 10 ticks while the repair is counting.
        if (this.field_6012 % 10 == 0) {
            this.method_23667(class_1268.field_5808, true);
        }
        this.gateRepairTicks++;
        if (this.gateRepairTicks < GATE_REPAIR_TICKS) {
            return;
        }

        // Repair runs only if the block is still a broken gate mechanism, and the target is
        // cleared afterward either way.
        class_2680 state = world.method_8320(this.repairingGatePos);
        if (state.method_26204() instanceof GateMechanismBlock && state.method_11654(GateMechanismBlock.BROKEN)) {
            GateMechanismBlock.repairBrokenGate(world, this.repairingGatePos, state);
        }
        this.clearRepairTarget();
    }

    private boolean isWithinRepairReach(class_2338 gatePos) {
        // Offset to the gate's block center: an NPC at x 10.2 near a gate at x 10 gives dx 0.3.
        double dx = gatePos.method_10263() + 0.5D - this.method_23317();
        double dz = gatePos.method_10260() + 0.5D - this.method_23321();
        double horizontalDistanceSq = dx * dx + dz * dz;
        int verticalDistance = Math.abs(gatePos.method_10264() - this.method_31478());
        return horizontalDistanceSq <= GATE_REPAIR_HORIZONTAL_REACH * GATE_REPAIR_HORIZONTAL_REACH
                && verticalDistance <= GATE_REPAIR_VERTICAL_REACH;
    }

    private class_243 repairAnchor(class_2338 gatePos) {
        // The walk target is the bottom center of the block below the gate.
        return class_243.method_24955(gatePos.method_10074());
    }

    private class_2338 findNearestBrokenCastleGate(class_3218 world, String castleId) {
        class_2338 nearest = null;
        double bestDistance = Double.MAX_VALUE;
        // Checks every gate position GateLocator returns for this world and keeps the broken one
        // in this castle with the smallest squared distance to its block center.
        for (class_2338 gatePos : GateLocator.positions(world)) {
            if (!this.isBrokenCastleGate(world, castleId, gatePos)) {
                continue;
            }

            double distance = this.method_5707(class_243.method_24953(gatePos));
            if (distance < bestDistance) {
                bestDistance = distance;
                // An immutable copy is kept so the stored target cannot change with the iterated
                // position.
                nearest = gatePos.method_10062();
            }
        }
        return nearest;
    }

    private boolean isBrokenCastleGate(class_3218 world, String castleId, class_2338 pos) {
        if (world == null || castleId == null || castleId.isBlank() || pos == null) {
            return false;
        }
        // Shifting by 4 turns block coordinates into chunk coordinates; in unloaded chunks the
        // block state is never read.
        if (!world.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) {
            return false;
        }
        if (!GotCastles.isWithinCastleClaim(world, castleId, pos)) {
            return false;
        }

        class_2680 state = world.method_8320(pos);
        return state.method_26204() instanceof GateMechanismBlock && state.method_11654(GateMechanismBlock.BROKEN);
    }

    private void clearRepairTarget() {
        this.repairingGatePos = null;
        this.gateRepairTicks = 0;
    }
}
