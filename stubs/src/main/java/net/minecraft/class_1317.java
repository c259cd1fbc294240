// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// yarn: entity/SpawnRestriction: where and when each entity type may spawn.
public class class_1317 {
    private record Entry(class_9168 location, class_2902.class_2903 heightmap, class_1317.class_4306<?> predicate) {
    }

    private static final Map<class_1299<?>, Entry> RESTRICTIONS = new HashMap<>();

    public static <T extends class_1308> void method_20637(class_1299<T> arg0, class_9168 arg1, class_2902.class_2903 arg2, class_1317.class_4306<T> arg3) {  // register
        if (RESTRICTIONS.put(arg0, new Entry(arg1, arg2, arg3)) != null) throw new IllegalStateException("Restriction already registered for " + arg0);
    }

    // yarn: entity/SpawnRestriction$SpawnPredicate
    @FunctionalInterface
    public interface class_4306<T extends class_1297> {
        boolean test(class_1299<T> type, class_5425 world, class_3730 spawnReason, class_2338 pos, class_5819 random);
    }
}
