/*
 * Drives a step-by-step character creation flow on the client. The steps are a skin builder, then
 * religion, region, kingdom and house choices, and finally a review where genetic and personality
 * traits are picked and a SelectCharacterPayload is sent. The current step is read from the
 * selection fields: the first unset one among playerBuilderComplete, selectedReligion,
 * selectedRegion, selectedKingdomOption and selectedOption decides it, and the draw and click
 * methods test them in the same order. Every hit box is rebuilt by hand with the same layout
 * arithmetic as its draw code, so a layout change must be made in both places. Two UiAnimation
 * objects drive the intro fade and the card-to-review move. Skin and trait choices are written to
 * and read back from CharacterSelectionClientState.
 */
package trep.got.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_6880;
import net.minecraft.class_742;

import trep.got.character.CharacterSelectionOption;
import trep.got.character.PlayerGeneticTrait;
import trep.got.character.PlayerPersonalityTrait;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.character.PlayerTraitEffects;
import trep.got.client.animations.UiAnimation;
import trep.got.client.animations.UiEasing;
import trep.got.client.character.CharacterOptionLoader;
import trep.got.client.character.CharacterPreviewPlayerEntity;
import trep.got.client.character.CharacterPreviewSkinResolver;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.character.PlayerSkinBuilderOptions;
import trep.got.client.character.PlayerSkinBuilderSkinResolver;
import trep.got.client.religion.ReligionOptionLoader;
import trep.got.network.SelectCharacterPayload;
import trep.got.registry.GotKingdoms;
import trep.got.religion.ReligionSelectionOption;
import trep.got.skill.SkillAttributeType;

@Environment(EnvType.CLIENT)
public class CharacterSelectionScreen extends class_437 {
    /**
     * Sheet sampled by drawScaledTexture through the *_U, *_V, *_WIDTH and *_HEIGHT constants
     * below; every region is addressed against a 256×256 sheet (ATLAS_SIZE).
     */
    private static final class_2960 UI_TEXTURE = class_2960.method_60655("agob", "textures/ui/character_selection.png");
    private static final class_2960 RELIGION_FRAME_TEXTURE = class_2960.method_60655("agob", "textures/ui/religion_frame.png");
    private static final class_2960 DIALOGUE_OPTION_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option.png");
    private static final class_2960 DIALOGUE_OPTION_WIDE_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option_wide.png");
    /**
     * Block textures tiled by renderPatternedBackground, each drawn from a 16×16 source stretched
     * over a 24 px tile.
     */
    private static final class_2960 COBBLESTONE_TEXTURE = class_2960.method_60656("textures/block/cobblestone.png");
    private static final class_2960 STONE_TEXTURE = class_2960.method_60656("textures/block/stone.png");
    private static final class_2960 ANDESITE_TEXTURE = class_2960.method_60656("textures/block/andesite.png");
    /**
     * renderPatternedBackground picks an entry by taking a value modulo the list size, so adding
     * or reordering tiles changes the whole pattern.
     */
    private static final List<class_2960> BACKGROUND_TILES = List.of(COBBLESTONE_TEXTURE, STONE_TEXTURE, ANDESITE_TEXTURE);
    /**
     * Used by both paging schemes, so religions and browse cards each show at most four per page,
     * the same count as CARD_COLUMNS.
     */
    private static final int OPTIONS_PER_PAGE = 4;
    private static final int ATLAS_SIZE = 256;
    private static final int RELIGION_TEXTURE_SIZE = 48;
    private static final int KINGDOM_TEXTURE_WIDTH = 48;
    private static final int KINGDOM_TEXTURE_HEIGHT = 62;
    /**
     * Source rectangles inside UI_TEXTURE. Each *_HOVER_V is the row holding the highlighted look
     * of the same control, chosen by the draw code whenever isWithin reports the mouse over it.
     */
    private static final int FRAME_U = 16;
    private static final int FRAME_V = 16;
    private static final int FRAME_WIDTH = 32;
    private static final int FRAME_HEIGHT = 64;
    private static final int CHOOSE_U = 8;
    private static final int CHOOSE_V = 88;
    private static final int CHOOSE_HOVER_V = 120;
    private static final int CHOOSE_WIDTH = 48;
    private static final int CHOOSE_HEIGHT = 16;
    private static final int CONFIRM_U = 16;
    private static final int CONFIRM_V = 160;
    private static final int CONFIRM_HOVER_V = 144;
    private static final int CONFIRM_WIDTH = 64;
    private static final int CONFIRM_HEIGHT = 16;
    private static final int LEFT_ARROW_U = 16;
    private static final int RIGHT_ARROW_U = 32;
    private static final int ARROW_V = 192;
    private static final int ARROW_HOVER_V = 176;
    private static final int ARROW_SIZE = 16;
    /**
     * Both values move review parts away from the panel centre: reviewDescriptionTop lifts the
     * description and trait panels by the first, and reviewFooterButtonY lowers the footer by the
     * second.
     */
    private static final int REVIEW_PANEL_EXTRA_HEIGHT = 16;
    private static final int REVIEW_FOOTER_OFFSET_Y = 16;
    private static final int DESCRIPTION_U = 160;
    private static final int DESCRIPTION_V = 128;
    private static final int DESCRIPTION_WIDTH = 96;
    private static final int DESCRIPTION_HEIGHT = 128;
    private static final int TILE_SIZE = 24;

    /**
     * CARD_WIDTH works out to 78, so a full row of four cards with three 8 px gaps spans 336 px.
     */
    private static final int CARD_COLUMNS = 4;
    private static final int CARD_WIDTH = CHOOSE_WIDTH + 30;
    private static final int CARD_HEIGHT = 122;
    private static final int CARD_GAP = 8;
    /**
     * Browse-row sizes (46×92 frame, entity 28) that renderAnimatedSelectedOption interpolates
     * toward the DETAIL_* sizes (82×164 frame, entity 50).
     */
    private static final int FRAME_DRAW_WIDTH = 46;
    private static final int FRAME_DRAW_HEIGHT = 92;
    private static final int FRAME_ENTITY_SIZE = 28;
    private static final int CHOOSE_DRAW_WIDTH = 40;
    private static final int CHOOSE_DRAW_HEIGHT = 13;
    private static final int DETAIL_FRAME_WIDTH = 82;
    private static final int DETAIL_FRAME_HEIGHT = 164;
    private static final int DETAIL_ENTITY_SIZE = 50;
    private static final int DETAIL_DESCRIPTION_WIDTH = DESCRIPTION_WIDTH + 4;
    private static final int DETAIL_DESCRIPTION_HEIGHT = DESCRIPTION_HEIGHT + 4;
    /**
     * These work out to 52 and 44 px: the icon is inset 4 px inside the frame, so 4 + 44 + 4 fills
     * the 52 px frame exactly.
     */
    private static final int RELIGION_FRAME_DRAW_SIZE = RELIGION_TEXTURE_SIZE + 4;
    private static final int RELIGION_ICON_DRAW_SIZE = RELIGION_TEXTURE_SIZE - 4;
    /**
     * With this offset at 0, religionCardY puts every religion card at the same height; a non-zero
     * value would drop cards at odd indexes by that many pixels.
     */
    private static final int RELIGION_STAGGER_OFFSET = 0;
    /**
     * The text is scaled through the matrix stack, so font widths are measured unscaled and then
     * multiplied by this factor wherever a column position is derived.
     */
    private static final float STAT_TEXT_SCALE = 0.665F;
    private static final int STAT_TEXT_INSET_X = 6;
    private static final int STAT_TEXT_INSET_Y = 4;
    private static final int STAT_TEXT_LINE_HEIGHT = 12;
    private static final int STAT_ICON_SOURCE_SIZE = 16;
    private static final int STAT_ICON_DRAW_SIZE = 10;
    private static final int STAT_ICON_GAP = 3;
    private static final int KINGDOM_LABEL_ICON_DRAW_SIZE = 9;
    private static final int KINGDOM_LABEL_ICON_GAP = 3;
    /**
     * Plain RGB with no alpha byte; withAlpha adds the alpha before drawing.
     */
    private static final int BOOSTED_CAP_TEXT_COLOR = 0xA6F08C;
    private static final int REDUCED_CAP_TEXT_COLOR = 0xFFAAAA;
    /**
     * Trait sizes are in source pixels and pass through scaledTrait: the 64 and 96 px buttons draw
     * 40 and 60 px wide, the 16 px height draws as 10.
     */
    private static final int TRAIT_BUTTON_WIDTH = 64;
    private static final int TRAIT_BUTTON_WIDE_WIDTH = 96;
    private static final int TRAIT_BUTTON_HEIGHT = 16;
    private static final int TRAIT_SECTION_GAP = 14;
    private static final int TRAIT_BUTTON_GAP = 4;
    private static final int TRAIT_TOOLTIP_ICON_SIZE = 9;
    private static final int TRAIT_TOOLTIP_LINE_HEIGHT = 12;
    private static final float TRAIT_PANEL_SCALE = 0.625F;
    /**
     * Builder row sizes: a 78 px label, 8 px arrows and a 38×7 option box.
     */
    private static final int BUILDER_LABEL_WIDTH = CHOOSE_WIDTH + 30;
    private static final int BUILDER_OPTION_SOURCE_WIDTH = 96;
    private static final int BUILDER_OPTION_SOURCE_HEIGHT = 16;
    private static final int BUILDER_OPTION_DRAW_WIDTH = CHOOSE_DRAW_WIDTH - 2;
    private static final int BUILDER_OPTION_DRAW_HEIGHT = CHOOSE_DRAW_HEIGHT - 6;
    private static final int BUILDER_ARROW_DRAW_SIZE = ARROW_SIZE / 2;
    private static final int BUILDER_ROW_GAP = 12;
    private static final float BUILDER_LABEL_SCALE = 0.58F;
    private static final float BUILDER_VALUE_SCALE = 0.44F;
    /**
     * playerBuilderRowsY takes its block height from this count, not from the list it is given, so
     * the value has to keep matching the seven rows that playerBuilderRows builds.
     */
    private static final int BUILDER_ROW_COUNT = 7;

    /**
     * Both lists are cleared and refilled on every init call.
     */
    private final List<ReligionSelectionOption> religionOptions = new ArrayList<>();
    private final List<CharacterSelectionOption> options = new ArrayList<>();
    /**
     * introFade scales the alpha of all visible UI and lifts the black overlay. stepTransition
     * runs from 0 (house row) to 1 (review layout), and backward again for Back.
     */
    private final UiAnimation introFade = new UiAnimation(20);
    private final UiAnimation stepTransition = new UiAnimation(18);
    private ReligionSelectionOption selectedReligion;
    private RegionTab selectedRegion;
    private CharacterSelectionOption selectedKingdomOption;
    private CharacterSelectionOption selectedOption;
    private PlayerGeneticTrait selectedGeneticTrait;
    /**
     * Insertion order is preserved, and that order becomes the order of trait ids in the payload.
     * handleTraitButtons keeps the set at no more than two entries.
     */
    private final LinkedHashSet<PlayerPersonalityTrait> selectedPersonalityTraits = new LinkedHashSet<>();
    /**
     * Only a starting value: init replaces it with the profile stored in
     * CharacterSelectionClientState.
     */
    private PlayerSkinBuilderProfile skinBuilderProfile = PlayerSkinBuilderProfile.DEFAULT;
    private boolean playerBuilderComplete;
    /**
     * One page index is shared by the kingdom and house lists. It is reset to 0 whenever region,
     * kingdom or back navigation changes which list is browsed.
     */
    private int currentPage;
    private int religionPage;
    /**
     * Set on Confirm. While true, left clicks are ignored and tick keeps the chosen house. No code
     * in this class resets it.
     */
    private boolean submitting;

    /**
     * The fade starts at construction, so it is already under way before init runs.
     */
    public CharacterSelectionScreen() {
        super(class_2561.method_43470("Character Selection"));
        this.introFade.playForward();
    }

