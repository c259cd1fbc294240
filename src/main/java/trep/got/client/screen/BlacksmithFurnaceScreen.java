/*
 * Client screen for a blacksmith furnace that takes the player through three levels: choose a
 * kingdom or material tab within a continent section, then a recipe group, then a recipe to craft.
 * All kingdom, group and recipe data is read from the handler's getOpeningData(). Unlocking a
 * kingdom and crafting are sent as button ids: field_1761's method_2900 receives the handler's
 * field_7763 and the id. Each frame runs in a set order: the background pass clears the hover
 * fields, the draw methods fill them in, and method_25394 then draws one tooltip after the base
 * render. The chosen section is kept in a static cache, read from a JSON file once per run, and
 * written back on close and on every section change.
 */
package trep.got.client.screen;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;

import trep.got.blacksmith.BlacksmithGroupDefinition;
import trep.got.blacksmith.BlacksmithKingdomUnlocks;
import trep.got.blacksmith.BlacksmithRecipeDisplay;
import trep.got.blacksmith.BlacksmithRecipeSorting;
import trep.got.blacksmith.BlacksmithScreenHandler;
import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.util.ClientJsonConfigHelper;
import trep.got.client.util.ClientTextureHelper;
import trep.got.kingdom.Kingdom;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotItems;
import trep.got.registry.GotKingdoms;
import trep.got.skill.SkillAttributeType;

@Environment(EnvType.CLIENT)
public final class BlacksmithFurnaceScreen extends class_465<BlacksmithScreenHandler> {
    /**
     * One 256x256 atlas supplies several regions: the panel at 0,0 (137x149), the kingdom entry
     * frame at 165,133, the craft button at 166,69, and the slot frames at 176,32 and 176,48.
     */
    private static final class_2960 UI_TEXTURE =
        class_2960.method_60655("agob", "textures/ui/blacksmith_furnace_ui.png");
    /**
     * The toggle textures are drawn whole, with texture size equal to draw size (96x32), so they
     * must be exactly that size.
     */
    private static final class_2960 BLACKSMITH_TOGGLE =
        class_2960.method_60655("agob", "textures/ui/blacksmith_toggle.png");
    private static final class_2960 BLACKSMITH_TOGGLE_HOVER =
        class_2960.method_60655("agob", "textures/ui/blacksmith_toggle_hover.png");
    /**
     * The lock icon is fitted into a 14x14 box that is centred on a 32px kingdom entry.
     */
    private static final class_2960 LOCKED_ENTRY =
        class_2960.method_60655("agob", "textures/ui/locked_entry.png");
    /**
     * These are drawn by name through method_52706 and stretched to the return button's 23x13
     * area.
     */
    private static final class_2960 PAGE_BACKWARD = class_2960.method_60656("widget/page_backward");
    private static final class_2960 PAGE_BACKWARD_HIGHLIGHTED =
        class_2960.method_60656("widget/page_backward_highlighted");

    /**
     * The toggle sits centred above the panel, with BLACKSMITH_TOGGLE_GAP pixels between its
     * bottom edge and the panel top.
     */
    private static final int BLACKSMITH_TOGGLE_WIDTH = 96;
    private static final int BLACKSMITH_TOGGLE_HEIGHT = 32;
    private static final int BLACKSMITH_TOGGLE_GAP = 5;
    /**
     * These offsets are the origin of both the kingdom grid and the group/recipe grid, measured
     * from the panel's top-left corner.
     */
    private static final int CONTAINER_X = 5;
    private static final int CONTAINER_Y = 5;
    /**
     * Group and recipe slots go left to right in rows of 8. For example, index 9 lands in column
     * 1, row 1, at panel offset (5+16, 5+16) = (21, 21).
     */
    private static final int SLOT_SIZE = 16;
    private static final int SLOT_COLUMNS = 8;
    /**
     * Kingdom entries use a 4-column grid of 32px cells. For example, index 5 is at column 1, row
     * 1, panel offset (37, 37).
     */
    private static final int KINGDOM_ENTRY_SIZE = 32;
    private static final int LOCKED_ENTRY_ICON_SIZE = 14;
    private static final int KINGDOM_COLUMNS = 4;
    private static final int LOWER_SECTION_OFFSET = 32;
    /**
     * The drawing code and the click test both use this rectangle, so changing it moves the
     * visible button and its hit area together.
     */
    private static final int RETURN_BUTTON_X = 6;
    private static final int RETURN_BUTTON_Y = 130;
    private static final int RETURN_BUTTON_WIDTH = 23;
    private static final int RETURN_BUTTON_HEIGHT = 13;
    /**
     * The ingredient row and the craft button share this y. Ingredients end at x=80 at most, and
     * the craft button starts at x=91.
     */
    private static final int INGREDIENT_ROW_Y = 112;
    private static final int CRAFT_BUTTON_Y = 112;
    /**
     * These tabs are appended only to the Westeros tab list, in this order, after the kingdom
     * tabs.
     */
    private static final List<class_2960> MATERIAL_TAB_ORDER = List.of(
        class_2960.method_60655("agob", "copper"),
        class_2960.method_60655("agob", "iron"),
        class_2960.method_60655("agob", "steel")
    );
    /**
     * When a tab has no sigil texture, its item is drawn in its place. The item's name is also
     * used as the hover text for unlocked material tabs.
     */
    private static final Map<class_2960, class_1799> MATERIAL_TAB_ITEMS = Map.of(
        class_2960.method_60655("agob", "copper"),
        new class_1799(class_1802.field_27022),
        class_2960.method_60655("agob", "iron"),
        new class_1799(class_1802.field_8620),
        class_2960.method_60655("agob", "steel"),
        new class_1799(GotItems.STEEL_INGOT)
    );
    private static final String CONFIG_FILE_NAME = "got_blacksmith_furnace_screen.json";

