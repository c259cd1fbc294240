// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): SoundInstance, a sound the
// sound manager is asked to play. A plain host type written from the mod's calls.
package net.minecraft;

public interface class_1113 {
}
