// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.function.Predicate;

// yarn: entity/ai/goal/TemptGoal: follows a player holding a tempting item.
public class class_1391 extends class_1352 {
    protected final class_1314 mob;
    private final double speed;
    private final Predicate<class_1799> foodPredicate;
    private class_1657 player;

    /**
     * canBeScared is ignored here, unlike Minecraft, where a fast-moving player can scare the mob
     * off.
     */
    public class_1391(class_1314 mob, double speed, Predicate<class_1799> foodPredicate, boolean canBeScared) {
        this.mob = mob;
        this.speed = speed;
        this.foodPredicate = foodPredicate;
        method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    public boolean method_6264() {
        player = mob.method_37908().method_18460(mob, 10.0);
        return player != null && (foodPredicate.test(player.method_6047()) || foodPredicate.test(player.method_6079()));
    }

    public void method_6268() {
        mob.method_5988().method_35111(player);
        mob.method_5942().method_6335(player, speed);
    }

    public void method_6270() { player = null; mob.method_5942().method_6340(); }
}
