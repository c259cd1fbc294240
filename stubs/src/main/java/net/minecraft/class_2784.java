// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/border/WorldBorder (a fixed square around the origin)
public class class_2784 {
    private final double radius = 29999984.0;

    public double method_11976() { return -radius; }  // getBoundWest
    public double method_11963() { return radius; }  // getBoundEast
    public double method_11958() { return -radius; }  // getBoundNorth
    public double method_11977() { return radius; }  // getBoundSouth

    public boolean method_61115(class_243 arg0) {  // contains
        return arg0.field_1352 >= -radius && arg0.field_1352 <= radius && arg0.field_1350 >= -radius && arg0.field_1350 <= radius;
    }
}
