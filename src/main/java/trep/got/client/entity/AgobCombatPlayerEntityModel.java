/*
 * Extends class_591 so that, after the normal pose is set, kingdom NPCs get extra poses in a fixed
 * order: a Better Combat attack animation when that mod is present, then a looping talking
 * gesture, then whatever NpcPlayerInteractionAnimations applies. Each later step adjusts what the
 * earlier ones left. Attack animations run on one NpcAttackAnimationState per entity, kept in a
 * static weak-key map that every instance of this model shares. A debug tracker, switched by a
 * compile-time constant, tallies how attacks resolved and logs at most one summary per ten-second
 * window.
 */
package trep.got.client.entity;

import com.google.common.collect.MapMaker;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

import trep.got.GotMod;
import trep.got.compat.BetterCombatCompat;
import trep.got.entity.AbstractKingdomHumanoidEntity;
import trep.got.entity.AbstractKingdomNpcEntity;

@Environment(EnvType.CLIENT)
public final class AgobCombatPlayerEntityModel<T extends class_1309> extends class_591<T> {
    private static final boolean DEBUG_MOB_ATTACK_ANIMATION_LOG = false;
    private static final long DEBUG_SUMMARY_WINDOW_MS = 10_000L;
    /**
     * Guava weak keys compare entities by identity and release an entry once its entity is no
     * longer strongly held.
     */
    private static final Map<class_1309, NpcAttackAnimationState> ENTITY_STATES =
            new MapMaker().weakKeys().makeMap();

