/*
 * Shows the upgrade tree containing one troop as a vertically scrollable diagram of troop cards
 * joined by lines, with equipment slots and a hover tooltip of stats and hiring requirements. The
 * constructor looks the troop up in DynamicTroopRegistry and climbs to its root through findRoot.
 * buildModel then computes subtree widths, and layoutModel fixes every card position and
 * parent-to-child connection once. Each frame the render method draws the frame texture, then
 * renderViewport draws background, lines and cards offset by scrollY; a tooltip recorded during
 * renderNodes is drawn afterwards on top. Drag and wheel input change scrollY, and clampScroll
 * keeps it between 0 and contentHeight minus the viewport height.
 */
package trep.got.client.screen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;

import org.jetbrains.annotations.Nullable;

import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.troop.TroopPreviewFactory;
import trep.got.troop.DynamicTroopDefinition;
import trep.got.troop.DynamicTroopRegistry;
import trep.got.troop.TroopStatResolver;

@Environment(EnvType.CLIENT)
public final class UnitTreeScreen extends class_437 {
    /**
     * Textures in the "agob" namespace for the frame, card, tiled backing and equipment slot; the
     * three icon ids below are used only by the tooltip through drawStatLine.
     */
    private static final class_2960 UI_TEXTURE = class_2960.method_60655("agob", "textures/ui/unit_tree.png");
    private static final class_2960 ENTRY_TEXTURE = class_2960.method_60655("agob", "textures/ui/player_entry.png");
    private static final class_2960 BACKGROUND_TEXTURE = class_2960.method_60655("agob", "textures/ui/unit_tree_16x16_backing.png");
    private static final class_2960 SLOT_TEXTURE = class_2960.method_60655("agob", "textures/ui/slot.png");
    private static final class_2960 HEART_ICON = class_2960.method_60656("hud/heart/full");
    private static final class_2960 ARMOR_ICON = class_2960.method_60656("hud/armor_full");
    private static final class_2960 SPEED_ICON = class_2960.method_60655("minecraft", "textures/mob_effect/speed.png");
    /**
     * The 480 by 288 frame is centred on screen, and the viewport is its inner area inset 12
     * pixels on each side, so 12 + 456 + 12 = 480 and 12 + 264 + 12 = 288.
     */
    private static final int UI_WIDTH = 480;
    private static final int UI_HEIGHT = 288;
    private static final int VIEWPORT_X = 12;
    private static final int VIEWPORT_Y = 12;
    private static final int VIEWPORT_WIDTH = 456;
    private static final int VIEWPORT_HEIGHT = 264;
    private static final int ENTRY_WIDTH = 64;
    private static final int ENTRY_HEIGHT = 96;
    private static final int SLOT_SIZE = 16;
    private static final int SLOT_GAP = 2;
    private static final int SLOT_ROW_GAP = 2;
    /**
     * Offsets from the card top, below the 96-pixel card texture; the hand row ends at 118 + 16 =
     * 134, inside NODE_HEIGHT.
     */
    private static final int ARMOR_ROW_Y = 100;
    private static final int HAND_ROW_Y = 118;
    /**
     * Full card height including equipment rows, used for culling, hover tests, connector start
     * points and contentHeight; one tree level spans NODE_HEIGHT + ENTRY_SPACING_Y = 164 pixels.
     */
    private static final int NODE_HEIGHT = 136;
    private static final int ENTRY_SPACING_X = 24;
    private static final int ENTRY_SPACING_Y = 28;

    private final class_437 returnScreen;
    private final class_2960 troopId;
    private final List<LayoutNode> nodes = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    /**
     * Vertical scroll in pixels, brought back into 0 to contentHeight - VIEWPORT_HEIGHT by
     * clampScroll after every change.
     */
    private double scrollY;
    private double lastDragY;
    private boolean dragging;
    /**
     * Bottom edge of the lowest card in content coordinates, set by buildLayout; 0 when the troop
     * or its tree could not be resolved.
     */
    private int contentHeight;
    /**
     * Cleared at the start of each frame and set by renderNodes for the card under the pointer, so
     * it only holds a value for the frame that found it.
     */
    @Nullable
    private TroopTooltip hoveredTooltip;

