/*
 * Awards health experience from four activities: fully recovering after a near-death dip, eating
 * varied food, sprinting and killing hostile mobs. Per-player runtime state is kept in a map keyed
 * by player UUID. The map is filled lazily by tick or onFoodConsumed and is never persisted. Kills
 * arrive through a combat event registered once in register.
 */
package trep.got.skill.source;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1496;
import net.minecraft.class_1588;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;

public final class HealthSkillExperienceSource implements SkillExperienceSource {
    private static final float NEAR_DEATH_THRESHOLD = 0.30f;
    private static final int NEAR_DEATH_RECOVERY_MULTIPLIER = 8;
    private static final int FOOD_HISTORY_SIZE = 5;
    private static final long FOOD_VARIETY_COOLDOWN_TICKS = 6_000L;
    private static final double SPRINT_WARMUP_DISTANCE = 100.0;
    private static final double SPRINT_POINT_DISTANCE = 40.0;
    private static final int SPRINT_WARMUP_XP = 6;
    private static final int SPRINT_STEADY_XP = 2;

    /**
     * Per-player tracking kept in memory only; it starts fresh after a restart.
     */
    private final Map<UUID, HealthSkillRuntimeState> runtimeState = new HashMap<>();

    @Override
    public SkillAttributeType type() {
        return SkillAttributeType.HEALTH;
    }

    @Override
    public void register() {
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(this::onKilledEntity);
    }

    @Override
    public void tick(class_3222 player) {
        // The state is seeded with the current position, so the first tick measures zero distance
        // instead of a jump from the origin.
        HealthSkillRuntimeState state = this.runtimeState.computeIfAbsent(player.method_5667(), ignored -> HealthSkillRuntimeState.create(player));

        float currentHealth = player.method_6032();
        float maxHealth = player.method_6063();
        // With a maxHealth of 20 this is 6, so any tick at 6 or below counts as a dip.
        float nearDeathHealth = maxHealth * NEAR_DEATH_THRESHOLD;

        if (currentHealth <= 0.0f) {
            // Death does not count as a near-death dip.
            state.lowestHealth = Float.MAX_VALUE;
            state.recoveringFromNearDeath = false;
        } else if (currentHealth <= nearDeathHealth) {
            state.lowestHealth = Math.min(state.lowestHealth, currentHealth);
            state.recoveringFromNearDeath = true;
        }

        // Reward a full recovery after dropping to near death, scaled by how low health went
        if (state.recoveringFromNearDeath && currentHealth >= maxHealth && state.lowestHealth < Float.MAX_VALUE) {
            // With a maxHealth of 20 and a lowest point of 4, 16 health was missing, which gives
            // 16 * 8 = 128 experience.
            int missingHealth = Math.max(0, Math.round(maxHealth - state.lowestHealth));
            int recoveryExperience = missingHealth * NEAR_DEATH_RECOVERY_MULTIPLIER;
            SkillExperienceService.addExperience(player, this.type(), recoveryExperience);
            state.lowestHealth = Float.MAX_VALUE;
            state.recoveringFromNearDeath = false;
        }

        updateSprintProgress(player, state);
    }

    @Override
    public void onFoodConsumed(class_3222 player, class_1799 stack) {
        // Empty stacks and the class_1802.field_8162 item are ignored.
        if (stack.method_7960() || stack.method_7909() == class_1802.field_8162) {
            return;
        }

        HealthSkillRuntimeState state = this.runtimeState.computeIfAbsent(player.method_5667(), ignored -> HealthSkillRuntimeState.create(player));
        long now = player.method_51469().method_8510();
        // Only a rewarded meal starts the cooldown; meals rejected here or below neither start it
        // nor enter the history.
        if (now - state.lastFoodRewardTick < FOOD_VARIETY_COOLDOWN_TICKS) {
            return;
        }

        class_2960 foodId = class_7923.field_41178.method_10221(stack.method_7909());
        int experience = getFoodVarietyExperience(foodId, state.foodHistory);
        if (experience <= 0) {
            return;
        }

        state.lastFoodRewardTick = now;
        pushFoodHistory(state.foodHistory, foodId);
        SkillExperienceService.addExperience(player, this.type(), experience);
    }

