package trep.got.client.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.character.NpcAttributeProfile;
import trep.got.entity.AbstractDialogueHumanoidEntity;
import trep.got.network.BanditCampNegotiationResultPayload;
import trep.got.network.CastleMapPayload;
import trep.got.network.NpcChatResultPayload;
import trep.got.network.NpcDialogueRelationPayload;
import trep.got.registry.GotSounds;

@Environment(EnvType.CLIENT)
public final class DialogueSceneClientState {
    private static final class_2960 OPTION_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option.png");
    private static final class_2960 OPTION_WIDE_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option_wide.png");

    private static final class_2960 SHIP_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/ship.png");
    private static final class_2960 GALLEY_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/galley.png");
    private static final class_2960 CART_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/cart.png");
    private static final class_2960 CART_2HORSE_ITEM_TEXTURE = class_2960.method_60655("agob", "textures/item/cart_2horse.png");

    private static final class_2960 PAGE_BACKWARD_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_backward.png");
    private static final class_2960 PAGE_BACKWARD_HIGHLIGHTED_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_backward_highlighted.png");
    private static final class_2960 PAGE_FORWARD_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_forward.png");
    private static final class_2960 PAGE_FORWARD_HIGHLIGHTED_TEXTURE =
            class_2960.method_60655("minecraft", "textures/gui/sprites/recipe_book/page_forward_highlighted.png");

    private static final class_2960 CHAT_BUBBLE_TOP = class_2960.method_60655("agob", "textures/ui/chat_bubble_top.png");
    private static final class_2960 CHAT_BUBBLE_MIDDLE = class_2960.method_60655("agob", "textures/ui/chat_bubble_middle.png");
    private static final class_2960 CHAT_BUBBLE_BOTTOM = class_2960.method_60655("agob", "textures/ui/chat_bubble_bottom.png");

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
    private static final int OPTION_WIDTH = 64;
    private static final int OPTION_WIDE_WIDTH = 96;
    private static final int OPTION_HEIGHT = 16;
    private static final int OPTION_GAP = 4;
    private static final int OPTION_ICON_SIZE = 8;
    private static final int OPTION_ICON_GAP = 3;
    private static final int PAGE_ARROW_WIDTH = 12;
    private static final int PAGE_ARROW_HEIGHT = 17;
    private static final int PAGE_ARROW_GAP = 6;
    private static final int HUD_MARGIN_X = 28;
    private static final int HUD_MARGIN_Y = 56;
    private static final int PORTRAIT_Y_OFFSET = -16;
    private static final int BUBBLE_TOP_TEXTURE_WIDTH = 32;
    private static final int BUBBLE_BODY_TEXTURE_WIDTH = 128;
    private static final int BUBBLE_TOP_HEIGHT = 4;
    private static final int BUBBLE_MIDDLE_HEIGHT = 8;
    private static final int BUBBLE_BOTTOM_HEIGHT = 4;
    private static final int BUBBLE_SCALE = 2;
    /**
     * The bubble body is drawn at twice its texture size: 128 * 2 = 256 pixels wide, leaving 256 -
     * 2 * 16 = 224 pixels for text.
     */
    private static final int BUBBLE_WIDTH = BUBBLE_BODY_TEXTURE_WIDTH * BUBBLE_SCALE;
    private static final int BUBBLE_TOP_DRAW_HEIGHT = BUBBLE_TOP_HEIGHT * BUBBLE_SCALE;
    private static final int BUBBLE_MIDDLE_DRAW_HEIGHT = BUBBLE_MIDDLE_HEIGHT * BUBBLE_SCALE;
    private static final int BUBBLE_BOTTOM_DRAW_HEIGHT = BUBBLE_BOTTOM_HEIGHT * BUBBLE_SCALE;
    private static final int BUBBLE_TEXT_PADDING_X = 16;
    private static final int BUBBLE_TEXT_PADDING_TOP = 8;
    private static final int BUBBLE_TEXT_PADDING_BOTTOM = 8;
    private static final int BUBBLE_BOTTOM_MARGIN = 38;
    private static final int BUBBLE_X_OFFSET = -16;
    private static final int BUBBLE_ITEM_ICON_SIZE = 9;
    private static final int BUBBLE_ITEM_TEXT_GAP = 3;
    private static final int BUBBLE_TEXT_WIDTH = BUBBLE_WIDTH - (BUBBLE_TEXT_PADDING_X * 2);
    private static final int TYPEWRITER_TICKS_PER_CHARACTER = 1;
    private static final int TYPING_SOUND_INTERVAL_TICKS = 20;
    private static final int AUTO_CLOSE_DELAY_TICKS = 16;
    private static final float TYPING_SOUND_VOLUME = 0.55F;
    private static final float TYPING_SOUND_PITCH_MIN = 0.96F;
    private static final float TYPING_SOUND_PITCH_MAX = 1.04F;
    private static final double DIALOGUE_RANGE = 7.0D;
    private static final double FORCED_DIALOGUE_RANGE = 10.0D;
    /**
     * Typing sounds are picked from this array. lastTypingSoundIndex starts at -1, meaning no
     * sound has played yet.
     */
    private static final class_3414[] DIALOGUE_TYPING_SOUNDS = {
            GotSounds.DIALOGUE_WRITING_1,
            GotSounds.DIALOGUE_WRITING_2
    };

