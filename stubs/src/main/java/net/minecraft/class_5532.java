// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ai/NoPenaltyTargeting: a random position within the given ranges.
public class class_5532 {
    /**
     * Never null here; the game's search can return null.
     */
    public static class_243 method_31510(class_1314 arg0, int arg1, int arg2) {  // find
        class_5819 r = arg0.method_59922();
        return arg0.method_19538().method_1031(r.method_39332(-arg1, arg1), r.method_39332(-arg2, arg2), r.method_39332(-arg1, arg1));
    }

    public static class_243 method_31511(class_1314 arg0, int arg1, int arg2, class_243 arg3) {  // findFrom: away from the given position
        class_243 away = arg0.method_19538().method_1020(arg3);
        class_243 dir = away.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : away.method_1029();
        return arg0.method_19538().method_1019(dir.method_1021(arg1)).method_1031(0, arg0.method_59922().method_39332(-arg2, arg2), 0);
    }
}
