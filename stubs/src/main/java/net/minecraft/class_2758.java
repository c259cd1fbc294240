// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// yarn: state/property/IntProperty
public class class_2758 extends class_2769<Integer> {
    protected class_2758(String name, int min, int max) {
        super(name, Integer.class, range(min, max));
    }

    private static List<Integer> range(int min, int max) {
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) values.add(i);
        return values;
    }

    /**
     * Minecraft rejects a negative min or a max not above min.
     */
    public static class_2758 method_11867(String arg0, int arg1, int arg2) { return new class_2758(arg0, arg1, arg2); }  // of
}
