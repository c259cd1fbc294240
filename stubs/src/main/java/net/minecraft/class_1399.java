// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ai/goal/RevengeGoal: starts when the mob was struck since its last start by an
// attacker it can target (alive, not a creative or spectating player, none of the exempt types),
// and makes that attacker its target.
public class class_1399 extends class_1352 {
    private final class_1314 mob;
    private final Class<?>[] noRevengeTypes;
    private int lastAttackedTime;

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        this.mob = mob;
        this.noRevengeTypes = noRevengeTypes;
        method_6265(java.util.EnumSet.of(class_1352.class_4134.TARGET));
    }

    public boolean method_6264() {  // canStart
        class_1309 attacker = mob.method_6065();
        if (attacker == null || mob.method_6117() == lastAttackedTime || attacker instanceof class_1657 player && (player.method_7337() || player.method_7325())) return false;
        for (Class<?> type : noRevengeTypes) if (type.isInstance(attacker)) return false;
        return true;
    }

    public void method_6269() {  // start
        mob.method_5980(mob.method_6065());
        lastAttackedTime = mob.method_6117();
    }
}
