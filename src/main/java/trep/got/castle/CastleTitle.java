/*
 * Holds a castle title and converts it to and from an NBT compound, storing the tier by its string
 * id.
 */
package trep.got.castle;

import net.minecraft.class_2487;

public record CastleTitle(String id, String castleId, String displayName, CastleTier tier) {
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", this.id);
        nbt.method_10582("castle_id", this.castleId);
        nbt.method_10582("display_name", this.displayName);
        nbt.method_10582("tier", this.tier.getId());
        return nbt;
    }

    public static CastleTitle fromNbt(class_2487 nbt) {
        // The tier goes back through CastleTier.byId, so an unrecognised tier string becomes
        // SETTLEMENT.
        return new CastleTitle(nbt.method_10558("id"), nbt.method_10558("castle_id"), nbt.method_10558("display_name"), CastleTier.byId(nbt.method_10558("tier")));
    }
}
