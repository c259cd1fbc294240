/*
 * Draws a two-page quest journal with three bookmark tabs across its top edge, built from the
 * client-side main quest and quest journal states. Every frame rebuilds the page list for the
 * current tab: each quest becomes coloured lines wrapped to the page width, is split into
 * page-sized chunks, and is laid out two pages per spread. Clicking a bookmark switches tab and
 * returns to the first spread, and the two turn buttons move between spreads. The tab, the spread
 * index and both buttons are shared state, kept consistent by setSpread, setTab and
 * updatePageButtons.
 */
package trep.got.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_474;
import net.minecraft.class_5481;

import trep.got.client.mainquest.MainQuestClientState;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.network.MainQuestStatePayload;
import trep.got.network.QuestJournalStatePayload;
import trep.got.quest.QuestTemplate;
import trep.got.quest.QuestTemplateRegistry;
import trep.got.registry.GotItems;
import trep.got.skill.SkillAttributeType;

/**
 * Screen with no persistent page cache: buildPages is called on every draw and by each spreadCount
 * call, so quest changes received by the client states show up on the next frame.
 */
@Environment(EnvType.CLIENT)
public final class JournalScreen extends class_437 {
    private static final class_2960 UI_TEXTURE = class_2960.method_60655("agob", "textures/ui/guidebook_ui.png");
    private static final class_2960 BOOKMARK_TEXTURE = class_2960.method_60655("agob", "textures/ui/bookmark.png");
    private static final class_2960 BOOKMARK_HOVER_TEXTURE = class_2960.method_60655("agob", "textures/ui/bookmark_hover.png");
    private static final int UI_WIDTH = 271;
    private static final int UI_HEIGHT = 180;
    private static final int LEFT_PAGE_X = 15;
    private static final int RIGHT_PAGE_X = 143;
    private static final int PAGE_Y = 11;
    private static final int PAGE_WIDTH = 113;
    private static final int PAGE_HEIGHT = 151;
    private static final int PAGE_INNER_X = 4;
    private static final int PAGE_INNER_Y = 6;
    private static final int PAGE_TEXT_WIDTH = 105;
    private static final int PAGE_TEXT_HEIGHT = 129;
    private static final int TURN_BUTTON_Y = 161;
    private static final int LINE_GAP = 2;
    private static final int SECTION_GAP = 6;
    private static final int BOOKMARK_SIZE = 21;
    private static final int BOOKMARK_GAP = 2;
    private static final int BOOKMARK_X_OFFSET = 15;
    private static final int BOOKMARK_Y_OFFSET = -20;
    private static final int BOOKMARK_ICON_SIZE = 16;
    /**
     * Selects which list buildPages produces; a new instance always starts on MAIN_QUESTS.
     */
    private JournalTab currentTab = JournalTab.MAIN_QUESTS;
    /**
     * Zero-based spread; spread k shows pages 2k on the left and 2k+1 on the right.
     */
    private int currentSpreadIndex;
    /**
     * Both buttons stay null until the screen's setup method runs, which is why updatePageButtons
     * checks for null.
     */
    private class_474 nextPageButton;
    private class_474 previousPageButton;

    public JournalScreen() {
        super(class_2561.method_43470("Journal"));
    }

