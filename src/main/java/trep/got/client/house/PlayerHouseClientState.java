/*
 * Keeps the client's copy of player house data from a PlayerHouseStatePayload and answers lookups
 * by house id, by owner UUID, or by a kingdom and house pair. apply swaps in new unmodifiable
 * snapshots on the client thread through client.execute, so reads made before that task runs still
 * see the old data. clear resets all four static fields to empty at once, on whatever thread calls
 * it. Each field is replaced as a whole and never changed in place.
 */
package trep.got.client.house;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.network.PlayerHouseStatePayload;

@Environment(EnvType.CLIENT)
public final class PlayerHouseClientState {
    private static Map<String, PlayerHouseStatePayload.Entry> byHouseId = Map.of();
    private static Map<String, PlayerHouseStatePayload.Entry> byOwnerUuid = Map.of();
    private static List<PlayerHouseStatePayload.MemberEntry> members = List.of();
    private static List<PlayerHouseStatePayload.HouseLordEntry> houseLords = List.of();

    private PlayerHouseClientState() {
    }

    public static void apply(PlayerHouseStatePayload payload, class_310 client) {
        client.execute(() -> {
            // The merge function keeps the later entry when two share a house id, so the collector
            // does not throw on duplicates; entries A then B with id "x" leave B. A null key or
            // value still makes toUnmodifiableMap throw.
            byHouseId = payload.houses().stream().collect(Collectors.toUnmodifiableMap(
                    PlayerHouseStatePayload.Entry::houseId,
                    entry -> entry,
                    (left, right) -> right
            ));
            // The same last-wins rule applies by owner, so an owner listed with two houses maps
            // only to the later one, while byHouseId keeps both.
            byOwnerUuid = payload.houses().stream().collect(Collectors.toUnmodifiableMap(
                    PlayerHouseStatePayload.Entry::ownerUuid,
                    entry -> entry,
                    (left, right) -> right
            ));
            // List.copyOf gives unmodifiable lists and rejects null elements.
            members = List.copyOf(payload.members());
            houseLords = List.copyOf(payload.houseLords());
        });
    }

    /**
     * Runs at once, unlike apply, so an apply task already queued on the client will refill the
     * state after this returns.
     */
    public static void clear() {
        byHouseId = Map.of();
        byOwnerUuid = Map.of();
        members = List.of();
        houseLords = List.of();
    }

    public static PlayerHouseStatePayload.Entry getByHouseId(String houseId) {
        // A null id returns null without calling get, since these immutable maps throw on
        // get(null).
        return houseId == null ? null : byHouseId.get(houseId);
    }

    public static PlayerHouseStatePayload.Entry getByOwnerUuid(String ownerUuid) {
        return ownerUuid == null ? null : byOwnerUuid.get(ownerUuid);
    }

    public static List<PlayerHouseStatePayload.Entry> getAll() {
        // Built from byHouseId, so each distinct house id appears once, in no set order.
        return List.copyOf(byHouseId.values());
    }

    public static List<PlayerHouseStatePayload.MemberEntry> getMembers(String kingdomId, String houseId) {
        return members.stream()
                .filter(entry -> matches(entry.kingdomId(), entry.houseId(), kingdomId, houseId))
                .toList();
    }

    public static List<PlayerHouseStatePayload.HouseLordEntry> getHouseLords(String kingdomId, String houseId) {
        return houseLords.stream()
                .filter(entry -> matches(entry.kingdomId(), entry.houseId(), kingdomId, houseId))
                .toList();
    }

    /**
     * Both entry fields must be non-null and equal to the query, so a null kingdomId or houseId
     * argument matches nothing.
     */
    private static boolean matches(String entryKingdomId, String entryHouseId, String kingdomId, String houseId) {
        return entryKingdomId != null && entryKingdomId.equals(kingdomId)
                && entryHouseId != null && entryHouseId.equals(houseId);
    }
}
