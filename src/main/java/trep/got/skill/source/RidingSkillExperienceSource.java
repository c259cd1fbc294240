/*
 * Awards riding experience for distance travelled on a class_1496 vehicle and, through
 * grantHorseBreedingExperience, for breeding two such animals. Both paths rate the animals with
 * computeHorseTier. Both also shrink the reward through scaleExperience as the player's riding
 * points rise. Distance is tracked per player in a UUID-keyed map filled on first tick.
 */
package trep.got.skill.source;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1496;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;

public final class RidingSkillExperienceSource implements SkillExperienceSource {
    private static final double DISTANCE_PER_REWARD = 48.0;

    private final Map<UUID, RidingRuntimeState> runtimeState = new HashMap<>();

    @Override
    public SkillAttributeType type() {
        return SkillAttributeType.RIDING;
    }

    @Override
    public void tick(class_3222 player) {
        RidingRuntimeState state = this.runtimeState.computeIfAbsent(player.method_5667(), ignored -> RidingRuntimeState.create(player));
        class_243 currentPosition = player.method_19538();
        double horizontalDistance = currentPosition.method_1020(state.lastPosition).method_37267();
        state.lastPosition = currentPosition;

        // Dismounting or standing still discards partial distance, so each payout needs 48 blocks
        // within one ride.
        if (!(player.method_5854() instanceof class_1496 horse) || horizontalDistance <= 0.01) {
            state.pendingDistance = 0.0;
            return;
        }

        state.pendingDistance += horizontalDistance;
        // Computed once per tick outside the loop, since every payout in the same tick is for the
        // same mount.
        double horseTier = computeHorseTier(horse);
        while (state.pendingDistance >= DISTANCE_PER_REWARD) {
            state.pendingDistance -= DISTANCE_PER_REWARD;
            // A tier 1 mount gives a base of 6 plus the class_3532 conversion of 3.0, and a tier 5
            // mount uses 15.0 in its place.
            int baseExperience = 6 + class_3532.method_15375((float) (horseTier * 3.0));
            SkillExperienceService.addExperience(player, this.type(), scaleExperience(player, baseExperience, horseTier));
        }
    }

    public static void grantHorseBreedingExperience(class_3222 player, class_1496 firstParent, class_1496 secondParent) {
        if (player == null || firstParent == null || secondParent == null) {
            return;
        }

        // The averaged tier is also raised by one for scaling, so two tier 1 parents produce a
        // base of 22 plus the conversion of 10.0, scaled at tier 2.
        double averageTier = (computeHorseTier(firstParent) + computeHorseTier(secondParent)) * 0.5;
        int baseExperience = 22 + class_3532.method_15375((float) (averageTier * 10.0));
        SkillExperienceService.addExperience(player, SkillAttributeType.RIDING, scaleExperience(player, baseExperience, averageTier + 1.0));
    }

    /**
     * Multiplies base by tier, then divides by 1 plus (points / max(10, tier * 12)) squared. For a
     * base of 9 at tier 1, a player with 0 points gets 9, and one with 10 points gets 9 / (1 +
     * (10/12)^2), which rounds to 5. The result is never below 1.
     */
    private static int scaleExperience(class_3222 player, int baseExperience, double tier) {
        if (player instanceof PlayerSkillHolder skillHolder) {
            int points = skillHolder.got$getSkillProfile().get(SkillAttributeType.RIDING).getPoints();
            double scaled = (baseExperience * tier) / (1.0 + Math.pow(points / Math.max(10.0, tier * 12.0), 2.0));
            return Math.max(1, (int) Math.round(scaled));
        }

        // Players without a skill profile get the unscaled base.
        return Math.max(1, baseExperience);
    }

    // Maps speed, health and jump strength onto a tier between 1 and 5
    private static double computeHorseTier(class_1496 horse) {
        double speed = horse.method_45325(class_5134.field_23719);
        double maxHealth = horse.method_6063();
        double jumpStrength = horse.method_45325(class_5134.field_23728);

        // Each stat maps linearly onto 0 to 1 and is clamped there: speed runs from 0.1125 to
        // 0.3375, maxHealth from 15 to 30, and jump strength from 0.4 to 1.0.
        double speedScore = class_3532.method_15363((float) ((speed - 0.1125) / 0.225), 0.0f, 1.0f);
        double healthScore = class_3532.method_15363((float) ((maxHealth - 15.0) / 15.0), 0.0f, 1.0f);
        double jumpScore = class_3532.method_15363((float) ((jumpStrength - 0.4) / 0.6), 0.0f, 1.0f);
        return 1.0 + (((speedScore + healthScore + jumpScore) / 3.0) * 4.0);
    }

    private static final class RidingRuntimeState {
        private class_243 lastPosition;
        private double pendingDistance;

        private static RidingRuntimeState create(class_3222 player) {
            RidingRuntimeState state = new RidingRuntimeState();
            state.lastPosition = player.method_19538();
            return state;
        }
    }
}
