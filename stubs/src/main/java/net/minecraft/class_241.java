// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/Vec2f
public class class_241 {
    final float x;
    final float y;

    public class_241(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
