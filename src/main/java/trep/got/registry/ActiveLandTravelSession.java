/*
 * Tracks one player's land journey between two castles. It holds the cart, horse and driver
 * entities by UUID, the voyage ids, and the radius around arrivalCenter that counts as arrival.
 * fromPersisted and toPersisted convert to and from the saved record, which carries only the
 * constructor fields. The path nodes, repath tick, debug tick and missing-entity timer are
 * runtime-only and start fresh after a load. The path fields are package-visible so other code in
 * the package reads and writes them directly.
 */
package trep.got.registry;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

import trep.got.voyage.VoyageWorldState;

final class ActiveLandTravelSession {
    private final class_5321<class_1937> dimension;
    private final UUID playerUuid;
    private final String voyageId;
    private final String voyageTag;
    private final UUID cartUuid;
    private final UUID horseUuid;
    /**
     * May be null; it is passed through to the saved record unchanged.
     */
    @Nullable
    private final UUID secondaryHorseUuid;
    private final UUID driverUuid;
    private final String sourceCastleId;
    private final String destinationCastleId;
    private final class_243 arrivalCenter;
    private final int arrivalRadiusBlocks;
    /**
     * Starts as an immutable empty list, so code must assign a new list rather than add to it.
     * currentPathIndex points into that list, and nextRepathTick is 0 until it is set.
     */
    List<class_243> currentPathNodes = List.of();
    int currentPathIndex;
    long nextRepathTick;
    private long nextDebugLogTick;
    /**
     * Long.MIN_VALUE means no entity has been reported missing since the last clear.
     */
    private long missingEntitySinceTick = Long.MIN_VALUE;

    ActiveLandTravelSession(
        class_5321<class_1937> dimension,
        UUID playerUuid,
        String voyageId,
        String voyageTag,
        UUID cartUuid,
        UUID horseUuid,
        @Nullable UUID secondaryHorseUuid,
        UUID driverUuid,
        String sourceCastleId,
        String destinationCastleId,
        class_243 arrivalCenter,
        int arrivalRadiusBlocks
    ) {
        this.dimension = dimension;
        this.playerUuid = playerUuid;
        this.voyageId = voyageId;
        this.voyageTag = voyageTag;
        this.cartUuid = cartUuid;
        this.horseUuid = horseUuid;
        this.secondaryHorseUuid = secondaryHorseUuid;
        this.driverUuid = driverUuid;
        this.sourceCastleId = sourceCastleId;
        this.destinationCastleId = destinationCastleId;
        this.arrivalCenter = arrivalCenter;
        this.arrivalRadiusBlocks = arrivalRadiusBlocks;
    }

    static ActiveLandTravelSession fromPersisted(class_5321<class_1937> dimension, VoyageWorldState.PersistedLandTravelSession persisted) {
        return new ActiveLandTravelSession(
            dimension,
            persisted.playerUuid(),
            persisted.voyageId(),
            persisted.voyageTag(),
            persisted.cartUuid(),
            persisted.horseUuid(),
            persisted.secondaryHorseUuid(),
            persisted.driverUuid(),
            persisted.sourceCastleId(),
            persisted.destinationCastleId(),
            persisted.arrivalCenter(),
            persisted.arrivalRadiusBlocks()
        );
    }

    /**
     * The dimension is not saved; fromPersisted takes it as a separate argument, so the caller
     * must keep track of which dimension the record belongs to.
     */
    VoyageWorldState.PersistedLandTravelSession toPersisted() {
        return new VoyageWorldState.PersistedLandTravelSession(
            this.playerUuid,
            this.voyageId,
            this.voyageTag,
            this.cartUuid,
            this.horseUuid,
            this.secondaryHorseUuid,
            this.driverUuid,
            this.sourceCastleId,
            this.destinationCastleId,
            this.arrivalCenter,
            this.arrivalRadiusBlocks
        );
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

    String voyageTag() {
        return this.voyageTag;
    }

    UUID cartUuid() {
        return this.cartUuid;
    }

    UUID horseUuid() {
        return this.horseUuid;
    }

    @Nullable
    UUID secondaryHorseUuid() {
        return this.secondaryHorseUuid;
    }

    UUID driverUuid() {
        return this.driverUuid;
    }

    class_243 arrivalCenter() {
        return this.arrivalCenter;
    }

    int arrivalRadiusBlocks() {
        return this.arrivalRadiusBlocks;
    }

    long nextDebugLogTick() {
        return this.nextDebugLogTick;
    }

    void scheduleNextDebugLogTick(long tick) {
        this.nextDebugLogTick = tick;
    }

    /**
     * The first call only records the tick and returns false; later calls return true once
     * graceTicks have passed since that first call. With a first miss at tick 100 and a grace of
     * 40, a call at 139 returns false and a call at 140 returns true. clearMissingEntityGrace must
     * be called once the entities are found, or a later miss is measured from the old start.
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