    /**
     * Builds a fresh instance each time, so the tab and spread are never kept between openings.
     */
    public static void open() {
        class_310.method_1551().method_1507(new JournalScreen());
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Empty override, so the superclass's per-tick behaviour for this hook does nothing here.
     */
    @Override
    protected void method_57734(float delta) {
    }

    /**
     * Empty override; the draw method paints the full-screen fill and book texture itself.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Centres the book and places the previous button under the left page's text inset and the
     * next button 27px in from the right page's edge.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        int originX = (this.field_22789 - UI_WIDTH) / 2;
        int originY = (this.field_22790 - UI_HEIGHT) / 2;
        this.previousPageButton = this.method_37063(new class_474(originX + LEFT_PAGE_X + PAGE_INNER_X, originY + TURN_BUTTON_Y, false, button -> this.setSpread(this.currentSpreadIndex - 1), true));
        this.nextPageButton = this.method_37063(new class_474(originX + RIGHT_PAGE_X + PAGE_WIDTH - 27, originY + TURN_BUTTON_Y, true, button -> this.setSpread(this.currentSpreadIndex + 1), true));
        // Clamps an index left over from an earlier setup to the current spread count, e.g. index
        // 4 with 5 pages gives min(4, 2) = 2.
        this.currentSpreadIndex = Math.min(this.currentSpreadIndex, Math.max(0, this.spreadCount() - 1));
        this.updatePageButtons();
    }

    /**
     * Draw order matters: the book texture first, then tabs and pages on top, then the superclass
     * call so the turn buttons sit above the pages, and the tab tooltip last so nothing covers it.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int originX = (this.field_22789 - UI_WIDTH) / 2;
        int originY = (this.field_22790 - UI_HEIGHT) / 2;
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0);
        context.method_25291(UI_TEXTURE, originX, originY, 0, 0.0F, 0.0F, UI_WIDTH, UI_HEIGHT, UI_WIDTH, UI_HEIGHT);
        this.drawJournalTabs(context, originX, originY, mouseX, mouseY);
        List<PageData> pages = this.buildPages();
        // pageAt returns null past the end of the list, so an odd page count leaves the right page
        // blank.
        this.drawPage(context, originX + LEFT_PAGE_X, originY + PAGE_Y, this.pageAt(pages, this.currentSpreadIndex * 2));
        this.drawPage(context, originX + RIGHT_PAGE_X, originY + PAGE_Y, this.pageAt(pages, this.currentSpreadIndex * 2 + 1));
        super.method_25394(context, mouseX, mouseY, delta);
        JournalTab hoveredTab = this.hoveredTab(originX, originY, mouseX, mouseY);
        if (hoveredTab != null) {
            context.method_51438(this.field_22793, class_2561.method_43470(hoveredTab.displayName()), mouseX, mouseY);
        }
    }

    /**
     * Only the left button (0) is checked against the bookmarks; any other press, or a miss, falls
     * through to the superclass so the turn buttons still receive it.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int originX = (this.field_22789 - UI_WIDTH) / 2;
            int originY = (this.field_22790 - UI_HEIGHT) / 2;
            JournalTab clickedTab = this.hoveredTab(originX, originY, mouseX, mouseY);
            if (clickedTab != null) {
                this.setTab(clickedTab);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * A bookmark uses the hover texture when it is the current tab or under the cursor; the item
     * icon is drawn 2px inside it.
     */
    private void drawJournalTabs(class_332 context, int originX, int originY, int mouseX, int mouseY) {
        for (JournalTab tab : JournalTab.values()) {
            int tabX = this.tabX(originX, tab);
            int tabY = this.tabY(originY);
            boolean highlighted = tab == this.currentTab || this.isInside(mouseX, mouseY, tabX, tabY, BOOKMARK_SIZE, BOOKMARK_SIZE);
            class_2960 texture = highlighted ? BOOKMARK_HOVER_TEXTURE : BOOKMARK_TEXTURE;
            context.method_25291(texture, tabX, tabY, 0, 0.0F, 0.0F, BOOKMARK_SIZE, BOOKMARK_SIZE, BOOKMARK_SIZE, BOOKMARK_SIZE);
            int iconX = tabX + 2;
            int iconY = tabY + 2;
            context.method_51427(tab.icon(), iconX, iconY);
        }
    }

    /**
     * Lines step down by font height plus LINE_GAP, the same stride paginateQuest divides by, so a
     * page's lines fit within PAGE_TEXT_HEIGHT.
     */
    private void drawPage(class_332 context, int pageX, int pageY, PageData page) {
        if (page == null) {
            return;
        }
        int x = pageX + PAGE_INNER_X;
        int y = pageY + PAGE_INNER_Y;
        for (PageLine line : page.lines()) {
            context.method_51430(this.field_22793, line.text(), x, y, line.color(), false);
            y += this.field_22793.field_2000 + LINE_GAP;
        }
        // The marker sits in the page's top-right corner and is skipped when the stack reports
        // empty, as it does on a quest's continuation pages.
        if (!page.marker().method_7960()) {
            context.method_51427(page.marker(), pageX + PAGE_WIDTH - 20, pageY + PAGE_INNER_Y);
        }
    }

    /**
     * Each quest starts on a new page, so a quest never shares a page with the one before it.
     */
    private List<PageData> buildPages() {
        if (this.currentTab == JournalTab.MAIN_QUESTS) {
            return this.buildMainQuestPages();
        }
        List<QuestJournalStatePayload.Entry> quests = this.questsForCurrentTab();
        if (quests.isEmpty()) {
            return this.emptyPagesForCurrentTab();
        }
        ArrayList<PageData> pages = new ArrayList<PageData>();
        for (int index = 0; index < quests.size(); ++index) {
            QuestJournalStatePayload.Entry quest = quests.get(index);
            // The "Quest N" label counts from this tab's filtered list, while the marker below
            // uses the quest's position in the full active list.
            List<PageLine> wrappedLines = this.wrapQuestLines(quest, index, this.field_22793);
            class_1799 marker = QuestJournalClientState.getQuestMarkerStack(QuestJournalClientState.getActiveQuests().indexOf(quest));
            pages.addAll(this.paginateQuest(wrappedLines, marker));
        }
        return pages;
    }

    /**
     * Main-tab pages list the main quests first, each marked with a fixed item, then journal
     * quests flagged mainQuest. The empty page appears only when both lists are empty.
     */
    private List<PageData> buildMainQuestPages() {
        List<MainQuestStatePayload.Entry> quests = MainQuestClientState.activeQuests();
        List<QuestJournalStatePayload.Entry> pledgeQuests = QuestJournalClientState.getActiveQuests().stream().filter(QuestJournalStatePayload.Entry::mainQuest).toList();
        if (quests.isEmpty() && pledgeQuests.isEmpty()) {
            return this.emptyPagesForCurrentTab();
        }
        ArrayList<PageData> pages = new ArrayList<PageData>();
        for (MainQuestStatePayload.Entry quest : quests) {
            pages.addAll(this.paginateQuest(this.wrapMainQuestLines(quest, this.field_22793), new class_1799(class_1802.field_8529)));
        }
        for (QuestJournalStatePayload.Entry quest : pledgeQuests) {
            int questIndex = QuestJournalClientState.getActiveQuests().indexOf(quest);
            class_1799 marker = QuestJournalClientState.getQuestMarkerStack(questIndex);
            pages.addAll(this.paginateQuest(this.wrapQuestLines(quest, questIndex, this.field_22793), marker));
        }
        return pages;
    }

    // Splits a quest's lines into pages; only the first page carries the marker icon.
    private List<PageData> paginateQuest(List<PageLine> lines, class_1799 marker) {
        // Lines per page come from the text height over the line stride; with a 9px font, 129 / 11
        // = 11 lines. The max keeps at least one line.
        int maxLines = Math.max(1, PAGE_TEXT_HEIGHT / (this.field_22793.field_2000 + LINE_GAP));
        ArrayList<PageData> pages = new ArrayList<PageData>();
        for (int start = 0; start < lines.size(); start += maxLines) {
            int end = Math.min(lines.size(), start + maxLines);
            pages.add(new PageData(List.copyOf(lines.subList(start, end)), start == 0 ? marker : class_1799.field_8037));
        }
        return pages;
    }

    /**
     * The layout is: label, title, a blank line, an optional pledge block, the objective, a blank
     * line, then deadline, rewards and, if one is named, the quest giver. Two colours alternate
     * between the groups.
     */
    private List<PageLine> wrapQuestLines(QuestJournalStatePayload.Entry quest, int questIndex, class_327 renderer) {
        ArrayList<PageLine> lines = new ArrayList<PageLine>();
        String topLabel = "main_pledge".equals(quest.templateId()) ? "Main Quest" : "Quest " + (questIndex + 1);
        this.appendWrapped(lines, renderer, topLabel, -14017776);
        this.appendWrapped(lines, renderer, this.questTitle(quest), -10861261);
        lines.add(this.blankLine());
        if ("main_pledge".equals(quest.templateId())) {
            this.appendWrapped(lines, renderer, "Pledged from " + quest.targetCastleName() + ".", -10861261);
            this.appendWrapped(lines, renderer, "Return to " + quest.targetCastleName() + " after the invasion outcome resolves.", -10861261);
            lines.add(this.blankLine());
        }
        this.appendWrapped(lines, renderer, "What to do:", -14017776);
        this.appendWrapped(lines, renderer, "Next: " + this.objectiveText(quest), -14017776);
        lines.add(this.blankLine());
        this.appendWrapped(lines, renderer, "Deadline: " + this.dueText(quest), -10861261);
        this.appendWrapped(lines, renderer, this.rewardSummary(quest), -10861261);
        if (!quest.giverNpcName().isBlank()) {
            this.appendWrapped(lines, renderer, "Quest giver: " + quest.giverNpcName(), -10861261);
        }
        return lines;
    }

    /**
     * Each step is prefixed by its position against currentStepIndex. With index 1 of 3, the lines
     * read "Done:", "Next:", "Then:". Done and current steps use the first colour and later steps
     * the second.
     */
    private List<PageLine> wrapMainQuestLines(MainQuestStatePayload.Entry quest, class_327 renderer) {
        ArrayList<PageLine> lines = new ArrayList<PageLine>();
        this.appendWrapped(lines, renderer, "Main Quest", -14017776);
        this.appendWrapped(lines, renderer, quest.displayName(), -10861261);
        lines.add(this.blankLine());
        for (String line : quest.description()) {
            this.appendWrapped(lines, renderer, line, -14017776);
        }
        lines.add(this.blankLine());
        for (int index = 0; index < quest.steps().size(); ++index) {
            MainQuestStatePayload.Step step = quest.steps().get(index);
            String prefix = index < quest.currentStepIndex() ? "Done: " : (index == quest.currentStepIndex() ? "Next: " : "Then: ");
            this.appendWrapped(lines, renderer, prefix + step.text() + this.mainQuestStepProgressText(step), index <= quest.currentStepIndex() ? -14017776 : -10861261);
        }
        lines.add(this.blankLine());
        this.appendWrapped(lines, renderer, this.mainQuestRewardSummary(quest), -10861261);
        return lines;
    }

    /**
     * The renderer splits the text into as many lines as fit in PAGE_TEXT_WIDTH, and every wrapped
     * line keeps the same colour.
     */
    private void appendWrapped(List<PageLine> lines, class_327 renderer, String text, int color) {
        for (class_5481 line : renderer.method_1728(class_2561.method_43470(text), PAGE_TEXT_WIDTH)) {
            lines.add(new PageLine(line, color));
        }
    }

    /**
     * A blank spacer still counts toward paginateQuest's line budget.
     */
    private PageLine blankLine() {
        return new PageLine(class_2561.method_43470("").method_30937(), -14017776);
    }

    private PageData pageAt(List<PageData> pages, int pageIndex) {
        return pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex) : null;
    }

