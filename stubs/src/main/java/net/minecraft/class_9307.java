// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: component/type/BannerPatternsComponent
public record class_9307(List<class_9307.class_9308> comp_2428) {  // layers
    public static final class_9307 field_49404 = new class_9307(List.of());  // DEFAULT

    // yarn: component/type/BannerPatternsComponent$Layer
    public record class_9308(class_6880<class_2582> comp_2429, class_1767 comp_2430) {  // pattern, color
    }
}
