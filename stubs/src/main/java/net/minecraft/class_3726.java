// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/ShapeContext (ABSENT: nobody in particular asks)
public class class_3726 {
    static final class_3726 ABSENT = new class_3726();
}
