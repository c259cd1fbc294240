/*
 * In daytime, now and then sends a kingdom NPC to its castle's market. It walks there and stands
 * browsing for a while. Attempts are spaced by a random delay and must pass a 42% roll. They also
 * need a castle, a market claim and an interior target more than four blocks away. If navigation
 * goes idle short of the target, the path is issued again every 20 ticks.
 */
package trep.got.entity;

import java.util.EnumSet;

import net.minecraft.class_1352;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import trep.got.castle.CastleInstance;
import trep.got.castle.CityStructureClaim;

final class KingdomNpcVisitMarketGoal extends class_1352 {
    private final AbstractKingdomNpcEntity npc;
    private class_2338 target;
    private long nextAttemptAt = -1L;
    private int browseTicks;

    KingdomNpcVisitMarketGoal(AbstractKingdomNpcEntity npc) {
        this.npc = npc;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (!(npc.method_37908() instanceof class_3218 world) || KingdomNpcCastleGoalSupport.isNight(world)) {
            return false;
        }
        long now = world.method_8510();
        if (nextAttemptAt < 0L) {
            // The first check only schedules a wait of 0 to 1199 ticks.
            nextAttemptAt = now + npc.method_59922().method_43048(1200);
            return false;
        }
        if (now < nextAttemptAt || !npc.canStartNpcSocialInteraction(now)) {
            return false;
        }
        // The wait is rescheduled before the 42% roll, so a failed roll still waits 1200 to 3799
        // ticks.
        nextAttemptAt = now + 1200L + npc.method_59922().method_43048(2600);
        if (npc.method_59922().method_43057() > 0.42F) {
            return false;
        }

        CastleInstance castle = KingdomNpcCastleGoalSupport.castleFor(npc, world);
        if (castle == null) {
            return false;
        }
        CityStructureClaim market = KingdomNpcCastleGoalSupport.market(castle, npc).orElse(null);
        if (market == null) {
            return false;
        }
        target = KingdomNpcCastleGoalSupport.findInteriorTarget(world, market);
        // 16.0 is compared as a squared distance, so a target within four blocks does not start
        // the goal.
        return target != null && npc.method_24515().method_10262(target) > 16.0;
    }

    @Override
    public boolean method_6266() {
        if (!(npc.method_37908() instanceof class_3218 world) || KingdomNpcCastleGoalSupport.isNight(world)
                || npc.isInDialogueScene() || npc.method_5968() != null) {
            return false;
        }
        // Keeps running while browse time remains or while navigation is not idle. Night, a
        // dialogue scene or a set target ends it first.
        return browseTicks > 0 || !npc.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        browseTicks = 0;
        if (target != null) {
            npc.method_5942().method_6337(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5, 0.95);
        }
    }

    @Override
    public void method_6268() {
        if (target == null) {
            return;
        }
        if (browseTicks > 0) {
            browseTicks--;
            npc.method_5942().method_6340();
            return;
        }
        if (KingdomNpcCastleGoalSupport.isAt(target, npc.method_19538(), 2.0)) {
            // Arriving within 2 blocks starts a browse of 100 to 279 ticks. During the browse,
            // navigation is stopped on every tick.
            browseTicks = 100 + npc.method_59922().method_43048(180);
            npc.method_5942().method_6340();
            return;
        }
        // Only every 20th value of field_6012 re-issues the path, so an idle navigator is retried
        // once per 20 ticks, not on every tick.
        if (npc.method_5942().method_6357() && npc.field_6012 % 20 == 0) {
            npc.method_5942().method_6337(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5, 0.95);
        }
    }

    @Override
    public void method_6270() {
        target = null;
        browseTicks = 0;
    }
}
