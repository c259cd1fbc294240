/*
 * A rideable dragon mob that grows through baby, adolescent and adult stages, can be bound to a
 * player or to an NPC, flies under rider control and breathes fire. Age, look, binding and flight
 * flags live in synced data entries, so both sides read the same values; plain fields hold
 * client-side animation smoothing or the rider input reported to the server. Each server tick
 * advances growth from the world day count, walks the dragon after a bound NPC and settles flight
 * and dive state, while both sides blend animation weights. Rider input arrives through
 * requestMountedFlightInput and is consumed by method_6091 and travelMountedFlight. Loading
 * applies origin before model type and parts, and age before days and hunger, because each later
 * setter validates against the earlier value.
 */
package trep.got.entity;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1266;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1315;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1429;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_4048;
import net.minecraft.class_4174;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5819;
import net.minecraft.class_7248;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import trep.got.GotMod;
import trep.got.entity.dragon.DragonAnimationResolver;
import trep.got.entity.dragon.DragonBondWorldState;
import trep.got.entity.dragon.DragonEggColor;
import trep.got.entity.dragon.DragonModelPartNbtHelper;
import trep.got.entity.dragon.DragonModelParts;
import trep.got.entity.dragon.DragonOrigin;
import trep.got.item.DragonEggItem;
import trep.got.quest.ValyrianDragonGiftWorldState;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotGameRules;
import trep.got.registry.GotParticles;
import trep.got.screen.DragonStatsScreenHandler;
import trep.got.screen.DragonStatsScreenOpeningData;

/**
 * Most persistent state sits in the synced data entries declared below rather than in fields, so
 * every getter re-reads and re-resolves the stored id on each call.
 */
