/*
 * Client-side container screen for a market display, laid out as nine columns, each with a sell
 * slot, a virtual sale-amount cell, a divider cell and a price cell. Hovering is resolved by
 * hit-testing the mouse against these rows. Clicks on the amount and price cells become button ids
 * from MarketDisplayScreenHandler and are sent to the handler instead of changing anything
 * locally. The amounts and prices drawn each frame are read back from the handler. Clicking an
 * empty price cell, or shift-right-clicking any price cell, replaces this screen with a nested
 * item search screen; picking an item there sends a price selection for that column and reopens
 * this screen.
 */
package trep.got.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import trep.got.screen.MarketDisplayScreenHandler;

@Environment(EnvType.CLIENT)
public final class MarketDisplayScreen extends class_465<MarketDisplayScreenHandler> {
    private static final class_2960 TEXTURE = class_2960.method_60655("agob", "textures/ui/market_display_gui.png");
    private static final class_2960 SEARCH_TEXTURE = class_2960.method_60655("agob", "textures/ui/market_display_search.png");

    /**
     * Horizontal step between columns in every row, so column c of a row starts at rowX + 18 * c.
     */
    private static final int SLOT_SIZE = 18;
    /**
     * Source rectangle of the hover arrow inside the 256x256 TEXTURE sheet; it is drawn only over
     * the hovered divider cell.
     */
    private static final int ARROW_U = 196;
    private static final int ARROW_V = 36;
    private static final int ARROW_WIDTH = 8;
    private static final int ARROW_HEIGHT = 13;

    private static final int SELL_ROW_X = 8;
    private static final int SELL_ROW_Y = 18;

    private static final int AMOUNT_ROW_X = 8;
    private static final int AMOUNT_ROW_Y = 36;

    private static final int DIVIDER_ROW_X = 8;
    private static final int DIVIDER_ROW_Y = 54;
    /**
     * Divider cells are 16 pixels tall, so the divider band covers y 54 to 69 and ends where the
     * price row starts at 70; the amount, divider and price hit-test bands therefore never
     * overlap.
     */
    private static final int DIVIDER_SLOT_HEIGHT = 16;

    private static final int PRICE_ROW_X = 8;
    private static final int PRICE_ROW_Y = 70;

    private static final int RESULT_ROW_X = 8;
    private static final int RESULT_ROW_Y = 88;

    /**
     * Shifts the 8-pixel-wide arrow inside an 18-pixel column, leaving 4 pixels on the left and 6
     * on the right.
     */
    private static final int ARROW_OFFSET_X = 4;
    private static final int ARROW_OFFSET_Y = 0;

    /**
     * Sprite ids used by renderScrollbar; the disabled one is shown while every search result fits
     * on one page.
     */
    private static final class_2960 SEARCH_SCROLLER_TEXTURE = class_2960.method_60656("container/creative_inventory/scroller");
    private static final class_2960 SEARCH_SCROLLER_DISABLED_TEXTURE = class_2960.method_60656("container/creative_inventory/scroller_disabled");

