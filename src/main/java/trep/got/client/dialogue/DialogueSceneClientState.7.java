package trep.got.client.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.map.VillageMapClientState;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.network.CastleMapPayload;
import trep.got.network.QuestJournalStatePayload;
import trep.got.network.VillageMapPayload;
import trep.got.quest.QuestInstance;
import trep.got.quest.QuestNegotiationOutcome;
import trep.got.quest.QuestNegotiationService;
import trep.got.quest.QuestTemplateRegistry;
import trep.got.registry.GotItems;
import trep.got.skill.SkillAttributeType;
import trep.got.troop.DynamicTroopDefinition;

@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    private static boolean active;
    /**
     * An empty bubble stands in until a dialogue sets its content.
     */
    private static BubbleContent activeBubbleContent = BubbleContent.ofText("");
    private static DialoguePage currentPage = DialoguePage.ROOT;

    @Environment(EnvType.CLIENT)
    private enum DialoguePage {
        ROOT,
        CHAT_SELECT,
        CHAT_RESULT,
        TOURNEY_SELECT,
        QUEST_OFFER,
        PLEDGE_PATH,
        PLEDGE_REWARD_SELECT,
        REVOKE_PLEDGE_CONFIRM,
        VOYAGE_SELECT,
        BLACKSMITH_UPGRADE_SELECT,
        ROBBER_AMBUSH,
        QUEST_BANDIT_CAMP,
        QUEST_BANDIT_CAMP_RESULT,
        LOCKPICKING_CAUGHT,
        GATE_WARNING
    }

    @Environment(EnvType.CLIENT)
    private record BubbleToken(@Nullable String text, @Nullable class_1792 item) {
        private static BubbleToken text(String text) {
            return new BubbleToken(text, null);
        }

        private static BubbleToken item(class_1792 item) {
            return new BubbleToken(null, item);
        }

        @Nullable
        public String text() {
            return this.text;
        }

        @Nullable
        public class_1792 item() {
            return this.item;
        }
    }

    /**
     * The NPC counts only if the player is its recorded spouse. Taking it to the party also needs
     * it not yet a companion, and asking it to leave needs it to be one.
     */
    private static boolean canDivorceCurrentNpc() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc
                && client.field_1724.method_5845().equals(npc.getMarriedPlayerUuid());
    }

    private static boolean canTakeToPartyCurrentNpc() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc
                && client.field_1724.method_5845().equals(npc.getMarriedPlayerUuid())
                && !npc.isMarriagePartyCompanion();
    }

    private static boolean canAskToLeaveCurrentNpc() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc
                && client.field_1724.method_5845().equals(npc.getMarriedPlayerUuid())
                && npc.isMarriagePartyCompanion();
    }

    /**
     * The voyage start is the travel point of the NPC's castle or village, at y = 0. With no match
     * it is the player's block position, and with no player it is the world origin.
     */
    private static class_2338 resolveCurrentVoyageBannerPos(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc) {
            String currentCastleId = npc.got$getCastle();
            CastleMapPayload.Entry location = findTravelLocationEntry(currentCastleId);
            if (location != null) {
                return new class_2338(location.travelX(), 0, location.travelZ());
            }
        }
        if (client.field_1724 != null) {
            return client.field_1724.method_24515();
        }
        return class_2338.field_10980;
    }

    /**
     * Castles come first, then villages turned into castle-shaped entries, so one list type covers
     * every travel destination.
     */
    private static List<CastleMapPayload.Entry> collectTravelLocationEntries() {
        List<CastleMapPayload.Entry> entries = new ArrayList<>(CastleMapClientState.getCastles());
        for (VillageMapPayload.Entry village : VillageMapClientState.getVillages()) {
            entries.add(toTravelEntry(village));
        }
        return entries;
    }

    /**
     * Castles are searched before villages, so if a castle and a village share an id, the castle
     * wins. A null or blank id finds nothing.
     */
    private static CastleMapPayload.Entry findTravelLocationEntry(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }

        for (CastleMapPayload.Entry castle : CastleMapClientState.getCastles()) {
            if (id.equals(castle.id())) {
                return castle;
            }
        }

        for (VillageMapPayload.Entry village : VillageMapClientState.getVillages()) {
            if (id.equals(village.id())) {
                return toTravelEntry(village);
            }
        }

        return null;
    }

    @Nullable
    private static CastleMapPayload.Entry findCastleEntryForNpc(AbstractKingdomNpcEntity npc) {
        if (npc == null) {
            return null;
        }
        String castleId = npc.got$getCastle();
        if (castleId == null || castleId.isBlank()) {
            return null;
        }
        for (CastleMapPayload.Entry castle : CastleMapClientState.getCastles()) {
            if (castleId.equals(castle.id())) {
                return castle;
            }
        }
        return null;
    }

    /**
     * A village has a single position, so it is used as both the map point and the travel point.
     * The empty strings and fixed flags fill castle-only fields.
     */
    private static CastleMapPayload.Entry toTravelEntry(VillageMapPayload.Entry village) {
        return new CastleMapPayload.Entry(
                village.id(),
                village.worldX(),
                village.worldZ(),
                village.worldX(),
                village.worldZ(),
                false,
                false,
                "village",
                village.name(),
                "",
                village.kingdomId(),
                "",
                village.kingdomId(),
                "",
                "",
                "",
                "",
                List.of(),
                true,
                false
        );
    }

    /**
     * Labels wider than 54 pixels in the client font get the wide option layout.
     */
    private static boolean shouldUseWideOption(String label) {
        return class_310.method_1551().field_1772.method_1727(label) > 54;
    }

    private static BubbleContent buildQuestBubbleContent(
            class_310 client,
            AbstractKingdomNpcEntity npc,
            @Nullable QuestJournalStatePayload.Entry activeQuest
    ) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return BubbleContent.ofText("No quest available.");
        }

        // Active quests are matched by template id first. Any other template falls through to the
        // shipment or delivery text.
        if (activeQuest != null) {
            if ("valyrian_rumor".equals(activeQuest.templateId())) {
                if ("confirm_identity".equals(activeQuest.objectiveActionId())) {
                    return BubbleContent.ofLines(List.of(
                            BubbleLogicalLine.of(BubbleToken.text("The rumor points south, to the dragon banners.")),
                            BubbleLogicalLine.of(BubbleToken.text("Find a Targaryen lord and confirm whether true Valyrians remain.")),
                            BubbleLogicalLine.of(BubbleToken.text("This quest cannot be cancelled."))
                    ));
                }
                return BubbleContent.ofLines(List.of(
                        BubbleLogicalLine.of(BubbleToken.text("The Targaryen lord has confirmed the news.")),
                        BubbleLogicalLine.of(BubbleToken.text("Return to " + activeQuest.giverNpcName() + " and deliver it.")),
                        BubbleLogicalLine.of(BubbleToken.text("This quest cannot be cancelled."))
                ));
            }
            if ("nearby_bandit_camp_destroy".equals(activeQuest.templateId())) {
                // Remaining ticks are rounded up to whole 24000-tick days and floored at 1, so a
                // quest that is overdue or due this tick still reads "1 day(s) left". Example:
                // 24001 ticks left gives (24001 + 23999) / 24000 = 2 days.
                long days = Math.max(1L, (Math.max(0L, activeQuest.dueAtTick() - QuestJournalClientState.currentQuestTime(client.field_1687) + 23999L)) / 24000L);
                return BubbleContent.ofLines(List.of(
                        BubbleLogicalLine.of(BubbleToken.text(activeQuest.objectiveComplete()
                                ? "The bandit camp has been broken."
                                : "The nearby bandit camp still plagues our castle.")),
                        BubbleLogicalLine.of(BubbleToken.text("You have " + days + " day(s) left.")),
                        BubbleLogicalLine.of(BubbleToken.text(activeQuest.objectiveComplete()
                                ? "Return and finish the quest."
                                : "Destroy it and report back to me."))
                ));
            }
            if ("destroy_wildling_raider_camp".equals(activeQuest.templateId())) {
                long days = Math.max(1L, (Math.max(0L, activeQuest.dueAtTick() - QuestJournalClientState.currentQuestTime(client.field_1687) + 23999L)) / 24000L);
                return BubbleContent.ofLines(List.of(
                        BubbleLogicalLine.of(BubbleToken.text(activeQuest.objectiveComplete()
                                ? "The wildling raider camp has been broken."
                                : "A wildling raider camp is hiding in the Gift.")),
                        BubbleLogicalLine.of(BubbleToken.text("You have " + days + " day(s) left.")),
                        BubbleLogicalLine.of(BubbleToken.text(activeQuest.objectiveComplete()
                                ? "Return and finish the quest."
                                : "Destroy it and report back to me."))
                ));
            }
            if ("nights_watch_ranger_explore".equals(activeQuest.templateId())) {
                long days = Math.max(1L, (Math.max(0L, activeQuest.dueAtTick() - QuestJournalClientState.currentQuestTime(client.field_1687) + 23999L)) / 24000L);
                String stage = activeQuest.objectiveActionId();
                String line = "return".equals(stage)
                        ? "You have news from beyond the Wall."
                        : "kill_raiders".equals(stage)
                        ? "Find and kill 10 wildling raiders beyond the Wall."
                        : "Go beyond the Wall into the Lands of Always Winter.";
                return BubbleContent.ofLines(List.of(
                        BubbleLogicalLine.of(BubbleToken.text(line)),
                        BubbleLogicalLine.of(BubbleToken.text("You have " + days + " day(s) left.")),
                        BubbleLogicalLine.of(BubbleToken.text(activeQuest.objectiveComplete()
                                ? "Report what you found."
                                : "The realm needs your eyes in the true north."))
                ));
            }
            class_1792 item = QuestJournalClientState.resolveItem(activeQuest.displayItemId());
            long days = Math.max(1L, (Math.max(0L, activeQuest.dueAtTick() - QuestJournalClientState.currentQuestTime(client.field_1687) + 23999L)) / 24000L);
            // A non-blank target castle name marks a shipment or letter quest. A blank name means
            // an item delivery back to this NPC.
            if (!activeQuest.targetCastleName().isBlank()) {
                String destinationLine = activeQuest.itemId().equals("agob:sealed_letter")
                        ? "Letter received for " + activeQuest.targetNpcName() + " of " + activeQuest.targetCastleName() + "."
                        : "Shipment received for " + activeQuest.targetCastleName() + ".";
                return BubbleContent.ofLines(List.of(
                        BubbleLogicalLine.of(BubbleToken.text(destinationLine)),
                        BubbleLogicalLine.of(BubbleToken.text("You have " + days + " day(s) left.")),
                        BubbleLogicalLine.of(BubbleToken.text(QuestJournalClientState.canCompleteQuest(client.field_1724, activeQuest)
                                ? "You have what I asked for. Finish the quest."
                                : "Return with the shipment in hand."))
                ));
            }
            return BubbleContent.ofLines(List.of(
                    BubbleLogicalLine.of(BubbleToken.text("Deliver me " + activeQuest.requiredCount() + " "), BubbleToken.item(item), BubbleToken.text(" " + item.method_7848().getString())),
                    BubbleLogicalLine.of(BubbleToken.text("You have " + days + " day(s) left.")),
                    BubbleLogicalLine.of(BubbleToken.text(QuestJournalClientState.canCompleteQuest(client.field_1724, activeQuest)
                            ? "You have what I asked for. Finish the quest."
                            : "Return when you carry the full delivery."))
            ));
        }

        // The Valyrian rumor offer, when shown, comes before any regular template preview.
        if (shouldShowValyrianQuestOption(client)) {
            List<BubbleLogicalLine> lines = new ArrayList<>();
            lines.add(BubbleLogicalLine.of(BubbleToken.text("There are whispers from the south: true Valyrians, not dead, not gone.")));
            lines.add(BubbleLogicalLine.of(BubbleToken.text("Investigate the rumor and bring me proof.")));
            lines.add(BubbleLogicalLine.of(BubbleToken.text("This quest cannot be cancelled once started.")));
            // The charisma threshold lines are added only for a Targaryen origin.
            if (isOriginTargaryen()) {
                lines.add(BubbleLogicalLine.of(BubbleToken.text("Charisma 36+: believed, quest complete.")));
                lines.add(BubbleLogicalLine.of(BubbleToken.text("Below 36: not believed, seek Targaryen confirmation.")));
            }
            lines.add(BubbleLogicalLine.of(BubbleToken.text("Reward: Dragon Egg, Dragon Cradle")));
            return BubbleContent.ofLines(lines);
        }

        QuestInstance preview = QuestTemplateRegistry.previewForPlayer(client.field_1724.method_5667(), npc, QuestJournalClientState.getOfferCycle(), client.field_1687.method_8510());
        // The offer shows only when a preview exists, the NPC is off cooldown, this template is
        // off cooldown for this NPC, and the offer key was not already completed. Otherwise the
        // bubble falls through to "No quest available.".
        if (preview != null
            && !QuestJournalClientState.isNpcOnCooldown(npc.method_5667(), client.field_1687.method_8510())
            && (preview == null || !QuestJournalClientState.isTemplateNpcOnCooldown(npc.method_5667(), preview.templateId(), client.field_1687.method_8510()))
            && !QuestJournalClientState.hasCompletedOffer(preview.offerKey())) {
            // A stored negotiation result is applied before any branch reads the preview, so the
            // days and rewards shown match the negotiated terms.
            QuestNegotiationOutcome negotiationOutcome = QuestJournalClientState.getNegotiationOutcome(preview.offerKey());
            if (negotiationOutcome != null) {
                preview = QuestNegotiationService.applyOutcome(preview, negotiationOutcome);
            }
            if ("nearby_bandit_camp_destroy".equals(preview.templateId())) {
                // The offer shows the full allowed span, due tick minus accepted tick, rounded up
                // to whole days with at least 1. A span of 48000 ticks shows 2 days, and 48001
                // shows 3.
                long days = Math.max(1L, (preview.dueAtTick() - preview.acceptedAtTick() + 23999L) / 24000L);
                return BubbleContent.ofLines(List.of(
                        BubbleLogicalLine.of(BubbleToken.text("My Lord has requested I deliver you this quest. A Bandit Camp nearby has plagued our castle, destroy it and report back to me and you will be handsomely rewarded.")),
                        BubbleLogicalLine.of(BubbleToken.text("You have " + days + " day(s) to deal with it.")),
                        BubbleLogicalLine.of(BubbleToken.text("Reward: 24 Reputation EXP, 12 Golden Dragons, 1 Charisma Skill Point"))
                ));
            }
            if ("destroy_wildling_raider_camp".equals(preview.templateId())) {
                long days = Math.max(1L, (preview.dueAtTick() - preview.acceptedAtTick() + 23999L) / 24000L);
                return BubbleContent.ofLines(List.of(
                        BubbleLogicalLine.of(BubbleToken.text("A wildling raider camp has taken root in the Gift. Burn it out and report back.")),
                        BubbleLogicalLine.of(BubbleToken.text("You have " + days + " day(s) to deal with it.")),
                        BubbleLogicalLine.of(BubbleToken.text("Reward: 24 Reputation EXP, 12 Golden Dragons, 1 Charisma Skill Point"))
                ));
            }
            if ("nights_watch_ranger_explore".equals(preview.templateId())) {
                long days = Math.max(1L, (preview.dueAtTick() - preview.acceptedAtTick() + 23999L) / 24000L);
                return BubbleContent.ofLines(List.of(
                        BubbleLogicalLine.of(BubbleToken.text("Ride beyond the Wall into the Lands of Always Winter.")),
                        BubbleLogicalLine.of(BubbleToken.text("Find and kill 10 wildling raiders, then return with your report.")),
                        BubbleLogicalLine.of(BubbleToken.text("You have " + days + " day(s). Reward: 28 Reputation EXP, 12 Golden Dragons, 1 Charisma Skill Point"))
                ));
            }
            class_1792 item = QuestJournalClientState.resolveItem(preview.displayItemId());
            long days = Math.max(1L, (preview.dueAtTick() - preview.acceptedAtTick() + 23999L) / 24000L);
            List<BubbleLogicalLine> lines = new ArrayList<>();
            // The bargaining line goes only on the generic item offer. Camp and ranger offers
            // return before this point and never show it.
            if (negotiationOutcome == QuestNegotiationOutcome.SUCCESS) {
                lines.add(BubbleLogicalLine.of(BubbleToken.text(pickNegotiationLine(true, npc.method_5628()))));
            } else if (negotiationOutcome == QuestNegotiationOutcome.FAILURE) {
                lines.add(BubbleLogicalLine.of(BubbleToken.text(pickNegotiationLine(false, npc.method_5628()))));
            }
            if (preview.isShipmentQuest()) {
                String deliveryText = preview.itemId().equals("agob:sealed_letter")
                        ? " " + item.method_7848().getString() + " to " + preview.targetNpcName() + " at " + preview.targetCastleName() + "."
                        : " " + item.method_7848().getString() + " shipment to " + preview.targetCastleName() + ".";
                lines.add(BubbleLogicalLine.of(BubbleToken.text("Take this "), BubbleToken.item(item), BubbleToken.text(deliveryText)));
            } else {
                lines.add(BubbleLogicalLine.of(BubbleToken.text("Deliver me " + preview.requiredCount() + " "), BubbleToken.item(item), BubbleToken.text(" " + item.method_7848().getString())));
            }
            lines.add(BubbleLogicalLine.of(BubbleToken.text("within " + days + " day(s).")));
            lines.addAll(buildRewardLines(preview));
            return BubbleContent.ofLines(lines);
        }
        return BubbleContent.ofText("No quest available.");
    }

    private static String pickNegotiationLine(boolean success, long seed) {
        String[] lines = success
                ? new String[]{"You bargain well. These terms stand.", "Very well, I will sweeten the offer.", "You drove a harder bargain than most."}
                : new String[]{"You pressed too far. Those are my terms.", "Greed has cost you a better reward.", "You misjudged the bargain. It stands."};
        // floorMod keeps the index in 0..2 even when the id cast to int is negative, so the same
        // NPC always gets the same line.
        return lines[Math.floorMod((int) seed, lines.length)];
    }

    public static void onQuestJournalUpdated(class_310 client) {
        // Work is queued onto the client thread, so dialogue state is read and written only there.
        client.execute(() -> {
            if (!active || currentPage != DialoguePage.QUEST_OFFER || client.field_1724 == null) {
                return;
            }

            class_1297 target = getTargetEntity(client);
            if (target instanceof AbstractKingdomNpcEntity npc) {
                // After a journal update the bubble is rebuilt as an offer, with no active quest,
                // and the typewriter restarts. This happens only while the quest offer page is
                // open and the player still targets a kingdom NPC.
                activeBubbleContent = buildQuestBubbleContent(client, npc, null);
                resetTypewriterState();
            }
        });
    }

    /**
     * The blacksmith bubble is refreshed only while that selection page is open, so roster updates
     * at other times leave the dialogue alone.
     */
    public static void onTroopRosterUpdated(class_310 client) {
        client.execute(() -> {
            if (!active || currentPage != DialoguePage.BLACKSMITH_UPGRADE_SELECT) {
                return;
            }

            refreshBlacksmithUpgradeBubble(client);
        });
    }

    @Environment(EnvType.CLIENT)
    private record BubbleContent(List<BubbleLogicalLine> lines) {
        private static BubbleContent ofText(String text) {
            return ofLines(List.of(BubbleLogicalLine.of(BubbleToken.text(text))));
        }

        private static BubbleContent ofLines(List<BubbleLogicalLine> lines) {
            // The lines are copied into an unmodifiable list, so later edits to the caller's list
            // do not change a built bubble.
            return new BubbleContent(List.copyOf(lines));
        }

        private int visibleCharacterCount() {
            int count = 0;
            for (BubbleLogicalLine line : this.lines) {
                count += line.visibleCharacterCount();
            }
            return count;
        }

        private List<BubbleRenderLine> layout(class_310 client, int visibleCharacters) {
            List<BubbleRenderLine> rendered = new ArrayList<>();
            // The one-element array lets each line's layout use up the shared character budget.
            // Layout stops once the budget reaches zero, which makes the typewriter show only the
            // revealed prefix.
            int[] remaining = new int[]{visibleCharacters};
            for (BubbleLogicalLine line : this.lines) {
                rendered.addAll(line.layout(client, remaining));
                if (remaining[0] <= 0) {
                    break;
                }
            }
            return rendered;
        }
    }

    @Environment(EnvType.CLIENT)
    private record BlacksmithUpgradeSelection(DynamicTroopDefinition source, DynamicTroopDefinition target, int goldCost) {
    }

    /**
     * Gold is checked only after the target troop's reputation, religion and house requirements
     * all pass. A missing client, player or selection counts as not affordable.
     */
    private static boolean canAffordBlacksmithUpgradeSelection(class_310 client, BlacksmithUpgradeSelection selection) {
        if (client == null || client.field_1724 == null || selection == null) {
            return false;
        }
        if (!selection.target().meetsReputationRequirement(CharacterSelectionClientState.getReputationTitle())) {
            return false;
        }
        if (!selection.target().meetsReligionRequirement(CharacterSelectionClientState.getSelectedReligionId())) {
            return false;
        }
        if (!selection.target().meetsHouseRequirement(CharacterSelectionClientState.getSelectedOptionId())) {
            return false;
        }
        return GotEconomy.hasLegacyGoldIngots(client.field_1724, selection.goldCost());
    }

    /**
     * Underscores become spaces, and each word gets a capital first letter with the rest kept as
     * is. For example, "iron_born" becomes "Iron Born". Repeated separators are skipped, and null
     * or blank input gives "".
     */
    private static String formatTrait(String trait) {
        if (trait == null || trait.isBlank()) {
            return "";
        }
        String[] parts = trait.replace('_', ' ').split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }
        return builder.toString();
    }

    private static List<BubbleLogicalLine> buildRewardLines(QuestInstance quest) {
        List<BubbleLogicalLine> lines = new ArrayList<>();
        lines.add(BubbleLogicalLine.of(BubbleToken.text("Reward:")));
        if (quest.reputationExperience() > 0) {
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + quest.reputationExperience() + " Reputation EXP")));
        }
        if (quest.goldIngots() > 0) {
            // The reward stores gold ingots but is shown as Golden Dragons at two per ingot. For
            // example, 6 ingots show as 12 Golden Dragons.
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + (quest.goldIngots() * 2) + " "), BubbleToken.item(GotItems.GOLDEN_DRAGON), BubbleToken.text(" Golden Dragons")));
        }
        if (quest.ironIngots() > 0) {
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + quest.ironIngots() + " "), BubbleToken.item(class_1802.field_8620), BubbleToken.text(" Iron Ingots")));
        }
        // A skill reward is listed only when it has both a positive count and a type id. An
        // unknown id still shows, as plain "Skill Points".
        if (quest.skillPoints() > 0 && !quest.skillTypeId().isBlank()) {
            SkillAttributeType type = SkillAttributeType.byId(quest.skillTypeId());
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + quest.skillPoints() + " " + (type == null ? "Skill Points" : type.getDisplayName() + " Skill Points"))));
        }
        if (quest.bonusSkillPoints() > 0 && !quest.bonusSkillTypeId().isBlank()) {
            SkillAttributeType type = SkillAttributeType.byId(quest.bonusSkillTypeId());
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + quest.bonusSkillPoints() + " " + (type == null ? "Skill Points" : type.getDisplayName() + " Skill Points"))));
        }
        return lines;
    }
}
