/*
 * Drives one player's sea voyage. It holds the ship and captain entities, a fixed list of
 * waypoints between two castles, the current waypoint and speed, and a temporary avoidance point
 * that overrides steering. materialRevision is bumped when the waypoint advances and on any real
 * change to avoidance. shouldCheckpoint compares it with the revision stored by markCheckpoint, so
 * callers should call markCheckpoint after saving on a true result. fromPersisted and toPersisted
 * round-trip the saved record; the checkpoint and missing-entity tracking are runtime-only.
 */
package trep.got.registry;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

import trep.got.voyage.VoyageWorldState;

final class ActiveVoyageSession {
    private final class_5321<class_1937> dimension;
    private final UUID playerUuid;
    private final String voyageId;
    private final String voyageTag;
    private final UUID shipUuid;
    private final UUID captainUuid;
    private final String sourceCastleId;
    private final String destinationCastleId;
    private final List<class_243> waypoints;
    private final class_243 arrivalCenter;
    private final int arrivalRadiusBlocks;
    private int waypointIndex;
    /**
     * Starts at 0, and increaseSpeed caps it at 0.55.
     */
    private double currentSpeed;
    @Nullable
    private class_243 avoidanceTarget;
    private long avoidanceExpiresAtTick;
    private int materialRevision;
    /**
     * Because -1 differs from the starting materialRevision of 0, and lastCheckpointTick starts at
     * Long.MIN_VALUE, the first shouldCheckpoint call returns true.
     */
    private int checkpointRevision = -1;
    private long lastCheckpointTick = Long.MIN_VALUE;
    @Nullable
    private class_243 lastCheckpointPos;
    private long missingEntitySinceTick = Long.MIN_VALUE;

    ActiveVoyageSession(
        class_5321<class_1937> dimension,
        UUID playerUuid,
        String voyageId,
        String voyageTag,
        UUID shipUuid,
        UUID captainUuid,
        String sourceCastleId,
        String destinationCastleId,
        List<class_243> waypoints,
        class_243 arrivalCenter,
        int arrivalRadiusBlocks
    ) {
        this.dimension = dimension;
        this.playerUuid = playerUuid;
        this.voyageId = voyageId;
        this.voyageTag = voyageTag;
        this.shipUuid = shipUuid;
        this.captainUuid = captainUuid;
        this.sourceCastleId = sourceCastleId;
        this.destinationCastleId = destinationCastleId;
        // List.copyOf makes an immutable copy and throws if the list or any waypoint is null.
        this.waypoints = List.copyOf(waypoints);
        this.arrivalCenter = arrivalCenter;
        this.arrivalRadiusBlocks = arrivalRadiusBlocks;
        // The index starts at 1, skipping index 0. With one waypoint, or with none, it is 0; with
        // none, currentTarget returns null.
        this.waypointIndex = Math.min(1, Math.max(0, this.waypoints.size() - 1));
    }

    static ActiveVoyageSession fromPersisted(class_5321<class_1937> dimension, VoyageWorldState.PersistedVoyageSession persisted) {
        ActiveVoyageSession session = new ActiveVoyageSession(
            dimension,
            persisted.playerUuid(),
            persisted.voyageId(),
            persisted.voyageTag(),
            persisted.shipUuid(),
            persisted.captainUuid(),
            persisted.sourceCastleId(),
            persisted.destinationCastleId(),
            persisted.waypoints(),
            persisted.arrivalCenter(),
            persisted.arrivalRadiusBlocks()
        );
        // The saved index is clamped to 0..size-1 and replaces the constructor's default: a saved
        // 9 with 5 waypoints becomes 4. An index past the end, as advanceToNextWaypoint can leave
        // it, is pulled back onto the last waypoint.
        session.waypointIndex = class_3532.method_15340(persisted.waypointIndex(), 0, Math.max(0, session.waypoints.size() - 1));
        session.currentSpeed = persisted.currentSpeed();
        session.avoidanceTarget = persisted.avoidanceTarget();
        session.avoidanceExpiresAtTick = persisted.avoidanceExpiresAtTick();
        return session;
    }

    VoyageWorldState.PersistedVoyageSession toPersisted() {
        return new VoyageWorldState.PersistedVoyageSession(
            this.playerUuid,
            this.voyageId,
            this.voyageTag,
            this.shipUuid,
            this.captainUuid,
            this.sourceCastleId,
            this.destinationCastleId,
            this.waypoints,
            this.arrivalCenter,
            this.arrivalRadiusBlocks,
            this.waypointIndex,
            this.currentSpeed,
            this.avoidanceTarget,
            this.avoidanceExpiresAtTick
        );
    }

    /**
     * Finds the waypoint nearest the spawn by squared distance, keeping the first one on ties, and
     * targets the waypoint after it, capped at the last. With 5 waypoints, a nearest index of 2
     * gives 3, and a nearest of 4 stays 4. Unlike advanceToNextWaypoint, this does not bump
     * materialRevision.
     */
    void alignToSpawn(class_243 spawnPos) {
        if (this.waypoints.isEmpty()) {
            this.waypointIndex = 0;
            return;
        }

        int closestIndex = 0;
        double closestDistance = Double.MAX_VALUE;
        for (int index = 0; index < this.waypoints.size(); index++) {
            class_243 waypoint = this.waypoints.get(index);
            double distance = waypoint.method_1025(spawnPos);
            if (distance < closestDistance) {
                closestDistance = distance;
                closestIndex = index;
            }
        }

        this.waypointIndex = Math.min(closestIndex + 1, this.waypoints.size() - 1);
    }