    public MarketDisplayScreen(MarketDisplayScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // Panel width and height, which method_2389 passes as the draw size of TEXTURE.
        this.field_2792 = 176;
        this.field_2779 = 194;
        this.field_25270 = 101;
        this.field_25267 = 0;
        this.field_25268 = 0;
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Positions here use the row constants without adding field_2776 and field_2800, unlike
        // method_2389, so this pass draws in panel-relative coordinates.
        int hoveredDivider = getHoveredDividerColumn(mouseX, mouseY);
        if (hoveredDivider >= 0) {
            context.method_25291(
                TEXTURE,
                DIVIDER_ROW_X + ARROW_OFFSET_X + hoveredDivider * SLOT_SIZE,
                DIVIDER_ROW_Y + ARROW_OFFSET_Y,
                0,
                ARROW_U,
                ARROW_V,
                ARROW_WIDTH,
                ARROW_HEIGHT,
                256,
                256
            );
        }

        // Empty stacks are skipped, so columns with no sell item or no price draw nothing in that
        // row.
        for (int column = 0; column < 9; ++column) {
            class_1799 sellDisplay = this.getVirtualSellAmountDisplay(column);
            if (!sellDisplay.method_7960()) {
                context.method_51427(sellDisplay, AMOUNT_ROW_X + column * SLOT_SIZE, AMOUNT_ROW_Y);
                context.method_51431(this.field_22793, sellDisplay, AMOUNT_ROW_X + column * SLOT_SIZE, AMOUNT_ROW_Y);
            }

            class_1799 priceDisplay = this.field_2797.getPriceStack(column);
            if (!priceDisplay.method_7960()) {
                context.method_51427(priceDisplay, PRICE_ROW_X + column * SLOT_SIZE, PRICE_ROW_Y);
                context.method_51431(this.field_22793, priceDisplay, PRICE_ROW_X + column * SLOT_SIZE, PRICE_ROW_Y);
            }
        }
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        context.method_25291(TEXTURE, this.field_2776, this.field_2800, 0, 0.0F, 0.0F, this.field_2792, this.field_2779, 256, 256);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The amount row is tested first and returns on a hit, so a click reaches at most one of
        // the amount, price or fallback branches.
        int amountColumn = this.getHoveredAmountColumn(mouseX, mouseY);
        if (amountColumn >= 0) {
            boolean shift = class_437.method_25442();
            // Right click decreases and any other button increases; the shift state is passed
            // through so the handler can pick its larger step, which the amount tooltip describes
            // as 8.
            int buttonId = button == 1
                ? MarketDisplayScreenHandler.saleDecreaseButton(amountColumn, shift)
                : MarketDisplayScreenHandler.saleIncreaseButton(amountColumn, shift);
            // Without a client or its field_1761 the click is reported as unhandled, because no
            // button id could be sent.
            if (this.field_22787 != null && this.field_22787.field_1761 != null) {
                this.field_22787.field_1761.method_2900(this.field_2797.field_7763, buttonId);
                return true;
            }
            return false;
        }

        int priceColumn = this.getHoveredPriceColumn(mouseX, mouseY);
        if (priceColumn >= 0) {
            class_1799 priceStack = this.field_2797.getPriceStack(priceColumn);
            // Shift + right click opens item selection even when a price is already set, so this
            // check has to stay ahead of the increase/decrease branch.
            if (button == 1 && class_437.method_25442()) {
                this.openSearchScreen(priceColumn);
                return true;
            }

            // An empty price has no amount to adjust, so any click on it opens selection instead.
            if (priceStack.method_7960()) {
                this.openSearchScreen(priceColumn);
                return true;
            }

            int buttonId = button == 1
                ? MarketDisplayScreenHandler.priceDecreaseButton(priceColumn)
                : MarketDisplayScreenHandler.priceIncreaseButton(priceColumn);
            if (this.field_22787 != null && this.field_22787.field_1761 != null) {
                this.field_22787.field_1761.method_2900(this.field_2797.field_7763, buttonId);
                return true;
            }
            return false;
        }

        // Clicks outside the amount and price cells, including the hover-only divider row, fall
        // through to normal slot handling.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        // Tooltip priority is divider, then amount, then price, then the default slot tooltip;
        // each branch returns so only one tooltip is drawn.
        int dividerColumn = this.getHoveredDividerColumn(mouseX, mouseY);
        if (dividerColumn >= 0) {
            context.method_51434(this.field_22793, this.getDividerTooltip(dividerColumn), mouseX, mouseY);
            return;
        }

        int amountColumn = this.getHoveredAmountColumn(mouseX, mouseY);
        if (amountColumn >= 0) {
            context.method_51434(this.field_22793, this.getAmountTooltip(), mouseX, mouseY);
            return;
        }

        int priceColumn = this.getHoveredPriceColumn(mouseX, mouseY);
        if (priceColumn >= 0) {
            context.method_51434(this.field_22793, this.getPriceTooltip(priceColumn), mouseX, mouseY);
            return;
        }

        super.method_2380(context, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Super draws the background first and tooltips go last, so tooltips appear above the
        // items.
        super.method_25394(context, mouseX, mouseY, delta);
        this.method_2380(context, mouseX, mouseY);
    }

    /**
     * Builds the amount-row icon: the sell slot's item with its count replaced by the handler's
     * sale amount. The count is set on the result of method_7972 rather than on the slot's stack.
     * An empty sell slot yields the empty stack, which the draw loop skips.
     */
    private class_1799 getVirtualSellAmountDisplay(int column) {
        class_1799 sellStack = this.field_2797.method_7611(column).method_7677();
        if (sellStack.method_7960()) {
            return class_1799.field_8037;
        }

        class_1799 display = sellStack.method_7972();
        display.method_7939(this.field_2797.getSaleAmount(column));
        return display;
    }

    /**
     * Produces three lines, for example "3 Stone", "Sell for", "1 Emerald"; an empty sell slot
     * reads "Empty" and an empty price reads "Free".
     */
    private List<class_2561> getDividerTooltip(int column) {
        List<class_2561> lines = new ArrayList<>();
        class_1799 sellStack = this.field_2797.method_7611(column).method_7677();
        class_1799 priceStack = this.field_2797.getPriceStack(column);

        lines.add(sellStack.method_7960()
            ? class_2561.method_43470("Empty")
            : class_2561.method_43470(this.field_2797.getSaleAmount(column) + " " + sellStack.method_7964().getString()));
        lines.add(class_2561.method_43470("Sell for"));
        lines.add(priceStack.method_7960()
            ? class_2561.method_43470("Free")
            : class_2561.method_43470(priceStack.method_7947() + " " + priceStack.method_7964().getString()));
        return lines;
    }

    /**
     * The instructions listed here mirror the branches in method_25402: an empty price only offers
     * search, and a set price lists increase, decrease and change.
     */
    private List<class_2561> getPriceTooltip(int column) {
        List<class_2561> lines = new ArrayList<>();
        class_1799 priceStack = this.field_2797.getPriceStack(column);
        if (priceStack.method_7960()) {
            lines.add(class_2561.method_43470("Choose receive item"));
            lines.add(class_2561.method_43470("Click: open item search"));
            return lines;
        }

        lines.add(class_2561.method_43470(priceStack.method_7947() + " " + priceStack.method_7964().getString()));
        lines.add(class_2561.method_43470("Left click: increase amount"));
        lines.add(class_2561.method_43470("Right click: decrease amount"));
        lines.add(class_2561.method_43470("Shift + right click: change item"));
        return lines;
    }

    private List<class_2561> getAmountTooltip() {
        return List.of(
            class_2561.method_43470("Left click: increase amount"),
            class_2561.method_43470("Right click: decrease amount"),
            class_2561.method_43470("Shift + left click: increase by 8"),
            class_2561.method_43470("Shift + right click: decrease by 8")
        );
    }

    private int getHoveredAmountColumn(double mouseX, double mouseY) {
        return this.getHoveredColumn(mouseX, mouseY, AMOUNT_ROW_X, AMOUNT_ROW_Y, SLOT_SIZE, SLOT_SIZE);
    }

    private int getHoveredPriceColumn(double mouseX, double mouseY) {
        return this.getHoveredColumn(mouseX, mouseY, PRICE_ROW_X, PRICE_ROW_Y, SLOT_SIZE, SLOT_SIZE);
    }

    private int getHoveredDividerColumn(double mouseX, double mouseY) {
        return this.getHoveredColumn(mouseX, mouseY, DIVIDER_ROW_X, DIVIDER_ROW_Y, SLOT_SIZE, DIVIDER_SLOT_HEIGHT);
    }

    /**
     * Converts the mouse to panel-relative pixels and scans the nine cells of one row. For
     * example, localX 30 and localY 40 in the amount row (y 36 to 53) give column 1, since 26 <=
     * 30 < 44. The result is -1 when no cell contains the point.
     */
    private int getHoveredColumn(double mouseX, double mouseY, int startX, int startY, int width, int height) {
        int localX = (int) mouseX - this.field_2776;
        int localY = (int) mouseY - this.field_2800;

        for (int column = 0; column < 9; ++column) {
            int columnX = startX + column * SLOT_SIZE;
            if (localX >= columnX && localX < columnX + width && localY >= startY && localY < startY + height) {
                return column;
            }
        }

        return -1;
    }

    /**
     * Hands this screen to the search screen as its parent, so closing or picking an item can
     * reopen it with its handler still in place.
     */
    private void openSearchScreen(int column) {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new MarketDisplaySearchScreen(this, column));
        }
    }

    /**
     * Item picker for one price column: a search box filters every registered item into a 9 by 5
     * page grid with a scrollbar, and a click on a grid cell selects that item.
     */
    @Environment(EnvType.CLIENT)
    private static final class MarketDisplaySearchScreen extends class_437 {
        private static final int GRID_COLUMNS = 9;
        private static final int GRID_ROWS = 5;
        private static final int SLOT_SIZE = 18;
        private static final int SEARCH_X = 82;
        private static final int SEARCH_Y = 6;
        private static final int SEARCH_WIDTH = 89;
        private static final int SEARCH_HEIGHT = 10;
        private static final int GRID_X = 9;
        private static final int GRID_Y = 18;
        private static final int SCROLL_X = 174;
        private static final int SCROLL_Y = 18;
        private static final int SCROLL_HEIGHT = 90;
        private static final int SCROLL_THUMB_HEIGHT = 15;

        private final MarketDisplayScreen parent;
        private final int column;
        /**
         * allItems is filled once per init from the registry; filteredItems is rebuilt from it on
         * every search text change, and the grid always pages through filteredItems.
         */
        private final List<class_1799> allItems = new ArrayList<>();
        private final List<class_1799> filteredItems = new ArrayList<>();

        private class_342 searchBox;
        /**
         * Scroll fraction from 0 (first row) to 1 (last page), kept clamped by both the drag and
         * wheel handlers.
         */
        private float scrollPosition;
        /**
         * Set when a press lands on an active scrollbar and cleared on release; only while it is
         * set do drags move the scroll position.
         */
        private boolean scrolling;
        private int left;
        private int top;

        private MarketDisplaySearchScreen(MarketDisplayScreen parent, int column) {
            super(class_2561.method_43473());
            this.parent = parent;
            this.column = column;
        }

        @Override
        protected void method_25426() {
            super.method_25426();
            // Centres the 195x166 search panel, and every later hit test measures from left and
            // top.
            this.left = (this.field_22789 - 195) / 2;
            this.top = (this.field_22790 - 166) / 2;
            this.searchBox = new class_342(
                this.field_22793,
                this.left + SEARCH_X,
                this.top + SEARCH_Y,
                SEARCH_WIDTH,
                SEARCH_HEIGHT,
                class_2561.method_43473()
            );
            this.searchBox.method_1858(false);
            this.searchBox.method_1880(50);
            // Every edit to the search text refilters and resets the scroll to the top.
            this.searchBox.method_1863(text -> this.refreshSearchResults());
            this.method_25429(this.searchBox);
            this.method_48265(this.searchBox);
            this.searchBox.method_25365(true);
            // allItems must be filled before the first refreshSearchResults, or the initial empty
            // query would copy an empty list.
            this.refreshAvailableItems();
            this.refreshSearchResults();
        }

        /**
         * Closing swaps the parent market screen back in rather than closing it, so the container
         * stays open.
         */
        @Override
        public void method_25419() {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
        }

        @Override
        public boolean method_25421() {
            return false;
        }

        @Override
        public boolean method_25400(char chr, int modifiers) {
            return this.searchBox.method_25400(chr, modifiers) || super.method_25400(chr, modifiers);
        }

        @Override
        public boolean method_25404(int keyCode, int scanCode, int modifiers) {
            // The search box gets keys first, so only keys it does not consume, such as escape,
            // reach the checks below.
            if (this.searchBox.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }

            // Escape
            if (keyCode == 256) {
                this.method_25419();
                return true;
            }

            return super.method_25404(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            if (this.searchBox.method_25402(mouseX, mouseY, button)) {
                return true;
            }

            int hoveredIndex = this.getHoveredItemIndex(mouseX, mouseY);
            // hoveredIndex counts cells on the current page, so it indexes getVisibleItems rather
            // than filteredItems.
            if (hoveredIndex >= 0 && hoveredIndex < this.getVisibleItems().size()) {
                class_1799 chosen = this.getVisibleItems().get(hoveredIndex);
                class_310 client = this.field_22787;
                if (client != null && client.field_1761 != null) {
                    // Sends the price selection for this column, encoding the chosen item into the
                    // button id, then returns to the market screen; the click is consumed even
                    // when no client is available.
                    client.field_1761.method_2900(this.parent.field_2797.field_7763,
                        MarketDisplayScreenHandler.selectPriceButton(this.column, chosen.method_7909()));
                    client.method_1507(this.parent);
                }
                return true;
            }

            // Presses on the scrollbar only start dragging when there is more than one page.
            if (this.isInScrollbar(mouseX, mouseY) && this.hasScrollbar()) {
                this.scrolling = true;
                return true;
            }

            return super.method_25402(mouseX, mouseY, button);
        }

        @Override
        public boolean method_25406(double mouseX, double mouseY, int button) {
            this.scrolling = false;
            return super.method_25406(mouseX, mouseY, button);
        }

        @Override
        public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
            if (this.scrolling && this.hasScrollbar()) {
                // Centres the thumb on the cursor and maps its top across the 75-pixel track (90 -
                // 15). For example, a cursor 45 pixels below the track top gives (45 - 7.5) / 75 =
                // 0.5.
                this.scrollPosition = (float) ((mouseY - (this.top + SCROLL_Y) - (SCROLL_THUMB_HEIGHT * 0.5D)) / (SCROLL_HEIGHT - SCROLL_THUMB_HEIGHT));
                this.scrollPosition = Math.max(0.0F, Math.min(1.0F, this.scrollPosition));
                return true;
            }

            return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }

        @Override
        public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            if (!this.hasScrollbar()) {
                return false;
            }

            int hiddenRows = this.getHiddenRows();
            // One wheel notch moves by 1 / hiddenRows, which is exactly one row; hasScrollbar has
            // already guaranteed hiddenRows is at least 1, so this never divides by zero.
            this.scrollPosition = (float) (this.scrollPosition - (verticalAmount / hiddenRows));
            this.scrollPosition = Math.max(0.0F, Math.min(1.0F, this.scrollPosition));
            return true;
        }

        @Override
        public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            // The parent's panel is drawn underneath so the market layout stays visible behind the
            // search panel.
            this.parent.method_2389(context, delta, mouseX, mouseY);
            context.method_25291(SEARCH_TEXTURE, this.left, this.top, 0, 0.0F, 0.0F, 195, 166, 256, 256);

            this.searchBox.method_25394(context, mouseX, mouseY, delta);

            List<class_1799> visibleItems = this.getVisibleItems();
            int hoveredIndex = this.getHoveredItemIndex(mouseX, mouseY);
            for (int index = 0; index < visibleItems.size(); ++index) {
                int row = index / GRID_COLUMNS;
                int column = index % GRID_COLUMNS;
                int itemX = this.left + GRID_X + column * SLOT_SIZE;
                int itemY = this.top + GRID_Y + row * SLOT_SIZE;

                if (index == hoveredIndex) {
                    // The 16x16 half-transparent white fill is drawn before the item, so the item
                    // stays visible on top of it.
                    context.method_25294(itemX, itemY, itemX + 16, itemY + 16, 0x80FFFFFF);
                }

                context.method_51427(visibleItems.get(index), itemX, itemY);
                context.method_51431(this.field_22793, visibleItems.get(index), itemX, itemY);
            }

            this.renderScrollbar(context);

            // The item tooltip is drawn last so it sits above the grid and the scrollbar.
            if (hoveredIndex >= 0 && hoveredIndex < visibleItems.size()) {
                context.method_51446(this.field_22793, visibleItems.get(hoveredIndex), mouseX, mouseY);
            }
        }

        /**
         * Builds one single-item stack for every registry entry except class_1802.field_8162.
         */
        private void refreshAvailableItems() {
            this.allItems.clear();
            for (class_1792 item : class_7923.field_41178) {
                if (item == class_1802.field_8162) {
                    continue;
                }

                this.allItems.add(new class_1799(item));
            }
        }

        private void refreshSearchResults() {
            this.filteredItems.clear();

            // Matching is case-insensitive because the query is trimmed and lower-cased here, and
            // names, ids and tags are lower-cased in matchesQuery.
            String query = this.searchBox == null ? "" : this.searchBox.method_1882().trim().toLowerCase(Locale.ROOT);
            if (query.isEmpty()) {
                this.filteredItems.addAll(this.allItems);
            } else {
                // A leading '#' searches item tags instead of names and ids
                boolean tagSearch = query.startsWith("#");
                String filteredQuery = tagSearch ? query.substring(1) : query;
                for (class_1799 stack : this.allItems) {
                    if (this.matchesQuery(stack, filteredQuery, tagSearch)) {
                        this.filteredItems.add(stack);
                    }
                }
            }

            // The filtered list can shrink below the old scroll position, so scrolling restarts at
            // the top to keep getVisibleItems inside the list.
            this.scrollPosition = 0.0F;
        }

        private boolean matchesQuery(class_1799 stack, String query, boolean tagSearch) {
            // A lone "#" leaves a blank tag query, which matches every item.
            if (query.isBlank()) {
                return true;
            }

            // Tag search checks whether any tag id of the item contains the query, so "#log"
            // matches an item with a tag id such as minecraft:logs.
            if (tagSearch) {
                return class_7923.field_41178.method_47983(stack.method_7909()).method_40228()
                    .anyMatch(tag -> tag.comp_327().toString().toLowerCase(Locale.ROOT).contains(query));
            }

            // Name search tries the display name first, then the registry id, so a query can match
            // either.
            String displayName = stack.method_7964().getString().toLowerCase(Locale.ROOT);
            if (displayName.contains(query)) {
                return true;
            }

            return class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase(Locale.ROOT).contains(query);
        }

        private void renderScrollbar(class_332 context) {
            class_2960 texture = this.hasScrollbar() ? SEARCH_SCROLLER_TEXTURE : SEARCH_SCROLLER_DISABLED_TEXTURE;
            // The thumb moves across the same 75-pixel travel that the drag handler maps. For
            // example, a scroll position of 0.5 puts it 37 pixels below the track top, after the
            // int cast truncates 37.5.
            int thumbY = this.top + SCROLL_Y + (this.hasScrollbar() ? (int) ((SCROLL_HEIGHT - SCROLL_THUMB_HEIGHT) * this.scrollPosition) : 0);
            context.method_52706(texture, this.left + SCROLL_X, thumbY, 12, SCROLL_THUMB_HEIGHT);
            if (!this.hasScrollbar()) {
                return;
            }
        }

        private List<class_1799> getVisibleItems() {
            // Rounds the scroll fraction to a whole starting row. For example, 100 results make 12
            // rows and 7 hidden rows; at 0.5 the start row is (int)(3.5 + 0.5) = 4, so the page
            // covers indices 36 to 80.
            int startRow = (int) (this.scrollPosition * this.getHiddenRows() + 0.5F);
            int startIndex = startRow * GRID_COLUMNS;
            int endIndex = Math.min(startIndex + GRID_COLUMNS * GRID_ROWS, this.filteredItems.size());
            return this.filteredItems.subList(startIndex, endIndex);
        }

        private int getHoveredItemIndex(double mouseX, double mouseY) {
            int localX = (int) mouseX - this.left;
            int localY = (int) mouseY - this.top;
            // Points left of or above the grid must be rejected here, because integer division
            // truncates toward zero and would map offsets from -17 to -1 to cell 0.
            if (localX < GRID_X || localY < GRID_Y) {
                return -1;
            }

            int column = (localX - GRID_X) / SLOT_SIZE;
            int row = (localY - GRID_Y) / SLOT_SIZE;
            if (column < 0 || column >= GRID_COLUMNS || row < 0 || row >= GRID_ROWS) {
                return -1;
            }

            // Cells past the end of a short last page return -1, so callers can use a non-negative
            // result directly as a page index.
            int visibleIndex = row * GRID_COLUMNS + column;
            if (visibleIndex >= this.getVisibleItems().size()) {
                return -1;
            }

            return visibleIndex;
        }

        private int getHiddenRows() {
            // Ceiling of the result count over 9, minus the 5 rows shown. For example, 46 items
            // make 6 rows, so 1 row is hidden; 45 or fewer make 0.
            return Math.max(0, (this.filteredItems.size() + GRID_COLUMNS - 1) / GRID_COLUMNS - GRID_ROWS);
        }

        private boolean hasScrollbar() {
            // True exactly when more than 45 results exist, which is also exactly when
            // getHiddenRows is at least 1.
            return this.filteredItems.size() > GRID_COLUMNS * GRID_ROWS;
        }

        private boolean isInScrollbar(double mouseX, double mouseY) {
            return mouseX >= this.left + SCROLL_X && mouseX < this.left + SCROLL_X + 12
                && mouseY >= this.top + SCROLL_Y && mouseY < this.top + SCROLL_Y + SCROLL_HEIGHT;
        }
    }
}
