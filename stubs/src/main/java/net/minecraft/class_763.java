// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ItemModels; every stack gets
// the one empty baked model. A plain host class written from the mod's calls.
package net.minecraft;

public class class_763 {
    private static final class_1087 EMPTY = new class_1087() { };

    public class_1087 method_3308(class_1799 stack) { return EMPTY; }  // getModel
}
