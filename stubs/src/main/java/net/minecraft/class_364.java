// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Element, the input side of a
// screen part; a plain host type with only the members the mod uses, written from the mod's calls.
package net.minecraft;

public interface class_364 {
    default void method_16014(double mouseX, double mouseY) { }  // mouseMoved
    default void method_25365(boolean focused) { }  // setFocused
    default boolean method_25400(char chr, int modifiers) { return false; }  // charTyped
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }  // mouseScrolled
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }  // mouseClicked
    default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }  // mouseDragged
    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }  // keyPressed
    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }  // mouseReleased
}
