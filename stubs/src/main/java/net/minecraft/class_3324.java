// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// yarn: server/PlayerManager: the joined players and the operators (by profile id).
public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final java.util.Set<UUID> operators = new java.util.HashSet<>();

    /**
     * Gives a copy; the game's PlayerManager gives its live player list.
     */
    public List<class_3222> method_14571() { return List.copyOf(players); }  // getPlayerList

    public class_3222 method_14602(UUID arg0) {  // getPlayer
        for (class_3222 p : players) if (p.method_5667().equals(arg0)) return p;
        return null;
    }

    // The player joins: listed here and put in its world.
    public void onPlayerConnect(class_3222 player) {
        if (players.contains(player)) return;
        players.add(player);
        player.method_51469().method_8649(player);
    }

    public void addToOperators(com.mojang.authlib.GameProfile profile) { operators.add(profile.getId()); }
    public boolean isOperator(com.mojang.authlib.GameProfile profile) { return operators.contains(profile.getId()); }

    public void remove(class_3222 player) {
        players.remove(player);
        player.method_31472();
    }
}
