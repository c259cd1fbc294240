/*
 * Declares the mod's sound event ids and registers one sound event per id in the sound event
 * registry as the class loads.
 */
package trep.got.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class GotSounds {
    public static final class_2960 DIALOGUE_WRITING_1_ID = class_2960.method_60655("agob", "dialogue.writing_1");
    public static final class_2960 DIALOGUE_WRITING_2_ID = class_2960.method_60655("agob", "dialogue.writing_2");
    public static final class_2960 SOUNDTRACK_1_ID = class_2960.method_60655("agob", "music.soundtrack_1");
    public static final class_2960 SOUNDTRACK_2_ID = class_2960.method_60655("agob", "music.soundtrack_2");
    public static final class_2960 SOUNDTRACK_3_ID = class_2960.method_60655("agob", "music.soundtrack_3");
    public static final class_2960 SOUNDTRACK_4_ID = class_2960.method_60655("agob", "music.soundtrack_4");

    /**
     * Static fields initialize in textual order, so the id constants above are already set when
     * each register call runs.
     */
    public static final class_3414 DIALOGUE_WRITING_1 = register(DIALOGUE_WRITING_1_ID);
    public static final class_3414 DIALOGUE_WRITING_2 = register(DIALOGUE_WRITING_2_ID);
    public static final class_3414 SOUNDTRACK_1 = register(SOUNDTRACK_1_ID);
    public static final class_3414 SOUNDTRACK_2 = register(SOUNDTRACK_2_ID);
    public static final class_3414 SOUNDTRACK_3 = register(SOUNDTRACK_3_ID);
    public static final class_3414 SOUNDTRACK_4 = register(SOUNDTRACK_4_ID);

    private GotSounds() {
    }

    /**
     * The body is empty, but calling this method loads the class, which runs the static
     * registrations above.
     */
    public static void initialize() {
    }

    private static class_3414 register(class_2960 id) {
        // Builds the sound event from the same id, registers it under that id and returns the
        // registered event for the constant.
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
