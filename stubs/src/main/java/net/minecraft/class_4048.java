// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/EntityDimensions
public record class_4048(float comp_2185, float comp_2186) {  // width, height
    public static class_4048 method_18385(float arg0, float arg1) { return new class_4048(arg0, arg1); }  // fixed

    public class_238 method_30757(class_243 arg0) {  // getBoxAt: centred on x and z, standing on y
        double half = comp_2185 / 2.0;
        return new class_238(arg0.field_1352 - half, arg0.field_1351, arg0.field_1350 - half, arg0.field_1352 + half, arg0.field_1351 + comp_2186, arg0.field_1350 + half);
    }
}
