/*
 * Runs a two-stage quest offered by a Pentos castle lord, and a later dragon delivery to a
 * Targaryen castle lord. handleAction sends each action type to a handler. Accepting, or a failed
 * Targaryen claim, adds the quest in the confirm_identity stage. A Targaryen lord's confirmation
 * moves it to return_to_giver, and bringing news to the original giver completes it. Completion
 * gives an egg and a cradle, stores the per-player offer key in the quest profile and marks the
 * player in ValyrianDragonGiftWorldState; previewQuest checks both and then offers nothing more.
 * The dragon delivery needs that stored key and is recorded per player and per lord in the same
 * world state.
 */
package trep.got.quest;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.advancement.ModAdvancementService;
import trep.got.advancement.ModAdvancementType;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.entity.dragon.DragonEggColor;
import trep.got.item.DragonEggItem;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;
import trep.got.registry.GotNpcRelations;
import trep.got.registry.GotRelations;
import trep.got.relations.PlayerKingdomRelationsHolder;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;

public final class ValyrianRumorQuestLogic {
    public static final String TEMPLATE_ID = "valyrian_rumor";
    public static final String STAGE_CONFIRM_IDENTITY = "confirm_identity";
    public static final String STAGE_RETURN_TO_GIVER = "return_to_giver";
    public static final String TARGARYEN_KINGDOM_ID = "agob:targaryen";
    public static final String TARGARYEN_HOUSE_ID = "targaryen_targaryen";
    public static final String PENTOS_KINGDOM_ID = "agob:pentos";
    /**
     * Target id kept in the quest's target fields while any Targaryen lord can confirm identity;
     * withStage blanks it once the stage is return_to_giver.
     */
    private static final String TARGET_TARGARYEN_LORD = "__targaryen_lord__";
    /**
     * Keys under which createQuest stores the stage, the giver's castle and the giver's persistent
     * id in the quest metadata.
     */
    private static final String METADATA_STAGE = "valyrian_stage";
    private static final String METADATA_GIVER_CASTLE = "valyrian_giver_castle";
    private static final String METADATA_GIVER_NPC_ID = "valyrian_giver_npc_id";
    /**
     * Charisma must be strictly greater than this, so 36 or more, for a claim to finish the quest
     * at once; exactly 35 only adds the quest.
     */
    private static final int TARGARYEN_CLAIM_CHARISMA = 35;

    private ValyrianRumorQuestLogic() {
    }

    /**
     * Returns null unless the NPC is a lord of a castle owned by Pentos and the title tier is at
     * least 2. The offer key depends only on the player, and the due tick is Long.MAX_VALUE, which
     * no world time reaches.
     */
    public static QuestInstance createQuest(
            UUID playerUuid,
            AbstractKingdomNpcEntity npc,
            long worldTime,
            long offerCycle,
            ReputationTitle title
    ) {
        if (!(npc instanceof AbstractKingdomLordNpcEntity) || !isPentosCastleLord(npc) || !hasReputation(title)) {
            return null;
        }

        // completeQuest later reads the stored persistent id to raise the player's relation with
        // the giver.
        class_2487 metadata = new class_2487();
        metadata.method_10582(METADATA_STAGE, STAGE_CONFIRM_IDENTITY);
        metadata.method_10582(METADATA_GIVER_CASTLE, npc.got$getCastle());
        metadata.method_10582(METADATA_GIVER_NPC_ID, npc.getPersistentNpcId());

        // The id suffix is the absolute value of a hash of player UUID, npc.method_5845() and
        // world time; for a hash of Integer.MIN_VALUE, Math.abs stays negative.
        return new QuestInstance(
                "valyrian_rumor_" + Math.abs((playerUuid.toString() + npc.method_5845() + worldTime).hashCode()),
                TEMPLATE_ID,
                npc.method_5667(),
                npc.method_5476().getString(),
                completedOfferKey(playerUuid),
                "agob:dragon_egg",
                0,
                worldTime,
                Long.MAX_VALUE,
                0,
                0,
                0,
                "",
                0,
                "",
                0,
                "LORD",
                TARGET_TARGARYEN_LORD,
                "a Targaryen castle",
                "a Targaryen Lord",
                "agob:dragon_egg",
                metadata
        );
    }

