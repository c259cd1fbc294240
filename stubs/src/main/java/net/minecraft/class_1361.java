// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ai/goal/LookAtEntityGoal: looks at the nearest entity of the class within range.
public class class_1361 extends class_1352 {
    protected final class_1308 mob;
    protected final Class<? extends class_1309> targetType;
    protected final float range;
    private class_1297 target;

    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {
        this.mob = mob;
        this.targetType = targetType;
        this.range = range;
        method_6265(java.util.EnumSet.of(class_1352.class_4134.field_18406));
    }

    public boolean method_6264() {
        // Takes the first entity found in the box, not the closest one as Minecraft's goal does.
        target = mob.method_37908().method_8390(targetType, mob.method_5829().method_1014(range), e -> e != mob).stream().findFirst().orElse(null);
        return target != null;
    }

    public boolean method_6266() { return target != null && target.method_5805() && mob.method_5858(target) <= range * range; }
    public void method_6268() { mob.method_5988().method_35111(target); }
}
