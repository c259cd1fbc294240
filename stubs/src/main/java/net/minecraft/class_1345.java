// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/ai/goal/EatGrassGoal (the stand-in does not model this behaviour: it never starts)
public class class_1345 extends class_1352 {
    public class_1345(class_1308 mob) {
    }

    public boolean method_6264() { return false; }  // canStart
    public int method_6258() { return 0; }  // getTimer
}
