// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: item/RangedWeaponItem
public abstract class class_1811 extends class_1792 {
    public class_1811(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Ignores the critical flag, which Minecraft sets on the arrow.
     */
    protected class_1676 method_57344(class_1937 arg0, class_1309 arg1, class_1799 arg2, class_1799 arg3, boolean arg4) {  // createArrowEntity
        return new class_1667(arg0, arg1, arg3.method_46651(1), arg2);
    }

    protected static List<class_1799> method_57390(class_1799 arg0, class_1799 arg1, class_1309 arg2) {  // load: one projectile from the stack
        if (arg1.method_7960()) return List.of();
        class_1799 one = arg1.method_46651(1);
        if (!(arg2 instanceof class_1657 p && p.method_7337())) arg1.method_7934(1);
        return List.of(one);
    }

    protected void method_57393(class_3218 arg0, class_1309 arg1, class_1268 arg2, class_1799 arg3, List<class_1799> arg4, float arg5, float arg6, boolean arg7, class_1309 arg8) {  // shootAll
        for (class_1799 projectileStack : arg4) {
            if (projectileStack.method_7960()) continue;
            class_1676 projectile = method_57344(arg0, arg1, arg3, projectileStack, arg7);
            projectile.method_18799(arg1.method_5828(1.0F).method_1021(arg5));
            arg0.method_8649(projectile);
            arg3.method_7970(1, arg1, arg2 == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
        }
    }
}
