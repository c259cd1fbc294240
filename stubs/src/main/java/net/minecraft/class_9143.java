// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: network/codec/ValueFirstEncoder
@FunctionalInterface
public interface class_9143<O, T> {
    void encode(T value, O buf);
}
