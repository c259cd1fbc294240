/*
 * Runs a client-side commander mode: a key toggles it on and opens a six-option radial wheel, and
 * the chosen orders are sent to the server as RequestCommander payloads. CHARGE and MOVE are only
 * armed by the wheel and wait for a right click, while FOLLOW_ME, HALT and RECALL are sent at once
 * and FORMATION only cycles the preview formation. All state is static and shared: the end-of-tick
 * callback recomputes the look target, ghost banner position and timers, and the HUD render, world
 * render and mouse handlers read those values. Ghost banners and translucent placeholder figures
 * preview where troops will stand. An order into a claim that is not the current raid or invasion
 * goes through a confirmation screen first. initialize must run once to register the callbacks,
 * and a disconnect resets everything through clear.
 */
package trep.got.client.commander;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1675;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2573;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5498;
import net.minecraft.class_5575;
import net.minecraft.class_761;
import net.minecraft.class_898;

import trep.got.client.castle.CastleInvasionClientState;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.claim.ClaimOutlineClientState;
import trep.got.client.registry.GotKeyBindings;
import trep.got.client.screen.CastleInvasionScreen;
import trep.got.client.screen.VillageRaidScreen;
import trep.got.client.troop.TroopRosterClientState;
import trep.got.client.village.VillageRaidClientState;
import trep.got.entity.AbstractKingdomHumanoidEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.PartyHorseEntity;
import trep.got.entity.PartyTroopEntity;
import trep.got.entity.WarPlaceholderEntity;
import trep.got.network.ClaimOutlinePayload;
import trep.got.network.RequestCommanderActionPayload;
import trep.got.network.RequestCommanderBlockTargetPayload;
import trep.got.network.RequestCommanderTargetPayload;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotEntities;
import trep.got.troop.CommanderActionType;
import trep.got.troop.DynamicTroopUnitType;
import trep.got.troop.GotTroops;
import trep.got.troop.PartyFormationType;

@Environment(EnvType.CLIENT)
public final class CommanderClientState {
    /**
     * Hover overlays are drawn over WHEEL_TEXTURE at the same origin and scale, so each one must
     * share the base texture's 148 by 125 size to line up.
     */
    private static final class_2960 WHEEL_TEXTURE = class_2960.method_60655("agob", "textures/ui/command/wheel.png");
    private static final class_2960 WHEEL_SELECT_1_TEXTURE = class_2960.method_60655("agob", "textures/ui/command/wheel_select_1.png");
    private static final class_2960 WHEEL_SELECT_2_TEXTURE = class_2960.method_60655("agob", "textures/ui/command/wheel_select_2.png");
    private static final class_2960 WHEEL_SELECT_3_TEXTURE = class_2960.method_60655("agob", "textures/ui/command/wheel_select_3.png");
    private static final class_2960 WHEEL_SELECT_4_TEXTURE = class_2960.method_60655("agob", "textures/ui/command/wheel_select_4.png");
    private static final class_2960 WHEEL_SELECT_5_TEXTURE = class_2960.method_60655("agob", "textures/ui/command/wheel_select_5.png");
    private static final class_2960 WHEEL_SELECT_6_TEXTURE = class_2960.method_60655("agob", "textures/ui/command/wheel_select_6.png");
    private static final class_2960 CHARGE_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/war_icon_charge.png");
    private static final class_2960 MOVE_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/war_icon_move.png");
    private static final class_2960 FORMATION_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/war_icon_formation.png");
    private static final class_2960 RECALL_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/war_icon_recall.png");
    private static final class_2960 FOLLOW_ME_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/war_icon_followme.png");
    private static final class_2960 HALT_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/war_icon_halt.png");
    /**
     * These dimensions define the texture space that holds each WheelOption center and polygon,
     * and the bounds that hoveredWheelOption checks before any polygon test.
     */
    private static final int WHEEL_TEXTURE_WIDTH = 148;
    private static final int WHEEL_TEXTURE_HEIGHT = 125;
    /**
     * This is the upper bound for the wheel scale. wheelLayout shrinks the wheel from this value
     * to fit the screen but never below 1.
     */
    private static final float WHEEL_BASE_SCALE = 2.0f;
    private static final int WHEEL_MARGIN = 16;
    private static final int OPTION_ICON_BASE_SIZE = 18;
    private static final int OPTION_TEXT_MAX_BASE_WIDTH = 38;
    private static final int HUD_PROMPT_GAP = 12;
    /**
     * This tick count serves both the post-order highlight (timedVisualTicks) and short status
     * labels (statusTicks), and it also debounces repeated RECALL presses.
     */
    private static final int TIMED_ACTIVE_TICKS = 10;
    private static final float GHOST_BANNER_ALPHA = 0.30f;
    private static final float GHOST_PLACEHOLDER_ALPHA = 0.22f;
    /**
     * The ghost banner raycast reaches this many blocks, while entity and gate targeting use the
     * longer COMMANDER_TARGET_REACH.
     */
    private static final double GHOST_BANNER_REACH = 32.0;
    private static final double COMMANDER_TARGET_REACH = 40.0;
    /**
     * This is the scoreboard team that updateTargetGlow creates on demand and assigns to the
     * looked-at target so its glow is tinted.
     */
    private static final String COMMANDER_TARGET_TEAM_NAME = "agob_commander_target";
    private static final int TARGET_PROMPT_COLOR = -24159;
    private static final int FORMATION_PROMPT_COLOR = -11413;
    private static final int CONFIRM_PROMPT_COLOR = -7558;
    /**
     * A single banner block entity is reused for every ghost-banner frame. Its cached state is
     * replaced before each draw, and the matrix translation places it in the world, so its own
     * position never changes.
     */
    private static final class_2573 GHOST_BANNER = new class_2573(class_2338.field_10980, class_2246.field_10154.method_9564());
    /**
     * playConfirmSound picks one of these by System.nanoTime modulo the array length, which varies
     * the confirmation sound between clicks.
     */
    private static final class_3414[] CONFIRM_SOUNDS = new class_3414[] {
            class_3417.field_15175,
            class_3417.field_19152,
            class_3417.field_14815
    };
    /**
     * Polygons are flat x,y pairs in wheel texture pixels and are tested by WheelOption.contains
     * in array order, so the first match wins. Order also controls the draw order in renderHud.
     */
    private static final WheelOption[] WHEEL_OPTIONS = new WheelOption[] {
            new WheelOption(CommanderActionType.CHARGE, WHEEL_SELECT_1_TEXTURE, 52, 27, new int[] {31, 14, 45, 7, 50, 5, 54, 5, 69, 12, 73, 14, 73, 39, 70, 41, 53, 49, 51, 49, 42, 45, 32, 40, 31, 39}),
            new WheelOption(CommanderActionType.MOVE, WHEEL_SELECT_2_TEXTURE, 95, 27, new int[] {75, 14, 76, 13, 78, 12, 93, 5, 97, 5, 102, 7, 116, 14, 116, 39, 115, 40, 95, 50, 77, 41, 75, 39}),
            new WheelOption(CommanderActionType.FORMATION, WHEEL_SELECT_3_TEXTURE, 117, 62, new int[] {94, 75, 96, 51, 117, 40, 118, 40, 123, 42, 137, 49, 138, 50, 138, 74, 137, 75, 123, 82, 118, 84, 115, 84}),
            new WheelOption(CommanderActionType.RECALL, WHEEL_SELECT_4_TEXTURE, 95, 98, new int[] {75, 87, 77, 85, 91, 78, 94, 77, 97, 77, 108, 82, 116, 86, 116, 110, 102, 117, 97, 119, 93, 119, 78, 112, 76, 111, 75, 110}),
            new WheelOption(CommanderActionType.FOLLOW_ME, WHEEL_SELECT_5_TEXTURE, 52, 98, new int[] {31, 86, 39, 82, 50, 77, 53, 77, 56, 78, 73, 85, 73, 110, 69, 112, 54, 119, 50, 119, 45, 117, 31, 110}),
            new WheelOption(CommanderActionType.HALT, WHEEL_SELECT_6_TEXTURE, 30, 62, new int[] {9, 50, 10, 49, 24, 42, 29, 40, 30, 40, 49, 50, 51, 52, 53, 75, 32, 84, 29, 84, 24, 82, 10, 75, 9, 74})
    };

