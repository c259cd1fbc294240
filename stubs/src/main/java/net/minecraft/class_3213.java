// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

// yarn: entity/boss/ServerBossBar: the players who see it.
public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
    }

    public void method_14088(class_3222 arg0) { players.add(arg0); }  // addPlayer
    public void method_14094() { players.clear(); }  // clearPlayers
    /**
     * The live set, unlike Minecraft's read-only view.
     */
    public Set<class_3222> getPlayers() { return players; }
}
