/*
 * Daytime goal that pairs two NPCs of the same castle for a short talk. method_6264 limits how
 * often it tries, picks a partner among nearby eligible NPCs and reserves the interaction on both
 * sides, undoing the first reservation if the second fails. While the goal runs, the NPC walks
 * toward the partner; within talk range, both get startNpcTalking with one shared end time, and
 * both stop moving until it passes. method_6270 clears both reservations and resets the state so
 * either NPC can be reserved again.
 */
package trep.got.entity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1352;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

final class KingdomNpcConversationGoal extends class_1352 {
    /**
     * Doubled for the X and Z sizes of the search box, and used as the approach limit in
     * method_6266.
     */
    private static final double SEARCH_RANGE = 18.0D;
    /**
     * Compared squared, about 5.52, with method_5858.
     */
    private static final double TALK_RANGE = 2.35D;
    /**
     * Reserves both NPCs from the start check onward; talkUntil is set separately, once the
     * approach ends.
     */
    private static final int RESERVATION_TICKS = 220;
    private static final int MIN_TALK_TICKS = 90;
    private static final int TALK_TICK_VARIANCE = 90;
    /**
     * Variants run from 0 to 3; the partner's is offset from the NPC's so the two differ.
     */
    private static final int ANIMATION_VARIANTS = 4;

    private final AbstractKingdomNpcEntity npc;
    private AbstractKingdomNpcEntity partner;
    private long nextAttemptAt = -1L;
    private long talkUntil;
    /**
     * False while approaching and true after startTalking; while true, method_6266 only checks
     * talkUntil.
     */
    private boolean talking;

    KingdomNpcConversationGoal(AbstractKingdomNpcEntity npc) {
        this.npc = npc;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (!(npc.method_37908() instanceof class_3218 world) || KingdomNpcCastleGoalSupport.isNight(world)) {
            return false;
        }
        long now = world.method_8510();
        // -1 means nothing is scheduled yet; the first check only sets a random delay.
        if (nextAttemptAt < 0L) {
            nextAttemptAt = now + npc.method_59922().method_43048(900);
            return false;
        }
        if (now < nextAttemptAt || !npc.canStartNpcSocialInteraction(now)) {
            return false;
        }
        // Rescheduled before the roll and the partner search, so a failure also waits out the
        // delay.
        nextAttemptAt = now + 700L + npc.method_59922().method_43048(1500);
        if (npc.method_59922().method_43057() > 0.34F) {
            return false;
        }
        partner = pickPartner(world, now);
        if (partner == null) {
            return false;
        }
        // If the partner refuses, the NPC's own reservation is cleared so neither side stays
        // reserved.
        long reservedUntil = now + RESERVATION_TICKS;
        if (!npc.reserveNpcSocialInteraction(partner, reservedUntil)) {
            partner = null;
            return false;
        }
        if (!partner.reserveNpcSocialInteraction(npc, reservedUntil)) {
            npc.clearNpcSocialInteraction(partner);
            partner = null;
            return false;
        }
        return true;
    }

    @Override
    public boolean method_6266() {
        if (!(npc.method_37908() instanceof class_3218 world) || partner == null || !partner.method_5805()) {
            return false;
        }
        if (KingdomNpcCastleGoalSupport.isNight(world) || npc.isInDialogueScene() || partner.isInDialogueScene()) {
            return false;
        }
        // While talking, distance and path state no longer matter, only the end time.
        if (talking) {
            return world.method_8510() < talkUntil;
        }
        // While approaching, the goal stops when the partner is beyond SEARCH_RANGE or method_6357
        // is true.
        return npc.method_5858(partner) <= SEARCH_RANGE * SEARCH_RANGE && !npc.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        // The goal object is reused, so talk state from an earlier run is reset here.
        talking = false;
        talkUntil = 0L;
        if (partner != null) {
            npc.method_5942().method_6335(partner, 1.0D);
        }
    }