    /**
     * Commander mode is on. tick flips this on each COMMANDER_MODE trigger, and every handler and
     * renderer bails out while it is false.
     */
    private static boolean active;
    /**
     * The wheel is shown and the cursor is kept unlocked. Arming an action or sending an order
     * closes it, and cycling the formation reopens it.
     */
    private static boolean wheelOpen;
    /**
     * Only armAction sets this, and it only ever sets CHARGE or MOVE. Right clicks confirm it, and
     * it selects the ghost preview and entity targeting.
     */
    private static CommanderActionType armedAction;
    /**
     * This action stays highlighted on the wheel for timedVisualTicks after an order, when nothing
     * is hovered or armed.
     */
    private static CommanderActionType timedVisualAction;
    private static int timedVisualTicks;
    /**
     * This is the block above the aimed ground, recomputed every tick while CHARGE or MOVE is
     * armed. It is null when the aim is invalid or no such action is armed.
     */
    private static class_2338 ghostBannerPos;
    /**
     * This pool of placeholder entities is reused across frames, grown or trimmed to the number of
     * formation slots, and emptied when no preview is shown.
     */
    private static final ArrayList<WarPlaceholderEntity> ghostPlaceholders = new ArrayList<>();
    /**
     * The chosen formation is sent in every action payload and drives the preview slots. FORMATION
     * advances it, and clear resets it to LINE.
     */
    private static PartyFormationType formationPreview = PartyFormationType.LINE;
    private static String statusLabel = "";
    private static int statusTicks;
    /**
     * This is set only when unlockCursor actually unlocked the cursor, so closeWheel and clear
     * re-lock it only in that case and leave a cursor freed by other code alone.
     */
    private static boolean cursorUnlockedByCommander;
    /**
     * This is the claim under ghostBannerPos. It sets the placeholder preview mode, and it decides
     * whether a location order first opens an invasion or raid screen.
     */
    private static ClaimOutlinePayload.Entry invasionPreviewClaim;
    /**
     * At most one of lookedTargetEntity and lookedTargetBlock is set, because a gate block is only
     * searched for when no entity is hit. Both are refreshed only while CHARGE is armed.
     */
    private static class_1297 lookedTargetEntity;
    private static class_2338 lookedTargetBlock;
    private static ClaimOutlinePayload.Entry lookedTargetClaim;
    /**
     * These three fields record the entity currently tinted by the commander team, plus its glow
     * flag and team before tinting, so clearTargetGlow can restore them.
     */
    private static class_1297 glowingTargetEntity;
    private static boolean glowingTargetWasGlowing;
    private static String glowingTargetPreviousTeamName;

    private CommanderClientState() {
    }

    public static void initialize() {
        // The tick runs at the end of each client tick, so key presses and look targets are
        // processed once per tick. Both renderers read what it leaves behind.
        ClientTickEvents.END_CLIENT_TICK.register(CommanderClientState::tick);
        // The tickDelta argument is ignored because the HUD draws only static textures and text.
        HudRenderCallback.EVENT.register((context, tickDelta) -> renderHud(context));
        WorldRenderEvents.AFTER_TRANSLUCENT.register(CommanderClientState::renderGhostBanner);
        // Disconnecting resets all state, including the glow team assignment and the cursor lock,
        // so nothing carries into the next world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
    }

    public static boolean isActive() {
        return active;
    }

    public static void close() {
        clear();
    }

    private static void tick(class_310 client) {
        // The toggle is handled before the guard below, so it still works while the wheel would
        // otherwise be skipped. Turning off runs clear, which also re-locks the cursor.
        while (GotKeyBindings.COMMANDER_MODE.method_1436()) {
            active = !active;
            playCommanderToggleSound(client);
            if (active) {
                wheelOpen = true;
                unlockCursor(client);
            } else {
                clear();
            }
        }

        // Inactive mode, a missing field_1724 or field_1687, or an open field_1755 stop the tick
        // here. In that case the target highlight is dropped, and the countdown timers pause until
        // play resumes.
        if (!active || client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            if (lookedTargetEntity != null || lookedTargetBlock != null || glowingTargetEntity != null) {
                lookedTargetEntity = null;
                lookedTargetBlock = null;
                lookedTargetClaim = null;
                clearTargetGlow(client);
            }
            return;
        }

        // Unlocking again every tick keeps the cursor free while the wheel is up, even if
        // something else re-locked it in between.
        if (wheelOpen) {
            unlockCursor(client);
        }
        if (!canTargetEntityOrGate(armedAction)) {
            lookedTargetEntity = null;
            lookedTargetBlock = null;
            lookedTargetClaim = null;
            clearTargetGlow(client);
        } else {
            updateLookTarget(client);
        }
        // The pre-decrement clears the highlight on the tenth tick after it was set. A value of 0
        // means no timer is running.
        if (timedVisualTicks > 0 && --timedVisualTicks <= 0) {
            timedVisualAction = null;
        }

        // Integer.MAX_VALUE marks a label that stays until replaced
        if (statusTicks > 0 && statusTicks != Integer.MAX_VALUE && --statusTicks <= 0) {
            statusLabel = "";
        }

        // This is recomputed every tick, so the preview follows the aim. The claim lookup then
        // depends on this fresh position.
        ghostBannerPos = showsGhostPreview(armedAction) ? resolveGhostBannerPos(client) : null;
        invasionPreviewClaim = ghostBannerPos != null ? ClaimOutlineClientState.getClaimAt(ghostBannerPos) : null;

        // Action keys are read last, so an order sent from a key sees this tick's ghost position
        // and look target.
        while (GotKeyBindings.COMMAND_CHARGE.method_1436()) {
            handleActionKey(client, CommanderActionType.CHARGE);
        }
        while (GotKeyBindings.COMMAND_MOVE.method_1436()) {
            handleActionKey(client, CommanderActionType.MOVE);
        }
        while (GotKeyBindings.COMMAND_FORMATION.method_1436()) {
            handleActionKey(client, CommanderActionType.FORMATION);
        }
        while (GotKeyBindings.COMMAND_RECALL.method_1436()) {
            handleActionKey(client, CommanderActionType.RECALL);
        }
        while (GotKeyBindings.COMMAND_FOLLOW_ME.method_1436()) {
            handleActionKey(client, CommanderActionType.FOLLOW_ME);
        }
        while (GotKeyBindings.COMMAND_HALT.method_1436()) {
            handleActionKey(client, CommanderActionType.HALT);
        }
    }

