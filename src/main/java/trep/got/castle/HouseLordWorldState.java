/*
 * Per-world saved state that keeps a list of lord profiles and a lord cap for each house, keyed by
 * "kingdom|house". get() fetches or creates the instance through TYPE, which pairs the no-argument
 * constructor with fromNbt for loading. setLordCap and putLords return early on no-op changes;
 * otherwise they bump revision and call method_80, so readers can compare revisions to spot
 * updates. method_75 writes the houses as a list, and fromNbt reads it back, dropping houses with
 * a blank key or no lords.
 */
package trep.got.castle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

import trep.got.character.NpcAppearanceProfile;
import trep.got.character.NpcAttributeProfile;

public final class HouseLordWorldState extends class_18 {
    /**
     * get() passes this key to method_17924, so saved data is looked up under this exact string.
     */
    public static final String STATE_ID = "gotmod.house_lords";

    /**
     * The constructor supplies a fresh empty state, and fromNbt rebuilds one from saved data.
     */
    private static final class_18.class_8645<HouseLordWorldState> TYPE = new class_18.class_8645<>(
            HouseLordWorldState::new,
            HouseLordWorldState::fromNbt,
            class_4284.field_45077
    );

    /**
     * Insertion order is kept, so method_75 writes houses in the order they were first added. The
     * stored lists are immutable copies.
     */
    private final Map<String, List<HouseLordProfile>> lordsByHouseKey = new LinkedHashMap<>();
    /**
     * A cap can exist without lords through setLordCap, but method_75 iterates only
     * lordsByHouseKey, so such a cap is not written.
     */
    private final Map<String, Integer> lordCapsByHouseKey = new LinkedHashMap<>();
    /**
     * Rises by one on each effective change. method_75 does not save it, so a loaded state starts
     * again at 0.
     */
    private long revision;

    public static HouseLordWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    /**
     * A blank key from a null or blank id yields an empty list. The returned copy keeps callers
     * from altering the stored list.
     */
    public List<HouseLordProfile> getLords(String kingdomId, String houseId) {
        String key = houseKey(kingdomId, houseId);
        if (key.isBlank()) {
            return List.of();
        }
        return List.copyOf(this.lordsByHouseKey.getOrDefault(key, List.of()));
    }

    /**
     * Returns the stored cap if there is one, else the fallback, clamped to at least 0. For
     * example, an unknown house with fallback -2 gives 0.
     */
    public int getLordCap(String kingdomId, String houseId, int fallback) {
        String key = houseKey(kingdomId, houseId);
        if (key.isBlank()) {
            return Math.max(0, fallback);
        }
        return Math.max(0, this.lordCapsByHouseKey.getOrDefault(key, fallback));
    }

    public long getRevision() {
        return this.revision;
    }

    public void setLordCap(String kingdomId, String houseId, int cap) {
        String key = houseKey(kingdomId, houseId);
        if (key.isBlank()) {
            return;
        }
        int normalizedCap = Math.max(0, cap);
        // The default -1 can never equal a cap already clamped to 0 or more, so the first set for
        // a house always counts as a change.
        if (this.lordCapsByHouseKey.getOrDefault(key, -1) == normalizedCap) {
            return;
        }
        this.lordCapsByHouseKey.put(key, normalizedCap);
        this.revision++;
        method_80();
    }

    public void putLords(String kingdomId, String houseId, List<HouseLordProfile> lords) {
        String key = houseKey(kingdomId, houseId);
        if (key.isBlank()) {
            return;
        }
        // A null or empty list removes the house's lords but leaves its cap. Revision moves only
        // if an entry was actually removed.
        if (lords == null || lords.isEmpty()) {
            if (this.lordsByHouseKey.remove(key) != null) {
                this.revision++;
                method_80();
            }
            return;
        }
        List<HouseLordProfile> copiedLords = List.copyOf(lords);
        // List equality compares the records element by element, so resubmitting the same lords is
        // a no-op unless the house still has no cap.
        boolean lordsChanged = !copiedLords.equals(this.lordsByHouseKey.get(key));
        boolean capChanged = !this.lordCapsByHouseKey.containsKey(key);
        if (!lordsChanged && !capChanged) {
            return;
        }
        this.lordsByHouseKey.put(key, copiedLords);
        // The cap is seeded from the list size only when none exists. For example, a first put of
        // 3 lords sets cap 3, and a later put of 5 keeps cap 3.
        this.lordCapsByHouseKey.putIfAbsent(key, copiedLords.size());
        this.revision++;
        method_80();
    }

