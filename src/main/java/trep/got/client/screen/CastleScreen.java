/*
 * Shows a scaled, centered castle panel built from one OpenCastleScreenPayload, with owner,
 * kingdom, house, religion, tier and settler lines, storage and banner icon buttons, a five-slot
 * settlement level row and a kingdom-creation button. Clicks become network requests (open
 * storage, level up, remove a settler) or open other screens. The draw path and the click path
 * each recompute the same layout from resolveScale and ownerSettlementShift, so every hit test
 * must mirror the matching draw position. Upgrade requirements come from a fixed per-tier,
 * per-level table and are used for both tooltips and clickability. The only mutable state is
 * selectedSettlerId, which the settler panel updates.
 */
package trep.got.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.gui.PartyMenuPanelRenderer;
import trep.got.client.gui.SettlerMenuPanelRenderer;
import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.util.ClientTextureHelper;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.CastleMapPayload;
import trep.got.network.OpenCastleScreenPayload;
import trep.got.network.RequestCastleStoragePayload;
import trep.got.network.RequestRemoveSettlerPayload;
import trep.got.network.RequestSettlementLevelUpPayload;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotReligionOptions;
import trep.got.religion.ReligionSelectionOption;

/**
 * Client-only panel; every layout value below is in source pixels of the UI sheet and is turned
 * into screen pixels with scaled(value, scale).
 */
@Environment(EnvType.CLIENT)
public final class CastleScreen extends class_437 {
    private static final class_2960 UI_TEXTURE = class_2960.method_60655("agob", "textures/ui/castle_ui.png");
    private static final class_2960 BANNER_EDITOR_ICON = class_2960.method_60655("agob", "textures/ui/drawing/paint.png");
    /**
     * The sheet is 256x256, and this size is passed to each draw from UI_TEXTURE so u/v offsets
     * index into it.
     */
    private static final int TEXTURE_SIZE = 256;
    /**
     * The panel background is the 160x192 region at the top-left of the sheet; all centering and
     * scale math uses these two sizes.
     */
    private static final int UI_SOURCE_WIDTH = 160;
    private static final int UI_SOURCE_HEIGHT = 192;
    /**
     * Title and content boxes span source x 5..154, so text is clipped to 149 source pixels before
     * scaling.
     */
    private static final int TITLE_LEFT = 5;
    private static final int TITLE_RIGHT = 154;
    private static final int TITLE_Y = 10;
    private static final int CONTENT_LEFT = 5;
    private static final int CONTENT_RIGHT = 154;
    private static final int CONTENT_Y = 24;
    private static final int LINE_HEIGHT = 14;
    private static final int ICON_SIZE = 9;
    private static final int LINE_ICON_TEXT_GAP = 4;
    /**
     * Button art is 32 px square and is drawn at 0.55 (Math.round gives 18 px) or, when hovered,
     * 0.62 (20 px); the click box always stays 18 px.
     */
    private static final int STORAGE_BUTTON_SOURCE_SIZE = 32;
    private static final float STORAGE_BUTTON_SCALE = 0.55f;
    private static final float STORAGE_BUTTON_HOVER_SCALE = 0.62f;
    private static final int STORAGE_BUTTON_OUTER_GAP = 6;
    private static final int STORAGE_BUTTON_TOP_OFFSET = 4;
    /**
     * Level slots are 20 px cells at u=206; locked ones use the cell 48 px lower on the sheet.
     */
    private static final int LEVEL_SLOT_U = 206;
    private static final int LEVEL_SLOT_V = 142;
    private static final int LEVEL_SLOT_LOCKED_V = 190;
    private static final int LEVEL_SLOT_SIZE = 20;
    /**
     * Tier icons are 16 px cells in a column at u=176; each tier row sits 16 px lower, starting at
     * v=64.
     */
    private static final int TIER_ICON_U = 176;
    private static final int TIER_ICON_SIZE = 16;
    private static final int TIER_ICON_STEP_V = 16;
    /**
     * The level row starts 150 source px down and 30 across, with 5 px between the 20 px slots.
     */
    private static final int LEVEL_ROW_Y = 150;
    private static final int LEVEL_ROW_START_X = 30;
    private static final int LEVEL_ROW_GAP = 5;
    /**
     * For settlement owners the whole panel shifts 64 source px left to make room for the settler
     * panel on its right.
     */
    private static final int OWNER_SETTLEMENT_SHIFT_X = 64;
    private static final class_2960 DIALOGUE_OPTION_WIDE_TEXTURE =
            class_2960.method_60655("agob", "textures/ui/dialogue_option_wide.png");
    private static final class_2960 LOCKED_ENTRY = class_2960.method_60655("agob", "textures/ui/locked_entry.png");
    private static final int KINGDOM_CREATE_BUTTON_WIDTH = 96;
    private static final int KINGDOM_CREATE_BUTTON_HEIGHT = 16;
    private static final int KINGDOM_CREATE_BUTTON_GAP = 7;
    private static final int LOCKED_ICON_SIZE = 10;

    /**
     * Fixed snapshot from the payload; nothing here refreshes it, so new data needs a new screen
     * instance.
     */
    private final OpenCastleScreenPayload payload;
    private final @Nullable class_437 parent;
    /**
     * Empty until the settler panel returns a selection in the click handler; it is passed back to
     * the renderer on each draw.
     */
    private String selectedSettlerId = "";

