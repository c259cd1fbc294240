// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): AnimationHelper. Keyframe
// vectors are made as given (rotations turned from degrees to radians); animate poses nothing, as
// nothing is drawn. A plain host class written from the mod's calls.
package net.minecraft;

import org.joml.Vector3f;

public class class_7187 {
    /**
     * Does nothing; the game poses the model's parts here.
     */
    public static void method_41827(class_5597<?> model, class_7184 animation, long runningTime, float scale, Vector3f tempVec) { }  // animate

    public static Vector3f method_41823(float x, float y, float z) { return new Vector3f(x, y, z); }  // createTranslationalVector

    public static Vector3f method_41829(float x, float y, float z) {  // createRotationalVector
        return new Vector3f((float) Math.toRadians(x), (float) Math.toRadians(y), (float) Math.toRadians(z));
    }
}
