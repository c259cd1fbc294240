/*
 * Makes a kingdom NPC stop now and then and turn toward one nearby player for a short greeting.
 * The start check waits out a random delay, rolls a 35% chance, then picks one of up to three
 * nearest eligible players. The chosen player stays in targetPlayer for the later start, tick and
 * stop calls, and greetingUntil limits how long the greeting lasts. Stopping clears both, so each
 * run must pick a player again.
 */
package trep.got.entity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

final class KingdomNpcPlayerGreetingGoal extends class_1352 {
    private static final double GREETING_RANGE = 16.0;
    private static final int GREETING_TICKS = 15;

    private final AbstractKingdomNpcEntity npc;
    private class_3222 targetPlayer;
    /**
     * -1 means nothing is scheduled yet. The first check only sets a wait of 80 to 239 ticks and
     * does not greet.
     */
    private long nextAttemptAt = -1L;
    /**
     * Tick at which the greeting ends. It is set when the greeting starts and reset to 0 on stop.
     */
    private long greetingUntil;

    KingdomNpcPlayerGreetingGoal(AbstractKingdomNpcEntity npc) {
        this.npc = npc;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    public boolean method_6264() {
        if (!(npc.method_37908() instanceof class_3218 world)
                || npc.isInDialogueScene()
                || npc.method_5968() != null
                || npc.isMarriagePartyCompanion()) {
            return false;
        }
        long now = world.method_8510();
        if (nextAttemptAt < 0L) {
            nextAttemptAt = now + 80L + npc.method_59922().method_43048(160);
            return false;
        }
        // The next attempt is only rescheduled once the random roll succeeds.
        if (now < nextAttemptAt || npc.method_59922().method_43057() > 0.35F) {
            return false;
        }
        // A passed roll reschedules 120 to 339 ticks ahead even if no player is found, so an empty
        // pick still costs a full wait.
        nextAttemptAt = now + 120L + npc.method_59922().method_43048(220);
        targetPlayer = pickTargetPlayer(world, now);
        return targetPlayer != null;
    }

    public boolean method_6266() {
        if (!(npc.method_37908() instanceof class_3218 world) || targetPlayer == null || !targetPlayer.method_5805()) {
            return false;
        }
        // Keeps going only while the window is open and the player stays within the same 256.0
        // limit used when picking.
        return world.method_8510() < greetingUntil && npc.method_5858(targetPlayer) <= 256.0;
    }

    public void method_6269() {
        if (!(npc.method_37908() instanceof class_3218 world) || targetPlayer == null) {
            return;
        }
        greetingUntil = world.method_8510() + GREETING_TICKS;
        npc.startPlayerGreeting(targetPlayer);
        facePlayer();
    }

    public void method_6268() {
        // Navigation is stopped every tick, so the NPC stands still while it turns.
        npc.method_5942().method_6340();
        facePlayer();
    }

    public void method_6270() {
        targetPlayer = null;
        greetingUntil = 0L;
    }

    private class_3222 pickTargetPlayer(class_3218 world, long now) {
        List<class_3222> candidates = world.method_18766(player -> player != null
                && player.method_5805()
                && npc.canGreetPlayer(player, now)
                && npc.method_5858(player) <= 256.0
                && npc.method_6057(player));
        if (candidates.isEmpty()) {
            return null;
        }
        // Candidates are sorted nearest first, then one of the first three is picked at random.
        // With five candidates it is one of the nearest three; with two, either one.
        candidates.sort(Comparator.comparingDouble(npc::method_5858));
        return candidates.get(npc.method_59922().method_43048(Math.min(3, candidates.size())));
    }

    private void facePlayer() {
        if (targetPlayer == null) {
            return;
        }
        npc.method_5988().method_6226(targetPlayer, 30.0F, 30.0F);
        class_243 delta = targetPlayer.method_19538().method_1020(npc.method_19538());
        float targetYaw = (float) (Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0);
        // Each call turns 35% of the wrapped gap between the current and target yaw, so the NPC
        // eases round. For example, 0 toward 100 gives 35, then about 57.75.
        float yaw = npc.method_36454() + class_3532.method_15393(targetYaw - npc.method_36454()) * 0.35F;
        npc.method_36456(yaw);
        npc.method_5847(yaw);
        npc.method_5636(yaw);
    }
}
