/*
 * Village resource tied to one item, which it keeps and uses to build a new icon stack on each
 * getIconStack call. The ore, wood and crop variants reuse it unchanged.
 */
package trep.got.village.resource;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class ItemVillageResource extends VillageResource {
    private final class_1792 item;

    public ItemVillageResource(class_2960 id, class_2561 displayName, class_1792 item) {
        super(id, displayName);
        this.item = item;
    }

    @Override
    public class_1799 getIconStack() {
        return new class_1799(item);
    }
}
