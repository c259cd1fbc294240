// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ai/control/LookControl: turns the mob to face what it looks at.
public class class_1333 {
    protected final class_1308 entity;

    public class_1333(class_1308 entity) {
        this.entity = entity;
    }

    public void method_35111(class_1297 arg0) { method_6226(arg0, 10.0F, 40.0F); }  // lookAt

    /**
     * Ignores both speed limits and turns at once, unlike Minecraft's gradual turn.
     */
    public void method_6226(class_1297 arg0, float arg1, float arg2) {  // lookAt
        double dx = arg0.method_23317() - entity.method_23317(), dz = arg0.method_23321() - entity.method_23321();
        double dy = arg0.method_33571().field_1351 - entity.method_33571().field_1351;
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        entity.method_5847(yaw);
        entity.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
