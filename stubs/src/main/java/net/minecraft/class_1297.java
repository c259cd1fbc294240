// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

// yarn: entity/Entity. Keeps what callers set: position, rotation, velocity, passengers and
// vehicle, flags, name, tracked data. Moving adds the movement; only a block below stops a move
// down, which sets the entity on the ground. There is no gravity.
public abstract class class_1297 implements class_5568, class_7265, class_1275, class_9015, class_9221 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround;
    private class_238 boundingBox = new class_238(0, 0, 0, 0, 0, 0);
    private class_4048 dimensions;
    private class_4050 pose = class_4050.STANDING;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private class_1297.class_5529 removalReason;
    private class_2561 customName;
    private boolean customNameVisible, invisible, glowing, silent, noGravity, sneaking, sprinting, swimming, invulnerable;
    private int fireTicks;
    private final Set<String> commandTags = new HashSet<>();

    public boolean field_23807;  // intersectionChecked
    public boolean field_5960;  // noClip
    public double field_6014;  // prevX
    public double field_6036;  // prevY
    public double field_5969;  // prevZ
    public double field_6038;  // lastRenderX
    public double field_5971;  // lastRenderY
    public double field_5989;  // lastRenderZ
    public float field_5982;  // prevYaw
    public float field_6004;  // prevPitch
    public boolean field_6007;  // velocityDirty
    public boolean field_6037;  // velocityModified
    public int field_6012;  // age
    public float field_6017;  // fallDistance
    protected final class_5819 field_5974 = class_5819.method_43047();  // random
    protected final class_2945 field_6011;  // dataTracker

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type == null ? class_4048.method_18385(0.6F, 1.8F) : type.method_18386();
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        this.method_5693(builder);
        this.field_6011 = builder.build();
        this.method_5814(0.0, 0.0, 0.0);
    }

    protected abstract void method_5693(class_2945.class_9222 arg0);  // initDataTracker
    protected abstract void method_5749(class_2487 arg0);  // readCustomDataFromNbt
    protected abstract void method_5652(class_2487 arg0);  // writeCustomDataToNbt

    // Whole-entity NBT: position, rotation, id and name, plus the entity's own data.
    public class_2487 writeNbt(class_2487 nbt) {
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        nbt.method_25927("UUID", uuid);
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        method_5652(nbt);
        return nbt;
    }

    public void readNbt(class_2487 nbt) {
        method_5808(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"), nbt.method_10583("Yaw"), nbt.method_10583("Pitch"));
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        if (nbt.method_10545("CustomName")) customName = class_2561.method_43470(nbt.method_10558("CustomName"));
        method_5749(nbt);
    }

    public void method_5674(class_2940<?> arg0) { }  // onTrackedDataSet

    // --- identity, type, world
    public int method_5628() { return id; }  // getId
    public void setId(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }  // getUuid
    public void method_5826(UUID arg0) { uuid = arg0; }  // setUuid
    public String method_5845() { return uuid.toString(); }  // getUuidAsString
    public class_1299<?> method_5864() { return type; }  // getType
    public class_1937 method_37908() { return world; }  // getWorld
    public void setWorld(class_1937 world) { this.world = world; }
    public net.minecraft.server.MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }  // getServer
    public class_5819 method_59922() { return field_5974; }  // getRandom
    public class_8109 method_48923() { return world.method_48963(); }  // getDamageSources
    public boolean method_31746() { return !method_31481(); }  // shouldSave
    public String method_5820() { return method_5845(); }  // getNameForScoreboard

    // --- names
    public class_2561 method_5477() {  // getName
        if (customName != null) return customName;
        return class_2561.method_43471(type == null ? "entity.unknown" : type.getTranslationKey());
    }

    public class_2561 method_5797() { return customName; }  // getCustomName
    public void method_5665(class_2561 arg0) { customName = arg0; }  // setCustomName
    public void method_5880(boolean arg0) { customNameVisible = arg0; }  // setCustomNameVisible
    public boolean method_5733() { return customNameVisible && customName != null; }  // shouldRenderName

    // --- position and rotation
    public double method_23317() { return x; }  // getX
    public double method_23318() { return y; }  // getY
    public double method_23321() { return z; }  // getZ
    public int method_31478() { return class_3532.method_15357(y); }  // getBlockY
    public class_243 method_19538() { return new class_243(x, y, z); }  // getPos
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }  // getBlockPos
    public double method_23323(double arg0) { return y + dimensions.comp_2186() * arg0; }  // getBodyY
    public float method_17682() { return dimensions.comp_2186(); }  // getHeight
    protected float getStandingEyeHeight() { return dimensions.comp_2186() * 0.85F; }
    public class_243 method_33571() { return new class_243(x, y + getStandingEyeHeight(), z); }  // getEyePos
    /**
     * The tick delta is ignored here and in the rotation getter below, so both give the current
     * values. The game blends the previous and current position or rotation by that delta.
     */
    public class_243 method_5836(float arg0) { return method_33571(); }  // getCameraPosVec

    public class_243 method_30950(float arg0) {  // getLerpedPos
        return new class_243(class_3532.method_16436(arg0, field_6014, x), class_3532.method_16436(arg0, field_6036, y), class_3532.method_16436(arg0, field_5969, z));
    }

    public void method_5814(double arg0, double arg1, double arg2) {  // setPosition
        x = arg0;
        y = arg1;
        z = arg2;
        boundingBox = method_33332();
    }

    public void method_33574(class_243 arg0) { method_5814(arg0.field_1352, arg0.field_1351, arg0.field_1350); }  // setPosition

    public void method_5808(double arg0, double arg1, double arg2, float arg3, float arg4) {  // refreshPositionAndAngles
        field_6014 = arg0;
        field_6036 = arg1;
        field_5969 = arg2;
        method_5814(arg0, arg1, arg2);
        method_36456(arg3);
        method_36457(arg4);
        field_5982 = yaw;
        field_6004 = pitch;
    }

    public void method_5759(double arg0, double arg1, double arg2, float arg3, float arg4, int arg5) {  // updateTrackedPositionAndAngles
        method_5814(arg0, arg1, arg2);
        method_36456(arg3);
        method_36457(arg4);
    }

    public double method_53827() { return y; }  // getLerpTargetY
    public float method_36454() { return yaw; }  // getYaw
    public float method_36455() { return pitch; }  // getPitch
    public void method_36456(float arg0) { yaw = arg0; }  // setYaw
    public void method_36457(float arg0) { pitch = arg0; }  // setPitch
    public float method_43078() { return yaw; }  // getBodyYaw
    public void method_5636(float arg0) { }  // setBodyYaw
    public float method_5791() { return yaw; }  // getHeadYaw
    public void method_5847(float arg0) { }  // setHeadYaw

    public class_2350 method_5735() { return class_2350.method_10139(class_3532.method_15357(yaw * 4.0F / 360.0F + 0.5) & 3); }  // getHorizontalFacing
    public class_2350 method_58149() { return method_5735(); }  // getFacing

    public final class_243 method_5631(float arg0, float arg1) { return class_243.method_1030(arg0, arg1); }  // getRotationVector(pitch, yaw)
    public final class_243 method_5720() { return method_5631(pitch, yaw); }  // getRotationVector
    public class_243 method_5828(float arg0) { return method_5631(pitch, yaw); }  // getRotationVec

    public double method_5649(double arg0, double arg1, double arg2) { double dx = x - arg0, dy = y - arg1, dz = z - arg2; return dx * dx + dy * dy + dz * dz; }  // squaredDistanceTo
    public double method_5707(class_243 arg0) { return method_5649(arg0.field_1352, arg0.field_1351, arg0.field_1350); }  // squaredDistanceTo
    public double method_5858(class_1297 arg0) { return method_5649(arg0.x, arg0.y, arg0.z); }  // squaredDistanceTo
    public float method_5739(class_1297 arg0) { return (float) Math.sqrt(method_5858(arg0)); }  // distanceTo

    // --- size and box
    public class_4050 method_18376() { return pose; }  // getPose
    public void method_18380(class_4050 arg0) { pose = arg0; }  // setPose
    public class_4048 method_18377(class_4050 arg0) { return type == null ? dimensions : type.method_18386(); }  // getDimensions
    public void method_18382() { dimensions = method_18377(pose); boundingBox = method_33332(); }  // calculateDimensions
    protected class_238 method_33332() { return dimensions.method_30757(new class_243(x, y, z)); }  // calculateBoundingBox
    public final class_238 method_5829() { return boundingBox; }  // getBoundingBox
    public final void method_5857(class_238 arg0) { boundingBox = arg0; }  // setBoundingBox
    public float method_5871() { return 0.0F; }  // getTargetingMargin

    // --- movement
    public class_243 method_18798() { return velocity; }  // getVelocity
    public void method_18799(class_243 arg0) { velocity = arg0; }  // setVelocity
    public void method_18800(double arg0, double arg1, double arg2) { velocity = new class_243(arg0, arg1, arg2); }  // setVelocity
    public void method_5762(double arg0, double arg1, double arg2) { velocity = velocity.method_1031(arg0, arg1, arg2); field_6007 = true; }  // addVelocity
    public void method_5785() { field_6037 = true; }  // scheduleVelocityUpdate
    public void method_5724(float arg0, class_243 arg1) { velocity = velocity.method_1019(method_18795(arg1, arg0, yaw)); }  // updateVelocity

    private static class_243 method_18795(class_243 arg0, float arg1, float arg2) {  // movementInputToVelocity: the input (at most 1 long) times the speed, turned to the yaw
        if (arg0.method_1027() < 1.0E-7) return class_243.field_1353;
        class_243 v = (arg0.method_1027() > 1.0 ? arg0.method_1029() : arg0).method_1021(arg1);
        double sin = Math.sin(Math.toRadians(arg2)), cos = Math.cos(Math.toRadians(arg2));
        return new class_243(v.field_1352 * cos - v.field_1350 * sin, v.field_1351, v.field_1350 * cos + v.field_1352 * sin);
    }
    public boolean method_24828() { return onGround; }  // isOnGround
    public void method_24830(boolean arg0) { onGround = arg0; }  // setOnGround
    public class_243 method_17835(class_243 arg0) { return method_20736(this, arg0, boundingBox, world, List.of()); }  // adjustMovementForCollisions

    // adjustMovementForCollisions: a move down stops on the highest top, of the given shapes and the
    // world's blocks, that lies below the box; other moves are not stopped.
    public static class_243 method_20736(class_1297 arg0, class_243 arg1, class_238 arg2, class_1937 arg3, List<class_265> arg4) {
        if (arg1.field_1351 >= 0.0 || arg3 == null) return arg1;
        List<class_265> shapes = new ArrayList<>(arg4);
        arg3.method_20812(arg0, arg2.method_18804(arg1)).forEach(shapes::add);
        double dy = arg1.field_1351;
        for (class_265 shape : shapes) {
            for (class_238 b : shape.method_1090()) {
                boolean under = b.field_1320 > arg2.field_1323 && b.field_1323 < arg2.field_1320 && b.field_1324 > arg2.field_1321 && b.field_1321 < arg2.field_1324;
                if (under && b.field_1325 <= arg2.field_1322 + 1.0E-7) dy = Math.max(dy, b.field_1325 - arg2.field_1322);
            }
        }
        return new class_243(arg1.field_1352, dy, arg1.field_1350);
    }

    /**
     * Apart from the position and the ground flag, a move here does nothing more: there is no
     * stepping up, no fall distance and no sideways collision flags, all of which the game's move
     * handles.
     */
    public void method_5784(class_1313 arg0, class_243 arg1) {  // move: on the ground when a block stopped it going down
        class_243 movement = field_5960 ? arg1 : method_17835(arg1);
        method_5814(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
        if (!field_5960) onGround = arg1.field_1351 < 0.0 && movement.field_1351 != arg1.field_1351;
    }

    public boolean method_5787() { return world != null && !world.field_9236; }  // isLogicalSideForUpdatingMovement
    public void method_5852() { }  // checkBlockCollision
    public void method_5697(class_1297 arg0) { }  // pushAwayFrom
    public void method_5700(boolean arg0) { }  // onBubbleColumnSurfaceCollision
    public boolean method_5747(float arg0, float arg1, class_1282 arg2) { return false; }  // handleFallDamage
    protected void method_5712(class_2338 arg0, class_2680 arg1) { }  // playStepSound

    public boolean method_48105(class_3218 arg0, double arg1, double arg2, double arg3, Set<?> arg4, float arg5, float arg6) {  // teleport
        if (arg0 != world && world != null) {
            world.removeEntity(this);
            world = arg0;
            method_5808(arg1, arg2, arg3, arg5, arg6);
            arg0.method_8649(this);
        } else {
            method_5808(arg1, arg2, arg3, arg5, arg6);
        }
        return true;
    }

    /**
     * The game's tick also runs the base tick, with water and lava checks, fire damage and
     * portals. Here it only stores the previous position and rotation, ages the entity and counts
     * fire down, so burning never hurts.
     */
    public void method_5773() {  // tick
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
        if (fireTicks > 0) fireTicks--;
    }

    // --- riding
    public boolean method_5804(class_1297 arg0) { return method_5873(arg0, false); }  // startRiding

    public boolean method_5873(class_1297 arg0, boolean arg1) {  // startRiding
        if (arg0 == vehicle || arg0 == this || (!arg1 && !arg0.method_5818(this))) return false;
        if (vehicle != null) method_5848();
        vehicle = arg0;
        arg0.passengers.add(this);
        arg0.method_24201(this);
        return true;
    }

    public void method_5848() {  // stopRiding
        if (vehicle != null) {
            class_1297 old = vehicle;
            vehicle = null;
            old.method_5793(this);
        }
    }

    public void method_5793(class_1297 arg0) { passengers.remove(arg0); if (arg0.vehicle == this) arg0.vehicle = null; }  // removePassenger
    public void method_5772() { for (class_1297 p : List.copyOf(passengers)) p.method_5848(); }  // removeAllPassengers
    protected boolean method_5818(class_1297 arg0) { return passengers.isEmpty(); }  // canAddPassenger
    public boolean method_5765() { return vehicle != null; }  // hasVehicle
    public class_1297 method_5854() { return vehicle; }  // getVehicle
    public boolean method_5782() { return !passengers.isEmpty(); }  // hasPassengers
    public boolean method_5626(class_1297 arg0) { return passengers.contains(arg0); }  // hasPassenger
    public List<class_1297> method_5685() { return List.copyOf(passengers); }  // getPassengerList
    public class_1297 method_31483() { return passengers.isEmpty() ? null : passengers.get(0); }  // getFirstPassenger
    public class_1309 method_5642() { return null; }  // getControllingPassenger
    public boolean method_48155() { return false; }  // canSprintAsVehicle
    public void method_5644(class_1297 arg0) { }  // onPassengerLookAround

    public class_1297 method_5668() {  // getRootVehicle
        class_1297 e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public boolean method_5794(class_1297 arg0) { return method_5668() == arg0.method_5668(); }  // isConnectedThroughVehicle
    public boolean method_5779(class_1297 arg0) { return arg0 == this; }  // isPartOf
    public final void method_24201(class_1297 arg0) { method_5865(arg0, class_1297::method_5814); }  // updatePassengerPosition

    protected void method_5865(class_1297 arg0, class_1297.class_4738 arg1) {  // updatePassengerPosition
        if (!method_5626(arg0)) return;
        class_243 offset = method_52533(arg0, dimensions, 1.0F);
        arg1.accept(arg0, x + offset.field_1352, y + offset.field_1351, z + offset.field_1350);
    }

    protected class_243 method_52533(class_1297 arg0, class_4048 arg1, float arg2) { return new class_243(0.0, arg1.comp_2186(), 0.0); }  // getPassengerAttachmentPos
    public class_243 method_55668(class_1297 arg0) { return class_243.field_1353; }  // getVehicleAttachmentPos
    public class_243 method_24829(class_1309 arg0) { return method_19538(); }  // updatePassengerForDismount: where a rider gets off
    public void method_33567(double arg0, double arg1, double arg2) { method_5814(arg0, arg1, arg2); }  // requestTeleportAndDismount

    // --- flags
    public boolean method_5715() { return sneaking; }  // isSneaking
    public void method_5660(boolean arg0) { sneaking = arg0; }  // setSneaking
    public boolean method_5624() { return sprinting; }  // isSprinting
    public void method_5728(boolean arg0) { sprinting = arg0; }  // setSprinting
    public boolean method_5681() { return swimming; }  // isSwimming
    public void method_5796(boolean arg0) { swimming = arg0; }  // setSwimming
    public void method_5648(boolean arg0) { invisible = arg0; }  // setInvisible
    public boolean isInvisible() { return invisible; }
    public boolean method_5851() { return glowing; }  // isGlowing
    public void method_5834(boolean arg0) { glowing = arg0; }  // setGlowing
    public void method_5803(boolean arg0) { silent = arg0; }  // setSilent
    public void method_5875(boolean arg0) { noGravity = arg0; }  // setNoGravity
    public boolean method_5655() { return invulnerable; }  // isInvulnerable
    public void method_5684(boolean arg0) { invulnerable = arg0; }  // setInvulnerable
    /**
     * The damage source is ignored, so an invulnerable entity is shielded from every source. In
     * the game, sources that bypass invulnerability still apply.
     */
    public boolean method_5679(class_1282 arg0) { return invulnerable || method_31481(); }  // isInvulnerableTo
    public void method_5639(float arg0) { fireTicks = Math.max(fireTicks, (int) (arg0 * 20)); }  // setOnFireFor
    public boolean method_7325() { return false; }  // isSpectator
    public boolean method_5810() { return false; }  // isPushable
    public boolean method_30948() { return false; }  // isCollidable
    public boolean method_30949(class_1297 arg0) { return arg0.method_30948() && !method_5794(arg0); }  // collidesWith
    public boolean method_5863() { return false; }  // canHit
    public boolean method_49108() { return method_5805(); }  // canBeHitByProjectile
    public boolean method_5732() { return true; }  // isAttackable
    public Set<String> method_5752() { return commandTags; }  // getCommandTags
    public boolean method_5687(int arg0) { return false; }  // hasPermissionLevel

    public boolean method_5799() {  // isTouchingWater
        // Only the fluid in the block at the entity's feet is checked. The game instead updates
        // this each tick from the fluid that the whole box overlaps, so an entity whose feet are
        // dry but whose body is in water counts as dry here.
        return world != null && world.method_8316(method_24515()).method_39360(class_3612.field_15910);
    }

    public boolean method_5869() { return method_5799(); }  // isSubmergedInWater

    // --- life
    public boolean method_5805() { return removalReason == null; }  // isAlive
    public boolean method_31481() { return removalReason != null; }  // isRemoved
    public class_1297.class_5529 getRemovalReason() { return removalReason; }

    public void method_5650(class_1297.class_5529 arg0) {  // remove
        if (removalReason != null) return;
        removalReason = arg0;
        method_5772();
        method_5848();
        if (world != null) world.removeEntity(this);
    }

    public void method_31472() { method_5650(class_1297.class_5529.DISCARDED); }  // discard
    public boolean method_5643(class_1282 arg0, float arg1) { return false; }  // damage
    public void method_5711(byte arg0) { }  // handleStatus

    // --- interaction, drops, sounds
    public class_1269 method_5688(class_1657 arg0, class_1268 arg1) { return class_1269.field_5811; }  // interact
    public class_1269 method_5664(class_1657 arg0, class_243 arg1, class_1268 arg2) { return class_1269.field_5811; }  // interactAt
    public class_1799 method_31480() { return null; }  // getPickBlockStack
    public class_1799 method_59958() { return null; }  // getWeaponStack
    public class_1542 method_5870(class_1935 arg0, int arg1) { return dropStack(new class_1799(arg0), arg1); }  // dropItem
    public class_1542 method_5775(class_1799 arg0) { return dropStack(arg0, 0.0F); }  // dropStack

    public class_1542 dropStack(class_1799 stack, float yOffset) {
        // The dropped item gets no pickup delay, unlike the game, which sets the default delay on
        // items an entity drops.
        if (stack.method_7960() || world == null || world.field_9236) return null;
        class_1542 item = new class_1542(world, x, y + yOffset, z, stack);
        world.method_8649(item);
        return item;
    }

    public class_3419 method_5634() { return class_3419.field_15254; }  // getSoundCategory
    /**
     * Empty here, while the game plays the sound at the entity unless it is silent.
     */
    public void method_5783(class_3414 arg0, float arg1, float arg2) { }  // playSound
    public void method_32876(class_6880<class_5712> arg0) { }  // emitGameEvent
    public void method_32875(class_6880<class_5712> arg0, class_1297 arg1) { }  // emitGameEvent

    public class_239 method_5745(double arg0, float arg1, boolean arg2) {  // raycast
        class_243 start = method_5836(arg1);
        class_243 end = start.method_1019(method_5828(arg1).method_1021(arg0));
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, arg2 ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + method_5477().getString() + "/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    // yarn: entity/Entity$PositionUpdater
    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    // yarn: entity/Entity$RemovalReason
    public enum class_5529 {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }
}
