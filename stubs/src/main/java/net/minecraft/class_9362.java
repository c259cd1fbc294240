// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/MaceItem
public class class_9362 extends class_1792 {
    public class_9362(class_1792.class_1793 settings) {
        super(settings);
    }

    public static class_9424 method_58412() { return new class_9424(1.0F, 2); }  // createToolComponent

    /**
     * Unlike the game, gliding with an elytra does not rule out the extra damage here.
     */
    public static boolean method_58659(class_1309 arg0) { return arg0.field_6017 > 1.5F; }  // shouldDealAdditionalDamage (after a fall)
}
