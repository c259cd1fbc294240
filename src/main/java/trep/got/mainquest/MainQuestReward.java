/*
 * Holds a template's reward item id and count, and resolves the item from the item registry on
 * each call.
 */
package trep.got.mainquest;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public record MainQuestReward(class_2960 itemId, int count) {
    public class_1792 item() {
        return class_7923.field_41178.method_10223(this.itemId);
    }
}
