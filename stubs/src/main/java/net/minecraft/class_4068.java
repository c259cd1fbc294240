// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Drawable, something a screen
// renders; a plain host type written from the mod's calls. Rendering draws nothing.
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);  // render
}
