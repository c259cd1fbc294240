// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ai/pathing/EntityNavigation: walks the mob in a straight line to the target,
// its speed times the movement speed attribute a tick, until it is within one block.
public class class_1408 {
    protected final class_1308 entity;
    private class_243 target;
    private class_1297 targetEntity;
    private double speed = 1.0;

    public class_1408(class_1308 entity) {
        this.entity = entity;
    }

    /**
     * The distance argument is ignored here; in Minecraft it sets how close to the target the path
     * must end.
     */
    public class_11 method_6348(class_2338 arg0, int arg1) { return arg0 == null ? null : new class_11(arg0); }  // findPathTo

    public boolean method_6337(double arg0, double arg1, double arg2, double arg3) {  // startMovingTo
        target = new class_243(arg0, arg1, arg2);
        targetEntity = null;
        speed = arg3;
        return true;
    }

    public boolean method_6335(class_1297 arg0, double arg1) {  // startMovingTo
        targetEntity = arg0;
        target = arg0.method_19538();
        speed = arg1;
        return true;
    }

    public void method_6344(double arg0) { speed = arg0; }  // setSpeed
    public void method_6340() { target = null; targetEntity = null; }  // stop
    public boolean method_6357() { return target == null; }  // isIdle

    public void tick() {
        if (target == null) return;
        if (targetEntity != null) target = targetEntity.method_19538();
        class_243 pos = entity.method_19538();
        class_243 delta = target.method_1020(pos);
        double distance = delta.method_1033();
        if (distance <= 1.0) {
            method_6340();
            return;
        }
        double step = Math.min(distance, speed * entity.method_45325(class_5134.field_23719));
        class_243 move = delta.method_1029().method_1021(step);
        entity.method_5784(class_1313.field_6308, move);
        entity.method_36456((float) (Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0));
    }
}
