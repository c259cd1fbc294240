/*
 * A client screen for choosing clothing. It lists shirt and pants options from
 * PlayerSkinBuilderClothingRegistry in a scrollable two-column grid, shows the chosen piece on a
 * CharacterPreviewPlayerEntity, and offers a row of dye choices. It also sends
 * RequestTailorActionPayload "equip" or "craft" requests through ClientPlayNetworking. The only
 * state the screen keeps is the selection (slot, clothing id, dye id), the type filter, the scroll
 * offset and the drag state. The entry list, the layout and every hit box are rebuilt from
 * TailorClientState, the world and the window size on each draw pass and in the input handlers.
 * Drawing and input take their rectangles from the same layout() and bounds helpers, so what is
 * drawn and what is clicked line up. Craft readiness needs a matching tailor recipe, enough
 * ingredients in the inventory, four of the chosen dye and a hasNearbyLoom block scan, and that
 * scan is cached per tick and position.
 */
package trep.got.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_1767;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_8685;
import net.minecraft.class_8786;

import trep.got.blacksmith.BlacksmithRecipeIngredient;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.client.character.CharacterPreviewPlayerEntity;
import trep.got.client.character.PlayerSkinBuilderClothingRegistry;
import trep.got.client.character.PlayerSkinBuilderSkinResolver;
import trep.got.client.gui.PartyMenuPanelRenderer;
import trep.got.client.tailor.TailorClientState;
import trep.got.client.util.ClientTextureHelper;
import trep.got.network.RequestTailorActionPayload;
import trep.got.registry.GotRecipes;
import trep.got.skill.SkillAttributeType;
import trep.got.tailor.TailorRecipe;

@Environment(EnvType.CLIENT)
public final class TailorScreen extends class_437 {
    /**
     * Source sizes are the pixel sizes the panel art is laid out against. layout() multiplies each
     * of them by one shared scale, so the frames keep their proportions at any window size.
     */
    private static final int CLOTHING_PANEL_SOURCE_WIDTH = 74;
    private static final int CLOTHING_PANEL_SOURCE_HEIGHT = 96;
    private static final int RESOURCE_PANEL_SOURCE_WIDTH = 64;
    private static final int RESOURCE_PANEL_SOURCE_HEIGHT = 96;
    private static final int OPTION_SOURCE_WIDTH = 32;
    private static final int OPTION_SOURCE_HEIGHT = 48;
    private static final int CRAFT_SOURCE_WIDTH = 48;
    private static final int CRAFT_SOURCE_HEIGHT = 22;
    private static final int TYPE_BUTTON_SOURCE_SIZE = 22;
    /**
     * PANEL_SIZE_SCALE shrinks the window-derived scale in layout(). panelScaled() applies this
     * factor on its own, so offsets inside the resource panel stay fixed in pixels and do not grow
     * with the window.
     */
    private static final float PANEL_SIZE_SCALE = 0.75F;
    /**
     * RESOURCE_CONTENT_SCALE sets the size of the item icons and count text in the resource panel,
     * and also the spacing that resourceScaled() derives, so the line pitch and the icon size
     * shrink together.
     */
    private static final float RESOURCE_CONTENT_SCALE = 0.675F;
    /**
     * Dye slots are placed 18 pixels apart in layout() and dyeSlots(), which equals DYE_SLOT_SIZE
     * plus DYE_SLOT_GAP. The selection outline in renderDyeSlots also assumes a 16-pixel slot.
     */
    private static final int DYE_SLOT_SIZE = 16;
    private static final int DYE_SLOT_GAP = 2;
    /**
     * These four values bound the card grid inside the clothing panel art, in source pixels.
     * layout() scales them into innerLeftX, innerRightX, innerY and innerBottomY, which the grid,
     * the scrollbar and the card region use.
     */
    private static final float CLOTHING_VIEWPORT_LEFT = 5.0F;
    private static final float CLOTHING_VIEWPORT_RIGHT = 69.0F;
    private static final float CLOTHING_VIEWPORT_TOP = 5.0F;
    private static final float CLOTHING_VIEWPORT_BOTTOM = 90.0F;
    private static final class_2960 PANEL_CLOTHING = class_2960.method_60655("agob", "textures/ui/tailor/panel_clothing_options.png");
    private static final class_2960 PANEL_RESOURCES = class_2960.method_60655("agob", "textures/ui/tailor/panel_resources.png");
    private static final class_2960 OPTION = class_2960.method_60655("agob", "textures/ui/tailor/clothing_option.png");
    private static final class_2960 OPTION_HOVER = class_2960.method_60655("agob", "textures/ui/tailor/clothing_option_hover.png");
    private static final class_2960 OPTION_SELECTED = class_2960.method_60655("agob", "textures/ui/tailor/clothing_option_selected.png");
    private static final class_2960 OPTION_LOCKED = class_2960.method_60655("agob", "textures/ui/tailor/clothing_option_locked.png");
    private static final class_2960 OPTION_LOCKED_HOVER = class_2960.method_60655("agob", "textures/ui/tailor/clothing_option_locked_hover.png");
    private static final class_2960 OPTION_UNDISCOVERED = class_2960.method_60655("agob", "textures/ui/tailor/clothing_option_undiscovered.png");
    private static final class_2960 OPTION_UNDISCOVERED_HOVER = class_2960.method_60655("agob", "textures/ui/tailor/clothing_option_undiscovered_hover.png");
    private static final class_2960 CRAFT = class_2960.method_60655("agob", "textures/ui/tailor/craft.png");
    private static final class_2960 CRAFT_HOVER = class_2960.method_60655("agob", "textures/ui/tailor/craft_hover.png");
    private static final class_2960 CRAFT_LOCKED = class_2960.method_60655("agob", "textures/ui/tailor/craft_locked.png");
    private static final class_2960 TYPE_BUTTON = class_2960.method_60655("agob", "textures/ui/tailor/type_button.png");
    private static final class_2960 TYPE_BUTTON_ACTIVE = class_2960.method_60655("agob", "textures/ui/tailor/type_button_active.png");
    private static final class_2960 TYPE_ALL = class_2960.method_60655("agob", "textures/ui/tailor/all.png");
    private static final class_2960 TYPE_SHIRT = class_2960.method_60655("agob", "textures/ui/tailor/shirt.png");
    private static final class_2960 TYPE_PANTS = class_2960.method_60655("agob", "textures/ui/tailor/pants.png");
    /**
     * The identifier under which registerTransparentSkin stores a generated 64 by 64 image.
     * clothingPreview uses it as the skin for each card's preview figure, in place of the player's
     * own skin.
     */
    private static final class_2960 TRANSPARENT_SKIN_ID = class_2960.method_60655("agob", "tailor/transparent_skin");
    /**
     * The flag is static, so the image is registered once per loaded class and shared by every
     * TailorScreen opened afterwards.
     */
    private static boolean transparentSkinRegistered;

    /**
     * A selection is identified by its slot together with its id, because the same id string could
     * appear among both shirts and pants. The dye id "none" is the value of the plain first dye
     * slot built in dyeSlots().
     */
    private ClothingFilter clothingFilter = ClothingFilter.ALL;
    private String selectedSlot = "shirt";
    private String selectedClothingId = "";
    private String selectedDyeId = "none";
    /**
     * scrollOffset counts rows of two cards, not entries: entryBounds starts drawing at entry
     * index scrollOffset * 2.
     */
    private int scrollOffset;
    private boolean scrollbarDragging;
    /**
     * scrollbarDragOffset is the distance from the top of the thumb to the point where it was
     * grabbed, so during a drag the thumb keeps that point under the pointer.
     */
    private double scrollbarDragOffset;
    /**
     * The cache key for hasNearbyLoom. Long.MIN_VALUE start values make the first lookup with
     * ordinary tick and position values miss the cache and run a scan.
     */
    private long nearbyLoomCacheTick = Long.MIN_VALUE;
    private long nearbyLoomCachePos = Long.MIN_VALUE;
    private boolean nearbyLoomCacheValue;

