/*
 * Builds and recognises shipment delivery item stacks. createStack starts from
 * QuestDeliveryItemData's base NBT, adds the shipment fields and stores them as the stack's custom
 * data. It then sets a custom model number, a name copied from a display item and a two-line lore
 * naming the target castle. itemFor resolves the display item id, and both the name and the model
 * number come from that item, so they always agree.
 */
package trep.got.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import trep.got.registry.GotItems;

public final class ShipmentItem extends class_1792 {
    /**
     * These keys sit in the same NBT compound as the quest base fields and must not clash with
     * those names.
     */
    private static final String DISPLAY_ITEM_ID_KEY = "ShipmentDisplayItemId";
    private static final String TARGET_CASTLE_ID_KEY = "ShipmentTargetCastleId";
    private static final String TARGET_CASTLE_NAME_KEY = "ShipmentTargetCastleName";
    private static final String MODEL_VARIANT_KEY = "ShipmentModelVariant";

    public ShipmentItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * A null id or name is stored as an empty string, so every key is always present. The model
     * number is stored in both the NBT and the custom model data component.
     */
    public static class_1799 createStack(String questId, String ownerUuid, String displayItemId, String targetCastleId, String targetCastleName) {
        class_1799 stack = new class_1799(GotItems.SHIPMENT_ITEM);
        class_2487 nbt = QuestDeliveryItemData.baseNbt(questId, ownerUuid);
        nbt.method_10582(DISPLAY_ITEM_ID_KEY, displayItemId == null ? "" : displayItemId);
        nbt.method_10582(TARGET_CASTLE_ID_KEY, targetCastleId == null ? "" : targetCastleId);
        nbt.method_10582(TARGET_CASTLE_NAME_KEY, targetCastleName == null ? "" : targetCastleName);
        nbt.method_10569(MODEL_VARIANT_KEY, modelVariant(displayItemId));
        class_9279.method_57453(class_9334.field_49628, stack, nbt);
        stack.method_57379(class_9334.field_49637, new class_9280(modelVariant(displayItemId)));
        stack.method_57379(class_9334.field_49631, displayName(displayItemId));
        stack.method_57379(
                class_9334.field_49632,
                new class_9290(List.of(
                        class_2561.method_43470("Shipment Item:")
                                .method_27692(class_124.field_1080)
                                .method_27694(style -> style.method_10978(false)),
                        class_2561.method_43470("- " + (targetCastleName == null || targetCastleName.isBlank() ? "Unknown Castle" : targetCastleName))
                                .method_27692(class_124.field_1068)
                                .method_27694(style -> style.method_10978(false))
                ))
        );
        return stack;
    }

    /**
     * A null stack returns false; otherwise only the item type is checked, not the NBT.
     */
    public static boolean isShipment(class_1799 stack) {
        return stack != null && stack.method_31574(GotItems.SHIPMENT_ITEM);
    }

    private static class_2561 displayName(String displayItemId) {
        class_1792 item = itemFor(displayItemId);
        // The name is copied so that the non-italic style does not change the display item's own
        // name text.
        return item.method_7848().method_27661().method_27694(style -> style.method_10978(false));
    }

    /**
     * The number is 1 or 2 for two specific items and 0 for anything else. For example, a null id
     * resolves to the fallback item and gives 0.
     */
    private static int modelVariant(String displayItemId) {
        class_1792 item = itemFor(displayItemId);
        if (item == class_1802.field_8713) {
            return 1;
        }
        if (item == class_1802.field_8695) {
            return 2;
        }
        return 0;
    }

    private static class_1792 itemFor(String displayItemId) {
        // An id that cannot be parsed gives null here and uses the same fallback as a null id.
        class_2960 id = displayItemId == null ? null : class_2960.method_12829(displayItemId);
        if (id == null) {
            return class_1802.field_8620;
        }
        class_1792 item = class_7923.field_41178.method_10223(id);
        // An unregistered id resolves to null or air, and both of those are replaced by the
        // fallback item, so callers never get air.
        return item == null || item == class_1802.field_8162 ? class_1802.field_8620 : item;
    }
}
