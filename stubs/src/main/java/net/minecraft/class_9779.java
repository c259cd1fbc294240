// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): RenderTickCounter, the part of
// a tick that has passed when a frame is drawn. A plain host type written from the mod's calls.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);  // getTickDelta
}