    @Environment(EnvType.CLIENT)
    private record DialogueLayout(int portraitX, int portraitY, int optionsX, int optionsY, int bubbleX, int bubbleY, int maxOptionWidth) {
    }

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
    private record VoyagePageState(List<CastleMapPayload.Entry> destinations, List<VoyageShipType> shipTypes,
            @Nullable VoyageSelection selection) {
        private boolean canCycleDestination() {
            // A null selection disables cycling even when there are several destinations.
            return selection != null && destinations.size() > 1;
        }

        private boolean canCycleShipType() {
            return selection != null && shipTypes.size() > 1;
        }

        @Nullable
        public VoyageSelection selection() {
            return selection;
        }
    }

    @Environment(EnvType.CLIENT)
    private record BubbleContent(List<BubbleLogicalLine> lines) {
        private static BubbleContent ofText(String text) {
            return ofLines(List.of(BubbleLogicalLine.of(BubbleToken.text(text))));
        }

        private static BubbleContent ofLines(List<BubbleLogicalLine> lines) {
            // The list is copied on construction, so later changes to the caller's list do not
            // affect the bubble.
            return new BubbleContent(List.copyOf(lines));
        }

        private int visibleCharacterCount() {
            int count = 0;
            for (BubbleLogicalLine line : lines) {
                count += line.visibleCharacterCount();
            }
            return count;
        }

        private List<BubbleRenderLine> layout(class_310 client, int visibleCharacters) {
            List<BubbleRenderLine> rendered = new ArrayList<>();
            // Shared budget of characters still to be shown across all lines.
            int[] remaining = {visibleCharacters};
            for (BubbleLogicalLine line : lines) {
                rendered.addAll(line.layout(client, remaining));
                if (remaining[0] <= 0) {
                    break;
                }
            }
            return rendered;
        }
    }
    private static final int REOPEN_COOLDOWN_TICKS = 12;

    private static boolean active;
    /**
     * A value of -1 means no target. Real entity ids are compared against it in the apply and
     * close methods.
     */
    private static int targetEntityId = -1;
    private static int sceneTicks;
    private static boolean cursorUnlockedByDialogue;
    private static int reopenCooldownTicks;
    private static int blockedEntityId = -1;
    private static boolean interactionLatch;
    private static BubbleContent activeBubbleContent = BubbleContent.ofText("");
    private static int responseStartedAtTick;
    private static int lastTypedCharacterCount;
    private static int nextTypingSoundTick;
    private static int lastTypingSoundIndex = -1;
    /**
     * A value of -1 means no automatic close is scheduled.
     */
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
    private DialogueSceneClientState() {
    }

