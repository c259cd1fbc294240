/*
 * Keeps a saved, per-world table of pending castle ownerships, one record per castle id. Callers
 * get the single instance through get(world), read entries with get(castleId), and change them
 * only through put and remove. Those two methods bump the revision and call method_80 so the state
 * gets saved. Saving writes every record into an "entries" list, and fromNbt rebuilds the map from
 * that list.
 */
package trep.got.castle;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class PendingCastleOwnershipWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.pending_castle_ownership";

    /**
     * The no-arg constructor supplies an empty state when nothing is stored yet; fromNbt rebuilds
     * one from saved data.
     */
    private static final class_18.class_8645<PendingCastleOwnershipWorldState> TYPE = new class_18.class_8645<>(
            PendingCastleOwnershipWorldState::new,
            PendingCastleOwnershipWorldState::fromNbt,
            class_4284.field_45077);

    /**
     * Insertion-ordered, so entries are written back in first-added order; replacing a castle's
     * record keeps its position.
     */
    private final Map<String, PendingCastleOwnership> ownershipByCastleId = new LinkedHashMap<>();
    /**
     * Counts changes that took effect; it is not written to NBT, so a freshly loaded state starts
     * again at zero.
     */
    private long revision;

    public static PendingCastleOwnershipWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public PendingCastleOwnership get(String castleId) {
        return ownershipByCastleId.get(castleId);
    }

    public long getRevision() {
        return revision;
    }

    /**
     * Null records, blank ids and records equal field by field to the stored one are ignored, so
     * putting the same record twice raises the revision only once.
     */
    public void put(PendingCastleOwnership ownership) {
        if (ownership == null || ownership.castleId().isBlank()) {
            return;
        }
        if (ownership.equals(ownershipByCastleId.get(ownership.castleId()))) {
            return;
        }
        ownershipByCastleId.put(ownership.castleId(), ownership);
        revision++;
        method_80();
    }

    public void remove(String castleId) {
        // Revision and save flag change only when an entry was actually present; an unknown id is
        // a no-op.
        if (ownershipByCastleId.remove(castleId) != null) {
            revision++;
            method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 entries = new class_2499();
        for (PendingCastleOwnership ownership : ownershipByCastleId.values()) {
            entries.add(ownership.toNbt());
        }
        nbt.method_10566("entries", entries);
        return nbt;
    }

    /**
     * Blank castle ids are skipped, and when two entries share an id the later one overwrites the
     * earlier.
     */
    private static PendingCastleOwnershipWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        PendingCastleOwnershipWorldState state = new PendingCastleOwnershipWorldState();
        class_2499 entries = nbt.method_10554("entries", 10);
        for (int index = 0; index < entries.size(); index++) {
            PendingCastleOwnership ownership = PendingCastleOwnership.fromNbt(entries.method_10602(index));
            if (!ownership.castleId().isBlank()) {
                state.ownershipByCastleId.put(ownership.castleId(), ownership);
            }
        }
        return state;
    }

    public record PendingCastleOwnership(
            String castleId,
            String ownerPlayerUuid,
            String ownerKingdomId,
            String ownerHouseId,
            String ownerReligionId,
            String lordName,
            long raidEndsAtTick) {

        /**
         * Nulls become "" and a negative raid end tick is clamped, e.g. -20 becomes 0, so put's
         * blank-id check never meets a null.
         */
        public PendingCastleOwnership {
            castleId = castleId == null ? "" : castleId;
            ownerPlayerUuid = ownerPlayerUuid == null ? "" : ownerPlayerUuid;
            ownerKingdomId = ownerKingdomId == null ? "" : ownerKingdomId;
            ownerHouseId = ownerHouseId == null ? "" : ownerHouseId;
            ownerReligionId = ownerReligionId == null ? "" : ownerReligionId;
            lordName = lordName == null ? "" : lordName;
            raidEndsAtTick = Math.max(0L, raidEndsAtTick);
        }

        public class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_10582("castle_id", castleId);
            nbt.method_10582("owner_player_uuid", ownerPlayerUuid);
            nbt.method_10582("owner_kingdom_id", ownerKingdomId);
            nbt.method_10582("owner_house_id", ownerHouseId);
            nbt.method_10582("owner_religion_id", ownerReligionId);
            nbt.method_10582("lord_name", lordName);
            nbt.method_10544("raid_ends_at_tick", raidEndsAtTick);
            return nbt;
        }

        public static PendingCastleOwnership fromNbt(class_2487 nbt) {
            return new PendingCastleOwnership(
                    nbt.method_10558("castle_id"),
                    nbt.method_10558("owner_player_uuid"),
                    nbt.method_10558("owner_kingdom_id"),
                    nbt.method_10558("owner_house_id"),
                    nbt.method_10558("owner_religion_id"),
                    nbt.method_10558("lord_name"),
                    nbt.method_10537("raid_ends_at_tick"));
        }
    }
}
