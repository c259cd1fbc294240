// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/vehicle/VehicleEntity: can be hit; breaks into its item.
public abstract class class_8836 extends class_1297 {
    private float damageWobbleStrength;
    private int damageWobbleTicks;
    private int damageWobbleSide = 1;

    protected class_8836(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public float method_54294() { return damageWobbleStrength; }  // getDamageWobbleStrength
    public void method_54297(float arg0) { damageWobbleStrength = arg0; }  // setDamageWobbleStrength
    public int method_54295() { return damageWobbleTicks; }  // getDamageWobbleTicks
    public void method_54299(int arg0) { damageWobbleTicks = arg0; }  // setDamageWobbleTicks
    public int method_54296() { return damageWobbleSide; }  // getDamageWobbleSide
    public void method_54300(int arg0) { damageWobbleSide = arg0; }  // setDamageWobbleSide
    protected abstract class_1792 method_7557();  // asItem

    protected void method_7516(class_1282 arg0) {  // killAndDropSelf
        method_31472();
        method_5775(new class_1799(method_7557()));
    }

    @Override
    public boolean method_5643(class_1282 arg0, float arg1) {  // damage
        // Unlike the game, no client check, and creative-player hits don't remove without a drop.
        if (method_5679(arg0)) return false;
        method_54300(-method_54296());
        method_54299(10);
        method_54297(method_54294() + arg1 * 10.0F);
        if (method_54294() > 40.0F) method_7516(arg0);
        return true;
    }
}