    /**
     * Because this is static, the section survives between screen instances. It starts as WESTEROS
     * until the config file is read.
     */
    private static KingdomSection cachedSection = KingdomSection.WESTEROS;
    /**
     * This flag is set once the first load has run, so later screens reuse cachedSection instead
     * of reading the file again.
     */
    private static boolean preferencesLoaded;

    /**
     * These three fields pick the view. With no kingdom, the kingdom grid shows. With a kingdom
     * and no group, the group grid shows. With both, the recipe view shows. selectSection clears
     * all three.
     */
    @Nullable
    private class_2960 selectedKingdomId;
    @Nullable
    private String selectedGroupId;
    @Nullable
    private class_2960 selectedRecipeId;
    /**
     * The hover fields are reset at the start of each background pass and set only by whichever
     * element is under the mouse. method_25394 then reads them in priority order.
     */
    private class_1799 hoveredStack = class_1799.field_8037;
    @Nullable
    private class_2561 hoveredText;
    /**
     * A value of -1 means no locked recipe or locked craft button is hovered. Otherwise it holds
     * the smithing level to show.
     */
    private int hoveredLockedSmithingLevel = -1;
    @Nullable
    private class_2960 hoveredLockedKingdomId;
    /**
     * A value of -1 means no locked kingdom is hovered. method_25394 also requires
     * hoveredLockedKingdomId before it draws the kingdom tooltip.
     */
    private int hoveredLockedKingdomRequiredIntelligence = -1;
    private boolean hoveredLockedKingdomTalked;
    private KingdomSection selectedSection;

    public BlacksmithFurnaceScreen(
        BlacksmithScreenHandler handler,
        class_1661 inventory,
        class_2561 title
    ) {
        super(handler, inventory, title);
        // The file is read before sanitizing. A saved ADDON therefore falls back to WESTEROS when
        // no addon tabs are available.
        loadPreferences(class_310.method_1551());
        this.selectedSection = sanitizeSection(cachedSection);
        // The panel is 137x149. This width centres the toggle at left + (137-96)/2 = left + 20.
        this.field_2792 = 137;
        this.field_2779 = 149;
        this.field_25267 = Integer.MIN_VALUE;
        this.field_25268 = Integer.MIN_VALUE;
        this.field_25269 = Integer.MIN_VALUE;
        this.field_25270 = Integer.MIN_VALUE;
    }

    /**
     * preferencesLoaded is set before the load, so a failed or empty read is not retried. A
     * present "section" key wins. Without it, a true "showing_essos" selects ESSOS, and anything
     * else keeps WESTEROS.
     */
    private static void loadPreferences(class_310 client) {
        if (preferencesLoaded) {
            return;
        }

        preferencesLoaded = true;
        ClientJsonConfigHelper.load(
            client,
            CONFIG_FILE_NAME,
            "Failed to load blacksmith furnace client state"
        ).ifPresent(root -> {
            if (root.has("section")) {
                // A blank or unknown section string falls back to WESTEROS through parseSection.
                cachedSection = parseSection(
                    root.get("section").getAsString(),
                    KingdomSection.WESTEROS
                );
            } else if (root.has("showing_essos") && root.get("showing_essos").getAsBoolean()) {
                cachedSection = KingdomSection.ESSOS;
            }
        });
    }

    /**
     * Only the section name is written. The call does nothing when the client is null.
     */
    private static void savePreferences(class_310 client) {
        if (client == null) {
            return;
        }

        JsonObject root = new JsonObject();
        root.addProperty("section", cachedSection.name());
        ClientJsonConfigHelper.save(
            client,
            CONFIG_FILE_NAME,
            root,
            "Failed to save blacksmith furnace client state"
        );
    }

    /**
     * The section is copied into the static cache and saved before the base method runs, so the
     * next screen opens on the same section.
     */
    @Override
    public void method_25432() {
        cachedSection = this.selectedSection;
        savePreferences(this.field_22787);
        super.method_25432();
    }

    /**
     * Background pass: clear the hover state, draw the toggle above the panel, draw the panel,
     * then draw exactly one of the three views.
     */
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // The draw methods set the hover fields only when something is under the mouse. Without
        // this reset, a tooltip would stay after the mouse moves away.
        this.hoveredStack = class_1799.field_8037;
        this.hoveredText = null;
        this.hoveredLockedSmithingLevel = -1;
        this.hoveredLockedKingdomId = null;
        this.hoveredLockedKingdomRequiredIntelligence = -1;
        this.hoveredLockedKingdomTalked = false;
        drawContinentToggle(context, mouseX, mouseY);

        context.method_25291(
            UI_TEXTURE,
            this.field_2776,
            this.field_2800,
            0,
            0.0F,
            0.0F,
            this.field_2792,
            this.field_2779,
            256,
            256
        );