    /**
     * The MAIN_QUESTS case is never reached from buildPages, which branches off earlier. LETTERS
     * always yields an empty list, so that tab always shows its empty page.
     */
    private List<QuestJournalStatePayload.Entry> questsForCurrentTab() {
        return switch (this.currentTab) {
            case MAIN_QUESTS -> List.of();
            case SIDE_QUESTS -> this.sideQuestEntries();
            case LETTERS -> this.letterEntries();
        };
    }

    private List<QuestJournalStatePayload.Entry> sideQuestEntries() {
        return QuestJournalClientState.getActiveQuests().stream().filter(quest -> !quest.mainQuest()).toList();
    }

    private List<QuestJournalStatePayload.Entry> letterEntries() {
        return List.of();
    }

    /**
     * Always exactly one page: tab name, a blank line and the tab's three empty-state lines.
     * MAIN_QUESTS's third line is "", so it draws blank.
     */
    private List<PageData> emptyPagesForCurrentTab() {
        return List.of(new PageData(List.of(new PageLine(class_2561.method_43470(this.currentTab.displayName()).method_30937(), -14017776), this.blankLine(), new PageLine(class_2561.method_43470(this.currentTab.emptyLineOne()).method_30937(), -14017776), new PageLine(class_2561.method_43470(this.currentTab.emptyLineTwo()).method_30937(), -14017776), new PageLine(class_2561.method_43470(this.currentTab.emptyLineThree()).method_30937(), -14017776)), class_1799.field_8037));
    }

