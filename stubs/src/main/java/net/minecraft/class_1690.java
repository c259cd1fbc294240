// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/vehicle/BoatEntity
public abstract class class_1690 extends class_8836 {
    private class_1690.class_1692 variant = class_1690.class_1692.field_7727;
    private boolean pressingLeft, pressingRight, pressingForward, pressingBack;

    protected class_1690(class_1299<? extends class_1690> type, class_1937 world) {
        super(type, world);
    }

    protected void method_5693(class_2945.class_9222 arg0) { }
    protected void method_5652(class_2487 arg0) { }
    protected void method_5749(class_2487 arg0) { }
    protected int method_42281() { return 2; }  // getMaxPassengers
    public void method_47884(class_1690.class_1692 arg0) { variant = arg0; }  // setVariant
    public class_1690.class_1692 method_47885() { return variant; }  // getVariant
    public float method_7544() { return (float) method_23318(); }  // getWaterHeightBelow
    protected void method_7546(class_1297 arg0) { }  // clampPassengerYaw

    public void method_7535(boolean arg0, boolean arg1, boolean arg2, boolean arg3) {  // setInputs
        pressingLeft = arg0;
        pressingRight = arg1;
        pressingForward = arg2;
        pressingBack = arg3;
    }

    @Override
    protected boolean method_5818(class_1297 arg0) { return method_5685().size() < method_42281(); }

    // yarn: entity/vehicle/BoatEntity$Type (field_7727 oak)
    public enum class_1692 {
        field_7727;
    }
}
