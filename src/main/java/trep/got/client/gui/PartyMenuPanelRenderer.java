/*
 * Draws the party roster panel of the character menu. It also turns mouse input on that panel into
 * selection changes, scrolling, screen changes and network requests. Each render or input call
 * rebuilds the sorted entry list from the client roster state, and render and the click handler
 * walk that list with the same layout arithmetic, so what is hit is what was drawn. The selected
 * troop id is held in CharacterMenuClientState and picks the entry drawn expanded, which changes
 * the list height and so whether the scrollbar appears. Scroll position and drag state are static
 * fields shared by every call, so a drag started in handleClick continues through
 * handleMouseDragged until endScrollbarDrag runs or the list stops overflowing.
 */
package trep.got.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import trep.got.client.screen.UnitTreeScreen;
import trep.got.client.troop.TroopRosterClientState;
import trep.got.client.util.ClientTextureHelper;
import trep.got.network.RequestStoreTroopsPayload;
import trep.got.network.RequestSummonTroopsPayload;
import trep.got.network.RequestUpgradeTroopPayload;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.DynamicTroopRegistry;

/**
 * Holder of static drawing and input helpers with a private constructor; its mutable state is the
 * three static scroll fields, so every panel shown on the client shares one scroll position.
 */
@Environment(EnvType.CLIENT)
public final class PartyMenuPanelRenderer {
    public static final class_2960 PANEL_TEXTURE = class_2960.method_60655("agob", "textures/ui/character_party.png");
    public static final class_2960 UNIT_ENTRY_TEXTURE = class_2960.method_60655("agob", "textures/ui/unit_entry.png");
    public static final class_2960 UNIT_ENTRY_EXPANDED_TEXTURE = class_2960.method_60655("agob", "textures/ui/unit_entry_uncollapsed.png");
    public static final class_2960 SCROLLER_TEXTURE = class_2960.method_60655("agob", "textures/ui/scroller.png");
    public static final class_2960 UPGRADE_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/icon_upgrade.png");
    public static final class_2960 UPGRADE_ICON_HOVER_TEXTURE = class_2960.method_60655("agob", "textures/ui/icon_upgrade_hover.png");
    public static final class_2960 UPGRADE_ICON_LOCKED_TEXTURE = class_2960.method_60655("agob", "textures/ui/icon_upgrade_locked.png");
    public static final class_2960 UNIT_TREE_ICON_TEXTURE = class_2960.method_60655("agob", "textures/ui/icon_unit_tree.png");
    public static final class_2960 SUMMON_BUTTON_TEXTURE = class_2960.method_60655("agob", "textures/ui/war_toggle.png");
    public static final class_2960 SUMMON_BUTTON_HOVER_TEXTURE = class_2960.method_60655("agob", "textures/ui/war_toggle_hover.png");
    public static final class_2960 STORE_BUTTON_TEXTURE = class_2960.method_60655("agob", "textures/ui/unit_store.png");
    public static final class_2960 STORE_BUTTON_HOVER_TEXTURE = class_2960.method_60655("agob", "textures/ui/unit_store_hover.png");
    public static final class_2960 STORE_OVERLAY_TEXTURE = class_2960.method_60655("agob", "textures/ui/unit_store_chest.png");
    public static final class_2960 STORE_OVERLAY_HOVER_TEXTURE = class_2960.method_60655("agob", "textures/ui/unit_store_chest_hover.png");
    public static final class_2960 DEFAULT_SIGIL_TEXTURE = class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png");
    /**
     * Maps a kingdom id to its sigil texture; resolveSigilTexture sends kingdoms not listed here
     * to the blank sigil.
     */
    private static final Map<class_2960, class_2960> SIGIL_TEXTURES = new LinkedHashMap<>(Map.ofEntries(
        Map.entry(class_2960.method_60655("agob", "the_north"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_north.png")),
        Map.entry(class_2960.method_60655("agob", "the_vale"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_vale.png")),
        Map.entry(class_2960.method_60655("agob", "the_riverlands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_riverlands.png")),
        Map.entry(class_2960.method_60655("agob", "the_westerlands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_westerlands.png")),
        Map.entry(class_2960.method_60655("agob", "iron_islands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_ironborn.png")),
        Map.entry(class_2960.method_60655("agob", "the_reach"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_reach.png")),
        Map.entry(class_2960.method_60655("agob", "the_stormlands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_stormlands.png")),
        Map.entry(class_2960.method_60655("agob", "dorne"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_dorne.png")),
        Map.entry(class_2960.method_60655("agob", "the_crownlands"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_crownlands.png")),
        Map.entry(class_2960.method_60655("agob", "the_nights_watch"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_nights_watch.png")),
        Map.entry(class_2960.method_60655("agob", "wildling"), class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png"))
    ));
    public static final int PANEL_TEXTURE_SIZE = 256;
    public static final int PANEL_U = 0;
    public static final int PANEL_V = 0;
    public static final int PANEL_WIDTH = 144;
    public static final int PANEL_HEIGHT = 144;
    public static final int PANEL_GAP = 4;
    public static final int FOOTER_GAP = 4;

    /**
     * Offsets of the header and entry list from the panel's top-left corner; the list viewport
     * starts CONTENT_Y + HEADER_HEIGHT = 20 pixels below the panel top.
     */
    private static final int CONTENT_X = 8;
    private static final int CONTENT_Y = 8;
    private static final int CONTENT_WIDTH = 128;
    private static final int HEADER_HEIGHT = 12;
    /**
     * Collapsed and expanded entry heights in pixels; only the selected entry uses the expanded
     * height, and neighbours are separated by ENTRY_GAP.
     */
    private static final int ENTRY_HEIGHT = 16;
    private static final int ENTRY_EXPANDED_HEIGHT = 32;
    private static final int ENTRY_GAP = 3;
    private static final int ENTRY_HOVER = 0x448FC7FF;
    private static final int TEXT_NAME_X = 4;
    private static final int NAME_SIGIL_SIZE = 9;
    private static final int NAME_SIGIL_GAP = 4;
    private static final int TEXT_Y = 4;
    private static final int ICON_SIZE = 16;
    private static final int ACTION_MARGIN = 4;
    private static final int UNIT_TREE_ICON_X = 4;
    private static final int ACTION_ICON_Y_OFFSET = 12;
    private static final int ENTRY_DRAW_WIDTH = 96;
    private static final int ENTRY_SOURCE_WIDTH = 96;
    private static final int ENTRY_SOURCE_HEIGHT = 16;
    private static final int ENTRY_EXPANDED_SOURCE_HEIGHT = 32;
    private static final int ENTRY_LIST_MAX_VISIBLE = 6;
    /**
     * Six collapsed entries fill exactly 6 * 16 + 5 * 3 = 111 pixels, so a seventh entry, or
     * expanding one of six, makes the list overflow and turns on the scrollbar.
     */
    private static final int ENTRY_VIEWPORT_HEIGHT = 111;
    public static final int SCROLLBAR_WIDTH = 6;
    public static final int SCROLLBAR_GAP = 3;
    public static final int SCROLLER_SOURCE_WIDTH = 6;
    public static final int SCROLLER_SOURCE_HEIGHT = 27;
    public static final int SCROLLBAR_TRACK_FILL = 0x6620100A;
    public static final int SCROLLBAR_TRACK_BORDER = 0xAA8B7755;

    /**
     * Footer textures are drawn at half size through a scaled matrix, so the 96 x 32 summon
     * texture covers 48 x 16 screen pixels and the 32 x 32 store texture covers 16 x 16.
     */
    private static final float FOOTER_SCALE = 0.5F;
    private static final int SUMMON_BUTTON_TEXTURE_WIDTH = 96;
    private static final int SUMMON_BUTTON_TEXTURE_HEIGHT = 32;
    private static final int STORE_BUTTON_TEXTURE_SIZE = 32;
    private static final int SUMMON_BUTTON_WIDTH = (int) (SUMMON_BUTTON_TEXTURE_WIDTH * FOOTER_SCALE);
    private static final int SUMMON_BUTTON_HEIGHT = (int) (SUMMON_BUTTON_TEXTURE_HEIGHT * FOOTER_SCALE);
    private static final int STORE_BUTTON_SIZE = (int) (STORE_BUTTON_TEXTURE_SIZE * FOOTER_SCALE);
    /**
     * Worked layout: the row is 16 + 4 + 48 = 68 wide and is centred at (144 - 68) / 2 = 38. The
     * store button therefore sits at x 38 and the summon button at 38 + 16 + 4 = 58, both at y 144
     * + 4 = 148 below the panel.
     */
    private static final int FOOTER_ROW_WIDTH = STORE_BUTTON_SIZE + FOOTER_GAP + SUMMON_BUTTON_WIDTH;
    private static final int FOOTER_HEIGHT = Math.max(SUMMON_BUTTON_HEIGHT, STORE_BUTTON_SIZE);
    private static final int FOOTER_X = (PANEL_WIDTH - FOOTER_ROW_WIDTH) / 2;
    private static final int STORE_BUTTON_X = FOOTER_X;
    private static final int STORE_BUTTON_Y = PANEL_HEIGHT + FOOTER_GAP;
    private static final int SUMMON_BUTTON_X = FOOTER_X + STORE_BUTTON_SIZE + FOOTER_GAP;
    private static final int SUMMON_BUTTON_Y = PANEL_HEIGHT + FOOTER_GAP;

    /**
     * Pixels the list is scrolled down, kept within 0..maxScroll by clampScroll; it can be
     * fractional after a thumb drag and is floored when entries are positioned.
     */
    private static double scrollOffset = 0.0D;
    private static boolean scrollbarDragging = false;
    /**
     * Distance from the thumb's top to the pointer when the drag started, so the thumb keeps that
     * grip point under the cursor while dragging.
     */
    private static double scrollbarDragOffset = 0.0D;

    private PartyMenuPanelRenderer() {
    }

    /**
     * Draws in order: the panel background, the header with party count and capacity, the clipped
     * entry list, the scrollbar if needed, then the footer buttons. x and y are the panel's
     * top-left corner, and the footer extends 4 + 16 pixels below PANEL_HEIGHT.
     */
    public static void render(class_332 context, int x, int y, int mouseX, int mouseY) {
        context.method_25291(PANEL_TEXTURE, x, y, 0, PANEL_U, PANEL_V, PANEL_WIDTH, PANEL_HEIGHT, PANEL_TEXTURE_SIZE, PANEL_TEXTURE_SIZE);

        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        context.method_27535(textRenderer, class_2561.method_43470("Party " + TroopRosterClientState.getTotalCount() + "/" + TroopRosterClientState.getCapacity() + ":"), x + CONTENT_X, y + CONTENT_Y, -1);

        List<TroopEntry> entries = getEntries();
        // The roster or selection may have changed since the last frame, so the stored offset is
        // pulled back into range before entries are positioned.
        clampScroll(entries);
        int entryViewportX = x + CONTENT_X;
        int entryViewportY = y + CONTENT_Y + HEADER_HEIGHT;
        boolean needsScrollbar = needsScrollbar(entries);
        // With a scrollbar the entry column narrows to 128 - 9 = 119, and the 96-pixel entries are
        // centred with an 11-pixel inset instead of 16.
        int entryAreaWidth = CONTENT_WIDTH - (needsScrollbar ? (SCROLLBAR_WIDTH + SCROLLBAR_GAP) : 0);
        int entryWidth = Math.min(ENTRY_DRAW_WIDTH, entryAreaWidth);
        int entryDrawX = entryViewportX + ((entryAreaWidth - entryWidth) / 2);
        int contentHeight = contentHeight(entries);
        // Clips drawing to the list viewport so partly scrolled entries are cut at its edges; the
        // matching call after the loop ends the clip before the scrollbar and footer are drawn.
        context.method_44379(entryViewportX, entryViewportY, entryViewportX + entryAreaWidth, entryViewportY + ENTRY_VIEWPORT_HEIGHT);
        // Flooring keeps entries on whole pixels; getClickAction floors the same way so hit tests
        // line up with what is drawn.
        int currentY = entryViewportY - (int) Math.floor(scrollOffset);
        for (TroopEntry entry : entries) {
            // The expanded entry is the one whose id equals the stored selection; an empty
            // selection expands none.
            boolean expanded = entry.troopId().equals(CharacterMenuClientState.getSelectedPartyTroopId());
            int entryHeight = expanded ? ENTRY_EXPANDED_HEIGHT : ENTRY_HEIGHT;
            // Entries wholly above or below the viewport are skipped but still advance currentY,
            // so later entries keep their positions.
            if (currentY + entryHeight < entryViewportY || currentY > entryViewportY + ENTRY_VIEWPORT_HEIGHT) {
                currentY += entryHeight + ENTRY_GAP;
                continue;
            }
            boolean hovered = isWithin(mouseX, mouseY, entryDrawX, currentY, entryWidth, entryHeight);
            drawEntry(context, textRenderer, entry, entryDrawX, currentY, entryWidth, expanded, hovered, mouseX, mouseY);
            currentY += entryHeight + ENTRY_GAP;
        }
        context.method_44380();
        if (needsScrollbar) {
            // Lands at x + 8 + 119 + 3 = x + 130, the same column that scrollbarMetrics(panelX,
            // panelY, entries) computes as x + 8 + 128 - 6, so clicks and drags hit the drawn
            // scrollbar.
            drawScrollbar(context, x + CONTENT_X + entryAreaWidth + SCROLLBAR_GAP, entryViewportY, contentHeight, mouseX, mouseY);
        }

        boolean summonHovered = isWithin(mouseX, mouseY, x + SUMMON_BUTTON_X, y + SUMMON_BUTTON_Y, SUMMON_BUTTON_WIDTH, SUMMON_BUTTON_HEIGHT);
        // The push, translate and scale let the summon texture be drawn at full source size at
        // local 0,0 while covering only 48 x 16 screen pixels; the pop restores the matrix before
        // the label is drawn.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + SUMMON_BUTTON_X, y + SUMMON_BUTTON_Y, 0.0F);
        context.method_51448().method_22905(FOOTER_SCALE, FOOTER_SCALE, 1.0F);
        context.method_25291(
            summonHovered ? SUMMON_BUTTON_HOVER_TEXTURE : SUMMON_BUTTON_TEXTURE,
            0,
            0,
            0,
            0.0F,
            0.0F,
            SUMMON_BUTTON_TEXTURE_WIDTH,
            SUMMON_BUTTON_TEXTURE_HEIGHT,
            SUMMON_BUTTON_TEXTURE_WIDTH,
            SUMMON_BUTTON_TEXTURE_HEIGHT
        );
        context.method_51448().method_22909();
        // The label is drawn unscaled after the pop, centred in the 48-pixel button as (48 - text
        // width) / 2 and placed 4 pixels down.
        context.method_27535(textRenderer, class_2561.method_43470("Summon"), x + SUMMON_BUTTON_X + ((SUMMON_BUTTON_WIDTH - textRenderer.method_1727("Summon")) / 2), y + SUMMON_BUTTON_Y + TEXT_Y, -1);

        boolean storeHovered = isWithin(mouseX, mouseY, x + STORE_BUTTON_X, y + STORE_BUTTON_Y, STORE_BUTTON_SIZE, STORE_BUTTON_SIZE);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + STORE_BUTTON_X, y + STORE_BUTTON_Y, 0.0F);
        context.method_51448().method_22905(FOOTER_SCALE, FOOTER_SCALE, 1.0F);
        context.method_25291(
            storeHovered ? STORE_BUTTON_HOVER_TEXTURE : STORE_BUTTON_TEXTURE,
            0,
            0,
            0,
            0.0F,
            0.0F,
            STORE_BUTTON_TEXTURE_SIZE,
            STORE_BUTTON_TEXTURE_SIZE,
            STORE_BUTTON_TEXTURE_SIZE,
            STORE_BUTTON_TEXTURE_SIZE
        );
        // The chest overlay is drawn over the button base in the same scaled space, and both
        // switch to their hover textures together.
        context.method_25291(
            storeHovered ? STORE_OVERLAY_HOVER_TEXTURE : STORE_OVERLAY_TEXTURE,
            0,
            0,
            0,
            0.0F,
            0.0F,
            STORE_BUTTON_TEXTURE_SIZE,
            STORE_BUTTON_TEXTURE_SIZE,
            STORE_BUTTON_TEXTURE_SIZE,
            STORE_BUTTON_TEXTURE_SIZE
        );
        context.method_51448().method_22909();
    }

    /**
     * Resolves a click in priority order: scrollbar track, then footer buttons, then visible
     * entries. Returns true when the click was used; a click that hits nothing clears the
     * selection and returns false so the caller can handle it.
     */
    public static boolean handleClick(int panelX, int panelY, double mouseX, double mouseY) {
        List<TroopEntry> entries = getEntries();
        clampScroll(entries);
        if (needsScrollbar(entries)) {
            ScrollbarMetrics scrollbar = scrollbarMetrics(panelX, panelY, entries);
            if (isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.y(), scrollbar.width(), scrollbar.height())) {
                // A press on the thumb starts a drag and remembers the grip point; a press
                // elsewhere on the track jumps so the thumb centres on the pointer.
                if (isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.thumbY(), scrollbar.width(), scrollbar.thumbHeight())) {
                    scrollbarDragging = true;
                    scrollbarDragOffset = mouseY - scrollbar.thumbY();
                } else {
                    setScrollFromThumbCenter(entries, mouseY, scrollbar.y(), scrollbar.thumbHeight());
                }
                return true;
            }
        }
        ClickAction action = getClickAction(panelX, panelY, mouseX, mouseY, entries);
        if (action == null) {
            // The empty string is the no-selection value, the same one COLLAPSE stores.
            CharacterMenuClientState.setSelectedPartyTroopId("");
            return false;
        }

        switch (action.type()) {
            // A click on the locked upgrade icon is consumed without changing the selection.
            case NONE -> {
                return true;
            }
            case SELECT -> CharacterMenuClientState.setSelectedPartyTroopId(action.troopId());
            case COLLAPSE -> CharacterMenuClientState.setSelectedPartyTroopId("");
            case SUMMON -> ClientPlayNetworking.send(new RequestSummonTroopsPayload());
            case STORE -> ClientPlayNetworking.send(new RequestStoreTroopsPayload());
            case UPGRADE -> ClientPlayNetworking.send(new RequestUpgradeTroopPayload(action.troopId()));
            // Opens the unit tree for the clicked troop, passing the screen currently shown as its
            // parent; the id string is parsed into an identifier first.
            case OPEN_TREE -> class_310.method_1551().method_1507(new UnitTreeScreen(
                class_310.method_1551().field_1755,
                class_2960.method_12829(action.troopId())
            ));
        }
        return true;
    }

    /**
     * While a drag started in handleClick is active, places the thumb top at mouseY minus the
     * stored grip offset. Returns false when no drag is in progress.
     */
    public static boolean handleMouseDragged(int panelX, int panelY, double mouseX, double mouseY) {
        if (!scrollbarDragging) {
            return false;
        }

        List<TroopEntry> entries = getEntries();
        // The roster can shrink mid-drag until all entries fit. The drag is then dropped
        // instead of scrolling content that no longer scrolls.
        if (!needsScrollbar(entries)) {
            scrollbarDragging = false;
            return false;
        }

        ScrollbarMetrics scrollbar = scrollbarMetrics(panelX, panelY, entries);
        setScrollFromThumbY(entries, mouseY - scrollbarDragOffset, scrollbar.y(), scrollbar.thumbHeight());
        return true;
    }

    /**
     * Needs to be called on mouse release; until then handleMouseDragged keeps scrolling and the
     * thumb keeps its highlight.
     */
    public static void endScrollbarDrag() {
        scrollbarDragging = false;
    }

    /**
     * Returns false without scrolling when the list fits, which also resets the offset and any
     * drag, or when the pointer is outside the list area.
     */
    public static boolean handleMouseScrolled(int panelX, int panelY, double mouseX, double mouseY, double verticalAmount) {
        List<TroopEntry> entries = getEntries();
        if (!needsScrollbar(entries)) {
            scrollbarDragging = false;
            scrollOffset = 0.0D;
            return false;
        }
        int entryWidth = CONTENT_WIDTH;
        int viewportX = panelX + CONTENT_X;
        int viewportY = panelY + CONTENT_Y + HEADER_HEIGHT;
        // The accepted area starts at the viewport's left edge and is 128 + 3 + 6 = 137 pixels
        // wide and 111 pixels tall.
        if (!isWithin(mouseX, mouseY, viewportX, viewportY, entryWidth + SCROLLBAR_GAP + SCROLLBAR_WIDTH, ENTRY_VIEWPORT_HEIGHT)) {
            return false;
        }
        // One wheel notch moves one collapsed entry plus its gap, 19 pixels; positive amounts
        // scroll toward the top, and the result is clamped to 0..maxScroll.
        scrollOffset = class_3532.method_15350(scrollOffset - (verticalAmount * (ENTRY_HEIGHT + ENTRY_GAP)), 0.0D, maxScroll(entries));
        return true;
    }

    /**
     * Repeats the layout of render to find what lies under the pointer, and returns null when
     * nothing does. Footer buttons are tested first, then entries in drawn order.
     */
    private static ClickAction getClickAction(int panelX, int panelY, double mouseX, double mouseY, List<TroopEntry> entries) {
        if (isWithin(mouseX, mouseY, panelX + SUMMON_BUTTON_X, panelY + SUMMON_BUTTON_Y, SUMMON_BUTTON_WIDTH, SUMMON_BUTTON_HEIGHT)) {
            return new ClickAction(ClickType.SUMMON, "");
        }
        if (isWithin(mouseX, mouseY, panelX + STORE_BUTTON_X, panelY + STORE_BUTTON_Y, STORE_BUTTON_SIZE, STORE_BUTTON_SIZE)) {
            return new ClickAction(ClickType.STORE, "");
        }
        boolean hasScrollbar = needsScrollbar(entries);
        int entryAreaWidth = CONTENT_WIDTH - (hasScrollbar ? (SCROLLBAR_WIDTH + SCROLLBAR_GAP) : 0);
        int entryWidth = Math.min(ENTRY_DRAW_WIDTH, entryAreaWidth);
        int entryX = panelX + CONTENT_X + ((entryAreaWidth - entryWidth) / 2);
        int entryY = panelY + CONTENT_Y + HEADER_HEIGHT - (int) Math.floor(scrollOffset);

        for (TroopEntry entry : entries) {
            boolean expanded = entry.troopId().equals(CharacterMenuClientState.getSelectedPartyTroopId());
            int entryHeight = expanded ? ENTRY_EXPANDED_HEIGHT : ENTRY_HEIGHT;
            // Same culling as render, so an entry scrolled fully out of view cannot be clicked.
            if (entryY + entryHeight < panelY + CONTENT_Y + HEADER_HEIGHT || entryY > panelY + CONTENT_Y + HEADER_HEIGHT + ENTRY_VIEWPORT_HEIGHT) {
                entryY += entryHeight + ENTRY_GAP;
                continue;
            }
            if (isWithin(mouseX, mouseY, entryX, entryY, entryWidth, entryHeight)) {
                // On the expanded entry, the upgrade icon at x + 96 - 4 - 16 = x + 76 and the tree
                // icon at x + 4 are tested first, both 12 pixels down. Any other point on the
                // entry collapses it.
                if (expanded) {
                    int upgradeIconX = entryX + entryWidth - ACTION_MARGIN - ICON_SIZE;
                    if (isWithin(mouseX, mouseY, upgradeIconX, entryY + ACTION_ICON_Y_OFFSET, ICON_SIZE, ICON_SIZE)) {
                        // An entry whose upgradeableCount is 0 shows the locked icon, so a click
                        // there yields NONE.
                        if (entry.upgradeableCount() > 0) {
                            return new ClickAction(ClickType.UPGRADE, entry.troopId());
                        }
                        return new ClickAction(ClickType.NONE, entry.troopId());
                    }
                    if (isWithin(mouseX, mouseY, entryX + UNIT_TREE_ICON_X, entryY + ACTION_ICON_Y_OFFSET, ICON_SIZE, ICON_SIZE)) {
                        return new ClickAction(ClickType.OPEN_TREE, entry.troopId());
                    }
                    return new ClickAction(ClickType.COLLAPSE, entry.troopId());
                }
                // Selecting stores this single id, so it expands and the previously selected entry
                // collapses.
                return new ClickAction(ClickType.SELECT, entry.troopId());
            }
            entryY += entryHeight + ENTRY_GAP;
        }
        return null;
    }

    /**
     * Covers the panel plus the footer, 144 wide and 144 + 4 + 16 = 164 tall, half-open at the
     * right and bottom edges.
     */
    public static boolean isWithinPanel(int panelX, int panelY, double mouseX, double mouseY) {
        return mouseX >= panelX
            && mouseX < panelX + PANEL_WIDTH
            && mouseY >= panelY
            && mouseY < panelY + PANEL_HEIGHT + PANEL_GAP + FOOTER_HEIGHT;
    }

    /**
     * Draws the background, hover fill, sigil and name, the count and upgradeable count on the
     * first text row, and for the expanded entry the tree and upgrade icons 12 pixels below.
     */
    private static void drawEntry(class_332 context, class_327 textRenderer, TroopEntry entry, int x, int y, int width, boolean expanded, boolean hovered, int mouseX, int mouseY) {
        int height = expanded ? ENTRY_EXPANDED_HEIGHT : ENTRY_HEIGHT;
        context.method_25291(expanded ? UNIT_ENTRY_EXPANDED_TEXTURE : UNIT_ENTRY_TEXTURE, x, y, 0, 0.0F, 0.0F, ENTRY_SOURCE_WIDTH, expanded ? ENTRY_EXPANDED_SOURCE_HEIGHT : ENTRY_SOURCE_HEIGHT, ENTRY_SOURCE_WIDTH, expanded ? ENTRY_EXPANDED_SOURCE_HEIGHT : ENTRY_SOURCE_HEIGHT);
        if (hovered) {
            context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, ENTRY_HOVER);
        }

        // The count column sits 30 pixels from the entry's right edge, and the "+n" upgradeable
        // count is drawn 12 pixels after it.
        int amountX = x + width - 30;
        // The name gets what remains between the sigil and the count column, less 4: for a
        // 96-pixel entry that is 66 - 17 - 4 = 45, and never below 18.
        drawName(context, textRenderer, entry, x + TEXT_NAME_X, y + TEXT_Y, hovered, Math.max(18, amountX - (x + TEXT_NAME_X + NAME_SIGIL_SIZE + NAME_SIGIL_GAP) - 4));
        context.method_27535(textRenderer, class_2561.method_43470(Integer.toString(entry.count())), amountX, y + TEXT_Y, 0xFFFFFF);
        if (entry.upgradeableCount() > 0) {
            context.method_27535(textRenderer, class_2561.method_43470("+" + entry.upgradeableCount()), amountX + 12, y + TEXT_Y, 0xFFFFD54F);
        }
        if (!expanded) {
            return;
        }

        int iconY = y + ACTION_ICON_Y_OFFSET;
        int upgradeIconX = x + width - ACTION_MARGIN - ICON_SIZE;
        drawActionIcon(context, UNIT_TREE_ICON_TEXTURE, x + UNIT_TREE_ICON_X, iconY, true, isWithin(mouseX, mouseY, x + UNIT_TREE_ICON_X, iconY, ICON_SIZE, ICON_SIZE));
        drawUpgradeIcon(context, upgradeIconX, iconY, entry.upgradeableCount() > 0, isWithin(mouseX, mouseY, upgradeIconX, iconY, ICON_SIZE, ICON_SIZE));
    }

    /**
     * Brightens the icon by 15 percent when it is hovered and enabled, and fades it to 35 percent
     * opacity when disabled. The shader colour is reset afterwards so later draws are not tinted.
     */
    private static void drawActionIcon(class_332 context, class_2960 texture, int x, int y, boolean enabled, boolean hovered) {
        float brightness = hovered && enabled ? 1.15F : 1.0F;
        float alpha = enabled ? 1.0F : 0.35F;
        RenderSystem.setShaderColor(brightness, brightness, brightness, alpha);
        context.method_25291(texture, x, y, 0, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Uses the locked texture when no troops can be upgraded, otherwise the normal or hover
     * texture; no shader tint is applied, unlike drawActionIcon.
     */
    private static void drawUpgradeIcon(class_332 context, int x, int y, boolean enabled, boolean hovered) {
        class_2960 texture = enabled
            ? (hovered ? UPGRADE_ICON_HOVER_TEXTURE : UPGRADE_ICON_TEXTURE)
            : UPGRADE_ICON_LOCKED_TEXTURE;
        context.method_25291(texture, x, y, 0, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
    }

    /**
     * Draws the sigil and then the name; names wider than nameViewportWidth are clipped to it and,
     * while hovered, scrolled horizontally.
     */
    private static void drawName(class_332 context, class_327 textRenderer, TroopEntry entry, int x, int y, boolean hovered, int nameViewportWidth) {
        class_2960 sigilTexture = resolveSigilTexture(entry.kingdomId());
        drawScaledFullTexture(context, sigilTexture, x, y, NAME_SIGIL_SIZE, NAME_SIGIL_SIZE);
        int textX = x + NAME_SIGIL_SIZE + NAME_SIGIL_GAP;
        String name = entry.displayName();
        int textWidth = textRenderer.method_1727(name);
        if (textWidth <= nameViewportWidth) {
            context.method_27535(textRenderer, class_2561.method_43470(name), textX, y, 0xFFFFFF);
            return;
        }

        context.method_44379(textX, y, textX + nameViewportWidth, y + textRenderer.field_2000 + 2);
        int offset = 0;
        if (hovered) {
            // Slide long names back and forth while hovered, resting briefly at the start
            long time = System.currentTimeMillis();
            int overflow = textWidth - nameViewportWidth;
            // Steps every 40 ms through overflow + 20 values starting at -10; clamping gives a
            // pause at 0, a slide to the end and a pause there before the cycle restarts. Example:
            // overflow 30 cycles over 50 steps, 2 seconds, holding at 0 for 11 steps and at 30 for
            // 10.
            offset = (int) Math.min(overflow, (time / 40L) % (overflow + 20) - 10);
            offset = Math.max(0, offset);
        }
        context.method_27535(textRenderer, class_2561.method_43470(name), textX - offset, y, 0xFFFFFF);
        context.method_44380();
    }

    /**
     * Scales the whole texture uniformly to fit the box and centres it along the shorter side.
     * Example: a 64 x 32 texture in a 9 x 9 box gets scale 9/64, becomes about 9 x 4.5, and shifts
     * down by round(2.25) = 2. The size comes from ClientTextureHelper, so textures of any
     * resolution fit.
     */
    private static void drawScaledFullTexture(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight) {
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);
        float scale = Math.min((float) drawWidth / size.width(), (float) drawHeight / size.height());
        int offsetX = Math.max(0, Math.round((drawWidth - (size.width() * scale)) / 2.0F));
        int offsetY = Math.max(0, Math.round((drawHeight - (size.height() * scale)) / 2.0F));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + offsetX, y + offsetY, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
        context.method_51448().method_22909();
    }

    /**
     * A null kingdom, which getEntries sets for troops without a registry definition, maps to the
     * blank sigil, as do kingdoms that are not listed.
     */
    private static class_2960 resolveSigilTexture(class_2960 kingdomId) {
        if (kingdomId == null) {
            return DEFAULT_SIGIL_TEXTURE;
        }
        return SIGIL_TEXTURES.getOrDefault(kingdomId, DEFAULT_SIGIL_TEXTURE);
    }

    /**
     * Builds a fresh list on each call from the roster counts and looks up each id in the troop
     * registry. An id without a definition shows its raw id as the name and has no kingdom. The
     * list is sorted by display name, so render and click handling see the same order.
     */
    private static List<TroopEntry> getEntries() {
        List<TroopEntry> entries = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : TroopRosterClientState.troopCounts().entrySet()) {
            DynamicTroopDefinition definition = DynamicTroopRegistry.get(entry.getKey());
            String name = definition != null ? definition.displayName() : entry.getKey();
            int upgradeableCount = TroopRosterClientState.getUpgradeableCount(class_2960.method_12829(entry.getKey()));
            entries.add(new TroopEntry(entry.getKey(), definition != null ? definition.kingdomId() : null, name, entry.getValue(), upgradeableCount));
        }
        entries.sort(Comparator.comparing(TroopEntry::displayName));
        return entries;
    }

    /**
     * Content taller than the viewport turns on the scrollbar, including when an expanded entry
     * makes six or fewer entries overflow. Otherwise scrolling is forced to 0.
     */
    private static boolean needsScrollbar(List<TroopEntry> entries) {
        return contentHeight(entries) > ENTRY_VIEWPORT_HEIGHT;
    }

    /**
     * Adds each entry's height plus the gaps between neighbours only, with no trailing gap; an
     * empty roster gives 0.
     */
    private static int contentHeight(List<TroopEntry> entries) {
        int height = 0;
        for (int index = 0; index < entries.size(); index++) {
            boolean expanded = entries.get(index).troopId().equals(CharacterMenuClientState.getSelectedPartyTroopId());
            height += expanded ? ENTRY_EXPANDED_HEIGHT : ENTRY_HEIGHT;
            if (index < entries.size() - 1) {
                height += ENTRY_GAP;
            }
        }
        return height;
    }

    /**
     * Never negative; seven collapsed entries give 130 - 111 = 19.
     */
    private static double maxScroll(List<TroopEntry> entries) {
        return Math.max(0.0D, contentHeight(entries) - ENTRY_VIEWPORT_HEIGHT);
    }

    /**
     * When the list fits, the offset is forced to 0 so a later overflow starts at the top.
     */
    private static void clampScroll(List<TroopEntry> entries) {
        if (!needsScrollbar(entries)) {
            scrollOffset = 0.0D;
            return;
        }
        scrollOffset = class_3532.method_15350(scrollOffset, 0.0D, maxScroll(entries));
    }

    /**
     * Draws the track fill and border first, then the 6 x 27 thumb texture, with an extra fill
     * over the thumb while it is hovered or dragged.
     */
    private static void drawScrollbar(class_332 context, int x, int y, int contentHeight, int mouseX, int mouseY) {
        ScrollbarMetrics scrollbar = scrollbarMetrics(x, y, contentHeight);
        context.method_25294(scrollbar.x(), scrollbar.y(), scrollbar.x() + scrollbar.width(), scrollbar.y() + scrollbar.height(), SCROLLBAR_TRACK_FILL);
        context.method_49601(scrollbar.x(), scrollbar.y(), scrollbar.width(), scrollbar.height(), SCROLLBAR_TRACK_BORDER);

        boolean hovered = isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.thumbY(), scrollbar.width(), scrollbar.thumbHeight());
        context.method_25291(SCROLLER_TEXTURE, scrollbar.x(), scrollbar.thumbY(), 0, 0.0F, 0.0F, SCROLLER_SOURCE_WIDTH, SCROLLER_SOURCE_HEIGHT, SCROLLER_SOURCE_WIDTH, SCROLLER_SOURCE_HEIGHT);
        if (hovered || scrollbarDragging) {
            context.method_25294(scrollbar.x(), scrollbar.thumbY(), scrollbar.x() + scrollbar.width(), scrollbar.thumbY() + scrollbar.thumbHeight(), 0x22FFFFFF);
        }
    }

    private static ScrollbarMetrics scrollbarMetrics(int panelX, int panelY, List<TroopEntry> entries) {
        return scrollbarMetrics(panelX + CONTENT_X + CONTENT_WIDTH - SCROLLBAR_WIDTH, panelY + CONTENT_Y + HEADER_HEIGHT, contentHeight(entries));
    }

    /**
     * Maps scrollOffset onto thumb travel: the thumb is 27 pixels high, which leaves 111 - 27 = 84
     * to travel. Example: maxScroll 19 and offset 9.5 put the thumb round(0.5 * 84) = 42 pixels
     * below y.
     */
    private static ScrollbarMetrics scrollbarMetrics(int x, int y, int contentHeight) {
        int height = ENTRY_VIEWPORT_HEIGHT;
        int thumbHeight = Math.min(height, SCROLLER_SOURCE_HEIGHT);
        double maxScroll = Math.max(0.0D, contentHeight - height);
        int thumbTravel = height - thumbHeight;
        int thumbY = y + (maxScroll <= 0.0D ? 0 : (int) Math.round((scrollOffset / maxScroll) * thumbTravel));
        return new ScrollbarMetrics(x, y, SCROLLBAR_WIDTH, height, thumbY, thumbHeight);
    }

    /**
     * Used for track clicks outside the thumb, so the clicked point becomes the thumb's centre,
     * 13.5 pixels below its top.
     */
    private static void setScrollFromThumbCenter(List<TroopEntry> entries, double mouseY, int scrollbarY, int thumbHeight) {
        setScrollFromThumbY(entries, mouseY - (thumbHeight / 2.0D), scrollbarY, thumbHeight);
    }

    /**
     * Inverse of scrollbarMetrics: clamps the requested thumb top into its 84-pixel travel and
     * turns the fraction travelled into an offset. Example: a thumb top 42 pixels below the track
     * with maxScroll 19 gives 0.5 * 19 = 9.5. Only the height values of the metrics are used, so x
     * is passed as 0.
     */
    private static void setScrollFromThumbY(List<TroopEntry> entries, double thumbY, int scrollbarY, int thumbHeight) {
        double maxScroll = maxScroll(entries);
        if (maxScroll <= 0.0D) {
            scrollOffset = 0.0D;
            return;
        }
        ScrollbarMetrics scrollbar = scrollbarMetrics(0, scrollbarY, contentHeight(entries));
        int thumbTravel = scrollbar.height() - scrollbar.thumbHeight();
        if (thumbTravel <= 0) {
            scrollOffset = 0.0D;
            return;
        }
        double clampedThumbY = class_3532.method_15350(thumbY, scrollbarY, scrollbarY + thumbTravel);
        double progress = (clampedThumbY - scrollbarY) / thumbTravel;
        scrollOffset = class_3532.method_15350(progress * maxScroll, 0.0D, maxScroll);
    }

    /**
     * Half-open rectangle test: the left and top edges count as inside, and the right and bottom
     * edges do not.
     */
    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * One roster row: the raw troop id, an optional kingdom, the name to show, the number of
     * troops held, and how many of them can be upgraded.
     */
    @Environment(EnvType.CLIENT)
    private record TroopEntry(String troopId, class_2960 kingdomId, String displayName, int count, int upgradeableCount) {
    }

    /**
     * Result of a hit test; troopId is empty for the footer buttons.
     */
    @Environment(EnvType.CLIENT)
    private record ClickAction(ClickType type, String troopId) {
    }

    /**
     * Screen rectangle of the scrollbar track, plus the thumb's top and height.
     */
    @Environment(EnvType.CLIENT)
    private record ScrollbarMetrics(int x, int y, int width, int height, int thumbY, int thumbHeight) {
    }

    /**
     * Outcomes of a click, dispatched in handleClick; NONE consumes the click without any effect.
     */
    @Environment(EnvType.CLIENT)
    private enum ClickType {
        NONE,
        SELECT,
        COLLAPSE,
        SUMMON,
        STORE,
        UPGRADE,
        OPEN_TREE
    }
}
