// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: component/type/DyedColorComponent
public record class_9282(int rgb, boolean showInTooltip) {
    public static int method_57470(class_1799 arg0, int arg1) {  // getColor
        class_9282 dyed = arg0.method_57824(class_9334.field_49644);
        return dyed != null ? dyed.rgb | 0xFF000000 : arg1;
    }
}
