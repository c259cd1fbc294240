// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/ItemScatterer: drops stacks into the world as item entities.
public class class_1264 {
    public static void method_5449(class_1937 arg0, double arg1, double arg2, double arg3, class_1799 arg4) {  // spawn
        if (arg0.field_9236 || arg4.method_7960()) return;
        // One entity, no scatter or split, unlike the game.
        arg0.method_8649(new class_1542(arg0, arg1, arg2, arg3, arg4.method_7972()));
        arg4.method_7939(0);
    }

    public static void method_5451(class_1937 arg0, class_2338 arg1, class_1263 arg2) {  // spawn
        for (int i = 0; i < arg2.method_5439(); i++) {
            method_5449(arg0, arg1.method_10263() + 0.5, arg1.method_10264() + 0.5, arg1.method_10260() + 0.5, arg2.method_5438(i));
        }
    }
}
