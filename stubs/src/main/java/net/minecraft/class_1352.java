// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.EnumSet;

// yarn: entity/ai/goal/Goal
public abstract class class_1352 {
    private final EnumSet<class_1352.class_4134> controls = EnumSet.noneOf(class_1352.class_4134.class);

    public abstract boolean method_6264();  // canStart
    public boolean method_6266() { return method_6264(); }  // shouldContinue
    public void method_6269() { }  // start
    public void method_6270() { }  // stop
    public void method_6268() { }  // tick
    public void method_6265(EnumSet<class_1352.class_4134> arg0) { controls.clear(); controls.addAll(arg0); }  // setControls
    public EnumSet<class_1352.class_4134> getControls() { return controls; }

    // yarn: entity/ai/goal/Goal$Control (field_18405 move, field_18406 look)
    public enum class_4134 {
        field_18405, field_18406, JUMP, TARGET;
    }
}