    public static void initialize() {
        DialogueResponseRegistry.initialize();

        // This callback runs on both logical sides. Returning field_5811 lets normal interaction
        // continue, while field_5814 consumes the click.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only open dialogue for valid menu-driven humanoid NPCs.
            if (!world.method_8608()
                    || !(entity instanceof AbstractDialogueHumanoidEntity dialogueEntity)
                    || !dialogueEntity.supportsDialogueInteraction()) {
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
                // While the latch is held, the interaction is consumed. Otherwise holding the use
                // key would reopen the scene on every repeat right after it closes.
                return class_1269.field_5814;
            }

            // Do not allow reopening immediately after closing, also consume during cooldown to
            // prevent the same right-click from passing through to the entity behind the UI.
            if (reopenCooldownTicks > 0) {
                GotMod.LOGGER.info(
                        "Dialogue interaction blocked by cooldown: entityId={} blockedEntityId={} cooldownTicks={} active={} targetEntityId={}",
                        entity.method_5628(), blockedEntityId, reopenCooldownTicks, active, targetEntityId
                );
                // Both branches return the same result, so the cooldown consumes clicks on any
                // entity, not only the one whose scene just closed.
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
            start(entity);
            return class_1269.field_5814;
        });

        // Release the interaction latch once the use key is no longer held.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The player check keeps the latch in place while no player exists, for example
            // between worlds. The latch must be released before tick runs, so tick sees the
            // current state.
            if (interactionLatch && client.field_1724 != null && !client.field_1690.field_1904.method_1434()) {
                GotMod.LOGGER.info("Dialogue interaction latch released");
                interactionLatch = false;
            }