public final class DragonEntity extends class_1429 implements class_7248 {
    /**
     * Flight, dive, roll and fire flags are decided on the server and synced so clients can
     * animate from them.
     */
    private static final class_2940<Boolean> FLIGHT_ACTIVE = class_2945.method_12791(DragonEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> DIVING = class_2945.method_12791(DragonEntity.class, class_2943.field_13323);
    private static final class_2940<Float> FLIGHT_ROLL = class_2945.method_12791(DragonEntity.class, class_2943.field_13320);
    private static final class_2940<Boolean> FIRE_BREATHING = class_2945.method_12791(DragonEntity.class, class_2943.field_13323);
    /**
     * Enum-like values are stored as their string ids and resolved through byId on read; the two
     * UUID entries use the empty string to mean no binding.
     */
    private static final class_2940<String> VARIANT = class_2945.method_12791(DragonEntity.class, class_2943.field_13326);
    private static final class_2940<String> ORIGIN = class_2945.method_12791(DragonEntity.class, class_2943.field_13326);
    private static final class_2940<String> MODEL_TYPE = class_2945.method_12791(DragonEntity.class, class_2943.field_13326);
    private static final class_2940<String> MODEL_PARTS = class_2945.method_12791(DragonEntity.class, class_2943.field_13326);
    private static final class_2940<String> DRAGON_AGE = class_2945.method_12791(DragonEntity.class, class_2943.field_13326);
    private static final class_2940<String> BOUND_PLAYER_UUID = class_2945.method_12791(DragonEntity.class, class_2943.field_13326);
    private static final class_2940<String> BOUND_NPC_UUID = class_2945.method_12791(DragonEntity.class, class_2943.field_13326);
    /**
     * Both integer entries are read through getters that clamp negatives to zero.
     */
    private static final class_2940<Integer> AGE_DAYS = class_2945.method_12791(DragonEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> HUNGER = class_2945.method_12791(DragonEntity.class, class_2943.field_13327);

    /**
     * Each value is written under this namespaced key and under its short alias; on load the
     * namespaced key wins, then the alias, then a default.
     */
    private static final String FLIGHT_ACTIVE_KEY = "agob.flight_active";
    private static final String DIVING_KEY = "agob.diving";
    private static final String FLIGHT_ROLL_KEY = "agob.flight_roll";
    private static final String VARIANT_KEY = "agob.dragon_variant";
    private static final String VARIANT_ALIAS_KEY = "Variant";
    private static final String ORIGIN_KEY = "agob.dragon_origin";
    private static final String ORIGIN_ALIAS_KEY = "Origin";
    private static final String MODEL_TYPE_KEY = "agob.dragon_model_type";
    private static final String MODEL_TYPE_ALIAS_KEY = "ModelType";
    private static final String DRAGON_AGE_KEY = "agob.dragon_age";
    private static final String DRAGON_AGE_ALIAS_KEY = "DragonAge";
    /**
     * Read only, never written, and only as a fallback when it holds a string tag.
     */
    private static final String AGE_STRING_ALIAS_KEY = "Age";
    private static final String BOUND_PLAYER_UUID_KEY = "agob.bound_player_uuid";
    private static final String BOUND_PLAYER_UUID_ALIAS_KEY = "BoundPlayer";
    private static final String BOUND_NPC_UUID_KEY = "agob.bound_npc_uuid";
    private static final String BOUND_NPC_UUID_ALIAS_KEY = "BoundNpc";
    private static final String AGE_DAYS_KEY = "agob.age_days";
    private static final String AGE_DAYS_ALIAS_KEY = "AgeDays";
    private static final String HUNGER_KEY = "agob.hunger";
    private static final String HUNGER_ALIAS_KEY = "Hunger";
    private static final String LAST_GROWTH_OBSERVED_TIME_KEY = "agob.last_growth_observed_time";
    private static final String GROWTH_TIME_INITIALIZED_KEY = "agob.growth_time_initialized";
    /**
     * Fixed ids let the sync methods remove the previous modifier before adding the new one, so
     * repeated syncs replace rather than stack.
     */
    private static final class_2960 DRAGON_AGE_SCALE_MODIFIER_ID = class_2960.method_60655("agob", "dragon_age_scale");
    private static final class_2960 DRAGON_AGE_HEALTH_MODIFIER_ID = class_2960.method_60655("agob", "dragon_age_health");
    private static final String DEFAULT_VARIANT = "red";
    /**
     * Uniform pool for randomSpawnVariant; it contains DEFAULT_VARIANT, so a random pick can still
     * be the default.
     */
    private static final List<String> SPAWN_VARIANTS = List.of(
        "black",
        "blue",
        "gray",
        "green",
        "light_red",
        "orange",
        "red",
        "white",
        "yellow"
    );
    /**
     * Days per growth stage; ADULT has no limit and getAgeMaxDays reports -1 for it.
     */
    private static final int BABY_GROW_DAYS = 30;
    private static final int ADOLESCENT_GROW_DAYS = 60;
    /**
     * Food points at which one growth day is earned; setHunger keeps the stored value one below
     * the current stage's maximum.
     */
    private static final int BABY_HUNGER_MAX = 20;
    private static final int ADOLESCENT_HUNGER_MAX = 40;
    private static final int ADULT_HUNGER_MAX = 75;
    /**
     * Per-day scale gain: a baby at 30 days is 0.30 above its base scale, an adolescent at 60 days
     * is 2.4 above its base before the adult cap.
     */
    private static final float BABY_DAILY_SCALE_GAIN = 0.01F;
    private static final float ADOLESCENT_DAILY_SCALE_GAIN = 0.04F;
    /**
     * Rider pitch in degrees at or above which (looking down) a powered airborne dragon switches
     * to diving.
     */
    private static final float DIVE_TRIGGER_PITCH = 25.0F;
    private static final double WALK_SPEED = 0.34D;
    private static final double WALK_STRAFE = 0.6D;
    private static final double FLY_SPEED = 1.35D;
    private static final double MAX_FLY_SPEED = 1.7D;
    private static final double MAX_DIVE_SPEED = 2.65D;
    private static final double TAKEOFF_BOOST = 0.52D;
    private static final double RIDER_YAW_INFLUENCE = 1.0D;
    /**
     * Input magnitude at or below which forward or sideways input counts as none, for thrust,
     * steering, dive and ground yaw choices.
     */
    private static final double MIN_FORWARD_INPUT = 0.02D;
    private static final double FLIGHT_THRUST = 0.095D;
    private static final double DIVE_THRUST = 0.145D;
    /**
     * FLIGHT_GLIDE_GRAVITY is the only downward pull in flight, since gravity is switched off
     * while flight is active.
     */
    private static final double FLIGHT_GLIDE_GRAVITY = 0.016D;
    private static final double DIVE_GRAVITY_ACCELERATION = 0.055D;
    private static final double FLIGHT_POWERED_STEERING = 0.24D;
    private static final double FLIGHT_COAST_STEERING = 0.09D;
    private static final double DIVE_POWERED_STEERING = 0.32D;
    private static final double DIVE_COAST_STEERING = 0.14D;
    private static final double FLIGHT_MIN_GLIDE_SPEED = 0.65D;
    /**
     * Per-tick velocity multipliers; 0.997 loses about 5.8% of speed over 20 ticks with no thrust.
     */
    private static final double FLIGHT_MOMENTUM_DRAG = 0.997D;
    private static final double DIVE_MOMENTUM_DRAG = 0.999D;
    private static final double TURN_ALIGNMENT = 0.10D;
    /**
     * Per-tick interpolation fractions toward the target yaw, pitch and roll.
     */
    private static final float FLIGHT_YAW_LERP = 0.18F;
    private static final float FLIGHT_PITCH_LERP = 0.16F;
    private static final float FLIGHT_INPUT_YAW_OFFSET = 10.0F;
    private static final float MAX_FLIGHT_ROLL = 55.0F;
    private static final float ROLL_BLEND_SPEED = 0.18F;
    /**
     * Multiplier applied to roll each tick once flight stops, easing it back toward zero.
     */
    private static final float ROLL_RETURN_SPEED = 0.90F;
    private static final float GROUND_YAW_LERP = 0.18F;
    private static final float GROUND_YAW_LERP_MOVING = 0.28F;
    private static final float GROUND_PITCH_RETURN = 0.20F;
    /**
     * Added to the model seat offset before scaling; it is the zero vector, so the seat comes
     * wholly from the model data.
     */
    private static final class_243 RIDER_SEAT_OFFSET = class_243.field_1353;
    /**
     * Read once from a JVM system property when the class loads; enables the periodic pivot log in
     * debugMountedFlightPivot.
     */
    private static final boolean DEBUG_MOUNT_PIVOT = Boolean.getBoolean("agob.debugDragonMountPivot");
    private static final int MOUNT_PIVOT_DEBUG_INTERVAL_TICKS = 100;
    private static final int MOUNT_PIVOT_PROBE_INTERVAL_TICKS = 20;
    /**
     * Breath needs 10 held ticks of warm-up, then spawns one projectile on every even tick age
     * while held.
     */
    private static final int FIRE_BREATH_WARMUP_TICKS = 10;
    private static final int FIRE_BREATH_INTERVAL_TICKS = 2;
    /**
     * Projectile speed before the share of the dragon's own forward speed that is added in
     * spawnDragonFireProjectile.
     */
    private static final double FIRE_BREATH_PROJECTILE_SPEED = 3.15D;
    private static final double FIRE_BREATH_INHERITED_FORWARD_SPEED = 0.65D;
    /**
     * Distances in blocks, compared against squared distances in tickBoundNpcFollow.
     */
    private static final double BOUND_NPC_FOLLOW_DISTANCE = 4.0D;
    private static final double BOUND_NPC_TELEPORT_DISTANCE = 48.0D;

    /**
     * Client-side blend weights in the range 0 to 1, moved by approach each tick in
     * tickAnimationState.
     */
    private float clientWalkWeight;
    private float clientFlyWeight;
    private float clientDiveWeight;
    private float clientFireBreathWeight;
    private float clientFireBreathWeightPrev;
    /**
     * Phase clocks that only ever grow; the getters add a tickDelta share for smooth frames.
     */
    private float clientWalkAnimationTime;
    private float clientFlyAnimationTime;
    private float clientDiveAnimationTime;
    private float clientIdleAnimationTime;
    /**
     * Previous and current roll, kept as a pair so getVisualFlightRoll can interpolate between
     * ticks.
     */
    private float clientFlightRoll;
    private float clientFlightRollPrev;
    /**
     * The local hold flag counts only while the tick counter is above zero, so the input expires
     * two ticks after the last report.
     */
    private boolean clientLocalFireBreathHeld;
    private int clientLocalFireBreathInputTicks;
    /**
     * Latest rider input, clamped to -1..1; filled on the server by requestMountedFlightInput and
     * on the client by setClientMountedFlightInput.
     */
    private boolean serverClimbHeld;
    private boolean serverFireBreathHeld;
    private float serverForwardInput;
    private float serverSidewaysInput;
    /**
     * Warm-up counter from 0 to FIRE_BREATH_WARMUP_TICKS; rises while breath is held and falls one
     * per tick after release.
     */
    private int serverFireBreathTicks;
    /**
     * Saved to NBT, so days that pass while the dragon is unloaded are counted at the next
     * observation after reload.
     */
    private long lastGrowthObservedTime;
    private boolean growthTimeInitialized;
    /**
     * Rider attachment point captured lazily by getMountedFlightPivot and cleared whenever flight
     * ends or the rider leaves.
     */
    private class_243 mountedFlightPivot;
    /**
     * Tick ages before which the next debug log or drift probe is skipped.
     */
    private int nextMountPivotDebugAge;
    private int nextMountPivotProbeAge;
    /**
     * Ensures the flight-start log runs once per flight; reset by exitFlightMode and when there is
     * no rider.
     */
    private boolean loggedMountedFlightStart;

    public DragonEntity(class_1299<? extends DragonEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Base max health of 60 is the adult value that syncDragonAgeHealth offsets for younger
     * stages, and the base scale of 1.0 is what syncDragonAgeScale's modifier is measured against.
     */
    public static class_5132.class_5133 createDragonAttributes() {
        return class_1429.method_26828()
            .method_26868(class_5134.field_23716, 60.0D)
            .method_26868(class_5134.field_23719, WALK_SPEED)
            .method_26868(class_5134.field_23720, FLY_SPEED)
            .method_26868(class_5134.field_47760, 1.0D)
            .method_26868(class_5134.field_47761, 1.25D);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(FLIGHT_ACTIVE, false);
        builder.method_56912(DIVING, false);
        builder.method_56912(FLIGHT_ROLL, 0.0F);
        builder.method_56912(FIRE_BREATHING, false);
        builder.method_56912(VARIANT, DEFAULT_VARIANT);
        builder.method_56912(ORIGIN, DragonOrigin.DEFAULT.id());
        builder.method_56912(MODEL_TYPE, DragonModelType.DEFAULT.id());
        builder.method_56912(MODEL_PARTS, DragonModelParts.DEFAULT.encode());
        builder.method_56912(DRAGON_AGE, DragonAge.DEFAULT.id());
        builder.method_56912(BOUND_PLAYER_UUID, "");
        builder.method_56912(BOUND_NPC_UUID, "");
        builder.method_56912(AGE_DAYS, 0);
        builder.method_56912(HUNGER, 0);
    }

    @Override
    public void method_5773() {
        // Server logic runs first so animation on the same tick sees the updated flags; the
        // landing check runs last on both sides.
        super.method_5773();
        if (!method_37908().field_9236) {
            tickGrowthAge();
            tickBoundNpcFollow();
            tickServerFlightState();
        }
        tickAnimationState();
        // Gravity is off only while flight is active, leaving glide gravity in travelMountedFlight
        // as the sole downward pull.
        method_5875(isFlightActive());
        // Touching ground ends flight on whichever side sees it, which also clears input, the
        // pivot and roll.
        if (method_24828() && isFlightActive()) {
            exitFlightMode();
        }
    }

    /**
     * Central reset for leaving flight; roll is zeroed at once here, unlike the gradual decay used
     * while grounded with a rider.
     */
    private void exitFlightMode() {
        setFlightActive(false);
        setDiving(false);
        this.serverClimbHeld = false;
        this.serverForwardInput = 0.0F;
        this.serverSidewaysInput = 0.0F;
        this.mountedFlightPivot = null;
        this.loggedMountedFlightStart = false;
        setFlightRoll(0.0F);
    }

    private void tickServerFlightState() {
        // Only a player rider drives flight; any other or no controlling passenger falls to the
        // reset at the end.
        class_1309 rider = method_5642();
        if (rider instanceof class_1657 player) {
            tickMountedFireBreath(player);
            // The rider's own flying ability is switched off each tick and, for a server player,
            // the updated abilities are sent to that player, so flight is always the dragon's.
            if (player.method_31549().field_7479) {
                player.method_31549().field_7479 = false;
                if (player instanceof class_3222 serverPlayer) {
                    serverPlayer.method_7355();
                }
            }
            // Grounded with a rider: roll decays by 0.9 per tick, e.g. 30 to 27 to 24.3.
            if (!isFlightActive()) {
                this.mountedFlightPivot = null;
                this.loggedMountedFlightStart = false;
                setDiving(false);
                setFlightRoll(getFlightRoll() * ROLL_RETURN_SPEED);
                return;
            }

            // Dive needs airborne, forward input above 0.02 and rider pitch at least 25 degrees;
            // releasing forward or levelling the view ends it next tick.
            boolean shouldDive = !method_24828()
                && this.serverForwardInput > MIN_FORWARD_INPUT
                && player.method_36455() >= DIVE_TRIGGER_PITCH;
            setDiving(shouldDive);
            return;
        }

        // No player rider: all input and breath state is cleared so a new rider never inherits
        // stale keys.
        this.serverClimbHeld = false;
        this.serverFireBreathHeld = false;
        this.serverForwardInput = 0.0F;
        this.serverSidewaysInput = 0.0F;
        this.serverFireBreathTicks = 0;
        setFireBreathing(false);
        this.mountedFlightPivot = null;
        this.loggedMountedFlightStart = false;
        if (isFlightActive()) {
            exitFlightMode();
        }
        setFlightRoll(0.0F);
    }

    private void tickAnimationState() {
        double horizontalSpeed = method_18798().method_37267();
        // Grounded means walking only; a flying dragon that touches ground is handled by the
        // landing check in method_5773.
        boolean grounded = method_24828() && !isFlightActive();

        this.clientFlightRollPrev = this.clientFlightRoll;
        this.clientFireBreathWeightPrev = this.clientFireBreathWeight;
        float targetRoll = isFlightActive() ? getFlightRoll() : 0.0F;
        // Roll closes 35% of the remaining gap each tick: from 0 toward 20 it reads 7, then 11.55.
        this.clientFlightRoll += (targetRoll - this.clientFlightRoll) * 0.35F;

        // The local rider's own hold shows immediately on the client, before the server's breath
        // flag arrives.
        boolean localRiderHoldingFire = this.clientLocalFireBreathInputTicks > 0 && this.clientLocalFireBreathHeld;
        // At 0.10 per tick the weight goes from 0 to 1 in 10 ticks, the same length as the server
        // warm-up.
        this.clientFireBreathWeight = approach(this.clientFireBreathWeight, localRiderHoldingFire || isFireBreathing() ? 1.0F : 0.0F, 0.10F);
        if (this.clientLocalFireBreathInputTicks > 0) {
            this.clientLocalFireBreathInputTicks--;
        }

        // Walk target scales with horizontal speed: 0.12 gives 0.5, and 0.24 or more gives 1.
        float targetWalk = grounded
            ? class_3532.method_15363((float) (horizontalSpeed / 0.24D), 0.0F, 1.0F)
            : 0.0F;
        float targetFly = isFlightActive() && !isDiving() ? 1.0F : 0.0F;
        float targetDive = isDiving() ? 1.0F : 0.0F;

        // Different step sizes give full blends in about 13 ticks for walk, 15 for fly and 10 for
        // dive.
        this.clientWalkWeight = approach(this.clientWalkWeight, targetWalk, 0.08F);
        this.clientFlyWeight = approach(this.clientFlyWeight, targetFly, 0.07F);
        this.clientDiveWeight = approach(this.clientDiveWeight, targetDive, 0.10F);

        // The walk clock advances at least 0.006 per tick even when standing, and 0.12 at full
        // walking speed.
        this.clientWalkAnimationTime += Math.max(0.05F, targetWalk) * 0.12F;
        this.clientFlyAnimationTime += targetFly > 0.0F ? 0.02F : 0.0F;
        this.clientDiveAnimationTime += targetDive > 0.0F ? 0.06F : 0.0F;
        this.clientIdleAnimationTime += 0.04F;
    }

    /**
     * Moves current toward target by at most step and never past it: 0.95 toward 1 with step 0.1
     * returns 1.0.
     */
    private static float approach(float current, float target, float step) {
        if (current < target) {
            return Math.min(target, current + step);
        }

        return Math.max(target, current - step);
    }

    public float getWalkAnimationWeight() {
        return this.clientWalkWeight;
    }

    public float getFlyAnimationWeight() {
        return this.clientFlyWeight;
    }

    public float getDiveAnimationWeight() {
        return this.clientDiveWeight;
    }

    /**
     * Adds tickDelta times the clock's full per-tick rate to the stored time, giving smooth frames
     * between ticks.
     */
    public float getWalkAnimationTime(float tickDelta) {
        return this.clientWalkAnimationTime + tickDelta * 0.12F;
    }

    public float getFlyAnimationTime(float tickDelta) {
        return this.clientFlyAnimationTime + tickDelta * 0.02F;
    }

    public float getDiveAnimationTime(float tickDelta) {
        return this.clientDiveAnimationTime + tickDelta * 0.06F;
    }

    public float getIdleAnimationTime(float tickDelta) {
        return this.clientIdleAnimationTime + tickDelta * 0.04F;
    }

    /**
     * Clients interpolate the blended weight; the server reports warm-up progress instead, e.g. 5
     * held ticks give 0.5.
     */
    public float getFireBreathAnimationProgress(float tickDelta) {
        if (method_37908().field_9236) {
            return class_3532.method_16439(tickDelta, this.clientFireBreathWeightPrev, this.clientFireBreathWeight);
        }

        return class_3532.method_15363((float) this.serverFireBreathTicks / FIRE_BREATH_WARMUP_TICKS, 0.0F, 1.0F);
    }

    /**
     * Thin accessors over the synced entries; setters called on the server reach clients through
     * the data tracker.
     */
    public boolean isFlightActive() {
        return field_6011.method_12789(FLIGHT_ACTIVE);
    }

    public void setFlightActive(boolean flightActive) {
        field_6011.method_12778(FLIGHT_ACTIVE, flightActive);
    }

    public boolean isDiving() {
        return field_6011.method_12789(DIVING);
    }

    public void setDiving(boolean diving) {
        field_6011.method_12778(DIVING, diving);
    }

    public float getFlightRoll() {
        return field_6011.method_12789(FLIGHT_ROLL);
    }

    public void setFlightRoll(float flightRoll) {
        field_6011.method_12778(FLIGHT_ROLL, flightRoll);
    }

    public boolean isFireBreathing() {
        return field_6011.method_12789(FIRE_BREATHING);
    }

    public void setFireBreathing(boolean fireBreathing) {
        field_6011.method_12778(FIRE_BREATHING, fireBreathing);
    }

    /**
     * Both read and write pass through sanitizeVariant, so stored and returned ids share one
     * normal form.
     */
    public String getVariant() {
        return sanitizeVariant(field_6011.method_12789(VARIANT));
    }

    public void setVariant(String variant) {
        field_6011.method_12778(VARIANT, sanitizeVariant(variant));
    }

    /**
     * Unknown ids resolve through DragonOrigin.byId rather than failing.
     */
    public DragonOrigin getOrigin() {
        return DragonOrigin.byId(field_6011.method_12789(ORIGIN));
    }

    public String getOriginId() {
        return getOrigin().id();
    }

    public void setOrigin(String origin) {
        setOrigin(DragonOrigin.byId(origin));
    }

    /**
     * Keeps model type and parts consistent with the origin: a type from another origin is
     * replaced by the new origin's default type, and parts are decoded against and normalized for
     * the new origin.
     */
    public void setOrigin(DragonOrigin origin) {
        DragonOrigin resolvedOrigin = origin == null ? DragonOrigin.DEFAULT : origin;
        field_6011.method_12778(ORIGIN, resolvedOrigin.id());

        DragonModelType currentModelType = DragonModelType.byId(field_6011.method_12789(MODEL_TYPE));
        if (currentModelType.origin() != resolvedOrigin) {
            field_6011.method_12778(MODEL_TYPE, resolvedOrigin.defaultModelType().id());
        }

        DragonModelParts currentParts = DragonModelParts.decode(field_6011.method_12789(MODEL_PARTS), resolvedOrigin)
            .normalizeForOrigin(resolvedOrigin);
        field_6011.method_12778(MODEL_PARTS, currentParts.encode());
    }

    public DragonModelType getModelType() {
        return getBaseModelType();
    }

    /**
     * The rendered animation type may differ from the stored type, depending on the model parts,
     * as decided by DragonAnimationResolver.
     */
    public DragonModelType getAnimationModelType() {
        return DragonAnimationResolver.resolveAnimationModelType(getBaseModelType(), getModelParts());
    }

    /**
     * A stored type that belongs to another origin reads as the origin's default type; the stored
     * value is not rewritten here.
     */
    public DragonModelType getBaseModelType() {
        DragonModelType modelType = DragonModelType.byId(field_6011.method_12789(MODEL_TYPE));
        return modelType.origin() == getOrigin() ? modelType : getOrigin().defaultModelType();
    }

    public String getModelTypeId() {
        return getBaseModelType().id();
    }

    /**
     * Rejects a type from another origin in favour of the origin default, so the origin must be
     * set before the type.
     */
    public void setModelType(String modelType) {
        DragonModelType resolved = DragonModelType.byId(modelType);
        if (resolved.origin() != getOrigin()) {
            resolved = getOrigin().defaultModelType();
        }
        field_6011.method_12778(MODEL_TYPE, resolved.id());
    }

    /**
     * Decoded and normalized against the current origin on every read.
     */
    public DragonModelParts getModelParts() {
        return DragonModelParts.decode(field_6011.method_12789(MODEL_PARTS), getOrigin())
            .normalizeForOrigin(getOrigin());
    }

    /**
     * Null falls back to the default parts, and the result is normalized for the current origin
     * before encoding.
     */
    public void setModelParts(DragonModelParts modelParts) {
        DragonModelParts resolved = (modelParts == null ? DragonModelParts.DEFAULT : modelParts)
            .normalizeForOrigin(getOrigin());
        field_6011.method_12778(MODEL_PARTS, resolved.encode());
    }

    public DragonAge getDragonAge() {
        return DragonAge.byId(field_6011.method_12789(DRAGON_AGE));
    }

    public String getDragonAgeId() {
        return getDragonAge().id();
    }

    public void setDragonAge(String dragonAge) {
        setDragonAge(DragonAge.byId(dragonAge));
    }

    /**
     * Besides storing the id, this reapplies scale and health for the stage and, on the server,
     * ejects riders and ends flight when the new stage cannot be ridden.
     */
    public void setDragonAge(DragonAge dragonAge) {
        DragonAge resolvedAge = dragonAge == null ? DragonAge.DEFAULT : dragonAge;
        field_6011.method_12778(DRAGON_AGE, resolvedAge.id());
        syncDragonAgeScale();
        syncDragonAgeHealth();
        if (!method_37908().field_9236 && !resolvedAge.rideable()) {
            method_5772();
            exitFlightMode();
        }
    }

    /**
     * Babies grow within their stage: baby base scale plus 0.01 per day up to 30 days; adolescents
     * add 0.04 per day up to 60 days but never exceed the adult scale; adults use their fixed
     * scale.
     */
    public float getModelScale() {
        return switch (getDragonAge()) {
            case BABY -> DragonAge.BABY.scale() + Math.min(getAgeDays(), BABY_GROW_DAYS) * BABY_DAILY_SCALE_GAIN;
            case ADOLESCENT -> Math.min(DragonAge.ADULT.scale(),
                DragonAge.ADOLESCENT.scale() + Math.min(getAgeDays(), ADOLESCENT_GROW_DAYS) * ADOLESCENT_DAILY_SCALE_GAIN);
            case ADULT -> DragonAge.ADULT.scale();
        };
    }

    public int getAgeDays() {
        return Math.max(0, field_6011.method_12789(AGE_DAYS));
    }

    /**
     * -1 marks the adult stage as having no day limit.
     */
    public int getAgeMaxDays() {
        return switch (getDragonAge()) {
            case BABY -> BABY_GROW_DAYS;
            case ADOLESCENT -> ADOLESCENT_GROW_DAYS;
            case ADULT -> -1;
        };
    }

    public int getHunger() {
        return Math.max(0, field_6011.method_12789(HUNGER));
    }

    public int getHungerMax() {
        return switch (getDragonAge()) {
            case BABY -> BABY_HUNGER_MAX;
            case ADOLESCENT -> ADOLESCENT_HUNGER_MAX;
            case ADULT -> ADULT_HUNGER_MAX;
        };
    }

    /**
     * Private, so days change only through growth and loading; each change rescales because
     * younger stages derive scale from days.
     */
    private void setAgeDays(int ageDays) {
        field_6011.method_12778(AGE_DAYS, Math.max(0, ageDays));
        syncDragonAgeScale();
    }

    /**
     * Hunger is kept in 0..max-1, e.g. 80 for an adult is stored as 74, so a full bar is never
     * stored; feedDragon converts each full bar into a growth day.
     */
    private void setHunger(int hunger) {
        field_6011.method_12778(HUNGER, class_3532.method_15340(hunger, 0, this.getHungerMax() - 1));
    }

    /**
     * Empty, blank or malformed strings read as no binding rather than throwing.
     */
    @Nullable
    public UUID getBoundPlayerUuid() {
        String value = field_6011.method_12789(BOUND_PLAYER_UUID);
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Null is stored as the empty string, which the getter reads back as null.
     */
    public void setBoundPlayerUuid(@Nullable UUID playerUuid) {
        field_6011.method_12778(BOUND_PLAYER_UUID, playerUuid == null ? "" : playerUuid.toString());
    }

    @Nullable
    public UUID getBoundNpcUuid() {
        String value = field_6011.method_12789(BOUND_NPC_UUID);
        if (value == null || value.isBlank()) {
            return null;
        }

        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    public void setBoundNpcUuid(@Nullable UUID npcUuid) {
        field_6011.method_12778(BOUND_NPC_UUID, npcUuid == null ? "" : npcUuid.toString());
    }

    /**
     * An NPC binding excludes every player; with no bound player any player matches.
     */
    public boolean isBoundTo(class_1657 player) {
        if (getBoundNpcUuid() != null) {
            return false;
        }

        UUID boundPlayerUuid = getBoundPlayerUuid();
        return boundPlayerUuid == null || boundPlayerUuid.equals(player.method_5667());
    }

    /**
     * Only the age stage decides whether riding is allowed.
     */
    public boolean canBeRidden() {
        return getDragonAge().rideable();
    }

    /**
     * Counts whole in-game days of 24000 ticks between observations and grants one growth day per
     * day passed.
     */
    private void tickGrowthAge() {
        if (!(method_37908() instanceof class_3218 serverWorld)) {
            return;
        }

        // The game rule picks the time of day, which jumps with time changes or sleeping, or the
        // plain world time, which does not.
        boolean affectedByTimeSkip = GotGameRules.affectedByTimeSkip(serverWorld);
        long observedTime = affectedByTimeSkip
            ? serverWorld.method_8532()
            : serverWorld.method_8510();
        // The first observation only records a baseline, so a new dragon never gains days for time
        // before it existed.
        if (!this.growthTimeInitialized) {
            this.lastGrowthObservedTime = observedTime;
            this.growthTimeInitialized = true;
            return;
        }

        // Example: last seen at 47900 and now 48100 gives days 1 and 2, an increase of 1; a
        // backward clock gives 0 unless the wrap rule below applies.
        long previousDay = this.lastGrowthObservedTime / 24000L;
        long currentDay = observedTime / 24000L;
        long dayIncrease = currentDay > previousDay ? currentDay - previousDay : 0L;
        // The time of day went backwards, so a time skip wrapped around to a new day.
        if (dayIncrease == 0L && affectedByTimeSkip && observedTime < this.lastGrowthObservedTime) {
            dayIncrease = 1L;
        }

        this.lastGrowthObservedTime = observedTime;
        if (dayIncrease > 0L) {
            addGrowthDays(dayIncrease);
        }
    }

    /**
     * Applies days one at a time so a stage change resets days mid-batch: a baby at 28 days
     * gaining 5 reaches 30, becomes an adolescent at 0, then ends at 3.
     */
    private void addGrowthDays(long days) {
        for (long day = 0L; day < days; day++) {
            setAgeDays(getAgeDays() + 1);
            if (getDragonAge() == DragonAge.BABY && getAgeDays() >= BABY_GROW_DAYS) {
                setDragonAge(DragonAge.ADOLESCENT);
                setAgeDays(0);
                // Re-clamps hunger to the new stage's limit; each stage has a higher limit, so the
                // value normally carries over unchanged.
                setHunger(Math.min(getHunger(), getHungerMax() - 1));
            } else if (getDragonAge() == DragonAge.ADOLESCENT && getAgeDays() >= ADOLESCENT_GROW_DAYS) {
                setDragonAge(DragonAge.ADULT);
                setAgeDays(0);
                setHunger(Math.min(getHunger(), getHungerMax() - 1));
            }
        }
    }

    private void tickBoundNpcFollow() {
        // Skips while the dragon carries passengers or flies, so a rider or flight overrides
        // following.
        if (!(method_37908() instanceof class_3218 serverWorld) || method_5782() || isFlightActive()) {
            return;
        }

        UUID npcUuid = getBoundNpcUuid();
        if (npcUuid == null) {
            return;
        }

        class_1297 entity = serverWorld.method_14190(npcUuid);
        // A lord that is not loaded in this world or is dead stops any current path.
        if (!(entity instanceof class_1309 lord) || !lord.method_5805()) {
            method_5942().method_6340();
            return;
        }

        double distanceSq = method_5858(lord);
        // Beyond 48 blocks the dragon teleports next to the lord, offset 1.5 blocks on x and z,
        // facing the lord's yaw with level pitch.
        if (distanceSq > BOUND_NPC_TELEPORT_DISTANCE * BOUND_NPC_TELEPORT_DISTANCE) {
            method_5808(lord.method_23317() + 1.5D, lord.method_23318(), lord.method_23321() + 1.5D, lord.method_36454(), 0.0F);
            method_5942().method_6340();
            return;
        }

        // Between 4 and 48 blocks a new path is requested only every 20 ticks, at 1.15 times
        // movement speed.
        if (distanceSq > BOUND_NPC_FOLLOW_DISTANCE * BOUND_NPC_FOLLOW_DISTANCE) {
            if (this.field_6012 % 20 == 0) {
                method_5942().method_6335(lord, 1.15D);
            }
        }
    }

    /**
     * Returns true for any valid food so the interaction ends here; a player denied access gets
     * only the message and the item is kept.
     */
    private boolean feedDragon(class_1657 player, class_1799 stack) {
        if (!isDragonFood(stack)) {
            return false;
        }

        // Food without positive nutrition is not treated as dragon food.
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null || food.comp_2491() <= 0) {
            return false;
        }

        if (!canAccessBoundDragon(player, true)) {
            return true;
        }
        if (!method_37908().field_9236) {
            // Nutrition carries over across bars: a baby at 15 eating 8 totals 23, spends 20 on
            // one growth day and keeps 3; the limit is re-read each loop because growth can raise
            // it.
            int totalHunger = this.getHunger() + food.comp_2491();
            while (totalHunger >= this.getHungerMax()) {
                totalHunger -= this.getHungerMax();
                addGrowthDays(1L);
            }
            setHunger(totalHunger);
            // Also heals by the nutrition value; creative players keep the item.
            method_6025(food.comp_2491());
            if (!player.method_7337()) {
                stack.method_7934(1);
            }
        }
        return true;
    }

    /**
     * Needs both the item tag and a food component.
     */
    private static boolean isDragonFood(class_1799 stack) {
        return stack.method_31573(class_3489.field_49932) && stack.method_57824(class_9334.field_50075) != null;
    }

    /**
     * Owners pass; others get an action-bar message when notify is set, and a server player with
     * permission level 2 passes even after seeing it.
     */
    private boolean canAccessBoundDragon(class_1657 player, boolean notify) {
        if (isBoundTo(player)) {
            return true;
        }

        if (player instanceof class_3222 serverPlayer && notify) {
            serverPlayer.method_7353(class_2561.method_43470("Not your Dragon"), true);
        }
        // On the client the player is not a server player, so non-owners are refused there.
        return player instanceof class_3222 adminPlayer && adminPlayer.method_5687(2);
    }

    private void syncDragonAgeScale() {
        class_1324 scaleAttribute = this.method_5996(class_5134.field_47760);
        if (scaleAttribute == null) {
            return;
        }

        // Scale comes from getModelScale, so it tracks both the stage and, for young stages, the
        // day count.
        float targetScale = this.getModelScale();
        scaleAttribute.method_6200(DRAGON_AGE_SCALE_MODIFIER_ID);
        // A scale within 0.0001 of 1 adds no modifier; otherwise the modifier value is the
        // difference from 1 relative to the base of 1.0.
        if (Math.abs(targetScale - 1.0F) > 0.0001F) {
            scaleAttribute.method_26837(new class_1322(
                DRAGON_AGE_SCALE_MODIFIER_ID,
                targetScale - 1.0F,
                class_1322.class_1323.field_6331
            ));
        }
        // Recomputes the entity's dimensions so the hitbox follows the new scale.
        this.method_18382();
    }

    private void syncDragonAgeHealth() {
        class_1324 maxHealthAttribute = this.method_5996(class_5134.field_23716);
        if (maxHealthAttribute == null) {
            return;
        }

        double targetMaxHealth = switch (getDragonAge()) {
            case BABY -> 20.0D;
            case ADOLESCENT -> 40.0D;
            case ADULT -> 60.0D;
        };
        maxHealthAttribute.method_6200(DRAGON_AGE_HEALTH_MODIFIER_ID);
        // The difference is taken from the base value after removing the old modifier: base 60 for
        // a baby gives -40, for an adult nothing is added.
        double delta = targetMaxHealth - maxHealthAttribute.method_6201();
        if (Math.abs(delta) > 0.0001D) {
            maxHealthAttribute.method_26837(new class_1322(
                DRAGON_AGE_HEALTH_MODIFIER_ID,
                delta,
                class_1322.class_1323.field_6328
            ));
        }

        // On the server during the first tick the dragon starts at full health; later only health
        // above the new maximum is lowered.
        if (!this.method_37908().field_9236 && this.field_6012 <= 1) {
            this.method_6033(this.method_6063());
        } else if (this.method_6032() > this.method_6063()) {
            this.method_6033(this.method_6063());
        }
    }

    @Override
    public void method_6078(class_1282 damageSource) {
        if (!method_37908().field_9236 && method_37908() instanceof class_3218 serverWorld) {
            UUID boundPlayerUuid = getBoundPlayerUuid();
            // A player-bound dragon frees its bond record, clears the binding and drops a dragon
            // egg of a random colour.
            if (boundPlayerUuid != null) {
                DragonBondWorldState.get(serverWorld).unbind(boundPlayerUuid, this.method_5667());
                setBoundPlayerUuid(null);
                method_5775(DragonEggItem.createStack(GotBlocks.DRAGON_EGG, DragonEggColor.random(this.field_5974)));
            }
            // A lord's gift dragon clears its gift record, so the lord's next load hatches a new one.
            ValyrianDragonGiftWorldState gifts = ValyrianDragonGiftWorldState.get(serverWorld);
            gifts.gifts().stream().filter(record -> this.method_5667().equals(record.dragonUuid()))
                    .forEach(record -> gifts.updateDragon(record.lordKey(), null, null));
        }
        // Cleanup runs before the base death handling.
        super.method_6078(damageSource);
    }

    /**
     * Examples: null or blank gives red, "  Blue " gives blue, "dragons_red" gives red.
     */
    private static String sanitizeVariant(@Nullable String variant) {
        if (variant == null || variant.isBlank()) {
            return DEFAULT_VARIANT;
        }

        String normalized = variant.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("dragons_")) {
            return normalized.substring("dragons_".length());
        }

        return normalized;
    }

    private String chooseRandomVariant() {
        return randomSpawnVariant(this.field_5974);
    }

    /**
     * Uniform pick over SPAWN_VARIANTS from the given random source.
     */
    public static String randomSpawnVariant(class_5819 random) {
        return SPAWN_VARIANTS.get(random.method_43048(SPAWN_VARIANTS.size()));
    }

    /**
     * Choices depend on the origin, so this must run after the origin is set.
     */
    private DragonModelType chooseRandomModelType() {
        List<DragonModelType> spawnTypes = DragonModelType.spawnTypes(this.getOrigin());
        return spawnTypes.get(this.field_5974.method_43048(spawnTypes.size()));
    }

    @Override
    @Nullable
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, @Nullable class_1315 entityData) {
        class_1315 initializedData = super.method_5943(world, difficulty, spawnReason, entityData);
        this.setOrigin(DragonOrigin.random(this.field_5974));
        if (this.getVariant().equals(DEFAULT_VARIANT)) {
            this.setVariant(this.chooseRandomVariant());
        }
        if (this.getBaseModelType() == DragonModelType.DEFAULT && this.getModelParts().isDefault()) {
            this.setModelType(this.chooseRandomModelType().id());
        } else {
            this.setModelType(this.getBaseModelType().id());
        }
        // Re-normalizes parts for the origin just chosen.
        this.setModelParts(this.getModelParts());
        return initializedData;
    }

    /**
     * Interpolated roll on the client; the server has no smoothed copy and returns the synced
     * value.
     */
    public float getVisualFlightRoll(float tickDelta) {
        if (method_37908().field_9236) {
            return class_3532.method_16439(tickDelta, this.clientFlightRollPrev, this.clientFlightRoll);
        }
        return getFlightRoll();
    }

    /**
     * Client only; each call keeps the local hold alive for two ticks, so the caller must repeat
     * it every tick.
     */
    public void setClientLocalFireBreathHeld(boolean held) {
        if (!method_37908().field_9236) {
            return;
        }

        this.clientLocalFireBreathHeld = held;
        this.clientLocalFireBreathInputTicks = 2;
    }

    /**
     * Client only; writes the same input fields the server fills, so client-side movement code
     * reads the local rider's input.
     */
    public void setClientMountedFlightInput(boolean climbHeld, float forwardInput, float sidewaysInput) {
        if (!method_37908().field_9236) {
            return;
        }

        this.serverClimbHeld = climbHeld;
        this.serverForwardInput = class_3532.method_15363(forwardInput, -1.0F, 1.0F);
        this.serverSidewaysInput = class_3532.method_15363(sidewaysInput, -1.0F, 1.0F);
    }

    /**
     * The shorter overloads reuse the last reported values for inputs they omit.
     */
    public void requestMountedFlightInput(class_1657 player, boolean toggleFlight, boolean climbHeld) {
        requestMountedFlightInput(player, toggleFlight, climbHeld, this.serverFireBreathHeld, this.serverForwardInput, this.serverSidewaysInput);
    }

    public void requestMountedFlightInput(class_1657 player, boolean toggleFlight, boolean climbHeld, boolean fireBreathHeld) {
        requestMountedFlightInput(player, toggleFlight, climbHeld, fireBreathHeld, this.serverForwardInput, this.serverSidewaysInput);
    }

    /**
     * Ignored unless the player rides this dragon; the toggle can only start flight, while
     * stopping happens on landing.
     */
    public void requestMountedFlightInput(class_1657 player, boolean toggleFlight, boolean climbHeld, boolean fireBreathHeld, float forwardInput, float sidewaysInput) {
        if (player.method_5854() != this) {
            return;
        }

        this.serverClimbHeld = climbHeld;
        this.serverFireBreathHeld = fireBreathHeld;
        this.serverForwardInput = class_3532.method_15363(forwardInput, -1.0F, 1.0F);
        this.serverSidewaysInput = class_3532.method_15363(sidewaysInput, -1.0F, 1.0F);
        setFireBreathing(fireBreathHeld);

        if (toggleFlight && !isFlightActive()) {
            setFlightActive(true);
            setDiving(false);

            class_243 velocity = method_18798();
            // Takeoff sets upward speed to at least 0.52 and keeps horizontal speed, then flags
            // the velocity as changed.
            method_18800(velocity.field_1352, Math.max(velocity.field_1351, TAKEOFF_BOOST), velocity.field_1350);
            this.field_6007 = true;
        }
    }

    /**
     * Order matters: sneak-use opens stats, then feeding, then the stage check, then access, then
     * mounting.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (player.method_21823()) {
            if (!method_37908().field_9236) {
                method_6722(player);
            }
            // Sneak-use is consumed on both sides; only the server opens the screen.
            return class_1269.field_5812;
        }

        class_1799 stack = player.method_5998(hand);
        if (feedDragon(player, stack)) {
            return class_1269.field_5812;
        }

        // Non-rideable ages let the interaction pass on to other handlers.
        if (!canBeRidden()) {
            return class_1269.field_5811;
        }

        if (!canAccessBoundDragon(player, true)) {
            return class_1269.field_5812;
        }

        // A player already riding gets a pass result rather than mounting again.
        if (method_5626(player)) {
            return class_1269.field_5811;
        }

        if (!method_37908().field_9236) {
            player.method_5804(this);
        }
        return class_1269.field_5812;
    }

    /**
     * Opens only for server players who pass the access check and are within 4 blocks.
     */
    public void method_6722(class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer) || !canAccessBoundDragon(player, true) || !player.method_56094(this, 4.0D)) {
            return;
        }

        serverPlayer.method_17355(new DragonStatsScreenFactory(this));
    }