    /**
     * Searches linearly over a copy and returns the first exact, case-sensitive name match, or
     * null.
     */
    public HouseLordProfile findByName(String kingdomId, String houseId, String displayName) {
        if (displayName == null || displayName.isBlank()) {
            return null;
        }
        for (HouseLordProfile lord : this.getLords(kingdomId, houseId)) {
            if (displayName.equals(lord.displayName())) {
                return lord;
            }
        }
        return null;
    }

    /**
     * The empty string marks invalid ids, and every method here that builds a key returns early or
     * falls back on it.
     */
    public static String houseKey(String kingdomId, String houseId) {
        if (kingdomId == null || kingdomId.isBlank() || houseId == null || houseId.isBlank()) {
            return "";
        }
        return kingdomId + "|" + houseId;
    }

    /**
     * Builds a name-based UUID from kingdom, house and index, so the same inputs always give the
     * same UUID across loads.
     */
    public static UUID stableUuid(String kingdomId, String houseId, int index) {
        return UUID.nameUUIDFromBytes(("house_lord:" + kingdomId + ":" + houseId + ":" + index)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes one compound per house with lords. If a house has no cap, its list size is written
     * instead.
     */
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 houseList = new class_2499();

        for (Map.Entry<String, List<HouseLordProfile>> entry : this.lordsByHouseKey.entrySet()) {
            class_2487 houseNbt = new class_2487();
            houseNbt.method_10582("house_key", entry.getKey());
            houseNbt.method_10569("lord_cap", this.lordCapsByHouseKey.getOrDefault(entry.getKey(), entry.getValue().size()));

            class_2499 lordList = new class_2499();
            for (HouseLordProfile lord : entry.getValue()) {
                lordList.add(lord.toNbt());
            }
            houseNbt.method_10566("lords", lordList);
            houseList.add(houseNbt);
        }

        nbt.method_10566("houses", houseList);
        return nbt;
    }

    private static HouseLordWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        HouseLordWorldState state = new HouseLordWorldState();
        // Type id 10 selects compound elements in the list.
        class_2499 houseList = nbt.method_10554("houses", 10);

        for (int houseIndex = 0; houseIndex < houseList.size(); houseIndex++) {
            class_2487 houseNbt = houseList.method_10602(houseIndex);
            String houseKey = houseNbt.method_10558("house_key");
            if (houseKey.isBlank()) {
                continue;
            }

            int lordCap = houseNbt.method_10573("lord_cap", 3) ? houseNbt.method_10550("lord_cap") : 0;
            List<HouseLordProfile> lords = new ArrayList<>();
            class_2499 lordList = houseNbt.method_10554("lords", 10);
            for (int lordIndex = 0; lordIndex < lordList.size(); lordIndex++) {
                lords.add(HouseLordProfile.fromNbt(lordList.method_10602(lordIndex)));
            }
            // Houses whose lord list is empty are dropped, cap included.
            if (!lords.isEmpty()) {
                state.lordsByHouseKey.put(houseKey, List.copyOf(lords));
                state.lordCapsByHouseKey.put(houseKey, Math.max(lordCap, lords.size()));
            }
        }

        return state;
    }

