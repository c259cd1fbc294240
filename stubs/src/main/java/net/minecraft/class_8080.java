// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/LimbAnimator
public class class_8080 {
    private float speed;

    public float method_48566() { return speed; }  // getSpeed
    public void method_48567(float arg0) { speed = arg0; }  // setSpeed
}
