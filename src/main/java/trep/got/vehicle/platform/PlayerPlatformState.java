/*
 * Holds one entity's tie to a platform: the platform's entity id (-1 for none), its last local
 * position and velocity, and two countdowns that keep the tie for a few ticks after contact is
 * lost. set is called on each tick with support and setAirborne while off the platform. decay
 * counts down and releases the id once both countdowns reach zero.
 */
package trep.got.vehicle.platform;

import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

public final class PlayerPlatformState {
    private static final int MAX_AIRBORNE_GRACE_TICKS = 8;

    private int platformEntityId = -1;
    private class_243 localPos = class_243.field_1353;
    private class_243 localVelocity = class_243.field_1353;
    private boolean grounded;
    /**
     * Rises by one per set call, up to 20, and falls by one per setAirborne or decay call.
     */
    private int supportTicks;
    /**
     * Refilled to MAX_AIRBORNE_GRACE_TICKS when set receives grounded true, and counted down
     * otherwise.
     */
    private int airborneGraceTicks;
    private float lastPlatformYaw;
    @Nullable
    private class_243 lastWorldPos;

    public int platformEntityId() {
        return platformEntityId;
    }

    public void clear() {
        this.platformEntityId = -1;
        this.localPos = class_243.field_1353;
        this.localVelocity = class_243.field_1353;
        this.grounded = false;
        this.supportTicks = 0;
        this.airborneGraceTicks = 0;
        this.lastWorldPos = null;
    }

    public void set(int platformEntityId, class_243 localPos, class_243 localVelocity, boolean grounded, float lastPlatformYaw, class_243 lastWorldPos) {
        this.platformEntityId = platformEntityId;
        this.localPos = localPos;
        this.localVelocity = localVelocity;
        this.grounded = grounded;
        this.supportTicks = Math.min(this.supportTicks + 1, 20);
        this.airborneGraceTicks = grounded ? MAX_AIRBORNE_GRACE_TICKS : Math.max(this.airborneGraceTicks - 1, 0);
        this.lastPlatformYaw = lastPlatformYaw;
        this.lastWorldPos = lastWorldPos;
    }

    public void setAirborne(class_243 localPos, class_243 localVelocity, class_243 lastWorldPos) {
        // Does nothing when no platform is held, so it can't revive a tie that was released.
        if (platformEntityId < 0) {
            return;
        }
        this.localPos = localPos;
        this.localVelocity = localVelocity;
        this.grounded = false;
        this.lastWorldPos = lastWorldPos;
        if (supportTicks > 0) {
            supportTicks--;
        }
        if (airborneGraceTicks > 0) {
            airborneGraceTicks--;
        }
    }

    public void decay() {
        if (supportTicks > 0) {
            supportTicks--;
        }
        if (airborneGraceTicks > 0) {
            airborneGraceTicks--;
        }
        // Example: after at least 20 grounded ticks the counts are 20 and 8, so decay releases the
        // id on its 20th call, when the larger count runs out.
        if (supportTicks == 0 && airborneGraceTicks == 0) {
            platformEntityId = -1;
            grounded = false;
        }
    }

    public class_243 localPos() {
        return localPos;
    }

    public class_243 localVelocity() {
        return localVelocity;
    }

    public boolean grounded() {
        return grounded;
    }

    public int supportTicks() {
        return supportTicks;
    }

    public int airborneGraceTicks() {
        return airborneGraceTicks;
    }

    public boolean isAttached() {
        // True while a platform id is held and the entity is either grounded or has a countdown
        // above zero.
        return platformEntityId >= 0 && (grounded || airborneGraceTicks > 0 || supportTicks > 0);
    }

    public float lastPlatformYaw() {
        return lastPlatformYaw;
    }

    @Nullable
    public class_243 lastWorldPos() {
        return lastWorldPos;
    }
}
