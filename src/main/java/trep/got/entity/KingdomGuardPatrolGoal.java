/*
 * AI goal for guard-duty NPCs that picks its mode in canStart. Non-patrol guard roles walk to a
 * standable spot within 6 blocks (gate watchers) or 18 blocks of their point of interest. Patrols
 * have an 18% chance to chat with a nearby civilian or patrol NPC of the same castle, and
 * otherwise walk to a spot on a fixed line through the point of interest. canStart stores the
 * chosen target, start walks or halts, tick drives the conversation, and stop releases both NPCs'
 * social reservations; start also sets a random cooldown.
 */
package trep.got.entity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1352;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

final class KingdomGuardPatrolGoal extends class_1352 {
    /**
     * Serves as the gate watcher's station radius and the chat search reach; the 36 in
     * shouldContinue is its square.
     */
    private static final int CHAT_RANGE = 6;
    private static final int MIN_ROUTE_RADIUS = 18;
    private static final int TARGET_ATTEMPTS = 18;

    private final AbstractKingdomGuardNpcEntity guard;
    /**
     * Counted down only by canStart calls that pass every other check, so it counts eligible
     * attempts rather than ticks.
     */
    private int cooldown;
    private int chatTicks;
    /**
     * Non-null only during a conversation; it selects chat mode in shouldContinue, start and tick.
     */
    private AbstractKingdomNpcEntity chatTarget;
    private double targetX;
    private double targetY;
    private double targetZ;

    KingdomGuardPatrolGoal(AbstractKingdomGuardNpcEntity guard) {
        this.guard = guard;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        KingdomNpcRole role = this.guard.getNpcRole();
        long now = this.guard.method_37908().method_8510();
        // Runs only for guard-duty roles with no target, method_6150 false, no dialogue scene, and
        // permission to start a social interaction now.
        if (role.isGuardDuty() && this.guard.method_5968() == null && !this.guard.method_6150() && !this.guard.isInDialogueScene() && this.guard.canStartNpcSocialInteraction(now)) {
            if (this.cooldown > 0) {
                this.cooldown--;
                return false;
            }
            if (role != KingdomNpcRole.PATROL) {
                // Gate watchers stay within 6 blocks, other non-patrol guard roles within 18.
                int radius = role == KingdomNpcRole.GATE_WATCHER ? CHAT_RANGE : MIN_ROUTE_RADIUS;
                return this.pickStationTarget(radius);
            }
            // A failed chat search falls through to a route walk.
            if (this.guard.method_59922().method_43057() < 0.18F && this.pickChatTarget(now)) {
                // Chat lasts 45 to 119 ticks, since nextInt(75) yields 0 to 74.
                this.chatTicks = 45 + this.guard.method_59922().method_43048(75);
                return true;
            }
            return this.pickRouteTarget();
        }
        return false;
    }

    @Override
    public boolean method_6266() {
        if (!this.guard.getNpcRole().isGuardDuty() || this.guard.method_5968() != null || this.guard.isInDialogueScene()) {
            return false;
        }
        if (this.chatTarget != null) {
            // A chat ends when its ticks run out, the partner dies, or the two are more than 6
            // blocks apart; walks continue while method_6150 holds.
            return this.chatTicks > 0 && this.chatTarget.method_5805() && this.guard.method_5858(this.chatTarget) <= 36.0D;
        }
        return this.guard.method_6150();
    }

    @Override
    public void method_6269() {
        if (this.chatTarget != null) {
            this.guard.method_5942().method_6340();
            // The next attempt comes after 35 to 129 eligible canStart calls.
            this.cooldown = 35 + this.guard.method_59922().method_43048(95);
            return;
        }
        // 24% of walks use the slower speed 0.82, the rest 1.04.
        double speed = this.guard.method_59922().method_43057() < 0.24F ? 0.82D : 1.04D;
        this.guard.method_5942().method_6337(this.targetX, this.targetY, this.targetZ, speed);
        this.cooldown = 18 + this.guard.method_59922().method_43048(70);
    }

    @Override
    public void method_6268() {
        if (this.chatTarget == null) {
            return;
        }
        this.chatTicks--;
        this.guard.method_5942().method_6340();
        // Talking starts once and ends at the current time plus the chat ticks left, so both NPCs
        // stop together.
        if (!this.guard.agob$isNpcTalking()) {
            long talkUntil = this.guard.method_37908().method_8510() + this.chatTicks;
            // Each NPC gets 0 to 3 from its UUID hash plus the guard's age, with the partner
            // offset by 1; floorMod keeps negative hashes in range.
            this.guard.startNpcTalking(this.chatTarget, talkUntil, Math.floorMod(this.guard.method_5667().hashCode() + this.guard.field_6012, 4));
            this.chatTarget.startNpcTalking(this.guard, talkUntil, Math.floorMod(this.chatTarget.method_5667().hashCode() + this.guard.field_6012 + 1, 4));
        }
        this.guard.method_5988().method_6226(this.chatTarget, 30.0F, 30.0F);
        this.chatTarget.method_5988().method_6226(this.guard, 30.0F, 30.0F);
    }

    @Override
    public void method_6270() {
        if (this.chatTarget != null) {
            // Releases the pair of reservations made in pickChatTarget.
            this.guard.clearNpcSocialInteraction(this.chatTarget);
            this.chatTarget.clearNpcSocialInteraction(this.guard);
        }
        this.chatTarget = null;
        this.chatTicks = 0;
    }

