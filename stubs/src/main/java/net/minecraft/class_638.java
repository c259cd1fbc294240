// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClientWorld, the world as the
// client sees it: its entities are the ones added to it (as in any world stand-in), its players
// are the client players among them, and it ticks one when asked. A plain host class written
// from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 implements class_1920 {
    public class_638(class_5321<class_1937> registryKey) {
        super(registryKey, true);
    }

    public Iterable<class_1297> method_18112() { return this.iterateEntities(); }  // getEntities

    @Override
    public List<class_742> method_18456() {  // getPlayers
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : this.iterateEntities()) {
            if (entity instanceof class_742 player) {
                players.add(player);
            }
        }
        return players;
    }

    public void method_18646(class_1297 entity) { entity.method_5773(); }  // tickEntity

    @Override
    public class_1863 method_8433() {  // getRecipeManager
        // The server's recipes reach the client when it joins, as in single player.
        class_3222 player = net.fabricmc.fabric.impl.networking.LocalNetworking.connectedPlayer();
        return player != null && player.method_5682() != null ? player.method_5682().getRecipeManager() : super.method_8433();
    }
}
