/*
 * Defines the seven skill attributes, each pairing a lookup id, a display label and an icon
 * resource built once per constant from a texture path. ALL keeps declaration order, and byId
 * turns ids such as the one SkillExperienceService puts in its payload back into constants.
 */
package trep.got.skill;

import java.util.List;

import net.minecraft.class_2960;

public enum SkillAttributeType {
    HEALTH("health", "Health", "textures/ui/attributes_health.png"),
    INTELLIGENCE("intelligence", "Intelligence", "textures/ui/attributes_intelligence.png"),
    CHARISMA("charisma", "Charisma", "textures/ui/attributes_charisma.png"),
    LUCK("luck", "Luck", "textures/ui/attributes_luck.png"),
    TRADING("trading", "Trading", "textures/ui/attributes_trading.png"),
    SMITHING("smithing", "Smithing", "textures/ui/attributes_smithing.png"),
    RIDING("riding", "Riding", "textures/ui/attributes_riding.png");

    /**
     * Point bounds shared as constants; nothing in this enum checks them.
     */
    public static final int MIN_POINTS = 0;
    public static final int MAX_POINTS = 100;
    public static final List<SkillAttributeType> ALL = List.of(values());

    private final String id;
    private final String displayName;
    private final class_2960 iconTexture;

    SkillAttributeType(String id, String displayName, String iconTexturePath) {
        this.id = id;
        this.displayName = displayName;
        // Every icon is built under the agob namespace, so each path is given relative to it.
        this.iconTexture = class_2960.method_60655("agob", iconTexturePath);
    }

    public String getId() {
        return this.id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public class_2960 getIconTexture() {
        return this.iconTexture;
    }

    /**
     * Linear scan with case-sensitive equals; an unknown or null id falls through to null, so
     * callers must check the result.
     */
    public static SkillAttributeType byId(String id) {
        for (SkillAttributeType type : ALL) {
            if (type.id.equals(id)) {
                return type;
            }
        }

        return null;
    }
}
