/*
 * Runs the server side of the quest system. It registers listeners for player copy, kills, join,
 * disconnect, the end of each server tick and a daily task. It handles NPC quest actions sent by
 * clients: accept, deliver, negotiate, pledge and revoke. It builds quest offers, completes or
 * fails quests with their rewards, cooldowns and NPC relation changes, and sends a journal payload
 * after state changes. Per-player state lives in PlayerQuestProfile and per-world offer cycle and
 * tracked day time in QuestWorldState. Before an NPC action is handled, expired quests and stale
 * pledge quests are cleared so the action sees current state.
 */
package trep.got.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.advancement.ModAdvancementService;
import trep.got.advancement.ModAdvancementType;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.day.DailyTaskContext;
import trep.got.day.DailyTaskRegistry;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseNameValidator;
import trep.got.house.PlayerHouseService;
import trep.got.item.QuestDeliveryItemData;
import trep.got.item.SealedLetterItem;
import trep.got.item.ShipmentItem;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.kingdom.ReputationPledgeOption;
import trep.got.kingdom.ReputationProgressionService;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.QuestJournalStatePayload;
import trep.got.quest.BanditCampQuestService;
import trep.got.quest.PlayerQuestHolder;
import trep.got.quest.PlayerQuestProfile;
import trep.got.quest.PledgeQuestLogic;
import trep.got.quest.PledgeQuestService;
import trep.got.quest.QuestActionType;
import trep.got.quest.QuestDebugLogBuffer;
import trep.got.quest.QuestInstance;
import trep.got.quest.QuestNegotiationOutcome;
import trep.got.quest.QuestNegotiationService;
import trep.got.quest.QuestTemplate;
import trep.got.quest.QuestTemplateRegistry;
import trep.got.quest.QuestWorldState;
import trep.got.quest.RangerExploreQuestLogic;
import trep.got.quest.ValyrianDragonGiftService;
import trep.got.quest.ValyrianRumorQuestLogic;
import trep.got.quest.WildlingRaiderCampQuestService;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;

/**
 * Static-only holder; the private constructor stops instantiation, and initialize must run once at
 * startup before any listener can fire.
 */
public final class GotQuests {
    /**
     * Checked only when accepting through handleQuestAction; with 3 active quests a fourth ACCEPT
     * is rejected with a red message.
     */
    public static final int MAX_ACTIVE_QUESTS = 3;
    /**
     * Number of offer windows added to the current window index when a quest ends, so the giver
     * stays on cooldown for the rest of this window plus one more.
     */
    public static final int NPC_COMPLETION_COOLDOWN_WINDOWS = 1;
    /**
     * Added to the world time at acceptance of a lord_letter_delivery quest; previewQuest refuses
     * that template from the same NPC until the stored tick passes, 6,000 ticks being five minutes
     * at the standard 20 ticks per second.
     */
    private static final long LORD_LETTER_ACCEPT_COOLDOWN_TICKS = 6_000L;
    /**
     * Metadata key written by withQuestGiverNpcId on every preview and read back by
     * questGiverNpcId to find whose relation to change on completion or failure.
     */
    private static final String QUEST_GIVER_NPC_ID_KEY = "quest_giver_npc_id";

    private GotQuests() {
    }

