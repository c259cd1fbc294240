package trep.got.client.dialogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.client.screen.PlayerHouseSigilScreen;
import trep.got.client.troop.TroopRosterClientState;
import trep.got.dialogue.NpcChatAction;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.entity.VesselVariant;
import trep.got.network.CastleMapPayload;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.network.QuestJournalStatePayload;
import trep.got.network.RequestBlacksmithTroopUpgradePayload;
import trep.got.network.RequestCreatePlayerHousePayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestQuestActionPayload;
import trep.got.quest.QuestActionType;
import trep.got.quest.QuestDebugLogBuffer;
import trep.got.registry.GotCastles;
import trep.got.registry.GotDynastyNpcs;
import trep.got.registry.GotItems;
import trep.got.registry.GotNpcMarriage;
import trep.got.relations.NpcRelationTier;
import trep.got.travel.LandTravelRouteHelper;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.DynamicTroopRegistry;
import trep.got.troop.GotTroops;
import trep.got.voyage.VoyageNetwork;

@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    private static final class_2960 SHIP_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/ship.png");
    private static final class_2960 GALLEY_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/galley.png");
    private static final class_2960 CART_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/cart.png");
    private static final class_2960 CART_2HORSE_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/cart_2horse.png");
    private static int targetEntityId = -1;
    private static int sceneTicks = 0;
    private static BubbleContent activeBubbleContent = BubbleContent.ofText("");
    private static int pendingAutoCloseTick = -1;
    private static DialoguePage currentPage = DialoguePage.ROOT;
    private static int currentVoyageIndex = 0;
    private static int currentVoyageShipIndex = 0;
    private static int currentUpgradeTroopIndex = 0;
    private static int currentUpgradeTargetIndex = 0;
    private static int currentNpcRelationValue = 0;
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
    private record BubbleContent(List<BubbleLogicalLine> lines) {
        private static BubbleContent ofText(String text) {
            return ofLines(List.of(BubbleLogicalLine.of(BubbleToken.text(text))));
        }
        private static BubbleContent ofLines(List<BubbleLogicalLine> lines) {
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
            // The character budget is shared across lines through a one-element array, so each
            // line's layout consumes from it; once it reaches zero the remaining lines are not
            // laid out at all.
            List<BubbleRenderLine> rendered = new ArrayList<>();
            // shared budget of characters still to reveal, consumed line by line
            int[] remaining = {visibleCharacters};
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
    private record BubbleToken(@Nullable String text, @Nullable class_1792 item) {
        private static BubbleToken text(String text) {
            return new BubbleToken(text, null);
        }
        private static BubbleToken item(class_1792 item) {
            return new BubbleToken(null, item);
        }
    }
    @Environment(EnvType.CLIENT)
    private record VoyageShipType(String id, String displayName, class_2960 iconTexture, String categoryLabel, @Nullable VesselVariant variant) {
        /**
         * Cart entries carry no variant, so this falls back to SHIP whenever a variant is absent.
         */
        private VesselVariant variantOrDefault() {
            return this.variant == null ? VesselVariant.SHIP : this.variant;
        }
    }
    @Environment(EnvType.CLIENT)
    private record VoyageSelection(CastleMapPayload.Entry castle, VoyageShipType shipType, int goldCost) {
    }
    @Environment(EnvType.CLIENT)
    private record VoyagePageState(List<CastleMapPayload.Entry> destinations, List<VoyageShipType> shipTypes, @Nullable VoyageSelection selection) {
        /**
         * Cycling needs a selection and more than one option; with a single destination the arrows
         * have nothing to switch to.
         */
        private boolean canCycleDestination() {
            return this.selection != null && this.destinations.size() > 1;
        }
        private boolean canCycleShipType() {
            return this.selection != null && this.shipTypes.size() > 1;
        }
    }
    @Environment(EnvType.CLIENT)
    private record BlacksmithUpgradeSelection(DynamicTroopDefinition source, DynamicTroopDefinition target, int goldCost) {
    }
    @Environment(EnvType.CLIENT)
    private record BlacksmithUpgradePageState(List<DynamicTroopDefinition> sourceTroops, List<DynamicTroopDefinition> targets, @Nullable BlacksmithUpgradeSelection selection) {
        /**
         * Unlike the voyage page, cycling here does not require a selection, only more than one
         * entry.
         */
        private boolean canCycleTroops() {
            return this.sourceTroops.size() > 1;
        }
        private boolean canCycleTargets() {
            return this.targets.size() > 1;
        }
    }
    private static void confirmBlacksmithUpgrade(class_310 client) {
        BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
        BlacksmithUpgradeSelection selection = upgradeState.selection();
        // A null selection, missing target entity or insufficient gold silently drops the click;
        // the server receives nothing.
        if (selection == null || targetEntityId < 0 || !canAffordBlacksmithUpgradeSelection(client, selection)) {
            return;
        }
        ClientPlayNetworking.send(new RequestBlacksmithTroopUpgradePayload(
            targetEntityId,
            selection.source().id().toString(),
            selection.target().id().toString()
        ));
    }
    private static void acceptQuest() {
        if (targetEntityId < 0) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc) {
            QuestDebugLogBuffer.record("quest_accept", "client_click_accept", "target_entity_id=" + targetEntityId
                + ",npc=" + npc.method_5476().getString()
                + ",npc_uuid=" + npc.method_5845()
                + ",npc_role=" + npc.getNpcRole().name()
                + ",npc_castle=" + npc.got$getCastle());
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, QuestActionType.ACCEPT));
        currentPage = DialoguePage.ROOT;
        // The seed for the response is built from the target id plus the scene tick, so repeated
        // accepts vary; each action adds its own constant (17, 37, 43, 53, 71) to keep their picks
        // apart.
        setResponse(DialogueResponseType.POSITIVE, targetEntityId + sceneTicks);
    }
    private static void negotiateQuest() {
        if (targetEntityId < 0) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, QuestActionType.NEGOTIATE));
    }
    private static void rejectQuest() {
        currentPage = DialoguePage.ROOT;
        setResponse(DialogueResponseType.NEUTRAL, targetEntityId + sceneTicks + 17L);
    }
    private static void deliverQuest() {
        class_310 client = class_310.method_1551();
        class_1297 target = getTargetEntity(client);
        // The pledge quest is checked first so that a completable main pledge opens the reward
        // choice page instead of delivering directly.
        QuestJournalStatePayload.Entry activeQuest = target instanceof AbstractKingdomNpcEntity npc && client.field_1724 != null
            ? QuestJournalClientState.findCompletableByNpc(npc, client.field_1724)
            : null;
        if (activeQuest != null
            && "main_pledge".equals(activeQuest.templateId())
            && QuestJournalClientState.canCompleteQuest(client.field_1724, activeQuest)) {
            openPledgeRewardPage();
            return;
        }
        // This guard comes after the pledge check, so the reward page can open even without a
        // target id; the deliver request itself needs one.
        if (targetEntityId < 0) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, QuestActionType.DELIVER));
        currentPage = DialoguePage.ROOT;
        setResponse(DialogueResponseType.POSITIVE, targetEntityId + sceneTicks + 37L);
    }
    private static void sendValyrianAction(QuestActionType actionType, DialogueResponseType responseType) {
        if (targetEntityId < 0 || actionType == null) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, actionType));
        currentPage = DialoguePage.ROOT;
        setResponse(responseType, targetEntityId + sceneTicks + 43L);
    }
    private static void choosePledge(QuestActionType actionType) {
        if (targetEntityId < 0 || actionType == null) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, actionType));
        currentPage = DialoguePage.ROOT;
        setResponse(DialogueResponseType.POSITIVE, targetEntityId + sceneTicks + 53L);
    }
    /**
     * The string form sends a free-form action id; null or blank ids are ignored, like a null
     * action type in the enum form.
     */
    private static void choosePledge(@Nullable String actionId) {
        if (targetEntityId < 0 || actionId == null || actionId.isBlank()) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, actionId));
        currentPage = DialoguePage.ROOT;
        setResponse(DialogueResponseType.POSITIVE, targetEntityId + sceneTicks + 53L);
    }
    private static void completePledgeWithLordSigil() {
        if (targetEntityId < 0) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, QuestActionType.PLEDGE_COMPLETE_LORD_SIGIL));
        currentPage = DialoguePage.ROOT;
        setResponse(DialogueResponseType.POSITIVE, targetEntityId + sceneTicks + 71L);
    }
    private static void openPlayerHouseSigilEditor() {
        if (targetEntityId < 0) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            PlayerHouseStatePayload.Entry existingHouse = PlayerHouseClientState.getByOwnerUuid(client.field_1724.method_5845());
            // A player who already owns a house resends its existing name and colours instead of
            // opening the editor.
            if (existingHouse != null) {
                ClientPlayNetworking.send(new RequestCreatePlayerHousePayload(
                    targetEntityId,
                    existingHouse.displayName(),
                    existingHouse.sigilColors(),
                    true
                ));
                close();
                return;
            }
        }
        // The dialogue is closed before the sigil screen opens so the new screen is not replaced
        // by the dialogue.
        close();
        PlayerHouseSigilScreen.open(targetEntityId, true);
    }
    private static void confirmRevokePledge() {
        if (targetEntityId < 0) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, QuestActionType.REVOKE_PLEDGE));
        close();
    }
    private static void refreshVoyageBubble(class_310 client) {
        VoyagePageState voyageState = getVoyagePageState(client);
        VoyageSelection selection = voyageState.selection();
        if (selection == null) {
            updateBubbleContent(BubbleContent.ofText(isCartRiderTarget(client) ? "No nearby land routes available." : "No harbour destinations available."), false);
            return;
        }
        List<BubbleLogicalLine> lines = new ArrayList<>();
        lines.add(BubbleLogicalLine.of(BubbleToken.text(selection.shipType().categoryLabel() + ": " + selection.shipType().displayName())));
        lines.add(BubbleLogicalLine.of(BubbleToken.text("Voyage to " + selection.castle().name() + "?")));
        // The bubble shows twice goldCost, while canAffordVoyageSelection checks the undoubled
        // goldCost against the player's legacy gold ingots; keep the two in step if either
        // changes.
        lines.add(BubbleLogicalLine.of(BubbleToken.text("Cost: "), BubbleToken.item(GotItems.GOLDEN_DRAGON), BubbleToken.text(" " + selection.goldCost() * 2)));
        if (voyageState.canCycleShipType() || voyageState.canCycleDestination()) {
            lines.add(BubbleLogicalLine.of(BubbleToken.text("Use the arrows to browse available routes.")));
        }
        updateBubbleContent(BubbleContent.ofLines(lines), false);
    }
    private static void refreshBlacksmithUpgradeBubble(class_310 client) {
        BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
        BlacksmithUpgradeSelection selection = upgradeState.selection();
        if (selection == null) {
            updateBubbleContent(BubbleContent.ofText("You have no troops available for upgrading."), false);
            return;
        }
        List<BubbleLogicalLine> lines = new ArrayList<>();
        lines.add(BubbleLogicalLine.of(BubbleToken.text("I can upgrade your " + selection.source().displayName() + " into " + selection.target().displayName() + " for")));
        // As with voyages, the displayed price is goldCost doubled, e.g. an upgrade costing 15
        // shows 30 beside the golden dragon icon.
        lines.add(BubbleLogicalLine.of(BubbleToken.item(GotItems.GOLDEN_DRAGON), BubbleToken.text(" " + (selection.goldCost() * 2))));
        for (String trait : selection.target().traits()) {
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + formatTrait(trait))));
        }
        updateBubbleContent(BubbleContent.ofLines(lines), false);
    }
    private static VoyagePageState getVoyagePageState(class_310 client) {
        List<CastleMapPayload.Entry> destinations = collectVoyageDestinations(client);
        List<VoyageShipType> shipTypes = collectVoyageTypes(client);
        // With no destinations both indices reset to 0 and the selection is null, which the bubble
        // and the arrow checks treat as "nothing to offer".
        if (destinations.isEmpty()) {
            currentVoyageIndex = 0;
            currentVoyageShipIndex = 0;
            return new VoyagePageState(destinations, shipTypes, null);
        }
        // Destinations and ship types are rebuilt on every call, so the stored indices are wrapped
        // into range here; floorMod keeps them non-negative after a backward step, e.g. index -1
        // over 4 destinations becomes 3.
        currentVoyageIndex = Math.floorMod(currentVoyageIndex, destinations.size());
        // shipTypes is never empty, since collectVoyageTypes always returns two entries, so this
        // floorMod cannot divide by zero.
        currentVoyageShipIndex = Math.floorMod(currentVoyageShipIndex, shipTypes.size());
        CastleMapPayload.Entry selected = destinations.get(currentVoyageIndex);
        VoyageShipType shipType = shipTypes.get(currentVoyageShipIndex);
        class_2338 fromBannerPos = resolveCurrentVoyageBannerPos(client);
        // Only X and Z of the travel point matter; Y is fixed at 0 for the cost calculation.
        class_2338 toBannerPos = new class_2338(
            selected.travelX(),
            0,
            selected.travelZ()
        );
        // Cart riders are priced by land route from the cart type id, while ships are priced by
        // vessel variant; cart types carry a null variant, so variantOrDefault is only reached for
        // ships.
        int goldCost = isCartRiderTarget(client)
            ? GotCastles.calculateLandTravelGoldCost(fromBannerPos, toBannerPos, shipType.id())
            : GotCastles.calculateVoyageGoldCost(fromBannerPos, toBannerPos, shipType.variantOrDefault());
        return new VoyagePageState(destinations, shipTypes, new VoyageSelection(selected, shipType, goldCost));
    }
    private static BlacksmithUpgradePageState getBlacksmithUpgradePageState(class_310 client) {
        // Source troops are the roster ids that resolve in the registry and have at least one
        // upgrade target; ids that fail to parse or resolve are dropped.
        List<DynamicTroopDefinition> sourceTroops = TroopRosterClientState.troopCounts().keySet().stream()
            .map(id -> DynamicTroopRegistry.get(class_2960.method_12829(id)))
            .filter(definition -> definition != null && !definition.upgradeTargets().isEmpty())
            .toList();
        if (sourceTroops.isEmpty()) {
            currentUpgradeTroopIndex = 0;
            currentUpgradeTargetIndex = 0;
            return new BlacksmithUpgradePageState(sourceTroops, List.of(), null);
        }
        // The troop index wraps against the current filtered list, so a troop disappearing from
        // the roster shifts the selection instead of going out of range.
        currentUpgradeTroopIndex = Math.floorMod(currentUpgradeTroopIndex, sourceTroops.size());
        DynamicTroopDefinition source = sourceTroops.get(currentUpgradeTroopIndex);
        List<DynamicTroopDefinition> targets = source.upgradeTargets().stream()
            .map(DynamicTroopRegistry::get)
            .filter(Objects::nonNull)
            .toList();
        // A source can list targets that no longer resolve; if none resolve, the page has no
        // selection even though troops exist.
        if (targets.isEmpty()) {
            currentUpgradeTargetIndex = 0;
            return new BlacksmithUpgradePageState(sourceTroops, targets, null);
        }
        // The target index wraps per source troop list, so switching troops can land on a
        // different target position.
        currentUpgradeTargetIndex = Math.floorMod(currentUpgradeTargetIndex, targets.size());
        DynamicTroopDefinition target = targets.get(currentUpgradeTargetIndex);
        return new BlacksmithUpgradePageState(
            sourceTroops,
            targets,
            new BlacksmithUpgradeSelection(source, target, GotTroops.goldCostForUpgrade(source, target))
        );
    }
    private static List<CastleMapPayload.Entry> collectVoyageDestinations(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc) {
            String currentCastleId = npc.got$getCastle();
            CastleMapPayload.Entry sourceCastle = findTravelLocationEntry(currentCastleId);
            if (npc.getNpcRole() == KingdomNpcRole.CART_RIDER) {
                // Without a known source castle no land route can be measured, so the cart rider
                // offers nothing.
                if (sourceCastle == null) {
                    return List.of();
                }
                List<CastleMapPayload.Entry> destinations = new ArrayList<>();
                // A cart route lists every travel location except the NPC's own castle, keeping
                // only those reachable by land from the source castle's travel point.
                for (CastleMapPayload.Entry castle : collectTravelLocationEntries()) {
                    if (currentCastleId.equals(castle.id())
                        || !LandTravelRouteHelper.canTravelByLand(
                        sourceCastle.travelX(),
                        sourceCastle.travelZ(),
                        castle.travelX(),
                        castle.travelZ()
                    )) {
                        continue;
                    }
                    destinations.add(castle);
                }
                return destinations;
            }
            VoyageNetwork network = CastleMapClientState.getVoyageNetwork();
            List<CastleMapPayload.Entry> destinations = new ArrayList<>();
            for (CastleMapPayload.Entry castle : CastleMapClientState.getCastles()) {
                // Ship voyages consider only castles with the harbour subtype that have a path
                // from the NPC's castle in the voyage network.
                if (!castle.subtypeIds().contains("harbour")) {
                    continue;
                }
                if (!currentCastleId.isBlank() && currentCastleId.equals(castle.id())) {
                    continue;
                }
                // A blank home castle yields no destinations, since there is no starting point for
                // pathfinding.
                if (currentCastleId.isBlank() || network.findPath(currentCastleId, castle.id()).isEmpty()) {
                    continue;
                }
                destinations.add(castle);
            }
            return destinations;
        }
        return List.of();
    }
    private static List<VoyageShipType> collectVoyageTypes(class_310 client) {
        if (isCartRiderTarget(client)) {
            return List.of(
                new VoyageShipType(
                    "cart",
                    "Cart",
                    CART_ITEM_TEXTURE,
                    "Cart",
                    null
                ),
                new VoyageShipType(
                    "cart_2horse",
                    "2 Horse Cart",
                    CART_2HORSE_ITEM_TEXTURE,
                    "Cart",
                    null
                )
            );
        }
        return List.of(
            new VoyageShipType(
                VesselVariant.SHIP.id(),
                "Ship",
                SHIP_ITEM_TEXTURE,
                "Ship",
                VesselVariant.SHIP
            ),
            new VoyageShipType(
                VesselVariant.GALLEY.id(),
                "Galley",
                GALLEY_ITEM_TEXTURE,
                "Ship",
                VesselVariant.GALLEY
            )
        );
    }
    private static boolean isCartRiderTarget(class_310 client) {
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc && npc.getNpcRole() == KingdomNpcRole.CART_RIDER;
    }
    private static boolean canAffordVoyageSelection(class_310 client, VoyageSelection selection) {
        return client.field_1724 != null && selection != null && GotEconomy.hasLegacyGoldIngots(client.field_1724, selection.goldCost());
    }
    private static void updateBubbleContent(BubbleContent content, boolean resetTypewriter) {
        activeBubbleContent = content;
        // Any new content cancels a scheduled auto-close, so an earlier close timer cannot shut a
        // freshly shown bubble.
        pendingAutoCloseTick = -1;
        if (resetTypewriter) {
            resetTypewriterState();
        }
    }
    private static void requestNpcChatAction(NpcChatAction action) {
        if (targetEntityId < 0 || action == null) {
            return;
        }
        ClientPlayNetworking.send(new RequestNpcChatActionPayload(targetEntityId, action.id()));
    }
    private static boolean canFlirtWithNpc() {
        if (isChildNpc()) {
            return false;
        }
        // Flirting requires at least the FRIENDLY tier; this relies on tier ordinal order rising
        // with relation value.
        return NpcRelationTier.fromValue(currentNpcRelationValue).ordinal() >= NpcRelationTier.FRIENDLY.ordinal();
    }
    private static boolean isChildNpc() {
        class_310 client = class_310.method_1551();
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc && GotDynastyNpcs.isChildNpc(npc);
    }
    private static boolean canTryForBabyCurrentNpc() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc
            && client.field_1724.method_5845().equals(npc.getMarriedPlayerUuid());
    }
    private static long remainingTryForBabyDays(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || client.field_1687 == null) {
            return 0L;
        }
        // 24000 ticks make one day
        long currentDay = Math.max(client.field_1687.method_8510() / 24_000L, client.field_1687.method_8532() / 24_000L);
        return Math.max(0L, npc.getBabyCooldownUnlockDay() - currentDay);
    }
    private static boolean canMarryCurrentNpc() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }
        PlayerCharacterProfile profile = ((PlayerCharacterHolder) client.field_1724).got$getCharacterProfile();
        // Characters in this kingdom can never marry, whatever the NPC or relation.
        if (profile != null && "agob:the_nights_watch".equals(profile.getSelectedKingdomId())) {
            return false;
        }
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc) {
            return GotNpcMarriage.canMarryNpc(
                client.field_1724.method_5845(),
                npc,
                npc.getNpcRole() != KingdomNpcRole.LORD
                    || CharacterSelectionClientState.getReputationProfile().getTitle().getTier() >= 2,
                currentNpcRelationValue
            );
        }
        return false;
    }
}
