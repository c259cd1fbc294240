// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: fluid/FluidState. Stand-in: empty, or still water filling the block (what a water block holds).
public class class_3610 {
    static final class_3610 EMPTY = new class_3610(null);
    static final class_3610 WATER = new class_3610(class_3612.field_15910);
    private final class_3611 fluid;

    private class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }

    public boolean method_15769() { return fluid == null; }  // isEmpty
    public boolean method_15771() { return fluid != null; }  // isStill
    public boolean method_39360(class_3611 arg0) { return fluid != null && fluid == arg0; }  // isOf
    /**
     * Always 1 here; Minecraft gives 8/9 for still water with no water above.
     */
    public float method_15763(class_1922 arg0, class_2338 arg1) { return fluid == null ? 0.0F : 1.0F; }  // getHeight
}