    /**
     * Returns false if any argument is null or the action is not one of these five. Otherwise it
     * returns the handler's result. Several handlers return true after only sending an error
     * message, so true means the action was handled, not that it succeeded.
     */
    public static boolean handleAction(
            class_3222 player,
            AbstractKingdomNpcEntity npc,
            QuestActionType actionType,
            PlayerQuestProfile profile
    ) {
        if (player == null || npc == null || actionType == null || profile == null) {
            return false;
        }

        return switch (actionType) {
            case ACCEPT -> handleAccept(player, npc, profile);
            case VALYRIAN_CONFIRM_IDENTITY -> handleConfirmIdentity(player, npc, profile);
            case VALYRIAN_DELIVER_NEWS -> handleDeliverNews(player, npc, profile);
            case VALYRIAN_TARGARYEN_CLAIM -> handleTargaryenClaim(player, npc, profile);
            // Dragon delivery reads the quest profile from the player, so the profile argument is
            // not passed on.
            case VALYRIAN_DELIVER_DRAGON -> handleDeliverDragon(player, npc);
            default -> false;
        };
    }

    /**
     * Returns null once the world state marks the player as completed, the profile holds the
     * completion key, or a quest of this template is already active. Each call builds a new quest
     * with the current world time and offer cycle 0, so the id can differ between calls.
     */
    public static QuestInstance previewQuest(class_3222 player, AbstractKingdomNpcEntity npc, PlayerQuestProfile profile) {
        if (player == null || npc == null || profile == null) {
            return null;
        }
        if (hasCompletedQuest(player) || profile.hasCompletedOffer(completedOfferKey(player.method_5667())) || findActive(profile) != null) {
            return null;
        }
        return createQuest(player.method_5667(), npc, player.method_37908().method_8510(), 0L,
                ((PlayerReputationHolder) player).got$getReputationProfile().getTitle());
    }

    /**
     * Only confirm_identity and return_to_giver can match: the first matches any lord of a
     * Targaryen-house castle, the second only the entity whose UUID was stored as giver.
     */
    public static boolean matchesNpc(QuestInstance quest, AbstractKingdomNpcEntity npc) {
        if (!TEMPLATE_ID.equals(quest.templateId()) || npc == null) {
            return false;
        }
        String stage = stage(quest);
        if (STAGE_CONFIRM_IDENTITY.equals(stage)) {
            return isTargaryenCastleLord(npc);
        }
        if (STAGE_RETURN_TO_GIVER.equals(stage)) {
            return quest.giverNpcUuid().equals(npc.method_5667());
        }
        return false;
    }

    /**
     * Returns false for every quest; this class finishes its quest itself through completeQuest in
     * the action handlers.
     */
    public static boolean canComplete(QuestInstance quest) {
        return false;
    }

    /**
     * A null quest, or metadata without the stage key, counts as confirm_identity.
     */
    public static String stage(QuestInstance quest) {
        if (quest == null || !quest.metadata().method_10545(METADATA_STAGE)) {
            return STAGE_CONFIRM_IDENTITY;
        }
        return quest.metadata().method_10558(METADATA_STAGE);
    }

    /**
     * Reads only the original selected kingdom and option ids. Both must equal the Targaryen ids,
     * and a null profile gives false.
     */
    public static boolean isOriginTargaryen(PlayerCharacterProfile profile) {
        return profile != null
                && TARGARYEN_KINGDOM_ID.equals(profile.getOriginalSelectedKingdomId())
                && TARGARYEN_HOUSE_ID.equals(profile.getOriginalSelectedOptionId());
    }

    /**
     * Gives "valyrian_rumor:" plus the UUID. The NPC plays no part, so after completing with one
     * lord, previewQuest offers the quest from no lord.
     */
    public static String completedOfferKey(UUID playerUuid) {
        return TEMPLATE_ID + ":" + playerUuid;
    }

    /**
     * Checks the world-level record, not the player's profile; a null world gives false.
     */
    public static boolean hasCompletedQuest(class_3218 world, UUID playerUuid) {
        return world != null && ValyrianDragonGiftWorldState.get(world).hasPlayerCompletedQuest(playerUuid);
    }

