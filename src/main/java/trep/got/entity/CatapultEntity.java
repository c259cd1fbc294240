/*
 * Runs a catapult cart as a small state machine held in tracked data: idle, loaded, firing,
 * post-fire and reloading. Player clicks on the server load one of three accepted blocks or, with
 * the operating item in the main hand, start a firing or reload. Each server tick then advances
 * the action tick until that state's duration ends and its finish step runs. Finishing a fire
 * spawns a CatapultMunitionEntity at the arm's release point, with velocity taken from the arm's
 * swing direction. getBeamModelPitchRadians turns state and tick into an eased arm angle, which
 * both the release point and the launch direction reuse.
 */
package trep.got.entity;

import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_7923;

import trep.got.registry.GotEntities;
import trep.got.registry.GotItems;

public class CatapultEntity extends TwoHorseCartEntity {
    /**
     * Tracked values seen on server and client: the current state constant, the tick count inside
     * a timed state, and the registry id string of the loaded block, blank when nothing is loaded.
     */
    private static final class_2940<Integer> ACTION_STATE;
    private static final class_2940<Integer> ACTION_TICK;
    private static final class_2940<String> MUNITION_BLOCK_ID;
    /**
     * The only blocks resolveMunitionBlock accepts; any other block item falls through to the
     * cart's own interaction.
     */
    private static final Set<class_2248> VALID_MUNITION_BLOCKS;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_FIRING = 2;
    private static final int STATE_POST_FIRE = 3;
    private static final int STATE_RELOADING = 4;
    /**
     * Firing takes 12 ticks and reloading 24, so the arm swings up twice as fast as it comes back
     * down.
     */
    private static final int FIRING_DURATION_TICKS = 12;
    private static final int RELOAD_DURATION_TICKS = 24;
    /**
     * Arm angle reached at the end of firing; 80 degrees is the 1.3962634 radians held during
     * post-fire.
     */
    private static final float MAX_BEAM_PITCH_DEGREES = 80.0F;
    /**
     * Launch speed in blocks per tick, multiplied onto a unit direction vector.
     */
    private static final double PROJECTILE_SPEED = 2.3D;
    /**
     * Action tick as of the start of the current tick, kept on both sides so the arm angle can be
     * interpolated between ticks; not saved, and set from the loaded tick on read.
     */
    private int prevActionTick;

    public CatapultEntity(class_1299<? extends CatapultEntity> entityType, class_1937 world) {
        super(entityType, world);
    }

    /**
     * Places a new catapult at the given position, keeping its current rotation.
     */
    public CatapultEntity(class_1937 world, double x, double y, double z) {
        this(GotEntities.CATAPULT, world);
        this.method_5808(x, y, z, this.method_36454(), this.method_36455());
    }

