// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Input, the player's movement
// input. A plain host class written from the mod's calls.
package net.minecraft;

public class class_744 {
    public float field_3907;  // movementSideways
    public float field_3905;  // movementForward
    public boolean field_3904;  // jumping
    public boolean field_3903;  // sneaking

    public void method_3129(boolean slowDown, float slowDownFactor) { }  // tick

    public boolean method_20622() { return this.field_3905 > 1.0E-5F; }  // hasForwardMovement
}