    /**
     * A player whose world is not a class_3218 counts as not completed.
     */
    private static boolean hasCompletedQuest(class_3222 player) {
        return player != null
                && player.method_37908() instanceof class_3218 world
                && hasCompletedQuest(world, player.method_5667());
    }

    /**
     * Returns false with no message when there is no preview. With three or more active quests it
     * warns and returns true without adding the quest.
     */
    private static boolean handleAccept(class_3222 player, AbstractKingdomNpcEntity npc, PlayerQuestProfile profile) {
        QuestInstance quest = previewQuest(player, npc, profile);
        if (quest == null) {
            return false;
        }
        if (profile.activeQuestCount() >= 3) {
            player.method_7353(class_2561.method_43470("Cannot take on more quests!").method_27692(class_124.field_1061), true);
            return true;
        }
        profile.addQuest(quest);
        ModAdvancementService.send(
                player,
                ModAdvancementType.QUEST_ACCEPTED,
                "Quest Accepted",
                "True Valyrians",
                class_1802.field_8529
        );
        return true;
    }

    /**
     * No preview, or an original origin that is not Targaryen, returns true with no message and no
     * change. With charisma 36 the quest completes and rewards at once without ever being added.
     * With 35 it is added in confirm_identity, under the same three-quest cap as accepting.
     */
    private static boolean handleTargaryenClaim(class_3222 player, AbstractKingdomNpcEntity npc, PlayerQuestProfile profile) {
        QuestInstance preview = previewQuest(player, npc, profile);
        if (preview == null || !isOriginTargaryen(((PlayerCharacterHolder) player).got$getCharacterProfile())) {
            return true;
        }
        int charisma = ((PlayerSkillHolder) player).got$getSkillProfile().get(SkillAttributeType.CHARISMA).getPoints();
        if (charisma > TARGARYEN_CLAIM_CHARISMA) {
            completeQuest(player, profile, preview, true);
            player.method_7353(class_2561.method_43470("The lord believes your claim.").method_27692(class_124.field_1060), true);
            return true;
        }
        if (profile.activeQuestCount() >= 3) {
            player.method_7353(class_2561.method_43470("Cannot take on more quests!").method_27692(class_124.field_1061), true);
            return true;
        }
        profile.addQuest(preview);
        player.method_7353(class_2561.method_43470("The lord does not believe you. Find a Targaryen lord to confirm it.").method_27692(class_124.field_1061), true);
        ModAdvancementService.send(
                player,
                ModAdvancementType.QUEST_ACCEPTED,
                "Quest Accepted",
                "True Valyrians",
                class_1802.field_8529
        );
        return true;
    }

    /**
     * Uses only the first active quest of this template. withStage builds a new instance with the
     * advanced stage, and updateQuest receives it.
     */
    private static boolean handleConfirmIdentity(class_3222 player, AbstractKingdomNpcEntity npc, PlayerQuestProfile profile) {
        QuestInstance quest = findActive(profile);
        if (quest == null || !STAGE_CONFIRM_IDENTITY.equals(stage(quest)) || !isTargaryenCastleLord(npc)) {
            return false;
        }
        profile.updateQuest(withStage(quest, STAGE_RETURN_TO_GIVER));
        player.method_7353(class_2561.method_43470("Identity confirmed. Return to the Pentoshi lord.").method_27692(class_124.field_1060), true);
        return true;
    }

    /**
     * The giver is matched by entity UUID, so only that exact entity can receive the news.
     * Completion always gives the egg and cradle here.
     */
    private static boolean handleDeliverNews(class_3222 player, AbstractKingdomNpcEntity npc, PlayerQuestProfile profile) {
        QuestInstance quest = findActive(profile);
        if (quest == null || !STAGE_RETURN_TO_GIVER.equals(stage(quest)) || !quest.giverNpcUuid().equals(npc.method_5667())) {
            return false;
        }
        completeQuest(player, profile, quest, true);
        return true;
    }

