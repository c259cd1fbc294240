// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: component/type/CustomModelDataComponent
public record class_9280(int comp_2382) {  // value
    public static final class_9280 field_49307 = new class_9280(0);  // DEFAULT
}