            tick(client);
        });
        HudRenderCallback.EVENT.register(DialogueSceneClientState::renderHud);
        // A disconnect clears the state with false, the same argument closeFromServer uses, unlike
        // a local close which passes true.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear(false));
    }

    public static boolean isActive() {
        return active;
    }

    public static void openFromServer(int entityId, NpcAttributeProfile attributes, class_310 client) {
        // Network handlers may run off the client thread, so all state changes are queued onto the
        // client thread. The entity lookup can fail if it has already unloaded, in which case
        // nothing opens.
        client.execute(() -> {
            if (client.field_1687 == null) {
                return;
            }

            class_1297 entity = client.field_1687.method_8469(entityId);
            if (entity == null) {
                return;
            }

            // Scenes opened by the server use start(entity, false, true), while a player click
            // uses start(entity, true, false). The attributes are assigned after start, so a reset
            // inside start cannot overwrite them.
            start(entity, false, true);
            // A null profile is replaced with EMPTY, so later reads never see null.
            currentNpcAttributes = attributes == null ? NpcAttributeProfile.EMPTY : attributes;
        });
    }

    public static void close() {
        GotMod.LOGGER.info("Dialogue close requested: active={} targetEntityId={}", active, targetEntityId);
        clear(true);
    }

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
            // The page and its resolving flag are set after start, so the scene opens directly on
            // this page instead of ROOT.
            updateBubbleContent(BubbleContent.ofText("What are you doing in here?"), true);
        });
    }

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

    public static void closeFromServer(int entityId, class_310 client) {
        client.execute(() -> {
            // A close for a different NPC, or one that arrives after the scene has ended, is
            // ignored. This keeps a stale packet from closing a newer scene.
            if (!active || targetEntityId != entityId) {
                return;
            }

            // This flag is set before clear, so anything clear or later ticks do can tell the
            // server ended the scene.
            serverForcedClose = true;
            clear(false);
        });
    }

    public static void applyBanditCampNegotiationResult(
            BanditCampNegotiationResultPayload payload,
            class_310 client
    ) {
        client.execute(() -> {
            // Results are dropped unless they are for the NPC currently shown. The same check
            // guards every apply method, so late packets cannot alter another scene.
            if (!active || payload.targetEntityId() != targetEntityId) {
                return;
            }

            currentPage = DialoguePage.QUEST_BANDIT_CAMP_RESULT;
            activeBubbleContent = BubbleContent.ofText(payload.success()
                    ? "Aye, fair enough. We'll take our business elsewhere. Return to the one who sent you and tell them the road is clear."
                    : "No bargains then. Draw steel.");
            // The bubble text is replaced directly here, not through showResponse, so the
            // typewriter counters must be reset by hand or the new text would appear partly typed.
            resetTypewriterState();
        });
    }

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
            // The relation-based greeting only replaces the opening while the player is still on
            // the root page. A relation update that arrives mid-conversation does not override the
            // current text.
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

            DialogueResponseType responseType = DialogueResponseType.byId(payload.responseTypeId());
            currentNpcRelationValue = payload.relation();
            currentNpcKingdomId = payload.kingdomId();
            currentDialogueContextId = payload.dialogueContextId();
            currentDialogueSubjectName = payload.dialogueSubjectName();
            currentPage = DialoguePage.CHAT_RESULT;
            // An unknown response id falls back to NEUTRAL instead of showing nothing.
            showResponse(responseType == null ? DialogueResponseType.NEUTRAL : responseType, payload.responseSeed(), true);
        });
    }

    public static boolean handleClick(double mouseX, double mouseY) {
        class_310 client = class_310.method_1551();
        if (!active || client.field_1724 == null) {
            return false;
        }

        // Mouse coordinates come in window pixels and are converted to GUI-scaled space, which is
        // where the layout and every hit box are defined.
        double scaledMouseX = getScaledMouseX(client, mouseX);
        double scaledMouseY = getScaledMouseY(client, mouseY);
        DialogueLayout layout = getLayout(client);
        List<DialogueOption> options = getOptions(client);
        if (currentPage == DialoguePage.VOYAGE_SELECT) {
            VoyagePageState voyageState = getVoyagePageState(client);
            // Arrows are only live when there is a selection and more than one choice. With a
            // single entry there is nothing to cycle, and the click falls through to the option
            // buttons.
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
                // The destination arrows line up with the second option row, one row pitch (20
                // pixels) below the ship-type arrows.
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

        if (currentPage == DialoguePage.BLACKSMITH_UPGRADE_SELECT) {
            // The return value is ignored here, and the upgrade arrows are hit-tested without a
            // guard like the voyage page's canCycle checks.
            getBlacksmithUpgradePageState(client);
            int leftArrowX = layout.optionsX() - PAGE_ARROW_WIDTH - PAGE_ARROW_GAP;
            // The right arrows sit past a wide button here, unlike the voyage page, so this offset
            // must match the blacksmith page's wide option width when it is drawn.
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

        for (int index = 0; index < options.size(); index++) {
            DialogueOption option = options.get(index);
            int buttonWidth = option.wide() ? OPTION_WIDE_WIDTH : OPTION_WIDTH;
            // Rows are stacked at a fixed pitch of OPTION_HEIGHT + OPTION_GAP = 20 pixels, so
            // option 2 starts 40 pixels below optionsY. The renderer must use the same pitch or
            // clicks will land on the wrong row.
            int optionY = layout.optionsY() + index * (OPTION_HEIGHT + OPTION_GAP);
            // Narrow buttons are centred inside the widest button's column; wide buttons start at
            // the column's left edge. With a 96-pixel column, a 64-pixel button is shifted right
            // by (96 - 64) / 2 = 16.
            int optionX = layout.optionsX() + (option.wide() ? 0 : (layout.maxOptionWidth() - OPTION_WIDTH) / 2);
            if (isWithin(scaledMouseX, scaledMouseY, optionX, optionY, buttonWidth, OPTION_HEIGHT)) {
                if (option.enabled()) {
                    activateOption(option);
                }
                // A click on a disabled option is still consumed, so it does not fall through to
                // whatever lies under the button.
                return true;
            }
        }

        // Any click while the dialogue is active is reported as handled, even one outside every
        // option and arrow, so it never reaches the world behind the scene.
        return true;
    }

    private static void start(class_1297 entity) {
        start(entity, true, false);
    }

}