        if (this.selectedKingdomId == null) {
            drawKingdomSelection(context, mouseX, mouseY);
        } else {
            drawReturnButton(context, mouseX, mouseY);
            if (this.selectedGroupId == null) {
                drawGroupSelection(context, mouseX, mouseY);
            } else {
                drawRecipeSelection(context, mouseX, mouseY);
            }
        }
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The base render draws the background first, and tooltips go after it so they sit on top
        // of the slots.
        super.method_25394(context, mouseX, mouseY, delta);
        // Priority order: locked kingdom, then locked recipe level, then item stack, then plain
        // text. A hovered group sets both a stack and a text, so the item tooltip is shown and the
        // text is not.
        if (this.hoveredLockedKingdomRequiredIntelligence >= 0 && this.hoveredLockedKingdomId != null) {
            drawKingdomLockedTooltip(
                context,
                mouseX,
                mouseY,
                this.hoveredLockedKingdomId,
                this.hoveredLockedKingdomTalked,
                this.hoveredLockedKingdomRequiredIntelligence
            );
        } else if (this.hoveredLockedSmithingLevel >= 0) {
            drawLockedTooltip(context, mouseX, mouseY, this.hoveredLockedSmithingLevel);
        } else if (!this.hoveredStack.method_7960()) {
            context.method_51446(this.field_22793, this.hoveredStack, mouseX, mouseY);
        } else if (this.hoveredText != null) {
            context.method_51438(this.field_22793, this.hoveredText, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled here. Other buttons go straight to the base class.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // The toggle is tested first. When continentToggleY clamps it to y=2 it can overlap the
        // panel, and it then takes the click.
        if (isInsideContinentToggle(mouseX, mouseY)) {
            cycleSection();
            return true;
        }
        if (this.selectedKingdomId == null) {
            class_2960 kingdomId = getHoveredKingdom(mouseX, mouseY);
            if (kingdomId != null) {
                // A click on a locked kingdom is always consumed, because tryUnlockKingdom returns
                // true whether or not it sends anything.
                if (isKingdomLocked(kingdomId)) {
                    return tryUnlockKingdom(kingdomId);
                }
                this.selectedKingdomId = kingdomId;
                return true;
            }
        } else {
            if (isInside(
                mouseX,
                mouseY,
                this.field_2776 + RETURN_BUTTON_X,
                this.field_2800 + RETURN_BUTTON_Y,
                RETURN_BUTTON_WIDTH,
                RETURN_BUTTON_HEIGHT
            )) {
                // The return button steps back one level. From the recipe view it clears the group
                // and recipe; from the group view it clears the kingdom.
                if (this.selectedGroupId != null) {
                    this.selectedGroupId = null;
                    this.selectedRecipeId = null;
                } else {
                    this.selectedKingdomId = null;
                }
                return true;
            }

            if (this.selectedGroupId == null) {
                BlacksmithGroupDefinition group = getHoveredGroup(mouseX, mouseY);
                if (group != null) {
                    // The new group's first unlocked recipe is preselected, so the ingredient row
                    // and craft button show at once.
                    this.selectedGroupId = group.id();
                    this.selectedRecipeId = findFirstSelectableRecipeId(getRecipesForSelectedGroup());
                    return true;
                }
            } else {
                // trySelectRecipe returns true for any recipe slot hit, including locked ones, so
                // those clicks never reach the craft test or the base class.
                if (trySelectRecipe(mouseX, mouseY)) {
                    return true;
                }

                // This rectangle matches the craft button drawn in drawRecipeSelection (91,112,
                // size 35x21).
                if (isInside(
                    mouseX,
                    mouseY,
                    this.field_2776 + 91,
                    this.field_2800 + CRAFT_BUTTON_Y,
                    35,
                    21
                )) {
                    return tryCraftSelectedRecipe();
                }
            }
        }

        // Clicks that miss every custom element fall through to the base screen.
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Lays out the current section's tabs on the 4-column grid. Each tab gets a frame, a sigil or
     * material item, a dark lock layer when locked, and a light layer when hovered or selected.
     * The hover details for the tooltip are recorded as it goes.
     */
    private void drawKingdomSelection(class_332 context, int mouseX, int mouseY) {
        List<class_2960> tabOrder = currentTabOrder();
        for (int index = 0; index < tabOrder.size(); index++) {
            class_2960 kingdomId = tabOrder.get(index);
            int buttonX = this.field_2776 + CONTAINER_X + (index % KINGDOM_COLUMNS) * KINGDOM_ENTRY_SIZE;
            int buttonY = this.field_2800 + CONTAINER_Y + (index / KINGDOM_COLUMNS) * KINGDOM_ENTRY_SIZE;
            boolean hovered = isInside(
                mouseX,
                mouseY,
                buttonX,
                buttonY,
                KINGDOM_ENTRY_SIZE,
                KINGDOM_ENTRY_SIZE
            );
            boolean selected = kingdomId.equals(this.selectedKingdomId);
            boolean locked = isKingdomLocked(kingdomId);

            context.method_25291(
                UI_TEXTURE,
                buttonX,
                buttonY,
                0,
                165.0F,
                133.0F,
                KINGDOM_ENTRY_SIZE,
                KINGDOM_ENTRY_SIZE,
                256,
                256
            );

            // Sigils are fitted into the full 32px cell, shifted 2px down. A material item is
            // 16px, so the +8 offsets centre it in the 32px cell.
            class_2960 sigil = resolveKingdomTexture(kingdomId);
            if (sigil != null) {
                drawFittedSigil(context, sigil, buttonX, buttonY + 2, KINGDOM_ENTRY_SIZE, KINGDOM_ENTRY_SIZE);
            } else {
                class_1799 stack = MATERIAL_TAB_ITEMS.getOrDefault(kingdomId, class_1799.field_8037);
                if (!stack.method_7960()) {
                    context.method_51427(stack, buttonX + 8, buttonY + 8);
                }
            }

            // The lock layer and icon go under the hover highlight. A hovered locked tab is
            // therefore still lightened. The icon offset 9 equals (32-14)/2, which centres it.
            if (locked) {
                context.method_25294(
                    buttonX,
                    buttonY,
                    buttonX + KINGDOM_ENTRY_SIZE,
                    buttonY + KINGDOM_ENTRY_SIZE,
                    0x99000000
                );
                drawFittedSigil(
                    context,
                    LOCKED_ENTRY,
                    buttonX + 9,
                    buttonY + 9,
                    LOCKED_ENTRY_ICON_SIZE,
                    LOCKED_ENTRY_ICON_SIZE
                );
            }

            if (hovered || selected) {
                context.method_25294(
                    buttonX,
                    buttonY,
                    buttonX + KINGDOM_ENTRY_SIZE,
                    buttonY + KINGDOM_ENTRY_SIZE,
                    0x66FFFFFF
                );
            }
            if (hovered) {
                // A locked tab records the next intelligence requirement and whether its
                // blacksmith was talked to. An unlocked tab records a name: the material item's
                // name, or else displayNameForKingdom.
                if (locked) {
                    this.hoveredLockedKingdomId = kingdomId;
                    this.hoveredLockedKingdomRequiredIntelligence =
                        this.field_2797.getOpeningData().nextUnlockIntelligenceRequirement();
                    this.hoveredLockedKingdomTalked =
                        this.field_2797.getOpeningData().hasTalkedToBlacksmith(kingdomId);
                } else {
                    class_1799 stack = MATERIAL_TAB_ITEMS.getOrDefault(kingdomId, class_1799.field_8037);
                    this.hoveredText = stack.method_7960()
                        ? class_2561.method_43470(displayNameForKingdom(kingdomId))
                        : stack.method_7964();
                }
            }
        }
    }

    /**
     * The label is centred by measured width. For example, a 30px wide label in the 96px toggle
     * starts at buttonX + 33. A black copy offset by 1,1 is drawn first as a shadow, and the label
     * turns yellow on hover.
     */
    private void drawContinentToggle(class_332 context, int mouseX, int mouseY) {
        int buttonX = continentToggleX();
        int buttonY = continentToggleY();
        boolean hovered = isInside(
            mouseX,
            mouseY,
            buttonX,
            buttonY,
            BLACKSMITH_TOGGLE_WIDTH,
            BLACKSMITH_TOGGLE_HEIGHT
        );

        context.method_25291(
            hovered ? BLACKSMITH_TOGGLE_HOVER : BLACKSMITH_TOGGLE,
            buttonX,
            buttonY,
            0,
            0.0F,
            0.0F,
            BLACKSMITH_TOGGLE_WIDTH,
            BLACKSMITH_TOGGLE_HEIGHT,
            BLACKSMITH_TOGGLE_WIDTH,
            BLACKSMITH_TOGGLE_HEIGHT
        );

        class_2561 label = class_2561.method_43470(this.selectedSection.label);
        int labelX = buttonX + (BLACKSMITH_TOGGLE_WIDTH - this.field_22793.method_27525(label)) / 2;
        int labelY = buttonY + 12;
        context.method_51439(this.field_22793, label, labelX + 1, labelY + 1, 0xFF000000, false);
        context.method_51439(this.field_22793, label, labelX, labelY, hovered ? 0xFFFFFF55 : 0xFFFFFFFF, false);
    }

    /**
     * Scales the texture uniformly to fit the box and centres it on the other axis. For example, a
     * 64x32 texture in a 32x32 box gets scale min(0.5, 1.0) = 0.5, drawn as 32x16 with offsetY =
     * round((32-16)/2) = 8. The matrix push and pop keep the translate and scale from leaking into
     * later draws.
     */
    private void drawFittedSigil(
        class_332 context,
        class_2960 texture,
        int x,
        int y,
        int boxWidth,
        int boxHeight
    ) {
        ClientTextureHelper.TextureSize size =
            ClientTextureHelper.resolveTextureSize(this.field_22787, texture);
        float scale = Math.min(boxWidth / (float) size.width(), boxHeight / (float) size.height());
        int offsetX = Math.max(0, Math.round((boxWidth - size.width() * scale) / 2.0F));
        int offsetY = Math.max(0, Math.round((boxHeight - size.height() * scale) / 2.0F));
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) (x + offsetX), (float) (y + offsetY), 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_25291(
            texture,
            0,
            0,
            0,
            0.0F,
            0.0F,
            size.width(),
            size.height(),
            size.width(),
            size.height()
        );
        context.method_51448().method_22909();
    }

    /**
     * Groups for the selected kingdom, sorted by order and then display name. getHoveredGroup must
     * build the list the same way, or a click would pick a different group than the one drawn at
     * that slot.
     */
    private void drawGroupSelection(class_332 context, int mouseX, int mouseY) {
        List<BlacksmithGroupDefinition> groups = this.field_2797.getOpeningData().groups().stream()
            .filter(group -> group.kingdomId().equals(this.selectedKingdomId))
            .sorted(Comparator.comparingInt(BlacksmithGroupDefinition::order)
                .thenComparing(BlacksmithGroupDefinition::displayName))
            .toList();

        for (int index = 0; index < groups.size(); index++) {
            BlacksmithGroupDefinition group = groups.get(index);
            int slotX = this.field_2776 + CONTAINER_X + (index % SLOT_COLUMNS) * SLOT_SIZE;
            int slotY = this.field_2800 + CONTAINER_Y + (index / SLOT_COLUMNS) * SLOT_SIZE;
            boolean hovered = isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE);

            drawSlotFrame(context, slotX, slotY, hovered);
            class_1799 icon = group.createIconStack();
            context.method_51427(icon, slotX, slotY);

            if (hovered) {
                this.hoveredStack = icon;
                this.hoveredText = class_2561.method_43470(group.displayName());
            }
        }
    }

