/*
 * Lists the settler jobs and maps each job plus a skill tier to a display item and an icon
 * texture. The tool type comes from the profession and the material comes from SettlerSkillTier.
 */
package trep.got.castle;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

public enum SettlerProfession {
    MINER("miner", "Miner"),
    LUMBERJACK("lumberjack", "Lumberjack"),
    FARMER("farmer", "Farmer");

    private final String id;
    private final String displayName;

    SettlerProfession(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }

    /**
     * Picks the tier's pickaxe, axe or hoe by profession; if the tier returns a null item, a fixed
     * fallback item is used so a stack is always built.
     */
    public class_1799 indicatorFor(SettlerSkillTier tier) {
        class_1792 item = switch (this) {
            case MINER -> tier.pickaxeItem();
            case LUMBERJACK -> tier.axeItem();
            case FARMER -> tier.hoeItem();
        };
        return new class_1799(item == null ? net.minecraft.class_1802.field_8600 : item);
    }

    /**
     * Combines the tier's texture prefix with the tool suffix, e.g. IRON and LUMBERJACK give
     * agob:textures/item/iron_axe.png.
     */
    public class_2960 iconTextureId(SettlerSkillTier tier) {
        String texture = switch (this) {
            case MINER -> tier.texturePrefix() + "_pickaxe";
            case LUMBERJACK -> tier.texturePrefix() + "_axe";
            case FARMER -> tier.texturePrefix() + "_hoe";
        };
        return class_2960.method_60655("agob", "textures/item/" + texture + ".png");
    }

    /**
     * Case-insensitive lookup; any unmatched or null id resolves to FARMER.
     */
    public static SettlerProfession byId(String id) {
        for (SettlerProfession profession : values()) {
            if (profession.id.equalsIgnoreCase(id)) {
                return profession;
            }
        }
        return FARMER;
    }
}
