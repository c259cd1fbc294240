// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/RaycastContext: a segment to trace, what shapes count and whether fluids stop it.
public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3959.class_3960 shapeType;
    private final class_3959.class_242 fluidHandling;
    /**
     * Kept but unused; the game builds a shape context from it.
     */
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3959.class_3960 shapeType, class_3959.class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    public class_243 method_17750() { return start; }  // getStart
    public class_243 method_17747() { return end; }  // getEnd
    public boolean stopsAtFluid() { return fluidHandling != class_3959.class_242.field_1348; }

    // yarn: world/RaycastContext$FluidHandling (field_1348 none, field_1347 any)
    public enum class_242 {
        field_1348, field_1347;
    }

    // yarn: world/RaycastContext$ShapeType (field_17558 outline)
    public enum class_3960 {
        field_17558, COLLIDER;
    }
}