    public static void initialize() {
        // The registry and the three services are initialized before any listener is registered,
        // so callbacks never reach them uninitialized.
        QuestTemplateRegistry.initialize();
        BanditCampQuestService.initialize();
        WildlingRaiderCampQuestService.initialize();
        ValyrianDragonGiftService.initialize();

        // Fabric fires COPY_FROM when a player entity is replaced; the quest profile is copied
        // whether or not the old player was alive.
        ServerPlayerEvents.COPY_FROM.register(GotQuests::copyProfile);
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(GotQuests::onKilledEntity);
        // Flushes buffered debug log lines whenever any player disconnects.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> QuestDebugLogBuffer.flushNow());
        // Uses the join-time packet sender rather than ServerPlayNetworking, passing the handler's
        // player so the client gets its journal as soon as it connects.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sendQuestState(handler.field_14140, sender));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                PlayerQuestProfile profile = ((PlayerQuestHolder)player).got$getQuestProfile();
                // Expired quests are removed before the shipment scrub so that delivery items tied
                // to a quest removed this tick are deleted in the same tick.
                boolean expired = cleanupExpired(player, profile);
                boolean cleanedItems = cleanupShipmentItems(player, profile);
                // Ranger exploration logic is skipped for players with no active quest, which
                // keeps the per-tick cost low for most players.
                if (profile.activeQuestCount() > 0) {
                    RangerExploreQuestLogic.tickPlayer(player);
                }
                // A payload is sent only when a cleanup reported a change, avoiding one packet per
                // player per tick.
                if (expired || cleanedItems) {
                    sendQuestState(player);
                }
            }
        });
        // Registered under the id agob:quests; DailyTaskRegistry decides when it runs.
        DailyTaskRegistry.register(class_2960.method_60655("agob", "quests"), GotQuests::runDailyQuestTask);
    }

    private static void runDailyQuestTask(class_3218 world, DailyTaskContext context) {
        // QuestWorldState.tick receives two world time values and the time-skip game rule and
        // returns false when nothing advanced; only a true result leads to a fresh journal for
        // every online player, for example after a new offer cycle starts.
        if (!QuestWorldState.get(world).tick(world.method_8510(), world.method_8532(), GotGameRules.affectedByTimeSkip(world))) {
            return;
        }
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            sendQuestState(player);
        }
    }

    private static void onKilledEntity(class_3218 world, class_1297 attacker, class_1297 killedEntity) {
        // Kills by non-player attackers such as mobs or projectiles owned by nothing are ignored;
        // only player kills count toward ranger quests.
        if (!(attacker instanceof class_3222 player)) {
            return;
        }
        RangerExploreQuestLogic.onKilledEntity(player, killedEntity);
    }

    public static void sendQuestState(class_3222 player) {
        // Stale pledge quests are cleared first so the payload never lists a pledge quest that
        // PledgeQuestService has just removed.
        clearRemovedPledgeQuests(player);
        ServerPlayNetworking.send(player, createPayload(player));
    }

    /**
     * Does nothing for a null player.
     */
    public static void resetForPledgeRestart(class_3222 player) {
        if (player == null) {
            return;
        }
        PlayerQuestProfile profile = ((PlayerQuestHolder)player).got$getQuestProfile();
        // valyrian_rumor quests are collected before clear() and re-added afterward, so they
        // survive a pledge restart while other active quests do not come back.
        List<QuestInstance> lockedQuests = profile.getActiveQuests().stream()
            .filter(quest -> "valyrian_rumor".equals(quest.templateId()))
            .toList();
        profile.clear();
        for (QuestInstance quest : lockedQuests) {
            profile.addQuest(quest);
        }
        sendQuestState(player);
    }

    /**
     * Runs previewQuest with a random UUID and the PEASANT title, so the answer reflects the NPC
     * and this profile's cooldowns, active quests and completed offers, not the real player's
     * identity or title.
     */
    public static boolean hasQuestOffer(AbstractKingdomNpcEntity npc, long worldTime, PlayerQuestProfile profile) {
        if (npc == null) {
            return false;
        }
        return previewQuest(UUID.randomUUID(), ReputationTitle.PEASANT, npc, worldTime, profile) != null;
    }

    /**
     * Dispatch order matters: target check, expiry cleanup, pledge cleanup, revoke, Valyrian
     * rumor, pledge actions, completion for this NPC, negotiation, and finally acceptance; the
     * first branch that applies returns.
     */
    public static void handleQuestAction(class_3222 player, int targetEntityId, String actionId) {
        // The raw actionId is kept alongside the parsed type because pledge option ids are encoded
        // in the string and checked separately by isPledgeAction.
        QuestActionType actionType = QuestActionType.byId(actionId);
        // The entity id comes from the client and is resolved in the player's own world; anything
        // that is not a kingdom NPC is logged and ignored.
        class_1297 target = player.method_37908().method_8469(targetEntityId);
        if (!(target instanceof AbstractKingdomNpcEntity npc)) {
            QuestDebugLogBuffer.record(
                "quest_accept",
                "ignored:target_not_npc",
                "player=" + player.method_5477().getString()
                    + ",target_entity_id=" + targetEntityId
                    + ",action=" + (actionId == null ? "<null>" : actionId)
            );
            return;
        }
        QuestDebugLogBuffer.record(
            "quest_accept",
            "received",
            "player=" + player.method_5477().getString()
                + ",npc=" + npc.method_5476().getString()
                + ",npc_uuid=" + npc.method_5845()
                + ",npc_role=" + npc.getNpcRole().name()
                + ",npc_castle=" + npc.got$getCastle()
                + ",action=" + (actionId == null ? "<null>" : actionId)
        );
        PlayerQuestProfile profile = ((PlayerQuestHolder)player).got$getQuestProfile();
        // Here the shipment scrub runs only when expiry cleanup reported a change, unlike the tick
        // handler which scrubs every tick.
        if (cleanupExpired(player)) {
            cleanupShipmentItems(player, profile);
            sendQuestState(player);
        }
        // Sends the journal again if stale pledge quests were removed, even if the action below
        // then does nothing.
        if (PledgeQuestService.clearActivePledgeQuests(profile)) {
            sendQuestState(player);
        }

        // Revoke applies only to lords; the method returns whatever revokePledge reports, so a
        // revoke never falls through to accept or deliver handling.
        if (actionType == QuestActionType.REVOKE_PLEDGE && npc instanceof AbstractKingdomLordNpcEntity lord) {
            if (PledgeQuestService.revokePledge(player, lord)) {
                sendQuestState(player);
            }
            return;
        }

        // Valyrian rumor logic gets the action before pledge, delivery and acceptance; when it
        // consumes the action nothing else runs.
        if (ValyrianRumorQuestLogic.handleAction(player, npc, actionType, profile)) {
            sendQuestState(player);
            return;
        }

        // Pledge actions sent to a non-lord NPC are not handled here and fall through to the
        // branches below.
        if (npc instanceof AbstractKingdomLordNpcEntity lord && isPledgeAction(actionId, actionType)) {
            if (applyPledgeAction(player, lord, actionId, actionType)) {
                sendQuestState(player);
            }
            return;
        }

        // When this NPC has a quest the player can turn in, the interaction is about that quest
        // only: ACCEPT and NEGOTIATE do nothing here.
        QuestInstance activeQuest = profile.findCompletableForNpc(npc, player);
        if (activeQuest != null) {
            // main_pledge quests and the lord-sigil action are not completed here; main_pledge
            // completion goes through handleCreatePlayerHouseRequest with completePledge set.
            if ("main_pledge".equals(activeQuest.templateId()) || actionType == QuestActionType.PLEDGE_COMPLETE_LORD_SIGIL) {
                return;
            }
            // Completes only on DELIVER and only when the template-specific check passes;
            // otherwise returns silently without a state update.
            if (actionType == QuestActionType.DELIVER && canCompleteQuest(player, activeQuest)) {
                completeQuest(player, profile, activeQuest);
                sendQuestState(player);
            }
            return;
        }

        // The journal is sent even when negotiation changed nothing, for example an offer already
        // negotiated.
        if (actionType == QuestActionType.NEGOTIATE) {
            negotiateQuest(player, profile, npc);
            sendQuestState(player);
            return;
        }

        if (actionType != QuestActionType.ACCEPT) {
            return;
        }
        // With MAX_ACTIVE_QUESTS of 3, a player holding 3 quests is refused.
        if (profile.activeQuestCount() >= MAX_ACTIVE_QUESTS) {
            QuestDebugLogBuffer.record(
                "quest_accept",
                "rejected:max_active_quests",
                "player=" + player.method_5477().getString()
                    + ",npc_uuid=" + npc.method_5845()
                    + ",active_count=" + profile.activeQuestCount()
            );
            player.method_7353(class_2561.method_43470("Cannot take on more quests!").method_27692(class_124.field_1061), true);
            return;
        }
        // The offer is rebuilt on the server with the player's real UUID and title, so what is
        // accepted is what previewQuest yields now, including any stored negotiation outcome, not
        // what the client last displayed.
        QuestInstance preview = previewQuest(player.method_5667(), ((PlayerReputationHolder)player).got$getReputationProfile().getTitle(), npc, player.method_37908().method_8510(), profile);
        if (preview == null) {
            QuestDebugLogBuffer.record(
                "quest_accept",
                "rejected:preview_null",
                "player=" + player.method_5477().getString()
                    + ",npc=" + npc.method_5476().getString()
                    + ",npc_uuid=" + npc.method_5845()
                    + ",npc_role=" + npc.getNpcRole().name()
                    + ",npc_castle=" + npc.got$getCastle()
                    + ",world_time=" + player.method_37908().method_8510()
                    + ",offer_cycle=" + QuestWorldState.get(player.method_51469()).getOfferCycle()
            );
            return;
        }
        // Camp quests must be activated by their service, which may return a replacement instance;
        // a null result aborts acceptance before anything is added to the profile.
        if ("nearby_bandit_camp_destroy".equals(preview.templateId())) {
            preview = BanditCampQuestService.activateQuest(player, npc, preview);
            if (preview == null) {
                return;
            }
        }
        if ("destroy_wildling_raider_camp".equals(preview.templateId())) {
            preview = WildlingRaiderCampQuestService.activateQuest(player, npc, preview);
            if (preview == null) {
                return;
            }
        }
        profile.addQuest(preview);
        // The template cooldown key is per NPC and template, so this NPC stops offering letters
        // for 6,000 ticks while other NPCs and templates are unaffected.
        if ("lord_letter_delivery".equals(preview.templateId())) {
            profile.setTemplateNpcCooldown(
                npc.method_5667(),
                preview.templateId(),
                player.method_37908().method_8510() + LORD_LETTER_ACCEPT_COOLDOWN_TICKS
            );
        }
        // Gives the sealed letter or shipment item after the quest is in the profile, so the
        // item's quest id matches an active quest when the next scrub checks it.
        giveQuestItem(player, preview);
        QuestDebugLogBuffer.record(
            "quest_accept",
            "accepted",
            "player=" + player.method_5477().getString()
                + ",npc=" + npc.method_5476().getString()
                + ",npc_uuid=" + npc.method_5845()
                + ",template=" + preview.templateId()
                + ",quest_id=" + preview.id()
                + ",target_castle=" + preview.targetCastleId()
                + ",target_role=" + preview.targetRoleId()
        );
        // Notifies the client with a quest-accepted advancement toast named after the template.
        ModAdvancementService.send(player, ModAdvancementType.QUEST_ACCEPTED, "Quest Accepted", questName(preview), class_1802.field_8529);
        sendQuestState(player);
    }

    /**
     * True for string-encoded pledge option ids and for the three fixed pledge action types.
     */
    private static boolean isPledgeAction(String actionId, QuestActionType actionType) {
        return PledgeQuestLogic.isActionId(actionId)
            || actionType == QuestActionType.PLEDGE_KNIGHT
            || actionType == QuestActionType.PLEDGE_HEDGE_KNIGHT
            || actionType == QuestActionType.PLEDGE_PRIEST;
    }

    private static boolean applyPledgeAction(
        class_3222 player,
        AbstractKingdomLordNpcEntity lord,
        String actionId,
        QuestActionType actionType
    ) {
        // String-encoded option: the id is accepted only if it appears among the shared pledge
        // options for the player's selected kingdom, the lord's castle owner kingdom and the
        // player's reputation profile.
        if (PledgeQuestLogic.isActionId(actionId)) {
            String optionId = PledgeQuestLogic.optionIdFromActionId(actionId);
            PlayerCharacterProfile character = ((PlayerCharacterHolder)player).got$getCharacterProfile();
            CastleInstance castle = CastleWorldState.get(player.method_51469()).get(lord.got$getCastle());
            // A lord with no known castle gives an empty target kingdom id, and the option list
            // then decides whether any option matches.
            String targetKingdomId = castle == null ? "" : castle.getOwnerKingdomId();
            for (ReputationPledgeOption option : ReputationProgressionService.sharedPledgeOptions(
                character.getSelectedKingdomId(),
                targetKingdomId,
                ((PlayerReputationHolder)player).got$getReputationProfile()
            )) {
                if (option.id().equals(optionId)) {
                    return PledgeQuestService.pledge(player, lord, PledgeQuestLogic.PledgePath.fromOption(option));
                }
            }
            // An option id that matches none of the offered options is rejected with no pledge.
            return false;
        }
        // Fixed pledge types map directly to their paths; any other type yields false.
        return switch (actionType) {
            case PLEDGE_KNIGHT -> PledgeQuestService.pledge(player, lord, PledgeQuestLogic.PledgePath.KNIGHT);
            case PLEDGE_HEDGE_KNIGHT -> PledgeQuestService.pledge(player, lord, PledgeQuestLogic.PledgePath.HEDGE_KNIGHT);
            case PLEDGE_PRIEST -> PledgeQuestService.pledge(player, lord, PledgeQuestLogic.PledgePath.PRIEST);
            default -> false;
        };
    }

    /**
     * Founds or edits the player's house banner and, when completePledge is set, also completes
     * the active main pledge quest; every validation runs before any state is changed.
     */
    public static void handleCreatePlayerHouseRequest(
        class_3222 player,
        int targetEntityId,
        String requestedHouseName,
        int[] sigilColors,
        boolean completePledge
    ) {
        PlayerQuestProfile profile = ((PlayerQuestHolder)player).got$getQuestProfile();
        PlayerCharacterProfile character = ((PlayerCharacterHolder)player).got$getCharacterProfile();
        PlayerHouseDefinition existingHouse = PlayerHouseService.getForOwner(PlayerHouseService.resolveHouseStateWorld(player.method_5682(), player.method_51469()), player.method_5667());
        boolean editingExistingHouse = existingHouse != null;
        QuestInstance pledge = completePledge ? PledgeQuestService.findActivePledgeQuest(profile) : null;
        // With completePledge set, there must be an active pledge quest that PledgeQuestService
        // reports completable, otherwise nothing happens.
        if (completePledge && (pledge == null || !canCompleteQuest(player, pledge))) {
            player.method_7353(class_2561.method_43470("Your pledge is not ready to be completed yet.").method_27692(class_124.field_1061), true);
            return;
        }
        // The name is sanitized and trimmed before validation, so leading or trailing spaces do
        // not count toward the limit in the message.
        String houseName = PlayerHouseNameValidator.sanitize(requestedHouseName).trim();
        if (!PlayerHouseNameValidator.isValid(houseName)) {
            player.method_7353(class_2561.method_43470("House names must be 1-15 letters and spaces only.").method_27692(class_124.field_1061), true);
            return;
        }
        // Rejects null, empty or more than 2976 color entries before anything is stored.
        if (sigilColors == null || sigilColors.length == 0 || sigilColors.length > 2976) {
            player.method_7353(class_2561.method_43470("Invalid sigil data.").method_27692(class_124.field_1061), true);
            return;
        }
        String pledgedKingdomId = character.getSelectedKingdomId();
        String pledgedHouseId = character.getSelectedOptionId();
        String kingdomId = pledgedKingdomId;
        String lordHouseId = pledgedHouseId;
        // An existing house may only be edited by its owner.
        if (editingExistingHouse) {
            if (!player.method_5845().equals(existingHouse.ownerUuid())) {
                player.method_7353(class_2561.method_43470("You can only edit your own house banner.").method_27692(class_124.field_1061), true);
                return;
            }
            // Plain edits keep the existing house's kingdom and lord house; completing a pledge
            // instead takes them from the character's current selection.
            if (!completePledge) {
                kingdomId = existingHouse.kingdomId();
                lordHouseId = existingHouse.lordHouseId();
            }
        }

        if (completePledge) {
            // The pledge is completed and rewarded before the house is written, so its rewards and
            // offer bookkeeping apply even though the house id changes right after.
            completeQuest(player, profile, pledge);
        }
        PlayerHouseDefinition definition = PlayerHouseService.createOrReplace(player, kingdomId, lordHouseId, houseName, sigilColors);
        // The character's selected option becomes the new house id, then castle ownership data,
        // the character screen and all clients are updated from that id.
        character.setSelectedOptionId(definition.houseId());
        PlayerHouseService.syncTo(player);
        GotCastles.updatePlayerOwnedHouseId(player.method_51469(), player.method_5667(), definition.houseId());
        GotCastles.updateDynastyOwnedCastlesForPlayer(player.method_51469(), player);
        GotCharacters.sendCharacterSelectionState(player);
        PlayerHouseService.broadcast(player.method_5682());
        player.method_7353(class_2561.method_43470("House " + definition.displayName() + " has been founded.").method_27692(class_124.field_1065), true);
        sendQuestState(player);
    }

    /**
     * Completion order: template hooks, removal of required items, rewards, quest removal, offer
     * marking, giver cooldown, relation gain, sync, advancement.
     */
    private static void completeQuest(class_3222 player, PlayerQuestProfile profile, QuestInstance quest) {
        if ("nearby_bandit_camp_destroy".equals(quest.templateId())) {
            BanditCampQuestService.onQuestCompleted(player, quest);
        }
        if ("destroy_wildling_raider_camp".equals(quest.templateId())) {
            WildlingRaiderCampQuestService.onQuestCompleted(player, quest);
        }
        // Items are taken while the quest still exists, since shipment items are matched by this
        // quest's id.
        removeRequiredItems(player.method_31548(), quest);
        if (quest.reputationExperience() > 0) {
            ReputationExperienceService.addExperience(player, quest.reputationExperience());
        }
        if (quest.goldIngots() > 0) {
            GotEconomy.giveLegacyGoldIngots(player, quest.goldIngots());
        }
        if (quest.ironIngots() > 0) {
            giveStack(player, new class_1799(class_1802.field_8620, quest.ironIngots()));
        }
        // Skill rewards need a positive amount and a non-blank type id that SkillAttributeType
        // resolves; an unknown id grants nothing.
        if (quest.skillPoints() > 0 && !quest.skillTypeId().isBlank()) {
            SkillAttributeType skillType = SkillAttributeType.byId(quest.skillTypeId());
            // The character screen is refreshed only if addPoints reports that more than zero
            // points were applied.
            if (skillType != null && SkillExperienceService.addPoints(player, skillType, quest.skillPoints()) > 0) {
                GotCharacters.sendCharacterSelectionState(player);
            }
        }
        if (quest.bonusSkillPoints() > 0 && !quest.bonusSkillTypeId().isBlank()) {
            SkillAttributeType skillType = SkillAttributeType.byId(quest.bonusSkillTypeId());
            if (skillType != null && SkillExperienceService.addPoints(player, skillType, quest.bonusSkillPoints()) > 0) {
                GotCharacters.sendCharacterSelectionState(player);
            }
        }
        profile.removeQuest(quest.id());
        // Marking the offer key completed makes previewQuest refuse the same offer to this player
        // again.
        profile.markOfferCompleted(quest.offerKey());
        // Puts the giver on cooldown until completedQuestCooldownEndWindow; the same cooldown is
        // applied on failure.
        profile.setNpcCooldown(quest.giverNpcUuid(), completedQuestCooldownEndWindow(player.method_37908().method_8510()));
        // Relation with the giver rises by 1; failQuest lowers it by 1 instead.
        GotNpcRelations.addRelation(player, questGiverNpcId(quest), 1);
        syncQuestGiverRelation(player, quest);
        ModAdvancementService.send(player, ModAdvancementType.QUEST_COMPLETED, "Quest Completed", questName(quest), class_1802.field_8674);
    }

    /**
     * Returns false for a null player, a null or blank id, an unknown quest id, or a
     * valyrian_rumor quest; true once the quest is removed and the player informed.
     */
    public static boolean failQuest(class_3222 player, String questId, String failureMessage) {
        if (player == null || questId == null || questId.isBlank()) {
            return false;
        }
        PlayerQuestProfile profile = ((PlayerQuestHolder)player).got$getQuestProfile();
        QuestInstance quest = profile.findById(questId);
        if (quest == null) {
            return false;
        }
        // Camp failure hooks run before the valyrian_rumor check; those templates are distinct, so
        // a camp quest is never reported as uncancellable.
        if ("nearby_bandit_camp_destroy".equals(quest.templateId())) {
            BanditCampQuestService.onQuestFailed(player, quest);
        }
        if ("destroy_wildling_raider_camp".equals(quest.templateId())) {
            WildlingRaiderCampQuestService.onQuestFailed(player, quest);
        }
        if ("valyrian_rumor".equals(quest.templateId())) {
            player.method_7353(class_2561.method_43470("This quest cannot be cancelled.").method_27692(class_124.field_1061), true);
            return false;
        }
        // Unlike completion, the offer is not marked completed, so after the cooldown the same
        // offer key can be previewed again.
        profile.removeQuest(quest.id());
        profile.setNpcCooldown(quest.giverNpcUuid(), completedQuestCooldownEndWindow(player.method_37908().method_8510()));
        GotNpcRelations.addRelation(player, questGiverNpcId(quest), -1);
        syncQuestGiverRelation(player, quest);
        // Removes the now-orphaned delivery item from the inventory and any open container right
        // away.
        cleanupShipmentItems(player, profile);
        // A null or blank failure message falls back to "Quest failed", for example "Quest failed:
        // " followed by the quest name.
        player.method_7353(class_2561.method_43470((failureMessage == null || failureMessage.isBlank() ? "Quest failed" : failureMessage) + ": " + questName(quest)).method_27692(class_124.field_1061), true);
        sendQuestState(player);
        return true;
    }

    /**
     * One negotiation attempt per offer key; the check uses the same preview as acceptance, so it
     * fails silently when nothing is on offer.
     */
    private static void negotiateQuest(class_3222 player, PlayerQuestProfile profile, AbstractKingdomNpcEntity npc) {
        QuestInstance preview = previewQuest(player.method_5667(), ((PlayerReputationHolder)player).got$getReputationProfile().getTitle(), npc, player.method_37908().method_8510(), profile);
        if (preview == null || profile.hasNegotiatedOffer(preview.offerKey())) {
            return;
        }
        int charismaPoints = ((PlayerSkillHolder)player).got$getSkillProfile().get(SkillAttributeType.CHARISMA).getPoints();
        // Players below 50 Charisma points get a red message and no attempt is recorded, so they
        // can try again after raising the skill.
        if (charismaPoints < 50) {
            player.method_7353(class_2561.method_43470("You need 50 Charisma to negotiate quest rewards.").method_27692(class_124.field_1061), true);
            QuestDebugLogBuffer.record(
                "quest_negotiate",
                "blocked:insufficient_charisma",
                "player=" + player.method_5477().getString()
                    + ",npc=" + npc.method_5476().getString()
                    + ",npc_uuid=" + npc.method_5845()
                    + ",charisma_points=" + charismaPoints
            );
            return;
        }
        int successChance = QuestNegotiationService.successChance(charismaPoints);
        // The roll is drawn from the player's random source with bound 100 and compared against
        // the percentage; with successChance 60 a roll of 42 succeeds and a roll of 75 fails.
        QuestNegotiationOutcome outcome = player.method_59922().method_43048(100) < successChance
            ? QuestNegotiationOutcome.SUCCESS
            : QuestNegotiationOutcome.FAILURE;
        // The stored outcome is applied by previewQuest through
        // QuestNegotiationService.applyOutcome every time this offer is previewed or accepted.
        profile.setNegotiationOutcome(preview.offerKey(), outcome);
        QuestDebugLogBuffer.record(
            "quest_negotiate",
            "resolved:" + outcome.getId(),
            "player=" + player.method_5477().getString()
                + ",npc=" + npc.method_5476().getString()
                + ",npc_uuid=" + npc.method_5845()
                + ",charisma_points=" + charismaPoints
                + ",success_chance=" + successChance
                + ",offer_key=" + preview.offerKey()
        );
    }

    /**
     * Join-time variant that writes through the connection's packet sender; like the public
     * overload it clears stale pledge quests first.
     */
    private static void sendQuestState(class_3222 player, PacketSender sender) {
        clearRemovedPledgeQuests(player);
        sender.sendPacket(createPayload(player));
    }

    /**
     * A null player gives false without touching any profile.
     */
    private static boolean clearRemovedPledgeQuests(class_3222 player) {
        return player != null && PledgeQuestService.clearActivePledgeQuests(((PlayerQuestHolder)player).got$getQuestProfile());
    }

    /**
     * Returns the template-specific stage or required mode for the client; templates without
     * staged objectives get an empty string.
     */
    private static String objectiveActionId(QuestInstance quest) {
        if (quest == null) {
            return "";
        }
        if ("main_pledge".equals(quest.templateId())) {
            // A main_pledge quest with no required mode yields an empty string.
            return PledgeQuestLogic.requiredMode(quest) == null ? "" : PledgeQuestLogic.requiredMode(quest).getId();
        }
        if ("valyrian_rumor".equals(quest.templateId())) {
            return ValyrianRumorQuestLogic.stage(quest);
        }
        if ("nights_watch_ranger_explore".equals(quest.templateId())) {
            return RangerExploreQuestLogic.stage(quest);
        }
        return "";
    }

    /**
     * Builds the whole journal snapshot: active quests, completed offer keys, NPC cooldown
     * windows, template cooldown ticks, negotiation outcomes and the current offer cycle.
     */
    private static QuestJournalStatePayload createPayload(class_3222 player) {
        PlayerQuestProfile profile = ((PlayerQuestHolder)player).got$getQuestProfile();
        List<QuestJournalStatePayload.Entry> entries = profile.getActiveQuests().stream()
            .map(quest -> new QuestJournalStatePayload.Entry(
                quest.id(),
                quest.templateId(),
                quest.giverNpcUuid().toString(),
                quest.giverNpcName(),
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
                quest.targetRoleId(),
                quest.targetCastleId(),
                quest.targetCastleName(),
                quest.targetNpcName(),
                quest.displayItemId(),
                "main_pledge".equals(quest.templateId()),
                objectiveActionId(quest),
                ("nearby_bandit_camp_destroy".equals(quest.templateId()) && BanditCampQuestService.canComplete(quest))
                    || ("destroy_wildling_raider_camp".equals(quest.templateId()) && WildlingRaiderCampQuestService.canComplete(quest))
                    || ("nights_watch_ranger_explore".equals(quest.templateId()) && RangerExploreQuestLogic.canComplete(quest))
                    || ("main_pledge".equals(quest.templateId()) && PledgeQuestService.canComplete(quest)),
                hasQuestLocation(quest),
                questLocationX(quest),
                questLocationY(quest),
                questLocationZ(quest)
            ))
            .toList();
        List<String> completedOfferKeys = profile.getCompletedOfferKeys().stream().toList();
        List<QuestJournalStatePayload.CooldownEntry> npcCooldowns = profile.getNpcCooldownEndWindows().entrySet().stream()
            .map(entry -> new QuestJournalStatePayload.CooldownEntry(
                entry.getKey().toString(),
                entry.getValue()
            ))
            .toList();
        List<QuestJournalStatePayload.TemplateCooldownEntry> templateNpcCooldowns = profile.getTemplateNpcCooldownEndTicks().entrySet().stream()
            .map(entry -> {
                // Keys are stored as "<npcUuid>|<templateId>".
                int separator = entry.getKey().indexOf('|');
                // For the key "abc|lord_letter_delivery" this gives npcUuid "abc" and templateId
                // "lord_letter_delivery"; a key without a separator becomes the npcUuid with an
                // empty templateId.
                String npcUuid = separator < 0 ? entry.getKey() : entry.getKey().substring(0, separator);
                String templateId = separator < 0 ? "" : entry.getKey().substring(separator + 1);
                return new QuestJournalStatePayload.TemplateCooldownEntry(npcUuid, templateId, entry.getValue());
            })
            .toList();
        List<QuestJournalStatePayload.NegotiationEntry> negotiations = profile.getNegotiationOutcomes().entrySet().stream()
            .map(entry -> new QuestJournalStatePayload.NegotiationEntry(entry.getKey(), entry.getValue().getId()))
            .toList();
        long offerCycle = QuestWorldState.get(player.method_51469()).getOfferCycle();
        return new QuestJournalStatePayload(offerCycle, entries, completedOfferKeys, npcCooldowns, templateNpcCooldowns, negotiations);
    }

    /**
     * Convenience overload that looks up the player's profile.
     */
    private static boolean cleanupExpired(class_3222 player) {
        PlayerQuestProfile profile = ((PlayerQuestHolder)player).got$getQuestProfile();
        return cleanupExpired(player, profile);
    }

    /**
     * Returns true when pledge quests were cleared, any quest was expired, or profile.cleanup
     * reported a change.
     */
    private static boolean cleanupExpired(class_3222 player, PlayerQuestProfile profile) {
        boolean removedPledgeQuests = PledgeQuestService.clearActivePledgeQuests(profile);
        long worldTime = player.method_37908().method_8510();
        // Expiry is measured against the world's tracked day time, while profile.cleanup also
        // receives the plain world time, so the two clocks are kept apart.
        long questTime = QuestWorldState.get(player.method_51469()).getTrackedDayTime();
        // Expired quests are gathered first and removed afterward, so the active list is not
        // changed while it is being iterated; the list is created only when needed.
        List<QuestInstance> expiredQuests = null;
        for (QuestInstance quest : profile.getActiveQuests()) {
            if (!quest.isExpired(questTime)) {
                continue;
            }
            if (expiredQuests == null) {
                expiredQuests = new ArrayList<>();
            }
            expiredQuests.add(quest);
        }
        if (expiredQuests == null) {
            return profile.cleanup(questTime, worldTime) || removedPledgeQuests;
        }
        for (QuestInstance quest : expiredQuests) {
            // valyrian_rumor quests cannot fail by expiry and stay active.
            if ("valyrian_rumor".equals(quest.templateId())) {
                continue;
            }
            if ("nearby_bandit_camp_destroy".equals(quest.templateId())) {
                BanditCampQuestService.onQuestFailed(player, quest);
            }
            if ("destroy_wildling_raider_camp".equals(quest.templateId())) {
                WildlingRaiderCampQuestService.onQuestFailed(player, quest);
            }
            profile.removeQuest(quest.id());
            player.method_7353(class_2561.method_43470("Quest failed: " + questName(quest)).method_27692(class_124.field_1061), true);
        }
        // Runs profile cleanup after removals; the method reports true here whenever at least one
        // active quest was expired.
        profile.cleanup(questTime, worldTime);
        return true;
    }

    /**
     * Keeps quest state across player entity replacement by copying the old profile into the new
     * one.
     */
    private static void copyProfile(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        ((PlayerQuestHolder)newPlayer).got$getQuestProfile().copyFrom(((PlayerQuestHolder)oldPlayer).got$getQuestProfile());
    }

    /**
     * Takes items slot by slot until the required count is met: needing 10 with matching stacks of
     * 4 and 8 takes 4 then 6, leaving 2. With fewer than required it takes what exists without
     * error.
     */
    private static void removeRequiredItems(class_1661 inventory, QuestInstance quest) {
        if (quest == null || requiredCount(quest) <= 0) {
            return;
        }
        int remaining = requiredCount(quest);
        for (int slot = 0; slot < inventory.method_5439() && remaining > 0; ++slot) {
            class_1799 stack = inventory.method_5438(slot);
            if (!matchesRequiredStack(stack, quest)) {
                continue;
            }
            int removed = Math.min(remaining, stack.method_7947());
            stack.method_7934(removed);
            remaining -= removed;
        }
    }

    /**
     * A null quest counts as requiring zero items.
     */
    private static int requiredCount(QuestInstance quest) {
        return quest == null ? 0 : quest.requiredCount();
    }

    /**
     * Shipment quests match only their own delivery item by quest id; other quests match any stack
     * of the required item, and a null required item matches nothing.
     */
    private static boolean matchesRequiredStack(class_1799 stack, QuestInstance quest) {
        if (quest.isShipmentQuest()) {
            return QuestDeliveryItemData.matchesQuest(stack, quest.id());
        }
        class_1792 item = quest.requiredItem();
        return item != null && stack.method_31574(item);
    }

    /**
     * Only shipment quests other than main_pledge receive an item.
     */
    private static void giveQuestItem(class_3222 player, QuestInstance quest) {
        if (quest == null
            || "main_pledge".equals(quest.templateId())
            || !quest.isShipmentQuest()) {
            return;
        }
        // The agob:sealed_letter item id gets a sealed letter naming the target castle and NPC;
        // every other shipment gets a shipment item showing the display item and target castle.
        class_1799 stack = quest.itemId().equals("agob:sealed_letter")
            ? SealedLetterItem.createStack(quest.id(), player.method_5667().toString(), quest.targetCastleName(), quest.targetNpcName())
            : ShipmentItem.createStack(quest.id(), player.method_5667().toString(), quest.displayItemId(), quest.targetCastleId(), quest.targetCastleName());
        giveStack(player, stack);
    }

    /**
     * Deletes delivery items that isValidForQuest rejects for this profile from the player's
     * inventory, and from the slots and cursor of an open handler that differs from field_7498.
     */
    private static boolean cleanupShipmentItems(class_3222 player, PlayerQuestProfile profile) {
        boolean changed = scrubInventory(player.method_31548(), profile);
        class_1703 handler = player.field_7512;
        if (handler != null && handler != player.field_7498) {
            for (class_1735 slot : handler.field_7761) {
                class_1799 stack = slot.method_7677();
                // Empty stacks, ordinary items and delivery items still valid for an active quest
                // are left in place.
                if (stack.method_7960() || !QuestDeliveryItemData.isQuestDeliveryItem(stack) || QuestDeliveryItemData.isValidForQuest(stack, profile)) {
                    continue;
                }
                slot.method_53512(class_1799.field_8037);
                changed = true;
            }
            class_1799 cursorStack = handler.method_34255();
            // The cursor stack is checked as well, so a delivery item held mid-drag is also
            // removed.
            if (!cursorStack.method_7960() && QuestDeliveryItemData.isQuestDeliveryItem(cursorStack) && !QuestDeliveryItemData.isValidForQuest(cursorStack, profile)) {
                handler.method_34254(class_1799.field_8037);
                changed = true;
            }
            if (changed) {
                handler.method_7623();
            }
        }
        return changed;
    }

    /**
     * Same rule as the open-handler scrub, applied to every slot of the player inventory.
     */
    private static boolean scrubInventory(class_1661 inventory, PlayerQuestProfile profile) {
        boolean changed = false;
        for (int slot = 0; slot < inventory.method_5439(); ++slot) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960() || !QuestDeliveryItemData.isQuestDeliveryItem(stack) || QuestDeliveryItemData.isValidForQuest(stack, profile)) {
                continue;
            }
            inventory.method_5447(slot, class_1799.field_8037);
            changed = true;
        }
        return changed;
    }

    /**
     * If method_7394 reports failure, the whole stack is passed to method_7328 instead, so a full
     * inventory does not lose the reward.
     */
    private static void giveStack(class_3222 player, class_1799 stack) {
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * main_pledge has a fixed name; other templates use the registry display name, falling back to
     * the raw template id when the template is unknown.
     */
    private static String questName(QuestInstance quest) {
        if (quest != null && "main_pledge".equals(quest.templateId())) {
            return "Pledge to a Banner";
        }
        QuestTemplate template = QuestTemplateRegistry.get(quest.templateId());
        return template == null ? quest.templateId() : template.displayName();
    }

    /**
     * Service-driven templates use their own completion checks; any other template falls back to
     * quest.canComplete(player).
     */
    private static boolean canCompleteQuest(class_3222 player, QuestInstance quest) {
        if ("nearby_bandit_camp_destroy".equals(quest.templateId())) {
            return BanditCampQuestService.canComplete(quest);
        }
        if ("destroy_wildling_raider_camp".equals(quest.templateId())) {
            return WildlingRaiderCampQuestService.canComplete(quest);
        }
        if ("nights_watch_ranger_explore".equals(quest.templateId())) {
            return RangerExploreQuestLogic.canComplete(quest);
        }
        if ("main_pledge".equals(quest.templateId())) {
            return PledgeQuestService.canComplete(quest);
        }
        if ("valyrian_rumor".equals(quest.templateId())) {
            return ValyrianRumorQuestLogic.canComplete(quest);
        }
        return quest.canComplete(player);
    }

    /**
     * A location is reported only when all three camp_origin coordinates are present in the
     * metadata.
     */
    private static boolean hasQuestLocation(QuestInstance quest) {
        return quest != null
            && quest.metadata().method_10545("camp_origin_x")
            && quest.metadata().method_10545("camp_origin_y")
            && quest.metadata().method_10545("camp_origin_z");
    }

    /**
     * Coordinates default to 0 when no location exists, and the client is also sent the
     * hasQuestLocation flag to tell this apart from a real zero.
     */
    private static int questLocationX(QuestInstance quest) {
        return hasQuestLocation(quest) ? quest.metadata().method_10550("camp_origin_x") : 0;
    }

    private static int questLocationY(QuestInstance quest) {
        return hasQuestLocation(quest) ? quest.metadata().method_10550("camp_origin_y") : 0;
    }

    private static int questLocationZ(QuestInstance quest) {
        return hasQuestLocation(quest) ? quest.metadata().method_10550("camp_origin_z") : 0;
    }

    /**
     * Produces the offer an NPC would give this player now, or null. Checks run in order: letter
     * template cooldown, active quest with or cooldown on this NPC, a pending Valyrian rumor
     * offer, the template registry offer, and finally any stored negotiation outcome.
     */
    public static QuestInstance previewQuest(UUID playerUuid, ReputationTitle reputationTitle, AbstractKingdomNpcEntity npc, long worldTime, PlayerQuestProfile profile) {
        if (npc == null || profile == null) {
            return null;
        }
        // Quest content uses the world's tracked day time when the NPC is in a server world,
        // otherwise the passed world time; cooldown checks below use the passed world time.
        long questTime = npc.method_37908() instanceof class_3218 serverWorld
            ? QuestWorldState.get(serverWorld).getTrackedDayTime()
            : worldTime;
        if (profile.isTemplateNpcOnCooldown(npc.method_5667(), "lord_letter_delivery", worldTime)) {
            QuestDebugLogBuffer.record(
                "quest_preview",
                "blocked:template_npc_cooldown",
                "npc=" + npc.method_5476().getString()
                    + ",npc_uuid=" + npc.method_5845()
                    + ",npc_role=" + npc.getNpcRole().name()
                    + ",npc_castle=" + npc.got$getCastle()
                    + ",template_id=lord_letter_delivery"
                    + ",world_time=" + worldTime
            );
            return null;
        }
        // One quest per NPC: an active quest from this NPC or an unfinished completion cooldown
        // blocks any offer.
        if (profile.findByNpc(npc.method_5667()) != null || profile.isNpcOnCooldown(npc.method_5667(), worldTime)) {
            QuestDebugLogBuffer.record(
                "quest_preview",
                "blocked:" + (profile.findByNpc(npc.method_5667()) != null ? "npc_already_has_active_quest" : "npc_on_cooldown"),
                "npc=" + npc.method_5476().getString()
                    + ",npc_uuid=" + npc.method_5845()
                    + ",npc_role=" + npc.getNpcRole().name()
                    + ",npc_castle=" + npc.got$getCastle()
                    + ",world_time=" + worldTime
            );
            return null;
        }
        long offerCycle = QuestWorldState.get((class_3218)npc.method_37908()).getOfferCycle();
        // Until the player has completed the Valyrian rumor quest in this world, its offer takes
        // priority over the NPC's regular template offer.
        QuestInstance valyrianPreview = ValyrianRumorQuestLogic.hasCompletedQuest((class_3218)npc.method_37908(), playerUuid)
            ? null
            : withQuestGiverNpcId(ValyrianRumorQuestLogic.createQuest(playerUuid, npc, questTime, offerCycle, reputationTitle), npc);
        if (valyrianPreview != null && !profile.hasCompletedOffer(valyrianPreview.offerKey())) {
            return valyrianPreview;
        }
        // The regular offer is chosen from player UUID, NPC, offer cycle, quest time and title, so
        // the same inputs within one cycle give the same offer key.
        QuestInstance preview = QuestTemplateRegistry.previewForPlayer(playerUuid, npc, offerCycle, questTime, reputationTitle);
        preview = withQuestGiverNpcId(preview, npc);
        // An offer already completed by this player is refused, so each offer key can be finished
        // once.
        if (preview == null || profile.hasCompletedOffer(preview.offerKey())) {
            QuestDebugLogBuffer.record(
                "quest_preview",
                "blocked:" + (preview == null ? "template_preview_null" : "offer_already_completed"),
                "npc=" + npc.method_5476().getString()
                    + ",npc_uuid=" + npc.method_5845()
                    + ",npc_role=" + npc.getNpcRole().name()
                    + ",npc_castle=" + npc.got$getCastle()
                    + ",offer_cycle=" + offerCycle
                    + ",world_time=" + worldTime
            );
            return null;
        }
        QuestNegotiationOutcome outcome = profile.getNegotiationOutcome(preview.offerKey());
        return outcome == null ? preview : QuestNegotiationService.applyOutcome(preview, outcome);
    }

    /**
     * Converts world time to a window index and adds the cooldown windows; if the window were
     * 24,000 ticks, world time 50,000 gives window 2 and a cooldown end of 3.
     */
    private static long completedQuestCooldownEndWindow(long worldTime) {
        return (worldTime / QuestTemplateRegistry.offerWindowTicks()) + NPC_COMPLETION_COOLDOWN_WINDOWS;
    }

    /**
     * Null quests or NPCs and NPCs with a blank persistent id pass through unchanged; otherwise
     * the id is set on the compound from method_10553 and attached through withMetadata.
     */
    private static QuestInstance withQuestGiverNpcId(QuestInstance quest, AbstractKingdomNpcEntity npc) {
        if (quest == null || npc == null) {
            return quest;
        }
        String npcId = npc.getPersistentNpcId();
        if (npcId.isBlank()) {
            return quest;
        }
        class_2487 metadata = quest.metadata().method_10553();
        metadata.method_10582(QUEST_GIVER_NPC_ID_KEY, npcId);
        return quest.withMetadata(metadata);
    }

    /**
     * Returns an empty id when the quest or the metadata key is missing.
     */
    private static String questGiverNpcId(QuestInstance quest) {
        return quest != null && quest.metadata().method_10545(QUEST_GIVER_NPC_ID_KEY)
            ? quest.metadata().method_10558(QUEST_GIVER_NPC_ID_KEY)
            : "";
    }

    /**
     * The giver's relation is sent only when the giver is loaded in the player's current world as
     * a kingdom NPC; otherwise the change is stored without a dialogue update.
     */
    private static void syncQuestGiverRelation(class_3222 player, QuestInstance quest) {
        if (player == null || quest == null || !(player.method_37908() instanceof class_3218 world)) {
            return;
        }
        class_1297 entity = world.method_14190(quest.giverNpcUuid());
        if (entity instanceof AbstractKingdomNpcEntity npc) {
            GotNpcRelations.sendDialogueRelation(player, npc);
        }
    }
}