    public record HouseLordProfile(
            String id,
            UUID uuid,
            String kingdomId,
            String houseId,
            String displayName,
            boolean leader,
            int index,
            NpcAttributeProfile attributes,
            String spouseId,
            UUID spouseUuid,
            String spouseDisplayName,
            NpcAttributeProfile spouseAttributes,
            NpcAppearanceProfile spouseAppearance
    ) {
        /**
         * Nulls become "" or EMPTY, and index is clamped to 0 or more before a missing uuid is
         * derived from it by stableUuid. spouseUuid stays nullable.
         */
        public HouseLordProfile {
            id = id == null ? "" : id;
            kingdomId = kingdomId == null ? "" : kingdomId;
            houseId = houseId == null ? "" : houseId;
            displayName = displayName == null ? "" : displayName;
            index = Math.max(0, index);
            uuid = uuid == null ? stableUuid(kingdomId, houseId, index) : uuid;
            attributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
            spouseId = spouseId == null ? "" : spouseId;
            spouseDisplayName = spouseDisplayName == null ? "" : spouseDisplayName;
            spouseAttributes = spouseAttributes == null ? NpcAttributeProfile.EMPTY : spouseAttributes;
            spouseAppearance = spouseAppearance == null ? NpcAppearanceProfile.EMPTY : spouseAppearance;
        }

        /**
         * Builds a lord with no spouse and empty attributes.
         */
        public HouseLordProfile(
                String id,
                UUID uuid,
                String kingdomId,
                String houseId,
                String displayName,
                boolean leader,
                int index
        ) {
            this(id, uuid, kingdomId, houseId, displayName, leader, index,
                    NpcAttributeProfile.EMPTY, "", null, "", NpcAttributeProfile.EMPTY,
                    NpcAppearanceProfile.EMPTY);
        }

        /**
         * A spouse counts only if both its id and display name are non-blank.
         */
        public boolean hasSpouse() {
            return !this.spouseId.isBlank() && !this.spouseDisplayName.isBlank();
        }

        public class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_10582("id", this.id);
            nbt.method_25927("uuid", this.uuid);
            nbt.method_10582("kingdom_id", this.kingdomId);
            nbt.method_10582("house_id", this.houseId);
            nbt.method_10582("display_name", this.displayName);
            nbt.method_10556("leader", this.leader);
            nbt.method_10569("index", this.index);
            nbt.method_10566("attributes", this.attributes.toNbt());
            nbt.method_10582("spouse_id", this.spouseId);
            // spouse_uuid is written only when present, and fromNbt restores null when the key is
            // absent.
            if (this.spouseUuid != null) {
                nbt.method_25927("spouse_uuid", this.spouseUuid);
            }
            nbt.method_10582("spouse_display_name", this.spouseDisplayName);
            nbt.method_10566("spouse_attributes", this.spouseAttributes.toNbt());
            nbt.method_10566("spouse_appearance", this.spouseAppearance.toNbt());
            return nbt;
        }

        /**
         * Missing attribute or appearance compounds fall back to EMPTY. A missing uuid passes
         * null, which the canonical constructor replaces with the stable UUID.
         */
        public static HouseLordProfile fromNbt(class_2487 nbt) {
            NpcAttributeProfile attributes = nbt.method_10573("attributes", 10)
                    ? NpcAttributeProfile.fromNbt(nbt.method_10562("attributes"))
                    : NpcAttributeProfile.EMPTY;
            NpcAttributeProfile spouseAttributes = nbt.method_10573("spouse_attributes", 10)
                    ? NpcAttributeProfile.fromNbt(nbt.method_10562("spouse_attributes"))
                    : NpcAttributeProfile.EMPTY;
            NpcAppearanceProfile spouseAppearance = nbt.method_10573("spouse_appearance", 10)
                    ? NpcAppearanceProfile.fromNbt(nbt.method_10562("spouse_appearance"))
                    : NpcAppearanceProfile.EMPTY;
            return new HouseLordProfile(
                    nbt.method_10558("id"),
                    nbt.method_25928("uuid") ? nbt.method_25926("uuid") : null,
                    nbt.method_10558("kingdom_id"),
                    nbt.method_10558("house_id"),
                    nbt.method_10558("display_name"),
                    nbt.method_10577("leader"),
                    nbt.method_10550("index"),
                    attributes,
                    nbt.method_10558("spouse_id"),
                    nbt.method_25928("spouse_uuid") ? nbt.method_25926("spouse_uuid") : null,
                    nbt.method_10558("spouse_display_name"),
                    spouseAttributes,
                    spouseAppearance
            );
        }
    }
}
