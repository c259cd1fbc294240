package trep.got.client.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.HireableUnitEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.entity.RobberNpcEntity;
import trep.got.entity.SettlerNpcEntity;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.CastleMapPayload;
import trep.got.network.QuestJournalStatePayload;
import trep.got.network.RequestBanditCampDecisionPayload;
import trep.got.network.RequestGateWarningActionPayload;
import trep.got.network.RequestLockpickingExcusePayload;
import trep.got.network.RequestRobberAmbushDecisionPayload;
import trep.got.network.RequestVoyagePayload;
import trep.got.quest.QuestInstance;
import trep.got.quest.QuestTemplateRegistry;
import trep.got.quest.ValyrianRumorQuestLogic;
import trep.got.registry.GotBlocks;
import trep.got.relations.NpcRelationTier;
import trep.got.skill.SkillAttributeType;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.GotTroops;

@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    private static int targetEntityId = -1;
    private static int sceneTicks;
    private static BubbleContent activeBubbleContent = BubbleContent.ofText("");
    private static int responseStartedAtTick;
    private static int pendingAutoCloseTick = -1;
    private static DialoguePage currentPage = DialoguePage.ROOT;
    private static int currentVoyageIndex;
    private static int currentVoyageShipIndex;
    private static int currentUpgradeTroopIndex;
    private static int currentUpgradeTargetIndex;
    private static String currentNpcKingdomId = "";
    private static String currentDialogueContextId = "";
    private static String currentDialogueSubjectName = "";
    private static boolean lockpickingCaughtResolving;
    private static boolean gateWarningResolving;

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
        GATE_WARNING,
    }

    @Environment(EnvType.CLIENT)
    private record VoyagePageState(
        List<CastleMapPayload.Entry> destinations,
        List<VoyageShipType> shipTypes,
        @Nullable VoyageSelection selection
    ) {
        private boolean canCycleDestination() {
            return this.selection != null && this.destinations.size() > 1;
        }

        private boolean canCycleShipType() {
            return this.selection != null && this.shipTypes.size() > 1;
        }

        public @Nullable VoyageSelection selection() {
            return this.selection;
        }
    }

    @Environment(EnvType.CLIENT)
    private record VoyageSelection(CastleMapPayload.Entry castle, VoyageShipType shipType, int goldCost) {
    }

    @Environment(EnvType.CLIENT)
    private record BlacksmithUpgradePageState(
        List<DynamicTroopDefinition> sourceTroops,
        List<DynamicTroopDefinition> targets,
        @Nullable BlacksmithUpgradeSelection selection
    ) {
        /**
         * Unlike the voyage page, cycling here does not require a selection, only more than one
         * entry in the list.
         */
        private boolean canCycleTroops() {
            return this.sourceTroops.size() > 1;
        }

        private boolean canCycleTargets() {
            return this.targets.size() > 1;
        }

        public @Nullable BlacksmithUpgradeSelection selection() {
            return this.selection;
        }
    }

    @Environment(EnvType.CLIENT)
    private record BubbleContent(List<BubbleLogicalLine> lines) {
        /**
         * Wraps plain text as a single line holding a single text token.
         */
        private static BubbleContent ofText(String text) {
            return ofLines(List.of(BubbleLogicalLine.of(BubbleToken.text(text))));
        }

        private static BubbleContent ofLines(List<BubbleLogicalLine> lines) {
            // Copies the list so later changes to the caller's list do not alter the bubble.
            return new BubbleContent(List.copyOf(lines));
        }

        /**
         * Sum across all lines; showResponse uses it to time the auto-close, one tick per
         * character.
         */
        private int visibleCharacterCount() {
            int count = 0;
            for (BubbleLogicalLine line : this.lines) {
                count += line.visibleCharacterCount();
            }
            return count;
        }

        /**
         * Lays out lines until the shared character budget runs out, so a partly typed bubble
         * renders only the lines reached so far.
         */
        private List<BubbleRenderLine> layout(class_310 client, int visibleCharacters) {
            List<BubbleRenderLine> rendered = new ArrayList<>();
            // Single-element array so each line's layout can draw the budget down and the next
            // line sees what is left.
            int[] remaining = new int[] {visibleCharacters};
            for (BubbleLogicalLine line : this.lines) {
                rendered.addAll(line.layout(client, remaining));
                // Once the budget is spent, later lines are skipped entirely rather than laid out
                // empty.
                if (remaining[0] <= 0) {
                    break;
                }
            }
            return rendered;
        }
    }

    @Environment(EnvType.CLIENT)
    private record BubbleToken(@Nullable String text, @Nullable class_1792 item) {
        private static BubbleToken text(String text) {
            return new BubbleToken(text, null);
        }

        private static BubbleToken item(class_1792 item) {
            return new BubbleToken(null, item);
        }

        public @Nullable String text() {
            return this.text;
        }

        public @Nullable class_1792 item() {
            return this.item;
        }
    }

    /**
     * Picks a response line for the current kingdom, context and subject, and restarts the
     * typewriter from the first character.
     */
    private static void showResponse(DialogueResponseType type, long seed, boolean autoClose) {
        activeBubbleContent = BubbleContent.ofText(DialogueResponseRegistry.pick(
            type, currentNpcKingdomId, seed, currentDialogueContextId, currentDialogueSubjectName));
        resetTypewriterState();
        // One tick per visible character, then a short pause before closing
        pendingAutoCloseTick = autoClose
            ? responseStartedAtTick + activeBubbleContent.visibleCharacterCount() * 1 + 16
            : -1;
    }

    /**
     * Maps the relation tier to a mood: hostile and unfriendly give negative, friendly and trusted
     * give positive, and neutral stays neutral.
     */
    private static DialogueResponseType responseTypeForRelation(int relation) {
        NpcRelationTier tier = NpcRelationTier.fromValue(relation);
        DialogueResponseType type;
        switch (tier) {
            case HOSTILE, UNFRIENDLY -> type = DialogueResponseType.NEGATIVE;
            case FRIENDLY, TRUSTED -> type = DialogueResponseType.POSITIVE;
            case NEUTRAL -> type = DialogueResponseType.NEUTRAL;
            default -> throw new MatchException(null, null);
        }

        return type;
    }

    /**
     * Relation-based openings apply only to kingdom NPCs that are not hired units, settlers,
     * robbers or wildling raiders.
     */
    private static boolean shouldUseRelationOpening(class_1297 entity) {
        return entity instanceof AbstractKingdomNpcEntity
            && !(entity instanceof HireableUnitEntity)
            && !(entity instanceof SettlerNpcEntity)
            && !(entity instanceof RobberNpcEntity)
            && !(entity instanceof WildlingRaiderNpcEntity);
    }

    private static BubbleContent buildHireBubbleContent(HireableUnitEntity hireableUnit) {
        DynamicTroopDefinition definition = hireableUnit.getTroopDefinition();
        // With no troop definition the cost line cannot be built, so only the greeting is shown.
        if (definition == null) {
            return BubbleContent.ofText("Looking for some extra swords?");
        }

        class_1792 costItem = GotTroops.resolveHireCostItem(definition);
        int costAmount = GotTroops.resolveHireCostAmount(definition);
        String[] variations = new String[] {
            "Looking for some extra swords?",
            "Need another blade in your ranks?",
            "Coin buys loyalty for the day."
        };
        // floorMod keeps the index in 0..2 even when the entity id is negative. The same entity
        // always gets the same opening.
        String opening = variations[Math.floorMod(hireableUnit.method_5628(), variations.length)];
        return BubbleContent.ofLines(List.of(
            BubbleLogicalLine.of(BubbleToken.text(opening)),
            BubbleLogicalLine.of(BubbleToken.text("It will cost you "), BubbleToken.item(costItem), BubbleToken.text(" " + costAmount))
        ));
    }

    private static BubbleContent buildSettlerBubbleContent(SettlerNpcEntity settlerNpc) {
        String profession = settlerNpc.getProfession().getDisplayName();
        String skillTier = settlerNpc.getSkillTier().getDisplayName();
        // Falls back to the kingdom id path when there is no character option or its house name is
        // blank.
        String origin = settlerNpc.getCharacterOption() != null && !settlerNpc.getCharacterOption().houseDisplayName().isBlank()
            ? settlerNpc.getCharacterOption().houseDisplayName()
            : settlerNpc.getKingdomId().method_12832();
        String opening = settlerNpc.isAcceptedSettler()
            ? "I serve this settlement now."
            : "I could make a home here, if you'll have me.";
        return BubbleContent.ofLines(List.of(
            BubbleLogicalLine.of(BubbleToken.text(opening)),
            BubbleLogicalLine.of(BubbleToken.text(skillTier + " " + profession + " from " + origin)),
            BubbleLogicalLine.of(BubbleToken.text(settlerNpc.isAcceptedSettler()
                ? "My work is already sworn."
                : "Will you accept me into this settlement?"))
        ));
    }

    /**
     * Order matters here. The Valyrian offer wins first. Then a cooldown on the letter template,
     * an open completable quest, or a general NPC cooldown each hide the option.
     */
    private static boolean shouldShowQuestOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || client.field_1724 == null || client.field_1687 == null) {
            return false;
        }

        if (shouldShowValyrianQuestOption(client)) {
            return true;
        }

        // Cooldown is checked per NPC and per template against the current world time.
        if (QuestJournalClientState.isTemplateNpcOnCooldown(
            npc.method_5667(),
            "lord_letter_delivery",
            client.field_1687.method_8510()
        )) {
            return false;
        }

        QuestJournalStatePayload.Entry activeQuest = QuestJournalClientState.findCompletableByNpc(npc, client.field_1724);
        if (activeQuest != null) {
            return false;
        }
        if (QuestJournalClientState.isNpcOnCooldown(npc.method_5667(), client.field_1687.method_8510())) {
            return false;
        }

        QuestInstance preview = QuestTemplateRegistry.previewForPlayer(
            client.field_1724.method_5667(),
            npc,
            QuestJournalClientState.getOfferCycle(),
            client.field_1687.method_8510()
        );
        // Hidden when no quest can be previewed, or when this offer key has already been
        // completed.
        return preview != null && !QuestJournalClientState.hasCompletedOffer(preview.offerKey());
    }

    private static boolean shouldShowDeliverOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || client.field_1724 == null) {
            return false;
        }

        QuestJournalStatePayload.Entry activeQuest = QuestJournalClientState.findCompletableByNpc(npc, client.field_1724);
        // Shown only for a completable quest that is not the Valyrian rumor; that quest has its
        // own turn-in options.
        return (activeQuest == null || !"valyrian_rumor".equals(activeQuest.templateId()))
            && activeQuest != null
            && QuestJournalClientState.canCompleteQuest(client.field_1724, activeQuest);
    }

    private static boolean shouldShowValyrianQuestOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || client.field_1724 == null) {
            return false;
        }
        // Needs a Pentos castle lord and a reputation tier of at least Knight.
        if (!isClientPentosCastleLord(npc) || CharacterSelectionClientState.getReputationTitle().getTier() < ReputationTitle.KNIGHT.getTier()) {
            return false;
        }
        boolean hasValyrianQuest = QuestJournalClientState.getActiveQuests().stream()
            .anyMatch(quest -> "valyrian_rumor".equals(quest.templateId()));
        // Offered once per player: not while it is active, and not after its completion key is
        // recorded.
        return !hasValyrianQuest
            && !QuestJournalClientState.hasCompletedOffer(ValyrianRumorQuestLogic.completedOfferKey(client.field_1724.method_5667()));
    }

    private static boolean isValyrianQuestOffer(class_310 client) {
        return currentPage == DialoguePage.QUEST_OFFER && shouldShowValyrianQuestOption(client);
    }

    private static boolean shouldShowValyrianConfirmOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc)) {
            return false;
        }
        QuestJournalStatePayload.Entry quest = findValyrianQuest();
        return quest != null
            && "confirm_identity".equals(quest.objectiveActionId())
            && isClientTargaryenCastleLord(npc);
    }

    private static boolean shouldShowValyrianDeliverNewsOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc)) {
            return false;
        }
        QuestJournalStatePayload.Entry quest = findValyrianQuest();
        return quest != null
            && "return_to_giver".equals(quest.objectiveActionId())
            && quest.giverNpcUuid().equals(npc.method_5667().toString());
    }

    private static boolean shouldShowValyrianDeliverDragonOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        // Needs the Valyrian quest already completed and both the dragon egg and the cradle
        // anywhere in the inventory.
        return target instanceof AbstractKingdomNpcEntity npc
            && client.field_1724 != null
            && isClientTargaryenCastleLord(npc)
            && QuestJournalClientState.hasCompletedOffer(ValyrianRumorQuestLogic.completedOfferKey(client.field_1724.method_5667()))
            && hasInventoryItem(client.field_1724, GotBlocks.DRAGON_EGG.method_8389())
            && hasInventoryItem(client.field_1724, GotBlocks.DRAGON_CRADLE.method_8389());
    }

    private static QuestJournalStatePayload.Entry findValyrianQuest() {
        for (QuestJournalStatePayload.Entry quest : QuestJournalClientState.getActiveQuests()) {
            if ("valyrian_rumor".equals(quest.templateId())) {
                return quest;
            }
        }
        return null;
    }

    private static boolean isClientPentosCastleLord(AbstractKingdomNpcEntity npc) {
        // An empty house id accepts any house within the kingdom.
        return isClientKingdomCastleLord(npc, "agob:pentos", "");
    }

    private static boolean isClientTargaryenCastleLord(AbstractKingdomNpcEntity npc) {
        return isClientKingdomCastleLord(npc, "agob:targaryen", "targaryen_targaryen");
    }

    /**
     * The NPC must be a lord of that kingdom. The castle it points to must also be known on the
     * client and belong to the same kingdom and, if given, the same house.
     */
    private static boolean isClientKingdomCastleLord(AbstractKingdomNpcEntity npc, String kingdomId, String houseId) {
        if (npc.getNpcRole() != KingdomNpcRole.LORD || npc.getKingdomId() == null || !kingdomId.equals(npc.getKingdomId().toString())) {
            return false;
        }
        // The first castle with a matching id decides the result; an unknown castle gives false.
        for (CastleMapPayload.Entry castle : CastleMapClientState.getCastles()) {
            if (!castle.id().equals(npc.got$getCastle())) {
                continue;
            }
            return kingdomId.equals(castle.kingdomId())
                && (houseId.isBlank() || houseId.equals(castle.houseId()));
        }
        return false;
    }

    private static boolean isOriginTargaryen() {
        return "agob:targaryen".equals(CharacterSelectionClientState.getOriginalSelectedKingdomId())
            && "targaryen_targaryen".equals(CharacterSelectionClientState.getOriginalSelectedOptionId());
    }

    private static boolean hasInventoryItem(class_746 player, class_1792 item) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (player.method_31548().method_5438(slot).method_31574(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts items over all inventory slots; with no player the count is 0.
     */
    private static int inventoryCount(class_310 client, class_1792 item) {
        if (client.field_1724 == null) {
            return 0;
        }
        int count = 0;
        for (int slot = 0; slot < client.field_1724.method_31548().method_5439(); slot++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    private static boolean hasNegotiationUnlocked() {
        // Negotiation unlocks at 50 Charisma points.
        return CharacterSelectionClientState.getSkillPoints(SkillAttributeType.CHARISMA) >= 50;
    }

    private static void openQuestOfferPage(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null || targetEntityId < 0) {
            return;
        }
        if (!shouldShowQuestOption(client)) {
            return;
        }

        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc)) {
            return;
        }

        // At three active quests no offer is shown; the player gets a red action-bar message and
        // the scene closes.
        if (QuestJournalClientState.getActiveQuests().size() >= 3) {
            client.field_1724.method_7353(
                class_2561.method_43470("Cannot take on more quests!").method_27692(class_124.field_1061),
                true
            );
            close();
            return;
        }

        currentPage = DialoguePage.QUEST_OFFER;
        // Resets the typewriter without setting an auto-close, so the offer stays open until the
        // player chooses.
        activeBubbleContent = buildQuestBubbleContent(client, npc, null);
        resetTypewriterState();
    }

    private static void openChatPage() {
        currentPage = DialoguePage.CHAT_SELECT;
        updateBubbleContent(BubbleContent.ofText("What would you say?"), true);
        // Cleared after the update so the chat menu never closes on its own.
        pendingAutoCloseTick = -1;
    }

    private static void openVoyagePage(class_310 client) {
        if (client == null) {
            return;
        }
        currentPage = DialoguePage.VOYAGE_SELECT;
        refreshVoyageBubble(client);
    }

    private static void openBlacksmithUpgradePage(class_310 client) {
        if (client == null) {
            return;
        }
        currentPage = DialoguePage.BLACKSMITH_UPGRADE_SELECT;
        // Indices restart at the first troop and first target each time the page opens.
        currentUpgradeTroopIndex = 0;
        currentUpgradeTargetIndex = 0;
        refreshBlacksmithUpgradeBubble(client);
    }

    private static void openPledgePage(class_310 client) {
        if (client == null || !canOpenPledgePage(client)) {
            return;
        }

        currentPage = DialoguePage.PLEDGE_PATH;
        updateBubbleContent(BubbleContent.ofText(
            "You may pledge to my banner. But for what will you fight? For glory, for your faith, or for the people?"
        ), false);
    }

    private static void openRevokePledgePage(class_310 client) {
        if (client == null || !shouldShowRevokePledgeOption(client)) {
            return;
        }

        currentPage = DialoguePage.REVOKE_PLEDGE_CONFIRM;
        updateBubbleContent(BubbleContent.ofLines(List.of(
            BubbleLogicalLine.of(BubbleToken.text("If you revoke your pledge, you will return to your original kingdom and house.")),
            BubbleLogicalLine.of(BubbleToken.text("Your relations, castles, settlements, quests, and troops will be reset.")),
            BubbleLogicalLine.of(BubbleToken.text("You keep your inventory and skills, and return to Soldier ready to pledge again."))
        )), false);
    }

    private static void openPledgeRewardPage() {
        currentPage = DialoguePage.PLEDGE_REWARD_SELECT;
        updateBubbleContent(BubbleContent.ofLines(List.of(
            BubbleLogicalLine.of(BubbleToken.text("You have done as asked and earned your place beneath my banner.")),
            BubbleLogicalLine.of(BubbleToken.text("Will you continue under my sigil, or raise a house of your own?"))
        )), false);
    }

    private static void returnToRootPage(class_310 client) {
        currentPage = DialoguePage.ROOT;
        currentUpgradeTroopIndex = 0;
        currentUpgradeTargetIndex = 0;
        pendingAutoCloseTick = -1;

        class_1297 target = getTargetEntity(client);
        if (target != null) {
            setOpeningResponse(target);
            return;
        }

        // With no target entity left, the seed is built from the id and the tick count so the
        // neutral line still varies.
        setResponse(DialogueResponseType.NEUTRAL, targetEntityId + sceneTicks + 91L);
    }

    /**
     * Sent only while a target exists, but the scene closes either way.
     */
    private static void resolveRobberAmbush(boolean accept) {
        if (targetEntityId >= 0) {
            ClientPlayNetworking.send(new RequestRobberAmbushDecisionPayload(targetEntityId, accept));
        }
        close();
    }

    private static void resolveBanditCamp(boolean negotiate) {
        if (targetEntityId < 0) {
            return;
        }
        ClientPlayNetworking.send(new RequestBanditCampDecisionPayload(targetEntityId, negotiate));
        // Negotiating keeps the scene open, presumably for the result page; refusing closes it at
        // once.
        if (!negotiate) {
            close();
        }
    }

    private static void resolveLockpickingCaught(String optionId) {
        if (targetEntityId < 0) {
            return;
        }
        // The flag is set before the request is sent and the scene closes. It marks the exchange
        // as under way while the scene shuts.
        lockpickingCaughtResolving = true;
        ClientPlayNetworking.send(new RequestLockpickingExcusePayload(targetEntityId, optionId));
        close();
    }

    private static void resolveGateWarning(String actionId) {
        if (targetEntityId < 0) {
            return;
        }
        gateWarningResolving = true;
        ClientPlayNetworking.send(new RequestGateWarningActionPayload(targetEntityId, actionId));
        close();
    }

    private static void cycleVoyageChoice(class_310 client, int direction) {
        VoyagePageState voyageState = getVoyagePageState(client);
        if (!voyageState.canCycleDestination()) {
            return;
        }
        // floorMod wraps both ways: with three destinations, index 0 stepped by -1 becomes 2.
        currentVoyageIndex = Math.floorMod(currentVoyageIndex + direction, voyageState.destinations().size());
        refreshVoyageBubble(client);
    }

    private static void cycleVoyageShipType(class_310 client, int direction) {
        VoyagePageState voyageState = getVoyagePageState(client);
        if (!voyageState.canCycleShipType()) {
            return;
        }
        currentVoyageShipIndex = Math.floorMod(currentVoyageShipIndex + direction, voyageState.shipTypes().size());
        refreshVoyageBubble(client);
    }

    private static void cycleBlacksmithUpgradeTroop(class_310 client, int direction) {
        BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
        if (!upgradeState.canCycleTroops()) {
            return;
        }
        currentUpgradeTroopIndex = Math.floorMod(currentUpgradeTroopIndex + direction, upgradeState.sourceTroops().size());
        // A new source troop has its own targets, so the target index returns to the first.
        currentUpgradeTargetIndex = 0;
        refreshBlacksmithUpgradeBubble(client);
    }

    private static void cycleBlacksmithUpgradeTarget(class_310 client, int direction) {
        BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
        if (!upgradeState.canCycleTargets()) {
            return;
        }
        currentUpgradeTargetIndex = Math.floorMod(currentUpgradeTargetIndex + direction, upgradeState.targets().size());
        refreshBlacksmithUpgradeBubble(client);
    }

    private static void confirmVoyage(class_310 client) {
        VoyagePageState voyageState = getVoyagePageState(client);
        VoyageSelection selection = voyageState.selection();
        // Nothing is sent without a resolved selection or a live target; the scene then stays
        // open.
        if (selection == null || targetEntityId < 0) {
            return;
        }

        ClientPlayNetworking.send(new RequestVoyagePayload(targetEntityId, selection.castle().id(), selection.shipType().id()));
        close();
    }

}
