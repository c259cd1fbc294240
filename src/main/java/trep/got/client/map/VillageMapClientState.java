/*
 * Holds the latest village list from a VillageMapPayload for client code to read. apply swaps the
 * list in on the client's executor, and clear resets it to an empty list immediately.
 */
package trep.got.client.map;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.network.VillageMapPayload;

@Environment(EnvType.CLIENT)
public final class VillageMapClientState {
    private static List<VillageMapPayload.Entry> villages = List.of();

    private VillageMapClientState() {
    }

    public static void apply(VillageMapPayload payload, class_310 client) {
        client.execute(() -> villages = payload.villages());
    }

    public static List<VillageMapPayload.Entry> getVillages() {
        return villages;
    }

    public static void clear() {
        villages = List.of();
    }
}