    /**
     * Only a world that is not a class_3218, or an NPC that is not a Targaryen castle lord,
     * returns false. The later checks, in order: stored offer key, per-player delivery record,
     * per-lord record, then items. Each failure sends a message and returns true.
     */
    private static boolean handleDeliverDragon(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (!(player.method_37908() instanceof class_3218 world)
                || !(npc instanceof AbstractKingdomLordNpcEntity)
                || !isTargaryenCastleLord(npc)) {
            return false;
        }

        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        if (!profile.hasCompletedOffer(completedOfferKey(player.method_5667()))) {
            player.method_7353(class_2561.method_43470("You have no dragon delivery to offer.").method_27692(class_124.field_1061), true);
            return true;
        }

        ValyrianDragonGiftWorldState state = ValyrianDragonGiftWorldState.get(world);
        if (state.hasPlayerDelivered(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You have already delivered a dragon.").method_27692(class_124.field_1061), true);
            return true;
        }
        // Called before lordKey reads the NPC's castle and persistent id.
        GotCastles.ensureCastleNpcIdentity(world, npc);

        String lordKey = lordKey(npc);
        if (state.hasLordGift(lordKey)) {
            player.method_7353(class_2561.method_43470("This lord already has a dragon.").method_27692(class_124.field_1061), true);
            return true;
        }

        // Both items are checked before either is removed, so a player holding only one loses
        // nothing.
        if (!hasItem(player, GotBlocks.DRAGON_EGG.method_8389()) || !hasItem(player, GotBlocks.DRAGON_CRADLE.method_8389())) {
            player.method_7353(class_2561.method_43470("You need a Dragon Egg and Dragon Cradle.").method_27692(class_124.field_1061), true);
            return true;
        }

        // removeOne takes one from the first matching slot, scanning from slot 0.
        removeOne(player, GotBlocks.DRAGON_EGG.method_8389());
        removeOne(player, GotBlocks.DRAGON_CRADLE.method_8389());
        ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile()
                .setRelation(TARGARYEN_KINGDOM_ID, 100);
        // The relation is set to 100, overwriting any earlier value, and then synced to the
        // player.
        GotRelations.syncToPlayer(player);
        giveTargaryenArmor(player);
        // The gift is recorded after the items are taken and the armor is given. This blocks later
        // deliveries by this player and to this lord key.
        state.recordGift(
                player.method_5667(),
                new ValyrianDragonGiftWorldState.GiftRecord(
                        lordKey,
                        npc.got$getCastle(),
                        npc.getPersistentNpcId(),
                        npc.method_5667(),
                        null
                )
        );
        player.method_7353(class_2561.method_43470("Dragon delivered to House Targaryen.").method_27692(class_124.field_1060), true);
        return true;
    }

    /**
     * The reward egg takes a random color from the player's random source. Storing the offer key
     * and marking the world state together stop previewQuest from offering the quest again. The
     * stored key is also what handleDeliverDragon requires. The giver's relation rises by 1, keyed
     * by persistent id.
     */
    private static void completeQuest(class_3222 player, PlayerQuestProfile profile, QuestInstance quest, boolean giveReward) {
        if (giveReward) {
            giveStack(player, DragonEggItem.createStack(GotBlocks.DRAGON_EGG, DragonEggColor.random(player.method_59922())));
            giveStack(player, new class_1799(GotBlocks.DRAGON_CRADLE));
        }
        profile.removeQuest(quest.id());
        profile.markOfferCompleted(quest.offerKey());
        if (player.method_37908() instanceof class_3218 world) {
            ValyrianDragonGiftWorldState.get(world).markPlayerCompletedQuest(player.method_5667());
        }
        GotNpcRelations.addRelation(player, quest.metadata().method_10558(METADATA_GIVER_NPC_ID), 1);
        ModAdvancementService.send(
                player,
                ModAdvancementType.QUEST_COMPLETED,
                "Quest Completed",
                "True Valyrians",
                class_1802.field_8674
        );
    }

    /**
     * Returns the first active quest of this template, or null. previewQuest refuses while one is
     * active, so at most one should exist.
     */
    private static QuestInstance findActive(PlayerQuestProfile profile) {
        for (QuestInstance quest : profile.getActiveQuests()) {
            if (TEMPLATE_ID.equals(quest.templateId())) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Copies the metadata before writing the stage, so the passed quest's metadata is left as it
     * was. The stage return_to_giver blanks the four target fields; any other stage sets the
     * Targaryen-lord target again.
     */
    private static QuestInstance withStage(QuestInstance quest, String stage) {
        class_2487 metadata = quest.metadata().method_10553();
        metadata.method_10582(METADATA_STAGE, stage);
        boolean advancedToGiver = STAGE_RETURN_TO_GIVER.equals(stage);
        return new QuestInstance(
                quest.id(),
                quest.templateId(),
                quest.giverNpcUuid(),
                quest.giverNpcName(),
                quest.offerKey(),
                quest.itemId(),
                quest.requiredCount(),
                quest.acceptedAtTick(),
                quest.dueAtTick(),
                quest.reputationExperience(),
                quest.goldIngots(),
                quest.ironIngots(),
                quest.skillTypeId(),
                quest.skillPoints(),
                quest.bonusSkillTypeId(),
                quest.bonusSkillPoints(),
                advancedToGiver ? "" : "LORD",
                advancedToGiver ? "" : TARGET_TARGARYEN_LORD,
                advancedToGiver ? "" : "a Targaryen castle",
                advancedToGiver ? "" : "a Targaryen Lord",
                quest.displayItemId(),
                metadata
        );
    }

    /**
     * A blank house id lets any house of the Pentos kingdom own the castle.
     */
    private static boolean isPentosCastleLord(AbstractKingdomNpcEntity npc) {
        return isKingdomCastleLord(npc, PENTOS_KINGDOM_ID, "");
    }

    public static boolean isTargaryenCastleLord(AbstractKingdomNpcEntity npc) {
        return isKingdomCastleLord(npc, TARGARYEN_KINGDOM_ID, TARGARYEN_HOUSE_ID);
    }

    /**
     * Needs a lord entity with role LORD in the kingdom, a class_3218 world and a non-blank
     * castle, whose world-state owner kingdom must also match. houseId is checked only when
     * non-blank. A Targaryen lord in a castle now owned by another kingdom fails.
     */
    private static boolean isKingdomCastleLord(AbstractKingdomNpcEntity npc, String kingdomId, String houseId) {
        if (!(npc instanceof AbstractKingdomLordNpcEntity)
                || npc.getNpcRole() != KingdomNpcRole.LORD
                || npc.getKingdomId() == null
                || !kingdomId.equals(npc.getKingdomId().toString())) {
            return false;
        }
        if (!(npc.method_37908() instanceof class_3218 world) || npc.got$getCastle().isBlank()) {
            return false;
        }
        CastleInstance castle = CastleWorldState.get(world).get(npc.got$getCastle());
        return castle != null
                && kingdomId.equals(castle.getOwnerKingdomId())
                && (houseId.isBlank() || houseId.equals(castle.getOwnerHouseId()));
    }

    /**
     * Tier 2 or above passes; a null title fails.
     */
    private static boolean hasReputation(ReputationTitle title) {
        return title != null && title.getTier() >= 2;
    }

    /**
     * Any slot whose stack matches through method_31574 counts, whatever its count.
     */
    private static boolean hasItem(class_3222 player, class_1792 item) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (player.method_31548().method_5438(slot).method_31574(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowers only the first matching stack by one; nothing happens if no slot matches.
     */
    private static void removeOne(class_3222 player, class_1792 item) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
                stack.method_7934(1);
                return;
            }
        }
    }

    private static void giveTargaryenArmor(class_3222 player) {
        giveStack(player, new class_1799(GotItems.TARGARYEN_HELMET));
        giveStack(player, new class_1799(GotItems.TARGARYEN_CHESTPLATE));
        giveStack(player, new class_1799(GotItems.TARGARYEN_LEGGINGS));
        giveStack(player, new class_1799(GotItems.TARGARYEN_BOOTS));
    }

    /**
     * When method_7394 returns false, the same stack is passed to method_7328.
     */
    private static void giveStack(class_3222 player, class_1799 stack) {
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Builds "castle|id", using method_5845() when the persistent id is blank. For example, castle
     * "Dragonstone" with id "lord1" gives "Dragonstone|lord1".
     */
    private static String lordKey(AbstractKingdomNpcEntity npc) {
        String npcId = npc.getPersistentNpcId();
        if (npcId.isBlank()) {
            npcId = npc.method_5845();
        }
        return npc.got$getCastle() + "|" + npcId;
    }
}
