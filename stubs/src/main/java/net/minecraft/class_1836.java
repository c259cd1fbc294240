// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: item/tooltip/TooltipType
public interface class_1836 {
    class_1836 BASIC = new class_1836() { };
}