    /**
     * Keys and wheel clicks both land here. The action type decides whether the order is armed,
     * cycled, sent immediately, or sent as a recall.
     */
    private static void handleActionKey(class_310 client, CommanderActionType action) {
        // A second RECALL within TIMED_ACTIVE_TICKS of the first is ignored while its highlight is
        // still counting down, which stops repeated recall packets.
        if (action == CommanderActionType.RECALL && timedVisualAction == action && timedVisualTicks > 0) {
            return;
        }

        switch (action) {
            case CHARGE, MOVE -> armAction(client, action);
            case FORMATION -> cycleFormation(client);
            case FOLLOW_ME, HALT -> confirmImmediateAction(client, action);
            case RECALL -> {
                // RECALL carries no target, so class_2338.field_10980 fills the position slot. The
                // current formation id is still included.
                ClientPlayNetworking.send(new RequestCommanderActionPayload(action.id(), true, class_2338.field_10980, formationPreview.id()));
                closeWheel(client);
                timedVisualAction = action;
                timedVisualTicks = TIMED_ACTIVE_TICKS;
                armedAction = null;
                ghostBannerPos = null;
                statusLabel = "Troops recalled to player";
                statusTicks = TIMED_ACTIVE_TICKS;
                playConfirmSound(client);
            }
        }
    }

    /**
     * The label stays until replaced, because statusTicks is set to the Integer.MAX_VALUE
     * sentinel. The wheel closes so the player can aim and confirm with a right click.
     */
    private static void armAction(class_310 client, CommanderActionType action) {
        armedAction = action;
        statusLabel = action.displayName();
        statusTicks = Integer.MAX_VALUE;
        closeWheel(client);
        playConfirmSound(client);
    }

    /**
     * Cycling disarms any armed action and keeps the wheel open so the player can pick again. For
     * example, LINE becomes whatever LINE.next() returns, and that name is shown as a persistent
     * label.
     */
    private static void cycleFormation(class_310 client) {
        formationPreview = formationPreview.next();
        armedAction = null;
        ghostBannerPos = null;
        statusLabel = formationPreview.displayName();
        statusTicks = Integer.MAX_VALUE;
        wheelOpen = true;
        unlockCursor(client);
        playConfirmSound(client);
    }

    /**
     * The aimed block hit within GHOST_BANNER_REACH becomes the base. The result is the position
     * above it, and only if the base's shape fails method_1110 and the space above passes both
     * method_26215 and method_15769.
     */
    private static class_2338 resolveGhostBannerPos(class_310 client) {
        class_1297 cameraEntity = client.method_1560();
        if (cameraEntity == null) {
            return null;
        }

        class_239 hitResult = cameraEntity.method_5745(GHOST_BANNER_REACH, 1.0f, false);
        if (!(hitResult instanceof class_3965 blockHitResult) || blockHitResult.method_17783() != class_239.class_240.field_1332) {
            return null;
        }

        class_2338 basePos = blockHitResult.method_17777();
        class_2338 bannerPos = basePos.method_10084();
        if (client.field_1687 == null) {
            return null;
        }

        // Without this check, the banner could sit on blocks whose shape reports empty through
        // method_1110.
        if (client.field_1687.method_8320(basePos).method_26220(client.field_1687, basePos).method_1110()) {
            return null;
        }
        if (!client.field_1687.method_8320(bannerPos).method_26215() || !client.field_1687.method_8316(bannerPos).method_15769()) {
            return null;
        }

        // The position returned is method_10062 of the cell above, not the hit block, so the
        // banner stands on top of the ground.
        return bannerPos.method_10062();
    }

    /**
     * The HUD is skipped while inactive and also when method_31044 returns class_5498.field_26666.
     * Prompts stack downward under the wheel, or start 48 pixels below the screen centre when it
     * is closed.
     */
    private static void renderHud(class_332 context) {
        class_310 client = class_310.method_1551();
        if (!active || client.field_1724 == null || client.field_1690.method_31044() == class_5498.field_26666) {
            return;
        }

        class_327 textRenderer = client.field_1772;
        WheelLayout layout = wheelLayout(context);
        if (wheelOpen) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            WheelOption hovered = hoveredWheelOption(client, layout);
            // Hover wins. Otherwise the armed action is lit, or for TIMED_ACTIVE_TICKS after an
            // order the action that was just sent.
            WheelOption highlighted = hovered != null ? hovered : optionForAction(armedAction != null ? armedAction : timedVisualAction);
            drawScaledTexture(context, WHEEL_TEXTURE, layout.x(), layout.y(), layout.scale(), WHEEL_TEXTURE_WIDTH, WHEEL_TEXTURE_HEIGHT);
            if (highlighted != null) {
                drawScaledTexture(context, highlighted.hoverTexture(), layout.x(), layout.y(), layout.scale(), WHEEL_TEXTURE_WIDTH, WHEEL_TEXTURE_HEIGHT);
            }
            for (WheelOption option : WHEEL_OPTIONS) {
                renderWheelOption(context, textRenderer, layout, option, option == highlighted);
            }
            RenderSystem.disableBlend();
        }

        // With the wheel open, prompts start HUD_PROMPT_GAP below it. In a 427 by 240 space the
        // layout has y 16 and height 172, so the first prompt sits at 200.
        int promptY = wheelOpen
                ? layout.y() + layout.height() + HUD_PROMPT_GAP
                : context.method_51443() / 2 + 48;

