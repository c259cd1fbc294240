// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SkinOptionsScreen, one of the option
// screens. A plain host class written from the mod's calls; rendering draws nothing.
package net.minecraft;

public class class_440 extends class_4667 {
    public class_440(class_437 parent, class_315 gameOptions) {
        super(parent, gameOptions, class_2561.method_43471("options.skinCustomisation.title"));
    }
}
