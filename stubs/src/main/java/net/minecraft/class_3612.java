// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: fluid/Fluids
public class class_3612 {
    public static final class_3609 field_15910 = new class_3609();  // WATER
}
