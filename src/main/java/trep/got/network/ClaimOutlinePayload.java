/*
 * Carries a list of claim records, each with a position, a radius, descriptive strings, a cooldown
 * and a nested list of structure boxes, and converts it to and from a buffer under the id
 * agob:claim_outlines. The writer lambda emits a claim count, then each claim's fields in
 * declaration order, then a structure count and each structure's fields. The reader lambda
 * consumes exactly that sequence, so any field that is added, removed or reordered must change
 * both lambdas together. Decoded lists are wrapped with List.copyOf, so a received payload's lists
 * cannot be modified.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClaimOutlinePayload(List<Entry> claims) implements class_8710 {
    /**
     * Namespaced identifier agob:claim_outlines paired with this record; method_56479 returns this
     * same constant.
     */
    public static final class_8710.class_9154<ClaimOutlinePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "claim_outlines"));

    public static final class_9139<class_9129, ClaimOutlinePayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                // The claim count comes first so the reader knows how many claim blocks follow; an
                // empty list writes just 0 and decodes to an empty list.
                buf.method_10804(payload.claims.size());
                for (Entry entry : payload.claims) {
                    buf.method_10814(entry.id());
                    buf.method_10807(entry.bannerPos());
                    buf.method_10804(entry.claimRadiusChunks());
                    buf.method_10814(entry.name());
                    buf.method_10814(entry.kingdomId());
                    buf.method_10814(entry.houseId());
                    buf.method_10814(entry.religionId());
                    buf.method_10814(entry.tier());
                    buf.method_10804(entry.cooldownSeconds());
                    // The structure count precedes the structures so each claim's nested list can
                    // be read back without a terminator.
                    buf.method_10804(entry.structures().size());
                    for (StructureEntry structure : entry.structures()) {
                        buf.method_10814(structure.id());
                        buf.method_10807(structure.minPos());
                        buf.method_10807(structure.maxPos());
                        buf.method_10814(structure.structurePath());
                        buf.method_10814(structure.ownerProfileId());
                        buf.method_10814(structure.ownerUuid());
                        buf.method_10814(structure.ownerName());
                    }
                }
            },
            buf -> {
                int size = buf.method_10816();
                // Pre-sizing from the received count only sets capacity; the loop below still
                // reads one full claim block per iteration.
                List<Entry> points = new ArrayList<>(size);
                for (int i = 0; i < size; ++i) {
                    String id = buf.method_19772();
                    class_2338 pos = buf.method_10811();
                    int radiusChunks = buf.method_10816();
                    String name = buf.method_19772();
                    String kingdomId = buf.method_19772();
                    String houseId = buf.method_19772();
                    String religionId = buf.method_19772();
                    String tier = buf.method_19772();
                    int cooldownSeconds = buf.method_10816();
                    int structureCount = buf.method_10816();
                    List<StructureEntry> structures = new ArrayList<>(structureCount);
                    for (int structureIndex = 0; structureIndex < structureCount; ++structureIndex) {
                        // Java evaluates constructor arguments left to right, so these reads
                        // follow the write order: id, minPos, maxPos, structurePath,
                        // ownerProfileId, ownerUuid, ownerName.
                        structures.add(new StructureEntry(
                                buf.method_19772(),
                                buf.method_10811(),
                                buf.method_10811(),
                                buf.method_19772(),
                                buf.method_19772(),
                                buf.method_19772(),
                                buf.method_19772()
                        ));
                    }
                    points.add(new Entry(id, pos, radiusChunks, name, kingdomId, houseId, religionId, tier, cooldownSeconds, List.copyOf(structures)));
                }
                return new ClaimOutlinePayload(List.copyOf(points));
            }
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(String id, class_2338 bannerPos, int claimRadiusChunks, String name, String kingdomId, String houseId, String religionId, String tier, int cooldownSeconds, List<StructureEntry> structures) {
        /**
         * A null structures list becomes an empty list and any other list is copied, so later
         * changes to the caller's list do not reach the record; List.copyOf also throws
         * NullPointerException on null elements.
         */
        public Entry {
            structures = structures == null ? List.of() : List.copyOf(structures);
        }
    }

    public record StructureEntry(String id, class_2338 minPos, class_2338 maxPos, String structurePath, String ownerProfileId, String ownerUuid, String ownerName) {
    }
}