    /**
     * Rounds up to whole spreads with a floor of one: 0 pages gives 1, 5 pages give (5 + 1) / 2 =
     * 3.
     */
    private int spreadCount() {
        return Math.max(1, (this.buildPages().size() + 1) / 2);
    }

    /**
     * Re-clicking the current tab does nothing, so the open spread is kept.
     */
    private void setTab(JournalTab tab) {
        if (tab != this.currentTab) {
            this.currentTab = tab;
            this.currentSpreadIndex = 0;
            this.updatePageButtons();
        }
    }

    /**
     * Out-of-range requests are clamped, so a click past either end stays on the first or last
     * spread.
     */
    private void setSpread(int index) {
        this.currentSpreadIndex = Math.max(0, Math.min(index, this.spreadCount() - 1));
        this.updatePageButtons();
    }

    /**
     * Each turn button's field_22764 flag is true only when a spread exists in that direction.
     * Both are false when there is only one spread.
     */
    private void updatePageButtons() {
        if (this.previousPageButton != null) {
            this.previousPageButton.field_22764 = this.currentSpreadIndex > 0;
        }
        if (this.nextPageButton != null) {
            this.nextPageButton.field_22764 = this.currentSpreadIndex < this.spreadCount() - 1;
        }
    }

    /**
     * Returns the first bookmark whose 21px square holds the cursor, or null.
     */
    private JournalTab hoveredTab(int originX, int originY, double mouseX, double mouseY) {
        for (JournalTab tab : JournalTab.values()) {
            if (!this.isInside(mouseX, mouseY, this.tabX(originX, tab), this.tabY(originY), BOOKMARK_SIZE, BOOKMARK_SIZE)) continue;
            return tab;
        }
        return null;
    }

