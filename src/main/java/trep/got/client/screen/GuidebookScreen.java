/*
 * Displays a two-page book on the client, with content taken from the GuidebookPage enum. Each
 * constant holds a BookSpread of a left and right PageContent, and each PageContent is a title
 * plus a list of PageElement records. Every render clears and rebuilds the list of clickable
 * regions; index lines add regions whose actions call the static openPage, and method_25402 runs
 * the first region under a left click. The turn buttons step through the enum in declaration order
 * and are hidden at either end. The quest list, kingdom roster and blacksmith preview elements
 * hold no data and read live state from QuestJournalClientState, GotKingdoms, GotCastles and
 * GotReligionOptions at draw time.
 */
package trep.got.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_474;
import net.minecraft.class_5481;

import trep.got.client.quest.QuestJournalClientState;
import trep.got.economy.GotEconomy;
import trep.got.kingdom.Kingdom;
import trep.got.network.QuestJournalStatePayload;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotCastles;
import trep.got.registry.GotItems;
import trep.got.registry.GotKingdoms;
import trep.got.registry.GotReligionOptions;
import trep.got.religion.ReligionSelectionOption;
import trep.got.skill.SkillAttributeType;

/**
 * Keeps only the current page, the two button references and the per-frame click regions, so each
 * call to open() starts a fresh instance at INDEX.
 */
