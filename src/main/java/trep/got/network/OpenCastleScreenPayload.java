/*
 * Sends the data for the castle screen: ten descriptive strings, four permission and ownership
 * flags, the settlement tier, level, settler count and capacity, the next-level requirement text
 * and a list of settler entries. The CODEC writes and reads these in one fixed order. The list
 * goes last, as a count followed by the entries; each SettlerEntry is written by its own write
 * method and rebuilt by read. readSettlerEntries returns an unmodifiable copy, so the receiver
 * cannot change a decoded payload's list.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Data needed to render the castle settler roster and settlement metrics.
 */
public record OpenCastleScreenPayload(
        String castleId,
        String castleName,
        String lordName,
        String kingdomId,
        String kingdomName,
        String houseId,
        String houseName,
        String religionId,
        String religionName,
        String tierName,
        boolean canAccessStorage,
        boolean canEditBanner,
        boolean settlementOwner,
        boolean foundedKingdom,
        String settlementTierId,
        int settlementLevel,
        int settlers,
        int settlerCapacity,
        String nextLevelRequirement,
        List<SettlerEntry> settlerEntries
) implements class_8710 {
    public static final class_8710.class_9154<OpenCastleScreenPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("agob", "open_castle_screen"));

    /**
     * Writer and reader must stay in step field by field. The ten leading strings are read by
     * position, so swapping two of them on one side swaps their values without any error.
     */
    public static final class_9139<class_9129, OpenCastleScreenPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                buf.method_10814(payload.castleId);
                buf.method_10814(payload.castleName);
                buf.method_10814(payload.lordName);
                buf.method_10814(payload.kingdomId);
                buf.method_10814(payload.kingdomName);
                buf.method_10814(payload.houseId);
                buf.method_10814(payload.houseName);
                buf.method_10814(payload.religionId);
                buf.method_10814(payload.religionName);
                buf.method_10814(payload.tierName);
                buf.method_52964(payload.canAccessStorage);
                buf.method_52964(payload.canEditBanner);
                buf.method_52964(payload.settlementOwner);
                buf.method_52964(payload.foundedKingdom);
                buf.method_10814(payload.settlementTierId);
                buf.method_10804(payload.settlementLevel);
                buf.method_10804(payload.settlers);
                buf.method_10804(payload.settlerCapacity);
                buf.method_10814(payload.nextLevelRequirement);
                // This count tells readSettlerEntries how many entries follow; for an empty list
                // only 0 is written.
                buf.method_10804(payload.settlerEntries.size());
                for (SettlerEntry entry : payload.settlerEntries) {
                    entry.write(buf);
                }
            },
            buf -> new OpenCastleScreenPayload(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_19772(),
                    readSettlerEntries(buf)
            )
    );

    /**
     * Reads the count, then decodes that many entries in sequence; for a count of 3 it reads three
     * entries and returns them as an unmodifiable list. List.copyOf rejects null elements, but
     * SettlerEntry.read always constructs a new entry.
     */
    private static List<SettlerEntry> readSettlerEntries(class_9129 buf) {
        int count = buf.method_10816();
        List<SettlerEntry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            entries.add(SettlerEntry.read(buf));
        }
        return List.copyOf(entries);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * One row of the settler roster: eight strings followed by the settler's tool stack.
     */
    public record SettlerEntry(
            String settlerId,
            String displayName,
            String optionId,
            String houseTextureId,
            String professionId,
            String professionDisplayName,
            String skillTierId,
            String skillTierDisplayName,
            class_1799 toolStack
    ) {
        /**
         * Private because only the outer CODEC calls it. read below must consume the same eight
         * strings in the same order before the stack.
         */
        private void write(class_9129 buf) {
            buf.method_10814(settlerId);
            buf.method_10814(displayName);
            buf.method_10814(optionId);
            buf.method_10814(houseTextureId);
            buf.method_10814(professionId);
            buf.method_10814(professionDisplayName);
            buf.method_10814(skillTierId);
            buf.method_10814(skillTierDisplayName);
            // The stack goes last, through the codec held in class_1799.field_48349, and read uses
            // the same field to decode it.
            class_1799.field_48349.encode(buf, toolStack);
        }

        private static SettlerEntry read(class_9129 buf) {
            return new SettlerEntry(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    class_1799.field_48349.decode(buf)
            );
        }
    }
}
