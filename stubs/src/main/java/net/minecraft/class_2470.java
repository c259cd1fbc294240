// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/BlockRotation: field_11467 none, field_11463 clockwise 90, field_11464 180,
// field_11465 counterclockwise 90.
public enum class_2470 {
    field_11467(0), field_11463(1), field_11464(2), field_11465(3);

    private final int quarterTurns;

    class_2470(int quarterTurns) {
        this.quarterTurns = quarterTurns;
    }

    public class_2350 method_10503(class_2350 arg0) {  // rotate
        if (!arg0.method_10166().method_10179()) return arg0;
        class_2350 d = arg0;
        for (int i = 0; i < quarterTurns; i++) d = d.method_10170();
        return d;
    }
}
