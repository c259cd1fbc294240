// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.function.Predicate;

// yarn: entity/projectile/ProjectileUtil
public class class_1675 {
    public static class_3966 method_18075(class_1297 arg0, class_243 arg1, class_243 arg2, class_238 arg3, Predicate<class_1297> arg4, double arg5) {  // raycast: nearest entity on the segment
        class_1297 best = null;
        class_243 bestPos = null;
        double bestDist = arg5;
        for (class_1297 e : arg0.method_37908().method_8333(arg0, arg3, arg4)) {
            java.util.Optional<class_243> hit = e.method_5829().method_1014(e.method_5871()).method_992(arg1, arg2);
            if (hit.isPresent()) {
                double d = arg1.method_1025(hit.get());
                if (d < bestDist) { best = e; bestPos = hit.get(); bestDist = d; }
            }
        }
        return best == null ? null : new class_3966(best, bestPos);
    }

    public static class_239 method_49997(class_1297 arg0, Predicate<class_1297> arg1) {  // getCollision: along the velocity
        class_243 start = arg0.method_19538();
        class_243 end = start.method_1019(arg0.method_18798());
        class_239 blockHit = arg0.method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, arg0));
        if (blockHit.method_17783() != class_239.class_240.field_1333) end = blockHit.method_17784();
        class_3966 entityHit = method_18075(arg0, start, end, arg0.method_5829().method_18804(arg0.method_18798()).method_1014(1.0), arg1, Double.MAX_VALUE);
        return entityHit != null ? entityHit : blockHit;
    }
}