@Environment(EnvType.CLIENT)
public final class GuidebookScreen extends class_437 {
    /**
     * Drawn as one 271x180 image at the centred origin; every page offset below is relative to
     * this image's top-left corner.
     */
    private static final class_2960 UI_TEXTURE = class_2960.method_60655("agob", "textures/ui/guidebook_ui.png");
    private static final int UI_WIDTH = 271;
    private static final int UI_HEIGHT = 180;
    /**
     * The left page starts 15 px into the texture and the right page 143 px; both share PAGE_Y and
     * the same 113x151 box.
     */
    private static final int LEFT_PAGE_X = 15;
    private static final int RIGHT_PAGE_X = 143;
    private static final int PAGE_Y = 11;
    private static final int PAGE_WIDTH = 113;
    private static final int PAGE_HEIGHT = 151;
    private static final int PAGE_INNER_X = 4;
    private static final int PAGE_INNER_Y = 6;
    /**
     * 113 - 2 * 4 = 105 px. This is the wrap width for paragraphs and the outer width of each
     * quest box.
     */
    private static final int PAGE_TEXT_WIDTH = PAGE_WIDTH - PAGE_INNER_X * 2;
    private static final float TITLE_SCALE = 1.125f;
    private static final float BODY_TEXT_SCALE = 0.75f;
    /**
     * This is a minimum height only: drawQuestEntry takes the larger of this and the height
     * computed by layoutQuestEntry.
     */
    private static final int QUEST_ENTRY_HEIGHT = 40;
    private static final int QUEST_ENTRY_GAP = 3;
    private static final int QUEST_ENTRY_TEXT_LEFT = 20;
    private static final int QUEST_ENTRY_TEXT_RIGHT_PADDING = 4;
    private static final int QUEST_ENTRY_INNER_TOP = 4;
    private static final int QUEST_ENTRY_LINE_GAP = 2;
    private static final int TURN_BUTTON_Y = 161;
    private static final float KINGDOM_ENTRY_SCALE = 0.66f;
    private static final int KINGDOM_CONTAINER_PADDING = 2;
    private static final int KINGDOM_ENTRY_HEIGHT = 20;
    private static final int KINGDOM_ICON_SIZE = 6;
    private static final int KINGDOM_LINE_GAP = 6;
    private static final int KINGDOM_ENTRY_TOP_PADDING = 2;
    /**
     * The roster's page has a blank title, so contentY is pageY + 6. Subtracting 8 puts the
     * container 2 px above pageY, and KINGDOM_ENTRY_TOP_PADDING brings the first row back to
     * pageY.
     */
    private static final int KINGDOM_ROSTER_Y_OFFSET = -8;
    /**
     * The native sigil size, which drawScaledIcon shrinks to fit a 6 px square. Religion and
     * castle icons use SMALL_ICON_TEXTURE_SIZE instead.
     */
    private static final int SIGIL_TEXTURE_WIDTH = 48;
    private static final int SIGIL_TEXTURE_HEIGHT = 62;
    private static final int SMALL_ICON_TEXTURE_SIZE = 16;
    private static final class_2960 CASTLE_STONE_ICON = class_2960.method_60655("agob", "textures/ui/castle_stone.png");
    private static final int BLACKSMITH_PREVIEW_WIDTH = PAGE_TEXT_WIDTH;
    private static final int BLACKSMITH_PREVIEW_HEIGHT = 118;
    private static final float BLACKSMITH_TABLE_PREVIEW_SCALE = 2.8f;
    private static final float BLACKSMITH_FURNACE_PREVIEW_SCALE = 3.05f;
    private static final float BLACKSMITH_LABEL_SCALE = 0.75f;
    /**
     * Sets the top-to-bottom order of roster rows: 8 ids at 20 px each fill 160 px of the 151 px
     * page box, starting near its top.
     */
    private static final java.util.List<class_2960> KINGDOM_GUIDE_ORDER = java.util.List.of(
            class_2960.method_60655("agob", "the_north"),
            class_2960.method_60655("agob", "the_vale"),
            class_2960.method_60655("agob", "the_riverlands"),
            class_2960.method_60655("agob", "the_westerlands"),
            class_2960.method_60655("agob", "iron_islands"),
            class_2960.method_60655("agob", "the_reach"),
            class_2960.method_60655("agob", "the_stormlands"),
            class_2960.method_60655("agob", "dorne")
    );
    /**
     * Looked up by kingdom id in drawKingdomEntry, where a missing key draws no sigil. Two ids
     * here are not in KINGDOM_GUIDE_ORDER, so the roster never reaches them.
     */
    private static final java.util.Map<class_2960, class_2960> KINGDOM_TEXTURES = java.util.Map.of(
            class_2960.method_60655("agob", "the_north"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_north.png"),
            class_2960.method_60655("agob", "the_vale"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_vale.png"),
            class_2960.method_60655("agob", "the_riverlands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_riverlands.png"),
            class_2960.method_60655("agob", "the_westerlands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_westerlands.png"),
            class_2960.method_60655("agob", "iron_islands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_ironborn.png"),
            class_2960.method_60655("agob", "the_reach"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_reach.png"),
            class_2960.method_60655("agob", "the_stormlands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_stormlands.png"),
            class_2960.method_60655("agob", "dorne"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_dorne.png"),
            class_2960.method_60655("agob", "the_nights_watch"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_nights_watch.png"),
            class_2960.method_60655("agob", "wildling"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png")
    );

    /**
     * Changed only through setPage, which also keeps the turn buttons in step with it.
     */
    private GuidebookPage currentPage = GuidebookPage.INDEX;
    /**
     * Emptied at the start of every render and refilled by drawIndexLine, so it always matches the
     * last frame drawn.
     */
    private final List<ClickableRegion> clickableRegions = new ArrayList<>();
    /**
     * Null until method_25426 runs, which is why updatePageButtons checks both references.
     */
    private class_474 nextPageButton;
    private class_474 previousPageButton;

    public GuidebookScreen() {
        super(class_2561.method_43470("Guidebook"));
    }

    /**
     * Always builds a new screen, so the book opens on INDEX rather than the last page viewed.
     */
    public static void open() {
        class_310.method_1551().method_1507(new GuidebookScreen());
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Left empty, so this hook does no work for the guidebook.
     */
    @Override
    protected void method_57734(float delta) {
    }

    /**
     * Left empty; method_25394 instead paints its own full-screen fill before the book texture.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the book. For example, with field_22789 = 427, originX = (427 - 271) / 2 = 78;
        // integer division rounds odd margins down.
        int originX = (this.field_22789 - UI_WIDTH) / 2;
        int originY = (this.field_22790 - UI_HEIGHT) / 2;
        // Placed at originX + 19, under the left page. The lambda reads currentPage when clicked,
        // not when built, so one button serves every page.
        this.previousPageButton = this.method_37063(new class_474(originX + LEFT_PAGE_X + 4, originY + TURN_BUTTON_Y, false, button -> this.setPage(this.currentPage.previous()), true));
        // Placed at originX + 143 + 113 - 27 = originX + 229, near the right page's outer edge.
        this.nextPageButton = this.method_37063(new class_474(originX + RIGHT_PAGE_X + PAGE_WIDTH - 27, originY + TURN_BUTTON_Y, true, button -> this.setPage(this.currentPage.next()), true));
        // Called after both buttons are assigned so their visibility matches the current page
        // whenever the widgets are rebuilt.
        this.updatePageButtons();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int originX = (this.field_22789 - UI_WIDTH) / 2;
        int originY = (this.field_22790 - UI_HEIGHT) / 2;
        // Clearing first stops regions from an earlier frame, possibly of another page, from
        // taking clicks. Until the first render there are no regions at all.
        this.clickableRegions.clear();
        // Fills the whole screen area with colour 0 before the book, replacing the empty
        // background hook.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0);
        context.method_25291(UI_TEXTURE, originX, originY, 0, 0.0f, 0.0f, UI_WIDTH, UI_HEIGHT, UI_WIDTH, UI_HEIGHT);

        // Both halves come from one spread; a null half is skipped inside drawPage.
        BookSpread spread = this.currentPage.spread();
        this.drawPage(context, originX + LEFT_PAGE_X, originY + PAGE_Y, spread.leftPage());
        this.drawPage(context, originX + RIGHT_PAGE_X, originY + PAGE_Y, spread.rightPage());

        // Called after the pages, so the turn buttons registered in method_25426 are drawn over
        // the page content.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is checked against the regions. Other buttons, and clicks outside every
        // region, fall through to super, which handles the turn buttons.
        if (button == 0) {
            // The first matching region in insertion order runs and consumes the click. Index
            // lines are stacked without overlap, so at most one matches.
            for (ClickableRegion region : this.clickableRegions) {
                if (region.contains(mouseX, mouseY)) {
                    region.action().run();
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void drawPage(class_332 context, int pageX, int pageY, PageContent page) {
        // A null page draws nothing and adds no click regions.
        if (page == null) {
            return;
        }

        class_327 renderer = this.field_22793;
        int contentX = pageX + PAGE_INNER_X;
        int contentY = pageY + PAGE_INNER_Y;

        // A blank title skips both the drawing and the 16 px advance, so untitled pages start
        // their content 16 px higher.
        if (!page.title().isBlank()) {
            this.drawScaledText(context, page.title(), contentX, contentY, 0xFF2A1B10, TITLE_SCALE);
            contentY += 16;
        }

        // Only paragraph and index cases return a new cursor. The other three draw at the current
        // cursor without advancing it, and each page in the enum uses them as its only element.
        for (PageElement element : page.elements()) {
            // A pattern switch over the sealed PageElement must be exhaustive. Adding a new
            // permitted record fails to compile until a case is added here.
            switch (element) {
                case ParagraphElement paragraph -> contentY = this.drawParagraph(context, paragraph, contentX, contentY, renderer);
                case IndexElement index -> contentY = this.drawIndexLine(context, pageX, contentX, contentY, index);
                case QuestListElement ignored -> this.drawQuestList(context, contentX, contentY, renderer);
                case KingdomRosterElement ignored -> this.drawKingdomRoster(context, contentX, contentY);
                case BlacksmithPreviewElement ignored -> this.drawBlacksmithPreview(context, contentX, contentY);
            }
        }
    }

    private int drawParagraph(class_332 context, ParagraphElement paragraph, int x, int y, class_327 renderer) {
        // Lines wrap at the full 105 px but are drawn at 0.75 scale, so a wrapped line occupies at
        // most about 79 px (105 * 0.75).
        List<class_5481> lines = renderer.method_1728(class_2561.method_43470(paragraph.text()), PAGE_TEXT_WIDTH);
        for (class_5481 line : lines) {
            this.drawScaledOrderedText(context, line, x, y, paragraph.color(), BODY_TEXT_SCALE);
            // If field_2000 is 9, each line advances round((9 + 2) * 0.75) = round(8.25) = 8 px.
            // Math.max keeps the step at least 1 for tiny fonts.
            y += Math.max(1, Math.round((renderer.field_2000 + 2) * BODY_TEXT_SCALE));
        }
        // Adds a 2 px gap after each paragraph, reusing the quest line gap constant.
        return y + QUEST_ENTRY_LINE_GAP;
    }

    private int drawIndexLine(class_332 context, int pageX, int x, int y, IndexElement index) {
        // Built with the same style as the drawn label so the measured width matches what is
        // shown.
        class_2561 text = class_2561.method_43470(index.label())
                .method_10862(class_2583.field_24360.method_30938(true));
        this.drawScaledText(context, index.label(), x, y, 0xFF2A1B10, BODY_TEXT_SCALE, class_2583.field_24360.method_30938(true));
        // The width is measured unscaled and then scaled: an 80 px label gives a 60 px clickable
        // width.
        int width = Math.round(this.field_22793.method_27525(text) * BODY_TEXT_SCALE);
        // With field_2000 = 9, the height is round(6.75) = 7 px. The region uses screen
        // coordinates because pageX already includes originX.
        int height = Math.max(1, Math.round(this.field_22793.field_2000 * BODY_TEXT_SCALE));
        this.clickableRegions.add(new ClickableRegion(pageX + PAGE_INNER_X, y, width, height, index.action()));
        // Advances by round((9 + 4) * 0.75) = round(9.75) = 10 px with field_2000 = 9, leaving a
        // small gap between clickable rows.
        return y + Math.max(1, Math.round((this.field_22793.field_2000 + 4) * BODY_TEXT_SCALE));
    }

    private void drawQuestList(class_332 context, int x, int y, class_327 renderer) {
        // Read on every frame, so journal changes appear at the next render without reopening the
        // book.
        List<QuestJournalStatePayload.Entry> quests = QuestJournalClientState.getActiveQuests();
        if (quests.isEmpty()) {
            // The empty-state message is drawn at full font size with an unscaled step of
            // field_2000 + 2, unlike scaled paragraphs.
            for (class_5481 line : renderer.method_1728(class_2561.method_43470("No active quests. Speak to townsfolk or lords when a Quest button appears in dialogue."), PAGE_TEXT_WIDTH)) {
                context.method_51430(renderer, line, x, y, 0xFF2A1B10, false);
                y += renderer.field_2000 + 2;
            }
            return;
        }

        // Caps the list at three boxes; any further quests are not shown. At the 40 px minimum
        // plus 3 px gaps, three boxes already take 129 px of the 151 px page.
        int maxEntries = 3;
        for (int index = 0; index < Math.min(maxEntries, quests.size()); index++) {
            y = this.drawQuestEntry(context, x, y, quests.get(index));
        }
    }

    private int drawQuestEntry(class_332 context, int x, int y, QuestJournalStatePayload.Entry quest) {
        int boxX = x;
        int boxY = y;
        int boxWidth = PAGE_TEXT_WIDTH;
        QuestEntryLayout layout = this.layoutQuestEntry(quest);
        int boxHeight = Math.max(QUEST_ENTRY_HEIGHT, layout.height());
        // UUID.fromString throws IllegalArgumentException on text that is not a UUID, so every
        // entry must carry a well-formed giverNpcUuid or rendering fails. The resulting index
        // picks the marker stack.
        int questIndex = QuestJournalClientState.findQuestIndexByNpc(UUID.fromString(quest.giverNpcUuid()));
        net.minecraft.class_1799 marker = QuestJournalClientState.getQuestMarkerStack(questIndex);

        this.drawBox(context, boxX, boxY, boxWidth, boxHeight, 0xFF2A1B10);
        // The marker stack sits at offset (3, 2) inside the box and is drawn only when method_7960
        // returns false.
        if (!marker.method_7960()) {
            context.method_51427(marker, boxX + 3, boxY + 2);
        }
        class_1792 deliveryItem = QuestJournalClientState.resolveItem(quest.displayItemId());
        // The delivery item goes below the marker at (3, 18). It is skipped for valyrian_rumor
        // quests, when resolveItem returns null, and when it resolves to class_1802.field_8162.
        if (!"valyrian_rumor".equals(quest.templateId())
                && deliveryItem != null
                && deliveryItem != class_1802.field_8162) {
            context.method_51427(new class_1799(deliveryItem), boxX + 3, boxY + 18);
        }

        // The text column begins 20 px in, to the right of the two item icons.
        int textY = boxY + QUEST_ENTRY_INNER_TOP;
        for (class_5481 line : layout.lines()) {
            context.method_51430(this.field_22793, line, boxX + QUEST_ENTRY_TEXT_LEFT, textY, 0xFF2A1B10, false);
            textY += this.field_22793.field_2000 + QUEST_ENTRY_LINE_GAP;
        }

        // The divider sits 1 px below the last heading or target line and spans the box with 3 px
        // insets on each side.
        int dividerY = textY + 1;
        context.method_25294(boxX + 3, dividerY, boxX + boxWidth - 3, dividerY + 1, 0xFF2A1B10);

        // Reward lines start 4 px below the divider at a 5 px indent, following the same line step
        // as the text above.
        int rewardY = dividerY + 4;
        for (class_5481 line : layout.rewards()) {
            context.method_51430(this.field_22793, line, boxX + 5, rewardY, 0xFF2A1B10, false);
            rewardY += this.field_22793.field_2000 + QUEST_ENTRY_LINE_GAP;
        }
        // Returns the top of the next box: this box's height plus a 3 px gap.
        return y + boxHeight + QUEST_ENTRY_GAP;
    }

    private QuestEntryLayout layoutQuestEntry(QuestJournalStatePayload.Entry quest) {
        // Only main_pledge gets the "Main Quest" heading; every other template is labelled
        // "Quest".
        String heading = "main_pledge".equals(quest.templateId()) ? "Main Quest" : "Quest";
        // Target text is chosen in this order. main_pledge always shows "Pledge to a Banner", and
        // valyrian_rumor uses its objective. A blank castle name gives "Bring x5" for a count of
        // 5. A sealed letter with an NPC name names the NPC; anything else names the castle.
        String target = "main_pledge".equals(quest.templateId())
                ? "Pledge to a Banner"
                : "valyrian_rumor".equals(quest.templateId())
                ? this.valyrianTargetText(quest)
                : quest.targetCastleName().isBlank()
                ? "Bring x" + quest.requiredCount()
                : (quest.itemId().equals("agob:sealed_letter") && !quest.targetNpcName().isBlank()
                ? "Deliver to " + quest.targetNpcName()
                : "Deliver to " + quest.targetCastleName());
        String rewards = this.rewardSummary(quest);
        java.util.List<class_5481> lines = new java.util.ArrayList<>();
        // Heading and target wrap at 20 + 61 = 81 px, and rewards at 95 px, since rewards start at
        // the left edge of the box instead of past the icons.
        lines.addAll(this.field_22793.method_1728(class_2561.method_43470(heading), QUEST_ENTRY_TEXT_LEFT + 61));
        lines.addAll(this.field_22793.method_1728(class_2561.method_43470(target), QUEST_ENTRY_TEXT_LEFT + 61));
        java.util.List<class_5481> rewardLines = this.field_22793.method_1728(class_2561.method_43470(rewards), 95);
        // With field_2000 = 9, two top lines give 4 + 2 * 11 = 26, and one reward line gives 6 +
        // 11 = 17. Adding the 3 px margin makes 46, so the box grows past the 40 px minimum.
        int topHeight = QUEST_ENTRY_INNER_TOP + lines.size() * (this.field_22793.field_2000 + QUEST_ENTRY_LINE_GAP);
        int rewardHeight = 6 + rewardLines.size() * (this.field_22793.field_2000 + QUEST_ENTRY_LINE_GAP);
        return new QuestEntryLayout(lines, rewardLines, topHeight + rewardHeight + 3);
    }

    /**
     * Shows only the first non-zero reward, checked in the order gold, iron, skill points, then
     * bonus skill points. Gold is displayed doubled: 3 ingots prints "6" with a GOLDEN_DRAGON
     * stack at (x + 12, y - 4). With no reward it prints "0".
     */
    private void drawRewardItemLine(class_332 context, int x, int y, QuestJournalStatePayload.Entry quest) {
        if (quest.goldIngots() > 0) {
            context.method_51439(this.field_22793, class_2561.method_43470(String.valueOf(quest.goldIngots() * 2)), x, y, 0xFF2A1B10, false);
            context.method_51427(new class_1799(GotItems.GOLDEN_DRAGON), x + 12, y - 4);
            return;
        }
        if (quest.ironIngots() > 0) {
            context.method_51439(this.field_22793, class_2561.method_43470(String.valueOf(quest.ironIngots())), x, y, 0xFF2A1B10, false);
            context.method_51427(new class_1799(class_1802.field_8620), x + 12, y - 4);
            return;
        }
        if (quest.skillPoints() > 0) {
            context.method_51439(this.field_22793, class_2561.method_43470(String.valueOf(quest.skillPoints())), x, y, 0xFF2A1B10, false);
            SkillAttributeType type = SkillAttributeType.byId(quest.skillTypeId());
            // An id unknown to SkillAttributeType.byId falls back to the word "Skill".
            context.method_51439(this.field_22793, class_2561.method_43470(type == null ? "Skill" : type.getDisplayName()), x + 12, y, 0xFF2A1B10, false);
            return;
        }
        if (quest.bonusSkillPoints() > 0) {
            context.method_51439(this.field_22793, class_2561.method_43470(String.valueOf(quest.bonusSkillPoints())), x, y, 0xFF2A1B10, false);
            SkillAttributeType type = SkillAttributeType.byId(quest.bonusSkillTypeId());
            context.method_51439(this.field_22793, class_2561.method_43470(type == null ? "Skill" : type.getDisplayName()), x + 12, y, 0xFF2A1B10, false);
            return;
        }
        context.method_51439(this.field_22793, class_2561.method_43470("0"), x, y, 0xFF2A1B10, false);
    }

    private String rewardSummary(QuestJournalStatePayload.Entry quest) {
        // valyrian_rumor quests always list the same fixed rewards, whatever their numeric fields
        // hold.
        if ("valyrian_rumor".equals(quest.templateId())) {
            return "Rewards Dragon Egg, Dragon Cradle";
        }
        StringBuilder builder = new StringBuilder();
        // Each non-zero part is appended with a trailing space, which trim removes at the end. For
        // example, rep 50, iron 3 and 2 skill points give "Rep 50 Iron 3 <skill name> +2".
        if (quest.reputationExperience() > 0) {
            builder.append("Rep ").append(quest.reputationExperience()).append(' ');
        }
        if (quest.goldIngots() > 0) {
            builder.append(GotEconomy.formatLegacyGoldIngots(quest.goldIngots())).append(' ');
        }
        if (quest.ironIngots() > 0) {
            builder.append("Iron ").append(quest.ironIngots()).append(' ');
        }
        // Skill points are listed only when both the count is positive and the type id is
        // non-blank. An unrecognised id still prints as "Skill".
        if (quest.skillPoints() > 0 && !quest.skillTypeId().isBlank()) {
            SkillAttributeType type = SkillAttributeType.byId(quest.skillTypeId());
            builder.append(type == null ? "Skill" : type.getDisplayName()).append(" +").append(quest.skillPoints()).append(' ');
        }
        if (quest.bonusSkillPoints() > 0 && !quest.bonusSkillTypeId().isBlank()) {
            SkillAttributeType type = SkillAttributeType.byId(quest.bonusSkillTypeId());
            builder.append(type == null ? "Skill" : type.getDisplayName()).append(" +").append(quest.bonusSkillPoints()).append(' ');
        }
        // When every field is zero or skipped, the summary reads "Rewards 0" instead of an empty
        // line.
        return builder.isEmpty() ? "Rewards 0" : builder.toString().trim();
    }

    private String valyrianTargetText(QuestJournalStatePayload.Entry quest) {
        // Objective ids other than these two, including blank ones, show "Investigate Rumor".
        if ("confirm_identity".equals(quest.objectiveActionId())) {
            return "Confirm Identity";
        }
        if ("return_to_giver".equals(quest.objectiveActionId())) {
            return "Deliver News";
        }
        return "Investigate Rumor";
    }

    private void drawBox(class_332 context, int x, int y, int width, int height, int color) {
        // The outline is drawn as four 1 px strips. A 105x46 box at (x, y) fills row y, row y +
        // 45, column x and column x + 104.
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    private void drawKingdomRoster(class_332 context, int x, int y) {
        y += KINGDOM_ROSTER_Y_OFFSET;
        int containerWidth = PAGE_TEXT_WIDTH;
        int containerHeight = KINGDOM_ENTRY_HEIGHT * KINGDOM_GUIDE_ORDER.size() + KINGDOM_CONTAINER_PADDING * 2;
        // Counts are fetched once per roster draw; a kingdom with no entry in the map shows 0
        // castles.
        Map<class_2960, Integer> castleCounts = GotCastles.getCastleCountsByKingdom();
        int entryY = y + KINGDOM_ENTRY_TOP_PADDING;
        for (int index = 0; index < KINGDOM_GUIDE_ORDER.size(); index++) {
            class_2960 kingdomId = KINGDOM_GUIDE_ORDER.get(index);
            Kingdom kingdom = GotKingdoms.get(kingdomId);
            // A kingdom missing from GotKingdoms leaves an empty 20 px slot, because entryY still
            // advances and later rows keep their fixed positions.
            if (kingdom != null) {
                this.drawKingdomEntry(context, x + KINGDOM_CONTAINER_PADDING, entryY, kingdom, castleCounts.getOrDefault(kingdomId, 0));
            }
            entryY += KINGDOM_ENTRY_HEIGHT;
        }
    }

    private void drawKingdomEntry(class_332 context, int x, int y, Kingdom kingdom, int castleCount) {
        class_2960 sigilTexture = KINGDOM_TEXTURES.get(kingdom.getId());
        class_2960 religionTexture = this.resolveReligionTexture(kingdom.getReligion().getId());
        // Text starts at x + 6 + 3 = x + 9. Three rows follow at lineY, lineY + 6 and lineY + 12,
        // all at 0.66 scale.
        int textX = x + KINGDOM_ICON_SIZE + 3;
        int lineY = y + 2;

        if (sigilTexture != null) {
            // A 48x62 sigil fits the 6 px square at scale min(0.125, 0.0968) = 0.0968, which gives
            // a 5x6 draw and offsets of 0 after integer division.
            this.drawScaledIcon(context, sigilTexture, x, lineY, KINGDOM_ICON_SIZE, SIGIL_TEXTURE_WIDTH, SIGIL_TEXTURE_HEIGHT);
        }
        this.drawScaledText(context, kingdom.getName(), textX, lineY, 0xFF2A1B10, KINGDOM_ENTRY_SCALE);

        if (religionTexture != null) {
            // 16 px religion icons scale by 6 / 16 = 0.375 to exactly 6x6. The icon is skipped
            // when no texture resolves for the religion.
            this.drawScaledIcon(context, religionTexture, x, lineY + KINGDOM_LINE_GAP, KINGDOM_ICON_SIZE, SMALL_ICON_TEXTURE_SIZE, SMALL_ICON_TEXTURE_SIZE);
        }
        String religionName = this.resolveReligionName(kingdom.getReligion().getId());
        this.drawScaledText(context, religionName, textX, lineY + KINGDOM_LINE_GAP, 0xFF2A1B10, KINGDOM_ENTRY_SCALE);

        // The castle stone icon and its count are drawn for every kingdom, including those with 0
        // castles.
        this.drawScaledIcon(context, CASTLE_STONE_ICON, x, lineY + KINGDOM_LINE_GAP * 2, KINGDOM_ICON_SIZE, SMALL_ICON_TEXTURE_SIZE, SMALL_ICON_TEXTURE_SIZE);
        this.drawScaledText(context, castleCount + " castles", textX, lineY + KINGDOM_LINE_GAP * 2, 0xFF2A1B10, KINGDOM_ENTRY_SCALE);
    }

    private void drawBlacksmithPreview(class_332 context, int x, int y) {
        int previewX = x;
        // The preview area runs from y + 2 to previewBottom = y + 120. The strips and labels below
        // are positioned from its bottom edge.
        int previewY = y + 2;
        int previewBottom = previewY + BLACKSMITH_PREVIEW_HEIGHT;
        // Two 1 px strips sit 18 and 10 px above the bottom, with different insets and colours.
        // The table label shares the upper strip's row.
        context.method_25294(previewX + 8, previewBottom - 18, previewX + BLACKSMITH_PREVIEW_WIDTH - 8, previewBottom - 17, 0x553B2A1A);
        context.method_25294(previewX + 12, previewBottom - 10, previewX + BLACKSMITH_PREVIEW_WIDTH - 4, previewBottom - 9, 0x443B2A1A);

        // The furnace goes at offset (48, 18) at scale 3.05, and the table at (22, 40) at scale
        // 2.8. Both are placed by the translate-then-scale in drawScaledItem.
        this.drawScaledItem(context, new class_1799(GotBlocks.BLACKSMITH_FURNACE), previewX + 48, previewY + 18, BLACKSMITH_FURNACE_PREVIEW_SCALE);
        this.drawScaledItem(context, new class_1799(GotBlocks.BLACKSMITH_TABLE), previewX + 22, previewY + 40, BLACKSMITH_TABLE_PREVIEW_SCALE);

        this.drawScaledText(context, "Table 2x2x1", previewX + 8, previewBottom - 18, 0xFF2A1B10, BLACKSMITH_LABEL_SCALE);
        this.drawScaledText(context, "Furnace 2x2x2", previewX + 50, previewBottom - 36, 0xFF2A1B10, BLACKSMITH_LABEL_SCALE);
    }

    private void drawScaledItem(class_332 context, class_1799 stack, int x, int y, float scale) {
        // The offset and scale are applied only between method_22903 and method_22909, so later
        // drawing is unaffected. The stack is drawn at 0,0 and ends up at (x, y), enlarged by
        // scale.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private void drawScaledIcon(class_332 context, class_2960 texture, int x, int y, int maxSize, int textureWidth, int textureHeight) {
        // Takes the smaller of the two ratios so neither side exceeds maxSize, preserving the
        // aspect ratio of non-square textures.
        float scale = Math.min((float) maxSize / textureWidth, (float) maxSize / textureHeight);
        int drawWidth = Math.max(1, Math.round(textureWidth * scale));
        int drawHeight = Math.max(1, Math.round(textureHeight * scale));
        // Centres the shrunken image inside the maxSize square. Integer division drops half-pixel
        // remainders, so the image leans toward the top-left.
        int offsetX = (maxSize - drawWidth) / 2;
        int offsetY = (maxSize - drawHeight) / 2;

        context.method_51448().method_22903();
        context.method_51448().method_46416(x + offsetX, y + offsetY, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        // The whole texture is drawn at its native size, and the scale applied above shrinks it to
        // the computed draw size.
        context.method_25291(texture, 0, 0, 0, 0.0f, 0.0f, textureWidth, textureHeight, textureWidth, textureHeight);
        context.method_51448().method_22909();
    }

    private String resolveReligionName(String religionId) {
        // Falls back to the raw religion id as text when no option is registered for it.
        ReligionSelectionOption option = GotReligionOptions.get(religionId);
        return option != null ? option.displayName() : religionId;
    }

    private class_2960 resolveReligionTexture(String religionId) {
        ReligionSelectionOption option = GotReligionOptions.get(religionId);
        // No registered option means no icon; drawKingdomEntry then draws only the name.
        if (option == null) {
            return null;
        }
        String path = option.texture().method_12832();
        // A texture whose method_12832 string does not end in .png is used unchanged.
        if (!path.endsWith(".png")) {
            return option.texture();
        }
        // Swaps in a "_small" variant with the same method_12836 part: "textures/x.png" becomes
        // "textures/x_small.png". String.replace changes every ".png" occurrence, not just the
        // last.
        return class_2960.method_60655(option.texture().method_12836(), path.replace(".png", "_small.png"));
    }

    private void drawScaledText(class_332 context, String text, int x, int y, int color, float scale) {
        // Uses the default style field_24360 for plain labels; the index uses the overload below
        // to pass its own style.
        this.drawScaledText(context, text, x, y, color, scale, class_2583.field_24360);
    }

    /**
     * Scales about (x, y), so the text's top-left corner stays put while its size shrinks or
     * grows.
     */
    private void drawScaledText(class_332 context, String text, int x, int y, int color, float scale, class_2583 style) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51439(this.field_22793, class_2561.method_43470(text).method_10862(style), 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * The same translate-and-scale approach as drawScaledText, but for lines already wrapped by
     * method_1728 in drawParagraph.
     */
    private void drawScaledOrderedText(class_332 context, class_5481 text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51430(this.field_22793, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name, so each index lambda's
     * string must match a GuidebookPage constant exactly.
     */
    private static void openPage(String pageId) {
        openPage(GuidebookPage.valueOf(pageId));
    }

    /**
     * Static because the lambdas inside enum constants have no screen instance. It acts only when
     * field_1755 holds a GuidebookScreen and does nothing otherwise.
     */
    private static void openPage(GuidebookPage page) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof GuidebookScreen screen) {
            screen.setPage(page);
        }
    }

    /**
     * Changes only the page and button visibility; click regions for the new page appear at the
     * next render.
     */
    private void setPage(GuidebookPage page) {
        this.currentPage = page;
        this.updatePageButtons();
    }

    private void updatePageButtons() {
        // Sets field_22764 from the enum bounds, so INDEX hides the previous button and the last
        // constant hides the next button.
        if (this.previousPageButton != null) {
            this.previousPageButton.field_22764 = this.currentPage.hasPrevious();
        }
        if (this.nextPageButton != null) {
            this.nextPageButton.field_22764 = this.currentPage.hasNext();
        }
    }

    @Environment(EnvType.CLIENT)
    private record ClickableRegion(int x, int y, int width, int height, Runnable action) {
        /**
         * Both edges are inclusive: a region at x = 100 with width 60 accepts any mouseX from 100
         * to 160.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
        }
    }

    /**
     * Sealed to exactly five record types, which lets the switch in drawPage omit a default
     * branch.
     */
    @Environment(EnvType.CLIENT)
    private sealed interface PageElement permits ParagraphElement, IndexElement, QuestListElement, KingdomRosterElement, BlacksmithPreviewElement {
    }

    @Environment(EnvType.CLIENT)
    private record ParagraphElement(String text, int color) implements PageElement {
    }

    @Environment(EnvType.CLIENT)
    private record IndexElement(String label, Runnable action) implements PageElement {
    }

    /**
     * This record and the two after it carry no data; their drawers fetch live state each frame.
     */
    @Environment(EnvType.CLIENT)
    private record QuestListElement() implements PageElement {
    }

    @Environment(EnvType.CLIENT)
    private record KingdomRosterElement() implements PageElement {
    }

    @Environment(EnvType.CLIENT)
    private record BlacksmithPreviewElement() implements PageElement {
    }

    /**
     * height already includes the inner top padding, the reward block and a 3 px bottom margin.
     */
    @Environment(EnvType.CLIENT)
    private record QuestEntryLayout(List<class_5481> lines, List<class_5481> rewards, int height) {
    }

    /**
     * A blank title suppresses both the title and its 16 px advance in drawPage.
     */
    @Environment(EnvType.CLIENT)
    private record PageContent(String title, List<PageElement> elements) {
    }

    /**
     * Declaration order is reading order: previous and next move by ordinal through the 15
     * constants, so reordering them changes page turns.
     */
    @Environment(EnvType.CLIENT)
    private enum GuidebookPage {
        /**
         * The first spread holds links 1 to 10. Each lambda defers to openPage, so it switches
         * pages only while a guidebook is on screen.
         */
        INDEX(new BookSpread(
                new PageContent("Guide to AGoB", List.of(
                        new ParagraphElement("Index I", 0xFF2A1B10),
                        new IndexElement("1. Getting Started", () -> openPage("GETTING_STARTED_ONE")),
                        new IndexElement("2. First Steps", () -> openPage("FIRST_STEPS_ONE")),
                        new IndexElement("3. Map And Travel", () -> openPage("MAP_AND_TRAVEL_ONE")),
                        new IndexElement("4. NPC Roles", () -> openPage("NPC_ROLES_ONE")),
                        new IndexElement("5. Quests", () -> openPage("QUESTS_ONE"))
                )),
                new PageContent("Guide Index II", List.of(
                        new ParagraphElement("Index II", 0xFF2A1B10),
                        new IndexElement("6. Reputation", () -> openPage("REPUTATION_ONE")),
                        new IndexElement("7. Skills", () -> openPage("SKILLS_ONE")),
                        new IndexElement("8. Kingdoms", () -> openPage("KINGDOMS_ONE")),
                        new IndexElement("9. Troops", () -> openPage("TROOPS_ONE")),
                        new IndexElement("10. Commander", () -> openPage("COMMANDER_ONE"))
                ))
        )),
        /**
         * The second spread, reached by next from INDEX, holds the last two links, 11 and 12.
         */
        INDEX_TWO(new BookSpread(
                new PageContent("Guide Index III", List.of(
                        new IndexElement("11. Castles", () -> openPage("CASTLES_ONE")),
                        new IndexElement("12. Blacksmithing", () -> openPage("BLACKSMITHING_ONE")),
                        new ParagraphElement("Use the index to jump straight to the system you need.", 0xFF2A1B10)
                )),
                new PageContent("", List.of(
                        new ParagraphElement("The guidebook is practical on purpose.", 0xFF2A1B10),
                        new ParagraphElement("Use it to learn what matters now, then come back when a new system opens up.", 0xFF2A1B10)
                ))
        )),
        GETTING_STARTED_ONE(new BookSpread(
                new PageContent("Getting Started", List.of(
                        new ParagraphElement("Pick a kingdom and religion first. That choice shapes your identity, spawn region, and the feel of your run.", 0xFF2A1B10),
                        new ParagraphElement("After arriving, open your world map and learn where your nearby castles and roads are.", 0xFF2A1B10)
                )),
                new PageContent("Your Main Goals", List.of(
                        new ParagraphElement("Talk to local NPCs early. They are the main doorway into quests, gear, and regional progression.", 0xFF2A1B10),
                        new ParagraphElement("Build reputation.", 0xFF2A1B10),
                        new ParagraphElement("Find castles worth returning to.", 0xFF2A1B10),
                        new ParagraphElement("Start collecting gear, quest rewards, and future troop support.", 0xFF2A1B10)
                ))
        )),
        FIRST_STEPS_ONE(new BookSpread(
                new PageContent("First Steps", List.of(
                        new ParagraphElement("Your first useful move is simple: speak to townsfolk, guards, or lords until you find a quest offer.", 0xFF2A1B10),
                        new ParagraphElement("Accept one job, check your journal, and finish it before wandering too far from the region.", 0xFF2A1B10),
                        new ParagraphElement("That gives you a clear route, early rewards, and a reason to revisit the local castle network.", 0xFF2A1B10)
                )),
                new PageContent("Early Priorities", List.of(
                        new ParagraphElement("Keep the map, journal, and guidebook close at hand.", 0xFF2A1B10),
                        new ParagraphElement("Learn one nearby castle, one useful NPC cluster, and one safe road out of your area.", 0xFF2A1B10),
                        new ParagraphElement("Do not rush every system at once. Quests and travel naturally lead you into the others.", 0xFF2A1B10)
                ))
        )),
        MAP_AND_TRAVEL_ONE(new BookSpread(
                new PageContent("Map And Travel", List.of(
                        new ParagraphElement("This mod is built around a custom realm, so navigation matters more than in a normal vanilla world.", 0xFF2A1B10),
                        new ParagraphElement("Use the world map to understand where kingdoms, castles, and long travel routes sit around you.", 0xFF2A1B10)
                )),
                new PageContent("Travel Advice", List.of(
                        new ParagraphElement("Use roads and strongholds as anchors.", 0xFF2A1B10),
                        new ParagraphElement("Treat castles like hubs, not background scenery.", 0xFF2A1B10)
                ))
        )),
        NPC_ROLES_ONE(new BookSpread(
                new PageContent("NPC Roles", List.of(
                        new ParagraphElement("Commoners fill the world and help make regions feel lived in.", 0xFF2A1B10),
                        new ParagraphElement("Guards mark kingdom control and the military presence of a region.", 0xFF2A1B10),
                        new ParagraphElement("Lords matter most for power, castles, and higher-value interaction.", 0xFF2A1B10)
                )),
                new PageContent("", List.of(
                        new ParagraphElement("Blacksmiths support gear progression and are worth checking whenever you reach a castle.", 0xFF2A1B10),
                        new ParagraphElement("If you want progress, look for the NPCs who can offer quests, connect you to castles, or help you gear up.", 0xFF2A1B10)
                ))
        )),
        /**
         * The right page lists live journal entries through QuestListElement as its only element.
         */
        QUESTS_ONE(new BookSpread(
                new PageContent("Quests", List.of(
                        new ParagraphElement("Quests appear in NPC dialogue when that NPC is currently carrying an offer.", 0xFF2A1B10),
                        new ParagraphElement("Accepting a quest adds it to your journal and gives you a clear short-term goal.", 0xFF2A1B10),
                        new ParagraphElement("Use quests to build reputation, gather useful materials, and stay pointed toward meaningful places.", 0xFF2A1B10)
                )),
                new PageContent("Active Quests", List.of(new QuestListElement()))
        )),
        REPUTATION_ONE(new BookSpread(
                new PageContent("Reputation", List.of(
                        new ParagraphElement("Reputation is one of your main long-term goals. It tracks standing rather than raw survival.", 0xFF2A1B10),
                        new ParagraphElement("Quests and faction activity help move you upward through titles and social weight.", 0xFF2A1B10),
                        new ParagraphElement("If you are unsure what to do next, advancing your reputation is always a solid answer.", 0xFF2A1B10)
                )),
                new PageContent("Titles", List.of(
                        new ParagraphElement("Titles show how far you have climbed.", 0xFF2A1B10),
                        new ParagraphElement("Think of them as proof that your actions in the realm are starting to matter.", 0xFF2A1B10),
                        new ParagraphElement("Progress here turns wandering into a real character arc.", 0xFF2A1B10)
                ))
        )),
        SKILLS_ONE(new BookSpread(
                new PageContent("Skills", List.of(
                        new ParagraphElement("Health helps you endure danger.", 0xFF2A1B10),
                        new ParagraphElement("Charisma and trading support stronger social and economic progress.", 0xFF2A1B10),
                        new ParagraphElement("Intelligence and luck improve the quality of your overall journey.", 0xFF2A1B10)
                )),
                new PageContent("Using Skills", List.of(
                        new ParagraphElement("Do not think of skills as a separate minigame.", 0xFF2A1B10),
                        new ParagraphElement("They grow out of the same loop as quests, travel, gear, and faction progress.", 0xFF2A1B10),
                        new ParagraphElement("Build the character style you want to play instead of spreading everything thin.", 0xFF2A1B10)
                ))
        )),
        /**
         * The right page holds only the roster, drawn from registry data at render time.
         */
        KINGDOMS_ONE(new BookSpread(
                new PageContent("Kingdoms", List.of(
                        new ParagraphElement("The kingdoms of Westeros each carry their own banners, faiths, and strongholds.", 0xFF2A1B10),
                        new ParagraphElement("Your starting choice is not just visual flavor. It changes the region and identity of your run.", 0xFF2A1B10),
                        new ParagraphElement("This spread shows the main realms, their religion, and their total castles.", 0xFF2A1B10)
                )),
                new PageContent("", List.of(new KingdomRosterElement()))
        )),
        TROOPS_ONE(new BookSpread(
                new PageContent("Troops", List.of(
                        new ParagraphElement("Troops turn you from a traveler into a leader.", 0xFF2A1B10),
                        new ParagraphElement("Recruit them, keep them alive, and upgrade them over time instead of treating them as disposable bodies.", 0xFF2A1B10),
                        new ParagraphElement("Different kingdoms support different troop identities, so your region choice continues to matter here.", 0xFF2A1B10)
                )),
                new PageContent("Party Flow", List.of(
                        new ParagraphElement("Hire troops when you can support them.", 0xFF2A1B10),
                        new ParagraphElement("Store or summon them as your needs change.", 0xFF2A1B10),
                        new ParagraphElement("Use upgrades to turn a small force into a reliable warband.", 0xFF2A1B10)
                ))
        )),
        COMMANDER_ONE(new BookSpread(
                new PageContent("Commander", List.of(
                        new ParagraphElement("Commander controls let you direct a group instead of fighting as if you were alone.", 0xFF2A1B10),
                        new ParagraphElement("The core decisions are simple: move, charge, reform, and recall.", 0xFF2A1B10),
                        new ParagraphElement("Use them to keep troops organized and stop your line from scattering into chaos.", 0xFF2A1B10)
                )),
                new PageContent("Practical Use", List.of(
                        new ParagraphElement("Move before a fight to claim good ground.", 0xFF2A1B10),
                        new ParagraphElement("Charge only when the moment is right.", 0xFF2A1B10),
                        new ParagraphElement("Recall damaged or exposed troops before a bad push becomes a wipe.", 0xFF2A1B10)
                ))
        )),
        CASTLES_ONE(new BookSpread(
                new PageContent("Castles", List.of(
                        new ParagraphElement("Castles are some of the most important locations in the mod.", 0xFF2A1B10),
                        new ParagraphElement("They connect travel, kingdom identity, blacksmithing, power, and future progression.", 0xFF2A1B10),
                        new ParagraphElement("When exploring a region, learn its castles first. They are the safest way to understand the area.", 0xFF2A1B10)
                )),
                new PageContent("Why They Matter", List.of(
                        new ParagraphElement("Castles are hubs.", 0xFF2A1B10),
                        new ParagraphElement("They help you orient yourself on the map.", 0xFF2A1B10),
                        new ParagraphElement("They are where many of the mod's larger systems begin to connect.", 0xFF2A1B10)
                ))
        )),
        /**
         * The right page holds only the scaled block preview.
         */
        BLACKSMITHING_ONE(new BookSpread(
                new PageContent("Blacksmithing", List.of(
                        new ParagraphElement("Castle smithies hold two multiblock stations used for blacksmithing.", 0xFF2A1B10),
                        new ParagraphElement("The blacksmith table forms a 2x2x1 workstation, while the furnace rises as a 2x2x2 forge.", 0xFF2A1B10),
                        new ParagraphElement("Both structures must be complete before they can be used.", 0xFF2A1B10)
                )),
                new PageContent("", List.of(new BlacksmithPreviewElement()))
        )),
        /**
         * The last constant has no index link and is reached only by turning forward from
         * BLACKSMITHING_ONE; its next button is hidden.
         */
        BLACKSMITHING_TWO(new BookSpread(
                new PageContent("Smithing Use", List.of(
                        new ParagraphElement("Blacksmithing is part of faction progression, not just decoration inside castles.", 0xFF2A1B10),
                        new ParagraphElement("Return to smithies when you want better gear, regional equipment, or a reason to revisit important strongholds.", 0xFF2A1B10),
                        new ParagraphElement("Treat a good smithy as a home base for equipment progress.", 0xFF2A1B10)
                )),
                new PageContent("Practical Advice", List.of(
                        new ParagraphElement("Learn where your nearest working smithy is.", 0xFF2A1B10),
                        new ParagraphElement("Check castles often as your resources improve.", 0xFF2A1B10),
                        new ParagraphElement("Gear progression feels much better when tied to repeatable castle routes.", 0xFF2A1B10)
                ))
        ));

        /**
         * Cached once because values() returns a new array on every call, while previous and next
         * run on each button press.
         */
        private static final GuidebookPage[] VALUES = values();

        private final BookSpread spread;

        GuidebookPage(BookSpread spread) {
            this.spread = spread;
        }

        private BookSpread spread() {
            return this.spread;
        }

        /**
         * Clamps at the ends: previous on INDEX returns INDEX itself, and next on the last
         * constant returns itself.
         */
        private GuidebookPage previous() {
            int index = this.ordinal();
            return index <= 0 ? this : VALUES[index - 1];
        }

        private GuidebookPage next() {
            int index = this.ordinal();
            return index >= VALUES.length - 1 ? this : VALUES[index + 1];
        }

        private boolean hasPrevious() {
            return this.ordinal() > 0;
        }

        /**
         * True for ordinals 0 to 13 of the 15 constants, so the next button shows on every spread
         * except the last.
         */
        private boolean hasNext() {
            return this.ordinal() < VALUES.length - 1;
        }
    }

    /**
     * Either half may be null in principle; drawPage skips a null half.
     */
    @Environment(EnvType.CLIENT)
    private record BookSpread(PageContent leftPage, PageContent rightPage) {
    }
}
