/*
 * Daytime goal that sometimes sends the NPC to a sampled point on its castle's road, taken from
 * KingdomNpcCastleGoalSupport.roadTarget. method_6264 applies a randomized cooldown and a roll
 * that passes when method_43057 is at most 0.55, then accepts only targets more than 3 blocks
 * away. method_6269 starts the path, and method_6266 keeps the goal running by day while there is
 * no dialogue scene, method_5968 is null and method_6357 is false.
 */
package trep.got.entity;

import java.util.EnumSet;

import net.minecraft.class_1352;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import trep.got.castle.CastleInstance;

final class KingdomNpcCastleRoadWanderGoal extends class_1352 {
    private final AbstractKingdomNpcEntity npc;
    private class_2338 target;
    /**
     * -1 means nothing is scheduled yet; the first check only sets a random delay and returns
     * false.
     */
    private long nextAttemptAt = -1L;

    KingdomNpcCastleRoadWanderGoal(AbstractKingdomNpcEntity npc) {
        this.npc = npc;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        if (!(npc.method_37908() instanceof class_3218 world) || KingdomNpcCastleGoalSupport.isNight(world)) {
            return false;
        }
        long now = world.method_8510();
        if (nextAttemptAt < 0L) {
            nextAttemptAt = now + npc.method_59922().method_43048(700);
            return false;
        }
        if (now < nextAttemptAt || !npc.canStartNpcSocialInteraction(now)) {
            return false;
        }
        // The next attempt is scheduled before the roll, so a failed roll or a missing target
        // still waits out the delay.
        nextAttemptAt = now + 550L + npc.method_59922().method_43048(1300);
        if (npc.method_59922().method_43057() > 0.55F) {
            return false;
        }
        CastleInstance castle = KingdomNpcCastleGoalSupport.castleFor(npc, world);
        target = KingdomNpcCastleGoalSupport.roadTarget(world, castle, npc).orElse(null);
        // Squared distance above 9 rejects targets within 3 blocks of the NPC's block position.
        return target != null && npc.method_24515().method_10262(target) > 9.0D;
    }

    @Override
    public boolean method_6266() {
        return npc.method_37908() instanceof class_3218 world
            && !KingdomNpcCastleGoalSupport.isNight(world)
            && !npc.isInDialogueScene()
            && npc.method_5968() == null
            && !npc.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        if (target != null) {
            // Roughly one start in four uses the slower 0.78 speed.
            double speed = npc.method_59922().method_43057() < 0.25F ? 0.78D : 1.0D;
            npc.method_5942().method_6337(target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D, speed);
        }
    }

    @Override
    public void method_6270() {
        // Clearing the target forces the next start check to pick a fresh one.
        target = null;
    }
}
