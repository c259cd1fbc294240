package trep.got.entity.dragon;

import java.util.Locale;

import net.minecraft.class_3542;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Shell colour of a dragon egg, one per dragon colour variant. The id is the block state value
 * and the stored item value; the custom model data picks the item model.
 */
public enum DragonEggColor implements class_3542 {
    /**
     * Both the ids and the model data values are stored on eggs. Renaming or renumbering one makes
     * existing eggs read back as DEFAULT. Values start at 1 so that 0 maps to DEFAULT, and they
     * must stay unique because lookups return the first match.
     */
    BLACK("black", 1),
    BLUE("blue", 2),
    GRAY("gray", 3),
    GREEN("green", 4),
    LIGHT_RED("light_red", 5),
    ORANGE("orange", 6),
    RED("red", 7),
    WHITE("white", 8),
    YELLOW("yellow", 9);

    /**
     * Returned for every id or model data value that matches no colour.
     */
    public static final DragonEggColor DEFAULT = RED;

    private final String id;
    private final int customModelData;

    DragonEggColor(String id, int customModelData) {
        this.id = id;
        this.customModelData = customModelData;
    }

    public String id() {
        return this.id;
    }

    public int customModelData() {
        return this.customModelData;
    }

    @Override
    public String method_15434() {
        return this.id;
    }

    /**
     * Every colour is equally likely.
     */
    public static DragonEggColor random(class_5819 random) {
        DragonEggColor[] colors = values();
        // Draws an index from 0 to 8, so each colour has a 1 in 9 chance.
        return colors[random.method_43048(colors.length)];
    }

    /**
     * Trims and ignores case; null, blank or unknown ids give DEFAULT.
     */
    public static DragonEggColor byId(@Nullable String id) {
        if (id == null || id.isBlank()) return DEFAULT;
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (DragonEggColor color : values()) {
            if (color.id.equals(normalized)) return color;
        }
        return DEFAULT;
    }

    /**
     * Model data without a matching colour, including 0 for a stack that has none, gives DEFAULT.
     */
    public static DragonEggColor byCustomModelData(int customModelData) {
        for (DragonEggColor color : values()) {
            if (color.customModelData == customModelData) return color;
        }
        return DEFAULT;
    }
}