    public TailorScreen() {
        super(class_2561.method_43471("screen.agob.tailor"));
        PlayerSkinBuilderProfile profile = TailorClientState.getSkinBuilderProfile();
        // The constructor selects what the profile already wears, and a shirt wins when both a
        // shirt and pants are set. When neither is set, the field defaults ("shirt", empty id,
        // "none") remain.
        if (!profile.shirtId().isBlank()) {
            this.selectedSlot = "shirt";
            this.selectedClothingId = profile.shirtId();
            this.selectedDyeId = profile.shirtDyeId();
        } else if (!profile.pantsId().isBlank()) {
            this.selectedSlot = "pants";
            this.selectedClothingId = profile.pantsId();
            this.selectedDyeId = profile.pantsDyeId();
        }
    }

    public boolean method_25421() {
        return false;
    }

    protected void method_57734(float delta) {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The draw pass paints the two panels first, then type buttons, cards, scrollbar, large
        // preview, dye slots, craft button and resources. Each part returns the tooltip for the
        // element under the pointer, if any, and the chosen tooltip is drawn last so it covers
        // everything.
        super.method_25420(context, mouseX, mouseY, delta);
        Layout layout = this.layout();
        drawTexture(context, PANEL_CLOTHING, layout.leftX, layout.panelY, layout.panelW, layout.panelH);
        drawTexture(context, PANEL_RESOURCES, layout.rightX, layout.panelY, layout.resourceW, layout.panelH);
        TailorScreen.TailorTooltip typeTooltip = this.renderTypeButtons(context, layout, mouseX, mouseY);
        TailorScreen.TailorTooltip tooltip = this.renderClothingOptions(context, layout, mouseX, mouseY);
        this.renderScrollbar(context, layout, mouseX, mouseY);
        this.renderPlayerPreview(context, layout, mouseX, mouseY);
        TailorScreen.TailorTooltip dyeTooltip = this.renderDyeSlots(context, layout, mouseX, mouseY);
        TailorScreen.TailorTooltip craftTooltip = this.renderCraftButton(context, layout, mouseX, mouseY);
        TailorScreen.TailorTooltip resourceTooltip = this.renderResources(context, layout, mouseX, mouseY);
        // When more than one tooltip exists, the first non-null one in this order is used:
        // resource, craft, dye, card, type button.
        TailorScreen.TailorTooltip topTooltip = resourceTooltip != null ? resourceTooltip : (craftTooltip != null ? craftTooltip : (dyeTooltip != null ? dyeTooltip : (tooltip != null ? tooltip : typeTooltip)));
        if (topTooltip != null) {
            topTooltip.draw(context, this.field_22793, mouseX, mouseY);
        }

    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here. Any other button, and any press that hits nothing below,
        // is passed to the superclass.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        } else {
            Layout layout = this.layout();
            // Hit tests run in a fixed order (type buttons, scrollbar, cards, dye slots, craft
            // button), and the first match consumes the press. The type buttons sit directly above
            // the panel, so they do not overlap the cards.
            for (TypeButtonBounds bounds : this.typeButtonBounds(layout)) {
                if (isWithin(mouseX, mouseY, bounds.x, bounds.y, bounds.size, bounds.size)) {
                    this.clothingFilter = bounds.filter;
                    // Changing the filter changes the entry list, so scrolling goes back to the
                    // top. ensureSelectedEntryVisible then moves the selection to an entry in the
                    // new list if the old one is filtered out.
                    this.scrollOffset = 0;
                    this.scrollbarDragging = false;
                    this.ensureSelectedEntryVisible();
                    return true;
                }
            }

            if (this.needsScrollbar()) {
                ScrollbarMetrics scrollbar = this.scrollbarMetrics(layout);
                if (isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.y(), scrollbar.width(), scrollbar.height())) {
                    // A press on the thumb starts a drag and records the grab offset. A press
                    // elsewhere on the track jumps so that the thumb is centred on the pointer.
                    if (isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.thumbY(), scrollbar.width(), scrollbar.thumbHeight())) {
                        this.scrollbarDragging = true;
                        this.scrollbarDragOffset = mouseY - (double)scrollbar.thumbY();
                    } else {
                        this.setScrollFromThumbCenter(mouseY, scrollbar.y(), scrollbar.thumbHeight());
                    }

                    return true;
                }
            }

            for (EntryBounds bounds : this.entryBounds(layout)) {
                if (isWithin(mouseX, mouseY, bounds.x, bounds.y, bounds.w, bounds.h)) {
                    ClothingEntry entry = bounds.entry;
                    // Undiscovered cards consume the press without changing the selection, so
                    // hidden items can never become the selection by clicking.
                    if (!entry.discovered()) {
                        return true;
                    }

                    this.selectedSlot = entry.slot();
                    this.selectedClothingId = entry.id();
                    // The dye resets to the worn dye only when this card is what the profile
                    // currently wears in that slot; any other card starts undyed with "none".
                    this.selectedDyeId = entry.isEquipped(TailorClientState.getSkinBuilderProfile()) ? entry.equippedDyeId(TailorClientState.getSkinBuilderProfile()) : "none";
                    // "equip" is sent at once only when TailorClientState already reports this
                    // slot, id and dye combination as unlocked. Otherwise the click only changes
                    // the preview, and the craft button takes over.
                    if (this.isDyeUnlocked(entry)) {
                        ClientPlayNetworking.send(new RequestTailorActionPayload("equip", entry.slot(), entry.id(), this.selectedDyeId));
                    }

                    return true;
                }
            }

            // A dye slot changes selectedDyeId even when nothing is selected or the selection is
            // undiscovered. A request is sent only when the discovered selection is already
            // unlocked in that dye.
            for (DyeSlot dyeSlot : this.dyeSlots(layout)) {
                if (isWithin(mouseX, mouseY, dyeSlot.x, dyeSlot.y, DYE_SLOT_SIZE, DYE_SLOT_SIZE)) {
                    ClothingEntry selected = this.selectedEntry();
                    this.selectedDyeId = dyeSlot.dyeId;
                    if (selected != null && selected.discovered() && this.isDyeUnlocked(selected)) {
                        ClientPlayNetworking.send(new RequestTailorActionPayload("equip", selected.slot(), selected.id(), this.selectedDyeId));
                    }

                    return true;
                }
            }

            if (isWithin(mouseX, mouseY, layout.craftX, layout.craftY, layout.craftW, layout.craftH)) {
                ClothingEntry selected = this.selectedEntry();
                if (selected != null && selected.discovered()) {
                    boolean unlocked = this.isDyeUnlocked(selected);
                    // The action name follows the same test as renderCraftButton: "equip" when the
                    // combination is unlocked, otherwise "craft" if canCraft passes. A discovered
                    // selection consumes the press even when neither holds and nothing is sent.
                    if (unlocked || this.canCraft(selected)) {
                        ClientPlayNetworking.send(new RequestTailorActionPayload(unlocked ? "equip" : "craft", selected.slot(), selected.id(), this.selectedDyeId));
                    }

                    return true;
                }
            }

            return super.method_25402(mouseX, mouseY, button);
        }
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = this.layout();
        boolean overPanel = isWithin(mouseX, mouseY, layout.leftX, layout.panelY, layout.panelW, layout.panelH);
        ScrollbarMetrics scrollbar = this.scrollbarMetrics(layout);
        // scrollbarMetrics is computed even when no scrollbar is shown, but it is only tested when
        // needsScrollbar() is true.
        boolean overScrollbar = this.needsScrollbar() && isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.y(), scrollbar.width(), scrollbar.height());
        if (!overPanel && !overScrollbar) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        } else {
            // Each event moves exactly one row in the direction of the sign, whatever the size: a
            // verticalAmount of 3.0 or 0.2 both lower the offset by 1. The result is passed to
            // method_15340 with the limits 0 and maxScrollRows().
            this.scrollOffset = class_3532.method_15340(this.scrollOffset - (int)Math.signum(verticalAmount), 0, this.maxScrollRows());
            return true;
        }
    }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.scrollbarDragging) {
            Layout layout = this.layout();
            // If the entry list no longer overflows two rows while a drag is active, the drag ends
            // and the grid returns to the top instead of using metrics for a scrollbar that is not
            // drawn.
            if (!this.needsScrollbar()) {
                this.scrollbarDragging = false;
                this.scrollOffset = 0;
                return true;
            } else {
                ScrollbarMetrics scrollbar = this.scrollbarMetrics(layout);
                // Subtracting the grab offset turns the pointer position back into the position of
                // the thumb's top edge, which setScrollFromThumbY expects.
                this.setScrollFromThumbY(mouseY - this.scrollbarDragOffset, scrollbar.y(), scrollbar.thumbHeight());
                return true;
            }
        } else {
            return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        }
    }

    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The drag flag is cleared on every release, for any button and anywhere on screen, so a
        // drag can never outlive the press that started it.
        this.scrollbarDragging = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    private TailorScreen.TailorTooltip renderClothingOptions(class_332 context, Layout layout, int mouseX, int mouseY) {
        TailorScreen.TailorTooltip tooltip = null;
        // The method_44379 call with the inner viewport rectangle must stay matched by the
        // method_44380 call before returning. Cards in a partly visible row are still produced by
        // entryBounds and drawn inside this region.
        context.method_44379(layout.innerLeftX, layout.innerY, layout.innerRightX, layout.innerBottomY);
        for (EntryBounds bounds : this.entryBounds(layout)) {
            ClothingEntry entry = bounds.entry;
            boolean hovered = isWithin(mouseX, mouseY, bounds.x, bounds.y, bounds.w, bounds.h);
            // The equipped state comes from the skin profile, not from the selection, so
            // OPTION_SELECTED marks the piece actually worn, even while another card is being
            // previewed.
            boolean equipped = entry.isEquipped(TailorClientState.getSkinBuilderProfile());
            class_2960 texture = optionTexture(entry, hovered, equipped);
            drawTexture(context, texture, bounds.x, bounds.y, bounds.w, bounds.h);
            if (entry.discovered()) {
                // Preview figures are built only for discovered entries, and a new one is created
                // for every card on every draw pass.
                CharacterPreviewPlayerEntity preview = this.clothingPreview(entry);
                if (preview != null) {
                    // The figure is inset 4 pixels inside the card, and its size argument is half
                    // the card height, with a minimum of 18.
                    class_490.method_2486(context, bounds.x + 4, bounds.y + 4, bounds.x + bounds.w - 4, bounds.y + bounds.h - 4, Math.max(18, bounds.h / 2), 0.0F, (float)mouseX, (float)mouseY, preview);
                }
            }

            if (hovered) {
                // Discovered cards show their label and positive attributes from
                // TailorClientState. Undiscovered cards show only the word "Undiscovered", so the
                // name stays hidden.
                tooltip = entry.discovered() ? TailorScreen.TailorTooltip.clothing(class_2561.method_43470(entry.label()), TailorClientState.getClothingAttributes(entry.id())) : TailorScreen.TailorTooltip.text(class_2561.method_43470("Undiscovered"));
            }
        }

        context.method_44380();
        return tooltip;
    }

    private TailorScreen.TailorTooltip renderTypeButtons(class_332 context, Layout layout, int mouseX, int mouseY) {
        TailorScreen.TailorTooltip tooltip = null;
        // cycleTime is class_156.method_658() taken modulo 24000 and divided by 1000, so it runs
        // from 0 up to just under 24 and then wraps. It drives the slowly changing tint of the
        // type icons.
        float cycleTime = class_156.method_658() % 24000L / 1000.0F;
        for (TypeButtonBounds bounds : this.typeButtonBounds(layout)) {
            boolean active = bounds.filter == this.clothingFilter;
            boolean hovered = isWithin(mouseX, mouseY, bounds.x, bounds.y, bounds.size, bounds.size);
            drawTexture(context, active ? TYPE_BUTTON_ACTIVE : TYPE_BUTTON, bounds.x, bounds.y, bounds.size, bounds.size);
            // Each filter tints its icon with its own phase and speed, so the three icons cycle
            // out of step with each other.
            drawCenteredTexture(context, bounds.filter.icon, bounds.x, bounds.y, bounds.size, bounds.size, bounds.filter.red(cycleTime), bounds.filter.green(cycleTime), bounds.filter.blue(cycleTime));
            if (hovered) {
                tooltip = TailorScreen.TailorTooltip.text(bounds.filter.tooltip);
            }
        }

        return tooltip;
    }

    private void renderPlayerPreview(class_332 context, Layout layout, int mouseX, int mouseY) {
        if (this.field_22787 != null && this.field_22787.field_1687 != null) {
            // previewProfile overlays the current selection and dye on the worn profile, so the
            // large figure shows the result of equipping before anything is sent.
            CharacterPreviewPlayerEntity preview = PlayerSkinBuilderSkinResolver.createPreviewEntity(this.field_22787.field_1687, this.previewProfile());
            if (preview != null) {
                // The figure's size argument is half the preview area height, with a minimum of
                // 42.
                class_490.method_2486(context, layout.playerX, layout.playerY, layout.playerRightX, layout.playerBottomY, Math.max(42, layout.playerH / 2), 0.0F, (float)mouseX, (float)mouseY, preview);
            }

        }
    }

    private TailorScreen.TailorTooltip renderDyeSlots(class_332 context, Layout layout, int mouseX, int mouseY) {
        TailorScreen.TailorTooltip tooltip = null;
        for (DyeSlot dyeSlot : this.dyeSlots(layout)) {
            boolean hovered = isWithin(mouseX, mouseY, dyeSlot.x, dyeSlot.y, DYE_SLOT_SIZE, DYE_SLOT_SIZE);
            drawTexture(context, dyeSlot.texture, dyeSlot.x, dyeSlot.y, DYE_SLOT_SIZE, DYE_SLOT_SIZE);
            context.method_51427(dyeSlot.stack, dyeSlot.x, dyeSlot.y);
            // The outline starts one pixel outside the 16-pixel slot and is 18 pixels square,
            // which fills the 2-pixel gap between neighbouring slots.
            if (dyeSlot.dyeId.equals(this.selectedDyeId)) {
                drawOutline(context, dyeSlot.x - 1, dyeSlot.y - 1, 18, 18, -1);
            }

            if (hovered) {
                // The hover overlay is filled over the slot area after the item is drawn, so it
                // lies on top of the dye icon.
                context.method_25294(dyeSlot.x, dyeSlot.y, dyeSlot.x + DYE_SLOT_SIZE, dyeSlot.y + DYE_SLOT_SIZE, 1442840575);
                tooltip = dyeSlot.tooltip;
            }
        }

        return tooltip;
    }

    private TailorScreen.TailorTooltip renderCraftButton(class_332 context, Layout layout, int mouseX, int mouseY) {
        ClothingEntry selected = this.selectedEntry();
        // isDyeUnlocked returns false for a null entry, so this line is fine when nothing is
        // selected.
        boolean unlocked = this.isDyeUnlocked(selected);
        boolean craftable = selected != null && selected.discovered() && this.canCraft(selected);
        boolean enabled = selected != null && selected.discovered() && (unlocked || craftable);
        // The hover texture is used only when the button is enabled, and a locked button keeps
        // CRAFT_LOCKED under the pointer.
        boolean hovered = enabled && isWithin(mouseX, mouseY, layout.craftX, layout.craftY, layout.craftW, layout.craftH);
        class_2960 texture = enabled ? (hovered ? CRAFT_HOVER : CRAFT) : CRAFT_LOCKED;
        drawTexture(context, texture, layout.craftX, layout.craftY, layout.craftW, layout.craftH);
        // The tooltip appears whenever the pointer is over the button and the selection is
        // discovered, even when the button is disabled. It names the action a click would choose:
        // "Equip" if unlocked, otherwise "Craft".
        return isWithin(mouseX, mouseY, layout.craftX, layout.craftY, layout.craftW, layout.craftH) && selected != null && selected.discovered() ? TailorScreen.TailorTooltip.text(class_2561.method_43470(unlocked ? "Equip" : "Craft")) : null;
    }

    private TailorScreen.TailorTooltip renderResources(class_332 context, Layout layout, int mouseX, int mouseY) {
        ClothingEntry selected = this.selectedEntry();
        // The panel stays empty when nothing is selected, when the selection is undiscovered, or
        // when the selected dye combination is already unlocked, since equipping needs no
        // materials. It also stays empty when no tailor recipe matches.
        if (selected != null && selected.discovered() && !this.isDyeUnlocked(selected)) {
            Optional<TailorRecipe> recipe = this.findRecipe(selected);
            if (recipe.isEmpty()) {
                return null;
            } else {
                TailorScreen.TailorTooltip tooltip = null;
                // These offsets use fixed factors: panelScaled(22) is 17, panelScaled(18) is 14,
                // each line is 16 pixels, icons are 11, and the text sits 15 to the right and 3
                // down from its icon. They do not change with window size.
                int y = layout.panelY + panelScaled(22);
                int lineHeight = resourceLineHeight();
                int iconSize = resourceIconSize();
                int textOffsetX = resourceScaled(22);
                int textOffsetY = resourceScaled(5);
                int resourceX = layout.rightX + panelScaled(18);
                for (BlacksmithRecipeIngredient ingredient : recipe.get().ingredients()) {
                    class_1799 stack = ingredient.createPreviewStack();
                    // Ingredients whose preview stack is empty are skipped and do not use up a
                    // line, so the lines below move up.
                    if (!stack.method_7960()) {
                        class_1799 iconStack = stack.method_46651(1);
                        int x = resourceX;
                        drawScaledItem(context, iconStack, x, y, RESOURCE_CONTENT_SCALE);
                        int has = this.countInInventory(ingredient);
                        // The count compares every matching item in the inventory with the
                        // recipe's count. The colour changes once the count reaches the
                        // requirement, for example "3 / 2" against "1 / 2".
                        drawScaledText(context, this.field_22793, has + " / " + ingredient.count(), x + textOffsetX, y + textOffsetY, has >= ingredient.count() ? -1 : -34953, RESOURCE_CONTENT_SCALE);
                        if (isWithin(mouseX, mouseY, x, y, iconSize, iconSize)) {
                            tooltip = TailorScreen.TailorTooltip.item(iconStack);
                        }

                        y += lineHeight;
                    }
                }

                // A dye line appears only when selectedDyeStack yields a non-empty stack, and its
                // fixed requirement of 4 matches the test in canCraft.
                class_1799 dyeStack = this.selectedDyeStack();
                int x;
                if (!dyeStack.method_7960()) {
                    x = resourceX;
                    drawScaledItem(context, dyeStack, x, y, RESOURCE_CONTENT_SCALE);
                    int has = this.countDyeInInventory(this.selectedDyeId);
                    drawScaledText(context, this.field_22793, has + " / 4", x + textOffsetX, y + textOffsetY, has >= 4 ? -1 : -34953, RESOURCE_CONTENT_SCALE);
                    if (isWithin(mouseX, mouseY, x, y, iconSize, iconSize)) {
                        tooltip = TailorScreen.TailorTooltip.item(dyeStack);
                    }

                    y += lineHeight;
                }

                // The last line is always drawn in this branch. Its text is coloured by
                // hasNearbyLoom, and the block icon follows the text.
                class_1799 loomStack = new class_1799(class_2246.field_10083);
                x = resourceX;
                boolean nearbyLoom = this.hasNearbyLoom();
                String loomText = "4 Block near";
                drawScaledText(context, this.field_22793, loomText, x, y + textOffsetY, nearbyLoom ? -1 : -34953, RESOURCE_CONTENT_SCALE);
                // The icon goes after the scaled text width plus 5 pixels. For example, text 60
                // pixels wide gives round(40.5) = 41, so the icon sits at x + 46.
                int loomIconX = x + Math.round((float)this.field_22793.method_1727(loomText) * RESOURCE_CONTENT_SCALE) + 5;
                drawScaledItem(context, loomStack, loomIconX, y, RESOURCE_CONTENT_SCALE);
                if (isWithin(mouseX, mouseY, loomIconX, y, iconSize, iconSize)) {
                    tooltip = TailorScreen.TailorTooltip.item(loomStack);
                }

                return tooltip;
            }
        } else {
            return null;
        }
    }

    private List<EntryBounds> entryBounds(Layout layout) {
        List<ClothingEntry> entries = this.entries();
        List<EntryBounds> bounds = new ArrayList<>();
        // As a side effect, scrollOffset is passed to method_15340 against the limit for the
        // current list, so a list that shrank since the last call cannot leave the offset beyond
        // its end.
        this.scrollOffset = class_3532.method_15340(this.scrollOffset, 0, maxScrollRows(entries));
        // Example: 7 entries give 4 rows and a maximum scroll of 2. At offset 2 the start index is
        // 4, so entries 4, 5 and 6 are laid out, and the last row holds one card.
        int startIndex = this.scrollOffset * 2;

        for(int index = startIndex; index < entries.size(); ++index) {
            int visibleIndex = index - startIndex;
            int col = visibleIndex % 2;
            int row = visibleIndex / 2;
            int x = layout.innerLeftX + col * layout.cardW;
            int y = layout.innerY + row * layout.cardH;
            // The right column takes whatever width is left, so an odd pixel is not lost. With a
            // viewport of 165 pixels, cardW is 82 and the right card is 83 wide.
            int w = col == 1 ? layout.innerRightX - x : layout.cardW;
            // Rows stop once a row would start at or below the bottom edge. With cardH = 125 and a
            // viewport 221 high, rows at 0 and 125 are kept and the row at 250 is not, which gives
            // the two rows maxScrollRows assumes.
            if (y >= layout.innerBottomY) {
                break;
            }

            bounds.add(new EntryBounds(entries.get(index), x, y, w, layout.cardH));
        }

        return bounds;
    }

    /**
     * The list is rebuilt on every call, and a single draw pass calls this several times through
     * entryBounds, selectedEntry and maxScrollRows. hasNearbyLoom is read once per build and then
     * answered from its per-tick cache.
     */
    private List<ClothingEntry> entries() {
        List<ClothingEntry> entries = new ArrayList<>();
        boolean nearbyLoom = this.hasNearbyLoom();
        if (this.clothingFilter.includes("shirt")) {
            for (PlayerSkinBuilderClothingRegistry.ClothingOption option : PlayerSkinBuilderClothingRegistry.shirts()) {
                ClothingEntry entry = TailorScreen.ClothingEntry.of(option, "shirt");
                entries.add(entry.withSortRank(entrySortRank(entry, nearbyLoom)));
            }
        }

        if (this.clothingFilter.includes("pants")) {
            for (PlayerSkinBuilderClothingRegistry.ClothingOption option : PlayerSkinBuilderClothingRegistry.pants()) {
                ClothingEntry entry = TailorScreen.ClothingEntry.of(option, "pants");
                entries.add(entry.withSortRank(entrySortRank(entry, nearbyLoom)));
            }
        }

        // List.sort is stable, so within one rank shirts come before pants, each in registry
        // order.
        entries.sort((first, second) -> Integer.compare(first.sortRank(), second.sortRank()));
        return entries;
    }

    /**
     * Rank 0 covers pieces already unlocked and pieces whose ingredients and block requirement are
     * currently met. Rank 1 is other discovered pieces, and rank 2 is undiscovered ones. Ranks can
     * change as the inventory or the player's position changes.
     */
    private int entrySortRank(ClothingEntry entry, boolean nearbyLoom) {
        if (entry.unlocked()) {
            return 0;
        } else if (this.hasCraftRequirements(entry, nearbyLoom)) {
            return 0;
        } else if (entry.discovered()) {
            return 1;
        } else {
            return 2;
        }
    }

    private int totalRows() {
        // The number of rows rounds up, because a trailing single entry still takes up a row: 5
        // entries give 3 rows.
        return (this.entries().size() + 1) / 2;
    }

    private int maxScrollRows() {
        return maxScrollRows(this.entries());
    }

    /**
     * This assumes two rows are visible. 4 entries give 2 rows and no scrolling, and 9 entries
     * give 5 rows and a maximum offset of 3.
     */
    private static int maxScrollRows(List<ClothingEntry> entries) {
        int rows = (entries.size() + 1) / 2;
        return Math.max(0, rows - 2);
    }

    /**
     * The lookup searches only the filtered list, so it returns null whenever the current filter
     * hides the selected piece.
     */
    private ClothingEntry selectedEntry() {
        return this.entries().stream().filter((entry) -> {
            return entry.slot().equals(this.selectedSlot) && entry.id().equals(this.selectedClothingId);
        }).findFirst().orElse(null);
    }

    /**
     * Only a selection the current filter hides is replaced. The first entry the profile wears is
     * preferred, in sorted order; otherwise the first entry is used. An empty list clears the id
     * and resets the dye to "none".
     */
    private void ensureSelectedEntryVisible() {
        if (this.selectedEntry() == null) {
            List<ClothingEntry> entries = this.entries();
            if (entries.isEmpty()) {
                this.selectedClothingId = "";
                this.selectedDyeId = "none";
            } else {
                PlayerSkinBuilderProfile profile = TailorClientState.getSkinBuilderProfile();
                ClothingEntry equipped = entries.stream().filter((entry) -> {
                    return entry.isEquipped(profile);
                }).findFirst().orElse(entries.getFirst());
                this.selectedSlot = equipped.slot();
                this.selectedClothingId = equipped.id();
                this.selectedDyeId = equipped.isEquipped(profile) ? equipped.equippedDyeId(profile) : "none";
            }
        }
    }

    private CharacterPreviewPlayerEntity clothingPreview(ClothingEntry entry) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null && client.field_1724 != null) {
            registerTransparentSkin(client);
            // The card skin uses the generated texture and keeps one component, comp_1629, from
            // the local player's own skin data, so the figure matches the player in that respect.
            class_8685 skin = new class_8685(TRANSPARENT_SKIN_ID, "", null, null, client.field_1724.method_52814().comp_1629(), true);
            // The base profile has every clothing field empty and takes only the player's gender,
            // so each card's figure wears just the one piece it represents.
            PlayerSkinBuilderProfile base = new PlayerSkinBuilderProfile(false, TailorClientState.getSkinBuilderProfile().gender(), 1, "", "", "", "");
            String dyeId = this.previewDyeId(entry);
            PlayerSkinBuilderProfile profile = "shirt".equals(entry.slot()) ? base.withShirt(entry.id(), dyeId) : base.withPants(entry.id(), dyeId);
            return new CharacterPreviewPlayerEntity(client.field_1687, skin, client.field_1724, profile);
        } else {
            return null;
        }
    }

    /**
     * Undiscovered or missing selections leave the worn profile unchanged, so the large preview
     * never reveals a hidden piece.
     */
    private PlayerSkinBuilderProfile previewProfile() {
        PlayerSkinBuilderProfile profile = TailorClientState.getSkinBuilderProfile();
        ClothingEntry selected = this.selectedEntry();
        if (selected != null && selected.discovered()) {
            return "shirt".equals(selected.slot()) ? profile.withShirt(selected.id(), this.selectedDyeId) : profile.withPants(selected.id(), this.selectedDyeId);
        } else {
            return profile;
        }
    }

    /**
     * The selected card shows the dye currently being tried. Other cards show their worn dye if
     * the profile wears them, otherwise "none".
     */
    private String previewDyeId(ClothingEntry entry) {
        if (entry.slot().equals(this.selectedSlot) && entry.id().equals(this.selectedClothingId)) {
            return this.selectedDyeId;
        } else {
            return entry.isEquipped(TailorClientState.getSkinBuilderProfile()) ? entry.equippedDyeId(TailorClientState.getSkinBuilderProfile()) : "none";
        }
    }

    private Optional<TailorRecipe> findRecipe(ClothingEntry entry) {
        // This takes the first recipe of GotRecipes.TAILOR_TYPE whose matches accepts this slot
        // and id. With no client or world it returns empty, which makes the piece count as not
        // craftable.
        return this.field_22787 != null && this.field_22787.field_1687 != null ? this.field_22787.field_1687.method_8433().method_30027(GotRecipes.TAILOR_TYPE).stream().map(class_8786::comp_1933).filter((recipe) -> {
            return recipe.matches(entry.slot(), entry.id());
        }).findFirst() : Optional.empty();
    }

    /**
     * Crafting needs the recipe ingredients and the nearby block from hasCraftRequirements. When a
     * dye is selected, it also needs at least four of that dye. An undyed selection skips the dye
     * check.
     */
    private boolean canCraft(ClothingEntry entry) {
        if (entry != null && entry.discovered()) {
            if (!this.hasCraftRequirements(entry, this.hasNearbyLoom())) {
                return false;
            } else {
                class_1799 dyeStack = this.selectedDyeStack();
                return dyeStack.method_7960() || this.countDyeInInventory(this.selectedDyeId) >= 4;
            }
        } else {
            return false;
        }
    }

    /**
     * Dyes are not checked here, so a piece can rank 0 in entries() while canCraft still fails for
     * lack of dye.
     */
    private boolean hasCraftRequirements(ClothingEntry entry, boolean nearbyLoom) {
        if (entry != null && entry.discovered() && nearbyLoom) {
            Optional<TailorRecipe> recipe = this.findRecipe(entry);
            if (recipe.isEmpty()) {
                return false;
            } else {
                Iterator<BlacksmithRecipeIngredient> iterator = recipe.get().ingredients().iterator();

                BlacksmithRecipeIngredient ingredient;
                // The loop returns false at the first ingredient that is short. It returns true
                // once every ingredient passes, which includes a recipe with no ingredients.
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    ingredient = iterator.next();
                } while(this.countInInventory(ingredient) >= ingredient.count());

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The answer is cached on the pair of method_8510 and method_10063 values. Repeated calls in
     * the same tick from the same position, as happens many times in one draw pass, reuse the
     * result instead of scanning again.
     */
    private boolean hasNearbyLoom() {
        if (this.field_22787 != null && this.field_22787.field_1687 != null && this.field_22787.field_1724 != null) {
            class_2338 origin = this.field_22787.field_1724.method_24515();
            long tick = this.field_22787.field_1687.method_8510();
            long posKey = origin.method_10063();
            if (this.nearbyLoomCacheTick == tick && this.nearbyLoomCachePos == posKey) {
                return this.nearbyLoomCacheValue;
            } else {
                this.nearbyLoomCacheTick = tick;
                this.nearbyLoomCachePos = posKey;
                // The scan stops at the first position whose block state passes method_27852 for
                // class_2246.field_10083. The cache is written before the scan, so both outcomes
                // are stored.
                for (class_2338 pos : class_2338.method_25996(origin, 4, 4, 4)) {
                    if (this.field_22787.field_1687.method_8320(pos).method_27852(class_2246.field_10083)) {
                        this.nearbyLoomCacheValue = true;
                        return true;
                    }
                }

                this.nearbyLoomCacheValue = false;
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Matching stacks are summed across every index below method_5439. The ingredient's required
     * count is not used here, because callers compare the total with ingredient.count().
     */
    private int countInInventory(BlacksmithRecipeIngredient ingredient) {
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            int count = 0;

            for(int slot = 0; slot < this.field_22787.field_1724.method_31548().method_5439(); ++slot) {
                class_1799 stack = this.field_22787.field_1724.method_31548().method_5438(slot);
                if (ingredient.ingredient().method_8093(stack)) {
                    count += stack.method_7947();
                }
            }

            return count;
        } else {
            return 0;
        }
    }

    private int countDyeInInventory(String dyeId) {
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // A dye id that yields no class_1767 value counts as zero items.
            class_1767 color = class_1767.method_7793(dyeId, (class_1767)null);
            if (color == null) {
                return 0;
            } else {
                class_1769 dyeItem = class_1769.method_7803(color);
                int count = 0;

                for(int slot = 0; slot < this.field_22787.field_1724.method_31548().method_5439(); ++slot) {
                    class_1799 stack = this.field_22787.field_1724.method_31548().method_5438(slot);
                    if (stack.method_31574(dyeItem)) {
                        count += stack.method_7947();
                    }
                }

                return count;
            }
        } else {
            return 0;
        }
    }

    private class_1799 selectedDyeStack() {
        // The result is a single dye item, used for the resource icon and for the empty check in
        // canCraft and renderResources.
        class_1767 color = class_1767.method_7793(this.selectedDyeId, (class_1767)null);
        return color == null ? class_1799.field_8037 : new class_1799(class_1769.method_7803(color));
    }

    private boolean isDyeUnlocked(ClothingEntry entry) {
        // Unlocks are recorded per slot, id and dye, so the same piece can be unlocked in one dye
        // and still need crafting in another.
        return entry != null && TailorClientState.isDyeUnlocked(entry.slot(), entry.id(), this.selectedDyeId);
    }

    /**
     * The checks run in priority order: undiscovered, then equipped, then locked, then the normal
     * look. The equipped texture has no hover variant.
     */
    private static class_2960 optionTexture(ClothingEntry entry, boolean hovered, boolean equipped) {
        if (!entry.discovered()) {
            return hovered ? OPTION_UNDISCOVERED_HOVER : OPTION_UNDISCOVERED;
        } else if (equipped) {
            return OPTION_SELECTED;
        } else if (!entry.unlocked()) {
            return hovered ? OPTION_LOCKED_HOVER : OPTION_LOCKED;
        } else {
            return hovered ? OPTION_HOVER : OPTION;
        }
    }

    private static void registerTransparentSkin(class_310 client) {
        if (!transparentSkinRegistered) {
            // The image is created with the arguments 64, 64, true and handed to method_4616 once,
            // under TRANSPARENT_SKIN_ID.
            class_1011 pixels = new class_1011(64, 64, true);
            client.method_1531().method_4616(TRANSPARENT_SKIN_ID, new class_1043(pixels));
            transparentSkinRegistered = true;
        }

    }

    private Layout layout() {
        // Example with field_22789 = 854 and field_22790 = 480: the two ratios are 3.462 and 3.5,
        // so baseScale is 3.462 and scale is 2.597. That gives a 192 by 249 clothing panel.
        // baseScale never goes below 1.
        float baseScale = Math.max(1.0F, Math.min((float)this.field_22789 * 0.3F / CLOTHING_PANEL_SOURCE_WIDTH, (float)this.field_22790 * 0.7F / CLOTHING_PANEL_SOURCE_HEIGHT));
        float scale = baseScale * PANEL_SIZE_SCALE;
        int panelW = Math.round(CLOTHING_PANEL_SOURCE_WIDTH * scale);
        int panelH = Math.round(CLOTHING_PANEL_SOURCE_HEIGHT * scale);
        int resourceW = Math.round(RESOURCE_PANEL_SOURCE_WIDTH * scale);
        // Panels and preview are placed at fixed fractions of the screen: clothing at 5% from the
        // left, resources at 65%, and the preview between 38% and 62% wide and between 15% and 70%
        // high.
        int panelY = Math.round((float)this.field_22790 * 0.15F);
        int leftX = Math.round((float)this.field_22789 * 0.05F);
        int rightX = Math.round((float)this.field_22789 * 0.65F);
        int innerLeftX = leftX + Math.round(CLOTHING_VIEWPORT_LEFT * scale);
        int innerRightX = leftX + Math.round(CLOTHING_VIEWPORT_RIGHT * scale);
        int innerY = panelY + Math.round(CLOTHING_VIEWPORT_TOP * scale);
        int innerBottomY = panelY + Math.round(CLOTHING_VIEWPORT_BOTTOM * scale);
        int viewportW = Math.max(2, innerRightX - innerLeftX);
        int cardW = viewportW / 2;
        int cardH = Math.round(OPTION_SOURCE_HEIGHT * scale);
        int playerX = Math.round((float)this.field_22789 * 0.38F);
        int playerY = Math.round((float)this.field_22790 * 0.15F);
        int playerRightX = Math.round((float)this.field_22789 * 0.62F);
        int playerBottomY = Math.round((float)this.field_22790 * 0.7F);
        // The craft button uses half of baseScale without PANEL_SIZE_SCALE, so it grows at a
        // different rate from the panels.
        float craftScale = baseScale * 0.5F;
        int craftW = Math.round(CRAFT_SOURCE_WIDTH * craftScale);
        int craftH = Math.round(CRAFT_SOURCE_HEIGHT * craftScale);
        int craftX = (this.field_22789 - craftW) / 2;
        // The dye row sits 22 pixels above the craft button, which is placed 32 pixels below 79%
        // of the screen height. Both rows are centred horizontally.
        int craftY = Math.round((float)this.field_22790 * 0.79F) + 32;
        // The row width covers the "none" slot plus 18 pixels for each class_1767 value. The last
        // slot starts at count * 18 and ends 16 pixels later.
        int dyeRowW = DYE_SLOT_SIZE + class_1767.values().length * 18;
        int dyeRowX = (this.field_22789 - dyeRowW) / 2;
        int dyeRowY = craftY - DYE_SLOT_SIZE - 6;
        // Type buttons sit directly above the clothing panel, so their bottom edge is panelY. At
        // scale 2.597 each button is 57 pixels square.
        int typeButtonSize = Math.round(TYPE_BUTTON_SOURCE_SIZE * scale);
        int typeButtonX = leftX;
        int typeButtonY = panelY - typeButtonSize;
        return new Layout(scale, panelY, panelW, panelH, resourceW, leftX, rightX, innerLeftX, innerRightX, innerY, innerBottomY, cardW, cardH, playerX, playerY, playerRightX, playerBottomY, playerBottomY - playerY, craftX, craftY, craftW, craftH, dyeRowX, dyeRowY, typeButtonX, typeButtonY, typeButtonSize);
    }

    private List<TypeButtonBounds> typeButtonBounds(Layout layout) {
        List<TypeButtonBounds> bounds = new ArrayList<>();
        ClothingFilter[] filters = ClothingFilter.values();

        for(int index = 0; index < filters.length; ++index) {
            // Buttons run left to right in enum order (ALL, SHIRT, PANTS) with no gap, each moved
            // along by one button width.
            bounds.add(new TypeButtonBounds(filters[index], layout.typeButtonX + index * layout.typeButtonSize, layout.typeButtonY, layout.typeButtonSize));
        }

        return bounds;
    }

    private boolean needsScrollbar() {
        return this.maxScrollRows() > 0;
    }

    private void renderScrollbar(class_332 context, Layout layout, int mouseX, int mouseY) {
        // Drawing also resets the scroll state when the list fits, which catches a list that
        // shrank without any input.
        if (!this.needsScrollbar()) {
            this.scrollbarDragging = false;
            this.scrollOffset = 0;
        } else {
            ScrollbarMetrics scrollbar = this.scrollbarMetrics(layout);
            context.method_25294(scrollbar.x(), scrollbar.y(), scrollbar.x() + scrollbar.width(), scrollbar.y() + scrollbar.height(), 1713377290);
            context.method_49601(scrollbar.x(), scrollbar.y(), scrollbar.width(), scrollbar.height(), -1433700523);
            boolean hovered = isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.thumbY(), scrollbar.width(), scrollbar.thumbHeight());
            // The thumb image is always drawn 6 by 27 at thumbY, and the hover overlay uses the
            // computed thumbHeight.
            context.method_25291(PartyMenuPanelRenderer.SCROLLER_TEXTURE, scrollbar.x(), scrollbar.thumbY(), 0, 0.0F, 0.0F, 6, 27, 6, 27);
            if (hovered || this.scrollbarDragging) {
                context.method_25294(scrollbar.x(), scrollbar.thumbY(), scrollbar.x() + scrollbar.width(), scrollbar.thumbY() + scrollbar.thumbHeight(), 587202559);
            }

        }
    }

    private ScrollbarMetrics scrollbarMetrics(Layout layout) {
        // The bar starts at least one pixel right of the grid. Example: a viewport 221 pixels high
        // gives a 27-pixel thumb and 194 pixels of travel, and at offset 1 of 2 the thumb sits 97
        // pixels down.
        int x = layout.innerRightX + Math.max(1, Math.round(layout.scale));
        int y = layout.innerY;
        int height = layout.innerBottomY - layout.innerY;
        int thumbHeight = Math.min(height, 27);
        int thumbTravel = height - thumbHeight;
        int maxScroll = this.maxScrollRows();
        int thumbY = y + (maxScroll <= 0 ? 0 : Math.round((float)this.scrollOffset / (float)maxScroll * (float)thumbTravel));
        return new ScrollbarMetrics(x, y, 6, height, thumbY, thumbHeight);
    }

    private void setScrollFromThumbCenter(double mouseY, int scrollbarY, int thumbHeight) {
        // Half the thumb height is subtracted, so the track position clicked becomes the thumb's
        // centre instead of its top.
        this.setScrollFromThumbY(mouseY - (double)((float)thumbHeight / 2.0F), scrollbarY, thumbHeight);
    }

    private void setScrollFromThumbY(double thumbY, int scrollbarY, int thumbHeight) {
        int maxScroll = this.maxScrollRows();
        if (maxScroll <= 0) {
            this.scrollOffset = 0;
        } else {
            // The track height is computed again from layout() instead of being passed in, so it
            // always reflects the current window size.
            int height = this.layout().innerBottomY - this.layout().innerY;
            int thumbTravel = height - thumbHeight;
            if (thumbTravel <= 0) {
                this.scrollOffset = 0;
            } else {
                // Example: with 194 pixels of travel and a maximum of 2, a thumb top 60 pixels
                // down gives progress 0.309. Times 2 that is 0.62, which rounds to offset 1, so
                // the thumb snaps to whole rows.
                double clampedThumbY = class_3532.method_15350(thumbY, (double)scrollbarY, (double)(scrollbarY + thumbTravel));
                double progress = (clampedThumbY - (double)scrollbarY) / (double)thumbTravel;
                this.scrollOffset = class_3532.method_15340((int)Math.round(progress * (double)maxScroll), 0, maxScroll);
            }
        }
    }

    private List<DyeSlot> dyeSlots(Layout layout) {
        List<DyeSlot> slots = new ArrayList<>();
        // The undyed choice always comes first at dyeRowX, with id "none". The colour slots follow
        // one step of 18 each.
        slots.add(new DyeSlot("none", layout.dyeRowX, layout.dyeRowY, new class_1799(class_1802.field_8077), TailorScreen.TailorTooltip.text(class_2561.method_43470("None")), class_2960.method_60655("agob", "textures/ui/slot.png")));
        int index = 1;
        class_1767[] colors = class_1767.values();
        int colorCount = colors.length;

        for(int colorIndex = 0; colorIndex < colorCount; ++colorIndex) {
            class_1767 color = colors[colorIndex];
            int x = layout.dyeRowX + index * 18;
            class_1799 stack = new class_1799(class_1769.method_7803(color));
            // Each colour's id comes from method_7792. That id is what renderDyeSlots compares
            // with selectedDyeId to draw the outline.
            slots.add(new DyeSlot(color.method_7792(), x, layout.dyeRowY, stack, TailorScreen.TailorTooltip.item(stack), class_2960.method_60655("agob", "textures/ui/slot.png")));
            ++index;
        }

        return slots;
    }

    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Boxes are half-open: the left and top edges count as inside, and the right and bottom
        // edges do not, so side-by-side boxes never both match one point.
        return mouseX >= (double)x && mouseX < (double)(x + width) && mouseY >= (double)y && mouseY < (double)(y + height);
    }

    private static void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height) {
        // The whole texture, at the size ClientTextureHelper resolves for it, is stretched over
        // the target rectangle, whatever the source proportions.
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
    }

    private static void drawCenteredTexture(class_332 context, class_2960 texture, int x, int y, int width, int height) {
        drawCenteredTexture(context, texture, x, y, width, height, 1.0F, 1.0F, 1.0F);
    }

    private static void drawCenteredTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, float red, float green, float blue) {
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);
        // The icon is scaled as the button is scaled from its 22-pixel source, then centred. For a
        // 57-pixel button and a 16-pixel icon, scale is 2.59 and the icon is 41 wide at an offset
        // of 8.
        float scale = Math.min((float)width / TYPE_BUTTON_SOURCE_SIZE, (float)height / TYPE_BUTTON_SOURCE_SIZE);
        int drawW = Math.round((float)size.width() * scale);
        int drawH = Math.round((float)size.height() * scale);
        int drawX = x + (width - drawW) / 2;
        int drawY = y + (height - drawH) / 2;
        RenderSystem.setShaderColor(red, green, blue, 1.0F);
        context.method_25293(texture, drawX, drawY, drawW, drawH, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
        // The shader colour is reset to white right after the draw, so the tint does not carry
        // over to later draws in the same pass.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static int resourceScaled(int value) {
        // The result is rounded, for example 16 → 11, 22 → 15, 24 → 16, 5 → 3.
        return Math.round((float)value * RESOURCE_CONTENT_SCALE);
    }

    private static int panelScaled(int value) {
        return Math.round((float)value * PANEL_SIZE_SCALE);
    }

    private static int resourceIconSize() {
        return resourceScaled(16);
    }

    private static int resourceLineHeight() {
        return resourceScaled(24);
    }

    private static void drawScaledItem(class_332 context, class_1799 stack, int x, int y, float scale) {
        // The stack is moved and scaled first, then the item is drawn at 0,0, so the given x and y
        // remain unscaled screen coordinates. The push at method_22903 is balanced by
        // method_22909.
        context.method_51448().method_22903();
        context.method_51448().method_46416((float)x, (float)y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private static void drawScaledText(class_332 context, class_327 textRenderer, String text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416((float)x, (float)y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_25303(textRenderer, text, 0, 0, color);
        context.method_51448().method_22909();
    }

    private static void drawOutline(class_332 context, int x, int y, int width, int height, int color) {
        // The outline is made of four one-pixel bars (top, bottom, left, right) drawn with
        // method_25294; the inside is left untouched.
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    @Environment(EnvType.CLIENT)
    private static record Layout(float scale, int panelY, int panelW, int panelH, int resourceW, int leftX, int rightX, int innerLeftX, int innerRightX, int innerY, int innerBottomY, int cardW, int cardH, int playerX, int playerY, int playerRightX, int playerBottomY, int playerH, int craftX, int craftY, int craftW, int craftH, int dyeRowX, int dyeRowY, int typeButtonX, int typeButtonY, int typeButtonSize) {
    }

    @Environment(EnvType.CLIENT)
    private static enum ClothingFilter {
        ALL("all", TYPE_ALL, class_2561.method_43470("All"), 0.0F, 0.075F),
        SHIRT("shirt", TYPE_SHIRT, class_2561.method_43470("Shirts"), 0.37F, 0.055F),
        PANTS("pants", TYPE_PANTS, class_2561.method_43470("Pants"), 0.71F, 0.095F);

        private final String slot;
        private final class_2960 icon;
        private final class_2561 tooltip;
        private final float phase;
        private final float speed;

        private ClothingFilter(String slot, class_2960 icon, class_2561 tooltip, float phase, float speed) {
            this.slot = slot;
            this.icon = icon;
            this.tooltip = tooltip;
            this.phase = phase;
            this.speed = speed;
        }

        boolean includes(String slot) {
            // ALL accepts every slot. SHIRT and PANTS accept only a slot with the same name.
            return "all".equals(this.slot) || this.slot.equals(slot);
        }

        float red(float time) {
            return this.colorComponent(time, 0.0F);
        }

        float green(float time) {
            return this.colorComponent(time, 0.33F);
        }

        float blue(float time) {
            return this.colorComponent(time, 0.66F);
        }

        private float colorComponent(float time, float channelOffset) {
            // Each channel moves between 0.1 and 1.0. For ALL at time 0, red is 0.55, green 0.944
            // and blue 0.170, because the channel offsets move each sine by about a third of a
            // cycle.
            return 0.55F + 0.45F * (float)Math.sin(((double)(time * this.speed + this.phase + channelOffset) * 3.141592653589793 * 2.0));
        }
    }

    @Environment(EnvType.CLIENT)
    private static record ClothingEntry(String slot, String id, String label, boolean discovered, boolean unlocked, int sortRank) {
        static ClothingEntry of(PlayerSkinBuilderClothingRegistry.ClothingOption option, String slot) {
            // The rank of 2 is a placeholder that entries() replaces at once with withSortRank.
            return new ClothingEntry(slot, option.id(), option.displayName(), TailorClientState.isDiscovered(slot, option.id()), TailorClientState.isUnlocked(slot, option.id()), 2);
        }

        ClothingEntry withSortRank(int sortRank) {
            return new ClothingEntry(this.slot, this.id, this.label, this.discovered, this.unlocked, sortRank);
        }

        boolean isEquipped(PlayerSkinBuilderProfile profile) {
            // Any slot other than "shirt" is compared with the pants id, and equippedDyeId follows
            // the same split.
            return "shirt".equals(this.slot) ? this.id.equals(profile.shirtId()) : this.id.equals(profile.pantsId());
        }

        String equippedDyeId(PlayerSkinBuilderProfile profile) {
            return "shirt".equals(this.slot) ? profile.shirtDyeId() : profile.pantsDyeId();
        }
    }

    @Environment(EnvType.CLIENT)
    private static record EntryBounds(ClothingEntry entry, int x, int y, int w, int h) {
    }

    @Environment(EnvType.CLIENT)
    private static record TypeButtonBounds(ClothingFilter filter, int x, int y, int size) {
    }

    @Environment(EnvType.CLIENT)
    private static record ScrollbarMetrics(int x, int y, int width, int height, int thumbY, int thumbHeight) {
    }

    @Environment(EnvType.CLIENT)
    private static record DyeSlot(String dyeId, int x, int y, class_1799 stack, TailorScreen.TailorTooltip tooltip, class_2960 texture) {
    }

    @Environment(EnvType.CLIENT)
    private static record TailorTooltip(class_2561 text, class_1799 stack, List<AttributeTooltipLine> attributeLines) {
        static TailorTooltip text(class_2561 text) {
            return new TailorTooltip(text, class_1799.field_8037, List.of());
        }

        static TailorTooltip item(class_1799 stack) {
            return new TailorTooltip(class_2561.method_43473(), stack, List.of());
        }

        static TailorTooltip clothing(class_2561 text, Map<SkillAttributeType, Integer> attributes) {
            List<AttributeTooltipLine> lines = new ArrayList<>();
            // Attributes are listed in this fixed order, and only positive amounts are kept:
            // missing entries count as 0 and are left out. With none positive, draw() falls back
            // to the plain text tooltip.
            for (SkillAttributeType type : List.of(SkillAttributeType.HEALTH, SkillAttributeType.CHARISMA, SkillAttributeType.LUCK, SkillAttributeType.RIDING)) {
                int amount = attributes.getOrDefault(type, 0);
                if (amount > 0) {
                    lines.add(new AttributeTooltipLine(type, amount));
                }
            }

            return new TailorTooltip(text, class_1799.field_8037, List.copyOf(lines));
        }

        void draw(class_332 context, class_327 textRenderer, int mouseX, int mouseY) {
            // An attribute list takes priority, then an item stack if method_7960 is false for it,
            // then plain text.
            if (!this.attributeLines.isEmpty()) {
                this.drawAttributeTooltip(context, textRenderer, mouseX, mouseY);
            } else if (!this.stack.method_7960()) {
                context.method_51446(textRenderer, this.stack, mouseX, mouseY);
            } else {
                context.method_51438(textRenderer, this.text, mouseX, mouseY);
            }

        }

        private void drawAttributeTooltip(class_332 context, class_327 textRenderer, int mouseX, int mouseY) {
            class_310 client = class_310.method_1551();
            int iconSize = 9;
            Objects.requireNonNull(textRenderer);
            int lineHeight = 9 + 3;
            int padding = 6;
            // The width is the largest of the title and each "+N Name" line plus its 9-pixel icon
            // and 4-pixel gap, and 12 more for padding on both sides.
            int width = textRenderer.method_27525(this.text);

            int x;
            for(Iterator<AttributeTooltipLine> widthIterator = this.attributeLines.iterator(); widthIterator.hasNext(); width = Math.max(width, x)) {
                AttributeTooltipLine line = widthIterator.next();
                String lineText = "+" + line.amount() + " " + line.type().getDisplayName();
                x = iconSize + 4 + textRenderer.method_1727(lineText);
            }

            width += padding * 2;
            Objects.requireNonNull(textRenderer);
            // The height is the padding, one title line plus 4, and 12 per attribute line. Two
            // attributes give 12 + 13 + 24 = 49.
            int height = padding * 2 + 9 + 4 + this.attributeLines.size() * lineHeight;
            // The box sits 12 pixels right of the pointer and above it, and method_15340 keeps it
            // at least 8 pixels inside the window on each side.
            x = class_3532.method_15340(mouseX + 12, 8, client.method_22683().method_4486() - width - 8);
            int y = class_3532.method_15340(mouseY - height - 8, 8, client.method_22683().method_4502() - height - 8);
            context.method_51448().method_22903();
            // Translating by 620 on the third axis before drawing puts the box above items drawn
            // earlier in the pass. The push is balanced by the pop at the end.
            context.method_51448().method_46416(0.0F, 0.0F, 620.0F);
            context.method_25294(x, y, x + width, y + height, -267386864);
            context.method_49601(x, y, width, height, -11513776);
            int lineY = y + padding;
            context.method_27535(textRenderer, this.text, x + padding, lineY, -2570870);
            Objects.requireNonNull(textRenderer);
            lineY += 9 + 4;

            int lineX;
            for(Iterator<AttributeTooltipLine> lineIterator = this.attributeLines.iterator(); lineIterator.hasNext(); lineY += lineHeight) {
                AttributeTooltipLine line = lineIterator.next();
                lineX = x + padding;
                // Each attribute icon is drawn from a 16 by 16 source at 9 pixels, raised one
                // pixel to line up with its text.
                context.method_25293(line.type().getIconTexture(), lineX, lineY - 1, iconSize, iconSize, 0.0F, 0.0F, 16, 16, 16, 16);
                lineX += iconSize + 4;
                context.method_27535(textRenderer, class_2561.method_43470("+" + line.amount() + " " + line.type().getDisplayName()), lineX, lineY, -1);
            }

            context.method_51448().method_22909();
        }
    }

    @Environment(EnvType.CLIENT)
    private static record AttributeTooltipLine(SkillAttributeType type, int amount) {
    }
}
