/*
 * Keeps at most one sea voyage session and at most one overland travel session per player UUID,
 * and converts both maps to and from class_2487 compounds. get looks the state up through the
 * world's method_17983 by STATE_ID, and TYPE supplies the no-argument constructor and fromNbt. The
 * put and remove methods change the maps and call method_80 only when the stored content actually
 * changes. method_75 writes the two maps as lists under "sessions" and "land_sessions", and
 * fromNbt rebuilds them from the same keys. The land record reuses the voyage record's vector
 * helpers, so both store positions the same way.
 */
package trep.got.voyage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

public final class VoyageWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.voyages";

    /**
     * Bundles the no-argument constructor and fromNbt with class_4284.field_45077, so get can
     * either create the state or load it under STATE_ID.
     */
    private static final class_18.class_8645<VoyageWorldState> TYPE = new class_18.class_8645<>(VoyageWorldState::new, VoyageWorldState::fromNbt, class_4284.field_45077);

    /**
     * Keyed by each session's playerUuid, so a player has at most one voyage session;
     * LinkedHashMap keeps insertion order, and method_75 writes the list in that order.
     */
    private final Map<UUID, PersistedVoyageSession> sessions = new LinkedHashMap<>();
    /**
     * Kept apart from sessions, so the same player can hold a voyage session and a land session at
     * the same time.
     */
    private final Map<UUID, PersistedLandTravelSession> landSessions = new LinkedHashMap<>();

    public static VoyageWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public Map<UUID, PersistedVoyageSession> sessions() {
        // Returns an unmodifiable snapshot, so callers cannot edit the state through it and later
        // puts or removes do not show up in it; Map.copyOf does not promise to keep the
        // LinkedHashMap order.
        return Map.copyOf(this.sessions);
    }

    public Map<UUID, PersistedLandTravelSession> landSessions() {
        // Same snapshot behaviour as sessions().
        return Map.copyOf(this.landSessions);
    }

    public void put(PersistedVoyageSession session) {
        // Records compare field by field, so putting a session equal to the stored one returns
        // early and skips method_80; any differing field, such as an advanced waypointIndex,
        // replaces the entry.
        if (session.equals(this.sessions.get(session.playerUuid()))) {
            return;
        }
        this.sessions.put(session.playerUuid(), session);
        this.method_80();
    }

    public void putLand(PersistedLandTravelSession session) {
        // Same early return as put, applied to the land map only.
        if (session.equals(this.landSessions.get(session.playerUuid()))) {
            return;
        }
        this.landSessions.put(session.playerUuid(), session);
        this.method_80();
    }

    public void remove(UUID playerUuid) {
        // Map.remove returns null when the player had no voyage session, so removing an absent
        // player does not call method_80.
        if (this.sessions.remove(playerUuid) != null) {
            this.method_80();
        }
    }

    public void removeLand(UUID playerUuid) {
        // Only touches the land map; a voyage session for the same player stays.
        if (this.landSessions.remove(playerUuid) != null) {
            this.method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 sessionList = new class_2499();
        for (PersistedVoyageSession session : this.sessions.values()) {
            sessionList.add(session.toNbt());
        }
        nbt.method_10566("sessions", sessionList);

        class_2499 landSessionList = new class_2499();
        for (PersistedLandTravelSession session : this.landSessions.values()) {
            landSessionList.add(session.toNbt());
        }
        nbt.method_10566("land_sessions", landSessionList);
        return nbt;
    }

    private static VoyageWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        // Fills the maps directly instead of through put, so loading makes no method_80 call;
        // entries are not checked, and when two compounds share a player_uuid the later one wins.
        VoyageWorldState state = new VoyageWorldState();

        class_2499 sessionList = nbt.method_10554("sessions", 10);
        for (int index = 0; index < sessionList.size(); index++) {
            PersistedVoyageSession session = PersistedVoyageSession.fromNbt(sessionList.method_10602(index));
            state.sessions.put(session.playerUuid(), session);
        }

        class_2499 landSessionList = nbt.method_10554("land_sessions", 10);
        for (int index = 0; index < landSessionList.size(); index++) {
            PersistedLandTravelSession session = PersistedLandTravelSession.fromNbt(landSessionList.method_10602(index));
            state.landSessions.put(session.playerUuid(), session);
        }

        return state;
    }

    /**
     * One player's voyage: the route waypoints with the current waypointIndex and speed, the
     * arrival area, and an optional temporary avoidance target with the tick it expires.
     */
    public record PersistedVoyageSession(
        UUID playerUuid,
        String voyageId,
        String voyageTag,
        UUID shipUuid,
        UUID captainUuid,
        String sourceCastleId,
        String destinationCastleId,
        List<class_243> waypoints,
        class_243 arrivalCenter,
        int arrivalRadiusBlocks,
        int waypointIndex,
        double currentSpeed,
        @Nullable class_243 avoidanceTarget,
        long avoidanceExpiresAtTick
    ) {
        /**
         * Every field is written under a snake_case key; avoidance_target is written only when
         * non-null, while avoidance_expires_at_tick is always written.
         */
        public class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_25927("player_uuid", this.playerUuid);
            nbt.method_10582("voyage_id", this.voyageId);
            nbt.method_10582("voyage_tag", this.voyageTag);
            nbt.method_25927("ship_uuid", this.shipUuid);
            nbt.method_25927("captain_uuid", this.captainUuid);
            nbt.method_10582("source_castle_id", this.sourceCastleId);
            nbt.method_10582("destination_castle_id", this.destinationCastleId);
            nbt.method_10566("waypoints", writeVecList(this.waypoints));
            nbt.method_10566("arrival_center", writeVec(this.arrivalCenter));
            nbt.method_10569("arrival_radius_blocks", this.arrivalRadiusBlocks);
            nbt.method_10569("waypoint_index", this.waypointIndex);
            nbt.method_10549("current_speed", this.currentSpeed);
            if (this.avoidanceTarget != null) {
                nbt.method_10566("avoidance_target", writeVec(this.avoidanceTarget));
            }
            nbt.method_10544("avoidance_expires_at_tick", this.avoidanceExpiresAtTick);
            return nbt;
        }

        /**
         * Reads the keys written by toNbt; current_speed falls back to 0.0 when absent, and
         * avoidance_target falls back to null unless method_10573 reports it, so a session saved
         * without a target reloads with a null one.
         */
        public static PersistedVoyageSession fromNbt(class_2487 nbt) {
            return new PersistedVoyageSession(
                nbt.method_25926("player_uuid"),
                nbt.method_10558("voyage_id"),
                nbt.method_10558("voyage_tag"),
                nbt.method_25926("ship_uuid"),
                nbt.method_25926("captain_uuid"),
                nbt.method_10558("source_castle_id"),
                nbt.method_10558("destination_castle_id"),
                readVecList(nbt.method_10554("waypoints", 10)),
                readVec(nbt.method_10562("arrival_center")),
                nbt.method_10550("arrival_radius_blocks"),
                nbt.method_10550("waypoint_index"),
                nbt.method_10545("current_speed") ? nbt.method_10574("current_speed") : 0.0D,
                nbt.method_10573("avoidance_target", 10) ? readVec(nbt.method_10562("avoidance_target")) : null,
                nbt.method_10537("avoidance_expires_at_tick")
            );
        }

        /**
         * Stores field_1352, field_1351 and field_1350 under x, y and z; it is package-visible so
         * PersistedLandTravelSession writes arrival_center in the same layout.
         */
        static class_2487 writeVec(class_243 vec) {
            class_2487 nbt = new class_2487();
            nbt.method_10549("x", vec.field_1352);
            nbt.method_10549("y", vec.field_1351);
            nbt.method_10549("z", vec.field_1350);
            return nbt;
        }

        /**
         * Inverse of writeVec: the x, y and z keys are passed to the class_243 constructor in that
         * order.
         */
        static class_243 readVec(class_2487 nbt) {
            return new class_243(
                nbt.method_10574("x"),
                nbt.method_10574("y"),
                nbt.method_10574("z")
            );
        }

        /**
         * Keeps the list order, so waypointIndex still points at the same waypoint after a reload.
         */
        private static class_2499 writeVecList(List<class_243> vectors) {
            class_2499 list = new class_2499();
            for (class_243 vec : vectors) {
                list.add(writeVec(vec));
            }
            return list;
        }

        private static List<class_243> readVecList(class_2499 list) {
            // Presized to the list length; the List.copyOf result is unmodifiable, so loaded
            // waypoints cannot be changed through the record.
            ArrayList<class_243> vectors = new ArrayList<>(list.size());
            for (int index = 0; index < list.size(); index++) {
                vectors.add(readVec(list.method_10602(index)));
            }
            return List.copyOf(vectors);
        }
    }

    /**
     * Overland counterpart of a voyage session: a cart, a horse, an optional second horse and a
     * driver bound for a destination castle, with no route, speed or avoidance data.
     */
    public record PersistedLandTravelSession(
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
        /**
         * secondary_horse_uuid is written only when present, and arrival_center uses
         * PersistedVoyageSession.writeVec, so both record kinds share the vector format.
         */
        public class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_25927("player_uuid", this.playerUuid);
            nbt.method_10582("voyage_id", this.voyageId);
            nbt.method_10582("voyage_tag", this.voyageTag);
            nbt.method_25927("cart_uuid", this.cartUuid);
            nbt.method_25927("horse_uuid", this.horseUuid);
            if (this.secondaryHorseUuid != null) {
                nbt.method_25927("secondary_horse_uuid", this.secondaryHorseUuid);
            }
            nbt.method_25927("driver_uuid", this.driverUuid);
            nbt.method_10582("source_castle_id", this.sourceCastleId);
            nbt.method_10582("destination_castle_id", this.destinationCastleId);
            nbt.method_10566("arrival_center", PersistedVoyageSession.writeVec(this.arrivalCenter));
            nbt.method_10569("arrival_radius_blocks", this.arrivalRadiusBlocks);
            return nbt;
        }

        /**
         * secondary_horse_uuid is read only when method_25928 reports it and is null otherwise,
         * which matches the conditional write in toNbt.
         */
        public static PersistedLandTravelSession fromNbt(class_2487 nbt) {
            return new PersistedLandTravelSession(
                nbt.method_25926("player_uuid"),
                nbt.method_10558("voyage_id"),
                nbt.method_10558("voyage_tag"),
                nbt.method_25926("cart_uuid"),
                nbt.method_25926("horse_uuid"),
                nbt.method_25928("secondary_horse_uuid") ? nbt.method_25926("secondary_horse_uuid") : null,
                nbt.method_25926("driver_uuid"),
                nbt.method_10558("source_castle_id"),
                nbt.method_10558("destination_castle_id"),
                PersistedVoyageSession.readVec(nbt.method_10562("arrival_center")),
                nbt.method_10550("arrival_radius_blocks")
            );
        }
    }
}
