/*
 * Defines three static class_5321 keys that all use namespace "agob" and path "iceandfire". Each
 * is built with method_29179 against a different class_7924 field (field_41223, field_41241,
 * field_41224), so one id yields three separate keys. initialize() has an empty body; calling it
 * only loads the class.
 */
package trep.got.world.dimension;

import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_7924;

public final class GotDimensionKeys {
    public static final class_5321<class_1937> ICEANDFIRE =
        class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("agob", "iceandfire"));

    public static final class_5321<class_2874> ICEANDFIRE_TYPE =
        class_5321.method_29179(class_7924.field_41241, class_2960.method_60655("agob", "iceandfire"));

    public static final class_5321<class_5363> ICEANDFIRE_OPTIONS =
        class_5321.method_29179(class_7924.field_41224, class_2960.method_60655("agob", "iceandfire"));

    private GotDimensionKeys() {
    }

    public static void initialize() {
    }
}
