// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/SpawnLocationTypes
public class class_9169 {
    public static final class_9168 field_48745 = new class_9168() { };  // ON_GROUND
}
