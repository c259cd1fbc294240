// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/projectile/ProjectileEntity: flies by its velocity each tick and reports what it
// hits (the first entity or non-empty block along the way).
public abstract class class_1676 extends class_1297 implements class_8046 {
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    public void method_7432(class_1297 arg0) { owner = arg0; }  // setOwner
    public class_1297 method_24921() { return owner; }  // getOwner
    protected void method_5693(class_2945.class_9222 arg0) { }
    protected void method_5652(class_2487 arg0) { }
    protected void method_5749(class_2487 arg0) { }

    public void method_7485(double arg0, double arg1, double arg2, float arg3, float arg4) {  // setVelocity(direction, speed, divergence)
        // Divergence is ignored here; the game adds random spread scaled by it.
        method_18799(new class_243(arg0, arg1, arg2).method_1029().method_1021(arg3));
    }

    protected boolean method_26958(class_1297 arg0) { return arg0.method_5805() && arg0 != owner && !arg0.method_7325(); }  // canHit
    protected void method_7454(class_3966 arg0) { }  // onEntityHit
    protected void method_24920(class_3965 arg0) { }  // onBlockHit

    protected void onCollision(class_239 hit) {
        if (hit instanceof class_3966 entityHit) method_7454(entityHit);
        else if (hit instanceof class_3965 blockHit && hit.method_17783() == class_239.class_240.field_1332) method_24920(blockHit);
    }

    @Override
    public void method_5773() {  // tick
        super.method_5773();
        if (method_37908() == null || method_37908().field_9236) return;
        class_239 hit = class_1675.method_49997(this, this::method_26958);
        if (hit.method_17783() != class_239.class_240.field_1333) onCollision(hit);
        if (!method_31481()) method_5784(class_1313.field_6308, method_18798());
    }
}