    /**
     * Draws the recipe grid, then up to four ingredients and the craft button for the selected
     * recipe. Those extras are skipped when the selected id is not in the current list.
     */
    private void drawRecipeSelection(class_332 context, int mouseX, int mouseY) {
        List<BlacksmithRecipeDisplay> recipes = getRecipesForSelectedGroup();

        for (int index = 0; index < recipes.size(); index++) {
            BlacksmithRecipeDisplay recipe = recipes.get(index);
            int slotX = this.field_2776 + CONTAINER_X + (index % SLOT_COLUMNS) * SLOT_SIZE;
            int slotY = this.field_2800 + CONTAINER_Y + (index / SLOT_COLUMNS) * SLOT_SIZE;
            boolean hovered = isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE);
            boolean selected = recipe.recipeId().equals(this.selectedRecipeId);
            boolean locked = isRecipeLocked(recipe);

            drawSlotFrame(context, slotX, slotY, hovered || selected);
            context.method_51427(recipe.result(), slotX, slotY);
            context.method_51431(this.field_22793, recipe.result(), slotX, slotY);
            // Locked recipes get a dark layer and a reddish border, drawn over the item.
            if (locked) {
                context.method_25294(
                    slotX,
                    slotY,
                    slotX + SLOT_SIZE,
                    slotY + SLOT_SIZE,
                    0x88000000
                );
                context.method_49601(slotX, slotY, SLOT_SIZE, SLOT_SIZE, 0xFFD39A9A);
            }
            if (hovered) {
                // Hovering a locked recipe shows the smithing requirement instead of the item
                // tooltip.
                if (locked) {
                    this.hoveredLockedSmithingLevel = recipe.requiredSmithingLevel();
                } else {
                    this.hoveredStack = recipe.result();
                }
            }
        }

