// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): WorldRenderer; outline boxes
// draw nothing and every position is lit at full brightness. A plain host class written from the
// mod's calls.
package net.minecraft;

public class class_761 {
    /** Packed light for block light 15 and sky light 15. */
    private static final int FULL_BRIGHT = 15 << 4 | 15 << 20;

    public static void method_22982(class_4587 matrices, class_4588 vertexConsumer, class_238 box, float red, float green, float blue, float alpha) { }  // drawBox

    public static int method_23794(class_1920 world, class_2338 pos) { return FULL_BRIGHT; }  // getLightmapCoordinates
}
