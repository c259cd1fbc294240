// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Particle; keeps its world,
// position, velocity, colour, age and lifetime. A plain host class written from the mod's calls;
// it is neither moved nor drawn.
package net.minecraft;

public abstract class class_703 {
    protected final class_638 world;
    protected double x;
    protected double y;
    protected double z;
    protected double velocityX;
    protected double velocityY;
    protected double velocityZ;
    protected final class_5819 field_3840 = class_5819.method_43047();  // random
    protected int field_3866;  // age
    protected int field_3847;  // maxAge
    protected float field_3861 = 1.0F;  // red
    protected float field_3842 = 1.0F;  // green
    protected float field_3859 = 1.0F;  // blue
    protected float field_3841 = 1.0F;  // alpha
    protected float field_28786 = 0.98F;  // velocityMultiplier

    protected class_703(class_638 world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected class_703(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        this(world, x, y, z);
        // Velocity is kept as given here; the game's constructor jitters and rescales it at
        // random.
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
    }

    public abstract class_3999 method_18122();  // getType

    protected int method_3068(float tint) { return 0; }  // getBrightness
}
