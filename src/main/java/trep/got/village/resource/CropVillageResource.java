/*
 * Item-backed resource variant with no behaviour of its own; the constructor hands id, name and
 * item straight to the parent.
 */
package trep.got.village.resource;

import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class CropVillageResource extends ItemVillageResource {
    public CropVillageResource(class_2960 id, class_2561 displayName, class_1792 item) {
        super(id, displayName, item);
    }
}
