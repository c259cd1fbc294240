// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/gen/chunk/VerticalBlockSample: a column of block states from minY up.
public class class_4966 {
    private final int minY;
    private final class_2680[] states;

    public class_4966(int minY, class_2680[] states) {
        this.minY = minY;
        this.states = states;
    }

    public class_2680 getState(int y) { return y < minY || y - minY >= states.length ? class_2246.field_10124.method_9564() : states[y - minY]; }
}
