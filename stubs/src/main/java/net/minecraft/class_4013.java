// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: resource/SynchronousResourceReloader
public interface class_4013 {
    void method_14491(class_3300 arg0);  // reload
}
