package trep.got.item;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_3222;

/**
 * Counts and takes items of one type from a player's whole inventory. Creative-mode players always
 * have enough and never lose items.
 */
public final class InventoryItemHelper {
    private InventoryItemHelper() {
    }

    public static boolean hasItemCount(class_3222 player, class_1792 item, int requiredCount) {
        // The creative check comes first, so creative players pass even for items they do not
        // hold.
        if (player.method_7337()) {
            return true;
        }
        class_1661 inventory = player.method_31548();
        // The count is compared only after a matching stack. A required count of zero or less is
        // therefore false when the item is absent.
        int count = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (inventory.method_5438(slot).method_31574(item)) {
                count += inventory.method_5438(slot).method_7947();
                if (count >= requiredCount) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeItems(class_3222 player, class_1792 item, int count) {
        if (player.method_7337()) {
            return;
        }
        class_1661 inventory = player.method_31548();
        int remaining = count;
        // Lowest slots are emptied first, stopping as soon as the count is met.
        for (int slot = 0; slot < inventory.method_5439() && remaining > 0; slot++) {
            if (inventory.method_5438(slot).method_31574(item)) {
                int removed = Math.min(remaining, inventory.method_5438(slot).method_7947());
                inventory.method_5438(slot).method_7934(removed);
                remaining -= removed;
            }
        }
    }
}
