/*
 * Base for kingdom humanoid NPCs: base attributes, wandering around a point of interest, a castle
 * id, a per-NPC skill and genetic trait profile, and attack and gesture animations that clients
 * read from tracked data. The server recalls the NPC toward its point of interest when it strays.
 * It gates melee hits with a cooldown derived from attack speed, and on each hit publishes an
 * attack animation with a bumped sequence counter. The castle id lives in both a field and tracked
 * data, kept equal by the setter and the tracked-data callback. Point of interest, radius, castle
 * and profile round-trip through NBT.
 */
package trep.got.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import trep.got.castle.CastleHolder;
import trep.got.character.NpcAttributeProfile;
import trep.got.character.PlayerTraitEffects;
import trep.got.combat.BetterCombatAnimationResolver;
import trep.got.skill.SkillAttributeType;

public abstract class AbstractKingdomHumanoidEntity extends class_1314 implements CastleHolder {
    /**
     * Also the fallback when the attack speed attribute is not a usable positive number; a speed
     * of 4 gives a 5 tick cooldown.
     */
    private static final double BASE_ATTACK_SPEED = 4.0D;
    /**
     * Tracked values are registered against this class and given defaults in method_5693. The
     * sequence counters rise by one per play, so a client can tell a replay of the same id from a
     * stale one.
     */
    private static final class_2940<String> ATTACK_ANIMATION_ID = class_2945.method_12791(
            AbstractKingdomHumanoidEntity.class,
            class_2943.field_13326
    );
    private static final class_2940<Integer> ATTACK_ANIMATION_SEQUENCE = class_2945.method_12791(
            AbstractKingdomHumanoidEntity.class,
            class_2943.field_13327
    );
    private static final class_2940<String> CASTLE_ID = class_2945.method_12791(
            AbstractKingdomHumanoidEntity.class,
            class_2943.field_13326
    );
    private static final class_2940<Integer> HUMANOID_ANIMATION_ID = class_2945.method_12791(
            AbstractKingdomHumanoidEntity.class,
            class_2943.field_13327
    );
    private static final class_2940<Integer> HUMANOID_ANIMATION_SEQUENCE = class_2945.method_12791(
            AbstractKingdomHumanoidEntity.class,
            class_2943.field_13327
    );
    private static final class_2940<Long> HUMANOID_ANIMATION_START_TICK = class_2945.method_12791(
            AbstractKingdomHumanoidEntity.class,
            class_2943.field_39965
    );
    private static final class_2960 NPC_GENETIC_SCALE_MODIFIER_ID = class_2960.method_60655("agob", "npc_genetic_trait_scale");
    private static final class_2960 NPC_HEALTH_SKILL_MODIFIER_ID = class_2960.method_60655("agob", "npc_health_skill_bonus");
    private static final String POI_POS_KEY = "gotmod.poi_pos";
    private static final String POI_RADIUS_KEY = "gotmod.poi_radius";
    private static final String NPC_ATTRIBUTES_KEY = "gotmod.npc_attributes";
    private static final String CASTLE_KEY = "castle";
    /**
     * Used when no explicit radius is stored; castle ids ending in _village get VILLAGE_POI_RADIUS
     * instead.
     */
    private static final int DEFAULT_POI_RADIUS = 32;
    private static final int VILLAGE_POI_RADIUS = 48;

    /**
     * Null means the NPC has no home area, and the tick's stray check is skipped; a radius of zero
     * means unset.
     */
    private class_2338 pointOfInterest;
    private int pointOfInterestRadius;
    private String castle = "";
    private NpcAttributeProfile npcAttributes = NpcAttributeProfile.EMPTY;
    /**
     * The last applied values are cached, so attribute modifiers are rebuilt only when the target
     * changes.
     */
    private float appliedNpcScaleMultiplier = 1.0F;
    private int appliedNpcHealthBonus;
    private int attackAnimationCycle;
    /**
     * World time before which method_6121 refuses to attack; kept in memory only and not saved.
     */
    private long nextAttackAllowedTick;

    protected AbstractKingdomHumanoidEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
        this.method_5880(false);
        this.method_5971();
    }

    public static class_5132.class_5133 createKingdomHumanoidAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0D)
                .method_26868(class_5134.field_23719, 0.23D)
                .method_26868(class_5134.field_23721, 3.0D)
                .method_26868(class_5134.field_23723, BASE_ATTACK_SPEED)
                .method_26868(class_5134.field_23717, 16.0D);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(ATTACK_ANIMATION_ID, "");
        builder.method_56912(ATTACK_ANIMATION_SEQUENCE, 0);
        builder.method_56912(CASTLE_ID, "");
        builder.method_56912(HUMANOID_ANIMATION_ID, 0);
        builder.method_56912(HUMANOID_ANIMATION_SEQUENCE, 0);
        builder.method_56912(HUMANOID_ANIMATION_START_TICK, 0L);
    }

    @Override
    protected void method_5959() {
        // Subclasses can replace the wander goal by overriding createPoiWanderGoal, as the guard
        // does with its patrol goal.
        this.field_6201.method_6277(7, this.createPoiWanderGoal());
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(8, new class_1376(this));
    }

    protected class_1352 createPoiWanderGoal() {
        return new KingdomNpcPoiWanderGoal(this, 1.0D, 40);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().method_8608()) {
            return;
        }

        // Once a second, send the NPC back toward its point of interest if it strayed too far.
        if (this.pointOfInterest != null && this.field_6012 % 20 == 0 && this.method_37908() instanceof class_3218 serverWorld) {
            // The tolerance is the radius plus 8, compared squared: a radius of 32 gives 40, so
            // the NPC is recalled only past a squared distance of 1600.
            int maxDistance = getPointOfInterestRadius() + 8;
            if (this.method_24515().method_10262(this.pointOfInterest) <= maxDistance * maxDistance) {
                return;
            }

            KingdomNpcPoiWanderGoal.startMovingToPoiArea(this, serverWorld, this.pointOfInterest, getPointOfInterestRadius(), 1.1D);
        }
    }

    @Override
    public boolean method_6121(class_1297 target) {
        // Attempts before the cooldown ends fail without calling the parent attack.
        long currentTick = this.method_37908().method_8510();
        if (currentTick < this.nextAttackAllowedTick) {
            return false;
        }

        boolean attacked = super.method_6121(target);
        // Only a landed hit swings the hand, publishes an animation and starts the cooldown; after
        // a miss the NPC can try again on the next call.
        if (attacked) {
            this.method_23667(class_1268.field_5808, true);
            this.startSyncedAttackAnimation();
            this.nextAttackAllowedTick = currentTick + attackCooldownTicks();
        }
        return attacked;
    }

    public String agob$getAttackAnimationId() {
        return this.field_6011.method_12789(ATTACK_ANIMATION_ID);
    }

    public int agob$getAttackAnimationSequence() {
        return this.field_6011.method_12789(ATTACK_ANIMATION_SEQUENCE);
    }

    public void agob$playHumanoidAnimation(int animationId) {
        // Runs only on the server, and ids with no positive duration are ignored, so clients never
        // receive an id they cannot time.
        if (this.method_37908().method_8608() || NpcHumanoidAnimation.durationTicks(animationId) <= 0) {
            return;
        }

        this.field_6011.method_12778(HUMANOID_ANIMATION_ID, animationId);
        this.field_6011.method_12778(HUMANOID_ANIMATION_SEQUENCE, this.field_6011.method_12789(HUMANOID_ANIMATION_SEQUENCE) + 1);
        this.field_6011.method_12778(HUMANOID_ANIMATION_START_TICK, this.method_37908().method_8510());
    }

    public void agob$playRandomTalkAnimation() {
        agob$playHumanoidAnimation(this.method_59922().method_43056() ? 1 : 2);
    }

    public int agob$getHumanoidAnimationId() {
        int animationId = this.field_6011.method_12789(HUMANOID_ANIMATION_ID);
        int duration = NpcHumanoidAnimation.durationTicks(animationId);
        // The id reads as 0 once more ticks than its duration have passed since the start tick.
        // For example, a 20 tick animation started at time 100 reads as 0 from time 121. A missing
        // world also gives 0.
        if (duration <= 0 || this.method_37908() == null || this.method_37908().method_8510() - this.field_6011.method_12789(HUMANOID_ANIMATION_START_TICK) > duration) {
            return 0;
        }
        return animationId;
    }

    public int agob$getHumanoidAnimationSequence() {
        return this.field_6011.method_12789(HUMANOID_ANIMATION_SEQUENCE);
    }

    public long agob$getHumanoidAnimationStartTick() {
        return this.field_6011.method_12789(HUMANOID_ANIMATION_START_TICK);
    }

    private void startSyncedAttackAnimation() {
        // The cycle counter rises on every landed attack, even when the resolver returns null and
        // nothing is published.
        class_2960 animationId = BetterCombatAnimationResolver.resolve(this, this.attackAnimationCycle++);
        if (animationId == null) {
            return;
        }

        this.field_6011.method_12778(ATTACK_ANIMATION_ID, animationId.toString());
        this.field_6011.method_12778(ATTACK_ANIMATION_SEQUENCE, this.field_6011.method_12789(ATTACK_ANIMATION_SEQUENCE) + 1);
    }

    private int attackCooldownTicks() {
        double attackSpeed = this.method_45325(class_5134.field_23723);
        if (!Double.isFinite(attackSpeed) || attackSpeed <= 0.0D) {
            attackSpeed = BASE_ATTACK_SPEED;
        }

        // The cooldown is 20 divided by attacks per second, rounded up and at least one tick:
        // speed 3 gives ceil(6.67) = 7, speed 40 gives 1.
        return Math.max(1, (int) Math.ceil(20.0D / attackSpeed));
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // An unset point of interest or a zero radius writes nothing; on read, a missing radius
        // becomes zero and a negative one is clamped to zero.
        if (this.pointOfInterest != null) {
            nbt.method_10544(POI_POS_KEY, this.pointOfInterest.method_10063());
        }
        if (this.pointOfInterestRadius > 0) {
            nbt.method_10569(POI_RADIUS_KEY, this.pointOfInterestRadius);
        }
        nbt.method_10582(CASTLE_KEY, this.castle);
        nbt.method_10566(NPC_ATTRIBUTES_KEY, this.npcAttributes.toNbt());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545(POI_POS_KEY)) {
            this.pointOfInterest = class_2338.method_10092(nbt.method_10537(POI_POS_KEY));
        }
        this.pointOfInterestRadius = nbt.method_10545(POI_RADIUS_KEY) ? Math.max(0, nbt.method_10550(POI_RADIUS_KEY)) : 0;
        // Goes through got$setCastle so subclass overrides react to the loaded castle and the
        // tracked copy is updated too.
        got$setCastle(nbt.method_10558(CASTLE_KEY));
        this.setNpcAttributes(NpcAttributeProfile.fromNbt(nbt.method_10562(NPC_ATTRIBUTES_KEY)));
    }

    public void setPointOfInterest(class_2338 pointOfInterest) {
        // Stored as an immutable copy, so later changes to a mutable position passed in do not
        // move the home area.
        this.pointOfInterest = pointOfInterest == null ? null : pointOfInterest.method_10062();
    }

    public class_2338 getPointOfInterest() {
        return this.pointOfInterest;
    }

    public void setPointOfInterestRadius(int pointOfInterestRadius) {
        this.pointOfInterestRadius = Math.max(0, pointOfInterestRadius);
    }

    public int getPointOfInterestRadius() {
        // An explicit radius wins; the fisherman and cart rider override this method with a fixed
        // 5.
        if (this.pointOfInterestRadius > 0) {
            return this.pointOfInterestRadius;
        }
        return this.got$getCastle().endsWith("_village") ? VILLAGE_POI_RADIUS : DEFAULT_POI_RADIUS;
    }

    @Override
    public String got$getCastle() {
        return this.field_6011.method_12789(CASTLE_ID);
    }

    @Override
    public void got$setCastle(String castleId) {
        this.castle = castleId == null ? "" : castleId;
        this.field_6011.method_12778(CASTLE_ID, this.castle);
    }

    public NpcAttributeProfile getNpcAttributes() {
        return this.npcAttributes;
    }

    public void setNpcAttributes(NpcAttributeProfile attributes) {
        // Null resets to EMPTY; both derived attribute modifiers are then resynced from the new
        // profile.
        this.npcAttributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
        syncNpcHealthSkillBonus();
        syncNpcGeneticTraitScale();
    }

    // Every 10 health skill points grant 2 extra max health.
    private void syncNpcHealthSkillBonus() {
        class_1324 maxHealth = this.method_5996(class_5134.field_23716);
        if (maxHealth == null) {
            return;
        }

        int healthPoints = this.npcAttributes.skillPoints().getOrDefault(SkillAttributeType.HEALTH, 0);
        // Integer division drops leftovers: 25 points gives 2 * 2 = 4 extra health, and 9 points
        // gives none.
        int targetBonus = (healthPoints / 10) * 2;
        if (targetBonus == this.appliedNpcHealthBonus) {
            return;
        }

        // The old modifier is removed by id before the new one is added, so changes replace rather
        // than stack; a zero target leaves none.
        maxHealth.method_6200(NPC_HEALTH_SKILL_MODIFIER_ID);
        if (targetBonus > 0) {
            maxHealth.method_26837(new class_1322(
                    NPC_HEALTH_SKILL_MODIFIER_ID,
                    targetBonus,
                    class_1322.class_1323.field_6328
            ));
        }
        this.appliedNpcHealthBonus = targetBonus;
        // Current health is clamped down when the new maximum is lower.
        if (this.method_6032() > this.method_6063()) {
            this.method_6033(this.method_6063());
        }
    }

    private void syncNpcGeneticTraitScale() {
        class_1324 scaleAttribute = this.method_5996(class_5134.field_47760);
        if (scaleAttribute == null) {
            return;
        }

        float targetScale = PlayerTraitEffects.resolveScaleMultiplier(this.npcAttributes.geneticTrait());
        // Differences below 0.0001 count as equal, so float noise does not rebuild the modifier.
        if (Math.abs(targetScale - this.appliedNpcScaleMultiplier) < 0.0001F) {
            return;
        }

        scaleAttribute.method_6200(NPC_GENETIC_SCALE_MODIFIER_ID);
        // A multiplier of 1 adds no modifier; otherwise the offset from 1 is added as a total
        // multiplier, so 1.1 becomes +0.1. Dimensions are then recalculated to follow the new
        // scale.
        if (Math.abs(targetScale - 1.0F) > 0.0001F) {
            scaleAttribute.method_26837(new class_1322(
                    NPC_GENETIC_SCALE_MODIFIER_ID,
                    targetScale - 1.0F,
                    class_1322.class_1323.field_6331
            ));
        }
        this.appliedNpcScaleMultiplier = targetScale;
        this.method_18382();
    }

    @Override
    public void method_5674(class_2940<?> data) {
        super.method_5674(data);
        // Keeps the field in step when the tracked castle arrives from the server on a client.
        if (CASTLE_ID.equals(data)) {
            this.castle = this.field_6011.method_12789(CASTLE_ID);
        }
    }

    public abstract class_2960 getKingdomId();
}
