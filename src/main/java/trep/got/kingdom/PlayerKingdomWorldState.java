/*
 * Stores a world's player-created kingdoms as saved state, indexed both by kingdom id and by owner
 * UUID, and mirrors them into GotKingdoms as dynamic kingdoms. Loading only fills the two maps;
 * each call to get then registers every stored kingdom, and put and remove keep the registry in
 * step after that. Both of those mutating methods mark the state dirty so it is saved with the
 * world.
 */
package trep.got.kingdom;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

import trep.got.registry.GotKingdoms;

public final class PlayerKingdomWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.player_kingdoms";
    private static final class_18.class_8645<PlayerKingdomWorldState> TYPE =
            new class_18.class_8645<>(PlayerKingdomWorldState::new, PlayerKingdomWorldState::fromNbt, class_4284.field_45077);

    /**
     * Insertion-ordered, so kingdoms are listed and saved in the order they were first put.
     */
    private final Map<String, PlayerKingdomDefinition> kingdomsById = new LinkedHashMap<>();
    /**
     * Each owner maps to one kingdom id at most; put keeps this by replacing the owner's previous
     * kingdom.
     */
    private final Map<String, String> kingdomIdByOwnerUuid = new LinkedHashMap<>();

    public static PlayerKingdomWorldState get(class_3218 world) {
        PlayerKingdomWorldState state =
                world.method_17983().method_17924(TYPE, STATE_ID);
        // Runs on every fetch, because fromNbt only fills the maps and registration has to follow
        // loading.
        state.registerKnownKingdoms();
        return state;
    }

    public Collection<PlayerKingdomDefinition> getAll() {
        // A live view of the map, not a copy.
        return kingdomsById.values();
    }

    public PlayerKingdomDefinition getByKingdomId(String kingdomId) {
        return kingdomId == null ? null : kingdomsById.get(kingdomId);
    }

    public PlayerKingdomDefinition getByOwnerUuid(String ownerUuid) {
        String kingdomId = ownerUuid == null ? null : kingdomIdByOwnerUuid.get(ownerUuid);
        return kingdomId == null ? null : kingdomsById.get(kingdomId);
    }

    public void put(PlayerKingdomDefinition definition) {
        if (definition == null || definition.kingdomId().isBlank() || definition.ownerUuid().isBlank()) {
            return;
        }

        PlayerKingdomDefinition previous = getByOwnerUuid(definition.ownerUuid());
        // If the owner already had a kingdom under another id, that old definition is dropped; for
        // example, owner A with kingdom x putting kingdom y leaves only y stored for A.
        if (previous != null && !previous.kingdomId().equals(definition.kingdomId())) {
            kingdomsById.remove(previous.kingdomId());
        }
        kingdomsById.put(definition.kingdomId(), definition);
        kingdomIdByOwnerUuid.put(definition.ownerUuid(), definition.kingdomId());
        registerKingdom(definition);
        method_80();
    }

    public boolean remove(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return false;
        }

        PlayerKingdomDefinition removed = kingdomsById.remove(kingdomId);
        if (removed == null) {
            return false;
        }
        // Removes every owner entry that points at this kingdom, not just the first one.
        kingdomIdByOwnerUuid.values().removeIf(kingdomId::equals);
        GotKingdoms.unregisterDynamicKingdom(class_2960.method_12829(kingdomId));
        method_80();
        return true;
    }

    private void registerKnownKingdoms() {
        for (PlayerKingdomDefinition definition : kingdomsById.values()) {
            registerKingdom(definition);
        }
    }

    private static void registerKingdom(PlayerKingdomDefinition definition) {
        class_2960 kingdomId = class_2960.method_12829(definition.kingdomId());
        class_2960 parentKingdomId = class_2960.method_12829(definition.parentKingdomId());
        // An id that fails to parse leaves the definition stored and saved but not registered.
        if (kingdomId == null || parentKingdomId == null) {
            return;
        }
        GotKingdoms.registerDynamicKingdom(kingdomId, definition.displayName(), parentKingdomId);
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (PlayerKingdomDefinition definition : kingdomsById.values()) {
            list.add(definition.toNbt());
        }
        nbt.method_10566("kingdoms", list);
        return nbt;
    }

    private static PlayerKingdomWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        PlayerKingdomWorldState state = new PlayerKingdomWorldState();
        class_2499 kingdoms = nbt.method_10554("kingdoms", 10);
        for (int index = 0; index < kingdoms.size(); index++) {
            PlayerKingdomDefinition definition = PlayerKingdomDefinition.fromNbt(kingdoms.method_10602(index));
            // Skips definitions lacking a kingdom id or owner, the same ones put rejects; a later
            // entry with the same id or owner overwrites an earlier one.
            if (definition.kingdomId().isBlank() || definition.ownerUuid().isBlank()) {
                continue;
            }
            state.kingdomsById.put(definition.kingdomId(), definition);
            state.kingdomIdByOwnerUuid.put(definition.ownerUuid(), definition.kingdomId());
        }
        return state;
    }
}
