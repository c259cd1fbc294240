/*
 * Night goal that walks an NPC to the house claim it owns: to the door first when one is found,
 * then to an interior spot. method_6264 limits how often it tries, skips NPCs that are in a
 * dialogue scene, have a method_5968 value or are marriage party companions, and finds the house,
 * door and interior through KingdomNpcCastleGoalSupport. method_6268 works in two phases tracked
 * by passedDoor: it gets within 2.2 of the door and opens it, then heads inside and halts once in
 * the footprint or within 1.7 of the interior point. The goal ends at daybreak, in a dialogue
 * scene or when method_5968 becomes non-null.
 */
package trep.got.entity;

import java.util.EnumSet;

import net.minecraft.class_1352;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import trep.got.castle.CastleInstance;
import trep.got.castle.CityStructureClaim;

final class KingdomNpcNightHomeGoal extends class_1352 {
    private final AbstractKingdomNpcEntity npc;
    private CityStructureClaim house;
    private class_2338 doorPos;
    private class_2338 interiorPos;
    private boolean passedDoor;
    /**
     * -1 means nothing is scheduled yet; the first check at night only sets a delay below 180.
     */
    private long nextAttemptAt = -1L;

    KingdomNpcNightHomeGoal(AbstractKingdomNpcEntity npc) {
        this.npc = npc;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (!(npc.method_37908() instanceof class_3218 world) || !KingdomNpcCastleGoalSupport.isNight(world)) {
            return false;
        }
        long now = world.method_8510();
        if (nextAttemptAt < 0L) {
            nextAttemptAt = now + npc.method_59922().method_43048(180);
            return false;
        }
        if (now < nextAttemptAt || npc.isInDialogueScene() || npc.method_5968() != null || npc.isMarriagePartyCompanion()) {
            return false;
        }
        // Rescheduled before the lookup, so an NPC without a house also waits out the delay.
        nextAttemptAt = now + 200L + npc.method_59922().method_43048(160);
        CastleInstance castle = KingdomNpcCastleGoalSupport.castleFor(npc, world);
        house = KingdomNpcCastleGoalSupport.ownedHouse(npc, castle).orElse(null);
        if (house == null) {
            return false;
        }
        KingdomNpcCastleGoalSupport.HomeDoorTarget doorTarget = KingdomNpcCastleGoalSupport.findHomeDoorTarget(world, house).orElse(null);
        if (doorTarget != null) {
            doorPos = doorTarget.doorPos();
            interiorPos = doorTarget.interiorPos();
        } else {
            // With no door target, findInteriorTarget never returns null, so the final check still
            // passes.
            doorPos = null;
            interiorPos = KingdomNpcCastleGoalSupport.findInteriorTarget(world, house);
        }
        // With no door, or when the NPC already stands in the footprint, the door phase is
        // skipped.
        passedDoor = doorPos == null || KingdomNpcCastleGoalSupport.contains(house.footprint(), npc.method_24515());
        return interiorPos != null;
    }

    @Override
    public boolean method_6266() {
        return npc.method_37908() instanceof class_3218 world
            && KingdomNpcCastleGoalSupport.isNight(world)
            && house != null
            && !npc.isInDialogueScene()
            && npc.method_5968() == null;
    }

    @Override
    public void method_6269() {
        moveToCurrentTarget();
    }

    @Override
    public void method_6268() {
        if (!(npc.method_37908() instanceof class_3218 world) || house == null || interiorPos == null) {
            return;
        }
        if (!passedDoor && doorPos != null) {
            // The door is opened once, on arrival; setting passedDoor switches moveToCurrentTarget
            // to the interior.
            if (KingdomNpcCastleGoalSupport.isAt(doorPos, npc.method_19538(), 2.2D)) {
                KingdomNpcCastleGoalSupport.openDoor(world, npc, doorPos);
                passedDoor = true;
                moveToCurrentTarget();
            } else if (npc.method_5942().method_6357() && npc.field_6012 % 20 == 0) {
                moveToCurrentTarget();
            }
            return;
        }
        // Being anywhere in the footprint counts as arrived, and navigation is halted on every
        // tick so the NPC stays put.
        if (KingdomNpcCastleGoalSupport.contains(house.footprint(), npc.method_24515())
            || KingdomNpcCastleGoalSupport.isAt(interiorPos, npc.method_19538(), 1.7D)) {
            npc.method_5942().method_6340();
        } else if (npc.method_5942().method_6357() && npc.field_6012 % 20 == 0) {
            moveToCurrentTarget();
        }
    }

    @Override
    public void method_6270() {
        house = null;
        doorPos = null;
        interiorPos = null;
        passedDoor = false;
    }

    private void moveToCurrentTarget() {
        // Targets the door while the door phase is pending and the interior otherwise, aiming 0.5
        // into the block on X and Z.
        class_2338 target = !passedDoor && doorPos != null ? doorPos : interiorPos;
        if (target != null) {
            npc.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, 1.05D);
        }
    }
}