        BlacksmithRecipeDisplay selectedRecipe = getSelectedRecipe();
        if (selectedRecipe == null) {
            return;
        }

        // At most four ingredients are shown, at x = left+16+index*16. For example, index 3 sits
        // at left+64 and ends at left+80, just before the craft button at left+91.
        for (int index = 0; index < Math.min(4, selectedRecipe.ingredientPreviews().size()); index++) {
            int slotX = this.field_2776 + 16 + index * SLOT_SIZE;
            int slotY = this.field_2800 + INGREDIENT_ROW_Y;
            boolean hovered = isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE);

            drawSlotFrame(context, slotX, slotY, hovered);
            class_1799 ingredient = selectedRecipe.ingredientPreviews().get(index);
            context.method_51427(ingredient, slotX, slotY);
            context.method_51431(this.field_22793, ingredient, slotX, slotY);
            if (hovered) {
                this.hoveredStack = ingredient;
            }
        }

        // The craft button is drawn from the atlas at 166,69, dimmed when the selected recipe is
        // locked, and tinted on hover. A locked button's hover shows the level tooltip instead of
        // "Craft".
        boolean locked = isRecipeLocked(selectedRecipe);
        boolean hovered = isInside(mouseX, mouseY, this.field_2776 + 91, this.field_2800 + CRAFT_BUTTON_Y, 35, 21);
        context.method_25291(
            UI_TEXTURE,
            this.field_2776 + 91,
            this.field_2800 + CRAFT_BUTTON_Y,
            0,
            166.0F,
            69.0F,
            35,
            21,
            256,
            256
        );
        if (locked) {
            context.method_25294(
                this.field_2776 + 91,
                this.field_2800 + CRAFT_BUTTON_Y,
                this.field_2776 + 91 + 35,
                this.field_2800 + CRAFT_BUTTON_Y + 21,
                0x88000000
            );
        }
        if (hovered) {
            context.method_25294(this.field_2776 + 91, this.field_2800 + CRAFT_BUTTON_Y, this.field_2776 + 91 + 35, this.field_2800 + CRAFT_BUTTON_Y + 21, 0x33FFFFFF);
            if (locked) {
                this.hoveredLockedSmithingLevel = selectedRecipe.requiredSmithingLevel();
            } else {
                this.hoveredText = class_2561.method_43470("Craft");
            }
        }
    }

    private void drawReturnButton(class_332 context, int mouseX, int mouseY) {
        boolean hovered = isInside(
            mouseX,
            mouseY,
            this.field_2776 + RETURN_BUTTON_X,
            this.field_2800 + RETURN_BUTTON_Y,
            RETURN_BUTTON_WIDTH,
            RETURN_BUTTON_HEIGHT
        );
        context.method_52706(
            hovered ? PAGE_BACKWARD_HIGHLIGHTED : PAGE_BACKWARD,
            this.field_2776 + RETURN_BUTTON_X,
            this.field_2800 + RETURN_BUTTON_Y,
            RETURN_BUTTON_WIDTH,
            RETURN_BUTTON_HEIGHT
        );
    }

    /**
     * Active slots (hovered or selected) use the frame at v=48, and inactive slots the one at
     * v=32.
     */
    private void drawSlotFrame(class_332 context, int x, int y, boolean active) {
        context.method_25291(
            UI_TEXTURE,
            x,
            y,
            0,
            176.0F,
            active ? 48.0F : 32.0F,
            SLOT_SIZE,
            SLOT_SIZE,
            256,
            256
        );
    }

    /**
     * Uses the same grid arithmetic as drawKingdomSelection, so that a click maps to the tab drawn
     * under the mouse.
     */
    @Nullable
    private class_2960 getHoveredKingdom(double mouseX, double mouseY) {
        List<class_2960> tabOrder = currentTabOrder();
        for (int index = 0; index < tabOrder.size(); index++) {
            int buttonX = this.field_2776 + CONTAINER_X + (index % KINGDOM_COLUMNS) * KINGDOM_ENTRY_SIZE;
            int buttonY = this.field_2800 + CONTAINER_Y + (index / KINGDOM_COLUMNS) * KINGDOM_ENTRY_SIZE;
            if (isInside(
                mouseX,
                mouseY,
                buttonX,
                buttonY,
                KINGDOM_ENTRY_SIZE,
                KINGDOM_ENTRY_SIZE
            )) {
                return tabOrder.get(index);
            }
        }

        return null;
    }

    @Nullable
    private BlacksmithGroupDefinition getHoveredGroup(double mouseX, double mouseY) {
        List<BlacksmithGroupDefinition> groups = this.field_2797.getOpeningData().groups().stream()
            .filter(group -> group.kingdomId().equals(this.selectedKingdomId))
            .sorted(Comparator.comparingInt(BlacksmithGroupDefinition::order)
                .thenComparing(BlacksmithGroupDefinition::displayName))
            .toList();

        for (int index = 0; index < groups.size(); index++) {
            int slotX = this.field_2776 + CONTAINER_X + (index % SLOT_COLUMNS) * SLOT_SIZE;
            int slotY = this.field_2800 + CONTAINER_Y + (index / SLOT_COLUMNS) * SLOT_SIZE;
            if (isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE)) {
                return groups.get(index);
            }
        }

        return null;
    }

    /**
     * Returns an empty list unless both a kingdom and a group are selected. The list is rebuilt on
     * every call, which includes every frame and every click.
     */
    private List<BlacksmithRecipeDisplay> getRecipesForSelectedGroup() {
        if (this.selectedKingdomId == null || this.selectedGroupId == null) {
            return List.of();
        }

        return this.field_2797.getOpeningData().recipes().stream()
            .filter(recipe -> recipe.kingdomId().equals(this.selectedKingdomId)
                && recipe.groupId().equals(this.selectedGroupId))
            .sorted(BlacksmithRecipeSorting.displayComparator())
            .toList();
    }

    /**
     * Returns null when no recipe id is set, or when the id is not among the current group's
     * recipes.
     */
    @Nullable
    private BlacksmithRecipeDisplay getSelectedRecipe() {
        if (this.selectedRecipeId == null) {
            return null;
        }

        return getRecipesForSelectedGroup().stream()
            .filter(recipe -> recipe.recipeId().equals(this.selectedRecipeId))
            .findFirst()
            .orElse(null);
    }

    /**
     * A hit on a locked recipe consumes the click but leaves the selection unchanged. Returns
     * false only when the mouse is over no recipe slot.
     */
    private boolean trySelectRecipe(double mouseX, double mouseY) {
        List<BlacksmithRecipeDisplay> recipes = getRecipesForSelectedGroup();
        for (int index = 0; index < recipes.size(); index++) {
            int slotX = this.field_2776 + CONTAINER_X + (index % SLOT_COLUMNS) * SLOT_SIZE;
            int slotY = this.field_2800 + CONTAINER_Y + (index / SLOT_COLUMNS) * SLOT_SIZE;
            if (!isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE)) {
                continue;
            }

            BlacksmithRecipeDisplay recipe = recipes.get(index);
            if (isRecipeLocked(recipe)) {
                return true;
            }
            this.selectedRecipeId = recipe.recipeId();
            return true;
        }

        return false;
    }

    /**
     * Returns false, leaving the click to the base class, when nothing usable is selected, the
     * client or field_1761 is missing, or the handler has no button id (negative) for the recipe.
     */
    private boolean tryCraftSelectedRecipe() {
        BlacksmithRecipeDisplay selectedRecipe = getSelectedRecipe();
        if (
            selectedRecipe == null
                || isRecipeLocked(selectedRecipe)
                || this.field_22787 == null
                || this.field_22787.field_1761 == null
        ) {
            return false;
        }

        int buttonId = this.field_2797.getCraftButtonId(selectedRecipe.recipeId());
        if (buttonId < 0) {
            return false;
        }

        this.field_22787.field_1761.method_2900(this.field_2797.field_7763, buttonId);
        return true;
    }

    /**
     * Always returns true. The client-side check only decides whether the unlock id is sent; the
     * click is consumed either way.
     */
    private boolean tryUnlockKingdom(class_2960 kingdomId) {
        if (
            !canUnlockKingdomOnClient(kingdomId)
                || this.field_22787 == null
                || this.field_22787.field_1761 == null
        ) {
            return true;
        }

        int buttonId = this.field_2797.getUnlockButtonId(kingdomId);
        if (buttonId < 0) {
            return true;
        }

        this.field_22787.field_1761.method_2900(this.field_2797.field_7763, buttonId);
        return true;
    }

    /**
     * The bounds are half-open. A slot at x=5 with width 16 covers mouse x from 5 up to but not
     * including 21, so adjacent slots never both match.
     */
    private boolean isInside(
        double mouseX,
        double mouseY,
        int x,
        int y,
        int width,
        int height
    ) {
        return mouseX >= x
            && mouseX < x + width
            && mouseY >= y
            && mouseY < y + height;
    }

    private int continentToggleX() {
        return this.field_2776 + (this.field_2792 - BLACKSMITH_TOGGLE_WIDTH) / 2;
    }

    /**
     * The toggle sits 37px above the panel top (32 height + 5 gap), clamped to y=2. For example, a
     * panel top of 20 gives max(2, -17) = 2.
     */
    private int continentToggleY() {
        return Math.max(
            2,
            this.field_2800 - BLACKSMITH_TOGGLE_HEIGHT - BLACKSMITH_TOGGLE_GAP
        );
    }

    private boolean isInsideContinentToggle(double mouseX, double mouseY) {
        return isInside(
            mouseX,
            mouseY,
            continentToggleX(),
            continentToggleY(),
            BLACKSMITH_TOGGLE_WIDTH,
            BLACKSMITH_TOGGLE_HEIGHT
        );
    }

    /**
     * Selecting the current section does nothing. Any real change clears the kingdom, group and
     * recipe, because those ids belong to the old section's tabs, and saves right away.
     */
    private void selectSection(KingdomSection section) {
        KingdomSection sanitized = sanitizeSection(section);
        if (sanitized == this.selectedSection) {
            return;
        }

        this.selectedSection = sanitized;
        cachedSection = sanitized;
        this.selectedKingdomId = null;
        this.selectedGroupId = null;
        this.selectedRecipeId = null;
        savePreferences(this.field_22787);
    }

    /**
     * With addon tabs the cycle is WESTEROS, ESSOS, ADDON, then WESTEROS again; without them it is
     * WESTEROS, ESSOS, WESTEROS. If the current section is not in the list, the cycle restarts at
     * index 0.
     */
    private void cycleSection() {
        List<KingdomSection> sections = availableSections();
        int currentIndex = sections.indexOf(this.selectedSection);
        int nextIndex = currentIndex < 0 ? 0 : (currentIndex + 1) % sections.size();
        selectSection(sections.get(nextIndex));
    }

    /**
     * The source list is copied into a new list, so appending the material tabs for Westeros
     * leaves the returned unlock lists untouched.
     */
    private List<class_2960> currentTabOrder() {
        List<class_2960> tabs = new ArrayList<>(switch (this.selectedSection) {
            case WESTEROS -> BlacksmithKingdomUnlocks.westerosTabs();
            case ESSOS -> BlacksmithKingdomUnlocks.essosTabs();
            case ADDON -> BlacksmithKingdomUnlocks.addonTabs();
        });
        if (this.selectedSection == KingdomSection.WESTEROS) {
            tabs.addAll(MATERIAL_TAB_ORDER);
        }
        return tabs;
    }

    /**
     * WESTEROS and ESSOS are always present. ADDON is added only when BlacksmithKingdomUnlocks
     * reports addon tabs.
     */
    private List<KingdomSection> availableSections() {
        List<KingdomSection> sections = new ArrayList<>();
        sections.add(KingdomSection.WESTEROS);
        sections.add(KingdomSection.ESSOS);
        if (BlacksmithKingdomUnlocks.hasAddonTabs()) {
            sections.add(KingdomSection.ADDON);
        }
        return List.copyOf(sections);
    }

    private KingdomSection sanitizeSection(KingdomSection section) {
        return availableSections().contains(section) ? section : KingdomSection.WESTEROS;
    }

    /**
     * Matching trims and upper-cases with Locale.ROOT, so " essos " becomes ESSOS. A null, blank
     * or unknown value returns the fallback.
     */
    private static KingdomSection parseSection(String value, KingdomSection fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }

        try {
            return KingdomSection.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return fallback;
        }
    }

    /**
     * Returns null for a null id, a material tab, or an id with no character option. The caller
     * then draws the material item instead.
     */
    @Nullable
    private class_2960 resolveKingdomTexture(class_2960 kingdomId) {
        if (kingdomId == null || BlacksmithKingdomUnlocks.isMaterialTab(kingdomId)) {
            return null;
        }

        CharacterSelectionOption option = GotCharacterOptions.getByKingdomId(kingdomId);
        return option == null ? null : option.texture();
    }

    /**
     * Material tabs map their path to a capitalized name, and any other material path is returned
     * as is. A kingdom missing from GotKingdoms shows its full id string.
     */
    private String displayNameForKingdom(class_2960 kingdomId) {
        if (kingdomId == null) {
            return "";
        }
        if (BlacksmithKingdomUnlocks.isMaterialTab(kingdomId)) {
            return switch (kingdomId.method_12832()) {
                case "copper" -> "Copper";
                case "iron" -> "Iron";
                case "steel" -> "Steel";
                default -> kingdomId.method_12832();
            };
        }

        Kingdom kingdom = GotKingdoms.get(kingdomId);
        return kingdom != null ? kingdom.getName() : kingdomId.toString();
    }

    private boolean isKingdomLocked(class_2960 kingdomId) {
        return !this.field_2797.getOpeningData().isKingdomUnlocked(kingdomId);
    }

    /**
     * Unlocking requires all of three things: the tab is not a material tab, the blacksmith of
     * that kingdom was talked to, and the client's intelligence points reach the next requirement.
     */
    private boolean canUnlockKingdomOnClient(class_2960 kingdomId) {
        return !BlacksmithKingdomUnlocks.isMaterialTab(kingdomId)
            && this.field_2797.getOpeningData().hasTalkedToBlacksmith(kingdomId)
            && CharacterSelectionClientState.getSkillPoints(SkillAttributeType.INTELLIGENCE)
                >= this.field_2797.getOpeningData().nextUnlockIntelligenceRequirement();
    }

    /**
     * The comparison is strict. A recipe needing level 3 is unlocked when the player has exactly 3
     * smithing points.
     */
    private boolean isRecipeLocked(BlacksmithRecipeDisplay recipe) {
        return recipe.requiredSmithingLevel()
            > CharacterSelectionClientState.getSkillPoints(SkillAttributeType.SMITHING);
    }

    /**
     * Returns the first unlocked recipe. If every recipe is locked it returns the first recipe,
     * which then shows with a dimmed craft button. An empty list gives null.
     */
    @Nullable
    private class_2960 findFirstSelectableRecipeId(List<BlacksmithRecipeDisplay> recipes) {
        for (BlacksmithRecipeDisplay recipe : recipes) {
            if (!isRecipeLocked(recipe)) {
                return recipe.recipeId();
            }
        }

        return recipes.isEmpty() ? null : recipes.get(0).recipeId();
    }

    /**
     * Two-line tooltip (height 24, 12px per line) showing the required smithing level next to its
     * skill icon. The width is the wider of the header and the measured requirement line plus icon
     * and gap, with 10px of padding.
     */
    private void drawLockedTooltip(
        class_332 context,
        int mouseX,
        int mouseY,
        int requiredSmithingLevel
    ) {
        class_2561 header = class_2561.method_43470("Requirements not met:")
            .method_54663(0xFFB7B7);
        class_2561 requirement = class_2561.method_43470("- " + requiredSmithingLevel + " Required")
            .method_54663(0xFFB7B7);
        int iconSize = 10;
        int boxX = mouseX + 12;
        int boxY = mouseY - 4;
        int width = Math.max(this.field_22793.method_27525(header), this.field_22793.method_27525(requirement) + iconSize + 4) + 10;
        int height = 24;
        context.method_51448().method_22903();
        // Lift the tooltip above items rendered in the screen.
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        context.method_25294(boxX - 4, boxY - 4, boxX + width, boxY + height, -267386864);
        context.method_49601(boxX - 4, boxY - 4, width + 4, height + 4, -1862289481);
        context.method_51439(this.field_22793, header, boxX, boxY, 0xFFB7B7, false);
        int lineY = boxY + 12;
        context.method_51439(this.field_22793, class_2561.method_43470("-").method_54663(0xFFB7B7), boxX, lineY, 0xFFB7B7, false);
        drawTooltipSkillIcon(context, SkillAttributeType.SMITHING, boxX + 8, lineY - 1, iconSize);
        context.method_51439(
            this.field_22793,
            class_2561.method_43470(requiredSmithingLevel + " Required").method_54663(0xFFB7B7),
            boxX + 8 + iconSize + 4,
            lineY,
            0xFFB7B7,
            false
        );
        context.method_51448().method_22909();
    }

    /**
     * Three-line tooltip (height 36). The talk line is green once the blacksmith was talked to,
     * the intelligence line is yellow once enough points are held, and both are red otherwise.
     */
    private void drawKingdomLockedTooltip(
        class_332 context,
        int mouseX,
        int mouseY,
        class_2960 kingdomId,
        boolean talkedToBlacksmith,
        int requiredIntelligence
    ) {
        class_2561 header = class_2561.method_43470("Locked:")
            .method_54663(0xFFFF7A7A);
        class_2561 talkLine = class_2561.method_43470("- Talk to " + displayNameForKingdom(kingdomId) + " Blacksmith")
            .method_54663(talkedToBlacksmith ? 0xFF6BFF6B : 0xFFFF7A7A);
        boolean hasIntelligence =
            CharacterSelectionClientState.getSkillPoints(SkillAttributeType.INTELLIGENCE)
                >= requiredIntelligence;
        int intelligenceColor = hasIntelligence ? 0xFFFFE45C : 0xFFFF7A7A;
        int iconSize = 10;
        int boxX = mouseX + 12;
        int boxY = mouseY - 4;
        String intelligenceText = requiredIntelligence + " Intelligence Points";
        // The second line's width is measured piece by piece ("- Obtain ", the icon, a 4px gap,
        // then the points text), matching how that line is drawn below.
        int lineTwoWidth = this.field_22793.method_1727("- Obtain ")
            + iconSize
            + 4
            + this.field_22793.method_1727(intelligenceText);
        int width = Math.max(Math.max(
            this.field_22793.method_27525(header),
            this.field_22793.method_27525(talkLine)
        ), lineTwoWidth) + 10;
        int height = 36;
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        context.method_25294(boxX - 4, boxY - 4, boxX + width, boxY + height, -267386864);
        context.method_49601(boxX - 4, boxY - 4, width + 4, height + 4, -1862305158);
        context.method_51439(this.field_22793, header, boxX, boxY, 0xFFFF7A7A, false);
        context.method_51439(
            this.field_22793,
            talkLine,
            boxX,
            boxY + 12,
            talkedToBlacksmith ? 0xFF6BFF6B : 0xFFFF7A7A,
            false
        );
        int lineY = boxY + 24;
        context.method_51439(
            this.field_22793,
            class_2561.method_43470("- Obtain ").method_54663(intelligenceColor),
            boxX,
            lineY,
            intelligenceColor,
            false
        );
        int iconX = boxX + this.field_22793.method_1727("- Obtain ");
        drawTooltipSkillIcon(context, SkillAttributeType.INTELLIGENCE, iconX, lineY - 1, iconSize);
        context.method_51439(
            this.field_22793,
            class_2561.method_43470(intelligenceText).method_54663(intelligenceColor),
            iconX + iconSize + 4,
            lineY,
            intelligenceColor,
            false
        );
        context.method_51448().method_22909();
    }

    /**
     * Draws the 16x16 skill icon scaled to size. For example, size 10 gives a scale of 10/16 =
     * 0.625.
     */
    private void drawTooltipSkillIcon(
        class_332 context,
        SkillAttributeType type,
        int x,
        int y,
        int size
    ) {
        float scale = size / 16.0F;
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) x, (float) y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_25291(
            type.getIconTexture(),
            0,
            0,
            0,
            0.0F,
            0.0F,
            16,
            16,
            16,
            16
        );
        context.method_51448().method_22909();
    }

    /**
     * The label is what the toggle shows. The constant name is what gets saved and parsed, so
     * renaming a constant makes saved values fall back to WESTEROS.
     */
    @Environment(EnvType.CLIENT)
    private enum KingdomSection {
        WESTEROS("Westeros"),
        ESSOS("Essos"),
        ADDON("Addon");

        private final String label;

        KingdomSection(String label) {
            this.label = label;
        }
    }
}
