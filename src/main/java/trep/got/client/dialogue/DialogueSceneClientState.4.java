package trep.got.client.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.character.NpcAttributeProfile;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.mainquest.MainQuestClientState;
import trep.got.dialogue.NpcChatAction;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.HireableUnitEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.entity.RobberNpcEntity;
import trep.got.entity.SettlerNpcEntity;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.kingdom.ReputationPledgeOption;
import trep.got.kingdom.ReputationProgressionService;
import trep.got.kingdom.ReputationRoute;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.CastleMapPayload;
import trep.got.network.RequestGateWarningActionPayload;
import trep.got.network.RequestHireTroopPayload;
import trep.got.network.RequestKnighthoodPayload;
import trep.got.network.RequestLockpickingExcusePayload;
import trep.got.network.RequestSettlerDecisionPayload;
import trep.got.network.RequestVillageTradePayload;
import trep.got.network.SetNpcDialogueStatePayload;
import trep.got.quest.PledgeQuestLogic;
import trep.got.quest.QuestActionType;

@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    private static boolean active;
    private static int targetEntityId = -1;
    private static int sceneTicks;
    private static boolean cursorUnlockedByDialogue;
    private static int reopenCooldownTicks;
    private static int blockedEntityId = -1;
    private static BubbleContent activeBubbleContent = BubbleContent.ofText("");
    private static int responseStartedAtTick;
    private static int lastTypedCharacterCount;
    private static int nextTypingSoundTick;
    private static int lastTypingSoundIndex = -1;
    private static int pendingAutoCloseTick = -1;
    private static DialoguePage currentPage = DialoguePage.ROOT;
    private static int currentVoyageIndex;
    private static int currentVoyageShipIndex;
    private static int currentUpgradeTroopIndex;
    private static int currentUpgradeTargetIndex;
    private static String currentNpcRelationId = "";
    private static int currentNpcRelationValue;
    private static String currentNpcKingdomId = "";
    private static String currentDialogueContextId = "";
    private static String currentDialogueSubjectName = "";
    private static NpcAttributeProfile currentNpcAttributes = NpcAttributeProfile.EMPTY;
    private static boolean currentTitleChallengeAvailable;
    private static int currentTitleChallengeCooldownSeconds;
    private static boolean currentTourneyAvailable;
    private static boolean currentTourneyAttended;
    private static boolean lockpickingCaughtResolving;
    private static boolean gateWarningResolving;
    private static boolean serverForcedClose;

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

        /**
         * Lays out only the first visibleCharacters characters of the bubble. For example, with
         * lines of 10 and 8 visible characters and a budget of 12, the first line is complete, the
         * second shows 2, and any third line is never laid out.
         */
        private List<BubbleRenderLine> layout(class_310 client, int visibleCharacters) {
            List<BubbleRenderLine> rendered = new ArrayList<>();
            // Shared budget of characters still to reveal across all lines
            int[] remaining = new int[]{visibleCharacters};
            for (BubbleLogicalLine line : this.lines) {
                rendered.addAll(line.layout(client, remaining));
                // Stop once the shared budget is used up, so lines not yet reached by the
                // typewriter produce no render lines at all.
                if (remaining[0] <= 0) {
                    break;
                }
            }
            return rendered;
        }
    }

    /**
     * The pledge option takes priority. While the player can still pledge to a lord, knighthood is
     * never offered alongside it.
     */
    private static boolean shouldShowKnighthoodOption(class_310 client) {
        if (shouldShowPledgeOption(client)) {
            return false;
        }
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc && npc.getNpcRole() == KingdomNpcRole.LORD) {
            return ReputationExperienceService.isKnighthoodAvailable(
                    CharacterSelectionClientState.getReputationProfile(),
                    CharacterSelectionClientState.getSelectedKingdomId()
            );
        }
        return false;
    }

    private static boolean shouldShowPledgeOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc && npc.getNpcRole() == KingdomNpcRole.LORD) {
            return CharacterSelectionClientState.getReputationTitle() == ReputationTitle.SOLDIER;
        }
        return false;
    }

    /**
     * Revoking is offered only to a lord whose castle belongs to the kingdom and house the player
     * currently holds. The player must also have re-pledged away from the original choice, and
     * must not be an unrouted soldier.
     */
    private static boolean shouldShowRevokePledgeOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc && npc.getNpcRole() == KingdomNpcRole.LORD) {
            if (CharacterSelectionClientState.getReputationTitle() == ReputationTitle.SOLDIER
                    && CharacterSelectionClientState.getReputationProfile().getCurrentRoute() == ReputationRoute.NONE) {
                return false;
            }
            // A change of either the kingdom or the house from the original selection counts as a
            // re-pledge.
            boolean isRepledged = !CharacterSelectionClientState.getSelectedKingdomId().equals(CharacterSelectionClientState.getOriginalSelectedKingdomId())
                    || !CharacterSelectionClientState.getSelectedOptionId().equals(CharacterSelectionClientState.getOriginalSelectedOptionId());
            if (!isRepledged) {
                return false;
            }
            CastleMapPayload.Entry castle = findCastleEntryForNpc(npc);
            return castle != null
                    && castle.kingdomId().equals(CharacterSelectionClientState.getSelectedKingdomId())
                    && castle.houseId().equals(CharacterSelectionClientState.getSelectedOptionId());
        }
        return false;
    }

    /**
     * The pledge page opens only if there is at least one option to show. This keeps the player
     * from landing on an empty choice list.
     */
    private static boolean canOpenPledgePage(class_310 client) {
        if (!shouldShowPledgeOption(client)) {
            return false;
        }
        return PledgeQuestLogic.hasReachedSoldierCrossroads(CharacterSelectionClientState.getReputationProfile())
                && MainQuestClientState.hasCompletedPledgePrerequisites()
                && !visiblePledgeOptions(client).isEmpty();
    }

    /**
     * The kingdom of the NPC's castle is preferred over the NPC's own kingdom id. A missing id
     * becomes an empty string. A target that is not a kingdom NPC falls back to all available
     * options for the player's kingdom.
     */
    private static List<ReputationPledgeOption> visiblePledgeOptions(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc) {
            CastleMapPayload.Entry castle = findCastleEntryForNpc(npc);
            if (castle != null) {
                return ReputationProgressionService.sharedPledgeOptions(
                        CharacterSelectionClientState.getSelectedKingdomId(),
                        castle.kingdomId(),
                        CharacterSelectionClientState.getReputationProfile());
            }
            net.minecraft.class_2960 npcKingdomId = npc.getKingdomId();
            return ReputationProgressionService.sharedPledgeOptions(
                    CharacterSelectionClientState.getSelectedKingdomId(),
                    npcKingdomId == null ? "" : npcKingdomId.toString(),
                    CharacterSelectionClientState.getReputationProfile());
        }
        return ReputationProgressionService.availablePledgeOptions(
                CharacterSelectionClientState.getSelectedKingdomId(),
                CharacterSelectionClientState.getReputationProfile());
    }

    private static boolean shouldShowVoyageOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc) {
            if (npc.isNobleSpouse()) {
                return false;
            }
            return npc.getNpcRole() == KingdomNpcRole.FISHERMAN || npc.getNpcRole() == KingdomNpcRole.CART_RIDER;
        }
        return false;
    }

    private static boolean shouldShowBlacksmithUpgradeOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc
                && !npc.isNobleSpouse()
                && npc.getNpcRole() == KingdomNpcRole.BLACKSMITH;
    }

    private static boolean shouldShowVillageTradeOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc
                && !npc.isNobleSpouse()
                && npc.getNpcRole() == KingdomNpcRole.ELDER;
    }

    private static boolean isPendingSettler(class_310 client) {
        class_1297 target = getTargetEntity(client);
        return target instanceof SettlerNpcEntity settler
                && !settler.isIndependentMarriageNpc()
                && !settler.isAcceptedSettler();
    }

    /**
     * Dispatches a chosen option. Actions that hand the scene off to the server (trade, hire,
     * settler decisions) close the dialogue right after sending. Knighthood sends without closing.
     * Every send is skipped when there is no target (id -1).
     */
    private static void activateOption(DialogueOption option) {
        class_310 client = class_310.method_1551();
        switch (option.action()) {
            case NONE -> {
                // The seed mixes the entity id with the scene tick, so repeated neutral picks in
                // one scene can give different lines.
                setResponse(DialogueResponseType.NEUTRAL, targetEntityId + sceneTicks);
            }
            case CHAT_OPEN -> openChatPage();
            case CHAT_TALK -> requestNpcChatAction(NpcChatAction.TALK);
            case CHAT_INTIMIDATE -> requestNpcChatAction(NpcChatAction.INTIMIDATE);
            case CHAT_CHALLENGE_FOR_TITLE -> requestNpcChatAction(NpcChatAction.CHALLENGE_FOR_TITLE);
            case TOURNEY_OPEN -> {
                currentPage = DialoguePage.TOURNEY_SELECT;
                activeBubbleContent = BubbleContent.ofText("Choose your challenge.");
                resetTypewriterState();
            }
            case TOURNEY_EASY -> requestNpcChatAction(NpcChatAction.TOURNEY_EASY);
            case TOURNEY_MEDIUM -> requestNpcChatAction(NpcChatAction.TOURNEY_MEDIUM);
            case TOURNEY_HARD -> requestNpcChatAction(NpcChatAction.TOURNEY_HARD);
            case CHAT_COMPLIMENT -> requestNpcChatAction(NpcChatAction.COMPLIMENT);
            case CHAT_FLIRT -> requestNpcChatAction(NpcChatAction.FLIRT);
            case CHAT_TRY_FOR_BABY -> requestNpcChatAction(NpcChatAction.TRY_FOR_BABY);
            case CHAT_MARRY -> requestNpcChatAction(NpcChatAction.MARRY);
            case CHAT_DIVORCE -> requestNpcChatAction(NpcChatAction.DIVORCE);
            case CHAT_TAKE_TO_PARTY -> requestNpcChatAction(NpcChatAction.TAKE_TO_PARTY);
            case CHAT_ASK_TO_LEAVE -> requestNpcChatAction(NpcChatAction.ASK_TO_LEAVE);
            case QUEST -> openQuestOfferPage(client);
            case QUEST_NEGOTIATE -> negotiateQuest();
            case QUEST_ACCEPT -> acceptQuest();
            case QUEST_REJECT -> rejectQuest();
            case QUEST_DELIVER -> deliverQuest();
            case VALYRIAN_TARGARYEN_CLAIM -> sendValyrianAction(QuestActionType.VALYRIAN_TARGARYEN_CLAIM, DialogueResponseType.POSITIVE);
            case VALYRIAN_CONFIRM_IDENTITY -> sendValyrianAction(QuestActionType.VALYRIAN_CONFIRM_IDENTITY, DialogueResponseType.POSITIVE);
            case VALYRIAN_DELIVER_NEWS -> sendValyrianAction(QuestActionType.VALYRIAN_DELIVER_NEWS, DialogueResponseType.POSITIVE);
            case VALYRIAN_DELIVER_DRAGON -> sendValyrianAction(QuestActionType.VALYRIAN_DELIVER_DRAGON, DialogueResponseType.POSITIVE);
            case ROBBER_ACCEPT -> resolveRobberAmbush(true);
            case ROBBER_REJECT -> resolveRobberAmbush(false);
            case BANDIT_ATTACK -> resolveBanditCamp(false);
            case BANDIT_NEGOTIATE -> resolveBanditCamp(true);
            case LOCKPICKING_LOST -> resolveLockpickingCaught("lost");
            case LOCKPICKING_INTIMIDATE -> resolveLockpickingCaught("intimidate");
            case LOCKPICKING_LIE -> resolveLockpickingCaught("lie");
            case GATE_WALK_AWAY -> resolveGateWarning("walk_away");
            case GATE_BRIBE -> resolveGateWarning("bribe");
            case PLEDGE -> openPledgePage(client);
            case PLEDGE_KNIGHT -> choosePledge(QuestActionType.PLEDGE_KNIGHT);
            case PLEDGE_HEDGE_KNIGHT -> choosePledge(QuestActionType.PLEDGE_HEDGE_KNIGHT);
            case PLEDGE_PRIEST -> choosePledge(QuestActionType.PLEDGE_PRIEST);
            case PLEDGE_ROUTE -> choosePledge(option.actionData());
            case PLEDGE_COMPLETE_LORD_SIGIL -> completePledgeWithLordSigil();
            case PLEDGE_CREATE_SIGIL -> openPlayerHouseSigilEditor();
            case REVOKE_PLEDGE -> openRevokePledgePage(client);
            case REVOKE_PLEDGE_CONFIRM -> confirmRevokePledge();
            case VOYAGE -> openVoyagePage(client);
            case VOYAGE_CONFIRM -> confirmVoyage(client);
            case BLACKSMITH_UPGRADE -> openBlacksmithUpgradePage(client);
            case BLACKSMITH_UPGRADE_CONFIRM -> confirmBlacksmithUpgrade(client);
            case TRADE -> {
                if (targetEntityId >= 0) {
                    ClientPlayNetworking.send(new RequestVillageTradePayload(targetEntityId));
                    close();
                }
            }
            case RETURN -> returnToRootPage(client);
            case KNIGHTHOOD -> {
                if (targetEntityId >= 0) {
                    ClientPlayNetworking.send(new RequestKnighthoodPayload(targetEntityId));
                }
            }
            case HIRE -> {
                if (targetEntityId >= 0) {
                    ClientPlayNetworking.send(new RequestHireTroopPayload(targetEntityId));
                    close();
                }
            }
            case SETTLER_ACCEPT -> {
                if (targetEntityId >= 0) {
                    ClientPlayNetworking.send(new RequestSettlerDecisionPayload(targetEntityId, true));
                    close();
                }
            }
            case SETTLER_REJECT -> {
                if (targetEntityId >= 0) {
                    ClientPlayNetworking.send(new RequestSettlerDecisionPayload(targetEntityId, false));
                    close();
                }
            }
            case EXIT -> close();
            default -> {
            }
        }
    }

    /**
     * Returns null when no world is loaded. With no target the id is -1 and is passed through to
     * the lookup unchanged.
     */
    private static @Nullable class_1297 getTargetEntity(class_310 client) {
        return client.field_1687 == null ? null : client.field_1687.method_8469(targetEntityId);
    }

    /**
     * Aims at the entity's position raised by its height, capped at 2 blocks, so tall entities are
     * not looked at above their heads.
     */
    private static class_243 getNpcLookPosition(class_1297 entity) {
        return entity.method_19538().method_1031(0.0, Math.min(2.0, entity.method_17682()), 0.0);
    }

    /**
     * Yaw is measured from the +Z axis, hence the 90 degree shift from atan2. It is then wrapped
     * into the -180..180 range.
     */
    private static float getYawTowards(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dz = to.field_1350 - from.field_1350;
        return (float) class_3532.method_15338(Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }

    /**
     * A target above the viewer gives a negative pitch, following the game's convention that
     * negative pitch looks up.
     */
    private static float getPitchTowards(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        return (float) -Math.toDegrees(Math.atan2(dy, horizontal));
    }

    /**
     * The angle difference is wrapped before interpolating, so turning from 170 to -170 goes 20
     * degrees through 180 rather than 340 degrees the long way. Progress is clamped to 0..1.
     */
    private static float lerpAngle(float from, float to, float progress) {
        return from + class_3532.method_15393(to - from) * class_3532.method_15363(progress, 0.0F, 1.0F);
    }

    /**
     * The camera transition takes 20 ticks. For example, at sceneTicks 10 it is halfway (0.5), and
     * from tick 20 on it stays at 1.
     */
    private static float getTransitionProgress() {
        return class_3532.method_15363(sceneTicks / 20.0F, 0.0F, 1.0F);
    }

    /**
     * The left and top edges count as inside and the right and bottom edges do not, so
     * neighbouring boxes never both claim a point.
     */
    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Converts the raw window coordinate to scaled GUI space. For example, x 960 in a 1920-wide
     * window with a scaled width of 480 gives 240.
     */
    private static double getScaledMouseX(class_310 client, double rawMouseX) {
        return rawMouseX * client.method_22683().method_4486() / client.method_22683().method_4480();
    }

    private static double getScaledMouseY(class_310 client, double rawMouseY) {
        return rawMouseY * client.method_22683().method_4502() / client.method_22683().method_4507();
    }

    /**
     * The caught-lockpicking and gate-warning scenes allow 10 blocks instead of 7, giving the
     * player more room before the scene ends.
     */
    private static double activeDialogueRange() {
        return currentPage == DialoguePage.LOCKPICKING_CAUGHT || currentPage == DialoguePage.GATE_WARNING ? 10.0 : 7.0;
    }

    private static void clear(boolean playerInitiated) {
        class_310 client = class_310.method_1551();
        GotMod.LOGGER.info(
                "Dialogue cleared: targetEntityId={} blockedEntityId={} active={} sceneTicks={} cooldownBeforeSet={} playerInitiated={}",
                targetEntityId,
                blockedEntityId,
                active,
                sceneTicks,
                reopenCooldownTicks,
                playerInitiated
        );
        // Skip all server notifications when the server itself forced the close, when there is no
        // target, or when there is no player or network handler. Otherwise the closing client
        // would send requests about a scene the server already ended or cannot receive.
        if (!serverForcedClose && targetEntityId >= 0 && client.field_1724 != null && client.method_1562() != null) {
            // Closing the caught-lockpicking page by the player's own hand counts as the "escape"
            // excuse. The resolving flag makes sure it is sent at most once, even if clear runs
            // again before the state is reset.
            if (playerInitiated && currentPage == DialoguePage.LOCKPICKING_CAUGHT && !lockpickingCaughtResolving) {
                lockpickingCaughtResolving = true;
                ClientPlayNetworking.send(new RequestLockpickingExcusePayload(targetEntityId, "escape"));
            }
            // Closing the gate warning by hand is treated as choosing "walk_away", guarded the
            // same way against a second send.
            if (playerInitiated && currentPage == DialoguePage.GATE_WARNING && !gateWarningResolving) {
                gateWarningResolving = true;
                ClientPlayNetworking.send(new RequestGateWarningActionPayload(targetEntityId, "walk_away"));
            }
            // This always follows the action requests above, so the server sees the excuse or gate
            // choice before it learns the dialogue has ended.
            ClientPlayNetworking.send(new SetNpcDialogueStatePayload(targetEntityId, false));
        }
        // Everything below resets to the same defaults the fields start with. A later scene
        // therefore begins on ROOT with no leftover page indices, relation data or pending
        // auto-close.
        active = false;
        targetEntityId = -1;
        sceneTicks = 0;
        currentPage = DialoguePage.ROOT;
        currentVoyageIndex = 0;
        currentVoyageShipIndex = 0;
        currentUpgradeTroopIndex = 0;
        currentUpgradeTargetIndex = 0;
        currentNpcRelationId = "";
        currentNpcRelationValue = 0;
        currentNpcKingdomId = "";
        currentDialogueContextId = "";
        currentDialogueSubjectName = "";
        currentNpcAttributes = NpcAttributeProfile.EMPTY;
        currentTitleChallengeAvailable = false;
        currentTitleChallengeCooldownSeconds = 0;
        currentTourneyAvailable = false;
        currentTourneyAttended = false;
        lockpickingCaughtResolving = false;
        gateWarningResolving = false;
        serverForcedClose = false;
        activeBubbleContent = BubbleContent.ofText("");
        responseStartedAtTick = 0;
        lastTypedCharacterCount = 0;
        nextTypingSoundTick = 0;
        lastTypingSoundIndex = -1;
        pendingAutoCloseTick = -1;
        // Re-grab the mouse only if the dialogue was what released it and no other screen is open.
        // If a screen took over, its own cursor handling must be left alone.
        if (cursorUnlockedByDialogue && client.field_1755 == null) {
            client.field_1729.method_1612();
        }
        cursorUnlockedByDialogue = false;
        // Set last, after every other reset, so a fresh close always starts a 12-tick reopen
        // cooldown no matter what the state was before.
        reopenCooldownTicks = 12;
    }

    /**
     * The checks run in a fixed priority order: hireable unit, then non-marriage settler, then
     * robber ambush leader, then quest-camp leader, and finally a neutral greeting. Only the first
     * match applies.
     */
    private static void setOpeningResponse(class_1297 entity) {
        if (entity instanceof HireableUnitEntity hireableUnit) {
            activeBubbleContent = buildHireBubbleContent(hireableUnit);
            resetTypewriterState();
            return;
        }
        if (entity instanceof SettlerNpcEntity settlerNpc && !settlerNpc.isIndependentMarriageNpc()) {
            activeBubbleContent = buildSettlerBubbleContent(settlerNpc);
            resetTypewriterState();
            return;
        }
        // Only an ambush leader still waiting for a decision opens the ambush page. Any other
        // robber falls through to the checks below.
        if (entity instanceof RobberNpcEntity robber
                && robber.isAmbushLeader()
                && robber.isAwaitingAmbushDecision()) {
            currentPage = DialoguePage.ROBBER_AMBUSH;
            activeBubbleContent = BubbleContent.ofText("I'll be taking that letter for "
                    + robber.getTargetLordName()
                    + ". Let us not make a mess alright? Just hand over the letter and we will be on our way"
            );
            resetTypewriterState();
            return;
        }
        if (entity instanceof RobberNpcEntity questCampRobber
                && questCampRobber.isQuestCampLeader()
                && questCampRobber.isAwaitingQuestCampDecision()) {
            currentPage = DialoguePage.QUEST_BANDIT_CAMP;
            activeBubbleContent = BubbleContent.ofText("Who goes there and what do you want?");
            resetTypewriterState();
            return;
        }
        if (entity instanceof WildlingRaiderNpcEntity raider
                && raider.isQuestCampLeader()
                && raider.isAwaitingQuestCampDecision()) {
            currentPage = DialoguePage.QUEST_BANDIT_CAMP;
            activeBubbleContent = BubbleContent.ofText("You are far from your wall, crow. Speak fast.");
            resetTypewriterState();
            return;
        }
        // Seeding with the entity id gives the same NPC the same opening line each time.
        setResponse(DialogueResponseType.NEUTRAL, entity.method_5628());
    }

    private static void setResponse(DialogueResponseType type, long seed) {
        showResponse(type, seed, false);
    }
}