    /**
     * Runs each time the screen is initialised. Both option lists are reloaded and the page
     * indexes are clamped to the new counts: page index 3 with 9 browse options (3 pages) becomes
     * 2. Trait picks are restored from client state only when none are held locally, so picks made
     * in this screen survive a re-init. The skin profile is always reread, which matches the local
     * copy because every builder change is written back at once.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        this.religionOptions.clear();
        this.religionOptions.addAll(ReligionOptionLoader.load());
        this.options.clear();
        this.options.addAll(CharacterOptionLoader.load());
        this.currentPage = Math.min(this.currentPage, Math.max(0, this.pageCount() - 1));
        this.religionPage = Math.min(this.religionPage, Math.max(0, this.religionPageCount() - 1));
        // A blank stored id means no genetic trait was saved, so the field stays null.
        if (this.selectedGeneticTrait == null && !CharacterSelectionClientState.getSelectedGeneticTraitId().isBlank()) {
            this.selectedGeneticTrait = PlayerGeneticTrait.byId(CharacterSelectionClientState.getSelectedGeneticTraitId());
        }
        if (this.selectedPersonalityTraits.isEmpty()) {
            for (String traitId : CharacterSelectionClientState.getSelectedPersonalityTraitIds()) {
                PlayerPersonalityTrait trait = PlayerPersonalityTrait.byId(traitId);
                // Stored ids that byId cannot resolve are skipped instead of adding null to the
                // set.
                if (trait != null) {
                    this.selectedPersonalityTraits.add(trait);
                }
            }
        }
        // The stored profile is repaired against the current option lists before it is used.
        this.skinBuilderProfile = this.ensureSkinBuilderDefaults(CharacterSelectionClientState.getSkinBuilderProfile());
    }

    /**
     * Advances both animations once per tick. When Back in the review has run stepTransition fully
     * back to its start, the chosen house is dropped, returning to the house list. The submitting
     * check keeps the selection while a confirmed choice waits for the server.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        this.introFade.tick();
        this.stepTransition.tick();
        if (this.selectedOption != null && this.stepTransition.isAtStart() && !this.stepTransition.isRunning() && !this.submitting) {
            this.selectedOption = null;
        }
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_57734(float delta) {
    }

    /**
     * Per-frame draw. Each section gets an alpha that is 0 when its step is not showing, and each
     * renderer returns early on 0. Layers go back to front: background, panel, step content, page
     * controls, then the hovered trait tooltip, and last the black intro overlay over everything.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.renderPatternedBackground(context);
        // Panel size is the screen minus 64×56 of margin, capped at 960×560 and centred; the click
        // handler repeats this arithmetic. A 1280×720 screen gives a 960×560 panel at (160, 80).
        int panelWidth = Math.min(this.field_22789 - 64, 960);
        int panelHeight = Math.min(this.field_22790 - 56, 560);
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        float introProgress = this.introFade.eased();
        float reviewProgress = this.stepTransition.eased();
        boolean showPlayerBuilderUi = !this.playerBuilderComplete;
        boolean showReligionUi = this.playerBuilderComplete && this.selectedReligion == null;
        // The region, kingdom and house steps also require stepTransition at its start, so they
        // stay hidden until a Back transition has fully finished.
        boolean showRegionUi = this.playerBuilderComplete && this.selectedReligion != null && this.selectedRegion == null && this.selectedKingdomOption == null && this.selectedOption == null && this.stepTransition.isAtStart();
        boolean showKingdomUi = this.selectedReligion != null && this.selectedRegion != null && this.selectedKingdomOption == null && this.selectedOption == null && this.stepTransition.isAtStart();
        boolean showHouseUi = this.selectedReligion != null && this.selectedRegion != null && this.selectedKingdomOption != null && this.selectedOption == null && this.stepTransition.isAtStart();
        // The review parts appear only once the transition has reached its end and vanish as soon
        // as Back starts it backward; in between only the moving card from
        // renderAnimatedSelectedOption is drawn.
        boolean showReviewUi = this.selectedOption != null && this.stepTransition.isAtEnd() && !this.stepTransition.isPlayingBackward();
        float religionAlpha = showReligionUi ? introProgress : 0.0F;
        float regionAlpha = showRegionUi ? introProgress : 0.0F;
        // The kingdom and house steps share one alpha because renderBrowseEntries draws both.
        float kingdomAlpha = showKingdomUi || showHouseUi ? introProgress : 0.0F;
        float reviewAlpha = showReviewUi ? introProgress : 0.0F;
        TraitTooltipData hoveredTraitTooltip = null;

        this.renderPanel(context, panelX, panelY, panelWidth, panelHeight);
        this.renderHeader(context, panelY, showPlayerBuilderUi, showReligionUi, showRegionUi, showKingdomUi, showHouseUi, showReviewUi, introProgress);
        this.renderPlayerBuilder(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, showPlayerBuilderUi ? introProgress : 0.0F);
        this.renderReligionEntries(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, religionAlpha);
        this.renderRegionEntries(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, regionAlpha);
        this.renderBrowseEntries(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, kingdomAlpha);
        this.renderAnimatedSelectedOption(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, reviewProgress, introProgress);
        this.renderDescriptionPanel(context, panelX, panelY, panelWidth, panelHeight, reviewAlpha);
        // The hovered tooltip is only recorded here and drawn near the end, so it lies over the
        // buttons and the footer.
        hoveredTraitTooltip = this.renderTraitPanel(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, reviewAlpha);
        // Passing the larger of the two alphas shows the Back button in the region, kingdom and
        // house steps; in the religion step both are 0.
        this.renderKingdomBackButton(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, Math.max(regionAlpha, kingdomAlpha));
        this.renderFooterButtons(context, mouseX, mouseY, panelX, panelY, panelWidth, panelHeight, reviewAlpha);
        this.renderPageControls(context, mouseX, mouseY, panelY, panelHeight, religionAlpha, kingdomAlpha);
        if (hoveredTraitTooltip != null) {
            this.drawTraitTooltip(context, mouseX, mouseY, hoveredTraitTooltip);
        }

        if (this.submitting) {
            context.method_27534(this.field_22793, class_2561.method_43470("Confirming selection..."), this.field_22789 / 2, panelY + panelHeight - 70, withAlpha(0xFFFFFF, introProgress));
        }

        // Overlay alpha falls from 255 at the start of the fade to 0 once introProgress reaches 1;
        // at progress 0.5 it is 127.5 rounded down to 127, a half-dark veil.
        int fadeAlpha = class_3532.method_15375((1.0F - introProgress) * 255.0F);
        if (fadeAlpha > 0) {
            context.method_25294(0, 0, this.field_22789, this.field_22790, fadeAlpha << 24);
        }
    }

    /**
     * Handles only left clicks, and none while submitting; anything else goes to the superclass.
     * The branches test the step fields in the same order as the draw method, so only the current
     * step's controls react. In the review branch, which is also reached while the card is still
     * moving, the trait and footer handlers refuse clicks until the transition has settled at its
     * end.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || this.submitting) {
            return super.method_25402(mouseX, mouseY, button);
        }

        // Must stay identical to the panel arithmetic in the draw method, or the hit boxes drift
        // away from the drawn controls.
        int panelWidth = Math.min(this.field_22789 - 64, 960);
        int panelHeight = Math.min(this.field_22790 - 56, 560);
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;

        if (!this.playerBuilderComplete) {
            return this.handlePlayerBuilderClick(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight) || super.method_25402(mouseX, mouseY, button);
        }

        if (this.selectedReligion == null) {
            if (this.handleReligionPageButtons(mouseX, mouseY, panelY, panelHeight)) {
                return true;
            }
            return this.handleReligionButtons(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight) || super.method_25402(mouseX, mouseY, button);
        }

        // Region step: a religion is chosen but no region, and no house transition is in progress.
        if (this.selectedRegion == null && this.selectedOption == null && this.stepTransition.isAtStart()) {
            if (this.handleBrowseBackButton(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) {
                return true;
            }
            return this.handleRegionButtons(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight) || super.method_25402(mouseX, mouseY, button);
        }

        // Kingdom or house step. Back is tested before the cards and page arrows so its
        // bottom-left box wins if they overlap.
        if (this.selectedOption == null && this.stepTransition.isAtStart()) {
            if (this.handleBrowseBackButton(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) {
                return true;
            }
            if (this.handleChooseButtons(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) {
                return true;
            }
            return this.handlePageButtons(mouseX, mouseY, panelY, panelHeight) || super.method_25402(mouseX, mouseY, button);
        }

        if (this.handleTraitButtons(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight)) {
            return true;
        }

        return this.handleFooterButtons(mouseX, mouseY, panelX, panelY, panelWidth, panelHeight) || super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Five nested fills: a 4 px light outer border, a 1 px dark edge, the near-opaque body, and
     * two translucent insets 10 px and 18 px inside the panel.
     */
    private void renderPanel(class_332 context, int panelX, int panelY, int panelWidth, int panelHeight) {
        context.method_25294(panelX - 4, panelY - 4, panelX + panelWidth + 4, panelY + panelHeight + 4, 0xE8D8C1A2);
        context.method_25294(panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY + panelHeight + 1, 0xFF43342B);
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xEA151515);
        context.method_25294(panelX + 10, panelY + 10, panelX + panelWidth - 10, panelY + panelHeight - 10, 0xCC2B2824);
        context.method_25294(panelX + 18, panelY + 18, panelX + panelWidth - 18, panelY + panelHeight - 18, 0x88201B18);
    }

    /**
     * Draws one title and subtitle pair; the else-if chain gives the first set flag priority.
     * While the card is moving, none of the flags is set, so no header is drawn. In the house step
     * the subtitle is the chosen kingdom's shortened name.
     */
    private void renderHeader(class_332 context, int panelY, boolean showPlayerBuilderUi, boolean showReligionUi, boolean showRegionUi, boolean showKingdomUi, boolean showHouseUi, boolean showReviewUi, float introAlpha) {
        if (showPlayerBuilderUi) {
            context.method_27534(this.field_22793, class_2561.method_43470("Build Your Character"), this.field_22789 / 2, panelY + 22, withAlpha(0xF6E7CB, introAlpha));
            context.method_27534(this.field_22793, class_2561.method_43470("Choose the skin layers for this run"), this.field_22789 / 2, panelY + 40, withAlpha(0xB9AF9D, introAlpha));
        } else if (showReligionUi) {
            context.method_27534(this.field_22793, class_2561.method_43470("Choose Your Religion"), this.field_22789 / 2, panelY + 22, withAlpha(0xF6E7CB, introAlpha));
            context.method_27534(this.field_22793, class_2561.method_43470("Select a faith to continue"), this.field_22789 / 2, panelY + 40, withAlpha(0xB9AF9D, introAlpha));
        } else if (showRegionUi) {
            context.method_27534(this.field_22793, class_2561.method_43470("Choose Your Region"), this.field_22789 / 2, panelY + 22, withAlpha(0xF6E7CB, introAlpha));
            context.method_27534(this.field_22793, class_2561.method_43470("Select a continent to continue"), this.field_22789 / 2, panelY + 40, withAlpha(0xB9AF9D, introAlpha));
        } else if (showKingdomUi) {
            context.method_27534(this.field_22793, class_2561.method_43470("Choose Your Kingdom"), this.field_22789 / 2, panelY + 22, withAlpha(0xF6E7CB, introAlpha));
            context.method_27534(this.field_22793, class_2561.method_43470("Select a kingdom to continue"), this.field_22789 / 2, panelY + 40, withAlpha(0xB9AF9D, introAlpha));
        } else if (showHouseUi) {
            context.method_27534(this.field_22793, class_2561.method_43470("Choose Your House"), this.field_22789 / 2, panelY + 22, withAlpha(0xF6E7CB, introAlpha));
            context.method_27534(this.field_22793, class_2561.method_43470(getKingdomLabel(this.selectedKingdomOption)), this.field_22789 / 2, panelY + 40, withAlpha(0xB9AF9D, introAlpha));
        } else if (showReviewUi) {
            context.method_27534(this.field_22793, class_2561.method_43470("Choose Your House"), this.field_22789 / 2, panelY + 22, withAlpha(0xF6E7CB, introAlpha));
            context.method_27534(this.field_22793, class_2561.method_43470("Review your selection"), this.field_22789 / 2, panelY + 40, withAlpha(0xB9AF9D, introAlpha));
        }
    }

    /**
     * The current religion page is laid out as if it held four cards, so a short last page stays
     * left-aligned within the 336 px row instead of being centred. handleReligionButtons uses the
     * same origin.
     */
    private void renderReligionEntries(class_332 context, int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight, float alpha) {
        if (alpha <= 0.0F) {
            return;
        }

        int totalRowWidth = CARD_WIDTH * CARD_COLUMNS + CARD_GAP * (CARD_COLUMNS - 1);
        int startX = panelX + (panelWidth - totalRowWidth) / 2;
        int startY = panelY + (panelHeight - CARD_HEIGHT) / 2;
        List<ReligionSelectionOption> pageOptions = this.religionPageOptions();

        for (int index = 0; index < pageOptions.size(); index++) {
            ReligionSelectionOption option = pageOptions.get(index);
            int x = startX + index * (CARD_WIDTH + CARD_GAP);
            this.renderReligionCard(context, mouseX, mouseY, option, x, this.religionCardY(startY, index), alpha);
        }
    }

    /**
     * Draws the skin builder: a large preview in the left quarter of the panel, the option rows in
     * the right half and a Continue button at the bottom. The profile is re-resolved every frame
     * before drawing, so the rows never show a choice missing from the current option lists.
     */
    private void renderPlayerBuilder(class_332 context, int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight, float alpha) {
        if (alpha <= 0.0F) {
            return;
        }

        this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile);
        List<PlayerBuilderRow> rows = this.playerBuilderRows();
        int frameDrawWidth = DETAIL_FRAME_WIDTH;
        int frameDrawHeight = DETAIL_FRAME_HEIGHT;
        int contentTop = panelY + 64;
        int contentBottom = panelY + panelHeight - 36;
        int contentHeight = Math.max(frameDrawHeight, contentBottom - contentTop);
        // Centres the preview on the left quarter, kept at least 36 px inside the panel and 24 px
        // short of its middle. For a 960 px panel: 240 − 41 = 199, inside the range 36 to 374, so
        // frameX is panelX + 199.
        int frameX = class_3532.method_15340(panelX + panelWidth / 4 - frameDrawWidth / 2, panelX + 36, panelX + panelWidth / 2 - frameDrawWidth - 24);
        int frameY = contentTop + (contentHeight - frameDrawHeight) / 2;

        class_742 preview = this.getPlayerBuilderPreview();
        if (preview != null) {
            class_490.method_2486(context, frameX + 6, frameY + 8, frameX + frameDrawWidth - 6, frameY + frameDrawHeight - 6, 50, 0.0F, mouseX, mouseY, preview);
        }

        // Row origin comes from the same helpers that handlePlayerBuilderClick uses, which keeps
        // drawn rows and hit boxes together.
        int rowX = playerBuilderRowsX(panelX, panelWidth);
        int rowY = playerBuilderRowsY(panelY, panelHeight, rows.size());
        for (int index = 0; index < rows.size(); index++) {
            this.renderPlayerBuilderRow(context, mouseX, mouseY, rows.get(index), rowX, rowY + index * BUILDER_ROW_GAP, alpha);
        }

        // Continue sits centred 8 px above the panel's bottom edge; handlePlayerBuilderClick
        // recomputes the same box.
        int buttonX = panelX + (panelWidth - CONFIRM_WIDTH) / 2;
        int buttonY = panelY + panelHeight - CONFIRM_HEIGHT - 8;
        boolean hovered = isWithin(mouseX, mouseY, buttonX, buttonY, CONFIRM_WIDTH, CONFIRM_HEIGHT);
        drawScaledTexture(context, UI_TEXTURE, buttonX, buttonY, CONFIRM_U, hovered ? CONFIRM_HOVER_V : CONFIRM_V, CONFIRM_WIDTH, CONFIRM_HEIGHT, CONFIRM_WIDTH, CONFIRM_HEIGHT, alpha);
        context.method_27534(this.field_22793, class_2561.method_43470("Continue"), buttonX + CONFIRM_WIDTH / 2, buttonY + 4, withAlpha(hovered ? 0xF0D35A : 0xFFFFFF, alpha));
    }

    /**
     * Positions here are mirrored in handlePlayerBuilderClick: left arrow at x + 85, the option
     * box 11 px further, the right arrow 41 px after the box's left edge. Inactive rows draw at
     * 45% alpha, never highlight, and show their value in a dimmer colour.
     */
    private void renderPlayerBuilderRow(class_332 context, int mouseX, int mouseY, PlayerBuilderRow row, int x, int y, float alpha) {
        float rowAlpha = row.active() ? alpha : alpha * 0.45F;
        int controlY = y + STAT_TEXT_INSET_Y - 1;
        int leftX = x + BUILDER_LABEL_WIDTH + 3 + 4;
        int buttonX = leftX + BUILDER_ARROW_DRAW_SIZE + STAT_ICON_GAP;
        int rightX = buttonX + BUILDER_OPTION_DRAW_WIDTH + STAT_ICON_GAP;
        boolean leftHovered = row.active() && isWithin(mouseX, mouseY, leftX, controlY, BUILDER_ARROW_DRAW_SIZE, BUILDER_ARROW_DRAW_SIZE);
        boolean rightHovered = row.active() && isWithin(mouseX, mouseY, rightX, controlY, BUILDER_ARROW_DRAW_SIZE, BUILDER_ARROW_DRAW_SIZE);

        this.drawFittedText(context, class_2561.method_43470(row.label()), x, controlY + 2, withAlpha(0xF6E7CB, rowAlpha), BUILDER_LABEL_WIDTH, BUILDER_LABEL_SCALE);
        drawScaledTexture(context, UI_TEXTURE, leftX, controlY, LEFT_ARROW_U, leftHovered ? ARROW_HOVER_V : ARROW_V, ARROW_SIZE, ARROW_SIZE, BUILDER_ARROW_DRAW_SIZE, BUILDER_ARROW_DRAW_SIZE, rowAlpha);
        drawStandaloneTexture(context, DIALOGUE_OPTION_WIDE_TEXTURE, buttonX, controlY, BUILDER_OPTION_DRAW_WIDTH, BUILDER_OPTION_DRAW_HEIGHT, BUILDER_OPTION_SOURCE_WIDTH, BUILDER_OPTION_SOURCE_HEIGHT, rowAlpha);
        drawScaledTexture(context, UI_TEXTURE, rightX, controlY, RIGHT_ARROW_U, rightHovered ? ARROW_HOVER_V : ARROW_V, ARROW_SIZE, ARROW_SIZE, BUILDER_ARROW_DRAW_SIZE, BUILDER_ARROW_DRAW_SIZE, rowAlpha);
        this.drawFittedCenteredText(context, class_2561.method_43470(row.valueLabel()), buttonX + BUILDER_OPTION_DRAW_WIDTH / 2.0F, controlY + 1.0F, withAlpha(row.active() ? 0xFFFFFF : 0xB9AF9D, rowAlpha), BUILDER_OPTION_DRAW_WIDTH - 8, BUILDER_VALUE_SCALE);
    }

    /**
     * Sums a row's full width (145 px) and aims it at the panel's right three-quarter line,
     * shifted 48 px left, then clamps it into the right half. For a 960 px panel: ideal 720 − 72 −
     * 48 = 600, range 498 to 773, so rows start at panelX + 600. Using max(minX, maxX) as the
     * upper bound keeps the range valid on narrow panels.
     */
    private static int playerBuilderRowsX(int panelX, int panelWidth) {
        int totalWidth = BUILDER_LABEL_WIDTH + 3 + 4 + BUILDER_ARROW_DRAW_SIZE + STAT_ICON_GAP + BUILDER_OPTION_DRAW_WIDTH + STAT_ICON_GAP + BUILDER_ARROW_DRAW_SIZE;
        int idealX = panelX + panelWidth * 3 / 4 - totalWidth / 2 - 48;
        int minX = panelX + panelWidth / 2 + 18;
        int maxX = panelX + panelWidth - totalWidth - 42;
        return class_3532.method_15340(idealX, minX, Math.max(minX, maxX));
    }

    /**
     * The block height is six 12 px gaps plus one 7 px box, 79 px, centred between panelY + 66 and
     * 42 px above the bottom. With a 560 px panel the space is 452 px, so rows start (452 − 79) /
     * 2 = 186 px below the top of that space.
     */
    private static int playerBuilderRowsY(int panelY, int panelHeight, int rowCount) {
        int rowHeight = Math.max(BUILDER_OPTION_DRAW_HEIGHT, (BUILDER_ROW_COUNT - 1) * BUILDER_ROW_GAP + BUILDER_OPTION_DRAW_HEIGHT);
        int contentTop = panelY + 66;
        int contentBottom = panelY + panelHeight - 42;
        return class_3532.method_15340(contentTop + (Math.max(rowHeight, contentBottom - contentTop) - rowHeight) / 2, contentTop, Math.max(contentTop, contentBottom - rowHeight));
    }

    /**
     * The frame sits 13 px in and 18 px down, which centres 52 px in the 78 px card. The label is
     * 8 px under the frame and the Select button 8 px under the label; handleReligionButtons
     * re-adds these offsets by hand.
     */
    private void renderReligionCard(class_332 context, int mouseX, int mouseY, ReligionSelectionOption option, int x, int y, float alpha) {
        int frameX = x + 13;
        int frameY = y + 18;
        drawStandaloneTexture(context, RELIGION_FRAME_TEXTURE, frameX, frameY, RELIGION_FRAME_DRAW_SIZE, RELIGION_FRAME_DRAW_SIZE, RELIGION_TEXTURE_SIZE, RELIGION_TEXTURE_SIZE, alpha);

        int iconInset = 4;
        drawStandaloneTexture(context, option.texture(), frameX + iconInset, frameY + iconInset, RELIGION_ICON_DRAW_SIZE, RELIGION_ICON_DRAW_SIZE, RELIGION_TEXTURE_SIZE, RELIGION_TEXTURE_SIZE, alpha);

        int labelY = frameY + RELIGION_FRAME_DRAW_SIZE + 8;
        context.method_27534(this.field_22793, class_2561.method_43470(option.displayName()), x + CARD_WIDTH / 2, labelY, withAlpha(0xFFFFFF, alpha));

        int buttonX = x + (CARD_WIDTH - CHOOSE_DRAW_WIDTH) / 2;
        int buttonY = labelY + 8;
        boolean hovered = isWithin(mouseX, mouseY, buttonX, buttonY, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT);
        drawScaledTexture(context, UI_TEXTURE, buttonX, buttonY, CHOOSE_U, hovered ? CHOOSE_HOVER_V : CHOOSE_V, CHOOSE_WIDTH, CHOOSE_HEIGHT, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT, alpha);
        context.method_27534(this.field_22793, class_2561.method_43470("Select"), buttonX + CHOOSE_DRAW_WIDTH / 2, buttonY + 3, withAlpha(hovered ? 0xF0D35A : 0xFFFFFF, alpha));
    }

    /**
     * Draws one 96 px card per RegionTab in declaration order with 24 px gaps, 336 px in all. The
     * title is drawn at 1.35× and the Select button 24 px below it, which handleRegionButtons
     * reproduces as startY + 4 + 12 × 2.
     */
    private void renderRegionEntries(class_332 context, int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight, float alpha) {
        if (alpha <= 0.0F) {
            return;
        }

        RegionTab[] regions = RegionTab.values();
        int cardWidth = CHOOSE_WIDTH * 2;
        int cardHeight = 52;
        int gap = 24;
        int totalRowWidth = cardWidth * regions.length + gap * (regions.length - 1);
        int startX = panelX + (panelWidth - totalRowWidth) / 2;
        int startY = panelY + (panelHeight - cardHeight) / 2;

        for (int index = 0; index < regions.length; index++) {
            RegionTab region = regions[index];
            int x = startX + index * (cardWidth + gap);
            int titleY = startY + 4;
            this.drawScaledCenteredText(context, class_2561.method_43470(region.displayName()), x + cardWidth / 2.0F, titleY, withAlpha(0xF6E7CB, alpha), 1.35F);

            int buttonX = x + (cardWidth - CHOOSE_DRAW_WIDTH) / 2;
            int buttonY = titleY + 24;
            boolean hovered = isWithin(mouseX, mouseY, buttonX, buttonY, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT);
            drawScaledTexture(context, UI_TEXTURE, buttonX, buttonY, CHOOSE_U, hovered ? CHOOSE_HOVER_V : CHOOSE_V, CHOOSE_WIDTH, CHOOSE_HEIGHT, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT, alpha);
            context.method_27534(this.field_22793, class_2561.method_43470("Select"), buttonX + CHOOSE_DRAW_WIDTH / 2, buttonY + 3, withAlpha(hovered ? 0xF0D35A : 0xFFFFFF, alpha));
        }
    }

    /**
     * Used by both the kingdom and the house step: the label shows the kingdom name until a
     * kingdom is chosen, then the house name. Unlike the religion row, width follows the actual
     * card count, so a two-card page is centred. The 14 px downward shift is repeated in
     * handleChooseButtons and renderAnimatedSelectedOption.
     */
    private void renderBrowseEntries(class_332 context, int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight, float alpha) {
        if (alpha <= 0.0F || this.selectedOption != null) {
            return;
        }

        List<CharacterSelectionOption> pageOptions = this.pageOptions();
        int totalRowWidth = CARD_WIDTH * pageOptions.size() + CARD_GAP * Math.max(0, pageOptions.size() - 1);
        int startX = panelX + (panelWidth - totalRowWidth) / 2;
        int startY = panelY + (panelHeight - CARD_HEIGHT) / 2 + 14;

        for (int index = 0; index < pageOptions.size(); index++) {
            CharacterSelectionOption option = pageOptions.get(index);
            int x = startX + index * (CARD_WIDTH + CARD_GAP);
            this.drawOptionCard(context, mouseX, mouseY, option, x, startY, FRAME_DRAW_WIDTH, FRAME_DRAW_HEIGHT, FRAME_ENTITY_SIZE, alpha, true, true, this.selectedKingdomOption == null ? getKingdomLabel(option) : getHouseLabel(option));
        }
    }

    /**
     * Moves the chosen card from its slot in the browse row to the left of the review layout as
     * detailProgress goes from 0 to 1. Position, frame size, entity size and heading scale are all
     * interpolated with that one value, so running the transition backward replays the same path
     * in reverse.
     */
    private void renderAnimatedSelectedOption(class_332 context, int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight, float detailProgress, float alpha) {
        if (this.selectedOption == null) {
            return;
        }

        List<CharacterSelectionOption> pageOptions = this.pageOptions();
        int totalRowWidth = CARD_WIDTH * pageOptions.size() + CARD_GAP * Math.max(0, pageOptions.size() - 1);
        int rowStartX = panelX + (panelWidth - totalRowWidth) / 2;
        int rowY = panelY + (panelHeight - CARD_HEIGHT) / 2 + 14;
        // If the chosen house is not on the current page, the move starts from the first slot
        // instead of failing.
        int indexInPage = pageOptions.indexOf(this.selectedOption);
        if (indexInPage < 0) {
            indexInPage = 0;
        }

        float startX = rowStartX + indexInPage * (CARD_WIDTH + CARD_GAP);
        float startY = rowY;
        // The end position is 32 px in from the panel's left edge, vertically centred with a 2 px
        // nudge down.
        float targetX = panelX + 32;
        float targetY = panelY + panelHeight / 2.0F - CARD_HEIGHT / 2.0F + 2.0F;

        float currentX = UiEasing.lerp(detailProgress, startX, targetX);
        float currentY = UiEasing.lerp(detailProgress, startY, targetY);
        float frameWidth = UiEasing.lerp(detailProgress, FRAME_DRAW_WIDTH, DETAIL_FRAME_WIDTH);
        float frameHeight = UiEasing.lerp(detailProgress, FRAME_DRAW_HEIGHT, DETAIL_FRAME_HEIGHT);
        float entitySize = UiEasing.lerp(detailProgress, FRAME_ENTITY_SIZE, DETAIL_ENTITY_SIZE);

        this.drawSelectedEntity(context, mouseX, mouseY, Math.round(currentX), Math.round(currentY), Math.round(frameWidth), Math.round(frameHeight), Math.round(entitySize), alpha);

        float startLabelX = startX + CARD_WIDTH / 2.0F;
        // Starts the heading exactly where drawOptionCard placed the card label (8 px down, frame
        // height, 6 px gap), so the text glides from the label into the larger heading.
        float startLabelY = startY + 8.0F + FRAME_DRAW_HEIGHT + 6.0F;
        float targetLabelX = targetX + DETAIL_FRAME_WIDTH / 2.0F;
        float targetLabelY = targetY + STAT_TEXT_LINE_HEIGHT + 2.0F;
        float currentLabelX = UiEasing.lerp(detailProgress, startLabelX, targetLabelX);
        float currentLabelY = UiEasing.lerp(detailProgress, startLabelY, targetLabelY);
        float headingScale = UiEasing.lerp(detailProgress, 1.0F, 1.5F);
        this.drawScaledCenteredText(context, class_2561.method_43470(getHouseLabel(this.selectedOption)), currentLabelX, currentLabelY, withAlpha(0xFFFFFF, alpha), headingScale);
    }

    /**
     * The frame is centred in the card and 8 px below its top. The entity inset is one eighth of
     * the frame width but at least 4 px; a 46 px frame gives 5. The label's icon is the option's
     * own texture. The only caller passes true for both showButton and showFrame.
     */
    private void drawOptionCard(class_332 context, int mouseX, int mouseY, CharacterSelectionOption option, int x, int y, int frameDrawWidth, int frameDrawHeight, int entitySize, float alpha, boolean showButton, boolean showFrame, String label) {
        int frameX = x + (CARD_WIDTH - frameDrawWidth) / 2;
        int frameY = y + 8;
        if (showFrame) {
            drawScaledTexture(context, UI_TEXTURE, frameX, frameY, FRAME_U, FRAME_V, FRAME_WIDTH, FRAME_HEIGHT, frameDrawWidth, frameDrawHeight, alpha);
        }

        class_742 previewPlayer = this.getPreviewPlayer(option);
        if (previewPlayer != null) {
            int entityInset = Math.max(4, frameDrawWidth / 8);
            class_490.method_2486(context, frameX + entityInset, frameY + entityInset, frameX + frameDrawWidth - entityInset, frameY + frameDrawHeight - entityInset, entitySize, 0.0F, mouseX, mouseY, previewPlayer);
        }

        int labelY = frameY + frameDrawHeight + 6;
        if (showButton) {
            this.drawCenteredLabelWithIcon(context, option.texture(), KINGDOM_TEXTURE_WIDTH, KINGDOM_TEXTURE_HEIGHT, KINGDOM_LABEL_ICON_DRAW_SIZE, KINGDOM_LABEL_ICON_GAP, class_2561.method_43470(label), x + CARD_WIDTH / 2.0F, labelY, withAlpha(0xFFFFFF, alpha), alpha);
        }

        if (!showButton) {
            return;
        }

        int buttonX = x + (CARD_WIDTH - CHOOSE_DRAW_WIDTH) / 2;
        int buttonY = labelY + 8;
        boolean hovered = isWithin(mouseX, mouseY, buttonX, buttonY, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT);
        drawScaledTexture(context, UI_TEXTURE, buttonX, buttonY, CHOOSE_U, hovered ? CHOOSE_HOVER_V : CHOOSE_V, CHOOSE_WIDTH, CHOOSE_HEIGHT, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT, alpha);
        context.method_27534(this.field_22793, class_2561.method_43470("Select"), buttonX + CHOOSE_DRAW_WIDTH / 2, buttonY + 3, withAlpha(hovered ? 0xF0D35A : 0xFFFFFF, alpha));
    }

    /**
     * Fades the preview through the shader colour alpha and resets it to opaque afterwards, so
     * later draws are not left translucent.
     */
    private void drawSelectedEntity(class_332 context, int mouseX, int mouseY, int x, int y, int frameDrawWidth, int frameDrawHeight, int entitySize, float alpha) {
        class_742 previewPlayer = this.getPreviewPlayer(this.selectedOption);
        if (previewPlayer == null || alpha <= 0.0F) {
            return;
        }

        context.method_51448().method_22903();
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);

        int frameX = x + (CARD_WIDTH - frameDrawWidth) / 2;
        int frameY = y + 8;
        int entityInset = Math.max(4, frameDrawWidth / 8);
        float scaleMultiplier = this.previewScaleMultiplier();

        // Keep the feet anchored to the frame bottom while the genetic trait scales the model
        int baseTop = frameY + entityInset;
        int baseBottom = frameY + frameDrawHeight - entityInset;
        int baseHeight = Math.max(1, baseBottom - baseTop);
        // Worked case: a 164 px detail frame has an inset of 10, so the base box is 144 px tall; a
        // multiplier of 0.9 gives round(129.6) = 130, moving the top down 14 px while the bottom
        // stays put. The entity size below is scaled the same way, 50 becoming 45.
        int anchoredTop = baseBottom - Math.max(1, Math.round(baseHeight * scaleMultiplier));

        class_490.method_2486(context, frameX + entityInset, anchoredTop, frameX + frameDrawWidth - entityInset, baseBottom,
            Math.max(1, Math.round(entitySize * this.previewScaleMultiplier())), 0.0F, mouseX, mouseY, previewPlayer);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        context.method_51448().method_22909();
    }

    /**
     * The description panel sits 44 px in from the panel's right edge. Its top is shared with the
     * trait panel through reviewDescriptionTop, so the two start on one line.
     */
    private void renderDescriptionPanel(class_332 context, int panelX, int panelY, int panelWidth, int panelHeight, float alpha) {
        if (this.selectedOption == null || this.selectedReligion == null || alpha <= 0.0F) {
            return;
        }

        int descriptionX = panelX + panelWidth - DETAIL_DESCRIPTION_WIDTH - 44;
        int descriptionY = reviewDescriptionTop(panelY, panelHeight);
        drawScaledTexture(context, UI_TEXTURE, descriptionX, descriptionY, DESCRIPTION_U, DESCRIPTION_V, DESCRIPTION_WIDTH, DESCRIPTION_HEIGHT, DETAIL_DESCRIPTION_WIDTH, DETAIL_DESCRIPTION_HEIGHT, alpha);
        this.renderReviewStatLines(context, descriptionX, descriptionY, alpha);
    }

    /**
     * Lists every skill in SkillAttributeType.ALL order as an icon, then "Name:" and "start/max",
     * followed by lines for house, kingdom and religion. Displayed starting points are clamped at
     * 0. The cap shown is 100 plus the merged cap bonus, so a −10 bonus reads "/90".
     */
    private void renderReviewStatLines(class_332 context, int descriptionX, int descriptionY, float alpha) {
        EnumMap<SkillAttributeType, Integer> startingPoints = this.resolvedStartingPoints();
        EnumMap<SkillAttributeType, Integer> maxCapBonuses = this.resolvedMaxCapBonuses();
        int maxLabelWidth = SkillAttributeType.ALL.stream()
            .mapToInt(type -> this.field_22793.method_1727(type.getDisplayName() + ":"))
            .max()
            .orElse(0);
        int textColor = withAlpha(0xFFFFFF, alpha);
        float labelX = descriptionX + STAT_TEXT_INSET_X;
        // Every value starts in one column placed after the widest label. With a 50 px widest
        // label this is (10 + 3 + 50 + 12) × 0.665 ≈ 49.9 px from labelX.
        float valueX = labelX + (STAT_ICON_DRAW_SIZE + STAT_ICON_GAP + maxLabelWidth + 12) * STAT_TEXT_SCALE;
        float startY = descriptionY + STAT_TEXT_INSET_Y;

        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            SkillAttributeType type = SkillAttributeType.ALL.get(index);
            int amount = Math.max(0, startingPoints.getOrDefault(type, 0));
            int maxBonus = maxCapBonuses.getOrDefault(type, 0);
            int maxPoints = 100 + maxBonus;
            float lineY = startY + index * STAT_TEXT_LINE_HEIGHT;

            this.drawScaledIcon(context, type.getIconTexture(), labelX, lineY, STAT_ICON_DRAW_SIZE, STAT_ICON_SOURCE_SIZE, alpha, STAT_TEXT_SCALE);
            this.drawScaledText(context, class_2561.method_43470(type.getDisplayName() + ":"), labelX + STAT_ICON_DRAW_SIZE + STAT_ICON_GAP, lineY, textColor, STAT_TEXT_SCALE);

            class_2561 starterText = class_2561.method_43470(amount + "/");
            this.drawScaledText(context, starterText, valueX, lineY, textColor, STAT_TEXT_SCALE);

            float maxValueX = valueX + this.field_22793.method_27525(starterText) * STAT_TEXT_SCALE;
            // The cap turns green when raised, red when lowered and stays white at 0, so trait
            // effects are visible at a glance.
            int maxTextColor = withAlpha(maxBonus > 0 ? BOOSTED_CAP_TEXT_COLOR : (maxBonus < 0 ? REDUCED_CAP_TEXT_COLOR : 0xFFFFFF), alpha);
            this.drawScaledText(context, class_2561.method_43470(String.valueOf(maxPoints)), maxValueX, lineY, maxTextColor, STAT_TEXT_SCALE);
        }

        // The kingdom line shows the kingdom's primary option when one exists. Otherwise it falls
        // back to the kingdom picked in the kingdom step, then to the house itself.
        CharacterSelectionOption kingdomOption = CharacterOptionLoader.loadForKingdom(this.selectedOption.kingdomId()).stream()
            .filter(CharacterSelectionOption::primary)
            .findFirst()
            .orElse(this.selectedKingdomOption != null ? this.selectedKingdomOption : this.selectedOption);

        float houseLineY = startY + SkillAttributeType.ALL.size() * STAT_TEXT_LINE_HEIGHT;
        this.drawScaledIcon(
            context,
            this.selectedOption.texture(),
            labelX,
            houseLineY,
            STAT_ICON_DRAW_SIZE,
            KINGDOM_TEXTURE_WIDTH,
            KINGDOM_TEXTURE_HEIGHT,
            alpha,
            STAT_TEXT_SCALE
        );
        this.drawScaledText(context, class_2561.method_43470(getHouseLabel(this.selectedOption)), labelX + STAT_ICON_DRAW_SIZE + STAT_ICON_GAP, houseLineY, textColor, STAT_TEXT_SCALE);

        float kingdomLineY = houseLineY + STAT_TEXT_LINE_HEIGHT;
        this.drawScaledIcon(
            context,
            kingdomOption.texture(),
            labelX,
            kingdomLineY,
            STAT_ICON_DRAW_SIZE,
            KINGDOM_TEXTURE_WIDTH,
            KINGDOM_TEXTURE_HEIGHT,
            alpha,
            STAT_TEXT_SCALE
        );
        this.drawScaledText(context, class_2561.method_43470(getKingdomLabel(kingdomOption)), labelX + STAT_ICON_DRAW_SIZE + STAT_ICON_GAP, kingdomLineY, textColor, STAT_TEXT_SCALE);

        float religionLineY = kingdomLineY + STAT_TEXT_LINE_HEIGHT;
        this.drawScaledIcon(context, this.selectedReligion.texture(), labelX, religionLineY, STAT_ICON_DRAW_SIZE, RELIGION_TEXTURE_SIZE, alpha, STAT_TEXT_SCALE);
        this.drawScaledText(context, class_2561.method_43470(this.selectedReligion.displayName()), labelX + STAT_ICON_DRAW_SIZE + STAT_ICON_GAP, religionLineY, textColor, STAT_TEXT_SCALE);
    }

    /**
     * Anchored to the bottom-left corner of the screen rather than the panel;
     * handleBrowseBackButton tests the same 64×16 box at (8, height − 24).
     */
    private void renderKingdomBackButton(class_332 context, int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight, float alpha) {
        if (this.selectedReligion == null || this.selectedOption != null || alpha <= 0.0F) {
            return;
        }

        int buttonX = 8;
        int buttonY = this.field_22790 - CONFIRM_HEIGHT - 8;
        boolean hovered = isWithin(mouseX, mouseY, buttonX, buttonY, CONFIRM_WIDTH, CONFIRM_HEIGHT);
        drawScaledTexture(context, UI_TEXTURE, buttonX, buttonY, CONFIRM_U, hovered ? CONFIRM_HOVER_V : CONFIRM_V, CONFIRM_WIDTH, CONFIRM_HEIGHT, CONFIRM_WIDTH, CONFIRM_HEIGHT, alpha);
        context.method_27534(this.field_22793, class_2561.method_43470("Back"), buttonX + CONFIRM_WIDTH / 2, buttonY + 4, withAlpha(hovered ? 0xF0D35A : 0xFFFFFF, alpha));
    }

    /**
     * Two 64 px buttons with a 16 px gap (144 px) centred on the panel, Back on the left and
     * Confirm on the right. handleFooterButtons recomputes the same positions.
     */
    private void renderFooterButtons(class_332 context, int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight, float alpha) {
        if (this.selectedOption == null || alpha <= 0.0F) {
            return;
        }

        int gap = 16;
        int totalWidth = CONFIRM_WIDTH * 2 + gap;
        int startX = panelX + (panelWidth - totalWidth) / 2;
        int y = reviewFooterButtonY(panelY, panelHeight);

        boolean backHovered = isWithin(mouseX, mouseY, startX, y, CONFIRM_WIDTH, CONFIRM_HEIGHT);
        boolean confirmHovered = isWithin(mouseX, mouseY, startX + CONFIRM_WIDTH + gap, y, CONFIRM_WIDTH, CONFIRM_HEIGHT);

        drawScaledTexture(context, UI_TEXTURE, startX, y, CONFIRM_U, backHovered ? CONFIRM_HOVER_V : CONFIRM_V, CONFIRM_WIDTH, CONFIRM_HEIGHT, CONFIRM_WIDTH, CONFIRM_HEIGHT, alpha);
        drawScaledTexture(context, UI_TEXTURE, startX + CONFIRM_WIDTH + gap, y, CONFIRM_U, confirmHovered ? CONFIRM_HOVER_V : CONFIRM_V, CONFIRM_WIDTH, CONFIRM_HEIGHT, CONFIRM_WIDTH, CONFIRM_HEIGHT, alpha);

        context.method_27534(this.field_22793, class_2561.method_43470("Back"), startX + CONFIRM_WIDTH / 2, y + 4, withAlpha(backHovered ? 0xF0D35A : 0xFFFFFF, alpha));
        context.method_27534(this.field_22793, class_2561.method_43470("Confirm"), startX + CONFIRM_WIDTH + gap + CONFIRM_WIDTH / 2, y + 4, withAlpha(confirmHovered ? 0xF0D35A : 0xFFFFFF, alpha));
    }

    /**
     * Arrows are 16 × 28 / 16 = 28 px, placed 8 px from the left and right screen edges and
     * centred on the panel's height. The left arrow hides on the first page and the right one on
     * the last. When the religion step has several pages its controls win and the method returns
     * before the browse controls.
     */
    private void renderPageControls(class_332 context, int mouseX, int mouseY, int panelY, int panelHeight, float religionAlpha, float browseAlpha) {
        int arrowSize = Math.round(ARROW_SIZE * (FRAME_ENTITY_SIZE / 16.0F));
        int y = panelY + panelHeight / 2 - arrowSize / 2;
        int leftX = 8;
        int rightX = this.field_22789 - arrowSize - 8;

        if (religionAlpha > 0.0F && this.religionPageCount() > 1) {
            if (this.religionPage > 0) {
                boolean hovered = isWithin(mouseX, mouseY, leftX, y, arrowSize, arrowSize);
                drawScaledTexture(context, UI_TEXTURE, leftX, y, LEFT_ARROW_U, hovered ? ARROW_HOVER_V : ARROW_V, ARROW_SIZE, ARROW_SIZE, arrowSize, arrowSize, religionAlpha);
            }

            if (this.religionPage < this.religionPageCount() - 1) {
                boolean hovered = isWithin(mouseX, mouseY, rightX, y, arrowSize, arrowSize);
                drawScaledTexture(context, UI_TEXTURE, rightX, y, RIGHT_ARROW_U, hovered ? ARROW_HOVER_V : ARROW_V, ARROW_SIZE, ARROW_SIZE, arrowSize, arrowSize, religionAlpha);
            }

            context.method_27534(this.field_22793, class_2561.method_43470("Page " + (this.religionPage + 1) + " / " + this.religionPageCount()), this.field_22789 / 2, panelY + panelHeight + 12, withAlpha(0xD0C6B5, religionAlpha));
            return;
        }

        // Browse paging shows only in the kingdom or house step and only when the current list
        // spans more than one page.
        if (this.pageCount() <= 1 || browseAlpha <= 0.0F) {
            return;
        }

        if (this.currentPage > 0) {
            boolean hovered = isWithin(mouseX, mouseY, leftX, y, arrowSize, arrowSize);
            drawScaledTexture(context, UI_TEXTURE, leftX, y, LEFT_ARROW_U, hovered ? ARROW_HOVER_V : ARROW_V, ARROW_SIZE, ARROW_SIZE, arrowSize, arrowSize, browseAlpha);
        }

        if (this.currentPage < this.pageCount() - 1) {
            boolean hovered = isWithin(mouseX, mouseY, rightX, y, arrowSize, arrowSize);
            drawScaledTexture(context, UI_TEXTURE, rightX, y, RIGHT_ARROW_U, hovered ? ARROW_HOVER_V : ARROW_V, ARROW_SIZE, ARROW_SIZE, arrowSize, arrowSize, browseAlpha);
        }

        context.method_27534(this.field_22793, class_2561.method_43470("Page " + (this.currentPage + 1) + " / " + this.pageCount()), this.field_22789 / 2, panelY + panelHeight + 12, withAlpha(0xD0C6B5, browseAlpha));
    }

    /**
     * Rebuilds each card's Select box from the offsets in renderReligionCard (18 px to the frame,
     * 52 px frame, 8 px to the label, 8 px to the button). A hit stores the religion, which moves
     * the screen to the region step on the next frame.
     */
    private boolean handleReligionButtons(double mouseX, double mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
        int totalRowWidth = CARD_WIDTH * CARD_COLUMNS + CARD_GAP * (CARD_COLUMNS - 1);
        int startX = panelX + (panelWidth - totalRowWidth) / 2;
        int startY = panelY + (panelHeight - CARD_HEIGHT) / 2;
        List<ReligionSelectionOption> pageOptions = this.religionPageOptions();

        for (int index = 0; index < pageOptions.size(); index++) {
            int x = startX + index * (CARD_WIDTH + CARD_GAP);
            int entryY = this.religionCardY(startY, index);
            int labelY = entryY + 18 + RELIGION_FRAME_DRAW_SIZE + 8;
            int buttonX = x + (CARD_WIDTH - CHOOSE_DRAW_WIDTH) / 2;
            int buttonY = labelY + 8;
            if (isWithin(mouseX, mouseY, buttonX, buttonY, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT)) {
                this.playButtonClickSound();
                this.selectedReligion = pageOptions.get(index);
                return true;
            }
        }

        return false;
    }

    /**
     * Tests rows in order and skips inactive ones. The left arrow steps back, while the right
     * arrow and the value box both step forward. Continue repairs and stores the profile and ends
     * the builder step; nothing in this class clears playerBuilderComplete again.
     */
    private boolean handlePlayerBuilderClick(double mouseX, double mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
        List<PlayerBuilderRow> rows = this.playerBuilderRows();
        int rowX = playerBuilderRowsX(panelX, panelWidth);
        int rowY = playerBuilderRowsY(panelY, panelHeight, rows.size());
        for (int index = 0; index < rows.size(); index++) {
            if (!rows.get(index).active()) {
                continue;
            }
            // Same y as controlY in renderPlayerBuilderRow, so the arrow boxes match what is
            // drawn.
            int y = rowY + index * BUILDER_ROW_GAP + STAT_TEXT_INSET_Y - 1;
            int leftX = rowX + BUILDER_LABEL_WIDTH + 3 + 4;
            int buttonX = leftX + BUILDER_ARROW_DRAW_SIZE + STAT_ICON_GAP;
            int rightX = buttonX + BUILDER_OPTION_DRAW_WIDTH + STAT_ICON_GAP;
            if (isWithin(mouseX, mouseY, leftX, y, BUILDER_ARROW_DRAW_SIZE, BUILDER_ARROW_DRAW_SIZE)) {
                this.playButtonClickSound();
                this.cyclePlayerBuilderRow(rows.get(index), -1);
                return true;
            }
            if (isWithin(mouseX, mouseY, rightX, y, BUILDER_ARROW_DRAW_SIZE, BUILDER_ARROW_DRAW_SIZE)
                || isWithin(mouseX, mouseY, buttonX, y, BUILDER_OPTION_DRAW_WIDTH, BUILDER_OPTION_DRAW_HEIGHT)) {
                this.playButtonClickSound();
                this.cyclePlayerBuilderRow(rows.get(index), 1);
                return true;
            }
        }

        int buttonX = panelX + (panelWidth - CONFIRM_WIDTH) / 2;
        int buttonY = panelY + panelHeight - CONFIRM_HEIGHT - 8;
        if (isWithin(mouseX, mouseY, buttonX, buttonY, CONFIRM_WIDTH, CONFIRM_HEIGHT)) {
            this.playButtonClickSound();
            this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile);
            CharacterSelectionClientState.setSkinBuilderProfile(this.skinBuilderProfile);
            this.playerBuilderComplete = true;
            return true;
        }
        return false;
    }

    /**
     * Builds the seven rows in display order. Gender, skin tone and face are active only with the
     * NPC base and otherwise read "NPC Only". The shirt and pants lists depend on the base skin,
     * and hair always uses the current gender's list.
     */
    private List<PlayerBuilderRow> playerBuilderRows() {
        boolean npcBase = this.skinBuilderProfile.npcBaseSkin();
        List<PlayerBuilderRow> rows = new java.util.ArrayList<>();
        rows.add(new PlayerBuilderRow(PlayerBuilderPart.BASE_SKIN, "Base Skin", npcBase ? "NPC" : "Player", true));
        rows.add(new PlayerBuilderRow(PlayerBuilderPart.GENDER, "Gender", npcBase ? this.skinBuilderProfile.gender() : "NPC Only", npcBase));
        rows.add(new PlayerBuilderRow(PlayerBuilderPart.SKIN_TONE, "Skin Tone", npcBase ? optionLabel(PlayerSkinBuilderOptions.skinTones(), skinToneId(this.skinBuilderProfile.skinTone())) : "NPC Only", npcBase));
        rows.add(new PlayerBuilderRow(PlayerBuilderPart.FACE, "Face", npcBase ? optionLabel(PlayerSkinBuilderOptions.faces(this.skinBuilderProfile.gender()), this.skinBuilderProfile.faceId()) : "NPC Only", npcBase));
        rows.add(new PlayerBuilderRow(PlayerBuilderPart.HAIR, "Hair", optionLabel(PlayerSkinBuilderOptions.hair(this.skinBuilderProfile.gender(), true), this.skinBuilderProfile.hairId()), true));
        rows.add(new PlayerBuilderRow(PlayerBuilderPart.SHIRT, "Shirt", optionLabel(PlayerSkinBuilderOptions.shirts(!npcBase), this.skinBuilderProfile.shirtId()), true));
        rows.add(new PlayerBuilderRow(PlayerBuilderPart.PANTS, "Pants", optionLabel(PlayerSkinBuilderOptions.pants(!npcBase), this.skinBuilderProfile.pantsId()), true));
        return rows;
    }

    /**
     * BASE_SKIN and GENDER toggle between their two values and ignore delta. The other parts step
     * through their option list with wrap-around. Each result passes through
     * ensureSkinBuilderDefaults, so a gender change also re-resolves face and hair.
     */
    private void cyclePlayerBuilderRow(PlayerBuilderRow row, int delta) {
        switch (row.part()) {
            case BASE_SKIN -> this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile.withNpcBaseSkin(!this.skinBuilderProfile.npcBaseSkin()));
            case GENDER -> this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile.withGender(this.skinBuilderProfile.isMale() ? "Female" : "Male"));
            case SKIN_TONE -> {
                // Skin tone is stored as a number but cycled as an option id: 3 becomes "skin_3",
                // the next id is looked up, and its suffix is parsed back. If that id has no
                // number, the current tone is kept.
                String nextId = cycledId(PlayerSkinBuilderOptions.skinTones(), skinToneId(this.skinBuilderProfile.skinTone()), delta);
                this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile.withSkinTone(skinToneNumber(nextId, this.skinBuilderProfile.skinTone())));
            }
            case FACE -> this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile.withFaceId(cycledId(PlayerSkinBuilderOptions.faces(this.skinBuilderProfile.gender()), this.skinBuilderProfile.faceId(), delta)));
            case HAIR -> this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile.withHairId(cycledId(PlayerSkinBuilderOptions.hair(this.skinBuilderProfile.gender(), true), this.skinBuilderProfile.hairId(), delta)));
            case SHIRT -> this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile.withShirtId(cycledId(PlayerSkinBuilderOptions.shirts(!this.skinBuilderProfile.npcBaseSkin()), this.skinBuilderProfile.shirtId(), delta)));
            case PANTS -> this.skinBuilderProfile = this.ensureSkinBuilderDefaults(this.skinBuilderProfile.withPantsId(cycledId(PlayerSkinBuilderOptions.pants(!this.skinBuilderProfile.npcBaseSkin()), this.skinBuilderProfile.pantsId(), delta)));
            default -> {
            }
        }
        // Every change is written to client state at once, which is why init can reread the
        // profile without losing edits.
        CharacterSelectionClientState.setSkinBuilderProfile(this.skinBuilderProfile);
    }

    /**
     * Returns a profile whose chosen layers exist in the current option lists, replacing any
     * missing choice with the first option. With the NPC base, skin tone, face (for the current
     * gender), shirt and pants are checked, each only when its list is non-empty. Hair is checked
     * for both bases; a hair id not in the list becomes the empty string. A null profile starts
     * from DEFAULT.
     */
    private PlayerSkinBuilderProfile ensureSkinBuilderDefaults(PlayerSkinBuilderProfile profile) {
        PlayerSkinBuilderProfile resolved = profile == null ? PlayerSkinBuilderProfile.DEFAULT : profile;
        if (resolved.npcBaseSkin()) {
            List<PlayerSkinBuilderOptions.LayerOption> skinTones = PlayerSkinBuilderOptions.skinTones();
            // Skin tone is compared as "skin_N"; a missing tone is reset to the first option's
            // number, with 1 if that id has no numeric suffix.
            if (!skinTones.isEmpty() && !containsOption(skinTones, skinToneId(resolved.skinTone()))) {
                resolved = resolved.withSkinTone(skinToneNumber(skinTones.get(0).id(), 1));
            }
            List<PlayerSkinBuilderOptions.LayerOption> faces = PlayerSkinBuilderOptions.faces(resolved.gender());
            if (!faces.isEmpty() && !containsOption(faces, resolved.faceId())) {
                resolved = resolved.withFaceId(faces.get(0).id());
            }
            List<PlayerSkinBuilderOptions.LayerOption> shirts = PlayerSkinBuilderOptions.shirts(false);
            if (!shirts.isEmpty() && !containsOption(shirts, resolved.shirtId())) {
                resolved = resolved.withShirtId(shirts.get(0).id());
            }
            List<PlayerSkinBuilderOptions.LayerOption> pants = PlayerSkinBuilderOptions.pants(false);
            if (!pants.isEmpty() && !containsOption(pants, resolved.pantsId())) {
                resolved = resolved.withPantsId(pants.get(0).id());
            }
        }
        List<PlayerSkinBuilderOptions.LayerOption> hair = PlayerSkinBuilderOptions.hair(resolved.gender(), true);
        if (!containsOption(hair, resolved.hairId())) {
            resolved = resolved.withHairId("");
        }
        return resolved;
    }

    /**
     * A null id is compared as the empty string, so it matches an option whose id is empty.
     */
    private static boolean containsOption(List<PlayerSkinBuilderOptions.LayerOption> options, String id) {
        return options.stream().anyMatch(option -> option.id().equals(id == null ? "" : id));
    }

    /**
     * Returns the option's label for a known id. An unknown id is shown raw, and a blank or null
     * id shows "None".
     */
    private static String optionLabel(List<PlayerSkinBuilderOptions.LayerOption> options, String id) {
        String safeId = id == null ? "" : id;
        return options.stream()
            .filter(option -> option.id().equals(safeId))
            .map(PlayerSkinBuilderOptions.LayerOption::label)
            .findFirst()
            .orElse(safeId.isBlank() ? "None" : safeId);
    }

    /**
     * Returns the id delta steps away, wrapping at both ends. An id not in the list counts as
     * position 0, so with three options +1 gives the second and −1 the third (floorMod(−1, 3) =
     * 2). An empty list yields the empty string.
     */
    private static String cycledId(List<PlayerSkinBuilderOptions.LayerOption> options, String selectedId, int delta) {
        if (options.isEmpty()) {
            return "";
        }
        String safeId = selectedId == null ? "" : selectedId;
        int index = 0;
        for (int optionIndex = 0; optionIndex < options.size(); optionIndex++) {
            if (options.get(optionIndex).id().equals(safeId)) {
                index = optionIndex;
                break;
            }
        }
        return options.get(Math.floorMod(index + delta, options.size())).id();
    }

    /**
     * Values below 1 are raised to 1, so 0 maps to "skin_1".
     */
    private static String skinToneId(int skinTone) {
        return "skin_" + Math.max(1, skinTone);
    }

    /**
     * Parses the digits after the last underscore: "skin_3" gives 3 and "skin_0" gives 1. A null
     * id, "skin_", or a non-numeric suffix such as "skin_x" returns fallback.
     */
    private static int skinToneNumber(String id, int fallback) {
        if (id == null) {
            return fallback;
        }
        int index = id.lastIndexOf('_');
        if (index < 0 || index >= id.length() - 1) {
            return fallback;
        }
        try {
            return Math.max(1, Integer.parseInt(id.substring(index + 1)));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Hit test for the region cards. buttonY = startY + 4 + 24 equals the draw code's titleY + 24.
     * A hit stores the region and resets the page, since the kingdom list is filtered by region.
     */
    private boolean handleRegionButtons(double mouseX, double mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
        RegionTab[] regions = RegionTab.values();
        int cardWidth = CHOOSE_WIDTH * 2;
        int cardHeight = 52;
        int gap = 24;
        int totalRowWidth = cardWidth * regions.length + gap * (regions.length - 1);
        int startX = panelX + (panelWidth - totalRowWidth) / 2;
        int startY = panelY + (panelHeight - cardHeight) / 2;

        for (int index = 0; index < regions.length; index++) {
            int x = startX + index * (cardWidth + gap);
            int buttonX = x + (cardWidth - CHOOSE_DRAW_WIDTH) / 2;
            int buttonY = startY + STAT_TEXT_INSET_Y + STAT_TEXT_LINE_HEIGHT * 2;
            if (isWithin(mouseX, mouseY, buttonX, buttonY, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT)) {
                this.playButtonClickSound();
                this.selectedRegion = regions[index];
                this.currentPage = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * Even indexes sit at startY and odd ones at startY plus the stagger offset.
     */
    private int religionCardY(int startY, int index) {
        return startY + (index % 2 == 0 ? 0 : RELIGION_STAGGER_OFFSET);
    }

    /**
     * Back unwinds exactly one step: a chosen kingdom is cleared first, then the region, then the
     * religion. It does not act once a house is chosen; that case uses the review footer instead.
     */
    private boolean handleBrowseBackButton(double mouseX, double mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
        if (this.selectedReligion == null || this.selectedOption != null) {
            return false;
        }

        int buttonX = 8;
        int buttonY = this.field_22790 - CONFIRM_HEIGHT - 8;
        if (isWithin(mouseX, mouseY, buttonX, buttonY, CONFIRM_WIDTH, CONFIRM_HEIGHT)) {
            this.playButtonClickSound();
            if (this.selectedKingdomOption != null) {
                this.selectedKingdomOption = null;
            } else if (this.selectedRegion != null) {
                this.selectedRegion = null;
            } else {
                this.selectedReligion = null;
            }
            this.currentPage = 0;
            return true;
        }

        return false;
    }

    /**
     * Uses the same row origin and card offsets as renderBrowseEntries and drawOptionCard.
     */
    private boolean handleChooseButtons(double mouseX, double mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
        List<CharacterSelectionOption> pageOptions = this.pageOptions();

        int totalRowWidth = CARD_WIDTH * pageOptions.size() + CARD_GAP * Math.max(0, pageOptions.size() - 1);
        int startX = panelX + (panelWidth - totalRowWidth) / 2;
        int startY = panelY + (panelHeight - CARD_HEIGHT) / 2 + 14;

        for (int index = 0; index < pageOptions.size(); index++) {
            int x = startX + index * (CARD_WIDTH + CARD_GAP);
            int labelY = startY + 8 + FRAME_DRAW_HEIGHT + 6;
            int buttonX = x + (CARD_WIDTH - CHOOSE_DRAW_WIDTH) / 2;
            int buttonY = labelY + 8;
            if (isWithin(mouseX, mouseY, buttonX, buttonY, CHOOSE_DRAW_WIDTH, CHOOSE_DRAW_HEIGHT)) {
                this.playButtonClickSound();
                // In the kingdom step a click picks the kingdom, which switches browseOptions to
                // that kingdom's houses, and resets the page. In the house step it picks the house
                // and starts the move into the review.
                if (this.selectedKingdomOption == null) {
                    this.selectedKingdomOption = pageOptions.get(index);
                    this.currentPage = 0;
                } else {
                    this.selectedOption = pageOptions.get(index);
                    this.stepTransition.playForward();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Ignored while the card is still moving or short of its end. Back only starts the reverse
     * transition; the house is cleared later by tick once it arrives at the start.
     */
    private boolean handleFooterButtons(double mouseX, double mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
        if (this.selectedReligion == null || this.selectedOption == null || this.stepTransition.eased() < 0.98F || this.stepTransition.isRunning()) {
            return false;
        }

        int gap = 16;
        int totalWidth = CONFIRM_WIDTH * 2 + gap;
        int startX = panelX + (panelWidth - totalWidth) / 2;
        int y = reviewFooterButtonY(panelY, panelHeight);

        if (isWithin(mouseX, mouseY, startX, y, CONFIRM_WIDTH, CONFIRM_HEIGHT)) {
            this.playButtonClickSound();
            this.stepTransition.playBackward();
            return true;
        }

        if (isWithin(mouseX, mouseY, startX + CONFIRM_WIDTH + gap, y, CONFIRM_WIDTH, CONFIRM_HEIGHT)) {
            this.playButtonClickSound();
            // Marking submitting before sending blocks further clicks and keeps tick from clearing
            // the chosen house while the reply is pending.
            this.submitting = true;
            CharacterSelectionClientState.setSpawnSearchInProgress(true, this.field_22787);
            // Sends religion id, kingdom id, house option id, genetic trait id (empty when none),
            // personality ids in pick order, and a freshly repaired skin profile.
            ClientPlayNetworking.send(new SelectCharacterPayload(
                this.selectedReligion.id(),
                this.selectedOption.kingdomId().toString(),
                this.selectedOption.id(),
                this.selectedGeneticTrait == null ? "" : this.selectedGeneticTrait.id(),
                this.selectedPersonalityTraits.stream().map(PlayerPersonalityTrait::id).toArray(String[]::new),
                this.ensureSkinBuilderDefaults(this.skinBuilderProfile)
            ));
            return true;
        }

        return false;
    }

    /**
     * Mirrors renderPageControls: 28 px arrows 8 px from each screen edge. The page bounds are
     * checked before the box, so an arrow hidden at a list end cannot be clicked.
     */
    private boolean handlePageButtons(double mouseX, double mouseY, int panelY, int panelHeight) {
        if (this.pageCount() <= 1) {
            return false;
        }

        int arrowSize = Math.round(ARROW_SIZE * (FRAME_ENTITY_SIZE / 16.0F));
        int y = panelY + panelHeight / 2 - arrowSize / 2;
        int leftX = 8;
        int rightX = this.field_22789 - arrowSize - 8;

        if (this.currentPage > 0 && isWithin(mouseX, mouseY, leftX, y, arrowSize, arrowSize)) {
            this.playButtonClickSound();
            this.currentPage--;
            return true;
        }

        if (this.currentPage < this.pageCount() - 1 && isWithin(mouseX, mouseY, rightX, y, arrowSize, arrowSize)) {
            this.playButtonClickSound();
            this.currentPage++;
            return true;
        }

        return false;
    }

    /**
     * Same layout as handlePageButtons, but moves religionPage through the religion list.
     */
    private boolean handleReligionPageButtons(double mouseX, double mouseY, int panelY, int panelHeight) {
        if (this.religionPageCount() <= 1) {
            return false;
        }

        int arrowSize = Math.round(ARROW_SIZE * (FRAME_ENTITY_SIZE / 16.0F));
        int y = panelY + panelHeight / 2 - arrowSize / 2;
        int leftX = 8;
        int rightX = this.field_22789 - arrowSize - 8;

        if (this.religionPage > 0 && isWithin(mouseX, mouseY, leftX, y, arrowSize, arrowSize)) {
            this.playButtonClickSound();
            this.religionPage--;
            return true;
        }

        if (this.religionPage < this.religionPageCount() - 1 && isWithin(mouseX, mouseY, rightX, y, arrowSize, arrowSize)) {
            this.playButtonClickSound();
            this.religionPage++;
            return true;
        }

        return false;
    }

    /**
     * Works out to panelY + panelHeight − 8, so the 16 px footer buttons straddle the panel's
     * bottom edge by 8 px on each side.
     */
    private static int reviewFooterButtonY(int panelY, int panelHeight) {
        return panelY + panelHeight - CONFIRM_HEIGHT - 8 + REVIEW_FOOTER_OFFSET_Y;
    }

    /**
     * Works out to 52 px above the panel's vertical centre; with a 560 px panel the description
     * and trait panels start at panelY + 228.
     */
    private static int reviewDescriptionTop(int panelY, int panelHeight) {
        int descriptionY = panelY + panelHeight / 2 - 42 + 6;
        return descriptionY - REVIEW_PANEL_EXTRA_HEIGHT;
    }

    /**
     * Covers the screen in 24 px tiles, each darkened by a light black fill, then darkens the
     * whole screen again with a heavier one.
     */
    private void renderPatternedBackground(class_332 context) {
        for (int x = 0; x < this.field_22789; x += TILE_SIZE) {
            for (int y = 0; y < this.field_22790; y += TILE_SIZE) {
                // Pseudo-random tile choice so the stone pattern does not repeat visibly
                int pattern = Math.floorMod(x / TILE_SIZE * 7 + y / TILE_SIZE * 11 + (x / TILE_SIZE ^ y / TILE_SIZE), BACKGROUND_TILES.size());
                // Worked case: tile column 1, row 2 gives 7 + 22 + (1 ^ 2 = 3) = 32, and 32 mod 3
                // = 2, the andesite texture.
                context.method_25291(BACKGROUND_TILES.get(pattern), x, y, 0, 0.0F, 0.0F, TILE_SIZE, TILE_SIZE, 16, 16);
                context.method_25294(x, y, x + TILE_SIZE, y + TILE_SIZE, 0x44000000);
            }
        }
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
    }

    /**
     * Returns a view of at most four options for currentPage, or an empty list when the page
     * starts past the end.
     */
    private List<CharacterSelectionOption> pageOptions() {
        List<CharacterSelectionOption> browseOptions = this.browseOptions();
        int start = this.currentPage * OPTIONS_PER_PAGE;
        int end = Math.min(start + OPTIONS_PER_PAGE, browseOptions.size());
        if (start >= end) {
            return List.of();
        }
        return browseOptions.subList(start, end);
    }

    /**
     * No region means no list. With a region but no kingdom, the list holds the loaded options
     * whose kingdom id the region accepts. Once a kingdom is chosen, its options are loaded fresh
     * on every call, including every frame.
     */
    private List<CharacterSelectionOption> browseOptions() {
        if (this.selectedKingdomOption == null) {
            if (this.selectedRegion == null) {
                return List.of();
            }
            return this.options.stream().filter(option -> this.selectedRegion.contains(option.kingdomId().toString())).toList();
        }
        return CharacterOptionLoader.loadForKingdom(this.selectedKingdomOption.kingdomId());
    }

    /**
     * Same paging as pageOptions, over the religion list.
     */
    private List<ReligionSelectionOption> religionPageOptions() {
        int start = this.religionPage * OPTIONS_PER_PAGE;
        int end = Math.min(start + OPTIONS_PER_PAGE, this.religionOptions.size());
        if (start >= end) {
            return List.of();
        }
        return this.religionOptions.subList(start, end);
    }

    /**
     * Pages are the count divided by four and rounded up, never fewer than 1: 9 religions give 3
     * pages and 0 give 1.
     */
    private int religionPageCount() {
        return Math.max(1, class_3532.method_15386(this.religionOptions.size() / (float) OPTIONS_PER_PAGE));
    }

    /**
     * Falls back to the client's own player when no option is given, when no world is loaded, or
     * when the resolver returns null. The genetic trait is passed so the preview can reflect it.
     */
    private class_742 getPreviewPlayer(CharacterSelectionOption option) {
        if (option == null) {
            return class_310.method_1551().field_1724;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return client.field_1724;
        }

        CharacterPreviewPlayerEntity previewPlayer = CharacterPreviewSkinResolver.createPreviewEntity(client.field_1687,
            option,
            this.selectedGeneticTrait);
        return previewPlayer == null ? client.field_1724 : previewPlayer;
    }

    /**
     * Builds the builder preview from the working profile, with the same fallback to the client's
     * player.
     */
    private class_742 getPlayerBuilderPreview() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return client.field_1724;
        }
        CharacterPreviewPlayerEntity preview = PlayerSkinBuilderSkinResolver.createPreviewEntity(client.field_1687, this.skinBuilderProfile);
        return preview == null ? client.field_1724 : preview;
    }

    /**
     * Draws the genetic list (one pick) indented by 10 px, then the personality list at full start
     * x, with section gaps between them. Positions advance by scaledTrait(20) = 13 px per button.
     * Returns the tooltip for the hovered button, the later one if two overlap, or null.
     */
    private TraitTooltipData renderTraitPanel(class_332 context, int mouseX, int mouseY, int panelX, int panelY, int panelWidth, int panelHeight, float alpha) {
        if (this.selectedOption == null || alpha <= 0.0F) {
            return null;
        }

        int startX = panelX + panelWidth / 2 - TRAIT_BUTTON_WIDE_WIDTH / 2;
        int startY = reviewDescriptionTop(panelY, panelHeight);
        int textColor = withAlpha(0xFFFFFF, alpha);
        TraitTooltipData hoveredTooltip = null;

        this.drawScaledText(context, class_2561.method_43470("Genetic Traits:"), startX, startY, textColor, TRAIT_PANEL_SCALE);
        int geneticY = startY + scaledTrait(TRAIT_SECTION_GAP);

        for (PlayerGeneticTrait trait : PlayerGeneticTrait.ALL) {
            boolean selected = this.selectedGeneticTrait == trait;
            if (drawTraitButton(context, mouseX, mouseY, trait.displayName(), startX + scaledTrait(16), geneticY, TRAIT_BUTTON_WIDTH, selected, alpha)) {
                hoveredTooltip = createTooltip(trait);
            }
            geneticY += scaledTrait(TRAIT_BUTTON_HEIGHT + TRAIT_BUTTON_GAP);
        }

        int personalityHeaderY = geneticY + scaledTrait(TRAIT_SECTION_GAP);
        this.drawScaledText(context, class_2561.method_43470("Personality Traits:"), startX, personalityHeaderY, textColor, TRAIT_PANEL_SCALE);
        int personalityY = personalityHeaderY + scaledTrait(TRAIT_SECTION_GAP);
        for (PlayerPersonalityTrait trait : PlayerPersonalityTrait.ALL) {
            boolean selected = this.selectedPersonalityTraits.contains(trait);
            if (drawTraitButton(context, mouseX, mouseY, trait.displayName(), startX, personalityY, TRAIT_BUTTON_WIDE_WIDTH, selected, alpha)) {
                hoveredTooltip = createTooltip(trait);
            }
            personalityY += scaledTrait(TRAIT_BUTTON_HEIGHT + TRAIT_BUTTON_GAP);
        }

        return hoveredTooltip;
    }

    /**
     * Widths above 64 px use the wide dialogue texture, so the 96 px personality buttons get it
     * and 64 px genetic ones do not. The button is raised 250 along z inside a pushed matrix. A
     * selected button gets a gold tint that takes precedence over the grey hover tint. Returns
     * whether the mouse is over the scaled box.
     */
    private boolean drawTraitButton(class_332 context, int mouseX, int mouseY, String label, int x, int y, int width, boolean selected, float alpha) {
        int drawWidth = scaledTrait(width);
        int drawHeight = scaledTrait(TRAIT_BUTTON_HEIGHT);
        class_2960 texture = width > FRAME_WIDTH + 32 ? DIALOGUE_OPTION_WIDE_TEXTURE : DIALOGUE_OPTION_TEXTURE;
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 250.0F);
        drawStandaloneTexture(context, texture, x, y, drawWidth, drawHeight, width, TRAIT_BUTTON_HEIGHT, alpha);
        if (selected) {
            context.method_25294(x + 1, y + 1, x + drawWidth - 1, y + drawHeight - 1, withAlpha(0x6F511D, alpha * 0.66F));
        } else if (isWithin(mouseX, mouseY, x, y, drawWidth, drawHeight)) {
            context.method_25294(x + 1, y + 1, x + drawWidth - 1, y + drawHeight - 1, withAlpha(0x555555, alpha * 0.45F));
        }
        this.drawScaledCenteredText(context, class_2561.method_43470(label), x + drawWidth / 2.0F, y + 2.0F, withAlpha(selected ? 0xF0D35A : 0xFFFFFF, alpha), TRAIT_PANEL_SCALE);
        context.method_51448().method_22909();
        return isWithin(mouseX, mouseY, x, y, drawWidth, drawHeight);
    }

    /**
     * Rebuilds the trait positions from renderTraitPanel. A genetic click picks that trait, or
     * clears it if it was already chosen. A personality click removes a chosen trait or adds one
     * only while fewer than two are chosen. A third pick is still consumed with a sound but
     * changes nothing.
     */
    private boolean handleTraitButtons(double mouseX, double mouseY, int panelX, int panelY, int panelWidth, int panelHeight) {
        if (this.selectedOption == null || this.stepTransition.eased() < 0.98F || this.stepTransition.isRunning()) {
            return false;
        }

        int startX = panelX + panelWidth / 2 - TRAIT_BUTTON_WIDE_WIDTH / 2;
        int startY = reviewDescriptionTop(panelY, panelHeight);
        int geneticY = startY + scaledTrait(TRAIT_SECTION_GAP);
        for (PlayerGeneticTrait trait : PlayerGeneticTrait.ALL) {
            int x = startX + scaledTrait(16);
            if (isWithin(mouseX, mouseY, x, geneticY, scaledTrait(TRAIT_BUTTON_WIDTH), scaledTrait(TRAIT_BUTTON_HEIGHT))) {
                this.playButtonClickSound();
                this.selectedGeneticTrait = this.selectedGeneticTrait == trait ? null : trait;
                return true;
            }
            geneticY += scaledTrait(TRAIT_BUTTON_HEIGHT + TRAIT_BUTTON_GAP);
        }

        // Doubling the gap before scaling gives round(17.5) = 18, equal to the draw code's two
        // separate scaledTrait(14) = 9 steps, so the first personality button lines up.
        int personalityY = geneticY + scaledTrait(TRAIT_SECTION_GAP * 2);
        for (PlayerPersonalityTrait trait : PlayerPersonalityTrait.ALL) {
            if (isWithin(mouseX, mouseY, startX, personalityY, scaledTrait(TRAIT_BUTTON_WIDE_WIDTH), scaledTrait(TRAIT_BUTTON_HEIGHT))) {
                this.playButtonClickSound();
                if (this.selectedPersonalityTraits.contains(trait)) {
                    this.selectedPersonalityTraits.remove(trait);
                } else if (this.selectedPersonalityTraits.size() < 2) {
                    this.selectedPersonalityTraits.add(trait);
                }
                return true;
            }
            personalityY += scaledTrait(TRAIT_BUTTON_HEIGHT + TRAIT_BUTTON_GAP);
        }

        return false;
    }

    /**
     * The house's base starting points merged with the chosen traits' modifiers; selectedOption
     * must be non-null, which the review-step callers ensure.
     */
    private EnumMap<SkillAttributeType, Integer> resolvedStartingPoints() {
        return PlayerTraitEffects.mergeStartingPoints(this.selectedOption.startingSkillPoints(), this.selectedGeneticTrait, this.selectedPersonalityTraits);
    }

    /**
     * Cap bonuses combine only the house and the genetic trait; personality traits are not passed
     * in.
     */
    private EnumMap<SkillAttributeType, Integer> resolvedMaxCapBonuses() {
        return PlayerTraitEffects.mergeMaxCapBonuses(this.selectedOption.maxSkillCapBonuses(), this.selectedGeneticTrait);
    }

    /**
     * The first line is the size change without an icon. It reads "Sized down" below 1.0 and
     * "Sized up" otherwise, so 1.00 shows as "Sized up 1.00x". Locale.ROOT keeps the decimal point
     * a dot. Cap changes are listed before starting-point changes.
     */
    private TraitTooltipData createTooltip(PlayerGeneticTrait trait) {
        List<TraitTooltipLine> lines = new java.util.ArrayList<>();
        lines.add(new TraitTooltipLine(null,
            trait.scaleMultiplier() < 1.0F
                ? String.format(Locale.ROOT, "Sized down %.2fx", trait.scaleMultiplier())
                : String.format(Locale.ROOT, "Sized up %.2fx", trait.scaleMultiplier()),
            -1));
        appendSkillModifierLines(lines, trait.maxCapModifiers(), true);
        appendSkillModifierLines(lines, trait.startingPointModifiers(), false);
        return new TraitTooltipData(trait.displayName(), lines);
    }

    private TraitTooltipData createTooltip(PlayerPersonalityTrait trait) {
        List<TraitTooltipLine> lines = new java.util.ArrayList<>();
        appendSkillModifierLines(lines, trait.startingPointModifiers(), false);
        return new TraitTooltipData(trait.displayName(), lines);
    }

    /**
     * Adds one line per non-zero modifier in SkillAttributeType.ALL order, e.g. "+5 Name Cap" in
     * green or "-3 Name" in red. The plus sign is added by hand because negative numbers already
     * carry their minus.
     */
    private void appendSkillModifierLines(List<TraitTooltipLine> lines, Map<SkillAttributeType, Integer> modifiers, boolean maxCap) {
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            int amount = modifiers.getOrDefault(type, 0);
            if (amount == 0) {
                continue;
            }
            String text = (amount > 0 ? "+" : "") + amount + " " + type.getDisplayName() + (maxCap ? " Cap" : "");
            lines.add(new TraitTooltipLine(type.getIconTexture(), text, amount > 0 ? BOOSTED_CAP_TEXT_COLOR : REDUCED_CAP_TEXT_COLOR));
        }
    }

    /**
     * The box is the widest of the title and icon lines plus 12 px, and 20 px plus 12 per line
     * tall (3 lines give 56). It opens 12 px below-right of the cursor, is pulled back to stay 8
     * px inside the screen, and is drawn at z 500, above the trait buttons at 250.
     */
    private void drawTraitTooltip(class_332 context, int mouseX, int mouseY, TraitTooltipData tooltip) {
        int textWidth = this.field_22793.method_1727(tooltip.title());
        for (TraitTooltipLine line : tooltip.lines()) {
            int iconWidth = line.iconTexture() == null ? 0 : TRAIT_TOOLTIP_ICON_SIZE + TRAIT_BUTTON_GAP;
            textWidth = Math.max(textWidth, this.field_22793.method_1727(line.text()) + iconWidth);
        }

        int width = textWidth + 12;
        int height = 14 + tooltip.lines().size() * TRAIT_TOOLTIP_LINE_HEIGHT + 6;
        int x = Math.min(mouseX + 12, this.field_22789 - width - 8);
        int y = Math.min(mouseY + 12, this.field_22790 - height - 8);

        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 500.0F);
        context.method_25294(x, y, x + width, y + height, 0xF0100010);
        context.method_49601(x, y, width, height, 0xFF505050);
        context.method_25303(this.field_22793, tooltip.title(), x + 6, y + 5, 0xFFFFFFFF);

        int lineY = y + 18;
        for (TraitTooltipLine line : tooltip.lines()) {
            if (line.iconTexture() != null) {
                this.drawScaledIcon(context, line.iconTexture(), x + 6, lineY, TRAIT_TOOLTIP_ICON_SIZE, STAT_ICON_SOURCE_SIZE, 1.0F, 1.0F);
                context.method_25303(this.field_22793, line.text(), x + 6 + TRAIT_TOOLTIP_ICON_SIZE + TRAIT_BUTTON_GAP, lineY + 1, line.color());
            } else {
                // Lines built without an icon carry the colour −1, which as ARGB is opaque white.
                context.method_25303(this.field_22793, line.text(), x + 6, lineY + 1, line.color());
            }
            lineY += TRAIT_TOOLTIP_LINE_HEIGHT;
        }
        context.method_51448().method_22909();
    }

    /**
     * 1.0 when no genetic trait is chosen, so the review preview keeps its normal size.
     */
    private float previewScaleMultiplier() {
        return this.selectedGeneticTrait == null ? 1.0F : this.selectedGeneticTrait.scaleMultiplier();
    }

    /**
     * Converts source pixels to trait-panel pixels at 0.625, rounded and at least 1: 16 gives 10,
     * 20 gives 13 and 1 stays 1.
     */
    private static int scaledTrait(int sourcePixels) {
        return Math.max(1, Math.round(sourcePixels * TRAIT_PANEL_SCALE));
    }

    /**
     * Same rounding as religionPageCount, over whichever list browseOptions currently returns.
     */
    private int pageCount() {
        return Math.max(1, class_3532.method_15386(this.browseOptions().size() / (float) OPTIONS_PER_PAGE));
    }

    /**
     * Half-open box: the left and top edges count as inside, the right and bottom edges do not, so
     * adjacent boxes never both match.
     */
    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Clamps alpha × 255 into 0–255 and puts it in the top byte: 0xFFFFFF at 0.5 gives 0x7FFFFFFF.
     * The rgb argument must carry no alpha bits of its own.
     */
    private static int withAlpha(int rgb, float alpha) {
        int alphaBits = class_3532.method_15340((int) (alpha * 255.0F), 0, 255) << 24;
        return alphaBits | rgb;
    }

    /**
     * Does nothing if no client is attached to the screen yet.
     */
    private void playButtonClickSound() {
        if (this.field_22787 == null) {
            return;
        }
        this.field_22787.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 1.0F));
    }

    /**
     * Drops a leading "The " only from names longer than 10 characters: "The Northern Realm"
     * becomes "Northern Realm", while a short name keeps its article.
     */
    private static String getKingdomLabel(CharacterSelectionOption option) {
        String name = option.displayName();
        if (name.length() > 10 && name.startsWith("The ")) {
            return name.substring(4);
        }
        return name;
    }

    /**
     * A blank house name falls back to the shortened kingdom name.
     */
    private static String getHouseLabel(CharacterSelectionOption option) {
        return option.houseDisplayName().isBlank() ? getKingdomLabel(option) : option.houseDisplayName();
    }

    /**
     * Moves the origin to the centre point, scales, then draws at minus half the unscaled width,
     * so the text stays centred at any scale.
     */
    private void drawScaledCenteredText(class_332 context, class_2561 text, float centerX, float y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        float textX = -this.field_22793.method_27525(text) / 2.0F;
        context.method_27535(this.field_22793, text, Math.round(textX), 0, color);
        context.method_51448().method_22909();
    }

    /**
     * Centres the icon, gap and text together as one unit; the text is nudged 1 px down to sit
     * level with the icon.
     */
    private void drawCenteredLabelWithIcon(class_332 context, class_2960 texture, int textureWidth, int textureHeight, int drawSize, int gap, class_2561 text, float centerX, float y, int color, float alpha) {
        int textWidth = this.field_22793.method_27525(text);
        float totalWidth = drawSize + gap + textWidth;
        float startX = centerX - totalWidth / 2.0F;
        this.drawScaledIcon(context, texture, startX, y, drawSize, textureWidth, textureHeight, alpha, 1.0F);
        context.method_27535(this.field_22793, text, Math.round(startX + drawSize + gap), Math.round(y + 1.0F), color);
    }

    private void drawScaledText(class_332 context, class_2561 text, float x, float y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_27535(this.field_22793, text, 0, 0, color);
        context.method_51448().method_22909();
    }

    /**
     * Shrinks text to fit maxWidth but never above maxScale. With a 78 px limit and a 0.58 cap,
     * 100 px text stays at 0.58 and 150 px text drops to 0.52.
     */
    private void drawFittedText(class_332 context, class_2561 text, float x, float y, int color, int maxWidth, float maxScale) {
        int textWidth = Math.max(1, this.field_22793.method_27525(text));
        float scale = Math.min(maxScale, maxWidth / (float) textWidth);
        this.drawScaledText(context, text, x, y, color, scale);
    }

    /**
     * Same fit rule as drawFittedText, centred on centerX the way drawScaledCenteredText does it.
     */
    private void drawFittedCenteredText(class_332 context, class_2561 text, float centerX, float y, int color, int maxWidth, float maxScale) {
        int textWidth = Math.max(1, this.field_22793.method_27525(text));
        float scale = Math.min(maxScale, maxWidth / (float) textWidth);
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_27535(this.field_22793, text, Math.round(-textWidth / 2.0F), 0, color);
        context.method_51448().method_22909();
    }

    /**
     * Fits a non-square texture inside a drawSize square by the tighter axis and centres it. A
     * 48×62 texture in a 10 px square uses 10 / 62 ≈ 0.161. With scale 0.665 it is about 5.1×6.6
     * px and is offset by about 2.4 and 1.7 px.
     */
    private void drawScaledIcon(class_332 context, class_2960 texture, float x, float y, int drawSize, int textureWidth, int textureHeight, float alpha, float scale) {
        context.method_51448().method_22903();
        float fitScale = Math.min(drawSize / (float) textureWidth, drawSize / (float) textureHeight);
        float iconScale = scale * fitScale;
        float offsetX = Math.max(0.0F, (drawSize - textureWidth * fitScale * scale) / 2.0F);
        float offsetY = Math.max(0.0F, (drawSize - textureHeight * fitScale * scale) / 2.0F);
        context.method_51448().method_46416(x + offsetX, y + offsetY, 0.0F);
        context.method_51448().method_22905(iconScale, iconScale, 1.0F);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        context.method_51448().method_22909();
    }

    /**
     * Square-texture shortcut used for the skill and religion icons.
     */
    private void drawScaledIcon(class_332 context, class_2960 texture, float x, float y, int drawSize, int textureSize, float alpha, float scale) {
        this.drawScaledIcon(context, texture, x, y, drawSize, textureSize, textureSize, alpha, scale);
    }

    /**
     * Stretches the (u, v, width, height) region of the 256×256 sheet over the draw size, with
     * alpha set through the shader colour and reset to opaque afterwards.
     */
    private static void drawScaledTexture(class_332 context, class_2960 texture, int x, int y, int u, int v, int width, int height, int drawWidth, int drawHeight, float alpha) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        context.method_25293(texture, x, y, drawWidth, drawHeight, u, v, width, height, ATLAS_SIZE, ATLAS_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws a whole separate texture by scaling its full size to the draw size on each axis; a 48
     * px religion frame drawn at 52 px scales by 52 / 48 ≈ 1.083.
     */
    private static void drawStandaloneTexture(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight, int textureWidth, int textureHeight, float alpha) {
        float scaleX = drawWidth / (float) textureWidth;
        float scaleY = drawHeight / (float) textureHeight;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scaleX, scaleY, 1.0F);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        context.method_51448().method_22909();
    }

    /**
     * Declaration order sets the left-to-right order of the region cards.
     */
    @Environment(EnvType.CLIENT)
    private enum RegionTab {
        WESTEROS("Westeros"),
        ESSOS("Essos"),
        THE_WALL("The Wall");

        private final String displayName;

        RegionTab(String displayName) {
            this.displayName = displayName;
        }

        private String displayName() {
            return this.displayName;
        }

        /**
         * The two excluded ids are taken out of WESTEROS and form the whole of THE_WALL, so
         * neither appears under both regions. ESSOS defers entirely to GotKingdoms.
         */
        private boolean contains(String kingdomId) {
            if (this == WESTEROS) {
                return GotKingdoms.isWesterosiKingdom(kingdomId)
                    && !"agob:the_nights_watch".equals(kingdomId)
                    && !"agob:wildling".equals(kingdomId);
            }
            if (this == ESSOS) {
                return GotKingdoms.isEssosKingdom(kingdomId);
            }
            return "agob:the_nights_watch".equals(kingdomId) || "agob:wildling".equals(kingdomId);
        }
    }

    /**
     * A null iconTexture makes drawTraitTooltip draw the text flush left with no icon.
     */
    @Environment(EnvType.CLIENT)
    private record TraitTooltipLine(class_2960 iconTexture, String text, int color) {
    }

    @Environment(EnvType.CLIENT)
    private record TraitTooltipData(String title, List<TraitTooltipLine> lines) {
    }

    /**
     * active false dims the row and makes handlePlayerBuilderClick skip it.
     */
    @Environment(EnvType.CLIENT)
    private record PlayerBuilderRow(PlayerBuilderPart part, String label, String valueLabel, boolean active) {
    }

    @Environment(EnvType.CLIENT)
    private enum PlayerBuilderPart {
        BASE_SKIN,
        GENDER,
        SKIN_TONE,
        FACE,
        HAIR,
        SHIRT,
        PANTS
    }
}