    public CastleScreen(OpenCastleScreenPayload payload, @Nullable class_437 parent) {
        // The screen title is the castle name taken straight from the payload.
        super(class_2561.method_43470(payload.castleName()));
        this.payload = payload;
        this.parent = parent;
    }

    public static void open(OpenCastleScreenPayload payload, @Nullable class_437 parent) {
        // Builds a new screen and hands it to class_310.method_1551().method_1507, so each open
        // starts with an empty settler selection.
        class_310.method_1551().method_1507(new CastleScreen(payload, parent));
    }

    @Override
    public void method_25419() {
        // Switches field_22787 back to the parent, which may be null; the check skips this when
        // field_22787 is not set.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    protected void method_57734(float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background and the screen's widgets are drawn first so the panel sits on top of them.
        super.method_25394(context, mouseX, mouseY, delta);

        // Example: a 400x300 window gives scale min(2, 352/160=2.2, 252/192=1.3125) = 1.3125, a
        // 210 px wide panel and panelX (400-210)/2 = 95; an owner's panel moves another
        // round(64*1.3125)=84 left to x=11.
        float scale = this.resolveScale();
        int panelX = (this.field_22789 - Math.round(UI_SOURCE_WIDTH * scale)) / 2 - this.ownerSettlementShift();
        int panelY = (this.field_22790 - Math.round(UI_SOURCE_HEIGHT * scale)) / 2;

        // Push, translate and scale so the background can be drawn in source coordinates; the pop
        // restores the matrix so the text below uses plain screen coordinates at normal font size.
        context.method_51448().method_22903();
        context.method_51448().method_46416(panelX, panelY, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_25291(
                UI_TEXTURE,
                0,
                0,
                0,
                0.0f,
                0.0f,
                UI_SOURCE_WIDTH,
                UI_SOURCE_HEIGHT,
                TEXTURE_SIZE,
                TEXTURE_SIZE
        );
        context.method_51448().method_22909();

        // Title bounds are converted to screen pixels and the name is centered between them after
        // fitText clips it to that width.
        int titleLeft = panelX + scaled(TITLE_LEFT, scale);
        int titleRight = panelX + scaled(TITLE_RIGHT, scale);
        int titleWidth = titleRight - titleLeft;
        context.method_27534(
                this.field_22793,
                this.fitText(this.field_22793, this.payload.castleName(), titleWidth),
                titleLeft + titleWidth / 2,
                panelY + scaled(TITLE_Y, scale),
                0xFFF4E6C2
        );

        int contentX = panelX + scaled(CONTENT_LEFT, scale);
        int contentY = panelY + scaled(CONTENT_Y, scale);
        int contentWidth = scaled(CONTENT_RIGHT - CONTENT_LEFT, scale);

        // Each line moves down scaled(14); at scale 1.3125 that is 18 px.
        this.drawTextLine(context, class_2561.method_43470(this.ownerTitlePrefix() + fallback(this.payload.lordName(), "Unknown")), contentX, contentY, contentWidth);
        contentY += scaled(LINE_HEIGHT, scale);
        // Kingdom, house and religion lookups may each give null, and a null icon just leaves that
        // line as text.
        CharacterSelectionOption kingdomOption = this.resolveKingdomOption(this.payload.kingdomId());
        class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(this.payload.houseId(), this.payload.kingdomId());
        ReligionSelectionOption religionOption = this.resolveReligionOption(this.payload.religionId());
        // The kingdom icon prefers a dynamic kingdom's house texture and falls back to the static
        // option's texture.
        this.drawIconLine(context, this.kingdomIconFor(kingdomOption), fallback(this.payload.kingdomName(), "Unknown Kingdom"), contentX, contentY, contentWidth);
        contentY += scaled(LINE_HEIGHT, scale);
        this.drawIconLine(
                context,
                houseTexture,
                fallback(PlayerHouseRenderHelper.resolveDisplayName(this.payload.houseId(), this.payload.kingdomId()), "Unknown House"),
                contentX,
                contentY,
                contentWidth
        );
        contentY += scaled(LINE_HEIGHT, scale);
        this.drawIconLine(context, religionOption != null ? religionOption.texture() : null, fallback(this.payload.religionName(), "Unknown Religion"), contentX, contentY, contentWidth);
        contentY += scaled(LINE_HEIGHT, scale);
        this.drawTextLine(context, class_2561.method_43470(fallback(this.payload.tierName(), "Settlement")), contentX, contentY, contentWidth);
        // A negative settler capacity hides the settler count, the level row and the kingdom
        // button; hoveredSettlementLevelSlot makes the same check so the hidden row cannot be
        // clicked.
        if (this.payload.settlerCapacity() >= 0) {
            contentY += scaled(LINE_HEIGHT, scale);
            this.drawTextLine(context, class_2561.method_43470("Settlers " + this.payload.settlers() + "/" + this.payload.settlerCapacity()), contentX, contentY, contentWidth);
            // After a kingdom is founded the level row and the create button are not drawn, and
            // the click handler skips them on the same flag.
            if (!this.payload.foundedKingdom()) {
                this.drawSettlementLevelRow(context, panelX, panelY, scale, mouseX, mouseY);
                this.drawCreateKingdomButton(context, panelX, panelY, scale, mouseX, mouseY);
            }
        }

        // Each button checks its own permission flag and draws nothing when the flag is false.
        this.drawStorageButton(context, panelX, panelY, scale, mouseX, mouseY);
        this.drawBannerEditorButton(context, panelX, panelY, scale, mouseX, mouseY);
        if (this.payload.settlementOwner()) {
            // The settler panel starts 4 px right of the scaled panel edge; method_25402 rebuilds
            // this exact X for its hit test, so both must change together.
            int settlerPanelX = panelX + scaled(UI_SOURCE_WIDTH, scale) + 4;
            int settlerPanelY = panelY;
            SettlerMenuPanelRenderer.render(
                    context,
                    settlerPanelX,
                    settlerPanelY,
                    mouseX,
                    mouseY,
                    this.payload.settlerEntries(),
                    this.selectedSettlerId,
                    this.payload.settlers(),
                    this.payload.settlerCapacity()
            );
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; any other button goes straight to the superclass.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        // Hit tests run in a fixed order (storage, banner, level slot, create kingdom, settler
        // panel), and the first match consumes the click by returning true.
        if (this.payload.canAccessStorage() && this.isWithinStorageButton(mouseX, mouseY)) {
            ClientPlayNetworking.send(new RequestCastleStoragePayload(this.payload.castleId()));
            return true;
        }
        if (this.payload.canEditBanner() && this.isWithinBannerEditorButton(mouseX, mouseY)) {
            // The banner editor opens with the argument -1 and no parent from this screen.
            PlayerHouseSigilScreen.open(-1);
            return true;
        }
        if (!this.payload.foundedKingdom()) {
            // The slot number is 1..5, or -1 when no slot is hovered, and only the one slot
            // isClickableSettlementLevel accepts sends a request.
            int levelSlot = this.hoveredSettlementLevelSlot(mouseX, mouseY);
            if (levelSlot > 0 && this.isClickableSettlementLevel(levelSlot)) {
                // The request carries only the castle id, not the clicked level.
                ClientPlayNetworking.send(new RequestSettlementLevelUpPayload(this.payload.castleId()));
                return true;
            }
            // A click on the button is consumed even while it is locked, so it never reaches later
            // handlers; only an unlocked button opens the creation screen with this one as parent.
            if (this.isWithinCreateKingdomButton(mouseX, mouseY)) {
                if (this.canCreateKingdom()) {
                    KingdomCreationScreen.open(this.payload, this);
                }
                return true;
            }
        }
        if (this.payload.settlementOwner()) {
            float scale = this.resolveScale();
            // Same X as settlerPanelX in the draw pass: centered panel minus the owner shift plus
            // the scaled panel width plus 4.
            int panelX = (this.field_22789 - Math.round(UI_SOURCE_WIDTH * scale)) / 2 - this.ownerSettlementShift() + scaled(UI_SOURCE_WIDTH, scale) + 4;
            int panelY = (this.field_22790 - Math.round(UI_SOURCE_HEIGHT * scale)) / 2;
            if (SettlerMenuPanelRenderer.isWithinPanel(panelX, panelY, mouseX, mouseY)) {
                // A null result means the click was consumed; "remove:<id>" asks to dismiss a settler; anything else selects one.
                String result = SettlerMenuPanelRenderer.handleClick(panelX, panelY, mouseX, mouseY, this.payload.settlerEntries(), this.selectedSettlerId);
                if (result == null) {
                    return true;
                }
                if (result.startsWith("remove:")) {
                    // The settler id is everything after the "remove:" prefix; the selection is
                    // left as it was.
                    ClientPlayNetworking.send(new RequestRemoveSettlerPayload(
                            this.payload.castleId(),
                            result.substring("remove:".length())
                    ));
                    return true;
                }
                // Any other non-null result becomes the selection shown on the next draw.
                this.selectedSettlerId = result;
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    private void drawSettlementLevelRow(class_332 context, int panelX, int panelY, float scale, int mouseX, int mouseY) {
        // Slots map to levels 1..5; with settlementLevel 3, slots 1-3 are active and slot 4 is the
        // only one that can be clickable.
        for (int index = 0; index < 5; index++) {
            int level = index + 1;
            boolean active = index < this.payload.settlementLevel();
            boolean clickable = this.isClickableSettlementLevel(level);
            // Slot X is 30 + index*25 source px, so slots start at 30, 55, 80, 105 and 130 and the
            // last one ends at 150.
            int x = panelX + scaled(LEVEL_ROW_START_X + index * (LEVEL_SLOT_SIZE + LEVEL_ROW_GAP), scale);
            int y = panelY + scaled(LEVEL_ROW_Y, scale);
            // A clickable slot uses the unlocked cell even though its level is not reached yet.
            this.drawUiSlice(context, x, y, LEVEL_SLOT_SIZE, LEVEL_SLOT_SIZE, LEVEL_SLOT_U, active || clickable ? LEVEL_SLOT_V : LEVEL_SLOT_LOCKED_V, scale);
            // The icon row depends on the tier; player_settlement and any unknown tier fall to 0,
            // so v is 64, while settlement, lordship and capital use 80, 96 and 112.
            int iconV = switch (this.payload.settlementTierId()) {
                case "settlement" -> TIER_ICON_STEP_V;
                case "lordship" -> TIER_ICON_STEP_V * 2;
                case "capital" -> TIER_ICON_STEP_V * 3;
                default -> 0;
            };
            // Locked slots take the icon one 16 px column to the right of the active one.
            int iconU = active || clickable ? TIER_ICON_U : TIER_ICON_U + TIER_ICON_SIZE;
            // The icon is centered inside the slot; at scale 1 that is (20-16)/2 = 2 px in from
            // each side.
            int iconX = x + (scaled(LEVEL_SLOT_SIZE, scale) - scaled(TIER_ICON_SIZE, scale)) / 2;
            int iconY = y + (scaled(LEVEL_SLOT_SIZE, scale) - scaled(TIER_ICON_SIZE, scale)) / 2;
            this.drawUiSlice(context, iconX, iconY, TIER_ICON_SIZE, TIER_ICON_SIZE, iconU, 64 + iconV, scale);
            // The highlight appears only on a clickable slot, but every hovered slot shows its
            // tooltip.
            if (this.isWithin(mouseX, mouseY, x, y, scaled(LEVEL_SLOT_SIZE, scale), scaled(LEVEL_SLOT_SIZE, scale))) {
                if (clickable) {
                    context.method_25294(x + 1, y + 1, x + scaled(LEVEL_SLOT_SIZE, scale) - 1, y + scaled(LEVEL_SLOT_SIZE, scale) - 1, 0x3357CFFF);
                }
                context.method_51434(this.field_22793, this.levelTooltip(level, clickable), mouseX, mouseY);
            }
        }
    }

    private void drawCreateKingdomButton(class_332 context, int panelX, int panelY, float scale, int mouseX, int mouseY) {
        // Hidden unless the owner, tier and level checks in shouldShowCreateKingdomButton all
        // pass.
        if (!this.shouldShowCreateKingdomButton()) {
            return;
        }

        int x = createKingdomButtonX(panelX, scale);
        int y = createKingdomButtonY(panelY, scale);
        int width = scaled(KINGDOM_CREATE_BUTTON_WIDTH, scale);
        int height = scaled(KINGDOM_CREATE_BUTTON_HEIGHT, scale);
        boolean hovered = this.isWithin(mouseX, mouseY, x, y, width, height);
        // Visible and unlocked are separate: unlocked also needs one of three reputation titles.
        boolean unlocked = this.canCreateKingdom();

        context.method_25290(DIALOGUE_OPTION_WIDE_TEXTURE, x, y, 0.0f, 0.0f, width, height, width, height);
        // A locked button gets a dark overlay and a 10 px lock icon 5 source px from its left
        // edge, vertically centered.
        if (!unlocked) {
            context.method_25294(x, y, x + width, y + height, 0x99000000);
            int iconSize = scaled(LOCKED_ICON_SIZE, scale);
            context.method_25293(LOCKED_ENTRY, x + scaled(5, scale), y + (height - iconSize) / 2, iconSize, iconSize, 0.0f, 0.0f, LOCKED_ICON_SIZE, LOCKED_ICON_SIZE, LOCKED_ICON_SIZE, LOCKED_ICON_SIZE);
        } else if (hovered) {
            context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0x33FFFFFF);
        }

        context.method_27534(
                this.field_22793,
                class_2561.method_43470("Create Kingdom"),
                x + width / 2,
                y + scaled(4, scale),
                unlocked ? 0xFFFFFFFF : 0xFFA0A0A0
        );
        // The requirement tooltip only appears while the locked button is hovered.
        if (hovered && !unlocked) {
            context.method_51438(this.field_22793, class_2561.method_43470("Requires King, Magister, or Prophet"), mouseX, mouseY);
        }
    }

    /**
     * The tooltip for level N shows what reaching N needs, which is the upgrade from N-1; for
     * player_settlement level 5 it lists 5 settlers, 1 miner, 1 lumberjack and 1 farmer.
     */
    private List<class_2561> levelTooltip(int level, boolean clickable) {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43470("Level " + level));
        tooltip.add(class_2561.method_43470("Requirements:"));
        LevelRequirement requirement = this.requirementForDisplayedLevel(level);
        // A null requirement or one with no required settlers prints only "- None", and profession
        // lines appear only for counts above zero.
        if (requirement == null || requirement.requiredSettlers() <= 0) {
            tooltip.add(class_2561.method_43470("- None"));
        } else {
            tooltip.add(class_2561.method_43470("- " + requirement.requiredSettlers() + " settlers"));
            if (requirement.requiredMiners() > 0) {
                tooltip.add(class_2561.method_43470("- " + requirement.requiredMiners() + " miners"));
            }
            if (requirement.requiredLumberjacks() > 0) {
                tooltip.add(class_2561.method_43470("- " + requirement.requiredLumberjacks() + " lumberjacks"));
            }
            if (requirement.requiredFarmers() > 0) {
                tooltip.add(class_2561.method_43470("- " + requirement.requiredFarmers() + " farmers"));
            }
        }
        // For the level-5 slot of a tier with a next tier, the hint names it, such as "Click to
        // advance to Settlement"; otherwise it reads "Click to level up".
        if (clickable) {
            LevelRequirement currentRequirement = this.currentUpgradeRequirement();
            tooltip.add(class_2561.method_43470(currentRequirement != null && currentRequirement.nextTierName() != null
                    ? "Click to advance to " + currentRequirement.nextTierName()
                    : "Click to level up"));
        }
        return tooltip;
    }

    private int ownerSettlementShift() {
        // Non-owners have no settler panel, so their panel stays centered.
        if (!this.payload.settlementOwner()) {
            return 0;
        }
        return scaled(OWNER_SETTLEMENT_SHIFT_X, this.resolveScale());
    }

    private int hoveredSettlementLevelSlot(double mouseX, double mouseY) {
        // Mirrors the draw condition so hidden slots can never be hit.
        if (this.payload.settlerCapacity() < 0) {
            return -1;
        }

        float scale = this.resolveScale();
        int panelX = (this.field_22789 - Math.round(UI_SOURCE_WIDTH * scale)) / 2 - this.ownerSettlementShift();
        int panelY = (this.field_22790 - Math.round(UI_SOURCE_HEIGHT * scale)) / 2;
        // Uses the same slot geometry as drawSettlementLevelRow and returns the first slot under
        // the mouse as a 1-based level.
        for (int index = 0; index < 5; index++) {
            int x = panelX + scaled(LEVEL_ROW_START_X + index * (LEVEL_SLOT_SIZE + LEVEL_ROW_GAP), scale);
            int y = panelY + scaled(LEVEL_ROW_Y, scale);
            if (this.isWithin(mouseX, mouseY, x, y, scaled(LEVEL_SLOT_SIZE, scale), scaled(LEVEL_SLOT_SIZE, scale))) {
                return index + 1;
            }
        }

        return -1;
    }

    private boolean shouldShowCreateKingdomButton() {
        // Only an owner of an unfounded player_settlement at level 5 or higher sees the button.
        return this.payload.settlementOwner()
                && !this.payload.foundedKingdom()
                && "player_settlement".equals(this.payload.settlementTierId())
                && this.payload.settlementLevel() >= 5;
    }

    private boolean canCreateKingdom() {
        // The title comes from client state; KING, MAGISTER or PROPHET unlocks the button, and the
        // locked tooltip wording must match this list.
        ReputationTitle reputationTitle = CharacterSelectionClientState.getReputationTitle();
        return this.shouldShowCreateKingdomButton()
                && (reputationTitle == ReputationTitle.KING
                || reputationTitle == ReputationTitle.MAGISTER
                || reputationTitle == ReputationTitle.PROPHET);
    }

    private boolean isWithinCreateKingdomButton(double mouseX, double mouseY) {
        // A hidden button reports no hit, so a click in that area falls through to later handlers.
        if (!this.shouldShowCreateKingdomButton()) {
            return false;
        }

        float scale = this.resolveScale();
        int panelX = (this.field_22789 - Math.round(UI_SOURCE_WIDTH * scale)) / 2 - this.ownerSettlementShift();
        int panelY = (this.field_22790 - Math.round(UI_SOURCE_HEIGHT * scale)) / 2;
        return this.isWithin(
                mouseX,
                mouseY,
                createKingdomButtonX(panelX, scale),
                createKingdomButtonY(panelY, scale),
                scaled(KINGDOM_CREATE_BUTTON_WIDTH, scale),
                scaled(KINGDOM_CREATE_BUTTON_HEIGHT, scale)
        );
    }

    private static int createKingdomButtonX(int panelX, float scale) {
        // Centered in the panel: (160-96)/2 = 32 source px from the left.
        return panelX + scaled((UI_SOURCE_WIDTH - KINGDOM_CREATE_BUTTON_WIDTH) / 2, scale);
    }

    private static int createKingdomButtonY(int panelY, float scale) {
        // Placed 7 source px under the level row: 150 + 20 + 7 = 177.
        return panelY + scaled(LEVEL_ROW_Y + LEVEL_SLOT_SIZE + KINGDOM_CREATE_BUTTON_GAP, scale);
    }

    private boolean isClickableSettlementLevel(int level) {
        // Nothing is clickable after founding a kingdom, for non-owners, or while the current
        // upgrade's requirements are unmet.
        if (this.payload.foundedKingdom() || !this.payload.settlementOwner() || !this.canAdvanceCurrentSettlementLevel()) {
            return false;
        }
        if (this.payload.settlementLevel() < 5) {
            // Below level 5 only the next slot is clickable; at level 2 with requirements met that
            // is slot 3.
            return level == this.payload.settlementLevel() + 1;
        }
        // At max level the last slot advances to the next tier, if there is one.
        LevelRequirement currentRequirement = this.currentUpgradeRequirement();
        // At level 5 in capital the table gives no next tier name, so no slot is clickable.
        return level == 5 && currentRequirement != null && currentRequirement.nextTierName() != null;
    }

    private boolean canAdvanceCurrentSettlementLevel() {
        LevelRequirement requirement = this.currentUpgradeRequirement();
        // A null requirement, from an unknown tier or a level outside 1..5, never allows
        // advancing.
        if (requirement == null || this.payload.settlers() < requirement.requiredSettlers()) {
            return false;
        }
        // Total settlers come from the payload count, while each profession is counted from the
        // settler entries.
        return this.acceptedProfessionCount("miner") >= requirement.requiredMiners()
                && this.acceptedProfessionCount("lumberjack") >= requirement.requiredLumberjacks()
                && this.acceptedProfessionCount("farmer") >= requirement.requiredFarmers();
    }

    private int acceptedProfessionCount(String professionId) {
        int count = 0;
        for (OpenCastleScreenPayload.SettlerEntry entry : this.payload.settlerEntries()) {
            // Matching is an exact string comparison, and equals is called on the argument, so an
            // entry with a null profession id is simply not counted.
            if (professionId.equals(entry.professionId())) {
                count++;
            }
        }
        return count;
    }

    private @Nullable LevelRequirement currentUpgradeRequirement() {
        // The requirement to move on from the current level of the current tier.
        return this.requirementForUpgrade(this.payload.settlementTierId(), this.payload.settlementLevel());
    }

    private @Nullable LevelRequirement requirementForDisplayedLevel(int displayedLevel) {
        if (displayedLevel <= 1) {
            // Level 1 is the starting level and needs nothing, so it gets an all-zero requirement
            // with no next tier.
            return new LevelRequirement(0, 0, 0, 0, null);
        }
        return this.requirementForUpgrade(this.payload.settlementTierId(), displayedLevel - 1);
    }

    private @Nullable LevelRequirement requirementForUpgrade(String tierId, int currentLevel) {
        // Each tier has five levels; levels 1-3 only raise the settler count, level 4 adds
        // professions, and level 5 names the next tier, except capital, which has none. Example:
        // settlement at level 4 needs 14 settlers and 2 each of miners, lumberjacks and farmers.
        return switch (tierId) {
            case "player_settlement" -> switch (currentLevel) {
                case 1 -> new LevelRequirement(1, 0, 0, 0, null);
                case 2 -> new LevelRequirement(2, 0, 0, 0, null);
                case 3 -> new LevelRequirement(3, 0, 0, 0, null);
                case 4 -> new LevelRequirement(5, 1, 1, 1, null);
                case 5 -> new LevelRequirement(6, 2, 2, 2, "Settlement");
                default -> null;
            };
            case "settlement" -> switch (currentLevel) {
                case 1 -> new LevelRequirement(8, 0, 0, 0, null);
                case 2 -> new LevelRequirement(10, 0, 0, 0, null);
                case 3 -> new LevelRequirement(12, 0, 0, 0, null);
                case 4 -> new LevelRequirement(14, 2, 2, 2, null);
                case 5 -> new LevelRequirement(16, 3, 3, 3, "Lordship");
                default -> null;
            };
            case "lordship" -> switch (currentLevel) {
                case 1 -> new LevelRequirement(18, 0, 0, 0, null);
                case 2 -> new LevelRequirement(20, 0, 0, 0, null);
                case 3 -> new LevelRequirement(22, 0, 0, 0, null);
                case 4 -> new LevelRequirement(24, 3, 3, 3, null);
                case 5 -> new LevelRequirement(26, 4, 4, 4, "Capital");
                default -> null;
            };
            case "capital" -> switch (currentLevel) {
                case 1 -> new LevelRequirement(28, 0, 0, 0, null);
                case 2 -> new LevelRequirement(30, 0, 0, 0, null);
                case 3 -> new LevelRequirement(32, 0, 0, 0, null);
                case 4 -> new LevelRequirement(34, 4, 4, 4, null);
                case 5 -> new LevelRequirement(36, 5, 5, 5, null);
                default -> null;
            };
            default -> null;
        };
    }

    private void drawUiSlice(class_332 context, int x, int y, int width, int height, int u, int v, float scale) {
        // x and y are screen pixels, and the translate before the scale keeps them unscaled while
        // width, height, u and v stay in sheet pixels.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_25291(
                UI_TEXTURE,
                0,
                0,
                0,
                u,
                v,
                width,
                height,
                TEXTURE_SIZE,
                TEXTURE_SIZE
        );
        context.method_51448().method_22909();
    }

    private void drawTextLine(class_332 context, class_2561 text, int x, int y, int width) {
        // The text is flattened with getString so fitText can measure and clip it as a plain
        // string.
        context.method_27535(this.field_22793, this.fitText(this.field_22793, text.getString(), width), x, y, 0xFFF4F0E7);
    }

    private void drawIconLine(class_332 context, @Nullable class_2960 iconTexture, String text, int x, int y, int width) {
        int textX = x;
        if (iconTexture != null) {
            // The icon is never smaller than 9 px and text never starts less than 12 px after it;
            // at scale 1.3125 the icon is 12 px and the text shift is round(13*1.3125) = 17.
            int iconSize = Math.max(ICON_SIZE, Math.round(ICON_SIZE * this.resolveScale()));
            this.drawScaledFullTexture(context, iconTexture, x, y, iconSize, iconSize);
            textX += Math.max(12, Math.round((ICON_SIZE + LINE_ICON_TEXT_GAP) * this.resolveScale()));
        }
        // The text width shrinks by the icon shift so clipping still ends at the content edge.
        context.method_27535(this.field_22793, this.fitText(this.field_22793, text, width - (textX - x)), textX, y + 1, 0xFFF4F0E7);
    }

    private void drawScaledFullTexture(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight) {
        // The real texture size comes from ClientTextureHelper, since these icons are not on the
        // fixed 256 sheet.
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(this.field_22787, texture);
        // Fit the whole texture inside the box, keeping its aspect ratio and centering it.
        float scale = Math.min((float) drawWidth / size.width(), (float) drawHeight / size.height());
        int offsetX = Math.max(0, Math.round((drawWidth - size.width() * scale) / 2.0f));
        int offsetY = Math.max(0, Math.round((drawHeight - size.height() * scale) / 2.0f));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + offsetX, y + offsetY, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_25291(
                texture,
                0,
                0,
                0,
                0.0f,
                0.0f,
                size.width(),
                size.height(),
                size.width(),
                size.height()
        );
        context.method_51448().method_22909();
    }

    private CharacterSelectionOption resolveKingdomOption(String kingdomId) {
        // An id string that does not parse yields null and so no kingdom option.
        class_2960 id = class_2960.method_12829(kingdomId);
        return id == null ? null : GotCharacterOptions.getByKingdomId(id);
    }

    private @Nullable class_2960 kingdomIconFor(@Nullable CharacterSelectionOption fallbackOption) {
        CastleMapPayload.DynamicKingdomEntry dynamicKingdom = CastleMapClientState.getDynamicKingdom(this.payload.kingdomId());
        // A dynamic kingdom with a non-blank house id shows that house's texture; otherwise, or if
        // no texture resolves, the static option's texture is used.
        if (dynamicKingdom != null && !dynamicKingdom.houseId().isBlank()) {
            class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(dynamicKingdom.houseId(), this.payload.kingdomId());
            if (houseTexture != null) {
                return houseTexture;
            }
        }
        return fallbackOption == null ? null : fallbackOption.texture();
    }

    private ReligionSelectionOption resolveReligionOption(String religionId) {
        // A null or blank religion id gives no option, so the line has no icon.
        return religionId == null || religionId.isBlank() ? null : GotReligionOptions.get(religionId);
    }

    private class_2561 fitText(class_327 textRenderer, String value, int maxWidth) {
        // Widths below zero are clamped to 0 before trimming.
        String trimmed = textRenderer.method_27523(value, Math.max(0, maxWidth));
        // An unchanged length means the whole string fits and is returned with no ellipsis.
        if (trimmed.length() == value.length()) {
            return class_2561.method_43470(trimmed);
        }
        String ellipsis = "...";
        // Otherwise the string is trimmed again to leave room for the ellipsis width, so the
        // result with "..." still fits maxWidth.
        String clipped = textRenderer.method_27523(value, Math.max(0, maxWidth - textRenderer.method_1727(ellipsis)));
        return class_2561.method_43470(clipped + ellipsis);
    }

    private void drawStorageButton(class_332 context, int panelX, int panelY, float scale, int mouseX, int mouseY) {
        if (!this.payload.canAccessStorage()) {
            return;
        }

        // The hit box uses a fixed 18 px size that is not multiplied by scale, while its position
        // is scaled.
        int size = Math.round(STORAGE_BUTTON_SOURCE_SIZE * STORAGE_BUTTON_SCALE);
        int x = storageButtonX(panelX, scale);
        int y = panelY + scaled(STORAGE_BUTTON_TOP_OFFSET, scale);
        boolean hovered = this.isWithin(mouseX, mouseY, x, y, size, size);
        float drawScale = hovered ? STORAGE_BUTTON_HOVER_SCALE : STORAGE_BUTTON_SCALE;
        int drawSize = Math.round(STORAGE_BUTTON_SOURCE_SIZE * drawScale);
        // Hovering draws the art at 20 px inside the 18 px box, so (18-20)/2 = -1 grows it by one
        // pixel on each side around the same center.
        int drawX = x + (size - drawSize) / 2;
        int drawY = y + (size - drawSize) / 2;

        context.method_51448().method_22903();
        context.method_51448().method_46416(drawX, drawY, 0.0f);
        context.method_51448().method_22905(drawScale, drawScale, 1.0f);
        // Base art and then its overlay share one transform, so both scale together on hover.
        context.method_25291(
                hovered ? PartyMenuPanelRenderer.STORE_BUTTON_HOVER_TEXTURE : PartyMenuPanelRenderer.STORE_BUTTON_TEXTURE,
                0,
                0,
                0,
                0.0f,
                0.0f,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE
        );
        context.method_25291(
                hovered ? PartyMenuPanelRenderer.STORE_OVERLAY_HOVER_TEXTURE : PartyMenuPanelRenderer.STORE_OVERLAY_TEXTURE,
                0,
                0,
                0,
                0.0f,
                0.0f,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE
        );
        context.method_51448().method_22909();

        if (hovered) {
            context.method_51438(this.field_22793, class_2561.method_43470("Open Storage"), mouseX, mouseY);
        }
    }

    private void drawBannerEditorButton(class_332 context, int panelX, int panelY, float scale, int mouseX, int mouseY) {
        if (!this.payload.canEditBanner()) {
            return;
        }

        int size = Math.round(STORAGE_BUTTON_SOURCE_SIZE * STORAGE_BUTTON_SCALE);
        int x = storageButtonX(panelX, scale);
        // Placed one button height plus 4 scaled px below the storage button, in the same column.
        int y = panelY + scaled(STORAGE_BUTTON_TOP_OFFSET, scale) + size + scaled(4, scale);
        boolean hovered = this.isWithin(mouseX, mouseY, x, y, size, size);
        float drawScale = hovered ? STORAGE_BUTTON_HOVER_SCALE : STORAGE_BUTTON_SCALE;
        int drawSize = Math.round(STORAGE_BUTTON_SOURCE_SIZE * drawScale);
        int drawX = x + (size - drawSize) / 2;
        int drawY = y + (size - drawSize) / 2;

        context.method_51448().method_22903();
        context.method_51448().method_46416(drawX, drawY, 0.0f);
        context.method_51448().method_22905(drawScale, drawScale, 1.0f);
        context.method_25291(
                hovered ? PartyMenuPanelRenderer.STORE_BUTTON_HOVER_TEXTURE : PartyMenuPanelRenderer.STORE_BUTTON_TEXTURE,
                0,
                0,
                0,
                0.0f,
                0.0f,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE,
                STORAGE_BUTTON_SOURCE_SIZE
        );
        // Inside the scaled 32 px button space, a 16 px icon at 8,8 sits centered (8 + 16 + 8 =
        // 32).
        context.method_25290(BANNER_EDITOR_ICON, 8, 8, 0.0f, 0.0f, 16, 16, 16, 16);
        context.method_51448().method_22909();

        if (hovered) {
            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43470("Banner Editor"));
            // The two warning lines are added only when the selected character option is not a
            // custom house.
            if (!PlayerHouseRenderHelper.isCustomHouse(CharacterSelectionClientState.getSelectedOptionId())) {
                tooltip.add(class_2561.method_43470("Cannot revert back to").method_27692(class_124.field_1061));
                tooltip.add(class_2561.method_43470("Lord's Banner after creation.").method_27692(class_124.field_1061));
            }
            context.method_51434(this.field_22793, tooltip, mouseX, mouseY);
        }
    }

    private boolean isWithinStorageButton(double mouseX, double mouseY) {
        // Rebuilds the storage button box exactly as drawStorageButton places it; the caller
        // checks canAccessStorage separately.
        float scale = this.resolveScale();
        int size = Math.round(STORAGE_BUTTON_SOURCE_SIZE * STORAGE_BUTTON_SCALE);
        int panelX = (this.field_22789 - Math.round(UI_SOURCE_WIDTH * scale)) / 2 - this.ownerSettlementShift();
        int panelY = (this.field_22790 - Math.round(UI_SOURCE_HEIGHT * scale)) / 2;
        int x = storageButtonX(panelX, scale);
        int y = panelY + scaled(STORAGE_BUTTON_TOP_OFFSET, scale);
        return this.isWithin(mouseX, mouseY, x, y, size, size);
    }

    private boolean isWithinBannerEditorButton(double mouseX, double mouseY) {
        // Same as the storage hit test but shifted down by one button plus 4 scaled px, matching
        // drawBannerEditorButton.
        float scale = this.resolveScale();
        int size = Math.round(STORAGE_BUTTON_SOURCE_SIZE * STORAGE_BUTTON_SCALE);
        int panelX = (this.field_22789 - Math.round(UI_SOURCE_WIDTH * scale)) / 2 - this.ownerSettlementShift();
        int panelY = (this.field_22790 - Math.round(UI_SOURCE_HEIGHT * scale)) / 2;
        int x = storageButtonX(panelX, scale);
        int y = panelY + scaled(STORAGE_BUTTON_TOP_OFFSET, scale) + size + scaled(4, scale);
        return this.isWithin(mouseX, mouseY, x, y, size, size);
    }

    // Owners have the settler panel on the right, so the buttons move to the left edge.
    private int storageButtonX(int panelX, float scale) {
        // Owner: panelX - 6*scale - 18; non-owner: panelX + 160*scale + 6*scale, each rounded
        // separately.
        return this.payload.settlementOwner()
                ? panelX - scaled(STORAGE_BUTTON_OUTER_GAP, scale) - Math.round(STORAGE_BUTTON_SOURCE_SIZE * STORAGE_BUTTON_SCALE)
                : panelX + scaled(UI_SOURCE_WIDTH, scale) + scaled(STORAGE_BUTTON_OUTER_GAP, scale);
    }

    private String ownerTitlePrefix() {
        // Only this exact kingdom id gets the longer prefix; every other id, including null, gets
        // "Lord ".
        return "agob:the_nights_watch".equals(this.payload.kingdomId()) ? "Lord Commander " : "Lord ";
    }

    private float resolveScale() {
        // Leaves 24 px of margin on each side, but the floor at source size keeps scale at 1 or
        // more even in small windows, where the panel may overflow.
        float availableWidth = Math.max(UI_SOURCE_WIDTH, this.field_22789 - 48.0f);
        float availableHeight = Math.max(UI_SOURCE_HEIGHT, this.field_22790 - 48.0f);
        // The smaller axis decides the scale, capped at 2; a 400x300 window gives 1.3125.
        return Math.min(2.0f, Math.min(availableWidth / UI_SOURCE_WIDTH, availableHeight / UI_SOURCE_HEIGHT));
    }

    private static String fallback(String value, String fallback) {
        // Null and whitespace-only values both fall back.
        return value == null || value.isBlank() ? fallback : value;
    }

    private static int scaled(int sourcePixels, float scale) {
        // Rounds to the nearest pixel; 13 at scale 1.3125 is 17.06, giving 17.
        return Math.round(sourcePixels * scale);
    }

    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open box: the left and top edges count as hits, the right and bottom edges do not.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Environment(EnvType.CLIENT)
    private record LevelRequirement(
            int requiredSettlers,
            int requiredMiners,
            int requiredLumberjacks,
            int requiredFarmers,
            @Nullable String nextTierName
    ) {
    }

    @Environment(EnvType.CLIENT)
    private record TextureSize(int width, int height) {
        private static final TextureSize DEFAULT = new TextureSize(16, 16);
    }
}
