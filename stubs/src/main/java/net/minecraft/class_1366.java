// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ai/goal/MeleeAttackGoal: walks to the target and hits it once a second in reach.
public class class_1366 extends class_1352 {
    protected final class_1314 mob;
    private final double speed;
    private int cooldown;

    /**
     * pauseWhenMobIdle is ignored here, unlike Minecraft, where it changes when the goal keeps
     * running.
     */
    public class_1366(class_1314 mob, double speed, boolean pauseWhenMobIdle) {
        this.mob = mob;
        this.speed = speed;
        method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    public boolean method_6264() { class_1309 t = mob.method_5968(); return t != null && t.method_5805(); }
    public void method_6269() { mob.method_5942().method_6335(mob.method_5968(), speed); cooldown = 0; }
    public void method_6270() { mob.method_5942().method_6340(); }

    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) return;
        mob.method_5988().method_35111(target);
        if (cooldown > 0) cooldown--;
        if (cooldown <= 0 && mob.method_42150(target)) {
            cooldown = 20;
            mob.method_6104(class_1268.field_5808);
            mob.method_6121(target);
        }
    }
}