    // Bookmarks sit side by side above the book, 21px wide with a 2px gap.
    private int tabX(int originX, JournalTab tab) {
        return originX + BOOKMARK_X_OFFSET + tab.ordinal() * 23;
    }

    private int tabY(int originY) {
        return originY + BOOKMARK_Y_OFFSET;
    }

    /**
     * Half-open bounds: the right and bottom edges are outside.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * The pledge template always gets its fixed title; an id missing from the registry falls back
     * to "Quest".
     */
    private String questTitle(QuestJournalStatePayload.Entry quest) {
        QuestTemplate template = QuestTemplateRegistry.get(quest.templateId());
        return "main_pledge".equals(quest.templateId()) ? "Pledge to a Banner" : (template != null ? template.displayName() : "Quest");
    }

    /**
     * Checked in order: pledge, rumour, a quest with a target castle (delivery), then any other as
     * an item fetch. A letter delivery needs both the sealed-letter item id and a target NPC name;
     * otherwise it reads as a shipment.
     */
    private String objectiveText(QuestJournalStatePayload.Entry quest) {
        if ("main_pledge".equals(quest.templateId())) {
            String action = switch (quest.objectiveActionId()) {
                case "crusade" -> "Crusade";
                case "raid" -> "Raid";
                // Any action id other than the two listed is shown as Conquer.
                default -> "Conquer";
            };
            return quest.objectiveComplete() ? "Step complete. Return to the lord of " + quest.targetCastleName() + "." : "Lead a " + action + " at a castle of your choosing. When that invasion ends in success or failure, return to the lord of " + quest.targetCastleName() + ".";
        }
        if ("valyrian_rumor".equals(quest.templateId())) {
            if ("confirm_identity".equals(quest.objectiveActionId())) {
                return "Travel to a Targaryen-owned castle and ask a Targaryen lord to confirm the rumor.";
            }
            if ("return_to_giver".equals(quest.objectiveActionId())) {
                return "Deliver the news back to " + quest.giverNpcName() + ".";
            }
            return "Investigate the rumor of true Valyrians in the south.";
        }
        if (!quest.targetCastleName().isBlank()) {
            return quest.itemId().equals("agob:sealed_letter") && !quest.targetNpcName().isBlank() ? "Deliver the letter to " + quest.targetNpcName() + " at " + quest.targetCastleName() + "." : "Deliver the shipment to " + quest.targetCastleName() + ".";
        }
        ItemStackNameHelper itemName = new ItemStackNameHelper(QuestJournalClientState.resolveItem(quest.itemId()));
        return "Bring " + quest.requiredCount() + " " + itemName.value() + ".";
    }

    /**
     * Remaining time is the due tick minus the current quest time, or minus 0 when there is no
     * client or world. Negative values are raised to zero.
     */
    private String dueText(QuestJournalStatePayload.Entry quest) {
        if ("valyrian_rumor".equals(quest.templateId())) {
            return "No deadline";
        }
        long remainingTicks = Math.max(0L, quest.dueAtTick() - (this.field_22787 != null && this.field_22787.field_1687 != null ? QuestJournalClientState.currentQuestTime(this.field_22787.field_1687) : 0L));
        // 24000 ticks per in-game day, rounded up, at least one day
        long remainingDays = Math.max(1L, (remainingTicks + 23999L) / 24000L);
        return remainingDays + " day(s)";
    }