    class_5321<class_1937> dimension() {
        return this.dimension;
    }

    UUID playerUuid() {
        return this.playerUuid;
    }

    String voyageId() {
        return this.voyageId;
    }

    String sourceCastleId() {
        return this.sourceCastleId;
    }

    String destinationCastleId() {
        return this.destinationCastleId;
    }

    UUID shipUuid() {
        return this.shipUuid;
    }

    UUID captainUuid() {
        return this.captainUuid;
    }

    class_243 arrivalCenter() {
        return this.arrivalCenter;
    }

    int arrivalRadiusBlocks() {
        return this.arrivalRadiusBlocks;
    }

    @Nullable
    class_243 currentTarget() {
        // Returns null once the index has passed the end, or when there are no waypoints.
        return this.waypointIndex >= 0 && this.waypointIndex < this.waypoints.size() ? this.waypoints.get(this.waypointIndex) : null;
    }

    /**
     * Returns true once the index moves past the last waypoint, for example from 4 to 5 with 5
     * waypoints. The index is not clamped, so currentTarget then returns null. Each call bumps
     * materialRevision, so the next shouldCheckpoint returns true.
     */
    boolean advanceToNextWaypoint() {
        this.waypointIndex++;
        this.materialRevision++;
        return this.waypointIndex >= this.waypoints.size();
    }

    /**
     * The speed never goes above 0.55; a negative amount lowers it.
     */
    double increaseSpeed(double amount) {
        this.currentSpeed = Math.min(0.55, this.currentSpeed + amount);
        return this.currentSpeed;
    }

    @Nullable
    class_243 currentSteeringTarget(class_243 fallbackTarget) {
        // An active avoidance target takes precedence over the fallback; the result is null only
        // when both are null.
        return this.avoidanceTarget != null ? this.avoidanceTarget : fallbackTarget;
    }

    boolean hasAvoidanceTarget() {
        return this.avoidanceTarget != null;
    }

    void setAvoidanceTarget(class_243 target, long expiresAtTick) {
        // Setting the same target and expiry again is ignored, so the revision does not move and
        // no extra checkpoint is forced. target must not be null, because equals is called on it.
        if (target.equals(this.avoidanceTarget) && this.avoidanceExpiresAtTick == expiresAtTick) {
            return;
        }

        this.avoidanceTarget = target;
        this.avoidanceExpiresAtTick = expiresAtTick;
        this.materialRevision++;
    }

    void clearAvoidanceTarget() {
        // If the state is already clear it is left alone, so the revision does not move.
        if (this.avoidanceTarget == null && this.avoidanceExpiresAtTick == 0L) {
            return;
        }

        this.avoidanceTarget = null;
        this.avoidanceExpiresAtTick = 0L;
        this.materialRevision++;
    }

    void clearExpiredAvoidance(long currentTick) {
        // Expiry is inclusive: a target expiring at tick 500 is cleared when currentTick is 500.
        if (this.avoidanceTarget != null && currentTick >= this.avoidanceExpiresAtTick) {
            this.clearAvoidanceTarget();
        }
    }

    boolean isNearAvoidanceTarget(class_243 shipPos, double distanceBlocks) {
        // Squared distances are compared to avoid a square root: with distanceBlocks 4, a ship 3
        // blocks away (9 ≤ 16) counts as near.
        return this.avoidanceTarget != null && shipPos.method_1025(this.avoidanceTarget) <= distanceBlocks * distanceBlocks;
    }

    /**
     * Returns true when the revision changed since the last markCheckpoint, when no checkpoint has
     * been made yet, when intervalTicks have passed, or when the ship has moved at least
     * distanceBlocks from the last checkpoint position. With an interval of 200 and a last
     * checkpoint at 1000, tick 1200 returns true. The distance test is skipped if either position
     * is null.
     */
    boolean shouldCheckpoint(long currentTick, @Nullable class_243 currentPos, long intervalTicks, double distanceBlocks) {
        if (this.materialRevision != this.checkpointRevision || this.lastCheckpointTick == Long.MIN_VALUE) {
            return true;
        }

        if (currentTick - this.lastCheckpointTick >= intervalTicks) {
            return true;
        }

        return currentPos != null
            && this.lastCheckpointPos != null
            && currentPos.method_1025(this.lastCheckpointPos) >= distanceBlocks * distanceBlocks;
    }

    /**
     * Stores the current revision, tick and position, so shouldCheckpoint measures from this
     * point.
     */
    void markCheckpoint(long currentTick, @Nullable class_243 currentPos) {
        this.checkpointRevision = this.materialRevision;
        this.lastCheckpointTick = currentTick;
        this.lastCheckpointPos = currentPos;
    }

    /**
     * The first call starts the clock and returns false; later calls return true once graceTicks
     * have passed since it. clearMissingEntityGrace must be called when the entities reappear.
     */
    boolean missingEntityGraceExpired(long currentTick, long graceTicks) {
        if (this.missingEntitySinceTick == Long.MIN_VALUE) {
            this.missingEntitySinceTick = currentTick;
            return false;
        }

        return currentTick - this.missingEntitySinceTick >= graceTicks;
    }

    void clearMissingEntityGrace() {
        this.missingEntitySinceTick = Long.MIN_VALUE;
    }
}