    /**
     * The layout and all previews are built once here, so registry contents are read only when the
     * screen is created.
     */
    public UnitTreeScreen(class_437 returnScreen, class_2960 troopId) {
        super(class_2561.method_43470("Unit Tree"));
        this.returnScreen = returnScreen;
        this.troopId = troopId;
        buildLayout();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        clampScroll();
    }

    public boolean method_25421() {
        return false;
    }

    protected void method_57734(float delta) {
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.returnScreen);
        }
    }

    public boolean method_25422() {
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.field_22787 != null && this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && isWithinViewport(mouseX, mouseY)) {
            this.dragging = true;
            this.lastDragY = mouseY;
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (this.dragging && button == 0) {
            this.scrollY -= mouseY - this.lastDragY;
            this.lastDragY = mouseY;
            clampScroll();
            return true;
        }

        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            this.dragging = false;
        }

        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (isWithinViewport(mouseX, mouseY)) {
            this.scrollY -= verticalAmount * 14.0;
            clampScroll();
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.hoveredTooltip = null;
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC101010);
        int left = (this.field_22789 - UI_WIDTH) / 2;
        int top = (this.field_22790 - UI_HEIGHT) / 2;
        context.method_25291(UI_TEXTURE, left, top, 0, 0.0F, 0.0F, UI_WIDTH, UI_HEIGHT, UI_WIDTH, UI_HEIGHT);

        renderViewport(context, left, top, mouseX, mouseY);

        if (this.hoveredTooltip != null) {
            drawTroopTooltip(context, mouseX, mouseY, this.hoveredTooltip);
        }
    }

    /**
     * The viewport rectangle goes to method_44379 before any content and method_44380 follows the
     * last card, so background, lines and cards share that bracket; drawing lines before cards
     * puts connectors beneath the cards.
     */
    private void renderViewport(class_332 context, int left, int top, int mouseX, int mouseY) {
        int viewportLeft = left + VIEWPORT_X;
        int viewportTop = top + VIEWPORT_Y;
        context.method_44379(viewportLeft, viewportTop, viewportLeft + VIEWPORT_WIDTH, viewportTop + VIEWPORT_HEIGHT);

        // Floor instead of a cast; clampScroll keeps scrollY non-negative, so both give the same
        // value here.
        int backgroundOffsetY = (int) Math.floor(this.scrollY);
        renderTiledBackground(context, viewportLeft, viewportTop, backgroundOffsetY);
        renderLines(context, viewportLeft, viewportTop);
        renderNodes(context, viewportLeft, viewportTop, mouseX, mouseY);

        context.method_44380();
    }

    /**
     * The backing moves by scrollY modulo the 16-pixel tile rather than by scrollY itself, and
     * rows run from one tile above to one tile below the viewport so no gap shows at either edge.
     * For scrollY 37, floorMod gives 5 and every tile shifts up 5 pixels.
     */
    private void renderTiledBackground(class_332 context, int viewportLeft, int viewportTop, int backgroundOffsetY) {
        int tile = 16;
        for (int x = 0; x < VIEWPORT_WIDTH; x += tile) {
            for (int y = -tile; y < VIEWPORT_HEIGHT + tile; y += tile) {
                int drawY = viewportTop + y - Math.floorMod(backgroundOffsetY, tile);
                context.method_25291(BACKGROUND_TEXTURE, viewportLeft + x, drawY, 0, 0.0F, 0.0F, tile, tile, tile, tile);
            }
        }
    }

    /**
     * Each connection becomes three 2-pixel bars: down from the parent card's bottom centre,
     * across 10 pixels below it, and down to the child's top centre. The crossbar therefore sits
     * 10 pixels into the 28-pixel ENTRY_SPACING_Y gap between levels.
     */
    private void renderLines(class_332 context, int viewportLeft, int viewportTop) {
        for (Connection connection : this.connections) {
            int parentCenterX = viewportLeft + connection.parent().x() + ENTRY_WIDTH / 2;
            int parentBottomY = viewportTop + connection.parent().y() - (int) this.scrollY + NODE_HEIGHT;
            int childCenterX = viewportLeft + connection.child().x() + ENTRY_WIDTH / 2;
            int childTopY = viewportTop + connection.child().y() - (int) this.scrollY;
            int midY = parentBottomY + 10;
            int lineColor = 0xFFE6E6E6;

            context.method_25294(parentCenterX - 1, parentBottomY, parentCenterX + 1, midY, lineColor);
            context.method_25294(Math.min(parentCenterX, childCenterX), midY - 1, Math.max(parentCenterX, childCenterX), midY + 1, lineColor);
            context.method_25294(childCenterX - 1, midY, childCenterX + 1, childTopY, lineColor);
        }
    }

    /**
     * Cards wholly above or below the viewport are skipped before drawing or hover testing. The
     * hover test spans the full NODE_HEIGHT, so the equipment rows count, and where cards overlap
     * the pointer the later card in the list wins by overwriting hoveredTooltip.
     */
    private void renderNodes(class_332 context, int viewportLeft, int viewportTop, int mouseX, int mouseY) {
        for (LayoutNode node : this.nodes) {
            int drawX = viewportLeft + node.x();
            int drawY = viewportTop + node.y() - (int) this.scrollY;
            if (drawY + NODE_HEIGHT < viewportTop || drawY > viewportTop + VIEWPORT_HEIGHT) {
                continue;
            }
            context.method_25291(ENTRY_TEXTURE, drawX, drawY, 0, 0.0F, 0.0F, ENTRY_WIDTH, ENTRY_HEIGHT, ENTRY_WIDTH, ENTRY_HEIGHT);

            TroopPreviewFactory.TroopPreview preview = node.preview();
            if (preview != null) {
                renderTroopPreview(context, drawX, drawY, mouseX, mouseY, preview);
            }

            // Slots are drawn even when there is no preview; renderEquipmentRows then passes
            // class_1799.field_8037 for every slot.
            renderEquipmentRows(context, drawX, drawY, preview);

            if (isWithin(mouseX, mouseY, drawX, drawY, ENTRY_WIDTH, NODE_HEIGHT)) {
                this.hoveredTooltip = createTooltip(node.definition());
            }
        }
    }

    /**
     * Each requirement is a label plus a met flag; the label is an empty string when the
     * definition has no such requirement, which drawTroopTooltip treats as no line. The flags are
     * checked against the current selections read from CharacterSelectionClientState.
     */
    private TroopTooltip createTooltip(DynamicTroopDefinition definition) {
        return new TroopTooltip(definition.displayName(), definition.tier(), TroopStatResolver.baseHealth(definition),
                TroopStatResolver.totalArmor(definition), TroopStatResolver.totalDamage(definition),
                TroopStatResolver.speedVsPlayer(definition),
                definition.hasReputationRequirement() ? definition.reputationRequirementLabel() : "",
                definition.meetsReputationRequirement(CharacterSelectionClientState.getReputationTitle()),
                definition.hasReligionRequirement() ? definition.religionRequirementLabel() : "",
                definition.meetsReligionRequirement(CharacterSelectionClientState.getSelectedReligionId()),
                definition.hasDisallowedHireKingdoms() ? definition.disallowedHireKingdomsLabel() : "",
                definition.canBeHiredByKingdom(CharacterSelectionClientState.getSelectedKingdomId()),
                definition.hasHouseRequirement() ? definition.houseRequirementLabel() : "",
                definition.meetsHouseRequirement(CharacterSelectionClientState.getSelectedOptionId()));
    }

    /**
     * lines feeds only the width measurement and repeats the formatting used when drawing, so the
     * two must change together. Width is the widest text plus 28; height is 14 for the name, 12
     * per stat and shown requirement, and 6 padding, so one requirement gives 14 + 48 + 12 + 6 =
     * 80. The box sits 12 pixels down and right of the pointer, pulled back to keep 8 pixels from
     * the right and bottom screen edges.
     */
    private void drawTroopTooltip(class_332 context, int mouseX, int mouseY, TroopTooltip tooltip) {
        List<String> lines = List.of(
                formatStat(tooltip.health()),
                formatStat(tooltip.armor()),
                formatStat(tooltip.damage()),
                String.format(Locale.ROOT, "%.2fx", tooltip.speed())
        );
        int textWidth = this.field_22793.method_1727(tooltip.name());
        for (String line : lines) {
            textWidth = Math.max(textWidth, this.field_22793.method_1727(line));
        }
        boolean hasRequirement = !tooltip.requirementLabel().isBlank();
        boolean hasReligionRequirement = !tooltip.religionRequirementLabel().isBlank();
        boolean hasKingdomRestriction = !tooltip.kingdomRestrictionLabel().isBlank();
        boolean hasHouseRequirement = !tooltip.houseRequirementLabel().isBlank();
        if (hasRequirement) {
            textWidth = Math.max(textWidth, this.field_22793.method_1727(tooltip.requirementLabel()));
        }
        if (hasReligionRequirement) {
            textWidth = Math.max(textWidth, this.field_22793.method_1727(tooltip.religionRequirementLabel()));
        }
        if (hasKingdomRestriction) {
            textWidth = Math.max(textWidth, this.field_22793.method_1727(tooltip.kingdomRestrictionLabel()));
        }
        if (hasHouseRequirement) {
            textWidth = Math.max(textWidth, this.field_22793.method_1727(tooltip.houseRequirementLabel()));
        }

        int width = textWidth + 28;
        int height = 14 + lines.size() * 12 + (hasRequirement ? 12 : 0) + (hasReligionRequirement ? 12 : 0)
                + (hasKingdomRestriction ? 12 : 0) + (hasHouseRequirement ? 12 : 0) + 6;
        int x = Math.min(mouseX + 12, this.field_22789 - width - 8);
        int y = Math.min(mouseY + 12, this.field_22790 - height - 8);

        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 500.0F);
        context.method_25294(x, y, x + width, y + height, 0xF0100010);
        context.method_49601(x, y, width, height, 0xFF505050);
        context.method_25303(this.field_22793, tooltip.name(), x + 6, y + 5, 0xFFFFFFFF);

        // Stat rows start 18 pixels below the box top, under the name at 5, and each later row,
        // including every shown requirement, is 12 lower, matching the height computed above.
        int lineY = y + 18;
        drawStatLine(context, x + 6, lineY, HEART_ICON, class_1799.field_8037, formatStat(tooltip.health()));
        lineY += 12;
        drawStatLine(context, x + 6, lineY, ARMOR_ICON, class_1799.field_8037, formatStat(tooltip.armor()));
        lineY += 12;
        drawStatLine(context, x + 6, lineY, null, new class_1799(class_1802.field_8371), formatStat(tooltip.damage()));
        lineY += 12;
        drawStatLine(context, x + 6, lineY, SPEED_ICON, class_1799.field_8037, String.format(Locale.ROOT, "%.2fx", tooltip.speed()));
        // A requirement label takes one colour when its flag is true and another when false.
        if (hasRequirement) {
            lineY += 12;
            context.method_25303(this.field_22793, tooltip.requirementLabel(), x + 6, lineY + 1, tooltip.requirementMet() ? 0xFFFFFFFF : 0xFFFFA0A0);
        }
        if (hasReligionRequirement) {
            lineY += 12;
            context.method_25303(this.field_22793, tooltip.religionRequirementLabel(), x + 6, lineY + 1, tooltip.religionRequirementMet() ? 0xFFFFFFFF : 0xFFFFA0A0);
        }
        if (hasKingdomRestriction) {
            lineY += 12;
            context.method_25303(this.field_22793, tooltip.kingdomRestrictionLabel(), x + 6, lineY + 1, tooltip.kingdomRestrictionMet() ? 0xFFFFFFFF : 0xFFFFA0A0);
        }
        if (hasHouseRequirement) {
            lineY += 12;
            context.method_25303(this.field_22793, tooltip.houseRequirementLabel(), x + 6, lineY + 1, tooltip.houseRequirementMet() ? 0xFFFFFFFF : 0xFFFFA0A0);
        }
        context.method_51448().method_22909();
    }

    /**
     * A stack wins over the texture; a texture path starting with "hud/" goes through method_52706
     * at 9 by 9, any other through method_25291 with 9, 9, 18, 18, and the text starts 13 pixels
     * to the right. The damage line passes a null texture with a stack from class_1802.field_8371,
     * so its icon comes from the stack branch; the other lines pass class_1799.field_8037 and
     * reach the texture branch only when method_7960 is true for it.
     */
    private void drawStatLine(class_332 context, int x, int y, @Nullable class_2960 texture, class_1799 stack, String text) {
        if (!stack.method_7960()) {
            context.method_51427(stack, x, y - 3);
        } else if (texture != null) {
            if (texture.method_12832().startsWith("hud/")) {
                context.method_52706(texture, x, y, 9, 9);
            } else {
                context.method_25291(texture, x, y, 0, 0.0F, 0.0F, 9, 9, 18, 18);
            }
        }
        context.method_25303(this.field_22793, text, x + 13, y + 1, 0xFFFFFFFF);
    }

    /**
     * Values within 0.05 of a whole number print as that integer, others with one decimal: 19.96
     * gives "20", 20.5 gives "20.5". Locale.ROOT keeps the decimal point the same in every user
     * locale.
     */
    private String formatStat(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.05D) {
            return Integer.toString((int) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Four armor slots in one row and two hand slots below, each row centred on the 64-pixel card.
     * The armor row is 4 * 16 + 3 * 2 = 70 pixels, wider than the card, so it starts at x - 3; the
     * hand row is 34 pixels wide and starts at x + 15.
     */
    private void renderEquipmentRows(class_332 context, int x, int y, @Nullable TroopPreviewFactory.TroopPreview preview) {
        int armorRowWidth = 4 * SLOT_SIZE + 3 * SLOT_GAP;
        int armorStartX = x + (ENTRY_WIDTH - armorRowWidth) / 2;
        class_1304[] armorSlots = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
        for (int index = 0; index < armorSlots.length; index++) {
            renderSlot(context, armorStartX + index * (SLOT_SIZE + SLOT_GAP), y + ARMOR_ROW_Y,
                    preview != null ? preview.equipmentEntity().method_6118(armorSlots[index]) : class_1799.field_8037);
        }

        int handRowWidth = 2 * SLOT_SIZE + SLOT_ROW_GAP;
        int handStartX = x + (ENTRY_WIDTH - handRowWidth) / 2;
        renderSlot(context, handStartX, y + HAND_ROW_Y,
                preview != null ? preview.equipmentEntity().method_6118(class_1304.field_6173) : class_1799.field_8037);
        renderSlot(context, handStartX + SLOT_SIZE + SLOT_ROW_GAP, y + HAND_ROW_Y,
                preview != null ? preview.equipmentEntity().method_6118(class_1304.field_6171) : class_1799.field_8037);
    }

    /**
     * The slot texture is always drawn; the item goes on top only when method_7960 is false for
     * the stack.
     */
    private void renderSlot(class_332 context, int x, int y, class_1799 stack) {
        context.method_25291(SLOT_TEXTURE, x, y, 0, 0.0F, 0.0F, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
        if (!stack.method_7960()) {
            context.method_51427(stack, x, y);
        }
    }

    /**
     * With a mount, the mount is drawn first in a box low on the card at size 22, then the rider
     * in a narrower, higher box at size 20; without one, the troop alone gets a wider box at size
     * 28. Sizes are scaled by scaleMultiplier and rounded, so a multiplier of 1.5 turns 28 into
     * 42.
     */
    private void renderTroopPreview(class_332 context, int drawX, int drawY, int mouseX, int mouseY,
                                    TroopPreviewFactory.TroopPreview preview) {
        if (preview.mountEntity() != null) {
            int horseLeft = drawX + 4;
            int horseTop = drawY + 30;
            int horseRight = drawX + ENTRY_WIDTH - 4;
            int horseBottom = drawY + ENTRY_HEIGHT - 6;
            class_490.method_2486(context, horseLeft, horseTop, horseRight, horseBottom,
                    Math.round(22.0F * preview.scaleMultiplier()), 0.0F, mouseX, mouseY, preview.mountEntity());
            class_490.method_2486(context, drawX + 13, drawY + 18, drawX + ENTRY_WIDTH - 13, drawY + ENTRY_HEIGHT - 28,
                    Math.round(20.0F * preview.scaleMultiplier()), 0.0F, mouseX, mouseY, preview.renderEntity());
        } else {
            class_490.method_2486(context, drawX + 7, drawY + 24, drawX + ENTRY_WIDTH - 7, drawY + ENTRY_HEIGHT - 8,
                    Math.round(28.0F * preview.scaleMultiplier()), 0.0F, mouseX, mouseY, preview.renderEntity());
        }
    }

    /**
     * Lays the tree out from its root, not from the selected troop, so the whole line it belongs
     * to is shown. startX centres the tree; a tree wider than 456 starts at 0 and runs past the
     * right viewport edge. contentHeight becomes the lowest card bottom, for example 164 + 136 =
     * 300 with two levels.
     */
    private void buildLayout() {
        this.nodes.clear();
        this.connections.clear();

        DynamicTroopDefinition selected = DynamicTroopRegistry.get(this.troopId);
        if (selected == null) {
            this.contentHeight = 0;
            return;
        }

        DynamicTroopDefinition root = findRoot(selected);
        TreeModel rootModel = buildModel(root, new HashSet<>());
        if (rootModel == null) {
            this.contentHeight = 0;
            return;
        }

        int treeWidth = rootModel.subtreeWidth();
        int startX = Math.max(0, (VIEWPORT_WIDTH - treeWidth) / 2);
        layoutModel(rootModel, startX, 0);

        int maxBottom = 0;
        for (LayoutNode node : this.nodes) {
            maxBottom = Math.max(maxBottom, node.y() + NODE_HEIGHT);
        }
        this.contentHeight = maxBottom;
    }

    @Nullable
    private TreeModel buildModel(DynamicTroopDefinition definition, Set<class_2960> visited) {
        if (definition == null || !visited.add(definition.id())) {
            return null;
        }

        List<TreeModel> children = new ArrayList<>();
        for (class_2960 targetId : definition.upgradeTargets()) {
            DynamicTroopDefinition childDefinition = DynamicTroopRegistry.get(targetId);
            TreeModel child = buildModel(childDefinition, visited);
            if (child != null) {
                children.add(child);
            }
        }

        int subtreeWidth;
        if (children.isEmpty()) {
            subtreeWidth = ENTRY_WIDTH;
        } else {
            int totalChildrenWidth = 0;
            for (int index = 0; index < children.size(); index++) {
                if (index > 0) {
                    totalChildrenWidth += ENTRY_SPACING_X;
                }
                totalChildrenWidth += children.get(index).subtreeWidth();
            }
            subtreeWidth = Math.max(ENTRY_WIDTH, totalChildrenWidth);
        }

        return new TreeModel(definition, children, subtreeWidth);
    }

    /**
     * Centres the card in its subtree span at y = depth * 164, then places the children left to
     * right as a group centred in the same span, recursing into each. For a 152-wide root at
     * startX 152, the card sits at x 196 and its two leaf children at 152 and 240. Nodes are added
     * in pre-order, which is the order renderNodes draws and hover-tests them.
     */
    private void layoutModel(TreeModel model, int subtreeLeft, int depth) {
        int y = depth * (NODE_HEIGHT + ENTRY_SPACING_Y);
        int nodeX = subtreeLeft + (model.subtreeWidth() - ENTRY_WIDTH) / 2;
        LayoutNode layoutNode = new LayoutNode(model.definition(), nodeX, y, TroopPreviewFactory.createPreview(model.definition()));
        this.nodes.add(layoutNode);

        if (model.children().isEmpty()) {
            return;
        }

        int childrenTotalWidth = 0;
        for (int index = 0; index < model.children().size(); index++) {
            if (index > 0) {
                childrenTotalWidth += ENTRY_SPACING_X;
            }
            childrenTotalWidth += model.children().get(index).subtreeWidth();
        }

        int childLeft = subtreeLeft + (model.subtreeWidth() - childrenTotalWidth) / 2;
        for (TreeModel child : model.children()) {
            int childNodeX = childLeft + (child.subtreeWidth() - ENTRY_WIDTH) / 2;
            // The connection's child is a separate LayoutNode with a null preview but the same x
            // and y the recursive call gives the real child node, and renderLines reads only
            // those.
            LayoutNode placeholderChild = new LayoutNode(child.definition(), childNodeX, (depth + 1) * (NODE_HEIGHT + ENTRY_SPACING_Y), null);
            this.connections.add(new Connection(layoutNode, placeholderChild));
            layoutModel(child, childLeft, depth + 1);
            childLeft += child.subtreeWidth() + ENTRY_SPACING_X;
        }
    }

    /**
     * Walks up through the first parent found each time. This loop ends when findParent returns
     * null or when a parent was already visited, so an upgrade cycle inside a kingdom stops it.
     */
    private DynamicTroopDefinition findRoot(DynamicTroopDefinition definition) {
        DynamicTroopDefinition current = definition;
        Set<class_2960> visited = new HashSet<>();
        visited.add(current.id());
        while (true) {
            DynamicTroopDefinition parent = findParent(current);
            if (parent == null || !visited.add(parent.id())) {
                return current;
            }
            current = parent;
        }
    }

    @Nullable
    private DynamicTroopDefinition findParent(DynamicTroopDefinition child) {
        // Searches only troops of the same kingdom and returns the first whose upgradeTargets
        // contains the child, so with several parents the order getByKingdom returns decides.
        for (DynamicTroopDefinition candidate : DynamicTroopRegistry.getByKingdom(child.kingdomId())) {
            if (candidate.upgradeTargets().contains(child.id())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Uses the same centring as the render method, so wheel and drag start only over the visible
     * viewport rectangle.
     */
    private boolean isWithinViewport(double mouseX, double mouseY) {
        int left = (this.field_22789 - UI_WIDTH) / 2 + VIEWPORT_X;
        int top = (this.field_22790 - UI_HEIGHT) / 2 + VIEWPORT_Y;
        return mouseX >= left && mouseX < left + VIEWPORT_WIDTH && mouseY >= top && mouseY < top + VIEWPORT_HEIGHT;
    }

    private boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * The upper bound is never negative: content no taller than the viewport, including
     * contentHeight 0, pins scrollY to 0. For contentHeight 300 the range is 0 to 36.
     */
    private void clampScroll() {
        int maxScroll = Math.max(0, this.contentHeight - VIEWPORT_HEIGHT);
        this.scrollY = Math.max(0.0, Math.min(this.scrollY, maxScroll));
    }

    /**
     * subtreeWidth is at least ENTRY_WIDTH and includes the ENTRY_SPACING_X gaps between children.
     */
    @Environment(EnvType.CLIENT)
    private record TreeModel(DynamicTroopDefinition definition, List<TreeModel> children, int subtreeWidth) {
    }

    /**
     * x and y are content coordinates from the viewport's top-left before scrolling; preview is
     * null for the copies used as connection ends.
     */
    @Environment(EnvType.CLIENT)
    private record LayoutNode(DynamicTroopDefinition definition, int x, int y, @Nullable TroopPreviewFactory.TroopPreview preview) {
        @Nullable
        public TroopPreviewFactory.TroopPreview preview() {
            return preview;
        }
    }

    @Environment(EnvType.CLIENT)
    private record Connection(LayoutNode parent, LayoutNode child) {
    }

    /**
     * Built by createTooltip on each frame in which the pointer is over a card.
     */
    @Environment(EnvType.CLIENT)
    private record TroopTooltip(String name, int tier, double health, double armor, double damage, double speed,
                                String requirementLabel, boolean requirementMet,
                                String religionRequirementLabel, boolean religionRequirementMet,
                                String kingdomRestrictionLabel, boolean kingdomRestrictionMet,
                                String houseRequirementLabel, boolean houseRequirementMet) {
    }
}
