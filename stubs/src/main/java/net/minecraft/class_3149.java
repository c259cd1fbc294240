// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: server/command/TimeCommand
public class class_3149 {
    /**
     * Returns the given time, unlike Minecraft, which returns the day time modulo 24000.
     */
    public static int method_13784(class_2168 arg0, int arg1) {  // executeSet
        for (class_3218 world : arg0.method_9211().method_3738()) world.method_29199(arg1);
        arg0.method_9226(() -> class_2561.method_43470("Set the time to " + arg1), true);
        return arg1;
    }
}