    /**
     * An NPC-bound dragon takes no passengers; otherwise one living passenger at a rideable age.
     */
    @Override
    protected boolean method_5818(class_1297 passenger) {
        if (getBoundNpcUuid() != null) {
            return false;
        }
        return this.canBeRidden() && this.method_5685().isEmpty() && passenger instanceof class_1309;
    }

    /**
     * The first passenger controls the dragon only when it is a living entity; otherwise there is
     * no controller.
     */
    public class_1309 method_5642() {
        class_1297 passenger = this.method_31483();
        if (passenger instanceof class_1309 living) {
            return living;
        }
        return null;
    }

    /**
     * The attachment point uses the untilted, full-tick seat offset; method_5865 applies the real
     * rotation.
     */
    @Override
    protected class_243 method_52533(class_1297 passenger, class_4048 dimensions, float scaleFactor) {
        return getScaledSeatOffset(1.0F);
    }

    /**
     * Places the passenger so its own attachment point sits exactly on the rotated seat position.
     */
    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        if (!this.method_5626(passenger)) {
            return;
        }

        class_243 seatPos = getSeatWorldPos(passenger);
        class_243 attachment = passenger.method_55668(this);
        positionUpdater.accept(
            passenger,
            seatPos.field_1352 - attachment.field_1352,
            seatPos.field_1351 - attachment.field_1351,
            seatPos.field_1350 - attachment.field_1350
        );

