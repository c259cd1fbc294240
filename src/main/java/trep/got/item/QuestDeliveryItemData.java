/*
 * Tags shipment and sealed-letter stacks with a quest id and an owner uuid in custom data, and
 * checks those tags against quests. Reads go through getString, which yields "" when the custom
 * data is empty.
 */
package trep.got.item;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import trep.got.quest.PlayerQuestProfile;
import trep.got.registry.GotItems;

public final class QuestDeliveryItemData {
   public static final String QUEST_ID_KEY = "QuestDeliveryId";
   public static final String OWNER_UUID_KEY = "QuestDeliveryOwnerUuid";

   private QuestDeliveryItemData() {
   }

   public static void write(class_1799 stack, String questId, String ownerUuid) {
      class_2487 nbt = baseNbt(questId, ownerUuid);
      class_9279.method_57453(class_9334.field_49628, stack, nbt);
   }

   public static class_2487 baseNbt(String questId, String ownerUuid) {
      class_2487 nbt = new class_2487();
      // Null is stored as "", which the checks below treat as no quest through isBlank.
      nbt.method_10582("QuestDeliveryId", questId == null ? "" : questId);
      nbt.method_10582("QuestDeliveryOwnerUuid", ownerUuid == null ? "" : ownerUuid);
      return nbt;
   }

   public static boolean isQuestDeliveryItem(class_1799 stack) {
      return stack != null && !stack.method_7960() && (stack.method_31574(GotItems.SHIPMENT_ITEM) || stack.method_31574(GotItems.SEALED_LETTER));
   }

   /**
    * questId must be non-null, and a blank id never matches. The owner uuid is not compared here
    * or in isValidForQuest.
    */
   public static boolean matchesQuest(class_1799 stack, String questId) {
      return isQuestDeliveryItem(stack) && !questId.isBlank() && questId.equals(getString(stack, "QuestDeliveryId"));
   }

   /**
    * Valid when the profile has an active quest with the stack's id. The owner is not checked.
    */
   public static boolean isValidForQuest(class_1799 stack, PlayerQuestProfile profile) {
      if (!isQuestDeliveryItem(stack) || profile == null) {
         return false;
      } else {
         String questId = getString(stack, "QuestDeliveryId");
         return !questId.isBlank() && profile.hasActiveQuest(questId);
      }
   }

   private static String getString(class_1799 stack, String key) {
      class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
      return component.method_57458() ? "" : component.method_57461().method_10558(key);
   }
}
