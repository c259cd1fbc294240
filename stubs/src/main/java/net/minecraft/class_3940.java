// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): BillboardParticle, a particle
// drawn as a camera-facing square of a size. A plain host class written from the mod's calls.
package net.minecraft;

public abstract class class_3940 extends class_703 {
    /**
     * Fixed here; the game randomizes it.
     */
    protected float field_17867 = 0.1F;  // scale

    protected class_3940(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
    }

    public float method_18132(float tickDelta) { return this.field_17867; }  // getSize
}
