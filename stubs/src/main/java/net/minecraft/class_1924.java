// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

// yarn: world/EntityView
public interface class_1924 {
    List<class_1297> method_8333(class_1297 arg0, class_238 arg1, Predicate<? super class_1297> arg2);  // getOtherEntities
    <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> arg0, class_238 arg1, Predicate<? super T> arg2);  // getEntitiesByType
    List<? extends class_1657> method_18456();  // getPlayers

    default <T extends class_1297> List<T> method_8390(Class<T> arg0, class_238 arg1, Predicate<? super T> arg2) {  // getEntitiesByClass
        return method_18023(class_5575.method_31795(arg0), arg1, arg2);
    }

    default class_1657 method_18460(class_1297 arg0, double arg1) {  // getClosestPlayer
        class_1657 best = null;
        double bestDist = arg1 < 0 ? Double.MAX_VALUE : arg1 * arg1;
        for (class_1657 p : method_18456()) {
            // Skips arg0 itself; the game's version can return the passed player.
            if (p == arg0 || p.method_7325()) continue;
            double d = p.method_5858(arg0);
            if (d < bestDist) { best = p; bestDist = d; }
        }
        return best;
    }
}
