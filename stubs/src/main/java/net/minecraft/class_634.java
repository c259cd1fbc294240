// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientPlayNetworkHandler, the
// client's connection; the player list has the local player only, with the default skin. A plain
// host class written from the mod's calls.
package net.minecraft;

import java.util.UUID;

public class class_634 {
    private final class_310 client;

    public class_634(class_310 client) {
        this.client = client;
    }

    public class_640 method_2871(UUID uuid) {  // getPlayerListEntry
        class_746 player = this.client.field_1724;
        if (player == null || !player.method_5667().equals(uuid)) {
            return null;
        }
        return new class_640(class_1068.method_4648(uuid));
    }
}
