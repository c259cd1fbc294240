// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/projectile/PersistentProjectileEntity: hurts what it hits by its damage times
// its speed, then is gone.
public abstract class class_1665 extends class_1676 {
    public class_1665.class_1666 field_7572 = class_1665.class_1666.field_7592;  // pickupType
    private double damage = 2.0;
    private class_1799 stack = class_1799.field_8037;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }

    protected class_1665(class_1299<? extends class_1665> type, class_1309 owner, class_1937 world, class_1799 stack, class_1799 shotFrom) {
        this(type, world);
        this.stack = stack.method_7972();
        method_7432(owner);
        method_33574(owner.method_33571());
    }

    public void method_7438(double arg0) { damage = arg0; }  // setDamage
    public double getDamage() { return damage; }

    @Override
    protected void method_7454(class_3966 arg0) {
        float amount = (float) Math.ceil(method_18798().method_1033() * damage);
        class_1297 owner = method_24921();
        arg0.method_17782().method_5643(method_48923().method_48811(this, owner == null ? this : owner), amount);
        method_31472();
    }

    @Override
    protected void method_24920(class_3965 arg0) {
        // Vanishes here, where the game's arrow sticks in the block to be picked up.
        method_18799(class_243.field_1353);
        method_31472();
    }

    // yarn: entity/projectile/PersistentProjectileEntity$PickupPermission
    public enum class_1666 {
        field_7592, ALLOWED, CREATIVE_ONLY;
    }
}
