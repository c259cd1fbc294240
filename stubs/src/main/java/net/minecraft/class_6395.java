// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): ClampedModelPredicateProvider,
// an item model predicate computed from a stack, world and holder. A plain host type written from
// the mod's calls.
package net.minecraft;

@FunctionalInterface
public interface class_6395 {
    /**
     * No clamped call here; the game's call clamps this result to between 0 and 1.
     */
    float unclampedCall(class_1799 stack, class_638 world, class_1309 entity, int seed);
}