    /**
     * Registers the catapult's tracked values with idle, tick 0 and a blank munition id as
     * defaults.
     */
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(ACTION_STATE, STATE_IDLE);
        builder.method_56912(ACTION_TICK, 0);
        builder.method_56912(MUNITION_BLOCK_ID, "");
    }

    public void method_5773() {
        // Captured before the parent tick so it holds the value from before this tick's advance.
        this.prevActionTick = this.getActionTick();
        super.method_5773();
        // Only the server advances timed states; clients receive the new tick and state through
        // tracked data.
        if (this.method_37908() instanceof class_3218) {
            if (this.getActionState() == STATE_FIRING) {
                // The same durations are the divisors in getBeamModelPitchRadians.
                this.advanceServerAnimation(FIRING_DURATION_TICKS, this::finishFiring);
            } else if (this.getActionState() == STATE_RELOADING) {
                this.advanceServerAnimation(RELOAD_DURATION_TICKS, this::finishReloading);
            }

        }
    }

    /**
     * Adds one to the action tick, or runs the finish step instead once the next tick would reach
     * the duration. With duration 12 the stored tick goes 1 through 11, and the twelfth call runs
     * onComplete without writing 12, so the finish step still sees tick 11; every finish step then
     * resets the tick to 0.
     */
    private void advanceServerAnimation(int duration, Runnable onComplete) {
        int nextTick = this.getActionTick() + 1;
        if (nextTick >= duration) {
            onComplete.run();
        } else {
            this.field_6011.method_12778(ACTION_TICK, nextTick);
        }
    }

    /**
     * Handles clicks on the catapult: an accepted block in either hand loads it, the operating
     * item in the main hand fires or reloads, anything else goes to the cart. On the client both
     * catapult branches only report success, leaving state changes to the server.
     */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1799 heldStack = player.method_5998(hand);
        class_2248 block = resolveMunitionBlock(heldStack);
        if (block != null) {
            if (this.method_37908().field_9236) {
                return class_1269.field_5812;
            } else if (this.hasMunitionLoaded()) {
                return class_1269.field_21466;
            } else if (this.getActionState() != STATE_POST_FIRE && this.getActionState() != STATE_RELOADING && this.getActionState() != STATE_FIRING) {
                this.loadMunition(block, player, heldStack);
                return class_1269.field_21466;
            } else {
                // The true flag shows the red message on the action bar instead of in chat.
                player.method_7353(class_2561.method_43470("Reload the catapult arm before loading a new munition block.").method_27692(class_124.field_1061), true);
                return class_1269.field_21466;
            }
        } else if (hand == class_1268.field_5808 && heldStack.method_31574(class_1802.field_8865)) {
            if (this.method_37908().field_9236) {
                return class_1269.field_5812;
            } else if (this.hasAnyAttachedHorses()) {
                player.method_7353(class_2561.method_43470("Detach the catapult from its horses before operating the firing arm.").method_27692(class_124.field_1061), true);
                return class_1269.field_21466;
            } else if (this.getActionState() == STATE_LOADED && this.hasMunitionLoaded()) {
                this.startFiring();
                return class_1269.field_21466;
            } else if (this.getActionState() == STATE_POST_FIRE) {
                this.startReloading();
                return class_1269.field_21466;
            } else {
                // Only an idle, empty catapult gets a hint; clicks during firing or reloading are
                // consumed silently.
                if (this.getActionState() == STATE_IDLE && !this.hasMunitionLoaded()) {
                    player.method_7353(class_2561.method_43470("Load a stone block onto the catapult first.").method_27692(class_124.field_1061), true);
                    return class_1269.field_21466;
                }

                return class_1269.field_21466;
            }
        } else {
            return super.method_5688(player, hand);
        }
    }

    /**
     * Stores the block's registry id, enters the loaded state and takes one item from the stack
     * unless the player is in creative mode.
     */
    private void loadMunition(class_2248 block, class_1657 player, class_1799 heldStack) {
        this.field_6011.method_12778(MUNITION_BLOCK_ID, class_7923.field_41175.method_10221(block).toString());
        this.field_6011.method_12778(ACTION_STATE, STATE_LOADED);
        this.field_6011.method_12778(ACTION_TICK, 0);
        this.playLoadMunitionSound(block);
        if (!player.method_7337()) {
            heldStack.method_7934(1);
        }

    }

    /**
     * Starts the upswing from tick 0; the block stays on the arm until finishFiring.
     */
    private void startFiring() {
        this.field_6011.method_12778(ACTION_STATE, STATE_FIRING);
        this.field_6011.method_12778(ACTION_TICK, 0);
        this.playCatapultSound(class_3417.field_14572, 0.9F, 0.5F);
    }

    private void startReloading() {
        this.field_6011.method_12778(ACTION_STATE, STATE_RELOADING);
        this.field_6011.method_12778(ACTION_TICK, 0);
        this.playCatapultSound(class_3417.field_14765.comp_349(), 0.85F, 0.5F);
    }

    /**
     * Runs at the end of the upswing: launches the block while its id is still set, then clears
     * the id and leaves the arm raised in post-fire until a reload.
     */
    private void finishFiring() {
        class_2248 munitionBlock = this.getMunitionBlock();
        this.spawnMunitionProjectile(munitionBlock);
        this.playCatapultSound(class_3417.field_14600, 1.1F, 0.5F);
        this.field_6011.method_12778(MUNITION_BLOCK_ID, "");
        this.field_6011.method_12778(ACTION_STATE, STATE_POST_FIRE);
        this.field_6011.method_12778(ACTION_TICK, 0);
    }

    /**
     * finishFiring clears the id and loading is refused in post-fire and reloading, so this
     * normally lands in idle; the loaded branch covers an id present when the reload ends.
     */
    private void finishReloading() {
        this.field_6011.method_12778(ACTION_STATE, this.hasMunitionLoaded() ? STATE_LOADED : STATE_IDLE);
        this.field_6011.method_12778(ACTION_TICK, 0);
    }

    private void spawnMunitionProjectile(class_2248 munitionBlock) {
        // Ownership falls back to the catapult itself when method_5642 returns null.
        if (this.method_37908() instanceof class_3218 serverWorld) {
            class_1297 owner = this.method_5642();
            CatapultMunitionEntity projectile = new CatapultMunitionEntity(serverWorld, owner == null ? this : owner, munitionBlock);
            // tickDelta 1 takes the current position and rotation rather than interpolated ones.
            class_243 spawnPos = this.getMunitionReleasePos(1.0F);
            class_243 launchVelocity = this.getMunitionLaunchDirection().method_1021(PROJECTILE_SPEED);
            projectile.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, this.method_36454(), this.method_36455());
            projectile.method_18799(launchVelocity);
            serverWorld.method_8649(projectile);
        }
    }

    /**
     * Launch direction is the arm's direction of motion raised by 30 degrees. tangentModel is the
     * derivative, by pitch, of the release point (0, -5, 19) rotated by rotateModelX. At launch
     * the tick is 11, so pitch is easeInOut(11/12) times 80, about 79.8 degrees; the tangent is
     * about (0, 1.62, -19.58), a local direction about 4.7 degrees below horizontal, so a level
     * catapult fires about 25.3 degrees above horizontal.
     */
    private class_243 getMunitionLaunchDirection() {
        float beamPitch = this.getBeamModelPitchRadians(1.0F);
        class_243 tangentModel = new class_243(0.0D, (double)5.0F * Math.sin((double)beamPitch) - (double)19.0F * Math.cos((double)beamPitch), -(double)5.0F * Math.cos((double)beamPitch) - (double)19.0F * Math.sin((double)beamPitch));
        // Uses the same model-to-local mapping as getMunitionReleasePos, dividing by 16 and
        // flipping y and z; normalizing then drops the scale.
        class_243 local = (new class_243(tangentModel.field_1352 / (double)16.0F, -tangentModel.field_1351 / (double)16.0F, -tangentModel.field_1350 / (double)16.0F)).method_1029();
        class_243 worldDirection = rotateLocalToWorld(local, this.method_36454(), this.method_36455()).method_1029();
        // Splits the direction into heading and elevation so the elevation can be raised while the
        // heading is kept.
        double horizontalMagnitude = Math.sqrt(worldDirection.field_1352 * worldDirection.field_1352 + worldDirection.field_1350 * worldDirection.field_1350);
        double currentAngle = Math.atan2(worldDirection.field_1351, horizontalMagnitude);
        // Tilt the beam tangent upward by 30 degrees for the actual launch angle.
        double adjustedAngle = currentAngle - Math.toRadians(-30.0D);
        double adjustedHorizontal = Math.cos(adjustedAngle);
        // A purely vertical direction has no heading to divide by, so its horizontal part goes
        // onto z. The parts already form a unit vector in exact arithmetic; the final normalize
        // only removes rounding.
        return (new class_243(worldDirection.field_1352 == (double)0.0F && worldDirection.field_1350 == (double)0.0F ? (double)0.0F : worldDirection.field_1352 / horizontalMagnitude * adjustedHorizontal, Math.sin(adjustedAngle), worldDirection.field_1352 == (double)0.0F && worldDirection.field_1350 == (double)0.0F ? adjustedHorizontal : worldDirection.field_1350 / horizontalMagnitude * adjustedHorizontal)).method_1029();
    }

    /**
     * World position of the munition seat for a partial tick. At pitch 0, (0, -5, 19) plus 9 on y
     * gives (0, 4, 19), which maps to local (0, -0.25, -1.1875) and then (0, 1.25, -1.1875) after
     * the 1.5 block lift. At 80 degrees the seat is near local (0, 2.16, 0.10), up and over the
     * pivot. Yaw, pitch and position are interpolated so the point follows a moving cart between
     * ticks.
     */
    public class_243 getMunitionReleasePos(float tickDelta) {
        float beamPitch = this.getBeamModelPitchRadians(tickDelta);
        class_243 surfaceCenterModel = new class_243(0.0F, -5.0F, 19.0F);
        class_243 rotated = rotateModelX(surfaceCenterModel, beamPitch).method_1031((double)0.0F, 9.0F, (double)0.0F);
        class_243 local = (new class_243(rotated.field_1352 / (double)16.0F, -rotated.field_1351 / (double)16.0F, -rotated.field_1350 / (double)16.0F)).method_1031((double)0.0F, (double)1.5F, (double)0.0F);
        class_243 worldOffset = rotateLocalToWorld(local, class_3532.method_17821(tickDelta, this.field_5982, this.method_36454()), class_3532.method_16439(tickDelta, this.field_6004, this.method_36455()));
        return this.getInterpolatedCatapultPos(tickDelta).method_1019(worldOffset);
    }

    /**
     * Rotates a model-space vector about the x axis by pitch radians, leaving x unchanged.
     */
    private static class_243 rotateModelX(class_243 vector, float pitch) {
        float cos = class_3532.method_15362(pitch);
        float sin = class_3532.method_15374(pitch);
        return new class_243(vector.field_1352, vector.field_1351 * (double)cos - vector.field_1350 * (double)sin, vector.field_1351 * (double)sin + vector.field_1350 * (double)cos);
    }

    /**
     * Turns an entity-local vector into world space: pitch about x first, then yaw about y using
     * 180 minus the yaw. At yaw 0 that angle is 180 degrees, which negates x and z; at yaw 90 a
     * local (0, 0, 1) becomes world (1, 0, 0).
     */
    private static class_243 rotateLocalToWorld(class_243 local, float yawDegrees, float pitchDegrees) {
        float pitchRadians = pitchDegrees * ((float)Math.PI / 180F);
        float pitchCos = class_3532.method_15362(pitchRadians);
        float pitchSin = class_3532.method_15374(pitchRadians);
        class_243 pitched = new class_243(local.field_1352, local.field_1351 * (double)pitchCos - local.field_1350 * (double)pitchSin, local.field_1351 * (double)pitchSin + local.field_1350 * (double)pitchCos);
        float yawRadians = (180.0F - yawDegrees) * ((float)Math.PI / 180F);
        float yawCos = class_3532.method_15362(yawRadians);
        float yawSin = class_3532.method_15374(yawRadians);
        return new class_243(pitched.field_1352 * (double)yawCos + pitched.field_1350 * (double)yawSin, pitched.field_1351, -pitched.field_1352 * (double)yawSin + pitched.field_1350 * (double)yawCos);
    }

    /**
     * Linear interpolation between last-tick and current coordinates on each axis.
     */
    private class_243 getInterpolatedCatapultPos(float tickDelta) {
        return new class_243(class_3532.method_16436(tickDelta, this.field_6014, this.method_23317()), class_3532.method_16436(tickDelta, this.field_6036, this.method_23318()), class_3532.method_16436(tickDelta, this.field_5969, this.method_23321()));
    }

    /**
     * Arm angle for a partial tick, from the interpolated action tick eased against the state's
     * duration. Firing rises from 0 to 80 degrees, post-fire holds 80, reloading falls from 80 to
     * 0, idle and loaded stay at 0. Example: reloading at tick 6 gives progress 0.25, eased to
     * 0.0625, so the arm sits at 75 degrees.
     */
    public float getBeamModelPitchRadians(float tickDelta) {
        int state = this.getActionState();
        float progress = class_3532.method_16439(tickDelta, (float)this.prevActionTick, (float)this.getActionTick());
        if (state == STATE_FIRING) {
            // Progress is clamped to 0..1 before easing, so the angle never passes 80 degrees.
            return easeInOut(class_3532.method_15363(progress / FIRING_DURATION_TICKS, 0.0F, 1.0F)) * MAX_BEAM_PITCH_DEGREES * ((float)Math.PI / 180F);
        } else if (state == STATE_POST_FIRE) {
            return 1.3962634F;
        } else {
            if (state == STATE_RELOADING) {
                float reload = easeInOut(class_3532.method_15363(progress / RELOAD_DURATION_TICKS, 0.0F, 1.0F));
                return (1.0F - reload) * MAX_BEAM_PITCH_DEGREES * ((float)Math.PI / 180F);
            } else {
                return 0.0F;
            }
        }
    }

    /**
     * Cubic ease-in-out on 0..1, slow at both ends, with both halves giving 0.5 at 0.5; for
     * example 0.25 maps to 0.0625 and 0.75 to 0.9375.
     */
    private static float easeInOut(float progress) {
        return progress < 0.5F ? 4.0F * progress * progress * progress : 1.0F - (float)Math.pow((double)(-2.0F * progress + 2.0F), 3.0D) / 2.0F;
    }

    /**
     * Plays a sound from the loaded block's own sound group, at a volume halfway between the
     * group's volume and 1.
     */
    private void playLoadMunitionSound(class_2248 block) {
        class_2498 soundGroup = block.method_9564().method_26231();
        this.playCatapultSound(soundGroup.method_10598(), (soundGroup.method_10597() + 1.0F) * 0.5F, soundGroup.method_10599());
    }

    private void playCatapultSound(class_3414 sound, float volume, float pitch) {
        // A null player excludes no listener from hearing the sound.
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), sound, class_3419.field_15245, volume, pitch);
    }

    /**
     * A blank id is the marker for an empty arm.
     */
    public boolean hasMunitionLoaded() {
        return !this.field_6011.method_12789(MUNITION_BLOCK_ID).isBlank();
    }

    /**
     * A blank id yields air; an id naming no registered block falls back to stone, so a stale
     * saved id still launches and drops something.
     */
    public class_2248 getMunitionBlock() {
        String id = this.field_6011.method_12789(MUNITION_BLOCK_ID);
        if (id.isBlank()) {
            return class_2246.field_10124;
        } else {
            return class_7923.field_41175.method_17966(class_2960.method_12829(id)).orElse(class_2246.field_10340);
        }
    }

    /**
     * The block shows on the arm while loaded and during the upswing; post-fire and reloading hide
     * it.
     */
    public boolean shouldRenderMunitionOnBeam() {
        return this.hasMunitionLoaded() && this.getActionState() != STATE_POST_FIRE && this.getActionState() != STATE_RELOADING;
    }

    /**
     * Returns the block behind a block item only if it is in the accepted set; other items and
     * blocks give null.
     */
    private static class_2248 resolveMunitionBlock(class_1799 stack) {
        if (stack.method_7909() instanceof class_1747 blockItem) {
            class_2248 block = blockItem.method_7711();
            return VALID_MUNITION_BLOCKS.contains(block) ? block : null;
        } else {
            return null;
        }
    }

    private int getActionState() {
        return this.field_6011.method_12789(ACTION_STATE);
    }

    private int getActionTick() {
        return this.field_6011.method_12789(ACTION_TICK);
    }

    /**
     * Restores state, tick and munition id, then copies the tick into prevActionTick so the first
     * interpolation after loading starts from the loaded value.
     */
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.field_6011.method_12778(ACTION_STATE, nbt.method_10550("CatapultState"));
        this.field_6011.method_12778(ACTION_TICK, nbt.method_10550("CatapultActionTick"));
        this.field_6011.method_12778(MUNITION_BLOCK_ID, nbt.method_10558("CatapultMunitionBlock"));
        this.prevActionTick = this.getActionTick();
    }

    /**
     * Writes the same three keys the read method expects.
     */
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("CatapultState", this.getActionState());
        nbt.method_10569("CatapultActionTick", this.getActionTick());
        nbt.method_10582("CatapultMunitionBlock", this.field_6011.method_12789(MUNITION_BLOCK_ID));
    }

    /**
     * On the server, drops the loaded block as an item when the cart breaks, if the checked game
     * rule is on.
     */
    protected void onCartBroken(class_1282 source) {
        if (this.hasMunitionLoaded() && !this.method_37908().field_9236 && this.method_37908().method_8450().method_8355(class_1928.field_19393)) {
            this.method_5775(new class_1799(this.getMunitionBlock()));
        }

    }

    public class_1792 asItem() {
        return GotItems.CATAPULT;
    }

    static {
        // Registers two integer values and one string value as tracked data of this class.
        ACTION_STATE = class_2945.method_12791(CatapultEntity.class, class_2943.field_13327);
        ACTION_TICK = class_2945.method_12791(CatapultEntity.class, class_2943.field_13327);
        MUNITION_BLOCK_ID = class_2945.method_12791(CatapultEntity.class, class_2943.field_13326);
        // Set.of makes the accepted set immutable.
        VALID_MUNITION_BLOCKS = Set.of(class_2246.field_10340, class_2246.field_10445, class_2246.field_10115);
    }
}
