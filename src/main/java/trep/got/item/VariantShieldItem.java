/*
 * Adds nothing to class_1819; all behaviour comes from it and the settings.
 */
package trep.got.item;

import net.minecraft.class_1792;
import net.minecraft.class_1819;

public class VariantShieldItem extends class_1819 {
    public VariantShieldItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
