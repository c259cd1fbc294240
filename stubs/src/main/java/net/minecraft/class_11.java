// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ai/pathing/Path: the target of a path (the stand-in walks straight to it).
public class class_11 {
    private final class_2338 target;

    public class_11(class_2338 target) {
        this.target = target;
    }

    public class_2338 getTarget() { return target; }
}
