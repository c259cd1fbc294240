// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Transformation, the keyframes
// of one bone channel (translate or rotate), with the interpolation and target kinds the mod names.
// A plain host class written from the mod's calls.
package net.minecraft;

import java.util.List;

public final class class_7179 {
    private final class_7179.class_7182 target;
    private final List<class_7186> keyframes;

    public class_7179(class_7179.class_7182 target, class_7186... keyframes) {
        this.target = target;
        // List.of refuses null keyframes; the game's record keeps the passed array.
        this.keyframes = List.of(keyframes);
    }

    /** Interpolation: a named way to move between keyframes. */
    public static final class class_7180 {
        private final String name;

        private class_7180(String name) {
            this.name = name;
        }
    }

    /** Target: a named part channel a transformation moves. */
    public static final class class_7182 {
        private final String name;

        private class_7182(String name) {
            this.name = name;
        }
    }

    public static final class class_7181 {  // Interpolations
        public static final class_7179.class_7180 field_37884 = new class_7179.class_7180("linear");  // LINEAR
    }

    public static final class class_7183 {  // Targets
        public static final class_7179.class_7182 field_37886 = new class_7179.class_7182("translate");  // TRANSLATE
        public static final class_7179.class_7182 field_37887 = new class_7179.class_7182("rotate");  // ROTATE
    }
}