        // In flight only body yaw is copied; on the ground the passenger's yaw, body and head turn
        // by the dragon's yaw change this tick, keeping relative facing.
        if (isFlightActive()) {
            copyFlightRotationToPassenger(passenger);
        } else {
            passenger.method_36456(passenger.method_36454() + this.method_36454() - this.field_5982);
            passenger.method_5636(this.method_36454());
            passenger.method_5847(passenger.method_5791() + this.method_36454() - this.field_5982);
        }
    }

    private void copyFlightRotationToPassenger(class_1297 passenger) {
        if (passenger instanceof class_1309 livingPassenger) {
            livingPassenger.field_6283 = this.method_36454();
            livingPassenger.field_6220 = this.method_36454();
        }
    }

    /**
     * Seat position at the current full tick: entity position plus the seat offset rotated by yaw,
     * pitch and roll.
     */
    private class_243 getSeatWorldPos(class_1297 passenger) {
        class_243 local = getScaledSeatOffset(1.0F);
        return this.method_19538().method_1019(rotateLocalOffset(local));
    }

    public class_243 getMountedSeatWorldPos(class_1297 passenger) {
        return getSeatWorldPos(passenger);
    }

    /**
     * Same as above but interpolated for rendering between ticks.
     */
    public class_243 getMountedSeatWorldPos(class_1297 passenger, float tickDelta) {
        class_243 local = getScaledSeatOffset(tickDelta);
        return method_30950(tickDelta).method_1019(rotateLocalOffset(local, tickDelta));
    }

    /**
     * Inverse of seat placement: subtracts the rotated seat offset from the rider's attachment
     * point to find where the dragon's root must be.
     */
    public class_243 getMountedFlightRenderRootPos(class_1297 passenger, float tickDelta) {
        class_243 passengerPivot = passenger.method_30950(tickDelta).method_1019(passenger.method_55668(this));
        return passengerPivot.method_1020(getRotatedSeatOffset(tickDelta));
    }

    private class_243 rotateLocalOffset(class_243 local) {
        return rotateLocalOffset(local, 1.0F);
    }

    /**
     * Rotates the model-space offset by 180 degrees minus yaw, then by negative pitch, then by the
     * visual roll, all interpolated by tickDelta.
     */
    private class_243 rotateLocalOffset(class_243 local, float tickDelta) {
        Quaternionf rotation = new Quaternionf()
            .rotateY((float) Math.toRadians(180.0F - class_3532.method_17821(tickDelta, this.field_5982, this.method_36454())))
            .rotateX((float) Math.toRadians(-class_3532.method_16439(tickDelta, this.field_6004, this.method_36455())))
            .rotateZ((float) Math.toRadians(getVisualFlightRoll(tickDelta)));
        Vector3f rotated = rotation.transform(new Vector3f(
            (float) local.field_1352,
            (float) local.field_1351,
            (float) local.field_1350
        ));
        return new class_243(rotated.x, rotated.y, rotated.z);
    }

    /**
     * Dismount spot is 2 blocks to the dragon's side and 0.5 up; side is the forward vector turned
     * a quarter turn on the horizontal plane.
     */
    @Override
    public class_243 method_24829(class_1309 passenger) {
        class_243 forward = class_243.method_1030(0.0F, this.method_36454());
        class_243 side = new class_243(forward.field_1350, 0.0D, -forward.field_1352);
        return this.method_19538().method_1019(side.method_1021(2.0D)).method_1031(0.0D, 0.5D, 0.0D);
    }

    /**
     * Non-player riders and dead dragons use the base movement; player riders drive flight or
     * ground movement.
     */
    @Override
    public void method_6091(class_243 movementInput) {
        class_1309 rider = this.method_5642();
        if (!this.method_5805() || !(rider instanceof class_1657 player)) {
            super.method_6091(movementInput);
            return;
        }

        syncMountedOrientation(player);

        if (this.method_5787()) {
            if (isFlightActive()) {
                logMountedFlightStart(player);
                travelMountedFlight(player);
            } else {
                // Strafe is reduced to 60% and reverse to 35%, so full backward input of -1
                // becomes -0.35.
                float sideways = player.field_6212 * 0.6F;
                float forward = player.field_6250;
                if (forward < 0.0F) {
                    forward *= 0.35F;
                }
                // Movement speed comes from the movement-speed attribute before the base movement
                // runs.
                this.method_6125((float) this.method_45325(class_5134.field_23719));
                super.method_6091(new class_243(sideways, movementInput.field_1351, forward));
            }
        }
    }

    /**
     * Turns the dragon toward the rider's view smoothly rather than snapping, and copies the
     * result to body and head yaw.
     */
    private void syncMountedOrientation(class_1657 rider) {
        float targetYaw = rider.method_36454() * (float) RIDER_YAW_INFLUENCE;
        if (isFlightActive()) {
            // In flight sideways input shifts the steering target by up to 10 degrees, and pitch
            // follows the rider's pitch at 16% per tick.
            float steeringYaw = targetYaw - this.serverSidewaysInput * FLIGHT_INPUT_YAW_OFFSET;
            float smoothedYaw = class_3532.method_17821(FLIGHT_YAW_LERP, this.method_36454(), steeringYaw);
            float smoothedPitch = class_3532.method_16439(FLIGHT_PITCH_LERP, this.method_36455(), rider.method_36455());
            this.method_36456(smoothedYaw);
            this.method_36457(smoothedPitch);
            this.field_6283 = smoothedYaw;
            this.field_6241 = smoothedYaw;
        } else {
            // On the ground yaw turns faster while any input is held, and pitch eases back to
            // level at 20% per tick.
            float yawLerp = Math.abs(rider.field_6250) > MIN_FORWARD_INPUT || Math.abs(rider.field_6212) > MIN_FORWARD_INPUT
                ? GROUND_YAW_LERP_MOVING
                : GROUND_YAW_LERP;
            float smoothedYaw = class_3532.method_17821(yawLerp, this.method_36454(), targetYaw);
            this.method_36456(smoothedYaw);
            this.method_36457(class_3532.method_16439(GROUND_PITCH_RETURN, this.method_36455(), 0.0F));
            this.field_6283 = smoothedYaw;
            this.field_6241 = smoothedYaw;
        }
    }

    /**
     * Captured from the rider's position plus attachment on first use and reused until cleared.
     */
    private class_243 getMountedFlightPivot(class_1657 rider) {
        if (this.mountedFlightPivot == null) {
            this.mountedFlightPivot = rider.method_19538().method_1019(rider.method_55668(this));
        }
        return this.mountedFlightPivot;
    }

    private void setMountedFlightPivot(class_243 pivot) {
        this.mountedFlightPivot = pivot;
    }

    /**
     * Sets the dragon's root so its rotated seat lands on the given pivot.
     */
    private void placeRootFromMountedFlightPivot(class_243 pivot) {
        class_243 rootPos = pivot.method_1020(getRotatedSeatOffset(1.0F));
        this.method_5814(rootPos.field_1352, rootPos.field_1351, rootPos.field_1350);
    }

    private class_243 getRotatedSeatOffset(float tickDelta) {
        class_243 localSeatOffset = getScaledSeatOffset(tickDelta);
        return rotateLocalOffset(localSeatOffset, tickDelta);
    }

    /**
     * The model's seat offset plus RIDER_SEAT_OFFSET, multiplied by the current model scale.
     */
    private class_243 getScaledSeatOffset(float tickDelta) {
        return DragonModelData.get(this).seatOffset(this, tickDelta).method_1019(RIDER_SEAT_OFFSET).method_1021(getModelScale());
    }

    /**
     * Moves the passenger so its attachment point sits on the pivot.
     */
    private void snapPassengerToMountedFlightPivot(class_1297 passenger, class_243 pivot) {
        class_243 attachment = passenger.method_55668(this);
        passenger.method_5814(
            pivot.field_1352 - attachment.field_1352,
            pivot.field_1351 - attachment.field_1351,
            pivot.field_1350 - attachment.field_1350
        );
    }

    /**
     * Logs at most once per 100 ticks, and only with the debug property set; error is the distance
     * between the computed seat and the pivot.
     */
    private void debugMountedFlightPivot(class_1657 rider, class_243 pivot, String phase) {
        if (!DEBUG_MOUNT_PIVOT || this.field_6012 < this.nextMountPivotDebugAge) {
            return;
        }

        this.nextMountPivotDebugAge = this.field_6012 + MOUNT_PIVOT_DEBUG_INTERVAL_TICKS;
        class_243 seat = this.method_19538().method_1019(getRotatedSeatOffset(1.0F));
        double error = seat.method_1022(pivot);
        GotMod.LOGGER.info("Dragon mount pivot {} dragonId={} rider={} error={} pivot={} root={} yaw={} pitch={} roll={}",
            phase,
            this.method_5628(),
            rider.method_5477().getString(),
            String.format(Locale.ROOT, "%.5f", error),
            pivot,
            this.method_19538(),
            String.format(Locale.ROOT, "%.2f", this.method_36454()),
            String.format(Locale.ROOT, "%.2f", this.method_36455()),
            String.format(Locale.ROOT, "%.2f", getFlightRoll()));
    }

    /**
     * Logs once per flight the gap between the computed seat and the rider's actual attachment
     * point.
     */
    private void logMountedFlightStart(class_1657 rider) {
        if (this.loggedMountedFlightStart) {
            return;
        }

        this.loggedMountedFlightStart = true;
        class_243 seat = this.method_19538().method_1019(getRotatedSeatOffset(1.0F));
        class_243 riderPivot = rider.method_19538().method_1019(rider.method_55668(this));
        GotMod.LOGGER.info("Dragon mounted flight pivot active dragonId={} rider={} seatError={} root={} riderPivot={} yaw={} pitch={} roll={}",
            this.method_5628(),
            rider.method_5477().getString(),
            format(seat.method_1022(riderPivot)),
            this.method_19538(),
            riderPivot,
            format(this.method_36454()),
            format(this.method_36455()),
            format(getFlightRoll()));
    }

    /**
     * Checks at most every 20 ticks and warns only when the seat is more than 0.08 blocks from the
     * pivot.
     */
    private void probeMountedFlightPivot(class_1657 rider, class_243 pivot) {
        if (this.field_6012 < this.nextMountPivotProbeAge) {
            return;
        }

        this.nextMountPivotProbeAge = this.field_6012 + MOUNT_PIVOT_PROBE_INTERVAL_TICKS;
        class_243 seat = this.method_19538().method_1019(getRotatedSeatOffset(1.0F));
        double error = seat.method_1022(pivot);
        if (error <= 0.08D) {
            return;
        }

        GotMod.LOGGER.warn("Dragon mounted flight pivot drift dragonId={} rider={} error={} root={} pivot={} yaw={} pitch={} roll={}",
            this.method_5628(),
            rider.method_5477().getString(),
            format(error),
            this.method_19538(),
            pivot,
            format(this.method_36454()),
            format(this.method_36455()),
            format(getFlightRoll()));
    }

    /**
     * Three decimals with the root locale so log numbers do not depend on the system locale.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Steers velocity toward the look direction at a target speed, then applies drag, glide
     * gravity and a speed cap before moving.
     */
    private void travelMountedFlight(class_1657 rider) {
        this.updateFlightRoll(rider);

        class_243 look = this.method_5720().method_1029();
        class_243 velocity = this.method_18798();
        // Only forward input adds thrust; backward input is treated as none.
        double forwardInput = Math.max(0.0D, this.serverForwardInput);
        // Downward intent runs from 0 when looking level or up to 1 when looking straight down.
        double downwardIntent = class_3532.method_15350(-look.field_1351, 0.0D, 1.0D);

        double speed = velocity.method_1033();
        double maxSpeed = isDiving() ? MAX_DIVE_SPEED : MAX_FLY_SPEED;
        double targetSpeed = speed;

        // Thrust first lifts slow flight to the 0.65 glide floor: speed 0.5 with full forward
        // input targets min(1.7, 0.65 + 0.095) = 0.745.
        if (forwardInput > MIN_FORWARD_INPUT) {
            double thrust = isDiving() ? DIVE_THRUST : FLIGHT_THRUST;
            targetSpeed = Math.min(maxSpeed, Math.max(speed, FLIGHT_MIN_GLIDE_SPEED) + thrust * forwardInput);
        }

        // Looking down adds speed even without thrust: a look y of -0.6 adds 0.6 × 0.055 = 0.033,
        // still capped by the mode's maximum.
        if (downwardIntent > 0.0D) {
            targetSpeed = Math.min(maxSpeed, Math.max(targetSpeed, FLIGHT_MIN_GLIDE_SPEED) + downwardIntent * DIVE_GRAVITY_ACCELERATION);
        }

        // Velocity turns toward the look direction by a fraction that is larger when diving and
        // larger when forward input is held.
        if (targetSpeed > 0.0001D) {
            double steering = isDiving()
                ? (forwardInput > MIN_FORWARD_INPUT ? DIVE_POWERED_STEERING : DIVE_COAST_STEERING)
                : (forwardInput > MIN_FORWARD_INPUT ? FLIGHT_POWERED_STEERING : FLIGHT_COAST_STEERING);
            velocity = lerpVelocity(velocity, look.method_1021(targetSpeed), steering);
        }

        // Drag applies first; glide gravity shrinks by up to 45% as the nose points down, e.g.
        // intent 0.6 gives 0.016 × 0.73 ≈ 0.0117.
        velocity = velocity.method_1021(isDiving() ? DIVE_MOMENTUM_DRAG : FLIGHT_MOMENTUM_DRAG)
            .method_1031(0.0D, -FLIGHT_GLIDE_GRAVITY * (1.0D - downwardIntent * 0.45D), 0.0D);

        // Caps the speed at 1.7, or 2.65 while diving, keeping direction.
        if (velocity.method_1027() > maxSpeed * maxSpeed) {
            velocity = velocity.method_1029().method_1021(maxSpeed);
        }

        // Moves by the final velocity and flags it as changed so the new motion is synced.
        this.method_18799(velocity);
        this.method_5784(class_1313.field_6308, this.method_18798());
        this.field_6007 = true;
        this.method_29242(false);
    }

    /**
     * Per-axis linear blend: amount 0 keeps current, 1 gives target.
     */
    private static class_243 lerpVelocity(class_243 current, class_243 target, double amount) {
        return new class_243(
            class_3532.method_16436(amount, current.field_1352, target.field_1352),
            class_3532.method_16436(amount, current.field_1351, target.field_1351),
            class_3532.method_16436(amount, current.field_1350, target.field_1350)
        );
    }

    /**
     * Server only; called every tick a player rides, even when not flying.
     */
    private void tickMountedFireBreath(class_1657 rider) {
        if (method_37908().field_9236) {
            return;
        }

        // After release the counter drops one per tick, so pressing again before it empties
        // resumes warm-up partway.
        if (!this.serverFireBreathHeld) {
            this.serverFireBreathTicks = Math.max(0, this.serverFireBreathTicks - 1);
            setFireBreathing(false);
            return;
        }

        setFireBreathing(true);
        this.serverFireBreathTicks = Math.min(FIRE_BREATH_WARMUP_TICKS, this.serverFireBreathTicks + 1);
        // Fires only once fully warmed and only on even tick ages, i.e. at most every other tick.
        if (this.serverFireBreathTicks < FIRE_BREATH_WARMUP_TICKS || this.field_6012 % FIRE_BREATH_INTERVAL_TICKS != 0) {
            return;
        }

        spawnDragonFireProjectile(rider);
    }

    private void spawnDragonFireProjectile(class_1657 rider) {
        class_243 direction = rider.method_5828(1.0F).method_1029();
        // Skips when the rider's look vector has no usable length.
        if (direction.method_1027() < 1.0E-6D) {
            return;
        }

        class_243 outputPos = getDragonFireOutputWorldPos(1.0F);
        // Small random jitter, narrower vertically, so successive projectiles do not line up
        // exactly.
        class_243 spread = new class_243(
            (this.method_59922().method_43058() - 0.5D) * 0.026D,
            (this.method_59922().method_43058() - 0.5D) * 0.018D,
            (this.method_59922().method_43058() - 0.5D) * 0.026D
        );
        class_243 dragonVelocity = this.method_18798();
        // Only the dragon's speed along the aim adds to the projectile: moving 1.0 along the look
        // direction gives 3.15 + 0.65 = 3.8.
        double inheritedForwardSpeed = Math.max(0.0D, dragonVelocity.method_1026(direction)) * FIRE_BREATH_INHERITED_FORWARD_SPEED;
        class_243 velocity = direction.method_1019(spread).method_1029().method_1021(FIRE_BREATH_PROJECTILE_SPEED + inheritedForwardSpeed);

        // The dragon is set as owner, and the projectile starts at the mouth position facing the
        // dragon's yaw and pitch.
        DragonFireEntity fire = new DragonFireEntity(this.method_37908(), this, velocity);
        fire.method_5808(outputPos.field_1352, outputPos.field_1351, outputPos.field_1350, this.method_36454(), this.method_36455());
        fire.method_7432(this);
        this.method_37908().method_8649(fire);

        // Five fire particles are spawned at the mouth on the server world, which sends them to
        // nearby clients.
        if (this.method_37908() instanceof class_3218 serverWorld) {
            serverWorld.method_14199(
                GotParticles.DRAGON_FIRE,
                outputPos.field_1352,
                outputPos.field_1351,
                outputPos.field_1350,
                5,
                0.08D,
                0.08D,
                0.08D,
                0.01D
            );
        }
    }

    /**
     * Fire output offset from the model data, scaled and rotated like the seat, interpolated by
     * tickDelta.
     */
    public class_243 getDragonFireOutputWorldPos(float tickDelta) {
        class_243 local = DragonModelData.get(this).fireOutputOffset(this, tickDelta).method_1021(getModelScale());
        return method_30950(tickDelta).method_1019(rotateLocalOffset(local, tickDelta));
    }

    /**
     * Also runs when synced values arrive on the client, so clients rescale when age or days
     * change; riders are only ejected on the server.
     */
    @Override
    public void method_5674(class_2940<?> data) {
        super.method_5674(data);
        if (DRAGON_AGE.equals(data) || AGE_DAYS.equals(data)) {
            syncDragonAgeScale();
            if (!method_37908().field_9236 && !canBeRidden()) {
                method_5772();
                exitFlightMode();
            }
        }
    }

    /**
     * Roll eases 18% toward sideways input times 55 degrees: from 0 with full input it reads 9.9,
     * then about 18.0.
     */
    private void updateFlightRoll(class_1657 rider) {
        float roll = getFlightRoll();
        float targetRoll = class_3532.method_15363(this.serverSidewaysInput * MAX_FLIGHT_ROLL, -MAX_FLIGHT_ROLL, MAX_FLIGHT_ROLL);
        roll = class_3532.method_16439(ROLL_BLEND_SPEED, roll, targetRoll);
        if (!isFlightActive()) {
            roll *= ROLL_RETURN_SPEED;
        }
        setFlightRoll(roll);
    }

    /**
     * The dragon takes no fall damage.
     */
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        return false;
    }

    /**
     * No item counts as breeding food, so dragons cannot be bred this way.
     */
    public boolean method_6481(class_1799 stack) {
        return false;
    }

    /**
     * Produces no offspring.
     */
    public class_1296 method_5613(class_3218 world, class_1296 entity) {
        return null;
    }

    /**
     * Writes every value under both keys; getters supply sanitized, validated values rather than
     * raw stored strings.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556(FLIGHT_ACTIVE_KEY, isFlightActive());
        nbt.method_10556(DIVING_KEY, isDiving());
        nbt.method_10548(FLIGHT_ROLL_KEY, getFlightRoll());
        nbt.method_10582(VARIANT_KEY, getVariant());
        nbt.method_10582(VARIANT_ALIAS_KEY, getVariant());
        nbt.method_10582(ORIGIN_KEY, getOriginId());
        nbt.method_10582(ORIGIN_ALIAS_KEY, getOriginId());
        nbt.method_10582(MODEL_TYPE_KEY, getModelTypeId());
        nbt.method_10582(MODEL_TYPE_ALIAS_KEY, getModelTypeId());
        nbt.method_10582(DRAGON_AGE_KEY, getDragonAgeId());
        nbt.method_10582(DRAGON_AGE_ALIAS_KEY, getDragonAgeId());
        nbt.method_10569(AGE_DAYS_KEY, getAgeDays());
        nbt.method_10569(AGE_DAYS_ALIAS_KEY, getAgeDays());
        nbt.method_10569(HUNGER_KEY, getHunger());
        nbt.method_10569(HUNGER_ALIAS_KEY, getHunger());
        nbt.method_10544(LAST_GROWTH_OBSERVED_TIME_KEY, this.lastGrowthObservedTime);
        nbt.method_10556(GROWTH_TIME_INITIALIZED_KEY, this.growthTimeInitialized);
        // Bindings are written only when set; a missing key reads back as no binding.
        UUID boundPlayerUuid = getBoundPlayerUuid();
        if (boundPlayerUuid != null) {
            nbt.method_25927(BOUND_PLAYER_UUID_KEY, boundPlayerUuid);
            nbt.method_25927(BOUND_PLAYER_UUID_ALIAS_KEY, boundPlayerUuid);
        }
        UUID boundNpcUuid = getBoundNpcUuid();
        if (boundNpcUuid != null) {
            nbt.method_25927(BOUND_NPC_UUID_KEY, boundNpcUuid);
            nbt.method_25927(BOUND_NPC_UUID_ALIAS_KEY, boundNpcUuid);
        }
        // Model parts are written through DragonModelPartNbtHelper rather than as the encoded
        // string.
        DragonModelPartNbtHelper.write(nbt, getModelParts());
    }

    /**
     * Order matters: origin before variant and type, age before days and hunger, and parts
     * re-normalized last.
     */
    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Health is saved before setDragonAge, which can raise health to the maximum on the first
        // tick, and restored afterwards capped at the new maximum.
        float loadedHealth = this.method_6032();
        this.setFlightActive(nbt.method_10577(FLIGHT_ACTIVE_KEY));
        this.setDiving(nbt.method_10577(DIVING_KEY));
        setFlightRoll(nbt.method_10583(FLIGHT_ROLL_KEY));
        // Origin is applied first because setModelType and setModelParts validate against it.
        if (nbt.method_10545(ORIGIN_KEY)) {
            setOrigin(nbt.method_10558(ORIGIN_KEY));
        } else {
            setOrigin(nbt.method_10545(ORIGIN_ALIAS_KEY) ? nbt.method_10558(ORIGIN_ALIAS_KEY) : DragonOrigin.DEFAULT.id());
        }
        if (nbt.method_10545(VARIANT_KEY)) {
            setVariant(nbt.method_10558(VARIANT_KEY));
        } else {
            setVariant(nbt.method_10545(VARIANT_ALIAS_KEY) ? nbt.method_10558(VARIANT_ALIAS_KEY) : DEFAULT_VARIANT);
        }
        if (nbt.method_10545(MODEL_TYPE_KEY)) {
            setModelType(nbt.method_10558(MODEL_TYPE_KEY));
        } else {
            setModelType(nbt.method_10545(MODEL_TYPE_ALIAS_KEY) ? nbt.method_10558(MODEL_TYPE_ALIAS_KEY) : DragonModelType.DEFAULT.id());
        }
        if (nbt.method_10545(DRAGON_AGE_KEY)) {
            setDragonAge(nbt.method_10558(DRAGON_AGE_KEY));
        } else if (nbt.method_10545(DRAGON_AGE_ALIAS_KEY)) {
            setDragonAge(nbt.method_10558(DRAGON_AGE_ALIAS_KEY));
        } else if (nbt.method_10573(AGE_STRING_ALIAS_KEY, 8)) {
            setDragonAge(nbt.method_10558(AGE_STRING_ALIAS_KEY));
        } else {
            setDragonAge(DragonAge.DEFAULT);
        }
        // Restores the loaded health capped at this stage's maximum.
        this.method_6033(Math.min(loadedHealth, this.method_6063()));
        if (nbt.method_25928(BOUND_PLAYER_UUID_KEY)) {
            setBoundPlayerUuid(nbt.method_25926(BOUND_PLAYER_UUID_KEY));
        } else if (nbt.method_25928(BOUND_PLAYER_UUID_ALIAS_KEY)) {
            setBoundPlayerUuid(nbt.method_25926(BOUND_PLAYER_UUID_ALIAS_KEY));
        } else {
            setBoundPlayerUuid(null);
        }
        if (nbt.method_25928(BOUND_NPC_UUID_KEY)) {
            setBoundNpcUuid(nbt.method_25926(BOUND_NPC_UUID_KEY));
        } else if (nbt.method_25928(BOUND_NPC_UUID_ALIAS_KEY)) {
            setBoundNpcUuid(nbt.method_25926(BOUND_NPC_UUID_ALIAS_KEY));
        } else {
            setBoundNpcUuid(null);
        }
        // Type 99 accepts any numeric tag; days are loaded after the age so the scale uses the
        // final stage.
        if (nbt.method_10573(AGE_DAYS_KEY, 99)) {
            setAgeDays(nbt.method_10550(AGE_DAYS_KEY));
        } else if (nbt.method_10573(AGE_DAYS_ALIAS_KEY, 99)) {
            setAgeDays(nbt.method_10550(AGE_DAYS_ALIAS_KEY));
        } else {
            setAgeDays(0);
        }
        // Hunger is loaded after the age so it is clamped to that stage's limit.
        if (nbt.method_10573(HUNGER_KEY, 99)) {
            setHunger(nbt.method_10550(HUNGER_KEY));
        } else if (nbt.method_10573(HUNGER_ALIAS_KEY, 99)) {
            setHunger(nbt.method_10550(HUNGER_ALIAS_KEY));
        } else {
            setHunger(0);
        }
        // Missing keys read as 0 and false, which makes tickGrowthAge take a fresh baseline
        // instead of granting days.
        this.lastGrowthObservedTime = nbt.method_10537(LAST_GROWTH_OBSERVED_TIME_KEY);
        this.growthTimeInitialized = nbt.method_10577(GROWTH_TIME_INITIALIZED_KEY);
        // Parts from NBT, if present, replace the synced parts; the final two calls re-validate
        // type and parts against the loaded origin.
        DragonModelPartNbtHelper.read(nbt).ifPresent(this::setModelParts);
        setModelType(getBaseModelType().id());
        setModelParts(getModelParts());
    }

    /**
     * Opens the stats screen for one dragon and sends its entity id as opening data so the client
     * can find the same dragon.
     */
    private record DragonStatsScreenFactory(DragonEntity dragon) implements ExtendedScreenHandlerFactory<DragonStatsScreenOpeningData> {
        @Override
        public DragonStatsScreenOpeningData getScreenOpeningData(class_3222 player) {
            return new DragonStatsScreenOpeningData(this.dragon.method_5628());
        }

        @Override
        public class_2561 method_5476() {
            return this.dragon.method_5476();
        }

        @Override
        public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
            // The server side of the screen is built by DragonStatsScreenHandler around this
            // dragon.
            return DragonStatsScreenHandler.createServer(syncId, playerInventory, this.dragon);
        }
    }
}
