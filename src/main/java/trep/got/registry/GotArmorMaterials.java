/*
 * Registers the mod's armor materials as static holders, each under an "agob" id with a single
 * layer id of the same path. Loading the class runs every initializer in textual order. The four
 * defense maps must therefore stay above the first register call, and COPPER must stay above
 * GAMBESON, which reads the defense map back out of COPPER's holder. Most materials use
 * IRON_DEFENSE, the integer 9 and a class_1802.field_8620 repair ingredient, either written out or
 * through iron(). The rest vary the map, the integer, the sound, the ingredient or the two float
 * arguments.
 */
package trep.got.registry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class GotArmorMaterials {
    /**
     * The argument order is boots, leggings, chestplate, helmet, so this map holds boots 2,
     * leggings 5, chestplate 6 and helmet 2. defense() also copies the 6 into a fifth key.
     */
    private static final Map<class_1738.class_8051, Integer> IRON_DEFENSE = defense(2, 5, 6, 2);
    private static final Map<class_1738.class_8051, Integer> DIAMOND_DEFENSE = defense(3, 6, 8, 3);
    /**
     * Matches DIAMOND_DEFENSE except in the chestplate slot, which holds 7 instead of 8. defense()
     * writes that 7 into the fifth key as well.
     */
    private static final Map<class_1738.class_8051, Integer> DRAGONSTONE_DEFENSE = defense(3, 6, 7, 3);
    /**
     * Boots 3, leggings 5, chestplate 7, helmet 3; only GOLDCLOAK uses this map.
     */
    private static final Map<class_1738.class_8051, Integer> GOLDCLOAK_DEFENSE = defense(3, 5, 7, 3);

    /**
     * Uses the same defense map and integer as the iron materials but is repaired with
     * class_1802.field_27022. GAMBESON reuses this material's defense map, so COPPER must be
     * registered first.
     */
    public static final class_6880<class_1741> COPPER = register(
            "copper",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_27022),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "copper"))),
                    0.0F,
                    0.0F
            )
    );
    /**
     * Uses DIAMOND_DEFENSE, the integer 10 and a first float of 2.0F. The repair ingredient reads
     * GotItems.STEEL_INGOT inside a supplier, so that field is only read when the supplier is
     * called, not while this class initializes.
     */
    public static final class_6880<class_1741> STEEL = register(
            "steel",
            new class_1741(
                    DIAMOND_DEFENSE,
                    10,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(GotItems.STEEL_INGOT),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "steel"))),
                    2.0F,
                    0.0F
            )
    );
    /**
     * Identical in every argument to what iron("lannister") would build. The same holds for ARRYN,
     * BARATHEON, TYRELL, TULLY, STARK, MARTELL and PYKE.
     */
    public static final class_6880<class_1741> LANNISTER = register(
            "lannister",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "lannister"))),
                    0.0F,
                    0.0F
            )
    );
    public static final class_6880<class_1741> ARRYN = register(
            "arryn",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "arryn"))),
                    0.0F,
                    0.0F
            )
    );
    public static final class_6880<class_1741> BARATHEON = register(
            "baratheon",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "baratheon"))),
                    0.0F,
                    0.0F
            )
    );
    public static final class_6880<class_1741> TYRELL = register(
            "tyrell",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "tyrell"))),
                    0.0F,
                    0.0F
            )
    );
    /**
     * Differs from the iron template only in using DRAGONSTONE_DEFENSE and a first float of 1.0F.
     */
    public static final class_6880<class_1741> DRAGONSTONE = register(
            "dragonstone",
            new class_1741(
                    DRAGONSTONE_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "dragonstone"))),
                    1.0F,
                    0.0F
            )
    );
    public static final class_6880<class_1741> TULLY = register(
            "tully",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "tully"))),
                    0.0F,
                    0.0F
            )
    );
    public static final class_6880<class_1741> STARK = register(
            "stark",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "stark"))),
                    0.0F,
                    0.0F
            )
    );
    public static final class_6880<class_1741> MARTELL = register(
            "martell",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "martell"))),
                    0.0F,
                    0.0F
            )
    );
    public static final class_6880<class_1741> PYKE = register(
            "pyke",
            new class_1741(
                    IRON_DEFENSE,
                    9,
                    class_3417.field_14862,
                    () -> class_1856.method_8091(class_1802.field_8620),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "pyke"))),
                    0.0F,
                    0.0F
            )
    );
    /**
     * Uses DIAMOND_DEFENSE, the integer 15, sound field_21866 and the steel repair ingredient. It
     * is the only material here with a non-zero second float (0.1F), and its first float of 3.0F
     * is the largest in this class.
     */
    public static final class_6880<class_1741> KINGSGUARD = register(
            "kingsguard",
            new class_1741(
                    DIAMOND_DEFENSE,
                    15,
                    class_3417.field_21866,
                    () -> class_1856.method_8091(GotItems.STEEL_INGOT),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "kingsguard"))),
                    3.0F,
                    0.1F
            )
    );
    /**
     * Uses its own defense map, the integer 12, sound field_14761, repair ingredient
     * class_1802.field_8695 and a first float of 1.0F.
     */
    public static final class_6880<class_1741> GOLDCLOAK = register(
            "goldcloak",
            new class_1741(
                    GOLDCLOAK_DEFENSE,
                    12,
                    class_3417.field_14761,
                    () -> class_1856.method_8091(class_1802.field_8695),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "goldcloak"))),
                    1.0F,
                    0.0F
            )
    );
    /**
     * Gets its defense values from the already registered COPPER holder through
     * comp_349().comp_2298(), so COPPER must be initialized before this line runs. Its repair
     * ingredient accepts either of two items, and its layer uses the three-argument constructor
     * with an empty string and true.
     */
    public static final class_6880<class_1741> GAMBESON = register(
            "gambeson",
            new class_1741(
                    COPPER.comp_349().comp_2298(),
                    9,
                    class_3417.field_14581,
                    () -> class_1856.method_8091(class_1802.field_8745, class_1802.field_27022),
                    List.of(new class_1741.class_9196(class_2960.method_60655("agob", "gambeson"), "", true)),
                    0.0F,
                    0.0F
            )
    );

    /**
     * These fourteen materials all come from iron() and differ only in their path and layer id.
     */
    public static final class_6880<class_1741> THE_NIGHTS_WATCH = iron("the_nights_watch");
    public static final class_6880<class_1741> WILDLING = iron("wildling");
    public static final class_6880<class_1741> TARGARYEN = iron("targaryen");
    public static final class_6880<class_1741> BRAAVOS = iron("braavos");
    public static final class_6880<class_1741> PENTOS = iron("pentos");
    public static final class_6880<class_1741> VOLANTIS = iron("volantis");
    public static final class_6880<class_1741> TYROSH = iron("tyrosh");
    public static final class_6880<class_1741> MYR = iron("myr");
    public static final class_6880<class_1741> BLACKFYRE = iron("blackfyre");
    public static final class_6880<class_1741> GOLDEN_COMPANY = iron("golden_company");
    public static final class_6880<class_1741> MEEREEN = iron("meereen");
    public static final class_6880<class_1741> YUNKAI = iron("yunkai");
    public static final class_6880<class_1741> ASTAPOR = iron("astapor");
    public static final class_6880<class_1741> QARTH = iron("qarth");

    /**
     * Private constructor, since the class only holds static registrations.
     */
    private GotArmorMaterials() {
    }

    /**
     * The body is empty, but a call still makes the JVM initialize the class, which runs every
     * register call above once per class load.
     */
    public static void initialize() {
    }

    /**
     * Builds an EnumMap from four values. The fifth key, field_48838, receives the chestplate
     * value, so defense(3, 6, 8, 3) stores 3, 6, 8, 3 and then 8 again.
     */
    private static Map<class_1738.class_8051, Integer> defense(int boots, int leggings, int chestplate, int helmet) {
        Map<class_1738.class_8051, Integer> defense = new EnumMap<>(class_1738.class_8051.class);
        defense.put(class_1738.class_8051.field_41937, boots);
        defense.put(class_1738.class_8051.field_41936, leggings);
        defense.put(class_1738.class_8051.field_41935, chestplate);
        defense.put(class_1738.class_8051.field_41934, helmet);
        defense.put(class_1738.class_8051.field_48838, chestplate);
        return defense;
    }

    /**
     * Registers the material in class_7923.field_48976 under "agob" plus the given path, and
     * returns the holder that the public fields keep.
     */
    private static class_6880<class_1741> register(String path, class_1741 material) {
        return class_2378.method_47985(
                class_7923.field_48976,
                class_2960.method_60655("agob", path),
                material
        );
    }

    /**
     * Shared template for the plain materials: IRON_DEFENSE, the integer 9, sound field_14862,
     * repair ingredient class_1802.field_8620, one layer named after the path, and both floats set
     * to 0.
     */
    private static class_6880<class_1741> iron(String path) {
        return register(
                path,
                new class_1741(
                        IRON_DEFENSE,
                        9,
                        class_3417.field_14862,
                        () -> class_1856.method_8091(class_1802.field_8620),
                        List.of(new class_1741.class_9196(class_2960.method_60655("agob", path))),
                        0.0F,
                        0.0F
                )
        );
    }
}
