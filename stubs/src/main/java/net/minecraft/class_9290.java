// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: component/type/LoreComponent
public record class_9290(List<class_2561> comp_2400) {  // lines
    public static final class_9290 field_49340 = new class_9290(List.of());  // DEFAULT
}
