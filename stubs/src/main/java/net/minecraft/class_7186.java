// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Keyframe, a time in seconds, a
// target vector and how to interpolate towards it. A plain host class written from the mod's calls.
package net.minecraft;

import org.joml.Vector3f;

public final class class_7186 {
    private final float timestamp;
    private final Vector3f target;
    private final class_7179.class_7180 interpolation;

    public class_7186(float timestamp, Vector3f target, class_7179.class_7180 interpolation) {
        this.timestamp = timestamp;
        this.target = target;
        this.interpolation = interpolation;
    }
}