    private void onKilledEntity(class_3218 world, class_1297 source, class_1297 killedEntity) {
        if (!(source instanceof class_3222 player) || !(killedEntity instanceof class_1588 hostileEntity)) {
            return;
        }

        // Stronger mobs give more experience; the reward falls off as the player's level outgrows the mob
        int playerLevel = ((PlayerSkillHolder) player).got$getSkillProfile().get(this.type()).getLevel();
        // A mob's tier is its maxHealth divided by 20, with a minimum of 1.
        double mobTier = Math.max(1.0, hostileEntity.method_6063() / 20.0);
        double baseExperience = 12.0 * mobTier;
        // For a tier 1 mob the base is 12: a player at level 0 gets 12, at level 1 gets 6, and at
        // level 3 gets 1.2, which the Math.max below lifts to at least 1.
        double experience = baseExperience / (1.0 + Math.pow(playerLevel / mobTier, 2.0));
        SkillExperienceService.addExperience(player, this.type(), Math.max(1, class_3532.method_15357(experience)));
    }

    /**
     * Eating the same food twice in a row gives nothing, a food still in the recent history gives
     * 2, and a food not seen recently gives 10.
     */
    private static int getFoodVarietyExperience(class_2960 foodId, Deque<class_2960> history) {
        class_2960 mostRecent = history.peekLast();
        if (foodId.equals(mostRecent)) {
            return 0;
        }

        if (history.contains(foodId)) {
            return 2;
        }

        return 10;
    }

    /**
     * Keeps at most five entries, dropping the oldest, so foods eaten six or more rewarded meals
     * ago count as new again.
     */
    private static void pushFoodHistory(Deque<class_2960> history, class_2960 foodId) {
        if (history.size() >= FOOD_HISTORY_SIZE) {
            history.removeFirst();
        }

        history.addLast(foodId);
    }

    private static void updateSprintProgress(class_3222 player, HealthSkillRuntimeState state) {
        class_243 currentPosition = player.method_19538();
        double horizontalDistance = currentPosition.method_1020(state.lastPosition).method_37267();
        // The position is updated before the checks below, so ticks that earn nothing still move
        // the baseline.
        state.lastPosition = currentPosition;

        // Riding a class_1496, failing the method_5624 check or barely moving clears both
        // counters, so progress only builds within one continuous run.
        if (player.method_5854() instanceof class_1496 || !player.method_5624() || horizontalDistance <= 0.01) {
            state.sprintWarmupDistance = 0.0;
            state.pendingSprintDistance = 0.0;
            return;
        }

        // Sprinting while hungry counts for much less distance
        double multiplier = player.method_7344().method_7586() <= 6 ? 0.10 : 1.0;
        double scaledDistance = horizontalDistance * multiplier;
        state.pendingSprintDistance += scaledDistance;
        state.sprintWarmupDistance += scaledDistance;

        // Every 40 scaled blocks pays out; the first payouts within 100 blocks of warmup give 6
        // each, so the rewards land at 40 and 80, and the one at 120 gives only 2.
        while (state.pendingSprintDistance >= SPRINT_POINT_DISTANCE) {
            state.pendingSprintDistance -= SPRINT_POINT_DISTANCE;
            int experience = state.sprintWarmupDistance <= SPRINT_WARMUP_DISTANCE ? SPRINT_WARMUP_XP : SPRINT_STEADY_XP;
            SkillExperienceService.addExperience(player, SkillAttributeType.HEALTH, experience);
        }
    }

    /**
     * Mutable per-player counters owned by one source instance and touched only from its own
     * methods.
     */
    private static final class HealthSkillRuntimeState {
        /**
         * Float.MAX_VALUE means no dip has been recorded since the last reset.
         */
        private float lowestHealth = Float.MAX_VALUE;
        private boolean recoveringFromNearDeath;
        private final Deque<class_2960> foodHistory = new ArrayDeque<>();
        // Far in the past so the first meal is never on cooldown, without overflowing the subtraction
        private long lastFoodRewardTick = Long.MIN_VALUE / 4L;
        private class_243 lastPosition;
        private double pendingSprintDistance;
        private double sprintWarmupDistance;

        private static HealthSkillRuntimeState create(class_3222 player) {
            HealthSkillRuntimeState state = new HealthSkillRuntimeState();
            state.lastPosition = player.method_19538();
            return state;
        }
    }
}