    /**
     * Only positive amounts are listed, in a fixed order, with plural ingot names after a count
     * other than 1. Example: rep 10, gold 1, iron 3 gives "Rewards: Rep +10, 1 Gold Ingot, 3 Iron
     * Ingots". An unknown skill id shows as "Skill".
     */
    private String rewardSummary(QuestJournalStatePayload.Entry quest) {
        if ("valyrian_rumor".equals(quest.templateId())) {
            return "Rewards: Dragon Egg, Dragon Cradle";
        }
        ArrayList<String> rewards = new ArrayList<String>();
        if (quest.reputationExperience() > 0) {
            rewards.add("Rep +" + quest.reputationExperience());
        }
        if (quest.goldIngots() > 0) {
            rewards.add(quest.goldIngots() + " Gold Ingot" + (quest.goldIngots() == 1 ? "" : "s"));
        }
        if (quest.ironIngots() > 0) {
            rewards.add(quest.ironIngots() + " Iron Ingot" + (quest.ironIngots() == 1 ? "" : "s"));
        }
        if (quest.skillPoints() > 0 && !quest.skillTypeId().isBlank()) {
            SkillAttributeType type = SkillAttributeType.byId(quest.skillTypeId());
            rewards.add((type == null ? "Skill" : type.getDisplayName()) + " +" + quest.skillPoints());
        }
        if (quest.bonusSkillPoints() > 0 && !quest.bonusSkillTypeId().isBlank()) {
            SkillAttributeType type = SkillAttributeType.byId(quest.bonusSkillTypeId());
            rewards.add((type == null ? "Skill" : type.getDisplayName()) + " +" + quest.bonusSkillPoints());
        }
        return rewards.isEmpty() ? "Rewards: None" : "Rewards: " + String.join(", ", rewards);
    }

    /**
     * Rewards are joined by single spaces with no commas, and trim removes the trailing space
     * after the last one.
     */
    private String mainQuestRewardSummary(MainQuestStatePayload.Entry quest) {
        if (quest.rewards().isEmpty()) {
            return "Rewards: None";
        }
        StringBuilder builder = new StringBuilder("Rewards: ");
        for (MainQuestStatePayload.Reward reward : quest.rewards()) {
            ItemStackNameHelper itemName = new ItemStackNameHelper(QuestJournalClientState.resolveItem(reward.itemId()));
            builder.append(reward.count()).append(' ').append(itemName.value()).append(' ');
        }
        return builder.toString().trim();
    }

    // Single-count steps show no progress until they are done.
    private String mainQuestStepProgressText(MainQuestStatePayload.Step step) {
        // A step with a non-positive requirement never shows a count.
        if (step.required() <= 0 || step.required() == 1 && step.progress() <= 0) {
            return "";
        }
        // Progress is clamped into 0..required, so progress 7 of 5 shows "(5/5)".
        int progress = Math.max(0, Math.min(step.progress(), step.required()));
        return " (" + progress + "/" + step.required() + ")";
    }

    @Environment(value=EnvType.CLIENT)
    private static enum JournalTab {
        MAIN_QUESTS("Main Quests", new class_1799(class_1802.field_8529), "No active", "main quests.", ""),
        SIDE_QUESTS("Side Quests", new class_1799(class_1802.field_8407), "No side quests.", "Speak to townsfolk", "when a Quest appears."),
        LETTERS("Letters", new class_1799(GotItems.SEALED_LETTER), "No letters.", "Custom requests", "will appear here.");

        private final String displayName;
        private final class_1799 icon;
        private final String emptyLineOne;
        private final String emptyLineTwo;
        private final String emptyLineThree;

        private JournalTab(String displayName, class_1799 icon, String emptyLineOne, String emptyLineTwo, String emptyLineThree) {
            this.displayName = displayName;
            this.icon = icon;
            this.emptyLineOne = emptyLineOne;
            this.emptyLineTwo = emptyLineTwo;
            this.emptyLineThree = emptyLineThree;
        }

        private String displayName() {
            return this.displayName;
        }

        private class_1799 icon() {
            return this.icon;
        }

        private String emptyLineOne() {
            return this.emptyLineOne;
        }

        private String emptyLineTwo() {
            return this.emptyLineTwo;
        }

        private String emptyLineThree() {
            return this.emptyLineThree;
        }
    }

    @Environment(value=EnvType.CLIENT)
    private record PageLine(class_5481 text, int color) {
    }

    @Environment(value=EnvType.CLIENT)
    private record PageData(List<PageLine> lines, class_1799 marker) {
    }

    @Environment(value=EnvType.CLIENT)
    private record ItemStackNameHelper(class_1792 item) {
        private String value() {
            return this.item != null && this.item != class_1802.field_8162 ? this.item.method_7848().getString() : "items";
        }
    }
}
