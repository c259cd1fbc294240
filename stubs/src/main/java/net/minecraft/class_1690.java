// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/vehicle/BoatEntity: a click seats the player; its first passenger, when a player,
// steers it with the movement keys; each tick it moves by its velocity.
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

    @Override
    public class_1269 method_5688(class_1657 arg0, class_1268 arg1) {  // interact: a click seats the player (not when sneaking)
        if (arg0.method_21823()) return class_1269.field_5811;
        if (method_37908().field_9236) return class_1269.field_5812;
        return arg0.method_5804(this) ? class_1269.field_21466 : class_1269.field_5811;
    }

    @Override
    public class_1309 method_5642() {  // getControllingPassenger: the first passenger, when a player
        return method_31483() instanceof class_1657 player ? player : null;
    }

    @Override
    public void method_5773() {  // tick: the controlling player's movement keys are the inputs; it moves by its velocity
        super.method_5773();
        if (method_5642() instanceof class_1657 player) {
            method_7535(player.field_6212 > 0.0F, player.field_6212 < 0.0F, player.field_6250 > 0.0F, player.field_6250 < 0.0F);
        }
        // The inputs change no velocity here; the game's boat paddles by them and floats or falls.
        method_5784(class_1313.field_6308, method_18798());
    }

    // yarn: entity/vehicle/BoatEntity$Type (field_7727 oak)
    public enum class_1692 {
        field_7727;
    }
}
