// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.function.Predicate;

// yarn: predicate/entity/EntityPredicates
public class class_1301 {
    public static final Predicate<class_1297> field_6155 = e -> !e.method_7325();  // EXCEPT_SPECTATOR
}