        if (!statusLabel.isBlank()) {
            context.method_27534(textRenderer, class_2561.method_43470(statusLabel), context.method_51421() / 2, promptY, CONFIRM_PROMPT_COLOR);
            promptY += HUD_PROMPT_GAP;
        }
        // A right-click hint is shown only while CHARGE or MOVE is armed. The RECALL test can
        // never match here because RECALL is never armed.
        if (armedAction != null && armedAction != CommanderActionType.RECALL) {
            context.method_27534(textRenderer, class_2561.method_43470("RIGHT CLICK TO CONFIRM"), context.method_51421() / 2, promptY, FORMATION_PROMPT_COLOR);
            promptY += HUD_PROMPT_GAP;
        }
        // This prompt appears only for CHARGE. It reads Target Gate when a gate block is aimed and
        // Target when an entity is aimed.
        if (canTargetEntityOrGate(armedAction) && (lookedTargetEntity != null || lookedTargetBlock != null)) {
            context.method_27534(textRenderer, class_2561.method_43470(lookedTargetBlock != null ? "Target Gate" : "Target"), context.method_51421() / 2, promptY, TARGET_PROMPT_COLOR);
        }
    }

    /**
     * Option centres are in wheel texture pixels and are scaled into screen space. The icon is
     * held at OPTION_ICON_BASE_SIZE or more: at scale 1.376 it becomes 25 pixels and is drawn 21
     * pixels above the centre, with the label 7 below it.
     */
    private static void renderWheelOption(class_332 context, class_327 textRenderer, WheelLayout layout, WheelOption option, boolean highlighted) {
        int centerX = layout.x() + Math.round(option.centerX() * layout.scale());
        int centerY = layout.y() + Math.round(option.centerY() * layout.scale());
        int iconSize = Math.max(OPTION_ICON_BASE_SIZE, Math.round(OPTION_ICON_BASE_SIZE * layout.scale()));
        int iconY = centerY - Math.round(15.0f * layout.scale());
        // Icon textures are 32 by 32, so scaling by iconSize / 32 maps them to iconSize. For
        // example, 25 / 32 gives 0.78125.
        drawScaledTexture(context, iconTextureFor(option.action()), centerX - (iconSize / 2), iconY, iconSize / 32.0f, 32, 32);

        int textColor = highlighted ? 0xFFFFFFFF : 0xFFEDE2C3;
        drawCenteredScaledText(context, textRenderer, option.action().displayName(), centerX, centerY + Math.round(5.0f * layout.scale()), OPTION_TEXT_MAX_BASE_WIDTH * layout.scale(), textColor, 0.72f * layout.scale());
    }

    /**
     * The text uses preferredScale unless it would exceed maxWidth. At scale 1.376 the preferred
     * value is about 0.99 and the limit is 52.3, so a 70-pixel label shrinks to about 0.75.
     */
    private static void drawCenteredScaledText(class_332 context, class_327 textRenderer, String text, int centerX, int y, float maxWidth, int color, float preferredScale) {
        // Clamping the width to at least 1 keeps the maxWidth / width division finite for empty
        // text.
        int width = Math.max(1, textRenderer.method_1727(text));
        float scale = Math.min(preferredScale, maxWidth / width);
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        // The text is drawn at minus half its unscaled width inside the scaled matrix, so it stays
        // centred on centerX whatever the scale.
        context.method_27535(textRenderer, class_2561.method_43470(text), -width / 2, 0, color);
        context.method_51448().method_22909();
    }

    /**
     * The whole texture is drawn at its own size at the local origin, so one push, translate and
     * scale places and sizes it. Popping afterwards restores the matrix for the next draw.
     */
    private static void drawScaledTexture(class_332 context, class_2960 texture, int x, int y, float scale, int textureWidth, int textureHeight) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_25291(texture, 0, 0, 0, 0.0f, 0.0f, textureWidth, textureHeight, textureWidth, textureHeight);
        context.method_51448().method_22909();
    }

    /**
     * The world renderer draws the ghost banner and placeholders only when a ghost position
     * exists, and empties the placeholder pool otherwise. It then draws the gate outline and calls
     * method_22993 once on the shared consumers after everything is queued.
     */
    private static void renderGhostBanner(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (!active || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        class_4587 matrices = context.matrixStack();
        if (matrices == null) {
            return;
        }

        class_4597.class_4598 consumers = client.method_22940().method_23000();
        RenderSystem.enableBlend();
        if (ghostBannerPos != null) {
            // Wrapping the consumers scales the alpha of every vertex color to 30 percent, which
            // makes the banner translucent.
            class_4597 alphaConsumers = new AlphaVertexConsumerProvider(consumers, GHOST_BANNER_ALPHA);
            matrices.method_22903();
            // The matrices are camera-relative, so the block position minus the camera position
            // moves the banner from GHOST_BANNER's fixed spot to the aimed cell.
            matrices.method_22904(
                    ghostBannerPos.method_10263() - context.camera().method_19326().field_1352,
                    ghostBannerPos.method_10264() - context.camera().method_19326().field_1351,
                    ghostBannerPos.method_10260() - context.camera().method_19326().field_1350);
            // The banner's state is reset each frame with a rotation taken from the player's yaw,
            // so the ghost turns as the player looks around.
            GHOST_BANNER.method_31664(class_2246.field_10154.method_9564()
                    .method_11657(class_2741.field_12532, bannerRotation(client.field_1724.method_36454())));
            // 15728880 is full brightness
            client.method_31975().method_23077(GHOST_BANNER, matrices, alphaConsumers, 15728880, class_4608.field_21444);
            matrices.method_22909();
            renderGhostPlaceholders(client, context, matrices, consumers);
        } else {
            ghostPlaceholders.clear();
        }

        renderGateTargetOutline(client, context, matrices, consumers);
        RenderSystem.disableBlend();
        consumers.method_22993();
    }

    /**
     * The outline is drawn only while a gate block is targeted. Translating by the negated camera
     * position lets the box use absolute block coordinates.
     */
    private static void renderGateTargetOutline(class_310 client, WorldRenderContext context, class_4587 matrices, class_4597.class_4598 consumers) {
        if (lookedTargetBlock == null || client.field_1687 == null) {
            return;
        }

        class_4588 lines = consumers.getBuffer(class_1921.method_23594());
        matrices.method_22903();
        matrices.method_22904(
                -context.camera().method_19326().field_1352,
                -context.camera().method_19326().field_1351,
                -context.camera().method_19326().field_1350);
        class_761.method_22982(matrices, lines, new class_238(lookedTargetBlock), 0.95f, 0.25f, 0.15f, 0.95f);
        matrices.method_22909();
    }

    /**
     * Placeholders are drawn at each formation slot returned by previewSlots. The pool is resized
     * to the slot count first, so index i always pairs slot i with the same reused entity.
     */
    private static void renderGhostPlaceholders(class_310 client, WorldRenderContext context, class_4587 matrices, class_4597.class_4598 consumers) {
        if (ghostBannerPos == null || client.field_1687 == null || client.field_1724 == null) {
            ghostPlaceholders.clear();
            return;
        }

        List<class_2338> previewSlots = previewSlots(client);
        if (previewSlots.isEmpty()) {
            ghostPlaceholders.clear();
            return;
        }

        // Surplus entries are removed and missing ones are created. For example, a pool of 5 with
        // 3 slots keeps the first 3, and a pool of 3 with 5 slots adds 2.
        while (ghostPlaceholders.size() < previewSlots.size()) {
            ghostPlaceholders.add(new WarPlaceholderEntity(GotEntities.WAR_PLACEHOLDER, client.field_1687));
        }
        if (ghostPlaceholders.size() > previewSlots.size()) {
            ghostPlaceholders.subList(previewSlots.size(), ghostPlaceholders.size()).clear();
        }

        class_898 renderDispatcher = client.method_1561();
        // Placeholders use a lower alpha scale (0.22) than the banner (0.30), so figures read as
        // fainter than the marker.
        class_4597 alphaConsumers = new AlphaVertexConsumerProvider(consumers, GHOST_PLACEHOLDER_ALPHA);
        // Every placeholder faces the same yaw, snapped to 45-degree steps, so the preview does
        // not jitter as the player turns slightly.
        float previewYaw = quantizedPreviewYaw(client.field_1724.method_36454());

        for (int index = 0; index < previewSlots.size(); index++) {
            class_2338 slot = previewSlots.get(index);
            WarPlaceholderEntity placeholder = ghostPlaceholders.get(index);
            double renderX = slot.method_10263() + 0.5D;
            double renderY = slot.method_10264();
            double renderZ = slot.method_10260() + 0.5D;
            // method_5808 and the following field writes give the same position and angle values
            // every frame, so nothing held over from an earlier frame is drawn.
            placeholder.method_5808(renderX, renderY, renderZ, previewYaw, 0.0f);
            placeholder.field_6014 = renderX;
            placeholder.field_6036 = renderY;
            placeholder.field_5969 = renderZ;
            placeholder.method_5636(previewYaw);
            placeholder.method_5847(previewYaw);
            placeholder.field_6220 = previewYaw;
            placeholder.field_6259 = previewYaw;
            placeholder.field_5982 = previewYaw;
            placeholder.method_36457(0.0f);
            placeholder.field_6004 = 0.0f;
            placeholder.field_6251 = 0.0f;
            placeholder.field_6279 = 0;
            placeholder.field_42108.method_48567(0.0f);
            placeholder.field_6012 = client.field_1724.field_6012;
            // The preview mode follows the claim under the banner: NORMAL with no claim, RAID for
            // the player's own kingdom, INVADE otherwise.
            placeholder.setPreviewMode(previewModeForClaim(invasionPreviewClaim));

            matrices.method_22903();
            renderDispatcher.method_3954(
                    placeholder,
                    renderX - context.camera().method_19326().field_1352,
                    renderY - context.camera().method_19326().field_1351,
                    renderZ - context.camera().method_19326().field_1350,
                    placeholder.method_36454(),
                    context.tickCounter().method_60637(false),
                    matrices,
                    alphaConsumers,
                    class_761.method_23794(client.field_1687, slot));
            matrices.method_22909();
        }
    }

    /**
     * Yaw is mapped into 16 banner steps. Yaw 0 gives 8.5 and yaw 180 gives 16.5 before
     * method_15375, and floorMod folds any result, negatives and 16 included, into 0 to 15.
     */
    private static int bannerRotation(float yaw) {
        return Math.floorMod(class_3532.method_15375((yaw + 180.0f) * 16.0f / 360.0f + 0.5f), 16);
    }

    /**
     * Yaw is snapped to the nearest multiple of 45. For example, 100 becomes 90, minus 30 becomes
     * minus 45, and 22.5 rounds up to 45.
     */
    private static float quantizedPreviewYaw(float yaw) {
        return Math.round(yaw / 45.0f) * 45.0f;
    }

    /**
     * This builds the list of unit types to place, then asks GotTroops for slots around the ghost
     * banner using the player's yaw and formationPreview. An empty list or a missing ghost
     * position yields no slots.
     */
    private static List<class_2338> previewSlots(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null || ghostBannerPos == null) {
            return List.of();
        }

        UUID ownerUuid = client.field_1724.method_5667();
        // Troops and companions are gathered within 512 blocks horizontally and 128 vertically of
        // the player's box.
        class_238 searchBox = client.field_1724.method_5829().method_1009(512.0, 128.0, 512.0);
        List<PartyTroopEntity> deployedTroops = new ArrayList<>(client.field_1687.method_18023(
                class_5575.method_31795(PartyTroopEntity.class),
                searchBox,
                troop -> troop.method_5805() && ownerUuid.equals(troop.getOwnerUuid())));
        // A companion counts only if it is alive, is a marriage party companion, and is married to
        // this player, compared by UUID string.
        List<AbstractKingdomNpcEntity> companions = new ArrayList<>(client.field_1687.method_18023(
                class_5575.method_31795(AbstractKingdomNpcEntity.class),
                searchBox,
                npc -> npc.method_5805() && npc.isMarriagePartyCompanion() && ownerUuid.toString().equals(npc.getMarriedPlayerUuid())));
        if (deployedTroops.isEmpty()) {
            deployedTroops = new ArrayList<>(client.field_1687.method_18023(
                    class_5575.method_31795(PartyTroopEntity.class),
                    searchBox,
                    class_1309::method_5805));
        }

        List<DynamicTroopUnitType> unitTypes;
        if (!deployedTroops.isEmpty() || !companions.isEmpty()) {
            // Troops are ordered by formation group, with missing definitions last through
            // Integer.MAX_VALUE, then by unit id. Each is mapped to its unit type, and a missing
            // definition becomes MELEE.
            unitTypes = deployedTroops.stream()
                    .sorted(Comparator.comparingInt((PartyTroopEntity troop) -> troop.getTroopDefinition() == null
                            ? Integer.MAX_VALUE
                            : GotTroops.formationGroupIndex(troop.getTroopDefinition().unitType()))
                            .thenComparingInt(PartyTroopEntity::getUnitId))
                    .map(troop -> troop.getTroopDefinition() == null ? DynamicTroopUnitType.MELEE : troop.getTroopDefinition().unitType())
                    .collect(Collectors.toCollection(ArrayList::new));
            // Companions are appended as MELEE after the troops, so they take the last slots.
            for (int index = 0; index < companions.size(); index++) {
                unitTypes.add(DynamicTroopUnitType.MELEE);
            }
        } else {
            // With nothing deployed, the client roster counts are used instead, so the preview
            // still shows the party size before any troop is in the world.
            unitTypes = unitTypesFromRoster();
        }

        if (unitTypes.isEmpty()) {
            return List.of();
        }

        return GotTroops.calculateFormationSlotsForUnitTypes(client.field_1687, class_243.method_24955(ghostBannerPos), client.field_1724.method_36454(), unitTypes, formationPreview, false);
    }

    /**
     * Types are listed in the fixed order MELEE, ARCHER, CAVALRY. For example, 2 melee, 1 archer
     * and 0 cavalry give MELEE, MELEE, ARCHER.
     */
    private static List<DynamicTroopUnitType> unitTypesFromRoster() {
        ArrayList<DynamicTroopUnitType> unitTypes = new ArrayList<>();
        addUnitTypes(unitTypes, DynamicTroopUnitType.MELEE, TroopRosterClientState.getCountByUnitType(DynamicTroopUnitType.MELEE));
        addUnitTypes(unitTypes, DynamicTroopUnitType.ARCHER, TroopRosterClientState.getCountByUnitType(DynamicTroopUnitType.ARCHER));
        addUnitTypes(unitTypes, DynamicTroopUnitType.CAVALRY, TroopRosterClientState.getCountByUnitType(DynamicTroopUnitType.CAVALRY));
        return unitTypes;
    }

    /**
     * A zero or negative count adds nothing, because the loop body never runs.
     */
    private static void addUnitTypes(List<DynamicTroopUnitType> unitTypes, DynamicTroopUnitType unitType, int count) {
        for (int index = 0; index < count; index++) {
            unitTypes.add(unitType);
        }
    }

    /**
     * Everything is reset to its starting value. The glow team is restored first, and the cursor
     * is re-locked only if this class unlocked it and no field_1755 is open.
     */
    private static void clear() {
        class_310 client = class_310.method_1551();
        active = false;
        wheelOpen = false;
        armedAction = null;
        timedVisualAction = null;
        timedVisualTicks = 0;
        ghostBannerPos = null;
        ghostPlaceholders.clear();
        formationPreview = PartyFormationType.LINE;
        statusLabel = "";
        statusTicks = 0;
        invasionPreviewClaim = null;
        lookedTargetEntity = null;
        lookedTargetBlock = null;
        lookedTargetClaim = null;
        clearTargetGlow(client);
        if (cursorUnlockedByCommander && client.field_1755 == null) {
            client.field_1729.method_1612();
        }
        cursorUnlockedByCommander = false;
    }

    /**
     * The click is not taken (returns false) while inactive or blocked. With nothing armed, it is
     * taken only while the wheel is open. Otherwise an aimed CHARGE target wins over the ghost
     * location, and an armed action always takes the click.
     */
    public static boolean handleRightClick() {
        class_310 client = class_310.method_1551();
        if (!active || client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            return false;
        }

        if (armedAction == null) {
            return wheelOpen;
        }
        // An entity or gate target takes priority, so CHARGE at a looked-at enemy sends a target
        // order instead of a location order.
        if (canTargetEntityOrGate(armedAction) && (lookedTargetEntity != null || lookedTargetBlock != null)) {
            return confirmLookTarget(client);
        }
        if (usesGhostLocation(armedAction)) {
            confirmLocationAction(client, armedAction);
            return true;
        }
        return true;
    }

    /**
     * Left clicks are handled only while the wheel is open. Any click inside those conditions
     * returns true, even off the options, and a hit option goes through the same path as its key.
     */
    public static boolean handleLeftClick(double rawMouseX, double rawMouseY) {
        class_310 client = class_310.method_1551();
        if (!active || !wheelOpen || client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            return false;
        }

        // Without a draw context, the layout is rebuilt from method_4486 and method_4502, the same
        // values scaledMouseX and scaledMouseY divide into, so the hit test matches the drawn
        // wheel.
        WheelLayout layout = wheelLayout(client.method_22683().method_4486(), client.method_22683().method_4502());
        WheelOption option = hoveredWheelOption(client, layout, rawMouseX, rawMouseY);
        if (option != null) {
            handleActionKey(client, option.action());
        }
        return true;
    }

    /**
     * The current target fields are copied into locals first, because the confirm action may run
     * later from an invasion screen, after tick has replaced those fields.
     */
    private static boolean confirmLookTarget(class_310 client) {
        class_1297 target = lookedTargetEntity;
        class_2338 targetBlock = lookedTargetBlock;
        ClaimOutlinePayload.Entry claim = lookedTargetClaim;
        Runnable confirm = () -> {
            // The null check sits inside the Runnable because it may run after a screen closes,
            // when field_1724 can have changed.
            if (client.field_1724 == null) {
                return;
            }
            if (target != null) {
                ClientPlayNetworking.send(new RequestCommanderTargetPayload(target.method_5628(), client.field_1724.method_36454()));
                statusLabel = "Target assigned";
            } else if (targetBlock != null) {
                ClientPlayNetworking.send(new RequestCommanderBlockTargetPayload(targetBlock, client.field_1724.method_36454()));
                statusLabel = "Gate target assigned";
            }
            // Target orders light the CHARGE option, since only an armed CHARGE can reach this
            // path.
            timedVisualAction = CommanderActionType.CHARGE;
            timedVisualTicks = TIMED_ACTIVE_TICKS;
            armedAction = null;
            ghostBannerPos = null;
            statusTicks = TIMED_ACTIVE_TICKS;
            playConfirmSound(client);
        };

        // A target inside a claim that is not already the active raid or invasion opens the
        // matching screen with confirm as its callback, so nothing is sent unless the player
        // confirms there.
        if (claim != null && !isActiveInvasionTarget(claim)) {
            openInvasionScreen(claim, client.field_1755, confirm);
            return true;
        }

        confirm.run();
        return true;
    }

    /**
     * Without valid ground, a short hint is shown and the action stays armed, so the player can
     * re-aim and click again.
     */
    private static void confirmLocationAction(class_310 client, CommanderActionType action) {
        if (ghostBannerPos == null) {
            statusLabel = "Aim at valid ground";
            statusTicks = TIMED_ACTIVE_TICKS;
            return;
        }

        if (action != CommanderActionType.FORMATION && invasionPreviewClaim != null && !isActiveInvasionTarget(invasionPreviewClaim)) {
            openInvasionScreen(invasionPreviewClaim, client.field_1755, () -> sendLocationAction(client, action, ghostBannerPos));
            return;
        }

        sendLocationAction(client, action, ghostBannerPos);
    }

    /**
     * FORMATION orders are labelled with the formation name, and other orders with the action
     * name. completeAction then clears the armed action and the preview.
     */
    private static void sendLocationAction(class_310 client, CommanderActionType action, class_2338 targetPos) {
        ClientPlayNetworking.send(new RequestCommanderActionPayload(action.id(), true, targetPos, formationPreview.id()));
        completeAction(client, action, action == CommanderActionType.FORMATION ? formationPreview.displayName() : action.displayName());
    }

    /**
     * These orders need no target, so class_2338.field_10980 fills the position slot just as in
     * RECALL.
     */
    private static void confirmImmediateAction(class_310 client, CommanderActionType action) {
        ClientPlayNetworking.send(new RequestCommanderActionPayload(action.id(), true, class_2338.field_10980, formationPreview.id()));
        completeAction(client, action, action == CommanderActionType.FOLLOW_ME ? "Troops following" : "Troops halted");
    }

    /**
     * This shared tail for sent orders closes the wheel, disarms, clears the ghost, and shows the
     * label and highlight for TIMED_ACTIVE_TICKS.
     */
    private static void completeAction(class_310 client, CommanderActionType action, String label) {
        closeWheel(client);
        timedVisualAction = action;
        timedVisualTicks = TIMED_ACTIVE_TICKS;
        armedAction = null;
        ghostBannerPos = null;
        statusLabel = label;
        statusTicks = TIMED_ACTIVE_TICKS;
        playConfirmSound(client);
    }

    /**
     * The cursor is re-locked only if this class unlocked it and no field_1755 is open, so a
     * screen such as the invasion dialog keeps its cursor.
     */
    private static void closeWheel(class_310 client) {
        wheelOpen = false;
        if (cursorUnlockedByCommander && client != null && client.field_1755 == null) {
            client.field_1729.method_1612();
        }
        cursorUnlockedByCommander = false;
    }

    private static WheelLayout wheelLayout(class_332 context) {
        return wheelLayout(context.method_51421(), context.method_51443());
    }

    /**
     * Scale is limited by width, height (with 36 extra pixels for prompts) and WHEEL_BASE_SCALE,
     * then clamped to 1 to 2. In 427 by 240 the result is scale 1.376, size 204 by 172, and
     * top-left 111, 16.
     */
    private static WheelLayout wheelLayout(int screenWidth, int screenHeight) {
        float maxScaleX = (screenWidth - (WHEEL_MARGIN * 2.0f)) / WHEEL_TEXTURE_WIDTH;
        float maxScaleY = (screenHeight - (WHEEL_MARGIN * 2.0f) - 36.0f) / WHEEL_TEXTURE_HEIGHT;
        float scale = class_3532.method_15363(Math.min(WHEEL_BASE_SCALE, Math.min(maxScaleX, maxScaleY)), 1.0f, WHEEL_BASE_SCALE);
        int width = Math.round(WHEEL_TEXTURE_WIDTH * scale);
        int height = Math.round(WHEEL_TEXTURE_HEIGHT * scale);
        // The wheel is centred horizontally and raised 18 pixels above centre, but never above
        // WHEEL_MARGIN.
        return new WheelLayout((screenWidth - width) / 2, Math.max(WHEEL_MARGIN, ((screenHeight - height) / 2) - 18), width, height, scale);
    }

    private static WheelOption hoveredWheelOption(class_310 client, WheelLayout layout) {
        return hoveredWheelOption(client, layout, client.field_1729.method_1603(), client.field_1729.method_1604());
    }

    /**
     * Mouse coordinates are rescaled to layout units, then moved into wheel texture pixels. For
     * example, x 200 with layout x 111 and scale 1.376 gives local x of about 64.7, which is then
     * tested against the polygons.
     */
    private static WheelOption hoveredWheelOption(class_310 client, WheelLayout layout, double rawMouseX, double rawMouseY) {
        double mouseX = scaledMouseX(client, rawMouseX);
        double mouseY = scaledMouseY(client, rawMouseY);
        double localX = (mouseX - layout.x()) / layout.scale();
        double localY = (mouseY - layout.y()) / layout.scale();
        // Points outside the texture rectangle return null without any polygon test.
        if (localX < 0.0 || localY < 0.0 || localX >= WHEEL_TEXTURE_WIDTH || localY >= WHEEL_TEXTURE_HEIGHT) {
            return null;
        }

        for (WheelOption option : WHEEL_OPTIONS) {
            if (option.contains(localX, localY)) {
                return option;
            }
        }
        return null;
    }

    /**
     * The raw x is multiplied by method_4486 over method_4480. For example, raw 400 with values
     * 427 and 854 gives 200.
     */
    private static double scaledMouseX(class_310 client, double rawMouseX) {
        return rawMouseX * client.method_22683().method_4486() / client.method_22683().method_4480();
    }

    private static double scaledMouseY(class_310 client, double rawMouseY) {
        return rawMouseY * client.method_22683().method_4502() / client.method_22683().method_4507();
    }

    /**
     * This finds the wheel entry for an action so renderHud can highlight it. A null action, or
     * one without an entry, yields null.
     */
    private static WheelOption optionForAction(CommanderActionType action) {
        if (action == null) {
            return null;
        }
        for (WheelOption option : WHEEL_OPTIONS) {
            if (option.action() == action) {
                return option;
            }
        }
        return null;
    }

    /**
     * CHARGE and MOVE are the only actions confirmed at a ghost location.
     */
    private static boolean usesGhostLocation(CommanderActionType action) {
        return action == CommanderActionType.CHARGE || action == CommanderActionType.MOVE;
    }

    /**
     * The ghost banner and placeholders are computed only for these two actions.
     */
    private static boolean showsGhostPreview(CommanderActionType action) {
        return action == CommanderActionType.CHARGE || action == CommanderActionType.MOVE;
    }

    /**
     * Only CHARGE may target an entity or a gate. tick, renderHud and handleRightClick all gate on
     * this check.
     */
    private static boolean canTargetEntityOrGate(CommanderActionType action) {
        return action == CommanderActionType.CHARGE;
    }

    /**
     * The cursor is unlocked only while it is locked, and re-locked only by the code that
     * unlocked it.
     */
    private static void unlockCursor(class_310 client) {
        if (client == null || (cursorUnlockedByCommander && !client.field_1729.method_1613())) {
            return;
        }
        // The flag is set after unlocking, so the matching re-lock in closeWheel or clear knows
        // this class owns the unlock.
        client.field_1729.method_1610();
        cursorUnlockedByCommander = true;
    }

    /**
     * An entity is looked for first, and a gate only when no entity is hit. The claim then comes
     * from whichever was found. The glow always follows the entity result, so a gate target
     * removes any tint.
     */
    private static void updateLookTarget(class_310 client) {
        class_1297 newTarget = resolveLookTarget(client);
        class_2338 newBlockTarget = newTarget == null ? resolveGateTarget(client) : null;
        ClaimOutlinePayload.Entry claim = newTarget != null ? resolveTargetClaim(newTarget) : resolveTargetClaim(newBlockTarget);
        lookedTargetEntity = newTarget;
        lookedTargetBlock = newBlockTarget;
        lookedTargetClaim = claim;
        updateTargetGlow(client, newTarget);
    }

    private static class_1297 resolveLookTarget(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return null;
        }

        // The ray runs COMMANDER_TARGET_REACH blocks from method_5836 along the look direction. A
        // block hit first caps how far an entity may be.
        class_243 start = client.field_1724.method_5836(1.0f);
        class_243 direction = client.field_1724.method_5828(1.0f);
        class_243 end = start.method_1019(direction.method_1021(COMMANDER_TARGET_REACH));
        class_239 blockHitResult = client.field_1724.method_5745(COMMANDER_TARGET_REACH, 1.0f, false);
        // Entities behind the first solid block are out of reach
        double maxEntityDistanceSq = COMMANDER_TARGET_REACH * COMMANDER_TARGET_REACH;
        // The cap is squared to match the squared distance. For example, a wall 10 blocks away
        // gives a limit of 100, so an entity 12 blocks away is ignored.
        if (blockHitResult != null && blockHitResult.method_17783() == class_239.class_240.field_1332) {
            maxEntityDistanceSq = start.method_1025(blockHitResult.method_17784());
        }

        // The player's box is stretched along the whole ray and padded by 1.5, so candidates
        // anywhere along the ray are included.
        class_238 searchBox = client.field_1724.method_5829()
                .method_18804(direction.method_1021(COMMANDER_TARGET_REACH))
                .method_1014(1.5);
        class_3966 entityHitResult = class_1675.method_18075(
                client.field_1724,
                start,
                end,
                searchBox,
                candidate -> candidate.method_5805()
                        && candidate != client.field_1724,
                maxEntityDistanceSq);
        if (entityHitResult == null) {
            return null;
        }

        class_1297 entity = entityHitResult.method_17782();
        // class_1531 instances and the player are rejected even after the hit. The player's own
        // troops, horses and companions are rejected next, so the player cannot target their own
        // party.
        if (entity == null || !entity.method_5805() || entity == client.field_1724 || entity instanceof class_1531) {
            return null;
        }
        if (isOwnUnitEntity(client, entity)) {
            return null;
        }
        return entity;
    }

    /**
     * Kingdom humanoids with a castle id are resolved by that id first, then by the entity's
     * current position. Other entities, or a blank castle, give no claim.
     */
    private static ClaimOutlinePayload.Entry resolveTargetClaim(class_1297 entity) {
        if (!(entity instanceof AbstractKingdomHumanoidEntity kingdomHumanoid) || kingdomHumanoid.got$getCastle().isBlank()) {
            return null;
        }
        ClaimOutlinePayload.Entry claim = ClaimOutlineClientState.getClaimById(kingdomHumanoid.got$getCastle());
        if (claim != null) {
            return claim;
        }
        return ClaimOutlineClientState.getClaimAt(entity.method_24515());
    }

    private static ClaimOutlinePayload.Entry resolveTargetClaim(class_2338 pos) {
        return pos == null ? null : ClaimOutlineClientState.getClaimAt(pos);
    }

    /**
     * A gate target is the block hit within COMMANDER_TARGET_REACH from the camera entity, and
     * only when that block is a GATE_FENCE.
     */
    private static class_2338 resolveGateTarget(class_310 client) {
        class_1297 cameraEntity = client.method_1560();
        if (cameraEntity == null || client.field_1687 == null) {
            return null;
        }

        class_239 hitResult = cameraEntity.method_5745(COMMANDER_TARGET_REACH, 1.0f, false);
        if (!(hitResult instanceof class_3965 blockHitResult) || blockHitResult.method_17783() != class_239.class_240.field_1332) {
            return null;
        }

        class_2338 pos = blockHitResult.method_17777();
        return client.field_1687.method_8320(pos).method_27852(GotBlocks.GATE_FENCE) ? pos.method_10062() : null;
    }

    /**
     * A horse counts as the player's own if method_6139 matches the player, or if any passenger is
     * a troop owned by the player.
     */
    private static boolean isOwnUnitEntity(class_310 client, class_1297 entity) {
        if (client.field_1724 == null) {
            return false;
        }

        UUID playerUuid = client.field_1724.method_5667();
        if (entity instanceof PartyTroopEntity troop) {
            return playerUuid.equals(troop.getOwnerUuid());
        }
        if (entity instanceof PartyHorseEntity horse) {
            if (playerUuid.equals(horse.method_6139())) {
                return true;
            }
            for (class_1297 passenger : horse.method_5685()) {
                if (passenger instanceof PartyTroopEntity passengerTroop && playerUuid.equals(passengerTroop.getOwnerUuid())) {
                    return true;
                }
            }
            return false;
        }
        if (entity instanceof AbstractKingdomNpcEntity npc) {
            return npc.isMarriagePartyCompanion() && playerUuid.toString().equals(npc.getMarriedPlayerUuid());
        }
        return false;
    }

    /**
     * Repeating the same target returns early, so the team and glow saved on the first call are
     * kept and the scoreboard is not rewritten every tick.
     */
    private static void updateTargetGlow(class_310 client, class_1297 target) {
        if (glowingTargetEntity == target) {
            return;
        }

        clearTargetGlow(client);
        if (client.field_1687 == null || target == null) {
            return;
        }

        // A red team gives the glow outline its color; the previous team is restored later
        class_269 scoreboard = client.field_1687.method_8428();
        // The team is created once per scoreboard with class_124.field_1061 as its color, then
        // reused for later targets.
        class_268 team = scoreboard.method_1153(COMMANDER_TARGET_TEAM_NAME);
        if (team == null) {
            team = scoreboard.method_1171(COMMANDER_TARGET_TEAM_NAME);
            team.method_1141(class_124.field_1061);
        }
        String scoreHolder = target.method_5820();
        class_268 currentTeam = scoreboard.method_1164(scoreHolder);
        // The previous team and glow flag must be read before the assignment below changes them.
        // Otherwise clearTargetGlow would restore the commander team and a forced glow.
        glowingTargetPreviousTeamName = currentTeam == null ? null : currentTeam.method_1197();
        glowingTargetWasGlowing = target.method_5851();
        scoreboard.method_1172(scoreHolder, team);
        target.method_5834(true);
        glowingTargetEntity = target;
    }

    /**
     * With no world or no tinted entity, only the saved fields are reset. Otherwise the holder is
     * detached with method_1195, re-added to its saved team if that team still exists, and given
     * back its original glow flag.
     */
    private static void clearTargetGlow(class_310 client) {
        if (client == null || client.field_1687 == null || glowingTargetEntity == null) {
            glowingTargetEntity = null;
            glowingTargetWasGlowing = false;
            glowingTargetPreviousTeamName = null;
            return;
        }

        class_269 scoreboard = client.field_1687.method_8428();
        String scoreHolder = glowingTargetEntity.method_5820();
        scoreboard.method_1195(scoreHolder);
        if (glowingTargetPreviousTeamName != null) {
            class_268 previousTeam = scoreboard.method_1153(glowingTargetPreviousTeamName);
            if (previousTeam != null) {
                scoreboard.method_1172(scoreHolder, previousTeam);
            }
        }
        glowingTargetEntity.method_5834(glowingTargetWasGlowing);
        glowingTargetEntity = null;
        glowingTargetWasGlowing = false;
        glowingTargetPreviousTeamName = null;
    }

    /**
     * A claim owned by the selected kingdom shows RAID, and any other claim shows INVADE. A blank
     * selected kingdom never matches, so every claim then shows INVADE.
     */
    private static WarPlaceholderEntity.PreviewMode previewModeForClaim(ClaimOutlinePayload.Entry claim) {
        if (claim == null) {
            return WarPlaceholderEntity.PreviewMode.NORMAL;
        }
        String playerKingdom = CharacterSelectionClientState.getSelectedKingdomId();
        if (!playerKingdom.isBlank() && playerKingdom.equals(claim.kingdomId())) {
            return WarPlaceholderEntity.PreviewMode.RAID;
        }
        return WarPlaceholderEntity.PreviewMode.INVADE;
    }

    /**
     * Claims whose tier is village are compared with the active village raid, and all other tiers
     * with the active castle invasion, both by id.
     */
    private static boolean isActiveInvasionTarget(ClaimOutlinePayload.Entry claim) {
        if (claim == null) {
            return false;
        }
        if ("village".equals(claim.tier())) {
            return VillageRaidClientState.isActive() && claim.id().equals(VillageRaidClientState.getVillageId());
        }
        return CastleInvasionClientState.isActive() && claim.id().equals(CastleInvasionClientState.getCastleId());
    }

    /**
     * This uses the same village or other split as isActiveInvasionTarget. The previous field_1755
     * is passed as parent, and onConfirm is handed to the screen, which decides when it runs.
     */
    private static void openInvasionScreen(ClaimOutlinePayload.Entry claim, class_437 parent, Runnable onConfirm) {
        if (claim == null) {
            return;
        }
        if ("village".equals(claim.tier())) {
            VillageRaidScreen.open(claim, parent, onConfirm);
        } else {
            CastleInvasionScreen.open(claim, parent, onConfirm);
        }
    }

    private static void playCommanderToggleSound(class_310 client) {
        if (client == null) {
            return;
        }
        client.method_1483().method_4873(class_1109.method_4758(class_3417.field_22463, 1.0f));
    }

    private static void playConfirmSound(class_310 client) {
        if (client == null) {
            return;
        }
        // floorMod keeps the index in 0 to 2 even when System.nanoTime is negative.
        int index = Math.floorMod(System.nanoTime(), CONFIRM_SOUNDS.length);
        client.method_1483().method_4873(class_1109.method_4758(CONFIRM_SOUNDS[index], 1.0f));
    }

    private static class_304 keyBindingFor(CommanderActionType action) {
        return switch (action) {
            case CHARGE -> GotKeyBindings.COMMAND_CHARGE;
            case MOVE -> GotKeyBindings.COMMAND_MOVE;
            case FORMATION -> GotKeyBindings.COMMAND_FORMATION;
            case FOLLOW_ME -> GotKeyBindings.COMMAND_FOLLOW_ME;
            case HALT -> GotKeyBindings.COMMAND_HALT;
            case RECALL -> GotKeyBindings.COMMAND_RECALL;
        };
    }

    private static String boundKeyLabel(class_304 keyBinding) {
        String translation = keyBinding.method_16007().getString();
        return translation.length() > 2 ? translation.substring(0, Math.min(3, translation.length())).toUpperCase() : translation.toUpperCase();
    }

    private static class_2960 iconTextureFor(CommanderActionType action) {
        return switch (action) {
            case CHARGE -> CHARGE_ICON_TEXTURE;
            case MOVE -> MOVE_ICON_TEXTURE;
            case FORMATION -> FORMATION_ICON_TEXTURE;
            case FOLLOW_ME -> FOLLOW_ME_ICON_TEXTURE;
            case HALT -> HALT_ICON_TEXTURE;
            case RECALL -> RECALL_ICON_TEXTURE;
        };
    }

    @Environment(EnvType.CLIENT)
    private record WheelLayout(int x, int y, int width, int height, float scale) {
    }

    @Environment(EnvType.CLIENT)
    private record WheelOption(CommanderActionType action, class_2960 hoverTexture, int centerX, int centerY, int[] polygon) {
        // Even-odd ray casting test against the option's outline in wheel texture space
        boolean contains(double x, double y) {
            boolean inside = false;
            int pointCount = polygon.length / 2;
            for (int i = 0, j = pointCount - 1; i < pointCount; j = i++) {
                double xi = polygon[i * 2];
                double yi = polygon[i * 2 + 1];
                double xj = polygon[j * 2];
                double yj = polygon[j * 2 + 1];
                // An edge counts only if it straddles the horizontal line through y. Because of
                // the short-circuit, yj minus yi is never zero when the division runs.
                boolean intersects = yi > y != yj > y
                        && x < (xj - xi) * (y - yi) / (yj - yi) + xi;
                if (intersects) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }

    @Environment(EnvType.CLIENT)
    private record AlphaVertexConsumerProvider(class_4597 delegate, float alphaScale) implements class_4597 {
        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return new AlphaVertexConsumer(delegate.getBuffer(layer), alphaScale);
        }
    }

    @Environment(EnvType.CLIENT)
    private record AlphaVertexConsumer(class_4588 delegate, float alphaScale) implements class_4588 {
        @Override
        public class_4588 method_22912(float x, float y, float z) {
            delegate.method_22912(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            // The alpha is scaled and clamped to 0 to 255. For example, 255 becomes 77 at 0.30 and
            // 56 at 0.22.
            delegate.method_1336(red, green, blue, Math.max(0, Math.min(255, Math.round(alpha * alphaScale))));
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            delegate.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            delegate.method_60796(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            delegate.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            delegate.method_22914(x, y, z);
            return this;
        }
    }
}
