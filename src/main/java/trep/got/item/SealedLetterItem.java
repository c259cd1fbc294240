/*
 * Builds the item stack for a sealed letter quest delivery. createStack stores the quest id and
 * owner through QuestDeliveryItemData, gives the stack a fixed non-italic name and adds two
 * non-italic lore lines naming the target castle and lord.
 */
package trep.got.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import trep.got.registry.GotItems;

public final class SealedLetterItem extends class_1792 {
    public SealedLetterItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * A null or blank castle name or lord name is replaced with an "Unknown" placeholder in the
     * lore, so the lore always has both lines.
     */
    public static class_1799 createStack(String questId, String ownerUuid, String targetCastleName, String lordName) {
        class_1799 stack = new class_1799(GotItems.SEALED_LETTER);
        QuestDeliveryItemData.write(stack, questId, ownerUuid);
        // The custom name and lore are italic by default, so each text turns italic off.
        stack.method_57379(
                class_9334.field_49631,
                class_2561.method_43470("Sealed Letter").method_27694(style -> style.method_10978(false))
        );
        stack.method_57379(
                class_9334.field_49632,
                new class_9290(List.of(
                        class_2561.method_43470("Deliver to " + (targetCastleName == null || targetCastleName.isBlank() ? "Unknown Castle" : targetCastleName))
                                .method_27692(class_124.field_1080)
                                .method_27694(style -> style.method_10978(false)),
                        class_2561.method_43470("Destined for " + (lordName == null || lordName.isBlank() ? "Unknown Lord" : lordName))
                                .method_27692(class_124.field_1080)
                                .method_27694(style -> style.method_10978(false))
                ))
        );
        return stack;
    }
}
