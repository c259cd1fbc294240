/*
 * Sends a list of village map entries over the network. The encoder writes the entry count, then
 * for each entry five strings, the two world coordinates, the unlocked flag and an optional
 * resource id. The decoder reads the fields back in exactly that order, so both lambdas must
 * change together.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VillageMapPayload(List<Entry> villages) implements class_8710 {
    public static final class_8710.class_9154<VillageMapPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("agob", "village_map"));
    public static final class_9139<class_9129, VillageMapPayload> CODEC =
        class_8710.method_56484((value, buf) -> {
            buf.method_10804(value.villages.size());
            for (Entry v : value.villages) {
                buf.method_10814(v.id());
                buf.method_10814(v.name());
                buf.method_10814(v.boundCastleId());
                buf.method_10814(v.boundCastleName());
                buf.method_10814(v.kingdomId());
                buf.method_10804(v.worldX());
                buf.method_10804(v.worldZ());
                buf.method_52964(v.unlocked());
                // A presence flag comes before the resource id because the id may be null. A null
                // id writes false and nothing else, and the decoder then leaves resourceId null.
                buf.method_52964(v.resourceId() != null);
                if (v.resourceId() != null) {
                    buf.method_10812(v.resourceId());
                }
            }
        }, buf -> {
            int size = buf.method_10816();
            List<Entry> villages = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                String id = buf.method_19772();
                String name = buf.method_19772();
                String castleId = buf.method_19772();
                String castleName = buf.method_19772();
                String kingdomId = buf.method_19772();
                int wx = buf.method_10816();
                int wz = buf.method_10816();
                boolean unlocked = buf.readBoolean();
                boolean hasResource = buf.readBoolean();
                class_2960 resourceId = hasResource ? buf.method_10810() : null;
                villages.add(new Entry(id, name, castleId, castleName, kingdomId, wx, wz, unlocked, resourceId));
            }
            // List.copyOf returns an unmodifiable list, so receivers cannot add or remove villages
            // in the decoded payload.
            return new VillageMapPayload(List.copyOf(villages));
        });

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * One village: its own id and name, the castle it is bound to, its kingdom id, world X and Z,
     * whether it is unlocked, and a resource id that may be null.
     */
    public record Entry(
        String id,
        String name,
        String boundCastleId,
        String boundCastleName,
        String kingdomId,
        int worldX,
        int worldZ,
        boolean unlocked,
        class_2960 resourceId
    ) {}
}