    @Override
    public void method_6268() {
        if (!(npc.method_37908() instanceof class_3218 world) || partner == null) {
            return;
        }
        lookAtEachOther();
        // Talking starts on the first tick within range; the return skips the movement code for
        // that tick.
        if (!talking && npc.method_5858(partner) <= TALK_RANGE * TALK_RANGE) {
            startTalking(world);
            return;
        }
        // The path toward the moving partner is refreshed only on every 20th field_6012 count.
        if (!talking && npc.field_6012 % 20 == 0) {
            npc.method_5942().method_6335(partner, 1.0D);
        }
        if (talking) {
            // Both NPCs' navigation is halted on every tick while talking.
            npc.method_5942().method_6340();
            partner.method_5942().method_6340();
        }
    }

    @Override
    public void method_6270() {
        // Releases the reservations on both sides, matching the two made in method_6264.
        if (partner != null) {
            npc.clearNpcSocialInteraction(partner);
            partner.clearNpcSocialInteraction(npc);
        }
        partner = null;
        talking = false;
        talkUntil = 0L;
    }

    /**
     * Candidates must differ from the NPC, pass canStartNpcSocialInteraction, share the exact
     * castle id, have a null method_5968, not be marriage party companions and pass method_6057.
     */
    private AbstractKingdomNpcEntity pickPartner(class_3218 world, long now) {
        class_238 box = class_238.method_30048(npc.method_19538(), SEARCH_RANGE * 2.0D, 6.0D, SEARCH_RANGE * 2.0D);
        List<AbstractKingdomNpcEntity> candidates = world.method_8390(
            AbstractKingdomNpcEntity.class,
            box,
            candidate -> candidate != npc
                && candidate.canStartNpcSocialInteraction(now)
                && npc.got$getCastle().equals(candidate.got$getCastle())
                && candidate.method_5968() == null
                && !candidate.isMarriagePartyCompanion()
                && npc.method_6057(candidate)
        );
        if (candidates.isEmpty()) {
            return null;
        }
        // Pick randomly among the nearest few candidates
        candidates.sort(Comparator.comparingDouble(npc::method_5858));
        // The index falls within the first min(4, n) after sorting, so with 2 candidates it is 0
        // or 1.
        return candidates.get(npc.method_59922().method_43048(Math.min(4, candidates.size())));
    }

    private void startTalking(class_3218 world) {
        talking = true;
        talkUntil = world.method_8510() + MIN_TALK_TICKS + npc.method_59922().method_43048(TALK_TICK_VARIANCE);
        // Both hashes plus field_6012 are reduced with floorMod, so the variant stays between 0
        // and 3 even if the sum wraps negative.
        int baseVariant = Math.floorMod(npc.method_5667().hashCode() + partner.method_5667().hashCode() + npc.field_6012, ANIMATION_VARIANTS);
        npc.startNpcTalking(partner, talkUntil, baseVariant);
        // The offset 1 plus a value from 0 to 2, taken modulo 4, never equals 0, so the partner's
        // variant differs from the NPC's.
        partner.startNpcTalking(npc, talkUntil, (baseVariant + 1 + partner.method_59922().method_43048(3)) % ANIMATION_VARIANTS);
        lookAtEachOther();
    }

    private void lookAtEachOther() {
        if (partner == null) {
            return;
        }
        npc.method_5988().method_6226(partner, 30.0F, 30.0F);
        partner.method_5988().method_6226(npc, 30.0F, 30.0F);
        smoothFace(npc, partner.method_19538());
        smoothFace(partner, npc.method_19538());
    }

    private static void smoothFace(AbstractKingdomNpcEntity entity, class_243 target) {
        class_243 delta = target.method_1020(entity.method_19538());
        float targetYaw = (float) (Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0D);
        // Turns 22% of the remaining difference per call instead of snapping; for example, a
        // difference of 50 after method_15393 turns the yaw by 11 this call.
        float yaw = entity.method_36454() + class_3532.method_15393(targetYaw - entity.method_36454()) * 0.22F;
        entity.method_36456(yaw);
        entity.method_5847(yaw);
        entity.method_5636(yaw);
    }
}
