/*
 * Holds one accepted quest as an immutable record: its giver, the item or target it needs, its
 * deadline in ticks, its rewards and a free-form metadata tag. canComplete and matchesNpc choose
 * their rule by template. Pledge quests use PledgeQuestLogic metadata, valyrian_rumor quests defer
 * to ValyrianRumorQuestLogic, shipment quests need tagged items at a target castle, and the rest
 * need plain items returned to the giver. withRewards and withMetadata return new instances, and
 * toNbt and fromNbt store and restore every field.
 */
package trep.got.quest;

import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.item.QuestDeliveryItemData;

public record QuestInstance(
        String id,
        String templateId,
        UUID giverNpcUuid,
        String giverNpcName,
        String offerKey,
        String itemId,
        int requiredCount,
        long acceptedAtTick,
        long dueAtTick,
        int reputationExperience,
        int goldIngots,
        int ironIngots,
        String skillTypeId,
        int skillPoints,
        String bonusSkillTypeId,
        int bonusSkillPoints,
        String targetRoleId,
        String targetCastleId,
        String targetCastleName,
        String targetNpcName,
        String displayItemId,
        class_2487 metadata
) {
    /**
     * A null metadata becomes an empty tag, so metadata() does not return null and
     * PledgeQuestLogic can read keys without a null check.
     */
    public QuestInstance {
        metadata = metadata == null ? new class_2487() : metadata.method_10553();
    }

    /**
     * The comparison is strict: with dueAtTick 1000 the quest is still live at tick 1000 and
     * expires at 1001.
     */
    public boolean isExpired(long worldTime) {
        return worldTime > dueAtTick;
    }

    /**
     * The template checks run before the shipment check, so a pledge or rumor quest that also has
     * a target castle is still judged by its own logic.
     */
    public boolean canComplete(class_1657 player) {
        if (player == null) {
            return false;
        }

        if (PledgeQuestLogic.TEMPLATE_ID.equals(templateId)) {
            return PledgeQuestLogic.isObjectiveComplete(this);
        }

        if ("valyrian_rumor".equals(templateId)) {
            return ValyrianRumorQuestLogic.canComplete(this);
        }

        // Shipment quests count only items tied to this quest id, so plain copies of the same item
        // do not count.
        if (isShipmentQuest()) {
            return countShipmentItem(player.method_31548(), id) >= requiredCount;
        }

        // When itemId does not parse, requiredItem is null and the quest cannot complete by items.
        class_1792 item = requiredItem();
        return item != null && countItem(player.method_31548(), item) >= requiredCount;
    }

    public class_1792 requiredItem() {
        // Returns null when itemId does not parse as an identifier; otherwise the item registry
        // lookup decides the result.
        class_2960 id = class_2960.method_12829(itemId);
        return id == null ? null : class_7923.field_41178.method_10223(id);
    }

    public class_1792 displayItem() {
        class_2960 id = class_2960.method_12829(displayItemId);
        // Falls back to requiredItem only when displayItemId fails to parse.
        return id == null ? requiredItem() : class_7923.field_41178.method_10223(id);
    }

    public boolean isShipmentQuest() {
        // targetCastleId must not be null; any non-blank value marks the quest as a shipment.
        return !targetCastleId.isBlank();
    }

    public boolean matchesNpc(AbstractKingdomNpcEntity npc) {
        if (npc == null) {
            return false;
        }

        // A pledge quest is turned in at its target castle to an NPC whose role name matches
        // targetRoleId, ignoring case; shipments use the same rule below.
        if (PledgeQuestLogic.TEMPLATE_ID.equals(templateId)) {
            return targetCastleId.equals(npc.got$getCastle())
                    && targetRoleId.equalsIgnoreCase(npc.getNpcRole().name());
        }

        if ("valyrian_rumor".equals(templateId)) {
            return ValyrianRumorQuestLogic.matchesNpc(this, npc);
        }

        if (isShipmentQuest()) {
            return targetCastleId.equals(npc.got$getCastle())
                && targetRoleId.equalsIgnoreCase(npc.getNpcRole().name());
        }

        // Plain item quests are handed back to the exact NPC that gave them, matched by UUID.
        return giverNpcUuid.equals(npc.method_5667());
    }

    /**
     * Replaces the five main reward fields and keeps everything else, including the bonus skill
     * fields.
     */
    public QuestInstance withRewards(int reputationExperience, int goldIngots, int ironIngots, String skillTypeId, int skillPoints) {
        return new QuestInstance(
                id,
                templateId,
                giverNpcUuid,
                giverNpcName,
                offerKey,
                itemId,
                requiredCount,
                acceptedAtTick,
                dueAtTick,
                reputationExperience,
                goldIngots,
                ironIngots,
                skillTypeId,
                skillPoints,
                bonusSkillTypeId,
                bonusSkillPoints,
                targetRoleId,
                targetCastleId,
                targetCastleName,
                targetNpcName,
                displayItemId,
                metadata
        );
    }

    /**
     * The new metadata passes through the compact constructor, so a null becomes an empty tag.
     */
    public QuestInstance withMetadata(class_2487 metadata) {
        return new QuestInstance(
                id,
                templateId,
                giverNpcUuid,
                giverNpcName,
                offerKey,
                itemId,
                requiredCount,
                acceptedAtTick,
                dueAtTick,
                reputationExperience,
                goldIngots,
                ironIngots,
                skillTypeId,
                skillPoints,
                bonusSkillTypeId,
                bonusSkillPoints,
                targetRoleId,
                targetCastleId,
                targetCastleName,
                targetNpcName,
                displayItemId,
                metadata
        );
    }

    /**
     * These keys must match the ones read by fromNbt; metadata is nested as a sub-tag.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", id);
        nbt.method_10582("template_id", templateId);
        nbt.method_25927("giver_npc_uuid", giverNpcUuid);
        nbt.method_10582("giver_npc_name", giverNpcName);
        nbt.method_10582("offer_key", offerKey);
        nbt.method_10582("item_id", itemId);
        nbt.method_10569("required_count", requiredCount);
        nbt.method_10544("accepted_at_tick", acceptedAtTick);
        nbt.method_10544("due_at_tick", dueAtTick);
        nbt.method_10569("reputation_experience", reputationExperience);
        nbt.method_10569("gold_ingots", goldIngots);
        nbt.method_10569("iron_ingots", ironIngots);
        nbt.method_10582("skill_type_id", skillTypeId);
        nbt.method_10569("skill_points", skillPoints);
        nbt.method_10582("bonus_skill_type_id", bonusSkillTypeId);
        nbt.method_10569("bonus_skill_points", bonusSkillPoints);
        nbt.method_10582("target_role_id", targetRoleId);
        nbt.method_10582("target_castle_id", targetCastleId);
        nbt.method_10582("target_castle_name", targetCastleName);
        nbt.method_10582("target_npc_name", targetNpcName);
        nbt.method_10582("display_item_id", displayItemId);
        nbt.method_10566("metadata", metadata.method_10553());
        return nbt;
    }

    /**
     * Reads the keys written by toNbt. A missing display_item_id falls back to item_id, and
     * metadata is read only when it is stored as a compound (NBT type 10); otherwise an empty tag
     * is used.
     */
    public static QuestInstance fromNbt(class_2487 nbt) {
        return new QuestInstance(
                nbt.method_10558("id"),
                nbt.method_10558("template_id"),
                nbt.method_25926("giver_npc_uuid"),
                nbt.method_10558("giver_npc_name"),
                nbt.method_10558("offer_key"),
                nbt.method_10558("item_id"),
                nbt.method_10550("required_count"),
                nbt.method_10537("accepted_at_tick"),
                nbt.method_10537("due_at_tick"),
                nbt.method_10550("reputation_experience"),
                nbt.method_10550("gold_ingots"),
                nbt.method_10550("iron_ingots"),
                nbt.method_10558("skill_type_id"),
                nbt.method_10550("skill_points"),
                nbt.method_10558("bonus_skill_type_id"),
                nbt.method_10550("bonus_skill_points"),
                nbt.method_10558("target_role_id"),
                nbt.method_10558("target_castle_id"),
                nbt.method_10558("target_castle_name"),
                nbt.method_10558("target_npc_name"),
                nbt.method_10545("display_item_id")
                        ? nbt.method_10558("display_item_id")
                        : nbt.method_10558("item_id"),
                nbt.method_10573("metadata", 10) ? nbt.method_10562("metadata") : new class_2487()
        );
    }

    /**
     * Adds up the stack sizes of the item across every slot; stacks of 16 and 8, for example, give
     * 24, which canComplete compares with requiredCount.
     */
    private static int countItem(class_1263 inventory, class_1792 item) {
        int count = 0;

        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }

        return count;
    }

    /**
     * Same sum as countItem, but counts only the stacks that QuestDeliveryItemData ties to this
     * quest id.
     */
    private static int countShipmentItem(class_1263 inventory, String questId) {
        int count = 0;

        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (QuestDeliveryItemData.matchesQuest(stack, questId)) {
                count += stack.method_7947();
            }
        }

        return count;
    }
}
