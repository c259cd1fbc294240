/*
 * Holds one player house as an immutable record and converts it to and from an NBT compound. The
 * compact constructor cleans every input: null strings become empty, the color array is copied,
 * and the member set is filtered and frozen. Because the public constructors and fromNbt all pass
 * through it, every instance has the same cleaned shape. toNbt writes each field under a fixed
 * snake_case key and fromNbt reads the same keys back, which lets PlayerHouseWorldState store a
 * list of these compounds.
 */
package trep.got.house;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

public record PlayerHouseDefinition(
    String ownerUuid,
    String houseId,
    String kingdomId,
    String lordHouseId,
    String displayName,
    int[] sigilColors,
    Set<String> memberUuids
) {
    /**
     * Convenience form for a house with no members yet; it passes an empty set through the compact
     * constructor.
     */
    public PlayerHouseDefinition(
        String ownerUuid,
        String houseId,
        String kingdomId,
        String lordHouseId,
        String displayName,
        int[] sigilColors
    ) {
        this(ownerUuid, houseId, kingdomId, lordHouseId, displayName, sigilColors, Set.of());
    }

    public PlayerHouseDefinition {
        ownerUuid = ownerUuid == null ? "" : ownerUuid;
        houseId = houseId == null ? "" : houseId;
        kingdomId = kingdomId == null ? "" : kingdomId;
        lordHouseId = lordHouseId == null ? "" : lordHouseId;
        displayName = displayName == null ? "" : displayName;
        // The array is copied here and again in the accessor, so callers cannot change the stored
        // colors. A null array becomes a zero-length one.
        sigilColors = Arrays.copyOf(sigilColors == null ? new int[0] : sigilColors, sigilColors == null ? 0 : sigilColors.length);

        // The owner is never listed as a member of their own house.
        LinkedHashSet<String> normalizedMembers = new LinkedHashSet<>();
        if (memberUuids != null) {
            for (String memberUuid : memberUuids) {
                // Null and blank ids are skipped. The owner check compares against the normalized
                // owner value assigned above.
                if (memberUuid == null || memberUuid.isBlank() || memberUuid.equals(ownerUuid)) {
                    continue;
                }
                normalizedMembers.add(memberUuid);
            }
        }

        // Set.copyOf returns an unmodifiable set whose iteration order is unspecified, so toNbt
        // may write members in any order.
        memberUuids = Set.copyOf(normalizedMembers);
    }

    @Override
    public int[] sigilColors() {
        return Arrays.copyOf(sigilColors, sigilColors.length);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("owner_uuid", ownerUuid);
        nbt.method_10582("house_id", houseId);
        nbt.method_10582("kingdom_id", kingdomId);
        nbt.method_10582("lord_house_id", lordHouseId);
        nbt.method_10582("display_name", displayName);
        nbt.method_10566("sigil_colors", new class_2495(sigilColors));
        class_2499 members = new class_2499();
        for (String memberUuid : memberUuids) {
            members.add(class_2519.method_23256(memberUuid));
        }
        // An empty member set still writes an empty list.
        nbt.method_10566("member_uuids", members);
        return nbt;
    }

    public static PlayerHouseDefinition fromNbt(class_2487 nbt) {
        LinkedHashSet<String> members = new LinkedHashSet<>();
        // Type 8 selects string elements. A compound without member_uuids loads with no members.
        class_2499 memberList = nbt.method_10554("member_uuids", 8);
        for (int index = 0; index < memberList.size(); index++) {
            String memberUuid = memberList.method_10608(index);
            if (!memberUuid.isBlank()) {
                members.add(memberUuid);
            }
        }

        // String keys that are missing read as empty, and a missing color array reads as
        // zero-length. The compact constructor then applies the same cleanup as for fresh values,
        // including dropping the owner from the members.
        return new PlayerHouseDefinition(
            nbt.method_10558("owner_uuid"),
            nbt.method_10558("house_id"),
            nbt.method_10558("kingdom_id"),
            nbt.method_10558("lord_house_id"),
            nbt.method_10558("display_name"),
            nbt.method_10561("sigil_colors"),
            members
        );
    }
}
