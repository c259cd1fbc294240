/*
 * Runs the client-side NPC dialogue scene. A right-click on a dialogue humanoid, or a server
 * packet, calls start, which fills shared static state: target id, page, bubble text and a scene
 * tick counter. The per-tick handler and the HUD callback then read that state. Each tick turns
 * the player and the NPC toward each other over the first 20 ticks, advances the typewriter and
 * its sounds, and ends the scene through clear when the target leaves range, dies, or another
 * screen opens. Drawing and handleClick rebuild the option list from the current page and live
 * client state on every call, so what is drawn and what is clicked always agree. A chosen option
 * either switches page locally or sends a request payload, and the public apply methods bring
 * server replies back on the client thread.
 */
package trep.got.client.dialogue;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.NpcAttributeProfile;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerGeneticTrait;
import trep.got.character.PlayerPersonalityTrait;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.mainquest.MainQuestClientState;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.map.VillageMapClientState;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.client.screen.PlayerHouseSigilScreen;
import trep.got.client.troop.TroopRosterClientState;
import trep.got.dialogue.NpcChatAction;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractDialogueHumanoidEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.HireableUnitEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.entity.RobberNpcEntity;
import trep.got.entity.SettlerNpcEntity;
import trep.got.entity.VesselVariant;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.kingdom.ReputationPledgeOption;
import trep.got.kingdom.ReputationProgressionService;
import trep.got.kingdom.ReputationRoute;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.BanditCampNegotiationResultPayload;
import trep.got.network.CastleMapPayload;
import trep.got.network.NpcChatResultPayload;
import trep.got.network.NpcDialogueRelationPayload;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.network.QuestJournalStatePayload;
import trep.got.network.RequestBanditCampDecisionPayload;
import trep.got.network.RequestBlacksmithTroopUpgradePayload;
import trep.got.network.RequestCreatePlayerHousePayload;
import trep.got.network.RequestGateWarningActionPayload;
import trep.got.network.RequestHireTroopPayload;
import trep.got.network.RequestKnighthoodPayload;
import trep.got.network.RequestLockpickingExcusePayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestQuestActionPayload;
import trep.got.network.RequestRobberAmbushDecisionPayload;
import trep.got.network.RequestSettlerDecisionPayload;
import trep.got.network.RequestVillageTradePayload;
import trep.got.network.RequestVoyagePayload;
import trep.got.network.SetNpcDialogueStatePayload;
import trep.got.network.VillageMapPayload;
import trep.got.quest.PledgeQuestLogic;
import trep.got.quest.QuestActionType;
import trep.got.quest.QuestDebugLogBuffer;
import trep.got.quest.QuestInstance;
import trep.got.quest.QuestNegotiationOutcome;
import trep.got.quest.QuestNegotiationService;
import trep.got.quest.QuestTemplateRegistry;
import trep.got.quest.ValyrianRumorQuestLogic;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotCastles;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotDynastyNpcs;
import trep.got.registry.GotItems;
import trep.got.registry.GotKingdoms;
import trep.got.registry.GotNpcMarriage;
import trep.got.registry.GotReligionOptions;
import trep.got.registry.GotSounds;
import trep.got.relations.NpcRelationTier;
import trep.got.religion.ReligionSelectionOption;
import trep.got.skill.SkillAttributeType;
import trep.got.travel.LandTravelRouteHelper;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.DynamicTroopRegistry;
import trep.got.troop.GotTroops;
import trep.got.voyage.VoyageNetwork;

/**
 * Stateful dialogue HUD controller for the interaction overlay.
 */
