// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Widget, a positioned screen
// part; a plain host type with only the members the mod uses, written from the mod's calls.
package net.minecraft;

public interface class_8021 {
    int method_46426();  // getX
    int method_46427();  // getY
    void method_48229(int x, int y);  // setPosition
}
