// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/HeightLimitView
public interface class_5539 {
    int method_31607();  // getBottomY
    int method_31600();  // getTopY

    default boolean method_31606(class_2338 pos) {  // isOutOfHeightLimit
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }
}