    public AgobCombatPlayerEntityModel(class_630 root, boolean thinArms) {
        super(root, thinArms);
    }

    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        // super sets the base pose first, and each step below edits the angles it leaves.
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        if (BetterCombatCompat.isLoaded()) {
            this.applyBetterCombatAnimation(entity);
        }
        this.applyNpcTalkingAnimation(entity, animationProgress);
        // Passes animationProgress minus field_6012, the value that also drives tickIfNeeded, and
        // runs last so its edits sit on top of the attack and talking poses.
        NpcPlayerInteractionAnimations.apply(this, entity, animationProgress - entity.field_6012);
    }

    private void applyNpcTalkingAnimation(T entity, float animationProgress) {
        if (!(entity instanceof AbstractKingdomNpcEntity npc) || !npc.agob$isNpcTalking()) {
            return;
        }

        // The variant sets speed and phase: speed is 0.32 plus 0.035 per step of variant mod 3, so
        // variant 4 gives 0.355, and variants 2 and up start the hands a quarter turn ahead. The
        // entity's method_5628 value adds a further phase offset.
        int variant = npc.agob$getNpcTalkAnimationVariant();
        float phase = animationProgress * (0.32F + (variant % 3) * 0.035F) + entity.method_5628() * 0.71F + variant * 1.37F;
        float handPhase = phase + (variant >= 2 ? (float) (Math.PI / 2.0) : 0.0F);
        float headBob = class_3532.method_15374(phase) * 0.055F + class_3532.method_15374(phase * 0.43F) * 0.025F;
        float rightGesture = class_3532.method_15374(handPhase) * 0.16F;
        // The left gesture is the right one shifted by pi, so the two arms move in opposite
        // directions.
        float leftGesture = class_3532.method_15374(handPhase + (float) Math.PI) * 0.16F;
        // Openness ranges from 0.30 to 0.42; it is added on the right arm and subtracted on the
        // left, so the arms mirror each other.
        float openness = 0.36F + class_3532.method_15374(phase * 0.5F) * 0.06F;

        this.field_3398.field_3654 += headBob;
        this.field_3398.field_3675 += class_3532.method_15374(phase * 0.37F) * 0.035F;
        // Keeping 35% of the existing pitch damps the base arm pose: a base of 0.5 becomes 0.175 -
        // 0.42 = -0.245, before a gesture of at most ±0.16 is added.
        this.field_3401.field_3654 = this.field_3401.field_3654 * 0.35F - 0.42F + rightGesture;
        this.field_27433.field_3654 = this.field_27433.field_3654 * 0.35F - 0.42F + leftGesture;
        this.field_3401.field_3675 += openness;
        this.field_27433.field_3675 -= openness;
        this.field_3401.field_3674 += 0.16F + class_3532.method_15374(handPhase * 0.7F) * 0.08F;
        this.field_27433.field_3674 -= 0.16F + class_3532.method_15374((handPhase + (float) Math.PI) * 0.7F) * 0.08F;

        // The head and both arms were edited, so their paired parts are updated from them through
        // method_17138, as applyTo does after an attack pose.
        this.field_3394.method_17138(this.field_3398);
        this.field_3486.method_17138(this.field_3401);
        this.field_3484.method_17138(this.field_27433);
    }

    private void applyBetterCombatAnimation(T entity) {
        // Runs on every call but ticks the layer at most once per age value, and it does so before
        // a new attack can start and before the pose is applied.
        NpcAttackAnimationState state = ENTITY_STATES.computeIfAbsent(entity, ignored -> new NpcAttackAnimationState());
        state.tickIfNeeded(entity.field_6012);
        AttackAnimationStatus status = state.startIfNeeded(entity);
        state.applyTo(this);
        if (DEBUG_MOB_ATTACK_ANIMATION_LOG) {
            this.recordDebug(entity, state, status);
        }
        // When method_31481 is true, the state is dropped at once instead of waiting for the weak
        // key to clear.
        if (entity.method_31481()) {
            ENTITY_STATES.remove(entity);
        }
    }

    private void recordDebug(T entity, NpcAttackAnimationState state, AttackAnimationStatus status) {
        if (!DEBUG_MOB_ATTACK_ANIMATION_LOG) {
            return;
        }
        AttackAnimationStatus visibleStatus = state.resolveVisibleStatus(status);
        AttackAnimationDebugTracker.record(entity, visibleStatus);
    }

    @Environment(EnvType.CLIENT)
    private enum AttackAnimationStatus {
        BETTER_COMBAT_ACTIVE,
        DEFAULT_SWING_ONLY,
        NO_SWING_TRIGGER,
        NO_ANIMATION_PROFILE,
        MISSING_ANIMATION_ASSET,
        BETTER_COMBAT_NOT_LOADED
    }

    @Environment(EnvType.CLIENT)
    private static final class NpcAttackAnimationState {
        private final ModifierLayer<IAnimation> animationLayer = new ModifierLayer<>();
        private final AnimationApplier animationApplier;
        /**
         * These MIN_VALUE sentinels make the first call tick the layer and make the first sequence
         * seen count as a new attack.
         */
        private int lastAge = Integer.MIN_VALUE;
        private int lastSequence = Integer.MIN_VALUE;

        private NpcAttackAnimationState() {
            this.animationApplier = new AnimationApplier(this.animationLayer);
        }

        void tickIfNeeded(int entityAge) {
            if (entityAge == this.lastAge) {
                return;
            }
            this.lastAge = entityAge;
            this.animationLayer.tick();
        }

        AttackAnimationStatus startIfNeeded(class_1309 entity) {
            if (!BetterCombatCompat.isLoaded()) {
                return AttackAnimationStatus.BETTER_COMBAT_NOT_LOADED;
            }
            if (!(entity instanceof AbstractKingdomHumanoidEntity humanoid)) {
                return AttackAnimationStatus.NO_ANIMATION_PROFILE;
            }
            int currentSequence = humanoid.agob$getAttackAnimationSequence();
            // Any change of the sequence number starts an attack, such as 3 to 4. lastSequence is
            // stored before the checks below, so a start that fails is not retried on later
            // frames.
            boolean attackStarted = currentSequence != this.lastSequence;
            this.lastSequence = currentSequence;
            if (!attackStarted) {
                // Without a new attack, the status only reports whether an earlier animation is
                // still playing.
                return this.animationLayer.isActive()
                        ? AttackAnimationStatus.BETTER_COMBAT_ACTIVE
                        : AttackAnimationStatus.NO_SWING_TRIGGER;
            }
            String attackAnimationId = humanoid.agob$getAttackAnimationId();
            if (attackAnimationId == null || attackAnimationId.isBlank()) {
                return AttackAnimationStatus.NO_ANIMATION_PROFILE;
            }
            // method_12829 returns null for text it cannot parse, and that case is treated the
            // same as having no profile.
            class_2960 animationId = class_2960.method_12829(attackAnimationId);
            if (animationId == null) {
                return AttackAnimationStatus.NO_ANIMATION_PROFILE;
            }
            // A registered animation replaces whatever the layer was playing; an id absent from
            // the registry gives MISSING_ANIMATION_ASSET and leaves the layer as it was.
            return PlayerAnimationRegistry.getAnimationOptional(animationId)
                    .map(IPlayable::playAnimation)
                    .map(animation -> {
                        this.animationLayer.setAnimation(animation);
                        return AttackAnimationStatus.BETTER_COMBAT_ACTIVE;
                    })
                    .orElse(AttackAnimationStatus.MISSING_ANIMATION_ASSET);
        }

        void applyTo(class_591<?> model) {
            // With no active animation, the model keeps the poses set by earlier steps.
            if (!this.animationLayer.isActive()) {
                return;
            }

            // The strings are the part names the animation applier looks up; each paired part is
            // then updated from its main part.
            this.update("head", model.field_3398);
            this.update("torso", model.field_3391);
            this.update("rightArm", model.field_3401);
            this.update("leftArm", model.field_27433);
            this.update("rightLeg", model.field_3392);
            this.update("leftLeg", model.field_3397);

            model.field_3394.method_17138(model.field_3398);
            model.field_3483.method_17138(model.field_3391);
            model.field_3486.method_17138(model.field_3401);
            model.field_3484.method_17138(model.field_27433);
            model.field_3479.method_17138(model.field_3392);
            model.field_3482.method_17138(model.field_3397);
        }

        private void update(String partName, class_630 part) {
            this.animationApplier.updatePart(partName, part);
        }

        AttackAnimationStatus resolveVisibleStatus(AttackAnimationStatus status) {
            // An animation still playing outweighs this frame's status: a failed start with
            // MISSING_ANIMATION_ASSET during an earlier swing is reported as active.
            if (this.animationLayer.isActive()) {
                return AttackAnimationStatus.BETTER_COMBAT_ACTIVE;
            }
            return status;
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class AttackAnimationDebugTracker {
        /**
         * Holds per-status tallies for the current window and is cleared after each log line.
         */
        private static final EnumMap<AttackAnimationStatus, Summary> SUMMARIES = new EnumMap<>(AttackAnimationStatus.class);

        /**
         * Set once when the class loads; each flush moves it ten seconds past the time of that
         * flush.
         */
        private static long nextLogAtMs = System.currentTimeMillis() + DEBUG_SUMMARY_WINDOW_MS;

        static void record(class_1309 entity, AttackAnimationStatus status) {
            Summary summary = SUMMARIES.computeIfAbsent(status, ignored -> new Summary());
            summary.count++;
            if (summary.sample == null) {
                // Only the first entity seen per status in a window is kept as the sample, written
                // as its method_5864 id, a "#" and its method_5628 value.
                summary.sample = entity.method_5864().method_35050() + "#" + entity.method_5628();
            }
            flushIfNeeded();
        }

        private static void flushIfNeeded() {
            long now = System.currentTimeMillis();
            // Nothing is written before the window ends or when nothing was recorded. Since the
            // deadline does not move in that case, the first record after an idle spell flushes at
            // once.
            if (now < nextLogAtMs || SUMMARIES.isEmpty()) {
                return;
            }
            StringBuilder builder = new StringBuilder("[mob-attack-animation-debug] windowMs=")
                    .append(DEBUG_SUMMARY_WINDOW_MS)
                    .append(" summaries=");
            boolean first = true;
            for (Map.Entry<AttackAnimationStatus, Summary> entry : SUMMARIES.entrySet()) {
                if (!first) {
                    builder.append(" | ");
                }
                first = false;
                builder.append(entry.getKey().name().toLowerCase())
                        .append(":count=")
                        .append(entry.getValue().count)
                        .append(",sample=")
                        .append(entry.getValue().sample);
            }
            // The line lists each status in enum order with its count and sample, such as
            // "no_swing_trigger:count=12,sample=…".
            GotMod.LOGGER.info(builder.toString());
            SUMMARIES.clear();
            nextLogAtMs = now + DEBUG_SUMMARY_WINDOW_MS;
        }
    }

    /**
     * Holds the number of frames that resolved to one status in the current window, plus the first
     * entity sampled for it.
     */
    @Environment(EnvType.CLIENT)
    private static final class Summary {
        private int count;
        private String sample;
    }
}
