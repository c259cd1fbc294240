/*
 * Persists every player house in the world's saved data and keeps the primary map from house id to
 * definition. It also keeps two reverse indexes, from owner id and from member id to house id. All
 * writes go through put and remove, which update housesById, rebuild both indexes from scratch,
 * bump revision and call method_80 so the change is saved. The indexes are never edited on their
 * own. Loading from NBT fills housesById directly and rebuilds the indexes once.
 */
package trep.got.house;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class PlayerHouseWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.player_houses";

    /**
     * Creates a fresh empty state when nothing is saved and uses fromNbt when saved data exists.
     */
    private static final class_18.class_8645<PlayerHouseWorldState> TYPE = new class_18.class_8645<>(
        PlayerHouseWorldState::new,
        PlayerHouseWorldState::fromNbt,
        class_4284.field_45077
    );

    private final Map<String, PlayerHouseDefinition> housesById = new LinkedHashMap<>();
    private final Map<String, String> houseIdByOwnerUuid = new LinkedHashMap<>();
    /**
     * If a player is listed as a member of several houses, the map holds the house that
     * rebuildIndexes visits last, which is the later one in housesById insertion order.
     */
    private final Map<String, String> houseIdByMemberUuid = new LinkedHashMap<>();
    /**
     * Incremented on every real change but never written to NBT, so it restarts at zero after a
     * load.
     */
    private long revision;

    /**
     * Returns the world's single instance, creating it through TYPE when the save has none.
     */
    public static PlayerHouseWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public Collection<PlayerHouseDefinition> getAll() {
        // Returns a snapshot, so callers cannot modify the map and do not see later changes.
        return List.copyOf(housesById.values());
    }

    public PlayerHouseDefinition getByHouseId(String houseId) {
        return houseId == null ? null : housesById.get(houseId);
    }

    public PlayerHouseDefinition getByOwnerUuid(String ownerUuid) {
        String houseId = ownerUuid == null ? null : houseIdByOwnerUuid.get(ownerUuid);
        return houseId == null ? null : housesById.get(houseId);
    }

    public PlayerHouseDefinition getByMemberUuid(String memberUuid) {
        String houseId = memberUuid == null ? null : houseIdByMemberUuid.get(memberUuid);
        return houseId == null ? null : housesById.get(houseId);
    }

    /**
     * Ownership wins over membership. For example, a player who owns house A and is listed in
     * house B resolves to A.
     */
    public PlayerHouseDefinition getByParticipantUuid(String playerUuid) {
        PlayerHouseDefinition owned = getByOwnerUuid(playerUuid);
        return owned != null ? owned : getByMemberUuid(playerUuid);
    }

    public long getRevision() {
        return revision;
    }

    public void put(PlayerHouseDefinition definition) {
        // Blank house or owner ids are rejected because both are used as map keys. fromNbt applies
        // the same filter to loaded entries.
        if (definition == null || definition.houseId().isBlank() || definition.ownerUuid().isBlank()) {
            return;
        }

        PlayerHouseDefinition existing = housesById.get(definition.houseId());
        // An identical definition is ignored, so a no-op update neither grows revision nor marks
        // the state for saving.
        if (hasSameContent(existing, definition)) {
            return;
        }

        // An owner holds only one house; drop their old one when the id changes.
        PlayerHouseDefinition previous = getByOwnerUuid(definition.ownerUuid());
        if (previous != null && !previous.houseId().equals(definition.houseId())) {
            // Example: owner X moves from house id a to b. House a is deleted before b is stored,
            // so the owner index then points only at b. If a different house already uses id b,
            // the put below replaces it outright.
            housesById.remove(previous.houseId());
        }

        housesById.put(definition.houseId(), definition);
        rebuildIndexes();
        revision++;
        method_80();
    }

    /**
     * Compares field by field because the record's generated equals compares the int array by
     * reference. Returns false when there is no existing house.
     */
    private static boolean hasSameContent(PlayerHouseDefinition first, PlayerHouseDefinition second) {
        return first != null
            && first.ownerUuid().equals(second.ownerUuid())
            && first.houseId().equals(second.houseId())
            && first.kingdomId().equals(second.kingdomId())
            && first.lordHouseId().equals(second.lordHouseId())
            && first.displayName().equals(second.displayName())
            && Arrays.equals(first.sigilColors(), second.sigilColors())
            && first.memberUuids().equals(second.memberUuids());
    }

    public void remove(String houseId) {
        if (houseId == null || houseId.isBlank()) {
            return;
        }
        // Only an actual removal triggers reindexing and a revision bump.
        if (housesById.remove(houseId) != null) {
            rebuildIndexes();
            revision++;
            method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (PlayerHouseDefinition definition : housesById.values()) {
            list.add(definition.toNbt());
        }
        nbt.method_10566("houses", list);
        return nbt;
    }

    private static PlayerHouseWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        PlayerHouseWorldState state = new PlayerHouseWorldState();
        // Type 10 selects compound elements. A missing list loads as no houses.
        class_2499 houses = nbt.method_10554("houses", 10);
        for (int index = 0; index < houses.size(); index++) {
            PlayerHouseDefinition definition = PlayerHouseDefinition.fromNbt(houses.method_10602(index));
            if (!definition.houseId().isBlank() && !definition.ownerUuid().isBlank()) {
                // A later entry with the same house id overwrites an earlier one.
                state.housesById.put(definition.houseId(), definition);
            }
        }
        state.rebuildIndexes();
        return state;
    }

    private void rebuildIndexes() {
        // Clearing first drops the entries of houses that were removed or replaced.
        houseIdByOwnerUuid.clear();
        houseIdByMemberUuid.clear();

        for (PlayerHouseDefinition definition : housesById.values()) {
            houseIdByOwnerUuid.put(definition.ownerUuid(), definition.houseId());
            for (String memberUuid : definition.memberUuids()) {
                // Repeats the definition's own member filtering, so every definition is indexed
                // the same way however it was built.
                if (!memberUuid.isBlank() && !memberUuid.equals(definition.ownerUuid())) {
                    houseIdByMemberUuid.put(memberUuid, definition.houseId());
                }
            }
        }
    }
}
