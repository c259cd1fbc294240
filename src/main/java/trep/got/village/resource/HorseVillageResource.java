/*
 * Village resource that holds no item of its own. Its icon stack is built from a fixed item
 * constant, its icon texture comes from the RIDING skill attribute, and it reports itself as a
 * horse resource.
 */
package trep.got.village.resource;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import trep.got.skill.SkillAttributeType;

public class HorseVillageResource extends VillageResource {
    public HorseVillageResource(class_2960 id, class_2561 displayName) {
        super(id, displayName);
    }

    @Override
    public class_1799 getIconStack() {
        return new class_1799(class_1802.field_8175);
    }

    @Override
    public class_2960 getIconTexture() {
        return SkillAttributeType.RIDING.getIconTexture();
    }

    /**
     * Overrides the base default of false.
     */
    @Override
    public boolean isHorse() {
        return true;
    }
}
