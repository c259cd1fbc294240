/*
 * Lists the material grades of settler tools, in order from wood to steel. For each grade it gives
 * an id, a display name, a texture prefix and the matching pickaxe, axe and hoe. Wood, stone and
 * iron use vanilla items, while copper and steel use items from GotItems.
 */
package trep.got.castle;

import java.util.Locale;

import net.minecraft.class_1792;

import trep.got.registry.GotItems;

public enum SettlerSkillTier {
    /**
     * The id comes from the constant name ("wood") and differs from this texture prefix
     * ("wooden").
     */
    WOOD("wooden"),
    STONE("stone"),
    COPPER("copper"),
    IRON("iron"),
    STEEL("steel");

    private final String texturePrefix;

    SettlerSkillTier(String texturePrefix) {
        this.texturePrefix = texturePrefix;
    }

    /**
     * Lower-cased constant name with Locale.ROOT, so the result does not depend on the system
     * locale.
     */
    public String getId() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Capitalises only the first letter of the id, e.g. STEEL gives "steel" and then "Steel".
     */
    public String getDisplayName() {
        String lower = getId();
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    public String texturePrefix() {
        return texturePrefix;
    }

    public class_1792 pickaxeItem() {
        return switch (this) {
            case WOOD -> net.minecraft.class_1802.field_8647;
            case STONE -> net.minecraft.class_1802.field_8387;
            case COPPER -> GotItems.COPPER_PICKAXE;
            case IRON -> net.minecraft.class_1802.field_8403;
            case STEEL -> GotItems.STEEL_PICKAXE;
        };
    }

    public class_1792 axeItem() {
        return switch (this) {
            case WOOD -> net.minecraft.class_1802.field_8406;
            case STONE -> net.minecraft.class_1802.field_8062;
            case COPPER -> GotItems.COPPER_AXE;
            case IRON -> net.minecraft.class_1802.field_8475;
            case STEEL -> GotItems.STEEL_AXE;
        };
    }

    public class_1792 hoeItem() {
        return switch (this) {
            case WOOD -> net.minecraft.class_1802.field_8167;
            case STONE -> net.minecraft.class_1802.field_8431;
            case COPPER -> GotItems.COPPER_HOE;
            case IRON -> net.minecraft.class_1802.field_8609;
            case STEEL -> GotItems.STEEL_HOE;
        };
    }

    /**
     * Compares against getId() ignoring case; null or unknown ids resolve to WOOD.
     */
    public static SettlerSkillTier byId(String id) {
        for (SettlerSkillTier tier : values()) {
            if (tier.getId().equalsIgnoreCase(id)) {
                return tier;
            }
        }
        return WOOD;
    }
}