    private boolean pickChatTarget(long now) {
        if (!(this.guard.method_37908() instanceof class_3218 world)) {
            return false;
        }
        class_238 box = class_238.method_30048(this.guard.method_19538(), CHAT_RANGE * 2.0D, 4.0D, CHAT_RANGE * 2.0D);
        List<AbstractKingdomNpcEntity> candidates = world.method_8390(
                AbstractKingdomNpcEntity.class,
                box,
                npc -> npc != this.guard
                        && npc.method_5805()
                        && this.guard.got$getCastle().equals(npc.got$getCastle())
                        && !npc.isInDialogueScene()
                        && npc.canStartNpcSocialInteraction(now)
                        && (npc.getNpcRole() == KingdomNpcRole.CIVILIAN || npc.getNpcRole() == KingdomNpcRole.PATROL)
        );
        if (candidates.isEmpty()) {
            return false;
        }
        // Sorted nearest first, then one of the nearest three picked at random: with five
        // candidates, index 0, 1 or 2.
        candidates.sort(Comparator.comparingDouble(this.guard::method_5858));
        this.chatTarget = candidates.get(Math.min(candidates.size() - 1, this.guard.method_59922().method_43048(Math.min(3, candidates.size()))));
        // Both NPCs reserve each other until 180 ticks from now; if the partner's reservation
        // fails, the guard's is cleared so no one-sided hold remains.
        long reservedUntil = world.method_8510() + 180L;
        if (!this.guard.reserveNpcSocialInteraction(this.chatTarget, reservedUntil)) {
            this.chatTarget = null;
            return false;
        }
        if (!this.chatTarget.reserveNpcSocialInteraction(this.guard, reservedUntil)) {
            this.guard.clearNpcSocialInteraction(this.chatTarget);
            this.chatTarget = null;
            return false;
        }
        return true;
    }

    private boolean pickRouteTarget() {
        if (!(this.guard.method_37908() instanceof class_3218 world)) {
            return false;
        }
        if (this.guard.getPointOfInterest() == null) {
            return false;
        }
        class_2338 poi = this.guard.getPointOfInterest();
        int radius = Math.max(MIN_ROUTE_RADIUS, this.guard.getPointOfInterestRadius());
        // The UUID's lowest bit fixes this guard's axis: even runs along z, odd along x, so the
        // route stays the same across calls.
        boolean verticalRoute = (Math.abs(this.guard.method_5667().getLeastSignificantBits()) & 1L) == 0L;
        for (int i = 0; i < TARGET_ATTEMPTS; i++) {
            int along = this.guard.method_59922().method_39332(-radius, radius);
            int side = this.guard.method_59922().method_39332(-3, 3);
            // Example: point of interest at x 100, z 200, radius 18, z axis, along -10 and side 2
            // gives x 102, z 190.
            int x = verticalRoute ? poi.method_10263() + side : poi.method_10263() + along;
            int z = verticalRoute ? poi.method_10260() + along : poi.method_10260() + side;
            class_2338 candidate = surfaceWalkable(world, x, z);
            // Spots with no standable surface, or with no path from the navigation, are skipped.
            if (candidate == null || this.guard.method_5942().method_6348(candidate, 0) == null) {
                continue;
            }
            this.targetX = candidate.method_10263() + 0.5D;
            this.targetY = candidate.method_10264();
            this.targetZ = candidate.method_10260() + 0.5D;
            return true;
        }
        return false;
    }

    private boolean pickStationTarget(int radius) {
        if (!(this.guard.method_37908() instanceof class_3218 world)) {
            return false;
        }
        if (this.guard.getPointOfInterest() == null) {
            return false;
        }
        class_2338 poi = this.guard.getPointOfInterest();
        for (int i = 0; i < TARGET_ATTEMPTS; i++) {
            int x = poi.method_10263() + this.guard.method_59922().method_39332(-radius, radius);
            int z = poi.method_10260() + this.guard.method_59922().method_39332(-radius, radius);
            // Square samples outside the circle are rejected, measured at the point of interest's
            // height: offsets 5 and 4 give 41, which is over 36 for radius 6.
            if (new class_2338(x, poi.method_10264(), z).method_10262(poi) > radius * radius) {
                continue;
            }
            class_2338 candidate = surfaceWalkable(world, x, z);
            if (candidate == null || this.guard.method_5942().method_6348(candidate, 0) == null) {
                continue;
            }
            this.targetX = candidate.method_10263() + 0.5D;
            this.targetY = candidate.method_10264();
            this.targetZ = candidate.method_10260() + 0.5D;
            return true;
        }
        return false;
    }

    private static class_2338 surfaceWalkable(class_3218 world, int x, int z) {
        // A top height at or below the world bottom means the column has nothing to stand on.
        int topY = world.method_8624(class_2902.class_2903.field_13203, x, z);
        if (topY <= world.method_31607()) {
            return null;
        }
        class_2338 feet = new class_2338(x, topY, z);
        class_2338 ground = feet.method_10074();
        // A standable spot needs a solid block below and air at both feet and head.
        if (!world.method_8320(ground).method_26212(world, ground)) {
            return null;
        }
        if (!world.method_8320(feet).method_26215()) {
            return null;
        }
        class_2338 head = feet.method_10084();
        if (!world.method_8320(head).method_26215()) {
            return null;
        }
        return feet;
    }
}
