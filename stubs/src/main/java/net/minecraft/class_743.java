// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): KeyboardInput, the input read
// from the key bindings: forward/back and left/right from the movement keys (1, -1, or 0 when both
// or neither are held), jump and sneak from their bindings, the movement scaled by the slowdown
// factor. A plain host class written from the mod's calls.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 settings;

    public class_743(class_315 settings) {
        this.settings = settings;
    }

    @Override
    public void method_3129(boolean slowDown, float slowDownFactor) {  // tick
        this.field_3905 = (this.settings.field_1894.method_1434() ? 1.0F : 0.0F) - (this.settings.field_1881.method_1434() ? 1.0F : 0.0F);
        this.field_3907 = (this.settings.field_1913.method_1434() ? 1.0F : 0.0F) - (this.settings.field_1849.method_1434() ? 1.0F : 0.0F);
        this.field_3904 = this.settings.field_1903.method_1434();
        this.field_3903 = this.settings.field_1832.method_1434();
        if (slowDown) {
            this.field_3907 *= slowDownFactor;
            this.field_3905 *= slowDownFactor;
        }
    }
}
