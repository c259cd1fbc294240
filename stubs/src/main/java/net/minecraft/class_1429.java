// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.UUID;

// yarn: entity/passive/AnimalEntity: breeding items and love.
public abstract class class_1429 extends class_1296 {
    private UUID lovingPlayer;

    protected class_1429(class_1299<? extends class_1429> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Always true here, unlike Minecraft, which checks the block below and the light level.
     */
    public static boolean method_20663(class_1299<? extends class_1429> arg0, class_1936 arg1, class_3730 arg2, class_2338 arg3, class_5819 arg4) { return true; }  // isValidNaturalSpawn

    public abstract boolean method_6481(class_1799 arg0);  // isBreedingItem
    public boolean method_6474(class_1429 arg0) { return arg0 != this && arg0.getClass() == getClass(); }  // canBreedWith
    public void setLovingPlayer(class_1657 player) { lovingPlayer = player == null ? null : player.method_5667(); }

    public class_3222 method_6478() {  // getLovingPlayer
        if (lovingPlayer == null || !(method_37908() instanceof class_3218 world)) return null;
        return world.method_14190(lovingPlayer) instanceof class_3222 p ? p : null;
    }

    public void method_49794(class_3218 arg0, class_1429 arg1, class_1296 arg2) {  // breed: places the child
        arg2.setBreedingAge(-24000);
        arg2.method_5808(method_23317(), method_23318(), method_23321(), 0.0F, 0.0F);
        arg0.method_8649(arg2);
    }
}
