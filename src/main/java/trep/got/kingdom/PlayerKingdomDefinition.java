/*
 * Immutable record of a player-created kingdom: owner UUID, kingdom id, display name, parent
 * kingdom id, castle id and house id, all as strings, with an NBT round trip through toNbt and
 * fromNbt.
 */
package trep.got.kingdom;

import net.minecraft.class_2487;

public record PlayerKingdomDefinition(
        String ownerUuid,
        String kingdomId,
        String displayName,
        String parentKingdomId,
        String castleId,
        String houseId
) {
    public PlayerKingdomDefinition {
        // Every null becomes an empty string, so no field is ever null; PlayerKingdomWorldState
        // uses isBlank on these to reject definitions without a kingdom id or owner.
        ownerUuid = ownerUuid == null ? "" : ownerUuid;
        kingdomId = kingdomId == null ? "" : kingdomId;
        displayName = displayName == null ? "" : displayName;
        parentKingdomId = parentKingdomId == null ? "" : parentKingdomId;
        castleId = castleId == null ? "" : castleId;
        houseId = houseId == null ? "" : houseId;
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("owner_uuid", ownerUuid);
        nbt.method_10582("kingdom_id", kingdomId);
        nbt.method_10582("display_name", displayName);
        nbt.method_10582("parent_kingdom_id", parentKingdomId);
        nbt.method_10582("castle_id", castleId);
        nbt.method_10582("house_id", houseId);
        return nbt;
    }

    public static PlayerKingdomDefinition fromNbt(class_2487 nbt) {
        // Missing keys read back as empty strings, so an incomplete compound still yields a
        // definition.
        return new PlayerKingdomDefinition(
                nbt.method_10558("owner_uuid"),
                nbt.method_10558("kingdom_id"),
                nbt.method_10558("display_name"),
                nbt.method_10558("parent_kingdom_id"),
                nbt.method_10558("castle_id"),
                nbt.method_10558("house_id")
        );
    }
}