@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    /**
     * Option button backgrounds. drawOption samples the whole texture, 64x16 for the narrow one
     * and 96x16 for the wide one, so each image must match the size it is drawn at.
     */
    private static final class_2960 OPTION_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option.png");
    private static final class_2960 OPTION_WIDE_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option_wide.png");

    /**
     * Vehicle icons shown on the first row of the voyage page; collectVoyageTypes attaches them to
     * the two sea or the two land vehicle entries.
     */
    private static final class_2960 SHIP_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/ship.png");
    private static final class_2960 GALLEY_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/galley.png");
    private static final class_2960 CART_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/cart.png");
    private static final class_2960 CART_2HORSE_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/cart_2horse.png");

    /**
     * Browse arrow sprites. drawVoyageArrows and drawArrowPair swap in the highlighted variant
     * while the cursor lies inside the 12x17 arrow box.
     */
    private static final class_2960 PAGE_BACKWARD_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_backward.png");
    private static final class_2960 PAGE_BACKWARD_HIGHLIGHTED_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_backward_highlighted.png");
    private static final class_2960 PAGE_FORWARD_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_forward.png");
    private static final class_2960 PAGE_FORWARD_HIGHLIGHTED_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_forward_highlighted.png");

    /**
     * The bubble is built from three slices: one top, as many middle slices as getBubbleHeight
     * asks for, and one bottom. drawBubbleSection stretches each slice to the full bubble width.
     */
    private static final class_2960 CHAT_BUBBLE_TOP = class_2960.method_60655("agob", "textures/ui/chat_bubble_top.png");
    private static final class_2960 CHAT_BUBBLE_MIDDLE = class_2960.method_60655("agob", "textures/ui/chat_bubble_middle.png");
    private static final class_2960 CHAT_BUBBLE_BOTTOM = class_2960.method_60655("agob", "textures/ui/chat_bubble_bottom.png");

    /**
     * Relation badges chosen by relationTexture from the NPC's relation tier. drawNpcRelation
     * draws the badge at 8x8 in front of the signed relation number.
     */
    private static final class_2960 RELATION_ENEMY =
            class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_enemy.png");
    private static final class_2960 RELATION_SUSPICIOUS =
            class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_suspicious.png");
    private static final class_2960 RELATION_NEUTRAL =
            class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_neutral.png");
    private static final class_2960 RELATION_FRIEND =
            class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_friend.png");
    private static final class_2960 RELATION_ALLY =
            class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_ally.png");

    private static final int TRANSITION_TICKS = 20;
    private static final int PORTRAIT_SIZE = 24;
    /**
     * Button metrics in GUI pixels. Rows are 16 high with a 4-pixel gap, so row n starts at
     * optionsY + n * 20. handleClick, renderHud, getLockedHireTooltip and getOptionTooltip each
     * repeat this formula, and they must stay in step or clicks and hovers will miss the drawn
     * buttons.
     */
    private static final int OPTION_WIDTH = 64;
    private static final int OPTION_WIDE_WIDTH = 96;
    private static final int OPTION_HEIGHT = 16;
    private static final int OPTION_GAP = 4;
    private static final int OPTION_ICON_SIZE = 8;
    private static final int OPTION_ICON_GAP = 3;
    /**
     * Browse arrows are 12x17 and sit 6 pixels outside the option column. The left arrow therefore
     * starts at optionsX - 18, and the right one at optionsX + buttonWidth + 6: 70 past optionsX
     * beside a narrow row, 102 past it beside a wide row.
     */
    private static final int PAGE_ARROW_WIDTH = 12;
    private static final int PAGE_ARROW_HEIGHT = 17;
    private static final int PAGE_ARROW_GAP = 6;
    /**
     * Distance from the right and bottom screen edges that getLayout uses to anchor the option
     * column.
     */
    private static final int HUD_MARGIN_X = 28;
    private static final int HUD_MARGIN_Y = 56;
    private static final int PORTRAIT_Y_OFFSET = -16;
    /**
     * Bubble texture sizes in source pixels. With BUBBLE_SCALE 2 the bubble is 256 wide, the top
     * and bottom slices draw 8 high, and each middle slice draws 16 high; getBubbleHeight builds
     * the total height from these draw heights.
     */
    private static final int BUBBLE_TOP_TEXTURE_WIDTH = 32;
    private static final int BUBBLE_BODY_TEXTURE_WIDTH = 128;
    private static final int BUBBLE_TOP_HEIGHT = 4;
    private static final int BUBBLE_MIDDLE_HEIGHT = 8;
    private static final int BUBBLE_BOTTOM_HEIGHT = 4;
    private static final int BUBBLE_SCALE = 2;
    private static final int BUBBLE_WIDTH = BUBBLE_BODY_TEXTURE_WIDTH * BUBBLE_SCALE;
    private static final int BUBBLE_TOP_DRAW_HEIGHT = BUBBLE_TOP_HEIGHT * BUBBLE_SCALE;
    private static final int BUBBLE_MIDDLE_DRAW_HEIGHT = BUBBLE_MIDDLE_HEIGHT * BUBBLE_SCALE;
    private static final int BUBBLE_BOTTOM_DRAW_HEIGHT = BUBBLE_BOTTOM_HEIGHT * BUBBLE_SCALE;
    /**
     * Text inset inside the bubble. With 16 pixels on each side, the wrap width BUBBLE_TEXT_WIDTH
     * is 256 - 32 = 224, and BubbleLogicalLine.layout breaks lines against it.
     */
    private static final int BUBBLE_TEXT_PADDING_X = 16;
    private static final int BUBBLE_TEXT_PADDING_TOP = 8;
    private static final int BUBBLE_TEXT_PADDING_BOTTOM = 8;
    /**
     * The bubble's bottom edge sits 38 pixels above the bottom of the screen. The bubble is
     * centred horizontally and then moved 16 pixels left by BUBBLE_X_OFFSET.
     */
    private static final int BUBBLE_BOTTOM_MARGIN = 38;
    private static final int BUBBLE_X_OFFSET = -16;
    private static final int BUBBLE_ITEM_ICON_SIZE = 9;
    private static final int BUBBLE_ITEM_TEXT_GAP = 3;
    private static final int BUBBLE_TEXT_WIDTH = BUBBLE_WIDTH - (BUBBLE_TEXT_PADDING_X * 2);
    /**
     * One character appears per tick. A typing sound plays at most once every 20 ticks while text
     * is still appearing. A response marked for auto-close closes 16 ticks after its last
     * character appears.
     */
    private static final int TYPEWRITER_TICKS_PER_CHARACTER = 1;
    private static final int TYPING_SOUND_INTERVAL_TICKS = 20;
    private static final int AUTO_CLOSE_DELAY_TICKS = 16;
    private static final float TYPING_SOUND_VOLUME = 0.55F;
    private static final float TYPING_SOUND_PITCH_MIN = 0.96F;
    private static final float TYPING_SOUND_PITCH_MAX = 1.04F;
    /**
     * Maximum distance before tick ends the scene. It is compared squared against the
     * player-to-target squared distance: 7 blocks normally, 10 on the lockpicking and gate pages
     * (see activeDialogueRange).
     */
    private static final double DIALOGUE_RANGE = 7.0D;
    private static final double FORCED_DIALOGUE_RANGE = 10.0D;
    /**
     * Pool that pickTypingSoundIndex draws from. With exactly two entries, playback strictly
     * alternates after the first pick.
     */
    private static final class_3414[] DIALOGUE_TYPING_SOUNDS = {
            GotSounds.DIALOGUE_WRITING_1,
            GotSounds.DIALOGUE_WRITING_2
    };

    /**
     * Screen positions computed fresh by getLayout and shared by drawing and click handling. The
     * option column and the bubble move independently: the column slides in from the right, and
     * the bubble is centred.
     */
    @Environment(EnvType.CLIENT)
    private record DialogueLayout(int portraitX, int portraitY, int optionsX, int optionsY, int bubbleX, int bubbleY, int maxOptionWidth) {
    }

    /**
     * Pages of one scene. The current page decides which buttons getOptions builds and which
     * arrows handleClick tests. start, clear, Return and most completed actions put the scene back
     * on ROOT.
     */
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

    /**
     * Voyage page snapshot built by getVoyagePageState. It holds every reachable destination, the
     * two vehicle choices, and the current pick, which is null only when no destination exists.
     */
    @Environment(EnvType.CLIENT)
    private record VoyagePageState(List<CastleMapPayload.Entry> destinations, List<VoyageShipType> shipTypes,
            @Nullable VoyageSelection selection) {
        /**
         * The destination arrows appear and respond only when a pick exists and there are at least
         * two destinations. With one destination the row still shows, but it cannot change.
         */
        private boolean canCycleDestination() {
            return selection != null && destinations.size() > 1;
        }

        /**
         * Same rule for the vehicle row. collectVoyageTypes always returns two vehicles, so this
         * is true whenever a destination exists.
         */
        private boolean canCycleShipType() {
            return selection != null && shipTypes.size() > 1;
        }

        @Nullable
        public VoyageSelection selection() {
            return selection;
        }
    }

    /**
     * Bubble text as logical lines of tokens. layout wraps them to the bubble width and cuts them
     * at the typewriter position, so one logical line can become several drawn lines.
     */
    @Environment(EnvType.CLIENT)
    private record BubbleContent(List<BubbleLogicalLine> lines) {
        private static BubbleContent ofText(String text) {
            return ofLines(List.of(BubbleLogicalLine.of(BubbleToken.text(text))));
        }

        private static BubbleContent ofLines(List<BubbleLogicalLine> lines) {
            // Copies the caller's list into an unmodifiable one, so building further lines
            // afterwards cannot change a bubble already on screen.
            return new BubbleContent(List.copyOf(lines));
        }

        /**
         * Counts only text characters; item tokens add nothing. An item icon therefore does not
         * delay the typewriter, the typing sounds, or the auto-close tick computed in
         * showResponse.
         */
        private int visibleCharacterCount() {
            int count = 0;
            for (BubbleLogicalLine line : this.lines) {
                count += line.visibleCharacterCount();
            }
            return count;
        }

        private List<BubbleRenderLine> layout(class_310 client, int visibleCharacters) {
            List<BubbleRenderLine> rendered = new ArrayList<>();
            // A one-element array so that each BubbleLogicalLine.layout call can subtract the
            // characters it revealed. Once the count reaches zero, the remaining lines are
            // skipped. getAllBubbleLines passes Integer.MAX_VALUE to lay out the whole text for
            // sizing.
            int[] remaining = new int[] {visibleCharacters};
            for (BubbleLogicalLine line : this.lines) {
                rendered.addAll(line.layout(client, remaining));
                if (remaining[0] <= 0) {
                    break;
                }
            }
            return rendered;
        }
    }
    /**
     * Ticks after clear during which new right-clicks on any NPC are consumed without opening.
     * tick counts this down, and server-opened scenes bypass it.
     */
    private static final int REOPEN_COOLDOWN_TICKS = 12;

    /**
     * Whether a scene is open. Every public entry point and the HUD callback check it first.
     */
    private static boolean active;
    /**
     * Entity id of the NPC being talked to, or -1 with no scene. Request payloads are only sent
     * while it is non-negative.
     */
    private static int targetEntityId = -1;
    /**
     * Ticks since the scene opened, incremented once per tick. It drives the slide-in, the turning
     * of player and NPC, the typewriter, the option marquee and the auto-close. start and clear
     * reset it, but page changes do not; they move responseStartedAtTick instead.
     */
    private static int sceneTicks;
    /**
     * Set once start has unlocked the mouse cursor, so that clear knows to capture it again and
     * does so only once.
     */
    private static boolean cursorUnlockedByDialogue;
    /**
     * Ticks left of the reopen cooldown. While it is positive, both the use-entity callback and
     * start refuse to open a scene from a right-click.
     */
    private static int reopenCooldownTicks;
    /**
     * Entity id that the cooldown blocks. start sets it, and tick sets it back to -1 when the
     * cooldown reaches zero.
     */
    private static int blockedEntityId = -1;
    /**
     * Set when a right-click opens a scene. It stays set until the use key is seen released, so
     * holding the key cannot fire further interactions into the open scene.
     */
    private static boolean interactionLatch;
    /**
     * Text currently in the bubble. It is replaced whole on every page or response change and is
     * never edited in place.
     */
    private static BubbleContent activeBubbleContent = BubbleContent.ofText("");
    /**
     * sceneTicks value at which the current text began typing. getVisibleCharacterCount measures
     * from it.
     */
    private static int responseStartedAtTick;
    /**
     * Highest visible character count already seen by tickTypingSound, so a sound is considered
     * only when new characters appear.
     */
    private static int lastTypedCharacterCount;
    /**
     * Earliest sceneTicks value at which the next typing sound may play.
     */
    private static int nextTypingSoundTick;
    /**
     * Index of the last typing sound played, or -1 when none has played for the current text.
     */
    private static int lastTypingSoundIndex = -1;
    /**
     * sceneTicks value at which tick closes the scene, or -1 for no automatic close. Only
     * showResponse with autoClose set it to a real tick; updateBubbleContent and every page change
     * clear it.
     */
    private static int pendingAutoCloseTick = -1;
    /**
     * Page shown. Changing it changes the buttons on the next frame, because getOptions rebuilds
     * them every call.
     */
    private static DialoguePage currentPage = DialoguePage.ROOT;
    /**
     * Selection cursors for the voyage and blacksmith pages. They may drift out of range;
     * getVoyagePageState and getBlacksmithUpgradePageState wrap them with floorMod before use.
     */
    private static int currentVoyageIndex;
    private static int currentVoyageShipIndex;
    private static int currentUpgradeTroopIndex;
    private static int currentUpgradeTargetIndex;
    /**
     * Relation data filled in by applyNpcRelation and partly by applyNpcChatResult. A blank
     * relation id hides the relation badge in drawNpcRelation.
     */
    private static String currentNpcRelationId = "";
    private static int currentNpcRelationValue;
    private static String currentNpcKingdomId = "";
    /**
     * Context id and subject name forwarded to DialogueResponseRegistry.pick, together with the
     * kingdom id, to choose response lines.
     */
    private static String currentDialogueContextId = "";
    private static String currentDialogueSubjectName = "";
    /**
     * Attribute profile shown in the name tooltip. EMPTY until the server sends one through
     * openFromServer or applyNpcRelation.
     */
    private static NpcAttributeProfile currentNpcAttributes = NpcAttributeProfile.EMPTY;
    /**
     * Title-challenge state from the relation payload. The Challenge for Title button is enabled
     * only when it is available and its cooldown is zero or less.
     */
    private static boolean currentTitleChallengeAvailable;
    private static int currentTitleChallengeCooldownSeconds;
    /**
     * Tourney state from the relation payload. Attend Tourney is enabled only when a tourney is
     * available and this player has not attended it.
     */
    private static boolean currentTourneyAvailable;
    private static boolean currentTourneyAttended;
    /**
     * Set once the server has been told the outcome of the forced lockpicking or gate page, so
     * clear does not send a second, default outcome for the same scene.
     */
    private static boolean lockpickingCaughtResolving;
    private static boolean gateWarningResolving;
    /**
     * Set by closeFromServer, so clear sends nothing back for a close the server ordered itself.
     * clear resets it.
     */
    private static boolean serverForcedClose;
    private DialogueSceneClientState() {
    }

    /**
     * Registers the four client hooks the scene lives on: entity use (opening), end of client tick
     * (latch release and tick), HUD render (drawing) and disconnect (teardown).
     * DialogueResponseRegistry is initialised first, so response lines are ready before any scene
     * can pick one.
     */
    public static void initialize() {
        DialogueResponseRegistry.initialize();

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only open dialogue for valid menu-driven humanoid NPCs.
            if (!world.method_8608()
                    || !(entity instanceof AbstractDialogueHumanoidEntity dialogueEntity)
                    || !dialogueEntity.supportsDialogueInteraction()) {
                // Returning the pass value lets ordinary entity interaction run untouched for the
                // client world's non-dialogue entities.
                return class_1269.field_5811;
            }

            // Do not interfere if a gameplay screen is already open.
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || client.field_1755 != null) {
                return class_1269.field_5811;
            }

            // Prevent retrigger loops: consume interactions and expose debug context when blocked.
            if (interactionLatch) {
                GotMod.LOGGER.info(
                        "Dialogue interaction ignored by latch: entityId={} active={} targetEntityId={} cooldownTicks={}",
                        entity.method_5628(), active, targetEntityId, reopenCooldownTicks
                );
                return class_1269.field_5814;
            }

            // Do not allow reopening immediately after closing, also consume during cooldown to
            // prevent the same right-click from passing through to the entity behind the UI.
            if (reopenCooldownTicks > 0) {
                GotMod.LOGGER.info(
                        "Dialogue interaction blocked by cooldown: entityId={} blockedEntityId={} cooldownTicks={} active={} targetEntityId={}",
                        entity.method_5628(), blockedEntityId, reopenCooldownTicks, active, targetEntityId
                );
                // Both outcomes return the consuming value, so the cooldown blocks the same NPC
                // and any other NPC alike.
                if (blockedEntityId == entity.method_5628()) {
                    return class_1269.field_5814;
                }

                return class_1269.field_5814;
            }

            GotMod.LOGGER.info(
                    "Dialogue interaction received: entityId={} active={} targetEntityId={} blockedEntityId={} cooldownTicks={}",
                    entity.method_5628(), active, targetEntityId, blockedEntityId, reopenCooldownTicks
            );

            // Open the menu and consume the interaction so the block/entity behind it is not used.
            interactionLatch = true;
            // The latch is set before start, so even a start refused by the cooldown leaves the
            // latch to absorb the held click. start without arguments notifies the server and
            // respects the cooldown.
            start(entity);
            return class_1269.field_5814;
        });

        // Release the interaction latch once the use key is no longer held.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Checked before tick runs, so a latch released on this tick does not affect anything
            // tick does in the same pass.
            if (interactionLatch && client.field_1724 != null && !client.field_1690.field_1904.method_1434()) {
                GotMod.LOGGER.info("Dialogue interaction latch released");
                interactionLatch = false;
            }

            // tick runs on every client tick, even with no scene open, because the reopen cooldown
            // must keep counting down after clear.
            tick(client);
        });
        HudRenderCallback.EVENT.register(DialogueSceneClientState::renderHud);
        // A disconnect counts as not player-initiated, so no escape or walk-away default is sent.
        // clear sends nothing at all when no connection handler remains.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear(false));
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Opens a scene ordered by the server. It bypasses the reopen cooldown and does not echo the
     * open state back. The attributes are stored after start, because a retarget inside start
     * calls clear, which resets them to EMPTY. A missing world or unknown entity id drops the
     * request silently.
     */
    public static void openFromServer(int entityId, NpcAttributeProfile attributes, class_310 client) {
        client.execute(() -> {
            if (client.field_1687 == null) {
                return;
            }

            class_1297 entity = client.field_1687.method_8469(entityId);
            if (entity == null) {
                return;
            }

            start(entity, false, true);
            currentNpcAttributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
        });
    }

    /**
     * Player-side close. Passing true lets clear send the default outcome for an unanswered
     * lockpicking or gate page.
     */
    public static void close() {
        GotMod.LOGGER.info("Dialogue close requested: active={} targetEntityId={}", active, targetEntityId);
        clear(true);
    }

    /**
     * Server-forced scene after the player is caught picking a lock. start first builds the normal
     * opening; the page and text are then overwritten. lockpickingCaughtResolving is cleared so
     * that leaving without choosing will send the escape outcome from clear.
     */
    public static void openLockpickingCaught(int entityId, class_310 client) {
        client.execute(() -> {
            if (client.field_1687 == null) {
                return;
            }

            class_1297 entity = client.field_1687.method_8469(entityId);
            if (entity == null) {
                return;
            }

            start(entity, false, true);
            currentPage = DialoguePage.LOCKPICKING_CAUGHT;
            lockpickingCaughtResolving = false;
            updateBubbleContent(BubbleContent.ofText("What are you doing in here?"), true);
        });
    }

    /**
     * Server-forced gate warning. Same order as openLockpickingCaught: start, then the page
     * override. Leaving without choosing sends walk_away from clear.
     */
    public static void openGateWarning(int entityId, class_310 client) {
        client.execute(() -> {
            if (client.field_1687 == null) {
                return;
            }

            class_1297 entity = client.field_1687.method_8469(entityId);
            if (entity == null) {
                return;
            }

            start(entity, false, true);
            currentPage = DialoguePage.GATE_WARNING;
            gateWarningResolving = false;
            updateBubbleContent(BubbleContent.ofText("You are not welcome here. Turn around."), true);
        });
    }

    /**
     * Closes only if the server's entity id matches the open scene, so a late close for an earlier
     * NPC cannot end the current one.
     */
    public static void closeFromServer(int entityId, class_310 client) {
        client.execute(() -> {
            if (!active || targetEntityId != entityId) {
                return;
            }

            serverForcedClose = true;
            clear(false);
        });
    }

    /**
     * Server reply to a bandit-camp negotiation. It moves to the result page, whose only button is
     * Exit, and restarts typing. pendingAutoCloseTick is left as it was, so this text does not
     * close by itself.
     */
    public static void applyBanditCampNegotiationResult(
            BanditCampNegotiationResultPayload payload,
            class_310 client
    ) {
        client.execute(() -> {
            if (!active || payload.targetEntityId() != targetEntityId) {
                return;
            }

            currentPage = DialoguePage.QUEST_BANDIT_CAMP_RESULT;
            activeBubbleContent = BubbleContent.ofText(payload.success()
                    ? "Aye, fair enough. We'll take our business elsewhere. Return to the one who sent you and tell them the road is clear."
                    : "No bargains then. Draw steel.");
            resetTypewriterState();
        });
    }

    /**
     * Stores everything the server knows about this NPC's standing with the player. It runs on the
     * client thread and is ignored if the scene has ended or moved to another entity.
     */
    public static void applyNpcRelation(NpcDialogueRelationPayload payload, class_310 client) {
        client.execute(() -> {
            if (!active || payload.targetEntityId() != targetEntityId) {
                return;
            }

            currentNpcRelationId = payload.npcId();
            currentNpcRelationValue = payload.relation();
            currentNpcKingdomId = payload.kingdomId();
            currentDialogueContextId = payload.dialogueContextId();
            currentDialogueSubjectName = payload.dialogueSubjectName();
            currentNpcAttributes = payload.attributes();
            currentTitleChallengeAvailable = payload.titleChallengeAvailable();
            currentTitleChallengeCooldownSeconds = payload.titleChallengeCooldownSeconds();
            currentTourneyAvailable = payload.tourneyAvailable();
            currentTourneyAttended = payload.tourneyAttended();
            class_1297 entity = getTargetEntity(client);
            // Replaces the generic opening with a relation-flavoured line, but only while still on
            // ROOT and only for plain kingdom NPCs. Hirelings, settlers, robbers and raiders keep
            // their scripted openings. Adding sceneTicks to the seed varies the line if the
            // payload arrives more than once.
            if (currentPage == DialoguePage.ROOT && shouldUseRelationOpening(entity)) {
                showResponse(
                        responseTypeForRelation(currentNpcRelationValue),
                        entity == null ? sceneTicks : entity.method_5628() + sceneTicks,
                        false
                );
            }
        });
    }

    public static void applyNpcChatResult(NpcChatResultPayload payload, class_310 client) {
        client.execute(() -> {
            if (!active || payload.targetEntityId() != targetEntityId) {
                return;
            }

            // An unknown response id falls back to NEUTRAL. The result page has no buttons, so the
            // auto-close armed by showResponse is how the scene normally ends after a chat action.
            DialogueResponseType responseType = DialogueResponseType.byId(payload.responseTypeId());
            currentNpcRelationValue = payload.relation();
            currentNpcKingdomId = payload.kingdomId();
            currentDialogueContextId = payload.dialogueContextId();
            currentDialogueSubjectName = payload.dialogueSubjectName();
            currentPage = DialoguePage.CHAT_RESULT;
            showResponse(responseType == null ? DialogueResponseType.NEUTRAL : responseType, payload.responseSeed(), true);
        });
    }

    /**
     * Handles a mouse click while a scene is open. The raw cursor position is scaled to GUI
     * pixels, arrow boxes are tested before buttons, and true is returned for any click at all.
     * Clicks outside the buttons are therefore swallowed too, rather than reaching the world.
     */
    public static boolean handleClick(double mouseX, double mouseY) {
        class_310 client = class_310.method_1551();
        if (!active || client.field_1724 == null) {
            return false;
        }

        double scaledMouseX = getScaledMouseX(client, mouseX);
        double scaledMouseY = getScaledMouseY(client, mouseY);
        DialogueLayout layout = getLayout(client);
        List<DialogueOption> options = getOptions(client);
        // On the voyage page the first button row is the vehicle and the second is the
        // destination, so the arrows beside row 0 change the vehicle and those beside row 1 change
        // the destination.
        if (currentPage == DialoguePage.VOYAGE_SELECT) {
            VoyagePageState voyageState = getVoyagePageState(client);
            if (voyageState.canCycleShipType()) {
                int shipArrowY = layout.optionsY();
                int shipLeftArrowX = layout.optionsX() - PAGE_ARROW_WIDTH - PAGE_ARROW_GAP;
                int shipRightArrowX = layout.optionsX() + OPTION_WIDTH + PAGE_ARROW_GAP;
                if (isWithin(scaledMouseX, scaledMouseY, shipLeftArrowX, shipArrowY, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT)) {
                    cycleVoyageShipType(client, -1);
                    return true;
                }

                if (isWithin(scaledMouseX, scaledMouseY, shipRightArrowX, shipArrowY, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT)) {
                    cycleVoyageShipType(client, 1);
                    return true;
                }
            }

            if (voyageState.canCycleDestination()) {
                int destinationArrowY = layout.optionsY() + OPTION_HEIGHT + OPTION_GAP;
                int destinationLeftArrowX = layout.optionsX() - PAGE_ARROW_WIDTH - PAGE_ARROW_GAP;
                int destinationRightArrowX = layout.optionsX() + OPTION_WIDTH + PAGE_ARROW_GAP;
                if (isWithin(scaledMouseX, scaledMouseY, destinationLeftArrowX, destinationArrowY, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT)) {
                    cycleVoyageChoice(client, -1);
                    return true;
                }

                if (isWithin(scaledMouseX, scaledMouseY, destinationRightArrowX, destinationArrowY, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT)) {
                    cycleVoyageChoice(client, 1);
                    return true;
                }
            }
        }

        // The blacksmith arrows sit beside the wide rows, and their clicks are always tested. The
        // cycle methods themselves ignore the click when a list has fewer than two entries.
        if (currentPage == DialoguePage.BLACKSMITH_UPGRADE_SELECT) {
            getBlacksmithUpgradePageState(client);
            int leftArrowX = layout.optionsX() - PAGE_ARROW_WIDTH - PAGE_ARROW_GAP;
            int rightArrowX = layout.optionsX() + OPTION_WIDE_WIDTH + PAGE_ARROW_GAP;
            int troopArrowY = layout.optionsY();
            if (isWithin(scaledMouseX, scaledMouseY, leftArrowX, troopArrowY, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT)) {
                cycleBlacksmithUpgradeTroop(client, -1);
                return true;
            }

            if (isWithin(scaledMouseX, scaledMouseY, rightArrowX, troopArrowY, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT)) {
                cycleBlacksmithUpgradeTroop(client, 1);
                return true;
            }

            int targetArrowY = layout.optionsY() + OPTION_HEIGHT + OPTION_GAP;
            if (isWithin(scaledMouseX, scaledMouseY, leftArrowX, targetArrowY, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT)) {
                cycleBlacksmithUpgradeTarget(client, -1);
                return true;
            }

            if (isWithin(scaledMouseX, scaledMouseY, rightArrowX, targetArrowY, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT)) {
                cycleBlacksmithUpgradeTarget(client, 1);
                return true;
            }
        }

        // Each row's x matches renderHud: wide buttons start at optionsX, and narrow ones are
        // centred in the column. A disabled button still consumes the click but triggers nothing.
        for (int index = 0; index < options.size(); index++) {
            DialogueOption option = options.get(index);
            int buttonWidth = option.wide() ? OPTION_WIDE_WIDTH : OPTION_WIDTH;
            int optionY = layout.optionsY() + index * (OPTION_HEIGHT + OPTION_GAP);
            int optionX = layout.optionsX() + (option.wide() ? 0 : (layout.maxOptionWidth() - OPTION_WIDTH) / 2);
            if (isWithin(scaledMouseX, scaledMouseY, optionX, optionY, buttonWidth, OPTION_HEIGHT)) {
                if (option.enabled()) {
                    activateOption(option);
                }
                return true;
            }
        }

        return true;
    }

    /**
     * Right-click entry point. It notifies the server that the dialogue opened and respects the
     * reopen cooldown.
     */
    private static void start(class_1297 entity) {
        start(entity, true, false);
    }

    /**
     * Tooltip as a list of lines. Beyond hire requirements it also carries tourney descriptions,
     * the bribe cost, the title-challenge cooldown and the Targaryen claim odds.
     */
    @Environment(EnvType.CLIENT)
    private record HireRequirementTooltip(List<HireRequirementLine> lines) {
    }

    /**
     * Blacksmith page snapshot: roster troops that have upgrade paths, the resolvable targets of
     * the chosen troop, and the current pick, which is null when either list is empty.
     */
    @Environment(EnvType.CLIENT)
    private record BlacksmithUpgradePageState(
        List<DynamicTroopDefinition> sourceTroops,
        List<DynamicTroopDefinition> targets,
        @Nullable BlacksmithUpgradeSelection selection
    ) {
        /**
         * Unlike the voyage checks, these do not require a pick. drawArrowPair uses them to grey
         * out a row of arrows instead of hiding it.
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

    /**
     * Shared opener. The cooldown is checked before the same-target test, so a bypassing server
     * open always proceeds. Opening on a different NPC first clears the old scene, which sends its
     * closed state. Every page cursor and the auto-close are reset before the opening text is
     * chosen.
     */
    private static void start(class_1297 entity, boolean notifyServer, boolean bypassCooldown) {
        class_310 client = class_310.method_1551();
        // Server-ordered scenes must open even right after a close, so the cooldown and the block
        // are wiped here, before the check below.
        if (bypassCooldown) {
            reopenCooldownTicks = 0;
            blockedEntityId = -1;
        }
        if (reopenCooldownTicks > 0) {
            GotMod.LOGGER.info("Dialogue start ignored by cooldown: entityId={} blockedEntityId={} cooldownTicks={}",
                    entity.method_5628(), blockedEntityId, reopenCooldownTicks);
            if (blockedEntityId == entity.method_5628()) {
                return;
            }
            return;
        }
        if (active && targetEntityId == entity.method_5628()) {
            GotMod.LOGGER.info("Dialogue start ignored because already active for entityId={}", entity.method_5628());
            return;
        }
        // Retargeting runs clear, which restarts the reopen cooldown and relocks the cursor. The
        // rest of start then unlocks the cursor again for the new scene.
        if (active && targetEntityId != entity.method_5628()) {
            GotMod.LOGGER.info("Dialogue retargeting from entityId={} to entityId={}", targetEntityId, entity.method_5628());
            clear(false);
        }
        active = true;
        targetEntityId = entity.method_5628();
        blockedEntityId = entity.method_5628();
        sceneTicks = 0;
        currentPage = DialoguePage.ROOT;
        currentVoyageIndex = 0;
        currentVoyageShipIndex = 0;
        currentUpgradeTroopIndex = 0;
        currentUpgradeTargetIndex = 0;
        pendingAutoCloseTick = -1;
        // Marks the use key as released, so the right-click that opened the scene is not processed
        // again as a held key once the scene is up.
        client.field_1690.field_1904.method_23481(false);
        if (client.field_1724 != null) {
            client.field_1724.method_6075();
        }
        // The page was just set to ROOT; setOpeningResponse may switch it to a robber or camp
        // page, so the page must be set first.
        setOpeningResponse(entity);
        GotMod.LOGGER.info("Dialogue opened: entityId={} blockedEntityId={}", targetEntityId, blockedEntityId);
        if (notifyServer) {
            ClientPlayNetworking.send(new SetNpcDialogueStatePayload(targetEntityId, true));
        }
        // The cursor is unlocked only once per scene. A retarget inside an open scene has already
        // reset the flag through clear, so it unlocks again here.
        if (!cursorUnlockedByDialogue) {
            client.field_1729.method_1610();
            cursorUnlockedByDialogue = true;
        }
    }

    /**
     * Per-tick scene driver. The cooldown is counted even with no scene. With a scene open, it
     * checks that the player, world and entity still exist, that no screen is open, and that the
     * target is alive and in range, then advances the scene and turns both parties toward each
     * other.
     */
    private static void tick(class_310 client) {
        if (reopenCooldownTicks > 0) {
            reopenCooldownTicks--;
            // Releasing the blocked id only at zero keeps the last closed NPC blocked for the
            // whole cooldown.
            if (reopenCooldownTicks == 0) {
                blockedEntityId = -1;
            }
        }
        if (!active) {
            return;
        }
        class_746 player = client.field_1724;
        class_1297 entity = getTargetEntity(client);
        if (player == null || entity == null || client.field_1687 == null) {
            GotMod.LOGGER.info("Dialogue clearing because scene references are invalid: playerPresent={} entityPresent={} worldPresent={} targetEntityId={}",
                    player != null, entity != null, client.field_1687 != null, targetEntityId);
            clear(false);
            return;
        }
        // Opening any screen ends the scene, including the sigil editor opened after close and any
        // screen a server action opens.
        if (client.field_1755 != null) {
            GotMod.LOGGER.info("Dialogue clearing because another screen is open: screenClass={} targetEntityId={}",
                    client.field_1755.getClass().getName(), targetEntityId);
            clear(false);
            return;
        }

        double dialogueRange = activeDialogueRange();
        // Squared distance avoids a square root. With the normal range, the scene ends once the
        // squared distance passes 49, that is beyond 7 blocks.
        if (player.method_5858(entity) > dialogueRange * dialogueRange || !entity.method_5805()) {
            GotMod.LOGGER.info("Dialogue clearing because target is invalid: entityId={} alive={} distanceSq={}",
                    targetEntityId, entity.method_5805(), player.method_5858(entity));
            clear(false);
            return;
        }

        // sceneTicks is incremented before the typing sound, the turning and the auto-close test,
        // so all three see the same new tick.
        sceneTicks++;
        tickTypingSound(client);
        float progress = getTransitionProgress();

        // The player's yaw and pitch move from their current values toward the NPC's eye point by
        // the transition progress. At tick 10 the player is turned half of the remaining gap each
        // tick. From tick 20 the progress is 1, so the view snaps to the target every tick and
        // mouse look is overridden for the rest of the scene.
        class_243 playerLookTarget = getNpcLookPosition(entity);
        float targetPlayerYaw = getYawTowards(player.method_33571(), playerLookTarget);
        float targetPlayerPitch = getPitchTowards(player.method_33571(), playerLookTarget);
        player.method_36456(lerpAngle(player.method_36454(), targetPlayerYaw, progress));
        // Head and body yaw are copied from the new view yaw, so the player model faces where the
        // camera now looks.
        player.method_5847(player.method_36454());
        player.method_5636(player.method_36454());
        player.method_36457(class_3532.method_16439(progress, player.method_36455(), targetPlayerPitch));
        // Zeroing velocity every tick keeps the player from drifting while the scene holds the
        // view.
        player.method_18800(0.0D, 0.0D, 0.0D);

        if (entity instanceof AbstractDialogueHumanoidEntity npc) {
            // The NPC's look origin is its feet plus its height, capped at 2 blocks, the same
            // point getNpcLookPosition gives the player to aim at.
            class_243 npcLookStart = npc.method_19538().method_1031(0.0D, Math.min(2.0D, npc.method_17682()), 0.0D);
            float targetNpcYaw = getYawTowards(npcLookStart, player.method_33571());
            float currentHeadYaw = npc.method_5791();
            float newHeadYaw = lerpAngle(currentHeadYaw, targetNpcYaw, progress);
            npc.method_36456(lerpAngle(npc.method_36454(), targetNpcYaw, progress));
            npc.method_5847(newHeadYaw);
            // The NPC's body turns at 60% of the head's rate, so the head leads and the body
            // follows.
            npc.method_5636(lerpAngle(npc.field_6283, targetNpcYaw, progress * 0.6F));
        }

        // Checked last, after the tick increment. With a close tick of 81, the scene closes during
        // the tick on which sceneTicks becomes 81.
        if (pendingAutoCloseTick >= 0 && sceneTicks >= pendingAutoCloseTick) {
            close();
        }
    }

    /**
     * HUD pass for an open scene. The options and the layout are rebuilt from current state on
     * each frame, so hover tests use the same positions handleClick will. The bubble is drawn
     * first so the buttons overlay it; the two tooltips are pushed forward in depth so they stay
     * above everything else.
     */
    private static void renderHud(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (!active || client.field_1724 == null) {
            return;
        }
        List<DialogueOption> options = getOptions(client);
        DialogueLayout layout = getLayout(client);
        double scaledMouseX = getScaledMouseX(client, client.field_1729.method_1603());
        double scaledMouseY = getScaledMouseY(client, client.field_1729.method_1604());

        drawSpeechBubble(context, client, layout.bubbleX(), layout.bubbleY());
        for (int index = 0; index < options.size(); index++) {
            DialogueOption option = options.get(index);
            int y = layout.optionsY() + index * (OPTION_HEIGHT + OPTION_GAP);
            int x = layout.optionsX() + ((option.wide() ? 0 : (layout.maxOptionWidth() - OPTION_WIDTH) / 2));
            int width = option.wide() ? OPTION_WIDE_WIDTH : OPTION_WIDTH;
            boolean hovered = isWithin(scaledMouseX, scaledMouseY, x, y, width, OPTION_HEIGHT);
            drawOption(context, client, x, y, option, hovered);
        }
        if (currentPage == DialoguePage.VOYAGE_SELECT) {
            drawVoyageArrows(context, client, layout, scaledMouseX, scaledMouseY);
        }
        if (currentPage == DialoguePage.BLACKSMITH_UPGRADE_SELECT) {
            drawBlacksmithUpgradeArrows(context, client, layout, scaledMouseX, scaledMouseY);
        }
        // The locked-hire tooltip and the per-option tooltip are looked up independently. On a
        // hire page the buttons carry no tooltips of their own, so at most one shows.
        HireRequirementTooltip hireTooltip = getLockedHireTooltip(client, layout, options, scaledMouseX, scaledMouseY);
        if (hireTooltip != null) {
            drawHireRequirementTooltip(context, client, scaledMouseX, scaledMouseY, hireTooltip);
        }
        HireRequirementTooltip optionTooltip = getOptionTooltip(layout, options, scaledMouseX, scaledMouseY);
        if (optionTooltip != null) {
            drawHireRequirementTooltip(context, client, scaledMouseX, scaledMouseY, optionTooltip);
        }
        // The name and the relation badge are positioned relative to the bubble. Their own hover
        // tooltips are drawn by these calls.
        drawDialogueTargetName(context, client, layout, scaledMouseX, scaledMouseY);
        drawNpcRelation(context, client, layout, scaledMouseX, scaledMouseY);
    }

    /**
     * Draws one button: the background tinted brighter when hovered and enabled, an overlay for
     * disabled buttons that ask for one, then an optional 8x8 icon and the label. A label wider
     * than the space scrolls back and forth; otherwise icon and label are centred together.
     */
    private static void drawOption(class_332 context, class_310 client, int x, int y, DialogueOption option, boolean hovered) {
        String label = option.label();
        boolean enabled = option.enabled();
        int currentWidth = option.wide() ? OPTION_WIDE_WIDTH : OPTION_WIDTH;
        class_2960 texture = option.wide() ? OPTION_WIDE_TEXTURE : OPTION_TEXTURE;
        float brightness = hovered && enabled ? 1.12F : 1.0F;
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1.0F);
        context.method_25291(texture, x, y, 0, 0.0F, 0.0F, currentWidth, OPTION_HEIGHT, currentWidth, OPTION_HEIGHT);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (!enabled && option.showDisabledOverlay()) {
            context.method_25294(x, y, x + currentWidth, y + OPTION_HEIGHT, -1728053248);
        }
        class_2960 iconTexture = option.iconTexture();
        // 11 pixels is the 8-pixel icon plus a 3-pixel gap. The text space is the button width
        // minus 4 pixels of padding on each side minus this icon space: 96 - 8 - 11 = 77 for a
        // wide button with an icon.
        int iconWidth = iconTexture != null ? 11 : 0;
        int textWidth = client.field_1772.method_1727(label);
        int padding = 4;
        int maxTextWidth = currentWidth - (padding * 2) - iconWidth;
        // Marquee cycle of 2 * overflow + 80 ticks: hold at the start for 40, slide one pixel per
        // tick to the end, hold 40, slide back. For 10 pixels of overflow the cycle is 100 ticks:
        // offset 0 for ticks 0-39, 0-9 for ticks 40-49, 10 for ticks 50-89, and 10 down to 1 for
        // ticks 90-99.
        if (textWidth > maxTextWidth) {
            int overflow = textWidth - maxTextWidth;
            int stopTicks = 40;
            int totalTicks = (overflow * 2) + (stopTicks * 2);
            int time = sceneTicks % totalTicks;
            int offset;
            if (time < stopTicks) {
                offset = 0;
            } else if (time < stopTicks + overflow) {
                offset = time - stopTicks;
            } else if (time < (stopTicks * 2) + overflow) {
                offset = overflow;
            } else {
                offset = overflow - (time - ((stopTicks * 2) + overflow));
            }
            int textX = x + padding + iconWidth;
            int textY = y + 4;
            if (iconTexture != null) {
                context.method_25291(iconTexture, x + padding, y + 4, 0, 0.0F, 0.0F, 8, 8, 8, 8);
            }
            // Clips drawing to the text space, so the shifted label cannot spill over the icon or
            // past the button edge. The clip is removed right after the label.
            context.method_44379(textX, y, textX + maxTextWidth, y + OPTION_HEIGHT);
            int textColor = !enabled && option.showDisabledOverlay() ? 10526880 : 16777215;
            context.method_27535(client.field_1772, class_2561.method_43470(label), textX - offset, textY, textColor);
            context.method_44380();
        } else {
            int contentWidth = iconWidth + textWidth;
            // Centres icon and label as one block. The label starts after the icon space, and the
            // icon goes 3 pixels plus its own 8 pixels to the left of the label.
            int textX = x + (currentWidth - contentWidth) / 2 + iconWidth;
            int textY = y + 4;
            if (iconTexture != null) {
                context.method_25291(iconTexture, textX - 3 - 8, y + 4, 0, 0.0F, 0.0F, 8, 8, 8, 8);
            }
            int textColor = !enabled && option.showDisabledOverlay() ? 10526880 : 16777215;
            context.method_27535(client.field_1772, class_2561.method_43470(label), textX, textY, textColor);
        }
    }

    /**
     * Voyage arrows, drawn only for rows that can cycle and placed beside the narrow 64-pixel
     * column. The row order matches handleClick: vehicle on row 0, destination on row 1.
     */
    private static void drawVoyageArrows(class_332 context, class_310 client, DialogueLayout layout, double scaledMouseX, double scaledMouseY) {
        VoyagePageState voyageState = getVoyagePageState(client);
        int leftX = layout.optionsX() - PAGE_ARROW_WIDTH - PAGE_ARROW_GAP;
        int rightX = layout.optionsX() + OPTION_WIDTH + PAGE_ARROW_GAP;
        if (voyageState.canCycleShipType()) {
            int y = layout.optionsY();
            boolean leftHovered = isWithin(scaledMouseX, scaledMouseY, leftX, y, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
            boolean rightHovered = isWithin(scaledMouseX, scaledMouseY, rightX, y, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
            context.method_25291(leftHovered ? PAGE_BACKWARD_HIGHLIGHTED_TEXTURE : PAGE_BACKWARD_TEXTURE, leftX, y, 0, 0.0F, 0.0F, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
            context.method_25291(rightHovered ? PAGE_FORWARD_HIGHLIGHTED_TEXTURE : PAGE_FORWARD_TEXTURE, rightX, y, 0, 0.0F, 0.0F, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
        }
        if (voyageState.canCycleDestination()) {
            int y = layout.optionsY() + OPTION_HEIGHT + OPTION_GAP;
            boolean leftHovered = isWithin(scaledMouseX, scaledMouseY, leftX, y, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
            boolean rightHovered = isWithin(scaledMouseX, scaledMouseY, rightX, y, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
            context.method_25291(leftHovered ? PAGE_BACKWARD_HIGHLIGHTED_TEXTURE : PAGE_BACKWARD_TEXTURE, leftX, y, 0, 0.0F, 0.0F, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
            context.method_25291(rightHovered ? PAGE_FORWARD_HIGHLIGHTED_TEXTURE : PAGE_FORWARD_TEXTURE, rightX, y, 0, 0.0F, 0.0F, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
        }
    }

    /**
     * Blacksmith arrows sit beside the wide 96-pixel rows. Both pairs are always drawn;
     * drawArrowPair greys out a pair whose list cannot cycle.
     */
    private static void drawBlacksmithUpgradeArrows(class_332 context, class_310 client, DialogueLayout layout, double scaledMouseX, double scaledMouseY) {
        BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
        int leftX = layout.optionsX() - PAGE_ARROW_WIDTH - PAGE_ARROW_GAP;
        int rightXWide = layout.optionsX() + OPTION_WIDE_WIDTH + PAGE_ARROW_GAP;
        drawArrowPair(context, leftX, rightXWide, layout.optionsY(), scaledMouseX, scaledMouseY, upgradeState.canCycleTroops());
        drawArrowPair(context, leftX, rightXWide, layout.optionsY() + OPTION_HEIGHT + OPTION_GAP, scaledMouseX, scaledMouseY, upgradeState.canCycleTargets());
    }

    /**
     * A disabled pair never highlights on hover and is covered by the same overlay colour
     * drawOption uses for disabled buttons.
     */
    private static void drawArrowPair(class_332 context, int leftX, int rightX, int y, double scaledMouseX, double scaledMouseY, boolean enabled) {
        boolean leftHovered = enabled && isWithin(scaledMouseX, scaledMouseY, leftX, y, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
        boolean rightHovered = enabled && isWithin(scaledMouseX, scaledMouseY, rightX, y, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
        context.method_25291(leftHovered ? PAGE_BACKWARD_HIGHLIGHTED_TEXTURE : PAGE_BACKWARD_TEXTURE, leftX, y, 0, 0.0F, 0.0F, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
        context.method_25291(rightHovered ? PAGE_FORWARD_HIGHLIGHTED_TEXTURE : PAGE_FORWARD_TEXTURE, rightX, y, 0, 0.0F, 0.0F, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT, PAGE_ARROW_WIDTH, PAGE_ARROW_HEIGHT);
        if (!enabled) {
            context.method_25294(leftX, y, leftX + PAGE_ARROW_WIDTH, y + PAGE_ARROW_HEIGHT, -1728053248);
            context.method_25294(rightX, y, rightX + PAGE_ARROW_WIDTH, y + PAGE_ARROW_HEIGHT, -1728053248);
        }
    }

    /**
     * The bubble height comes from the fully laid-out text, not the visible part, so the bubble
     * reaches its final size at once and does not grow as the typewriter runs. Only the visible
     * lines are then drawn inside it.
     */
    private static void drawSpeechBubble(class_332 context, class_310 client, int x, int y) {
        List<BubbleRenderLine> allLines = getAllBubbleLines(client);
        int lineHeight = client.field_1772.field_2000 + 1;
        int bubbleHeight = getBubbleHeight(client, allLines);
        int totalInnerHeight = BUBBLE_TEXT_PADDING_TOP + Math.max(lineHeight, allLines.size() * lineHeight) + BUBBLE_TEXT_PADDING_BOTTOM;
        // Same sizing as getBubbleHeight. The two must stay identical, or the middle slices would
        // not meet the bottom slice placed at bubbleHeight - 8.
        int middleSectionCount = Math.max(1, class_3532.method_15386(totalInnerHeight / 16.0F));
        drawBubbleSection(context, CHAT_BUBBLE_TOP, x, y, BUBBLE_TOP_TEXTURE_WIDTH, BUBBLE_TOP_HEIGHT, BUBBLE_WIDTH, BUBBLE_TOP_DRAW_HEIGHT);
        for (int index = 0; index < middleSectionCount; index++) {
            drawBubbleSection(context, CHAT_BUBBLE_MIDDLE, x, y + BUBBLE_TOP_DRAW_HEIGHT + (index * BUBBLE_MIDDLE_DRAW_HEIGHT), BUBBLE_BODY_TEXTURE_WIDTH, BUBBLE_MIDDLE_HEIGHT, BUBBLE_WIDTH, BUBBLE_MIDDLE_DRAW_HEIGHT);
        }
        drawBubbleSection(context, CHAT_BUBBLE_BOTTOM, x, y + bubbleHeight - BUBBLE_BOTTOM_DRAW_HEIGHT, BUBBLE_BODY_TEXTURE_WIDTH, BUBBLE_BOTTOM_HEIGHT, BUBBLE_WIDTH, BUBBLE_BOTTOM_DRAW_HEIGHT);

        int textX = x + BUBBLE_TEXT_PADDING_X;
        int textY = y + BUBBLE_TEXT_PADDING_TOP;
        for (BubbleRenderLine line : getVisibleBubbleLines(client)) {
            int lineX = textX;
            for (BubbleRenderSegment segment : line.segments()) {
                if (segment.item() != null) {
                    // Item icons are drawn 4 pixels above the text baseline and step the pen by
                    // the 12-pixel width that the layout reserved for them.
                    context.method_51427(new class_1799(segment.item()), lineX, textY - 4);
                    lineX += segment.width();
                    continue;
                }
                context.method_51439(client.field_1772, class_2561.method_43470(segment.text()), lineX, textY, -16777216, false);
                lineX += segment.width();
            }
            textY += lineHeight;
        }
    }

    /**
     * Relation badge at the bubble's lower right, 12 pixels in from the right edge and 10 up from
     * the bottom. It has a 40x10 hover box that shows the tier name and the signed value.
     */
    private static void drawNpcRelation(class_332 context, class_310 client, DialogueLayout layout, double scaledMouseX, double scaledMouseY) {
        if (currentNpcRelationId.isBlank()) {
            return;
        }
        int bubbleHeight = getBubbleHeight(client, getAllBubbleLines(client));
        int width = 40;
        int height = 10;
        int x = layout.bubbleX() + BUBBLE_WIDTH - width - 12;
        int y = layout.bubbleY() + bubbleHeight - height - 10;
        NpcRelationTier tier = NpcRelationTier.fromValue(currentNpcRelationValue);
        context.method_25291(relationTexture(tier), x, y + 1, 0, 0.0F, 0.0F, 8, 8, 8, 8);
        context.method_27535(client.field_1772, class_2561.method_43470(formatRelationValue(currentNpcRelationValue)), x + 11, y, -1);
        if (isWithin(scaledMouseX, scaledMouseY, x, y, width, height)) {
            context.method_51438(
                    client.field_1772,
                    class_2561.method_43470("Relation: " + tier.displayName() + " (" + formatRelationValue(currentNpcRelationValue) + ")"),
                    (int) scaledMouseX,
                    (int) scaledMouseY
            );
        }
    }

    /**
     * One run on a drawn line. Either the text holds merged glyphs and item is null, or item is
     * set and the text is empty; width is in GUI pixels.
     */
    @Environment(EnvType.CLIENT)
    private record BubbleRenderSegment(String text, @Nullable class_1792 item, int width) {
    }

    @Environment(EnvType.CLIENT)
    private record BubbleRenderLine(List<BubbleRenderSegment> segments) {
    }

    /**
     * One tooltip row. gapBefore adds 3 pixels above it, used to separate the trait rows from the
     * skill rows.
     */
    @Environment(EnvType.CLIENT)
    private record NpcAttributeTooltipLine(@Nullable class_2960 iconTexture, String text, int color, boolean gapBefore) {
    }

    /**
     * Shows a kingdom NPC's display name just above the bubble. Hovering the name shows the
     * attribute tooltip, but only once a non-empty profile has been assigned.
     */
    private static void drawDialogueTargetName(class_332 context, class_310 client, DialogueLayout layout, double scaledMouseX, double scaledMouseY) {
        class_1297 entity = getTargetEntity(client);
        if (!(entity instanceof AbstractKingdomNpcEntity npc)) {
            return;
        }

        String name = npc.method_5476().getString();
        if (name.isBlank()) {
            return;
        }

        int x = layout.bubbleX() + 4;
        int y = layout.bubbleY() - client.field_1772.field_2000 - 6;
        context.method_27535(client.field_1772, class_2561.method_43470(name), x, y, 0xFFFFFFFF);
        int width = client.field_1772.method_1727(name);
        if (currentNpcAttributes.isAssigned() && isWithin(scaledMouseX, scaledMouseY, x, y, width, client.field_1772.field_2000)) {
            drawNpcAttributeTooltip(context, client, scaledMouseX, scaledMouseY, currentNpcAttributes);
        }
    }

    /**
     * Lists the NPC's genetic trait and personality traits, then one row per skill type. Each
     * skill's maximum is 100 plus the genetic trait's cap modifier for that skill, so a modifier
     * of +10 shows as "40 / 110" for 40 points. The first skill row gets a gap only when trait
     * rows precede it.
     */
    private static void drawNpcAttributeTooltip(class_332 context, class_310 client, double scaledMouseX, double scaledMouseY, NpcAttributeProfile attributes) {
        List<NpcAttributeTooltipLine> lines = new ArrayList<>();
        PlayerGeneticTrait geneticTrait = attributes.geneticTrait();
        if (geneticTrait != null) {
            lines.add(new NpcAttributeTooltipLine(null, geneticTrait.displayName(), 0xFFD8C58A, false));
        }
        for (PlayerPersonalityTrait trait : attributes.personalityTraits()) {
            lines.add(new NpcAttributeTooltipLine(null, trait.displayName(), 0xFFD8C58A, false));
        }
        boolean gapBeforeAttributes = !lines.isEmpty();
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            int amount = attributes.skillPoints().getOrDefault(type, 0);
            int max = 100;
            if (geneticTrait != null) {
                max += geneticTrait.maxCapModifiers().getOrDefault(type, 0);
            }
            lines.add(new NpcAttributeTooltipLine(type.getIconTexture(), type.getDisplayName() + " " + amount + " / " + max, 0xFFFFFFFF, gapBeforeAttributes));
            gapBeforeAttributes = false;
        }
        if (lines.isEmpty()) {
            return;
        }

        // Row height is the font height plus 3. The box height starts at 2 * padding - 1 and adds
        // one row height per line, plus 3 for each gapped line.
        int iconSize = 9;
        int lineHeight = client.field_1772.field_2000 + 3;
        int padding = 6;
        int width = 0;
        int height = padding * 2 - 1;
        for (NpcAttributeTooltipLine line : lines) {
            int lineWidth = client.field_1772.method_1727(line.text());
            if (line.iconTexture() != null) {
                lineWidth += iconSize + 4;
            }
            width = Math.max(width, lineWidth);
            height += lineHeight + (line.gapBefore() ? 3 : 0);
        }
        width += padding * 2;
        // Places the box right of and above the cursor, then clamps it to stay 8 pixels inside the
        // screen on every side.
        int x = class_3532.method_15340((int) scaledMouseX + 12, 8, client.method_22683().method_4486() - width - 8);
        int y = class_3532.method_15340((int) scaledMouseY - height - 8, 8, client.method_22683().method_4502() - height - 8);

        context.method_51448().method_22903();
        // Pushed to depth 620, above the requirement tooltips drawn at 600, so it covers
        // everything else in the HUD.
        context.method_51448().method_46416(0.0f, 0.0f, 620.0f);
        context.method_25294(x, y, x + width, y + height, 0xF0100010);
        context.method_49601(x, y, width, height, 0xFF505050);

        int lineY = y + padding;
        for (NpcAttributeTooltipLine line : lines) {
            if (line.gapBefore()) {
                lineY += 3;
            }
            int lineX = x + padding;
            if (line.iconTexture() != null) {
                context.method_25291(line.iconTexture(), lineX, lineY - 1, 0, 0.0f, 0.0f, iconSize, iconSize, iconSize, iconSize);
                lineX += iconSize + 4;
            }
            context.method_27535(client.field_1772, class_2561.method_43470(line.text()), lineX, lineY, line.color());
            lineY += lineHeight;
        }
        context.method_51448().method_22909();
    }

    /**
     * Draws one whole texture scaled from its source size to the requested size through a pushed
     * matrix. The top slice, for example, is 32x4 in the texture and is scaled 8 times across and
     * 2 times down to fill 256x8.
     */
    private static void drawBubbleSection(
            class_332 context,
            class_2960 texture,
            int x,
            int y,
            int sourceWidth,
            int sourceHeight,
            int drawWidth,
            int drawHeight
    ) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905((float) drawWidth / sourceWidth, (float) drawHeight / sourceHeight, 1.0f);
        context.method_25291(texture, 0, 0, 0, 0.0f, 0.0f, sourceWidth, sourceHeight, sourceWidth, sourceHeight);
        context.method_51448().method_22909();
    }

    /**
     * Anchors the option column to the bottom right and the bubble to the bottom centre. The
     * column is as wide as its widest button: 96 if any button is wide, otherwise 64.
     */
    private static DialogueLayout getLayout(class_310 client) {
        List<DialogueOption> options = getOptions(client);
        int maxOptionWidth = OPTION_WIDTH;
        for (DialogueOption option : options) {
            if (option.wide()) {
                maxOptionWidth = Math.max(maxOptionWidth, OPTION_WIDE_WIDTH);
            }
        }

        float progress = getTransitionProgress();
        int baseX = client.method_22683().method_4486() - HUD_MARGIN_X - maxOptionWidth;
        // Total column height counts gaps only between rows. Three buttons give 3 * 16 + 2 * 4 =
        // 56.
        int totalHeight = OPTION_HEIGHT * options.size() + OPTION_GAP * Math.max(0, options.size() - 1);
        // Slide-in: the column starts 12 pixels right of its resting place and moves in as
        // progress rises. At tick 5 (progress 0.25) it is round(0.75 * 12) = 9 pixels out.
        int optionsX = baseX + Math.round((1.0f - progress) * 12.0f);
        // The column ends above the bottom margin. On a 240-pixel-high screen with three buttons,
        // optionsY = 240 - 56 - 56 - 16 + 2 = 114.
        int optionsY = client.method_22683().method_4502() - HUD_MARGIN_Y - totalHeight - 16 + 2;
        List<BubbleRenderLine> lines = getAllBubbleLines(client);
        int bubbleHeight = getBubbleHeight(client, lines);
        // On a 480-pixel-wide screen the bubble starts at (480 - 256) / 2 - 16 = 96, and its
        // bottom sits 38 pixels above the screen bottom.
        int bubbleX = (client.method_22683().method_4486() - BUBBLE_WIDTH) / 2 + BUBBLE_X_OFFSET;
        int bubbleY = client.method_22683().method_4502() - BUBBLE_BOTTOM_MARGIN - bubbleHeight;
        return new DialogueLayout(0, 0, optionsX, optionsY, bubbleX, bubbleY, maxOptionWidth);
    }

    /**
     * Builds the buttons for the current state. A hireling target overrides every page. Otherwise
     * the page-specific lists come next, then the pending-settler check, then the pledge and
     * revoke pages, and finally the ROOT list. Button order is row order, which handleClick and
     * the arrow rows rely on.
     */
    private static List<DialogueOption> getOptions(class_310 client) {
        List<DialogueOption> options = new ArrayList<>();
        if (isHireDialogue(client)) {
            options.add(new DialogueOption("Hire", DialogueOptionAction.HIRE, canHireDisplayedTroop(client), true, null, false));
            options.add(new DialogueOption("Exit", DialogueOptionAction.EXIT, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.VOYAGE_SELECT) {
            VoyagePageState voyageState = getVoyagePageState(client);
            if (voyageState.selection() != null) {
                // On the voyage page the vehicle row is a label only: disabled with no overlay, so
                // it looks normal while the arrows beside it do the choosing. The destination row
                // is the confirm button and is enabled only when the cost can be paid.
                options.add(new DialogueOption(voyageState.selection().shipType().displayName(), DialogueOptionAction.NONE, false, false, voyageState.selection().shipType().iconTexture(), false));
                boolean canAfford = canAffordVoyageSelection(client, voyageState.selection());
                String destinationLabel = voyageState.selection().castle().name();
                options.add(new DialogueOption(
                        destinationLabel,
                        DialogueOptionAction.VOYAGE_CONFIRM,
                        canAfford,
                        true,
                        null,
                        shouldUseWideOption(destinationLabel)
                ));
            }
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.BLACKSMITH_UPGRADE_SELECT) {
            BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
            if (upgradeState.selection() != null) {
                // The troop and target rows are wide labels with no action. Confirm is enabled
                // only when canAffordBlacksmithUpgradeSelection passes every requirement and the
                // gold check.
                options.add(new DialogueOption(upgradeState.selection().source().displayName(), DialogueOptionAction.NONE, false, false, null, true));
                options.add(new DialogueOption(upgradeState.selection().target().displayName(), DialogueOptionAction.NONE, false, false, null, true));
                options.add(new DialogueOption(
                        "Confirm",
                        DialogueOptionAction.BLACKSMITH_UPGRADE_CONFIRM,
                        canAffordBlacksmithUpgradeSelection(client, upgradeState.selection()),
                        true,
                        null,
                        false
                ));
            } else {
                // With no upgradable troop, the same four-row shape is kept with placeholder
                // labels, so the arrow rows stay in the same places.
                options.add(new DialogueOption("No Troops Ready", DialogueOptionAction.NONE, false, true, null, true));
                options.add(new DialogueOption("No Targets", DialogueOptionAction.NONE, false, true, null, true));
                options.add(new DialogueOption("Confirm", DialogueOptionAction.BLACKSMITH_UPGRADE_CONFIRM, false, true, null, false));
            }
            options.add(new DialogueOption("Back", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.CHAT_SELECT) {
            options.add(new DialogueOption("Talk", DialogueOptionAction.CHAT_TALK, true, true, null, false));
            options.add(new DialogueOption("Intimidate", DialogueOptionAction.CHAT_INTIMIDATE, true, true, null, true));
            // Children get Compliment instead of Flirt. Flirt is shown but disabled until the
            // relation reaches FRIENDLY.
            if (isChildNpc()) {
                options.add(new DialogueOption("Compliment", DialogueOptionAction.CHAT_COMPLIMENT, true, true, null, false));
            } else {
                options.add(new DialogueOption("Flirt", DialogueOptionAction.CHAT_FLIRT, canFlirtWithNpc(), true, null, false));
            }
            // Try for Baby shows only to the NPC's spouse. While the cooldown runs it is disabled
            // and shows the days left, such as "Try for Baby (2d)".
            if (canTryForBabyCurrentNpc()) {
                long remainingDays = remainingTryForBabyDays(client);
                String label = remainingDays > 0L ? "Try for Baby (" + remainingDays + "d)" : "Try for Baby";
                options.add(new DialogueOption(label, DialogueOptionAction.CHAT_TRY_FOR_BABY, remainingDays <= 0L, true, null, true));
            }
            if (canMarryCurrentNpc()) {
                options.add(new DialogueOption("Marry", DialogueOptionAction.CHAT_MARRY, true, true, null, false));
            }
            if (canDivorceCurrentNpc()) {
                options.add(new DialogueOption("Divorce", DialogueOptionAction.CHAT_DIVORCE, true, true, null, true));
            }
            if (canTakeToPartyCurrentNpc()) {
                options.add(new DialogueOption("Take to Party", DialogueOptionAction.CHAT_TAKE_TO_PARTY, true, true, null, true));
            }
            if (canAskToLeaveCurrentNpc()) {
                options.add(new DialogueOption("Ask to Leave", DialogueOptionAction.CHAT_ASK_TO_LEAVE, true, true, null, true));
            }
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        // No buttons. The scene leaves this page through the auto-close armed in
        // applyNpcChatResult, or through the range or screen checks in tick.
        if (currentPage == DialoguePage.CHAT_RESULT) {
            return options;
        }

        if (currentPage == DialoguePage.TOURNEY_SELECT) {
            // Difficulty buttons each carry a descriptive tooltip. They send the matching chat
            // action; the outcome returns through applyNpcChatResult.
            options.add(new DialogueOption("Easy", DialogueOptionAction.TOURNEY_EASY, true, true, null, false,
                    buildTourneyTooltip("1 opponent, iron weapon, full iron armor, 20 health.")));
            options.add(new DialogueOption("Medium", DialogueOptionAction.TOURNEY_MEDIUM, true, true, null, true,
                    buildTourneyTooltip("2 opponents, steel weapons, matching armor, 30 health.")));
            options.add(new DialogueOption("Hard", DialogueOptionAction.TOURNEY_HARD, true, true, null, false,
                    buildTourneyTooltip("4 opponents, steel swords, Kingsguard armor, 35 health.")));
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        // There is no exit button on the forced pages. Leaving in any other player-initiated way
        // sends escape here, or walk_away on the gate page, from clear.
        if (currentPage == DialoguePage.LOCKPICKING_CAUGHT) {
            options.add(new DialogueOption("I'm lost", DialogueOptionAction.LOCKPICKING_LOST, true, true, SkillAttributeType.CHARISMA.getIconTexture(), true));
            options.add(new DialogueOption("Intimidate", DialogueOptionAction.LOCKPICKING_INTIMIDATE, true, true, SkillAttributeType.INTELLIGENCE.getIconTexture(), true));
            options.add(new DialogueOption("Lie", DialogueOptionAction.LOCKPICKING_LIE, true, true, SkillAttributeType.LUCK.getIconTexture(), false));
            return options;
        }

        if (currentPage == DialoguePage.GATE_WARNING) {
            options.add(new DialogueOption("Walk away", DialogueOptionAction.GATE_WALK_AWAY, true, true, null, true));
            // Bribe needs 8 gold from GotEconomy. The cost tooltip is attached only when the
            // player cannot pay.
            boolean canBribe = GotEconomy.hasLegacyGoldIngots(client.field_1724, 8);
            options.add(new DialogueOption("Bribe", DialogueOptionAction.GATE_BRIBE, canBribe, true, null, false, canBribe ? null : buildGoldCostTooltip(8)));
            return options;
        }

        if (currentPage == DialoguePage.QUEST_OFFER) {
            // The Valyrian rumour offer replaces the normal negotiate and accept rows. A player
            // whose original character was the Targaryen house gets a claim button with odds in
            // its tooltip instead of a plain Accept.
            if (isValyrianQuestOffer(client)) {
                if (isOriginTargaryen()) {
                    options.add(new DialogueOption("I'm a Targaryen", DialogueOptionAction.VALYRIAN_TARGARYEN_CLAIM, true, true, SkillAttributeType.CHARISMA.getIconTexture(), true, buildValyrianClaimTooltip()));
                } else {
                    options.add(new DialogueOption("Accept", DialogueOptionAction.QUEST_ACCEPT, true, true, null, false));
                }
                options.add(new DialogueOption("Reject", DialogueOptionAction.QUEST_REJECT, true, true, null, false));
                return options;
            }
            if (shouldShowQuestOption(client)) {
                // Negotiate is shown as a disabled "Locked" button below 50 Charisma.
                boolean canNegotiate = hasNegotiationUnlocked();
                options.add(new DialogueOption(canNegotiate ? "Negotiate" : "Locked", DialogueOptionAction.QUEST_NEGOTIATE, canNegotiate, true, null, false));
            }
            options.add(new DialogueOption("Accept", DialogueOptionAction.QUEST_ACCEPT, true, true, null, false));
            options.add(new DialogueOption("Reject", DialogueOptionAction.QUEST_REJECT, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.ROBBER_AMBUSH) {
            options.add(new DialogueOption("Accept", DialogueOptionAction.ROBBER_ACCEPT, true, true, null, false));
            options.add(new DialogueOption("Reject", DialogueOptionAction.ROBBER_REJECT, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.QUEST_BANDIT_CAMP) {
            options.add(new DialogueOption("Attack", DialogueOptionAction.BANDIT_ATTACK, true, true, null, false));
            options.add(new DialogueOption("Negotiate", DialogueOptionAction.BANDIT_NEGOTIATE, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.QUEST_BANDIT_CAMP_RESULT) {
            options.add(new DialogueOption("Exit", DialogueOptionAction.EXIT, true, true, null, false));
            return options;
        }

        // Checked after all page-specific lists but before the pledge pages and ROOT, so an
        // undecided settler always gets the accept or reject choice.
        if (isPendingSettler(client)) {
            options.add(new DialogueOption("Accept", DialogueOptionAction.SETTLER_ACCEPT, true, true, null, false));
            options.add(new DialogueOption("Reject", DialogueOptionAction.SETTLER_REJECT, true, true, null, false));
            options.add(new DialogueOption("Exit", DialogueOptionAction.EXIT, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.PLEDGE_PATH) {
            for (ReputationPledgeOption option : visiblePledgeOptions(client)) {
                // One button per pledge route. Labels longer than 12 characters use the wide
                // button, and actionData carries the route id that choosePledge sends.
                options.add(new DialogueOption(option.label(), DialogueOptionAction.PLEDGE_ROUTE, true, true, null, option.label().length() > 12, null, option.actionId()));
            }
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.PLEDGE_REWARD_SELECT) {
            options.add(new DialogueOption("Lord's Sigil", DialogueOptionAction.PLEDGE_COMPLETE_LORD_SIGIL, true, true, null, true));
            options.add(new DialogueOption("Create Sigil", DialogueOptionAction.PLEDGE_CREATE_SIGIL, true, true, null, true));
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        if (currentPage == DialoguePage.REVOKE_PLEDGE_CONFIRM) {
            options.add(new DialogueOption("Confirm", DialogueOptionAction.REVOKE_PLEDGE_CONFIRM, true, true, null, false));
            options.add(new DialogueOption("Return", DialogueOptionAction.RETURN, true, true, null, false));
            return options;
        }

        // ROOT list. Chat and Exit are always present. At most one of Confirm Identity, Deliver
        // News, Deliver and Quest appears, chosen in that order of priority. Each remaining button
        // depends on the NPC's role and the player's standing.
        options.add(new DialogueOption("Chat", DialogueOptionAction.CHAT_OPEN, true, true, null, false));
        if (shouldShowTitleChallengeOption(client)) {
            // Locked title challenges show their cooldown tooltip. When the challenge is simply
            // unavailable with no cooldown, buildTitleChallengeCooldownTooltip returns null and no
            // tooltip shows.
            boolean unlocked = currentTitleChallengeAvailable && currentTitleChallengeCooldownSeconds <= 0;
            options.add(new DialogueOption("Challenge for Title", DialogueOptionAction.CHAT_CHALLENGE_FOR_TITLE, unlocked, true, null, true, unlocked ? null : buildTitleChallengeCooldownTooltip()));
        }
        if (shouldShowTourneyOption(client)) {
            boolean unlocked = currentTourneyAvailable && !currentTourneyAttended;
            options.add(new DialogueOption("Attend Tourney", DialogueOptionAction.TOURNEY_OPEN, unlocked, true, null, true, unlocked ? null : buildTourneyLockedTooltip()));
        }
        if (shouldShowValyrianConfirmOption(client)) {
            options.add(new DialogueOption("Confirm Identity", DialogueOptionAction.VALYRIAN_CONFIRM_IDENTITY, true, true, null, true));
        } else if (shouldShowValyrianDeliverNewsOption(client)) {
            options.add(new DialogueOption("Deliver News", DialogueOptionAction.VALYRIAN_DELIVER_NEWS, true, true, null, false));
        } else if (shouldShowDeliverOption(client)) {
            options.add(new DialogueOption("Deliver", DialogueOptionAction.QUEST_DELIVER, true, true, null, false));
        } else if (shouldShowQuestOption(client)) {
            options.add(new DialogueOption("Quest", DialogueOptionAction.QUEST, true, true, null, false));
        }
        if (shouldShowValyrianDeliverDragonOption(client)) {
            options.add(new DialogueOption("Deliver Dragon", DialogueOptionAction.VALYRIAN_DELIVER_DRAGON, true, true, null, true));
        }
        if (shouldShowPledgeOption(client)) {
            boolean unlocked = canOpenPledgePage(client);
            options.add(new DialogueOption("Pledge", DialogueOptionAction.PLEDGE, unlocked, true, null, false));
        }
        if (shouldShowRevokePledgeOption(client)) {
            options.add(new DialogueOption("Revoke Pledge", DialogueOptionAction.REVOKE_PLEDGE, true, true, null, true));
        }
        if (shouldShowKnighthoodOption(client)) {
            options.add(new DialogueOption("Knighthood", DialogueOptionAction.KNIGHTHOOD, true, true, null, false));
        }
        if (shouldShowVoyageOption(client)) {
            options.add(new DialogueOption("Voyage", DialogueOptionAction.VOYAGE, true, true, null, false));
        }
        if (shouldShowBlacksmithUpgradeOption(client)) {
            options.add(new DialogueOption("Upgrade", DialogueOptionAction.BLACKSMITH_UPGRADE, true, true, null, false));
        }
        if (shouldShowVillageTradeOption(client)) {
            options.add(new DialogueOption("Trade", DialogueOptionAction.TRADE, true, true, null, false));
        }
        options.add(new DialogueOption("Exit", DialogueOptionAction.EXIT, true, true, null, false));
        return options;
    }

    /**
     * Knighthood is offered by lords, but never while Pledge is shown. Pledge requires the SOLDIER
     * title, so the two never appear together.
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

    /**
     * Pledge appears for any lord while the player's title is SOLDIER. canOpenPledgePage decides
     * separately whether it is enabled.
     */
    private static boolean shouldShowPledgeOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc && npc.getNpcRole() == KingdomNpcRole.LORD) {
            return CharacterSelectionClientState.getReputationTitle() == ReputationTitle.SOLDIER;
        }
        return false;
    }

    /**
     * Revoke Pledge is offered only by a lord, and only when four things hold. First, the player
     * is not a routeless Soldier. Second, the current kingdom or house differs from the one first
     * chosen. Third, the lord's castle is known. Fourth, that castle belongs to the player's
     * current kingdom and house.
     */
    private static boolean shouldShowRevokePledgeOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc && npc.getNpcRole() == KingdomNpcRole.LORD) {
            if (CharacterSelectionClientState.getReputationTitle() == ReputationTitle.SOLDIER
                    && CharacterSelectionClientState.getReputationProfile().getCurrentRoute() == ReputationRoute.NONE) {
                return false;
            }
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
     * Enabled only when the reputation profile has reached the soldier crossroads, the main-quest
     * prerequisites are done, and at least one pledge route is visible for this lord.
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
     * For a kingdom NPC, routes are filtered against the kingdom of the NPC's castle. If the
     * castle is not in the client map, the NPC's own kingdom id is used, or "" when it has none.
     * For any other target, every route available to the player's kingdom is returned.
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

    /**
     * Fishermen offer sea voyages and cart riders offer land travel. Neither offers it when the
     * NPC is a noble spouse.
     */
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

    /**
     * A settler counts as pending only when it has not been accepted and is not a marriage NPC.
     */
    private static boolean isPendingSettler(class_310 client) {
        class_1297 target = getTargetEntity(client);
        return target instanceof SettlerNpcEntity settler
                && !settler.isIndependentMarriageNpc()
                && !settler.isAcceptedSettler();
    }

    /**
     * Dispatches a clicked button. Some actions only change page and bubble text locally. Others
     * send a request payload and close the scene, or send one and stay open for the server's
     * reply. Knighthood, the blacksmith confirm and bandit-camp negotiation stay open.
     */
    private static void activateOption(DialogueOption option) {
        class_310 client = class_310.method_1551();
        switch (option.action()) {
            case NONE -> {
                // Label-only buttons are never enabled, so this runs only if such a button is
                // enabled. It shows a neutral line seeded by target and tick.
                setResponse(DialogueResponseType.NEUTRAL, targetEntityId + sceneTicks);
            }
            case CHAT_OPEN -> openChatPage();
            case CHAT_TALK -> requestNpcChatAction(NpcChatAction.TALK);
            case CHAT_INTIMIDATE -> requestNpcChatAction(NpcChatAction.INTIMIDATE);
            case CHAT_CHALLENGE_FOR_TITLE -> requestNpcChatAction(NpcChatAction.CHALLENGE_FOR_TITLE);
            // Switches to the tourney page locally; nothing is sent until a difficulty is picked.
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
            // Route buttons carry their route id in actionData, which selects the string overload
            // of choosePledge.
            case PLEDGE_ROUTE -> choosePledge(option.actionData());
            case PLEDGE_COMPLETE_LORD_SIGIL -> completePledgeWithLordSigil();
            case PLEDGE_CREATE_SIGIL -> openPlayerHouseSigilEditor();
            case REVOKE_PLEDGE -> openRevokePledgePage(client);
            case REVOKE_PLEDGE_CONFIRM -> confirmRevokePledge();
            case VOYAGE -> openVoyagePage(client);
            case VOYAGE_CONFIRM -> confirmVoyage(client);
            case BLACKSMITH_UPGRADE -> openBlacksmithUpgradePage(client);
            case BLACKSMITH_UPGRADE_CONFIRM -> confirmBlacksmithUpgrade(client);
            // Trade closes the scene right after the request, so whatever the server opens in
            // reply is not closed by tick's screen check while this scene is still active.
            case TRADE -> {
                if (targetEntityId >= 0) {
                    ClientPlayNetworking.send(new RequestVillageTradePayload(targetEntityId));
                    close();
                }
            }
            case RETURN -> returnToRootPage(client);
            // Knighthood sends the request and leaves the scene open on its current page.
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
     * Resolves the stored id against the current client world on every call, so a despawned NPC
     * shows up as null. tick then ends the scene.
     */
    private static @Nullable class_1297 getTargetEntity(class_310 client) {
        return client.field_1687 == null ? null : client.field_1687.method_8469(targetEntityId);
    }

    /**
     * Point the player looks at: the entity's feet position raised by its height, capped at 2
     * blocks.
     */
    private static class_243 getNpcLookPosition(class_1297 entity) {
        return entity.method_19538().method_1031(0.0, Math.min(2.0, entity.method_17682()), 0.0);
    }

    /**
     * Converts a horizontal direction to a yaw in degrees. atan2 gives the angle from +x toward
     * +z, and subtracting 90 makes +z yaw 0. A target straight along +z gives 0; one along +x
     * gives -90. The result is wrapped to the -180 to 180 range.
     */
    private static float getYawTowards(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dz = to.field_1350 - from.field_1350;
        return (float) class_3532.method_15338(Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
    }

    /**
     * Pitch is the negated elevation angle. Looking up is negative: a target 1 block up and 1
     * block away horizontally gives -45.
     */
    private static float getPitchTowards(class_243 from, class_243 to) {
        double dx = to.field_1352 - from.field_1352;
        double dy = to.field_1351 - from.field_1351;
        double dz = to.field_1350 - from.field_1350;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        return (float) -Math.toDegrees(Math.atan2(dy, horizontal));
    }

    /**
     * Moves along the shorter way round. From 170 toward -170 the wrapped difference is +20 rather
     * than -340, so at progress 0.5 the result is 180. The progress is clamped to 0..1.
     */
    private static float lerpAngle(float from, float to, float progress) {
        return from + class_3532.method_15393(to - from) * class_3532.method_15363(progress, 0.0F, 1.0F);
    }

    /**
     * Rises from 0 to 1 over the first 20 scene ticks and then stays at 1. Tick 10 gives 0.5.
     */
    private static float getTransitionProgress() {
        return class_3532.method_15363(sceneTicks / 20.0F, 0.0F, 1.0F);
    }

    /**
     * Half-open box: the left and top edges count as inside, the right and bottom edges do not, so
     * adjacent boxes never both claim one pixel.
     */
    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Converts raw window coordinates to GUI coordinates by the ratio of scaled width to window
     * width. A 1920-pixel window with a 480-pixel GUI width maps raw 960 to 240.
     */
    private static double getScaledMouseX(class_310 client, double rawMouseX) {
        return rawMouseX * client.method_22683().method_4486() / client.method_22683().method_4480();
    }

    private static double getScaledMouseY(class_310 client, double rawMouseY) {
        return rawMouseY * client.method_22683().method_4502() / client.method_22683().method_4507();
    }

    /**
     * The forced lockpicking and gate pages allow 10 blocks instead of 7, giving more room before
     * the scene ends on its own.
     */
    private static double activeDialogueRange() {
        return currentPage == DialoguePage.LOCKPICKING_CAUGHT || currentPage == DialoguePage.GATE_WARNING ? FORCED_DIALOGUE_RANGE : DIALOGUE_RANGE;
    }

    /**
     * Ends the scene. Unless the server ordered the close or no connection exists, it first sends
     * any default outcome the forced pages still owe, then the dialogue-closed state. It then
     * resets every piece of scene state, recaptures the cursor, and starts the reopen cooldown.
     */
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
        if (!serverForcedClose && targetEntityId >= 0 && client.field_1724 != null && client.method_1562() != null) {
            // A player who walks off or exits the caught page without choosing is reported as
            // escaping. The resolving flag stops this being sent twice, or after an explicit
            // choice.
            if (playerInitiated && currentPage == DialoguePage.LOCKPICKING_CAUGHT && !lockpickingCaughtResolving) {
                lockpickingCaughtResolving = true;
                ClientPlayNetworking.send(new RequestLockpickingExcusePayload(targetEntityId, "escape"));
            }
            // Same rule for the gate page: leaving without choosing counts as walking away.
            if (playerInitiated && currentPage == DialoguePage.GATE_WARNING && !gateWarningResolving) {
                gateWarningResolving = true;
                ClientPlayNetworking.send(new RequestGateWarningActionPayload(targetEntityId, "walk_away"));
            }
            ClientPlayNetworking.send(new SetNpcDialogueStatePayload(targetEntityId, false));
        }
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
        // The cursor is captured again only when no screen is open. A screen that opened during
        // the scene keeps control of the cursor.
        if (cursorUnlockedByDialogue && client.field_1755 == null) {
            client.field_1729.method_1612();
        }
        cursorUnlockedByDialogue = false;
        // Set on every clear, including retargets and disconnects, so a right-click in the next 12
        // ticks cannot reopen a scene.
        reopenCooldownTicks = REOPEN_COOLDOWN_TICKS;
    }

    /**
     * Chooses the first text of a scene by target type, in this order: hire pitch, settler pitch,
     * robber ambush demand, bandit-camp greeting, raider-camp greeting. Robber and camp openings
     * also switch page. Anything else gets a neutral line seeded by the entity id, which
     * applyNpcRelation may replace later.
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
        setResponse(DialogueResponseType.NEUTRAL, entity.method_5628());
    }

    /**
     * Shows a registry response with no auto-close.
     */
    private static void setResponse(DialogueResponseType type, long seed) {
        showResponse(type, seed, false);
    }

    /**
     * One voyage pick. goldCost is in the units GotEconomy.hasLegacyGoldIngots checks; the bubble
     * shows twice this number next to the golden dragon icon.
     */
    @Environment(EnvType.CLIENT)
    private record VoyageSelection(CastleMapPayload.Entry castle, VoyageShipType shipType, int goldCost) {
    }

    /**
     * A bubble token is either text or an item icon; the factories set exactly one of the two
     * fields.
     */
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
     * Picks a response line from the registry and restarts the typewriter. With autoClose, the
     * close tick is the start tick plus one tick per visible character plus 16. A 40-character
     * line starting at tick 25 closes at 25 + 40 + 16 = 81.
     */
    private static void showResponse(DialogueResponseType type, long seed, boolean autoClose) {
        activeBubbleContent = BubbleContent.ofText(DialogueResponseRegistry.pick(
            type, currentNpcKingdomId, seed, currentDialogueContextId, currentDialogueSubjectName));
        resetTypewriterState();
        // One tick per visible character, then a short pause before closing
        pendingAutoCloseTick = autoClose
            ? responseStartedAtTick + activeBubbleContent.visibleCharacterCount() * TYPEWRITER_TICKS_PER_CHARACTER + AUTO_CLOSE_DELAY_TICKS
            : -1;
    }

    /**
     * Hostile and unfriendly tiers get negative lines, friendly and trusted positive ones, and
     * neutral neutral ones.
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

    private static boolean shouldUseRelationOpening(class_1297 entity) {
        return entity instanceof AbstractKingdomNpcEntity
            && !(entity instanceof HireableUnitEntity)
            && !(entity instanceof SettlerNpcEntity)
            && !(entity instanceof RobberNpcEntity)
            && !(entity instanceof WildlingRaiderNpcEntity);
    }

    /**
     * Hireling pitch: a greeting picked from the entity id, then a cost line with the cost item's
     * icon between the words and the amount. An unresolved troop definition gives only the plain
     * greeting.
     */
    private static BubbleContent buildHireBubbleContent(HireableUnitEntity hireableUnit) {
        DynamicTroopDefinition definition = hireableUnit.getTroopDefinition();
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
        // floorMod keeps the index in 0..2 even for negative ids; entity id 7 picks the second
        // greeting.
        String opening = variations[Math.floorMod(hireableUnit.method_5628(), variations.length)];
        return BubbleContent.ofLines(List.of(
            BubbleLogicalLine.of(BubbleToken.text(opening)),
            BubbleLogicalLine.of(BubbleToken.text("It will cost you "), BubbleToken.item(costItem), BubbleToken.text(" " + costAmount))
        ));
    }

    private static BubbleContent buildSettlerBubbleContent(SettlerNpcEntity settlerNpc) {
        String profession = settlerNpc.getProfession().getDisplayName();
        String skillTier = settlerNpc.getSkillTier().getDisplayName();
        // Origin is the house display name when one is set. Otherwise it is text taken from the
        // settler's kingdom id.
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
     * Decides whether this kingdom NPC has a quest to offer. Checks run in order: a Valyrian offer
     * always wins, then the letter-delivery template cooldown for this NPC, then an already
     * completable quest here, then the NPC-wide cooldown, and last whether a preview exists whose
     * offer has not been completed.
     */
    private static boolean shouldShowQuestOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || client.field_1724 == null || client.field_1687 == null) {
            return false;
        }

        if (shouldShowValyrianQuestOption(client)) {
            return true;
        }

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
        return preview != null && !QuestJournalClientState.hasCompletedOffer(preview.offerKey());
    }

    /**
     * Deliver appears when this NPC has a completable quest that can be completed now. Valyrian
     * rumour quests are excluded because they use their own buttons.
     */
    private static boolean shouldShowDeliverOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || client.field_1724 == null) {
            return false;
        }

        QuestJournalStatePayload.Entry activeQuest = QuestJournalClientState.findCompletableByNpc(npc, client.field_1724);
        return (activeQuest == null || !"valyrian_rumor".equals(activeQuest.templateId()))
            && activeQuest != null
            && QuestJournalClientState.canCompleteQuest(client.field_1724, activeQuest);
    }

    /**
     * The Valyrian rumour is offered only by the Pentos castle lord, only to players of KNIGHT
     * tier or above, and only while the quest is neither active nor already completed.
     */
    private static boolean shouldShowValyrianQuestOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || client.field_1724 == null) {
            return false;
        }
        if (!isClientPentosCastleLord(npc) || CharacterSelectionClientState.getReputationTitle().getTier() < ReputationTitle.KNIGHT.getTier()) {
            return false;
        }
        boolean hasValyrianQuest = QuestJournalClientState.getActiveQuests().stream()
            .anyMatch(quest -> "valyrian_rumor".equals(quest.templateId()));
        return !hasValyrianQuest
            && !QuestJournalClientState.hasCompletedOffer(ValyrianRumorQuestLogic.completedOfferKey(client.field_1724.method_5667()));
    }

    private static boolean isValyrianQuestOffer(class_310 client) {
        return currentPage == DialoguePage.QUEST_OFFER && shouldShowValyrianQuestOption(client);
    }

    /**
     * Confirm Identity appears at a Targaryen castle lord while the active Valyrian quest waits on
     * confirm_identity.
     */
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

    /**
     * Deliver News appears only at the quest giver, matched by UUID string, once the objective is
     * return_to_giver.
     */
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

    /**
     * Deliver Dragon appears at a Targaryen castle lord after the rumour quest is completed, and
     * only while the player carries both a dragon egg and a dragon cradle.
     */
    private static boolean shouldShowValyrianDeliverDragonOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc
            && client.field_1724 != null
            && isClientTargaryenCastleLord(npc)
            && QuestJournalClientState.hasCompletedOffer(ValyrianRumorQuestLogic.completedOfferKey(client.field_1724.method_5667()))
            && hasInventoryItem(client.field_1724, GotBlocks.DRAGON_EGG.method_8389())
            && hasInventoryItem(client.field_1724, GotBlocks.DRAGON_CRADLE.method_8389());
    }

    /**
     * Returns the first active quest using the valyrian_rumor template, or null.
     */
    private static QuestJournalStatePayload.Entry findValyrianQuest() {
        for (QuestJournalStatePayload.Entry quest : QuestJournalClientState.getActiveQuests()) {
            if ("valyrian_rumor".equals(quest.templateId())) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Pentos passes a blank house id, so a lord of any Pentos house matches.
     */
    private static boolean isClientPentosCastleLord(AbstractKingdomNpcEntity npc) {
        return isClientKingdomCastleLord(npc, "agob:pentos", "");
    }

    private static boolean isClientTargaryenCastleLord(AbstractKingdomNpcEntity npc) {
        return isClientKingdomCastleLord(npc, "agob:targaryen", "targaryen_targaryen");
    }

    /**
     * A lord matches when its own kingdom id equals the requested one and the client castle map
     * holds its castle under that kingdom, and under the given house when the house id is not
     * blank. Only the first castle whose id matches is considered.
     */
    private static boolean isClientKingdomCastleLord(AbstractKingdomNpcEntity npc, String kingdomId, String houseId) {
        if (npc.getNpcRole() != KingdomNpcRole.LORD || npc.getKingdomId() == null || !kingdomId.equals(npc.getKingdomId().toString())) {
            return false;
        }
        for (CastleMapPayload.Entry castle : CastleMapClientState.getCastles()) {
            if (!castle.id().equals(npc.got$getCastle())) {
                continue;
            }
            return kingdomId.equals(castle.kingdomId())
                && (houseId.isBlank() || houseId.equals(castle.houseId()));
        }
        return false;
    }

    /**
     * Uses the originally chosen kingdom and house, not the current ones, so the claim stays open
     * after repledging elsewhere.
     */
    private static boolean isOriginTargaryen() {
        return "agob:targaryen".equals(CharacterSelectionClientState.getOriginalSelectedKingdomId())
            && "targaryen_targaryen".equals(CharacterSelectionClientState.getOriginalSelectedOptionId());
    }

    /**
     * Scans every inventory slot and stops at the first stack of the item; stack size is ignored.
     */
    private static boolean hasInventoryItem(class_746 player, class_1792 item) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (player.method_31548().method_5438(slot).method_31574(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums stack sizes of the item across all slots; returns 0 without a player.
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
        return CharacterSelectionClientState.getSkillPoints(SkillAttributeType.CHARISMA) >= 50;
    }

    /**
     * Opens the offer page after repeating the quest checks. A player already holding 3 active
     * quests gets an action-bar message and the scene closes instead. The bubble is built from the
     * current preview.
     */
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

        if (QuestJournalClientState.getActiveQuests().size() >= 3) {
            client.field_1724.method_7353(
                class_2561.method_43470("Cannot take on more quests!").method_27692(class_124.field_1061),
                true
            );
            close();
            return;
        }

        currentPage = DialoguePage.QUEST_OFFER;
        activeBubbleContent = buildQuestBubbleContent(client, npc, null);
        resetTypewriterState();
    }

    private static void openChatPage() {
        currentPage = DialoguePage.CHAT_SELECT;
        updateBubbleContent(BubbleContent.ofText("What would you say?"), true);
        pendingAutoCloseTick = -1;
    }

    /**
     * The voyage cursors are not reset here. After returning to ROOT, reopening the voyage page
     * keeps the previous pick; start and clear do reset them.
     */
    private static void openVoyagePage(class_310 client) {
        if (client == null) {
            return;
        }
        currentPage = DialoguePage.VOYAGE_SELECT;
        refreshVoyageBubble(client);
    }

    /**
     * The troop and target cursors start from the first entries each time this page is opened.
     */
    private static void openBlacksmithUpgradePage(class_310 client) {
        if (client == null) {
            return;
        }
        currentPage = DialoguePage.BLACKSMITH_UPGRADE_SELECT;
        currentUpgradeTroopIndex = 0;
        currentUpgradeTargetIndex = 0;
        refreshBlacksmithUpgradeBubble(client);
    }

    /**
     * Re-checks canOpenPledgePage, so a stale click on a disabled Pledge button cannot open the
     * page.
     */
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

    /**
     * Back to ROOT with the opening text for this target, which restores the robber or camp page
     * for those NPCs. The fixed offset in the fallback seed keeps the neutral line different from
     * the one drawn at open.
     */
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

        setResponse(DialogueResponseType.NEUTRAL, targetEntityId + sceneTicks + 91L);
    }

    /**
     * The robber's decision is sent if a target exists, and the scene closes either way.
     */
    private static void resolveRobberAmbush(boolean accept) {
        if (targetEntityId >= 0) {
            ClientPlayNetworking.send(new RequestRobberAmbushDecisionPayload(targetEntityId, accept));
        }
        close();
    }

    /**
     * Attacking closes the scene at once. Negotiating keeps it open until
     * applyBanditCampNegotiationResult shows the outcome.
     */
    private static void resolveBanditCamp(boolean negotiate) {
        if (targetEntityId < 0) {
            return;
        }
        ClientPlayNetworking.send(new RequestBanditCampDecisionPayload(targetEntityId, negotiate));
        if (!negotiate) {
            close();
        }
    }

    /**
     * The resolving flag is set before close, so clear does not follow the chosen excuse with an
     * escape.
     */
    private static void resolveLockpickingCaught(String optionId) {
        if (targetEntityId < 0) {
            return;
        }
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

    /**
     * Wraps in both directions: going back from index 0 of 4 destinations gives index 3.
     */
    private static void cycleVoyageChoice(class_310 client, int direction) {
        VoyagePageState voyageState = getVoyagePageState(client);
        if (!voyageState.canCycleDestination()) {
            return;
        }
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

    /**
     * Changing the troop sends the target cursor back to 0, because each troop has its own target
     * list.
     */
    private static void cycleBlacksmithUpgradeTroop(class_310 client, int direction) {
        BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
        if (!upgradeState.canCycleTroops()) {
            return;
        }
        currentUpgradeTroopIndex = Math.floorMod(currentUpgradeTroopIndex + direction, upgradeState.sourceTroops().size());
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

    /**
     * Sends the chosen castle and vehicle ids and closes. Affordability is not checked here; the
     * confirm button is only enabled when the cost can be paid.
     */
    private static void confirmVoyage(class_310 client) {
        VoyagePageState voyageState = getVoyagePageState(client);
        VoyageSelection selection = voyageState.selection();
        if (selection == null || targetEntityId < 0) {
            return;
        }

        ClientPlayNetworking.send(new RequestVoyagePayload(targetEntityId, selection.castle().id(), selection.shipType().id()));
        close();
    }
    /**
     * One vehicle choice. Land vehicles have no variant, so variantOrDefault supplies SHIP for sea
     * costing, and land costing uses the id instead.
     */
    @Environment(EnvType.CLIENT)
    private record VoyageShipType(String id, String displayName, class_2960 iconTexture, String categoryLabel, @Nullable VesselVariant variant) {
        private VesselVariant variantOrDefault() {
            return this.variant == null ? VesselVariant.SHIP : this.variant;
        }
    }
    @Environment(EnvType.CLIENT)
    private record BlacksmithUpgradeSelection(DynamicTroopDefinition source, DynamicTroopDefinition target, int goldCost) {
    }
    /**
     * Re-checks affordability before sending, then stays on the page. The roster update from the
     * server reaches onTroopRosterUpdated, which refreshes the bubble.
     */
    private static void confirmBlacksmithUpgrade(class_310 client) {
        BlacksmithUpgradePageState upgradeState = getBlacksmithUpgradePageState(client);
        BlacksmithUpgradeSelection selection = upgradeState.selection();
        if (selection == null || targetEntityId < 0 || !canAffordBlacksmithUpgradeSelection(client, selection)) {
            return;
        }
        ClientPlayNetworking.send(new RequestBlacksmithTroopUpgradePayload(
            targetEntityId,
            selection.source().id().toString(),
            selection.target().id().toString()
        ));
    }
    /**
     * Records a debug entry with the NPC details, sends the accept, and returns to ROOT with a
     * positive line. The quest shows up once the server sends the journal.
     */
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
        setResponse(DialogueResponseType.POSITIVE, targetEntityId + sceneTicks);
    }
    /**
     * Sends the negotiation and stays on the offer page. onQuestJournalUpdated rebuilds the offer,
     * and the stored negotiation outcome is applied when it is rebuilt.
     */
    private static void negotiateQuest() {
        if (targetEntityId < 0) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, QuestActionType.NEGOTIATE));
    }
    /**
     * Rejecting sends nothing and only returns to ROOT with a neutral line.
     */
    private static void rejectQuest() {
        currentPage = DialoguePage.ROOT;
        setResponse(DialogueResponseType.NEUTRAL, targetEntityId + sceneTicks + 17L);
    }
    /**
     * A completable main-pledge quest does not deliver directly; it first opens the page that
     * chooses between the lord's sigil and a new house. Other quests send DELIVER.
     */
    private static void deliverQuest() {
        class_310 client = class_310.method_1551();
        class_1297 target = getTargetEntity(client);
        QuestJournalStatePayload.Entry activeQuest = target instanceof AbstractKingdomNpcEntity npc && client.field_1724 != null
            ? QuestJournalClientState.findCompletableByNpc(npc, client.field_1724)
            : null;
        if (activeQuest != null
            && "main_pledge".equals(activeQuest.templateId())
            && QuestJournalClientState.canCompleteQuest(client.field_1724, activeQuest)) {
            openPledgeRewardPage();
            return;
        }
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
     * Overload for pledge routes identified by string id. A null or blank id sends nothing.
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
    /**
     * A player who already owns a house re-sends that house's name and colours, and the scene
     * closes. Otherwise the sigil editor screen opens for this lord.
     */
    private static void openPlayerHouseSigilEditor() {
        if (targetEntityId < 0) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            PlayerHouseStatePayload.Entry existingHouse = PlayerHouseClientState.getByOwnerUuid(client.field_1724.method_5845());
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
        // The target id is copied before close, because clear sets targetEntityId to -1.
        int lordEntityId = targetEntityId;
        close();
        PlayerHouseSigilScreen.open(lordEntityId, true);
    }
    private static void confirmRevokePledge() {
        if (targetEntityId < 0) {
            return;
        }
        ClientPlayNetworking.send(new RequestQuestActionPayload(targetEntityId, QuestActionType.REVOKE_PLEDGE));
        close();
    }
    /**
     * Rebuilds the voyage bubble from the current pick: vehicle, destination, cost, and a browsing
     * hint when either row can cycle. The text is not retyped.
     */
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
        // The number shown is twice goldCost, while canAffordVoyageSelection checks goldCost
        // itself. A goldCost of 5 appears as 10 beside the dragon icon.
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
        // The blacksmith cost is shown doubled in the same way, and the target's traits follow as
        // readable lines.
        lines.add(BubbleLogicalLine.of(BubbleToken.item(GotItems.GOLDEN_DRAGON), BubbleToken.text(" " + (selection.goldCost() * 2))));
        for (String trait : selection.target().traits()) {
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + formatTrait(trait))));
        }
        updateBubbleContent(BubbleContent.ofLines(lines), false);
    }
    /**
     * Recomputes the destinations, vehicles and cost on every call and writes the wrapped cursors
     * back into the static fields. No destinations gives a null pick and resets both cursors. The
     * cost runs from the NPC's travel location to the destination's travel point, by land for cart
     * riders and by sea otherwise.
     */
    private static VoyagePageState getVoyagePageState(class_310 client) {
        List<CastleMapPayload.Entry> destinations = collectVoyageDestinations(client);
        List<VoyageShipType> shipTypes = collectVoyageTypes(client);
        if (destinations.isEmpty()) {
            currentVoyageIndex = 0;
            currentVoyageShipIndex = 0;
            return new VoyagePageState(destinations, shipTypes, null);
        }
        currentVoyageIndex = Math.floorMod(currentVoyageIndex, destinations.size());
        currentVoyageShipIndex = Math.floorMod(currentVoyageShipIndex, shipTypes.size());
        CastleMapPayload.Entry selected = destinations.get(currentVoyageIndex);
        VoyageShipType shipType = shipTypes.get(currentVoyageShipIndex);
        class_2338 fromBannerPos = resolveCurrentVoyageBannerPos(client);
        class_2338 toBannerPos = new class_2338(
            selected.travelX(),
            0,
            selected.travelZ()
        );
        int goldCost = isCartRiderTarget(client)
            ? GotCastles.calculateLandTravelGoldCost(fromBannerPos, toBannerPos, shipType.id())
            : GotCastles.calculateVoyageGoldCost(fromBannerPos, toBannerPos, shipType.variantOrDefault());
        return new VoyagePageState(destinations, shipTypes, new VoyageSelection(selected, shipType, goldCost));
    }
    /**
     * Source troops are roster ids that resolve to definitions with at least one upgrade target,
     * kept in the roster's key order. Targets that do not resolve are dropped; if none remain, the
     * pick is null.
     */
    private static BlacksmithUpgradePageState getBlacksmithUpgradePageState(class_310 client) {
        List<DynamicTroopDefinition> sourceTroops = TroopRosterClientState.troopCounts().keySet().stream()
            .map(id -> DynamicTroopRegistry.get(class_2960.method_12829(id)))
            .filter(definition -> definition != null && !definition.upgradeTargets().isEmpty())
            .toList();
        if (sourceTroops.isEmpty()) {
            currentUpgradeTroopIndex = 0;
            currentUpgradeTargetIndex = 0;
            return new BlacksmithUpgradePageState(sourceTroops, List.of(), null);
        }
        currentUpgradeTroopIndex = Math.floorMod(currentUpgradeTroopIndex, sourceTroops.size());
        DynamicTroopDefinition source = sourceTroops.get(currentUpgradeTroopIndex);
        List<DynamicTroopDefinition> targets = source.upgradeTargets().stream()
            .map(DynamicTroopRegistry::get)
            .filter(Objects::nonNull)
            .toList();
        if (targets.isEmpty()) {
            currentUpgradeTargetIndex = 0;
            return new BlacksmithUpgradePageState(sourceTroops, targets, null);
        }
        currentUpgradeTargetIndex = Math.floorMod(currentUpgradeTargetIndex, targets.size());
        DynamicTroopDefinition target = targets.get(currentUpgradeTargetIndex);
        return new BlacksmithUpgradePageState(
            sourceTroops,
            targets,
            new BlacksmithUpgradeSelection(source, target, GotTroops.goldCostForUpgrade(source, target))
        );
    }
    /**
     * Cart riders list every castle and village other than their own that is reachable by land
     * from their location; with no known location they list nothing. Other NPCs list harbour
     * castles that the voyage network can reach from the NPC's castle. An NPC with no castle id
     * lists none.
     */
    private static List<CastleMapPayload.Entry> collectVoyageDestinations(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (target instanceof AbstractKingdomNpcEntity npc) {
            String currentCastleId = npc.got$getCastle();
            CastleMapPayload.Entry sourceCastle = findTravelLocationEntry(currentCastleId);
            if (npc.getNpcRole() == KingdomNpcRole.CART_RIDER) {
                if (sourceCastle == null) {
                    return List.of();
                }
                List<CastleMapPayload.Entry> destinations = new ArrayList<>();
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
                if (!castle.subtypeIds().contains("harbour")) {
                    continue;
                }
                if (!currentCastleId.isBlank() && currentCastleId.equals(castle.id())) {
                    continue;
                }
                if (currentCastleId.isBlank() || network.findPath(currentCastleId, castle.id()).isEmpty()) {
                    continue;
                }
                destinations.add(castle);
            }
            return destinations;
        }
        return List.of();
    }
    /**
     * Cart riders offer a cart and a two-horse cart, both without a vessel variant. Everyone else
     * offers a ship and a galley, whose ids come from their vessel variants.
     */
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
    /**
     * Replaces the bubble and always cancels any pending auto-close. The typewriter restarts only
     * when asked; the refresh methods skip the restart so browsing does not retype the text.
     */
    private static void updateBubbleContent(BubbleContent content, boolean resetTypewriter) {
        activeBubbleContent = content;
        pendingAutoCloseTick = -1;
        if (resetTypewriter) {
            resetTypewriterState();
        }
    }
    /**
     * Sends the chat action; the reply arrives through applyNpcChatResult.
     */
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
        // Compares enum positions, so this relies on NpcRelationTier keeping the tiers after
        // FRIENDLY at higher ordinals.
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
    /**
     * The current day is the larger of the two world clocks divided by 24000. With an unlock day
     * of 12 on day 10 the result is 2; it never goes below 0.
     */
    private static long remainingTryForBabyDays(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc) || client.field_1687 == null) {
            return 0L;
        }
        // 24000 ticks make one day
        long currentDay = Math.max(client.field_1687.method_8510() / 24_000L, client.field_1687.method_8532() / 24_000L);
        return Math.max(0L, npc.getBabyCooldownUnlockDay() - currentDay);
    }
    /**
     * Night's Watch characters can never marry. For a lord, the eligibility flag passed on
     * requires a title tier of 2 or more; for other roles it is always true. The relation value is
     * passed along as well.
     */
    private static boolean canMarryCurrentNpc() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }
        PlayerCharacterProfile profile = ((PlayerCharacterHolder) client.field_1724).got$getCharacterProfile();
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

    /**
     * Divorce, Take to Party and Ask to Leave all require the player to be this NPC's spouse. The
     * last two split on whether the NPC already travels with the player.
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
     * Start point for travel costs: the NPC's castle or village travel point if known, otherwise
     * the player's position, otherwise the block position constant used as the last fallback.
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
     * All travel points: castles first, then villages converted to castle entries.
     */
    private static List<CastleMapPayload.Entry> collectTravelLocationEntries() {
        List<CastleMapPayload.Entry> entries = new ArrayList<>(CastleMapClientState.getCastles());
        for (VillageMapPayload.Entry village : VillageMapClientState.getVillages()) {
            entries.add(toTravelEntry(village));
        }
        return entries;
    }

    /**
     * Looks for a castle first and then a village, so a castle wins when both share an id. A null
     * or blank id returns null.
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

    /**
     * Looks only at castles. Unlike findTravelLocationEntry, an NPC based in a village gives null
     * here.
     */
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
     * Wraps a village as a castle entry so travel code can treat both alike. The village's world
     * coordinates fill both coordinate pairs, so its travel point is its world position.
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
     * A label wider than 54 pixels moves to a wide button.
     */
    private static boolean shouldUseWideOption(String label) {
        return class_310.method_1551().field_1772.method_1727(label) > 54;
    }

    /**
     * Builds the offer or progress text for a quest giver. Named quest templates have fixed
     * wording; others describe the item or shipment, the days left and the rewards. A negotiated
     * outcome stored for the offer is applied to the preview before its values are shown.
     */
    private static BubbleContent buildQuestBubbleContent(
            class_310 client,
            AbstractKingdomNpcEntity npc,
            @Nullable QuestJournalStatePayload.Entry activeQuest
    ) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return BubbleContent.ofText("No quest available.");
        }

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
                // Days left round up and never drop below 1: (remaining + 23999) / 24000, with
                // negative remaining time treated as 0. 30000 ticks remaining gives 2 days, and an
                // overdue quest shows 1.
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

        // The Valyrian offer text. Targaryen-origin players also see the Charisma threshold that
        // decides whether their claim is believed.
        if (shouldShowValyrianQuestOption(client)) {
            List<BubbleLogicalLine> lines = new ArrayList<>();
            lines.add(BubbleLogicalLine.of(BubbleToken.text("There are whispers from the south: true Valyrians, not dead, not gone.")));
            lines.add(BubbleLogicalLine.of(BubbleToken.text("Investigate the rumor and bring me proof.")));
            lines.add(BubbleLogicalLine.of(BubbleToken.text("This quest cannot be cancelled once started.")));
            if (isOriginTargaryen()) {
                lines.add(BubbleLogicalLine.of(BubbleToken.text("Charisma 36+: believed, quest complete.")));
                lines.add(BubbleLogicalLine.of(BubbleToken.text("Below 36: not believed, seek Targaryen confirmation.")));
            }
            lines.add(BubbleLogicalLine.of(BubbleToken.text("Reward: Dragon Egg, Dragon Cradle")));
            return BubbleContent.ofLines(lines);
        }

        QuestInstance preview = QuestTemplateRegistry.previewForPlayer(client.field_1724.method_5667(), npc, QuestJournalClientState.getOfferCycle(), client.field_1687.method_8510());
        if (preview != null
            && !QuestJournalClientState.isNpcOnCooldown(npc.method_5667(), client.field_1687.method_8510())
            && (preview == null || !QuestJournalClientState.isTemplateNpcOnCooldown(npc.method_5667(), preview.templateId(), client.field_1687.method_8510()))
            && !QuestJournalClientState.hasCompletedOffer(preview.offerKey())) {
            QuestNegotiationOutcome negotiationOutcome = QuestJournalClientState.getNegotiationOutcome(preview.offerKey());
            if (negotiationOutcome != null) {
                preview = QuestNegotiationService.applyOutcome(preview, negotiationOutcome);
            }
            if ("nearby_bandit_camp_destroy".equals(preview.templateId())) {
                // The offered duration comes from the preview's due tick minus its accept tick,
                // rounded up to whole days with a minimum of 1.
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
            // A negotiated offer opens with a line praising or rebuking the bargain, chosen by the
            // NPC's entity id.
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

    /**
     * Three lines for each outcome; floorMod picks one without going negative, so seed 4 picks the
     * second line.
     */
    private static String pickNegotiationLine(boolean success, long seed) {
        String[] lines = success
                ? new String[]{"You bargain well. These terms stand.", "Very well, I will sweeten the offer.", "You drove a harder bargain than most."}
                : new String[]{"You pressed too far. Those are my terms.", "Greed has cost you a better reward.", "You misjudged the bargain. It stands."};
        return lines[Math.floorMod((int) seed, lines.length)];
    }

    /**
     * Rebuilds the offer text when quest journal data arrives while the offer page is open. This
     * is how a negotiation result or a newly completed offer reaches the bubble.
     */
    public static void onQuestJournalUpdated(class_310 client) {
        client.execute(() -> {
            if (!active || currentPage != DialoguePage.QUEST_OFFER || client.field_1724 == null) {
                return;
            }

            class_1297 target = getTargetEntity(client);
            if (target instanceof AbstractKingdomNpcEntity npc) {
                activeBubbleContent = buildQuestBubbleContent(client, npc, null);
                resetTypewriterState();
            }
        });
    }

    public static void onTroopRosterUpdated(class_310 client) {
        client.execute(() -> {
            if (!active || currentPage != DialoguePage.BLACKSMITH_UPGRADE_SELECT) {
                return;
            }

            refreshBlacksmithUpgradeBubble(client);
        });
    }

    /**
     * Reputation, religion and house requirements of the target must all pass before gold is
     * checked.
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
     * Turns underscores into spaces and capitalises the first letter of each word, leaving the
     * rest unchanged. "heavy_armor" becomes "Heavy Armor", and "__x" becomes "X" because empty
     * words are skipped.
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

    /**
     * Reward list. Each reward appears only when its amount is positive. Gold is shown doubled as
     * Golden Dragons with their icon. Skill rewards fall back to generic wording when the skill id
     * is unknown.
     */
    private static List<BubbleLogicalLine> buildRewardLines(QuestInstance quest) {
        List<BubbleLogicalLine> lines = new ArrayList<>();
        lines.add(BubbleLogicalLine.of(BubbleToken.text("Reward:")));
        if (quest.reputationExperience() > 0) {
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + quest.reputationExperience() + " Reputation EXP")));
        }
        if (quest.goldIngots() > 0) {
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + (quest.goldIngots() * 2) + " "), BubbleToken.item(GotItems.GOLDEN_DRAGON), BubbleToken.text(" Golden Dragons")));
        }
        if (quest.ironIngots() > 0) {
            lines.add(BubbleLogicalLine.of(BubbleToken.text("- " + quest.ironIngots() + " "), BubbleToken.item(class_1802.field_8620), BubbleToken.text(" Iron Ingots")));
        }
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

    /**
     * Plays at most one typing sound every 20 ticks, and only on ticks where new characters
     * appeared. No sound plays once the last character is reached. The first character after a
     * reset can sound at once, because the reset sets the next sound tick to the current tick.
     */
    private static void tickTypingSound(class_310 client) {
        if (client.field_1724 == null || client.method_1483() == null) {
            return;
        }

        int totalCharacters = activeBubbleContent.visibleCharacterCount();
        if (totalCharacters <= 0) {
            lastTypedCharacterCount = 0;
            return;
        }

        int visibleCharacters = getVisibleCharacterCount();
        if (visibleCharacters <= lastTypedCharacterCount) {
            return;
        }

        lastTypedCharacterCount = visibleCharacters;
        if (visibleCharacters >= totalCharacters || sceneTicks < nextTypingSoundTick) {
            return;
        }

        int soundIndex = pickTypingSoundIndex();
        // The pitch varies within 0.96 to 1.04 so repeated sounds differ slightly.
        float pitch = ThreadLocalRandom.current().nextFloat(TYPING_SOUND_PITCH_MIN, TYPING_SOUND_PITCH_MAX);
        client.method_1483().method_4873(class_1109.method_4757(DIALOGUE_TYPING_SOUNDS[soundIndex], TYPING_SOUND_VOLUME, pitch));
        nextTypingSoundTick = sceneTicks + TYPING_SOUND_INTERVAL_TICKS;
    }

    /**
     * Characters revealed so far: one per tick since the text started, never negative.
     */
    private static int getVisibleCharacterCount() {
        return Math.max(0, ((sceneTicks - responseStartedAtTick) / TYPEWRITER_TICKS_PER_CHARACTER));
    }

    /**
     * Restarts typing from the current tick. pendingAutoCloseTick is left alone; showResponse sets
     * it afterwards from the new start tick.
     */
    private static void resetTypewriterState() {
        responseStartedAtTick = sceneTicks;
        lastTypedCharacterCount = 0;
        nextTypingSoundTick = sceneTicks;
        lastTypingSoundIndex = -1;
    }

    /**
     * Picks a random sound but steps to the next one whenever it repeats the last. With two sounds
     * the sequence strictly alternates after the first pick.
     */
    private static int pickTypingSoundIndex() {
        if (DIALOGUE_TYPING_SOUNDS.length <= 1) {
            return 0;
        }

        int nextIndex = ThreadLocalRandom.current().nextInt(DIALOGUE_TYPING_SOUNDS.length);
        if (nextIndex == lastTypingSoundIndex) {
            nextIndex = (nextIndex + 1) % DIALOGUE_TYPING_SOUNDS.length;
        }

        lastTypingSoundIndex = nextIndex;
        return nextIndex;
    }

    private static List<BubbleRenderLine> getVisibleBubbleLines(class_310 client) {
        if (client == null || client.field_1772 == null) {
            return List.of();
        }

        return activeBubbleContent.layout(client, getVisibleCharacterCount());
    }

    /**
     * Full layout with no typewriter cut, used only for sizing the bubble and placing the relation
     * badge.
     */
    private static List<BubbleRenderLine> getAllBubbleLines(class_310 client) {
        if (client == null || client.field_1772 == null) {
            return List.of();
        }

        return activeBubbleContent.layout(client, Integer.MAX_VALUE);
    }

    /**
     * Fits at least one line. With a line height of 10 and three lines, the inner height is 8 + 30
     * + 8 = 46, which rounds up to 3 middle slices of 16, so the bubble is 8 + 48 + 8 = 64 high.
     */
    private static int getBubbleHeight(class_310 client, List<BubbleRenderLine> lines) {
        int lineHeight = client.field_1772.field_2000 + 1;
        int contentHeight = Math.max(lineHeight, lines.size() * lineHeight);
        int totalInnerHeight = BUBBLE_TEXT_PADDING_TOP + contentHeight + BUBBLE_TEXT_PADDING_BOTTOM;
        int middleSectionCount = Math.max(1, class_3532.method_15386(totalInnerHeight / 16.0F));
        return BUBBLE_TOP_DRAW_HEIGHT + middleSectionCount * BUBBLE_MIDDLE_DRAW_HEIGHT + BUBBLE_BOTTOM_DRAW_HEIGHT;
    }

    private static class_2960 relationTexture(NpcRelationTier tier) {
        return switch (tier) {
            case HOSTILE -> RELATION_ENEMY;
            case UNFRIENDLY -> RELATION_SUSPICIOUS;
            case FRIENDLY -> RELATION_FRIEND;
            case TRUSTED -> RELATION_ALLY;
            case NEUTRAL -> RELATION_NEUTRAL;
        };
    }

    /**
     * Positive values get a plus sign: 5 shows as "+5", 0 as "0" and -3 as "-3".
     */
    private static String formatRelationValue(int relation) {
        return relation > 0 ? "+" + relation : Integer.toString(relation);
    }

    private static boolean isHireDialogue(class_310 client) {
        return getTargetEntity(client) instanceof HireableUnitEntity;
    }

    /**
     * Hire button check in this order: a player is present, the roster has room, the definition
     * resolves, and reputation, religion, kingdom and house rules pass. Last comes the cost:
     * currency items are checked by total value, and other items by counting stacks across the
     * inventory.
     */
    private static boolean canHireDisplayedTroop(class_310 client) {
        class_1297 entity = getTargetEntity(client);
        if (!(entity instanceof HireableUnitEntity hireableUnit) || client.field_1724 == null) {
            return false;
        }

        if (!TroopRosterClientState.hasCapacityForOneMore()) {
            return false;
        }

        DynamicTroopDefinition definition = hireableUnit.getTroopDefinition();
        if (definition == null) {
            return false;
        }

        if (!definition.meetsReputationRequirement(CharacterSelectionClientState.getReputationTitle())) {
            return false;
        }
        if (!definition.meetsReligionRequirement(CharacterSelectionClientState.getSelectedReligionId())) {
            return false;
        }
        if (!definition.canBeHiredByKingdom(CharacterSelectionClientState.getSelectedKingdomId())) {
            return false;
        }
        if (!definition.meetsHouseRequirement(CharacterSelectionClientState.getSelectedOptionId())) {
            return false;
        }

        class_1792 costItem = GotTroops.resolveHireCostItem(definition);
        int costAmount = GotTroops.resolveHireCostAmount(definition);
        if (GotEconomy.isCurrency(costItem)) {
            return GotEconomy.hasCurrencyValue(client.field_1724, GotEconomy.priceValue(costItem, costAmount));
        }
        int count = 0;
        for (int slot = 0; slot < client.field_1724.method_31548().method_5439(); slot++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(slot);
            if (stack.method_31574(costItem)) {
                count += stack.method_7947();
            }
        }
        return count >= costAmount;
    }

    /**
     * Builds the hire requirement tooltip, only while the Hire button, which is always the first
     * option on a hire page, is disabled and hovered. Each line carries its own met flag, so
     * drawHireRequirementTooltip can mark unmet lines.
     */
    @Nullable
    private static HireRequirementTooltip getLockedHireTooltip(class_310 client,
                                                               DialogueLayout layout,
                                                               List<DialogueOption> options,
                                                               double scaledMouseX,
                                                               double scaledMouseY) {
        if (!isHireDialogue(client) || options.isEmpty()) {
            return null;
        }

        DialogueOption option = options.getFirst();
        if (option.enabled()) {
            return null;
        }

        int width = option.wide() ? OPTION_WIDE_WIDTH : OPTION_WIDTH;
        int height = OPTION_HEIGHT;
        int x = layout.optionsX() + (option.wide() ? 0 : ((layout.maxOptionWidth() - OPTION_WIDTH) / 2));
        int y = layout.optionsY();
        if (!isWithin(scaledMouseX, scaledMouseY, x, y, width, height)) {
            return null;
        }

        class_1297 entity = getTargetEntity(client);
        if (!(entity instanceof HireableUnitEntity hireableUnit) || client.field_1724 == null) {
            return null;
        }

        DynamicTroopDefinition definition = hireableUnit.getTroopDefinition();
        if (definition == null) {
            return null;
        }

        List<HireRequirementLine> lines = new ArrayList<>();
        lines.add(new HireRequirementLine("Requirements:", true, null, class_1799.field_8037));

        class_1792 costItem = GotTroops.resolveHireCostItem(definition);
        int costAmount = GotTroops.resolveHireCostAmount(definition);
        String costLabel = "  " + costAmount + " " + new class_1799(costItem).method_7964().getString();
        boolean canAffordCost = GotEconomy.isCurrency(costItem)
                ? GotEconomy.hasCurrencyValue(client.field_1724, GotEconomy.priceValue(costItem, costAmount))
                : inventoryCount(client, costItem) >= costAmount;
        lines.add(new HireRequirementLine(costLabel, canAffordCost, null, new class_1799(costItem)));
        if (definition.hasReputationRequirement()) {
            String label = definition.reputationRequirementLabel()
                    .replace("Requires ", "")
                    .replace("+ Title", " Title");
            lines.add(new HireRequirementLine(
                    label,
                    definition.meetsReputationRequirement(CharacterSelectionClientState.getReputationTitle()),
                    null,
                    class_1799.field_8037
            ));
        }
        if (definition.hasReligionRequirement()) {
            ReligionSelectionOption religionOption = GotReligionOptions.get(definition.requiredReligionId());
            String label = religionOption != null
                    ? religionOption.displayName() + " Religion"
                    : definition.religionRequirementLabel().replace("Requires ", "");
            class_2960 icon = religionOption != null ? religionOption.texture() : null;
            lines.add(new HireRequirementLine(
                    label,
                    definition.meetsReligionRequirement(CharacterSelectionClientState.getSelectedReligionId()),
                    icon,
                    class_1799.field_8037
            ));
        }
        // One line per disallowed kingdom. It is met unless that kingdom is the player's current
        // one. The label uses the character option's name, else the kingdom's name, else the raw
        // id.
        if (definition.hasDisallowedHireKingdoms()) {
            String selectedKingdomId = CharacterSelectionClientState.getSelectedKingdomId();
            for (String kingdomId : definition.disallowedHireKingdomIds()) {
                class_2960 kingdomIdentifier = class_2960.method_12829(kingdomId);
                CharacterSelectionOption kingdomOption = kingdomIdentifier == null ? null : GotCharacterOptions.getByKingdomId(kingdomIdentifier);
                Kingdom kingdom = kingdomIdentifier == null ? null : GotKingdoms.get(kingdomIdentifier);
                String kingdomName = kingdomOption != null && !kingdomOption.displayName().isBlank()
                        ? kingdomOption.displayName()
                        : kingdom != null && !kingdom.getName().isBlank() ? kingdom.getName() : kingdomId;
                String label = "Cannot be " + kingdomName;
                class_2960 icon = kingdomOption != null ? kingdomOption.texture() : null;
                lines.add(new HireRequirementLine(label, !kingdomId.equals(selectedKingdomId), icon, class_1799.field_8037));
            }
        }
        if (definition.hasHouseRequirement()) {
            CharacterSelectionOption houseOption = GotCharacterOptions.get(definition.requiredHouseId());
            String label = houseOption != null && !houseOption.houseDisplayName().isBlank()
                    ? houseOption.houseDisplayName()
                    : definition.houseRequirementLabel().replace("Requires ", "");
            class_2960 icon = houseOption != null ? houseOption.texture() : null;
            lines.add(new HireRequirementLine(
                    label,
                    definition.meetsHouseRequirement(CharacterSelectionClientState.getSelectedOptionId()),
                    icon,
                    class_1799.field_8037
            ));
        }

        return new HireRequirementTooltip(lines);
    }

    /**
     * Returns the tooltip of the first hovered button that has one, using the same row positions
     * as the drawing code.
     */
    @Nullable
    private static HireRequirementTooltip getOptionTooltip(DialogueLayout layout,
                                                           List<DialogueOption> options,
                                                           double scaledMouseX,
                                                           double scaledMouseY) {
        for (int index = 0; index < options.size(); index++) {
            DialogueOption option = options.get(index);
            if (option.tooltip() == null) {
                continue;
            }

            int width = option.wide() ? OPTION_WIDE_WIDTH : OPTION_WIDTH;
            int height = OPTION_HEIGHT;
            int x = layout.optionsX() + (option.wide() ? 0 : ((layout.maxOptionWidth() - OPTION_WIDTH) / 2));
            int y = layout.optionsY() + (index * (OPTION_HEIGHT + OPTION_GAP));
            if (isWithin(scaledMouseX, scaledMouseY, x, y, width, height)) {
                return option.tooltip();
            }
        }

        return null;
    }

    /**
     * The Charisma line is met at 36 or more, the strict > 35 test. The two response lines are
     * coloured by their prefixes rather than by the met flag.
     */
    private static HireRequirementTooltip buildValyrianClaimTooltip() {
        int charisma = CharacterSelectionClientState.getSkillPoints(SkillAttributeType.CHARISMA);
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine("Chance 1: Charisma 36+", charisma > 35, SkillAttributeType.CHARISMA.getIconTexture(), class_1799.field_8037),
                new HireRequirementLine("Response 1: Lord believes you", true, null, class_1799.field_8037),
                new HireRequirementLine("Response 2: Lord refuses proof", false, null, class_1799.field_8037)
        ));
    }

    private static HireRequirementTooltip buildGoldCostTooltip(int cost) {
        boolean owned = GotEconomy.hasLegacyGoldIngots(class_310.method_1551().field_1724, cost);
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine("Requires:", true, null, class_1799.field_8037),
                new HireRequirementLine("  " + GotEconomy.formatLegacyGoldIngots(cost), owned, null, GotEconomy.itemStackForLegacyGoldIngots(cost))
        ));
    }

    /**
     * Returns null when no cooldown remains, so a challenge locked for another reason shows no
     * tooltip.
     */
    @Nullable
    private static HireRequirementTooltip buildTitleChallengeCooldownTooltip() {
        if (currentTitleChallengeCooldownSeconds <= 0) {
            return null;
        }
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine("Cooldown " + formatCooldownLabel(currentTitleChallengeCooldownSeconds), false, null, class_1799.field_8037)
        ));
    }

    private static HireRequirementTooltip buildTourneyTooltip(String line) {
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine(line, true, null, class_1799.field_8037)
        ));
    }

    private static HireRequirementTooltip buildTourneyLockedTooltip() {
        String line = currentTourneyAttended ? "Already attempted this tourney." : "No tourney is hosted here today.";
        return new HireRequirementTooltip(List.of(
                new HireRequirementLine(line, false, null, class_1799.field_8037)
        ));
    }

    /**
     * Formats seconds as minutes:seconds, padded to two digits. 125 gives "02:05"; minutes are not
     * capped, so 3600 gives "60:00". Negative input is treated as 0.
     */
    private static String formatCooldownLabel(int totalSeconds) {
        int clamped = Math.max(0, totalSeconds);
        int minutes = clamped / 60;
        int seconds = clamped % 60;
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    /**
     * Title challenges are offered by lords who are not noble spouses, to players of LORD title or
     * above.
     */
    private static boolean shouldShowTitleChallengeOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        if (!(target instanceof AbstractKingdomNpcEntity npc)) {
            return false;
        }
        if (npc.getNpcRole() != KingdomNpcRole.LORD || npc.isNobleSpouse()) {
            return false;
        }
        ReputationTitle title = CharacterSelectionClientState.getReputationTitle();
        return title != null && title.isAtLeast(ReputationTitle.LORD);
    }

    private static boolean shouldShowTourneyOption(class_310 client) {
        class_1297 target = getTargetEntity(client);
        return target instanceof AbstractKingdomNpcEntity npc && npc.getNpcRole() == KingdomNpcRole.ARENA_MASTER;
    }

    /**
     * Draws a tooltip box next to the cursor, clamped inside the screen, at depth 600. Rows with
     * an item or texture icon reserve 13 extra pixels; an item icon wins when a row has both.
     * Lines starting with "Response 1:" or "Response 2:" get fixed colours, and all other lines
     * are coloured by whether they are met.
     */
    private static void drawHireRequirementTooltip(class_332 context,
                                                   class_310 client,
                                                   double scaledMouseX,
                                                   double scaledMouseY,
                                                   HireRequirementTooltip tooltip) {
        int iconSize = 9;
        int lineHeight = client.field_1772.field_2000 + 3;
        int padding = 6;
        int width = 0;
        for (HireRequirementLine line : tooltip.lines()) {
            int lineWidth = client.field_1772.method_1727(line.text());
            if (!line.itemIcon().method_7960() || line.textureIcon() != null) {
                lineWidth += iconSize + 4;
            }
            width = Math.max(width, lineWidth);
        }
        width += padding * 2;
        int height = (tooltip.lines().size() * lineHeight) + (padding * 2) - 1;
        int x = class_3532.method_15340((int) scaledMouseX + 12, 8, client.method_22683().method_4486() - width - 8);
        int y = class_3532.method_15340((int) scaledMouseY - height - 8, 8, client.method_22683().method_4502() - height - 8);

        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 600.0F);
        context.method_25294(x, y, x + width, y + height, 0xF0100010);
        context.method_49601(x, y, width, height, 0xFF505050);

        int lineY = y + padding;
        for (HireRequirementLine line : tooltip.lines()) {
            int lineX = x + padding;
            if (!line.itemIcon().method_7960()) {
                context.method_51427(line.itemIcon(), lineX, lineY - 2);
                lineX += iconSize + 4;
            } else if (line.textureIcon() != null) {
                context.method_25291(line.textureIcon(), lineX, lineY - 1, 0, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);
                lineX += iconSize + 4;
            }
            int color = line.text().startsWith("Response 1:")
                    ? 0xFF80FF80
                    : line.text().startsWith("Response 2:")
                            ? 0xFFFF8080
                            : line.met() ? 0xFFFFFFFF : 0xFFFF8080;
            context.method_27535(client.field_1772, class_2561.method_43470(line.text()), lineX, lineY, color);
            lineY += lineHeight;
        }
        context.method_51448().method_22909();
    }

    /**
     * One button. showDisabledOverlay set to false lets a disabled button look normal, which is
     * how label-only rows are drawn. actionData carries a route id for PLEDGE_ROUTE.
     */
    @Environment(EnvType.CLIENT)
    private record DialogueOption(String label,
                                  DialogueOptionAction action,
                                  boolean enabled,
                                  boolean showDisabledOverlay,
                                  @Nullable class_2960 iconTexture,
                                  boolean wide,
                                  @Nullable HireRequirementTooltip tooltip,
                                  @Nullable String actionData) {
        /**
         * Shorter constructors leave the tooltip, and the action data, null.
         */
        private DialogueOption(String label,
                               DialogueOptionAction action,
                               boolean enabled,
                               boolean showDisabledOverlay,
                               @Nullable class_2960 iconTexture,
                               boolean wide) {
            this(label, action, enabled, showDisabledOverlay, iconTexture, wide, null, null);
        }

        private DialogueOption(String label,
                               DialogueOptionAction action,
                               boolean enabled,
                               boolean showDisabledOverlay,
                               @Nullable class_2960 iconTexture,
                               boolean wide,
                               @Nullable HireRequirementTooltip tooltip) {
            this(label, action, enabled, showDisabledOverlay, iconTexture, wide, tooltip, null);
        }
    }

    /**
     * Actions a button can trigger; activateOption maps each to a page change, a request or a
     * close.
     */
    @Environment(EnvType.CLIENT)
    private enum DialogueOptionAction {
        NONE,
        CHAT_OPEN,
        CHAT_TALK,
        CHAT_INTIMIDATE,
        CHAT_CHALLENGE_FOR_TITLE,
        TOURNEY_OPEN,
        TOURNEY_EASY,
        TOURNEY_MEDIUM,
        TOURNEY_HARD,
        CHAT_COMPLIMENT,
        CHAT_FLIRT,
        CHAT_TRY_FOR_BABY,
        CHAT_MARRY,
        CHAT_DIVORCE,
        CHAT_TAKE_TO_PARTY,
        CHAT_ASK_TO_LEAVE,
        QUEST,
        QUEST_NEGOTIATE,
        QUEST_ACCEPT,
        QUEST_REJECT,
        QUEST_DELIVER,
        VALYRIAN_TARGARYEN_CLAIM,
        VALYRIAN_CONFIRM_IDENTITY,
        VALYRIAN_DELIVER_NEWS,
        VALYRIAN_DELIVER_DRAGON,
        ROBBER_ACCEPT,
        ROBBER_REJECT,
        BANDIT_ATTACK,
        BANDIT_NEGOTIATE,
        LOCKPICKING_LOST,
        LOCKPICKING_INTIMIDATE,
        LOCKPICKING_LIE,
        GATE_WALK_AWAY,
        GATE_BRIBE,
        PLEDGE,
        PLEDGE_KNIGHT,
        PLEDGE_HEDGE_KNIGHT,
        PLEDGE_PRIEST,
        PLEDGE_ROUTE,
        PLEDGE_COMPLETE_LORD_SIGIL,
        PLEDGE_CREATE_SIGIL,
        REVOKE_PLEDGE,
        REVOKE_PLEDGE_CONFIRM,
        VOYAGE,
        VOYAGE_CONFIRM,
        BLACKSMITH_UPGRADE,
        BLACKSMITH_UPGRADE_CONFIRM,
        TRADE,
        RETURN,
        KNIGHTHOOD,
        HIRE,
        SETTLER_ACCEPT,
        SETTLER_REJECT,
        EXIT
    }

    /**
     * One tooltip row. An empty item stack means no item icon; textureIcon is used only when
     * itemIcon is empty.
     */
    @Environment(EnvType.CLIENT)
    private record HireRequirementLine(String text,
                                       boolean met,
                                       @Nullable class_2960 textureIcon,
                                       class_1799 itemIcon) {
    }

	/**
	 * One logical line of text and item tokens; layout may split it into several drawn lines.
	 */
	@Environment(EnvType.CLIENT)
	private record BubbleLogicalLine(List<BubbleToken> tokens) {
		private static BubbleLogicalLine of(BubbleToken... tokens) {
			return new BubbleLogicalLine(List.of(tokens));
		}

		/**
		 * Same text-only counting as BubbleContent.visibleCharacterCount, summed per line.
		 */
		private int visibleCharacterCount() {
			int count = 0;
			for (BubbleToken token : this.tokens) {
				if (token.text() != null) {
					count += token.text().length();
				}
			}
			return count;
		}

		/**
		 * Lays out tokens glyph by glyph against the 224-pixel wrap width, breaking between any
		 * two characters rather than at word boundaries. Text tokens reveal only as many
		 * characters as the shared counter allows. A line is never broken before its first
		 * segment, so one overlong glyph or item still gets a line.
		 */
		private List<BubbleRenderLine> layout(class_310 client, int[] remainingCharacters) {
			List<BubbleRenderLine> lines = new ArrayList<>();
			MutableBubbleRenderLine currentLine = new MutableBubbleRenderLine();
			for (BubbleToken token : this.tokens) {
				// Items take 12 pixels and are not counted against the typewriter. An item shows
				// as soon as the text before it has fully appeared: after "It will cost you " (17
				// characters), the icon appears on the 17th tick.
				if (token.item() != null) {
					int itemWidth = 12;
					if (currentLine.width + itemWidth > BUBBLE_TEXT_WIDTH && !currentLine.segments.isEmpty()) {
						lines.add(currentLine.freeze());
						currentLine = new MutableBubbleRenderLine();
					}
					currentLine.addItem(token.item(), itemWidth);
					continue;
				}

				String text = token.text();
				// Takes what the counter allows from this token and subtracts it, so the next
				// token and the next line see less.
				int revealedLength = Math.min(text.length(), remainingCharacters[0]);
				String visibleText = text.substring(0, revealedLength);
				remainingCharacters[0] -= revealedLength;
				for (int index = 0; index < visibleText.length(); index++) {
					String glyph = String.valueOf(visibleText.charAt(index));
					int glyphWidth = client.field_1772.method_1727(glyph);
					if (currentLine.width + glyphWidth > BUBBLE_TEXT_WIDTH && !currentLine.segments.isEmpty()) {
						lines.add(currentLine.freeze());
						currentLine = new MutableBubbleRenderLine();
						// A space that would start a new line is dropped
						if (" ".equals(glyph)) {
							continue;
						}
					}
					currentLine.addText(glyph, glyphWidth);
				}
				// A partly revealed token ends this line's layout, so nothing after it, not even
				// an item, shows until the token finishes.
				if (revealedLength < text.length()) {
					break;
				}
			}
			if (!currentLine.segments.isEmpty()) {
				lines.add(currentLine.freeze());
			}
			return lines;
		}
	}

	/**
	 * Builder for one drawn line; width tracks the pixels used so far for wrapping.
	 */
	@Environment(EnvType.CLIENT)
	private static final class MutableBubbleRenderLine {
		private final List<BubbleRenderSegment> segments = new ArrayList<>();
		private int width;

		/**
		 * Consecutive glyphs are merged into the last text segment, so a line becomes one draw
		 * call per text run. An item segment breaks the run, and the next glyph starts a new
		 * segment.
		 */
		private void addText(String text, int width) {
			if (!this.segments.isEmpty()) {
				BubbleRenderSegment last = this.segments.getLast();
				if (last.item() == null) {
					this.segments.set(
							this.segments.size() - 1,
							new BubbleRenderSegment(last.text() + text, null, last.width() + width)
					);
					this.width += width;
					return;
				}
			}
			this.segments.add(new BubbleRenderSegment(text, null, width));
			this.width += width;
		}

		private void addItem(class_1792 item, int width) {
			this.segments.add(new BubbleRenderSegment("", item, width));
			this.width += width;
		}

		/**
		 * Snapshots the segments into an unmodifiable list for the finished line.
		 */
		private BubbleRenderLine freeze() {
			return new BubbleRenderLine(List.copyOf(this.segments));
		}
	}
}
