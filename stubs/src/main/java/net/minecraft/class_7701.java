// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: resource/featuretoggle/FeatureFlags
public class class_7701 {
    public static final class_7699 field_40182 = new class_7699();  // VANILLA_FEATURES
}
