/*
 * Shows a client-side house browser with three nested views: a grid of house sigils for the
 * current region tab, a scrollable member list for one chosen house, and a detail view for one
 * chosen member with a 3D preview, family lines and skill rows. Three fields drive every render
 * and click branch: tab picks which houses the grid lists, selectedHouse swaps the grid for the
 * member list, and selectedMember swaps the list for the detail view. House and member lists are
 * rebuilt from client-side synced state on each call, and only the NPC preview entity is cached.
 * Drawing and hit-testing share the same position helpers, so the two stay aligned.
 */
package trep.got.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_742;

import trep.got.character.CharacterSelectionOption;
import trep.got.character.NpcAppearanceProfile;
import trep.got.client.character.CharacterPreviewSkinResolver;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.gui.PartyMenuPanelRenderer;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.house.PlayerSigilTextureManager;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.util.ClientTextureHelper;
import trep.got.network.CastleMapPayload;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.network.RequestSummonMarriedNpcPayload;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotKingdoms;
import trep.got.skill.SkillAttributeType;

@Environment(EnvType.CLIENT)
public final class HouseScreen extends class_437 {
    private static final class_2960 BACKGROUND = class_2960.method_60655("agob", "textures/ui/house_screen.png");
    private static final class_2960 KINGDOM_SLOT = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_slot.png");
    private static final class_2960 KINGDOM_SLOT_ACTIVE = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_slot_active.png");
    private static final class_2960 KINGDOM_TOGGLE = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_toggle.png");
    private static final class_2960 KINGDOM_TOGGLE_HOVER = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_toggle_hover.png");
    private static final class_2960 CHARACTER_SELECTION = class_2960.method_60655("agob", "textures/ui/character_selection.png");
    private static final class_2960 BLANK_SIGIL = class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png");
    private static final class_2960 ROLE_BADGE_BACKGROUND = class_2960.method_60655("agob", "textures/ui/badge_background.png");
    private static final class_2960 ROLE_MARRIAGE_ICON = class_2960.method_60655("agob", "textures/ui/wedding.png");
    private static final class_2960 ROLE_KING_ICON = class_2960.method_60655("agob", "textures/ui/king.png");
    private static final class_2960 ROLE_DNA_ICON = class_2960.method_60655("agob", "textures/ui/dna.png");
    private static final class_2960 ROLE_HOUSE_LEADER_ICON = class_2960.method_60655("agob", "textures/ui/leader.png");
    /**
     * Reuses the vanilla mob effect icons on the summon button: speed when the summon is ready and
     * slowness while it is on cooldown.
     */
    private static final class_2960 SPEED_ICON = class_2960.method_60655("minecraft", "textures/mob_effect/speed.png");
    private static final class_2960 SLOWNESS_ICON = class_2960.method_60655("minecraft", "textures/mob_effect/slowness.png");

    /**
     * Panel size. The background is drawn 1:1 at this size and the panel is centred on screen by
     * uiX and uiY.
     */
    private static final int UI_WIDTH = 176;
    private static final int UI_HEIGHT = 144;
    private static final int SLOT_SIZE = 20;
    private static final int SLOT_GAP = 4;
    private static final int HOUSE_GRID_COLUMNS = 6;
    private static final int HOUSE_GRID_ROWS = 3;
    /**
     * With 6 columns the grid is 6*20 + 5*4 = 140 px wide, and with 3 rows it is 3*20 + 2*4 = 68
     * px tall (HOUSE_GRID_HEIGHT). These sizes bound the clip area and the scroll hit area.
     */
    private static final int HOUSE_GRID_WIDTH = SLOT_SIZE * HOUSE_GRID_COLUMNS + SLOT_GAP * (HOUSE_GRID_COLUMNS - 1);
    private static final int HOUSE_GRID_HEIGHT = SLOT_SIZE * HOUSE_GRID_ROWS + SLOT_GAP * (HOUSE_GRID_ROWS - 1);
    private static final int HOUSE_ICON_SIZE = 12;
    private static final int DETAIL_SIGIL_SIZE = 42;
    private static final int TOGGLE_WIDTH = 64;
    private static final int TOGGLE_HEIGHT = 32;
    private static final int ENTRY_WIDTH = 96;
    private static final int ENTRY_HEIGHT = 16;
    private static final int ENTRY_GAP = 3;
    /**
     * Number of member rows that fit in the viewport. It sets memberViewportHeight to 3*16 + 2*3 =
     * 54 px, and the scrollbar appears only when the list holds more rows than this.
     */
    private static final int ENTRY_VISIBLE_COUNT = 3;
    private static final int ENTRY_HOVER = 0x448FC7FF;
    private static final int ENTRY_ICON_SIZE = 9;
    private static final int ENTRY_ICON_GAP = 4;
    private static final int ENTRY_ROLE_BADGE_SIZE = 15;
    private static final int ENTRY_ROLE_ICON_SIZE = 9;
    private static final int ENTRY_ROLE_ICON_GAP = 2;
    private static final int ENTRY_ROLE_ICON_SPACING = 3;
    /**
     * How far a role badge sticks out above or below its row, used to widen the clip area. With a
     * 15 px badge in a 16 px row, (15 - 16 + 1) / 2 = 0, so no extra margin applies. Math.max
     * keeps the value from going negative.
     */
    private static final int ENTRY_ROLE_BADGE_VERTICAL_OVERFLOW = Math.max(0, (ENTRY_ROLE_BADGE_SIZE - ENTRY_HEIGHT + 1) / 2);
    /**
     * The button graphics are sampled from a 256x256 atlas. CONFIRM_U and CONFIRM_V select the
     * normal 64x16 button, and CONFIRM_HOVER_V selects the hovered variant 16 px above it.
     */
    private static final int BUTTON_ATLAS_SIZE = 256;
    private static final int CONFIRM_U = 16;
    private static final int CONFIRM_V = 160;
    private static final int CONFIRM_HOVER_V = 144;
    private static final int CONFIRM_WIDTH = 64;
    private static final int CONFIRM_HEIGHT = 16;
    private static final int TEXT_COLOR = 0xFFE9DEC2;
    private static final int HOVER_TEXT_COLOR = 0xFFF0D35A;
    private static final int STAT_ICON_SOURCE_SIZE = 16;
    private static final int STAT_ICON_DRAW_SIZE = 10;
    private static final int STAT_ICON_GAP = 3;
    private static final int STAT_LINE_HEIGHT = 12;
    /**
     * Shrinks each stat row to 0.625 of normal size. The icon size and the text offset in
     * drawAttributeRows are multiplied by the same factor so they stay aligned.
     */
    private static final float STAT_TEXT_SCALE = 0.625F;
    /**
     * Colour of a skill maximum greater than 100, shown in drawAttributeRows.
     */
    private static final int BOOSTED_CAP_TEXT_COLOR = 0xA6F08C;
    private static final int SUMMON_ICON_SIZE = 8;
    private static final int SUMMON_ICON_GAP = 3;

    /**
     * The region tab whose houses the grid lists. The toggle cycles it and clears every selection
     * and scroll position.
     */
    private RegionTab tab = RegionTab.WESTEROS;
    /**
     * Null means the house grid is shown. Non-null means the member list or the member detail view
     * is shown.
     */
    private HouseEntry selectedHouse;
    /**
     * Non-null only while selectedHouse is set, because render clears it otherwise. While set, the
     * back button is replaced by the return and summon buttons.
     */
    private MemberEntry selectedMember;
    /**
     * First visible grid row, kept between 0 and maxHouseScrollRow by the scroll handler. Index
     * row*6 is the top-left slot.
     */
    private int houseScrollRow;
    /**
     * Pixel offset into the member list, clamped between 0 and maxMemberScroll before each draw
     * and click.
     */
    private double memberScrollOffset;
    private boolean memberScrollbarDragging;
    /**
     * Distance from the thumb top to the cursor at the moment of grabbing. Keeping it while
     * dragging stops the thumb from jumping so its top sits under the cursor.
     */
    private double memberScrollbarDragOffset;

    /**
     * Cache key for previewEntity, built from house and appearance fields. Both are reset by
     * clearSelectedMember so the next member gets a fresh entity.
     */
    private String previewKey = "";
    private class_742 previewEntity;
    /**
     * Reset at the start of each frame and set by drawRoleIcons when a badge is hovered. It is
     * drawn last so the tooltip sits above everything else.
     */
    private class_2561 hoveredRoleTooltip;

    public HouseScreen() {
        super(class_2561.method_43470("House"));
    }

    public static void open() {
        // Always installs a new instance, so tab, selections and scroll positions start fresh on
        // each open.
        class_310.method_1551().method_1507(new HouseScreen());
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    @Override
    protected void method_57734(float delta) {
        // Skip the default blurred backdrop.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Cleared before drawing, so a tooltip appears only if a badge is under the cursor in this
        // frame.
        hoveredRoleTooltip = null;
        super.method_25420(context, mouseX, mouseY, delta);
        int uiX = uiX();
        int uiY = uiY();

        // A member is meaningful only inside a selected house. Clearing here also drops the cached
        // preview.
        if (selectedHouse == null && selectedMember != null) {
            clearSelectedMember();
        }

        context.method_25291(BACKGROUND, uiX, uiY, 0, 0.0F, 0.0F, UI_WIDTH, UI_HEIGHT, UI_WIDTH, UI_HEIGHT);
        // The region toggle is only relevant on the grid, and the click handler checks the same
        // condition.
        if (selectedHouse == null) {
            drawToggle(context, mouseX, mouseY, uiX, uiY);
        }

        if (selectedHouse == null) {
            drawHouseGrid(context, mouseX, mouseY, uiX, uiY);
        } else {
            drawHouseDetails(context, mouseX, mouseY, uiX, uiY);
        }

        // Called in every view, but drawBackButton returns early in the member detail view, where
        // the return button takes its place.
        drawBackButton(context, mouseX, mouseY, uiX, uiY);
        if (hoveredRoleTooltip != null) {
            context.method_51438(this.field_22793, hoveredRoleTooltip, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        int uiX = uiX();
        int uiY = uiY();

        // Switching tabs changes which houses exist, so selection, the grid row and the member
        // scroll are all reset. Otherwise an old scroll row could point past the new list.
        if (selectedHouse == null && isWithin(mouseX, mouseY, toggleX(uiX), toggleY(uiY), TOGGLE_WIDTH, TOGGLE_HEIGHT)) {
            tab = tab.next();
            selectedHouse = null;
            clearSelectedMember();
            houseScrollRow = 0;
            memberScrollOffset = 0.0D;
            memberScrollbarDragging = false;
            return true;
        }

        // The return button exists only in the detail view. It goes back to the member list and
        // keeps the list's scroll offset.
        if (selectedMember != null && isWithin(mouseX, mouseY, returnButtonX(), returnButtonY(uiY), CONFIRM_WIDTH, CONFIRM_HEIGHT)) {
            clearSelectedMember();
            return true;
        }

        if (canShowSummonButton() && isWithin(mouseX, mouseY, summonButtonX(), returnButtonY(uiY), CONFIRM_WIDTH, CONFIRM_HEIGHT)) {
            // A click on a button that is cooling down is still consumed but sends nothing. The
            // empty id branch cannot be reached here, because canShowSummonButton requires a
            // selected member.
            if (!isSummonOnCooldown()) {
                ClientPlayNetworking.send(new RequestSummonMarriedNpcPayload(selectedMember == null ? "" : selectedMember.entryId()));
            }
            return true;
        }

        // The back button is active in the grid and list views. From the list it returns to the
        // grid, and from the grid it leaves for the main hub screen.
        if (selectedMember == null && isWithin(mouseX, mouseY, backButtonX(uiX), backButtonY(uiY), CONFIRM_WIDTH, CONFIRM_HEIGHT)) {
            if (selectedHouse != null) {
                selectedHouse = null;
                clearSelectedMember();
                memberScrollOffset = 0.0D;
                memberScrollbarDragging = false;
            } else {
                MainHubScreen.open();
            }
            return true;
        }

        if (selectedHouse != null && selectedMember == null) {
            List<MemberEntry> entries = memberEntries(selectedHouse);
            // The list is rebuilt and clamped before hit-testing, so the scrollbar geometry
            // matches what was last drawn even if synced data has changed.
            clampMemberScroll(entries);
            if (needsMemberScrollbar(entries)) {
                ScrollbarMetrics scrollbar = memberScrollbarMetrics(uiX, uiY, entries);
                if (isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.y(), scrollbar.width(), scrollbar.height())) {
                    // Grabbing the thumb starts a drag that keeps the grab offset. Clicking
                    // elsewhere on the track jumps the view so the thumb centres on the cursor.
                    if (isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.thumbY(), scrollbar.width(), scrollbar.thumbHeight())) {
                        memberScrollbarDragging = true;
                        memberScrollbarDragOffset = mouseY - scrollbar.thumbY();
                    } else {
                        setMemberScrollFromThumbCenter(entries, mouseY, scrollbar.y(), scrollbar.thumbHeight());
                    }
                    return true;
                }
            }

            MemberEntry clickedMember = memberAt(mouseX, mouseY, entries, uiX, uiY);
            if (clickedMember != null) {
                selectedMember = clickedMember;
                memberScrollbarDragging = false;
                return true;
            }
        }

        if (selectedHouse == null) {
            HouseEntry clicked = houseAt(mouseX, mouseY, houseEntries(), uiX, uiY);
            if (clicked != null) {
                selectedHouse = clicked;
                clearSelectedMember();
                memberScrollOffset = 0.0D;
                memberScrollbarDragging = false;
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (memberScrollbarDragging && selectedHouse != null) {
            List<MemberEntry> entries = memberEntries(selectedHouse);
            if (!needsMemberScrollbar(entries)) {
                memberScrollbarDragging = false;
                return false;
            }
            ScrollbarMetrics scrollbar = memberScrollbarMetrics(uiX(), uiY(), entries);
            // The thumb top follows the cursor minus the grab offset, and
            // setMemberScrollFromThumbY turns that position back into a pixel offset.
            setMemberScrollFromThumbY(entries, mouseY - memberScrollbarDragOffset, scrollbar.y(), scrollbar.thumbHeight());
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Any button release ends a drag, even one that started with a different button.
        memberScrollbarDragging = false;
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int uiX = uiX();
        int uiY = uiY();
        if (selectedHouse == null && isWithin(mouseX, mouseY, gridX(uiX), gridY(uiY), HOUSE_GRID_WIDTH, HOUSE_GRID_HEIGHT)) {
            int maxRow = maxHouseScrollRow(houseEntries());
            houseScrollRow = class_3532.method_15340(houseScrollRow - (int) Math.signum(verticalAmount), 0, maxRow);
            return true;
        }
        // The hit width includes the 9 px scrollbar strip when a scrollbar is shown, so the wheel
        // works over the bar too.
        if (selectedHouse != null && isWithin(mouseX, mouseY, memberX(uiX), memberY(uiY), memberScrollHitWidth(memberEntries(selectedHouse)), memberViewportHeight())) {
            if (selectedMember != null) {
                // In the detail view the list is hidden, so the wheel is left unconsumed.
                return false;
            }
            List<MemberEntry> entries = memberEntries(selectedHouse);
            if (!needsMemberScrollbar(entries)) {
                memberScrollbarDragging = false;
                memberScrollOffset = 0.0D;
                return false;
            }
            // One notch moves the list by one row pitch of 19 px. For example, amount -1 from
            // offset 0 gives 19, clamped to maxMemberScroll.
            memberScrollOffset = class_3532.method_15350(memberScrollOffset - verticalAmount * (ENTRY_HEIGHT + ENTRY_GAP), 0.0D, maxMemberScroll(entries));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void drawToggle(class_332 context, int mouseX, int mouseY, int uiX, int uiY) {
        // Draws the toggle with its hover texture and centres the tab label inside it. The
        // vertical offset is (32 - font height) / 2.
        int x = toggleX(uiX);
        int y = toggleY(uiY);
        boolean hovered = isWithin(mouseX, mouseY, x, y, TOGGLE_WIDTH, TOGGLE_HEIGHT);
        context.method_25290(hovered ? KINGDOM_TOGGLE_HOVER : KINGDOM_TOGGLE, x, y, 0.0F, 0.0F, TOGGLE_WIDTH, TOGGLE_HEIGHT, TOGGLE_WIDTH, TOGGLE_HEIGHT);
        context.method_27534(this.field_22793, class_2561.method_43470(tab.label()), x + TOGGLE_WIDTH / 2, y + (TOGGLE_HEIGHT - this.field_22793.field_2000) / 2, hovered ? HOVER_TEXT_COLOR : TEXT_COLOR);
    }

    private void drawHouseGrid(class_332 context, int mouseX, int mouseY, int uiX, int uiY) {
        // Draws up to 6x3 slots starting at the scroll row, so with houseScrollRow 1 the entry at
        // index 6 lands top-left. The clip rectangle hides anything outside the grid box, and the
        // loop stops once a fourth visible row would start.
        List<HouseEntry> entries = houseEntries();
        int startIndex = houseScrollRow * HOUSE_GRID_COLUMNS;
        context.method_44379(gridX(uiX), gridY(uiY), gridX(uiX) + HOUSE_GRID_WIDTH, gridY(uiY) + HOUSE_GRID_HEIGHT);
        for (int index = startIndex; index < entries.size(); index++) {
            int visibleIndex = index - startIndex;
            int row = visibleIndex / HOUSE_GRID_COLUMNS;
            if (row >= HOUSE_GRID_ROWS) {
                break;
            }
            int column = visibleIndex % HOUSE_GRID_COLUMNS;
            HouseEntry house = entries.get(index);
            int x = gridX(uiX) + column * (SLOT_SIZE + SLOT_GAP);
            int y = gridY(uiY) + row * (SLOT_SIZE + SLOT_GAP);
            boolean hovered = isWithin(mouseX, mouseY, x, y, SLOT_SIZE, SLOT_SIZE);

            context.method_25290(hovered ? KINGDOM_SLOT_ACTIVE : KINGDOM_SLOT, x, y, 0.0F, 0.0F, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
            // The 12 px sigil is inset (20 - 12) / 2 = 4 px inside the 20 px slot and fitted to
            // keep its aspect ratio.
            drawFittedTexture(context, house.texture(), x + (SLOT_SIZE - HOUSE_ICON_SIZE) / 2, y + (SLOT_SIZE - HOUSE_ICON_SIZE) / 2, HOUSE_ICON_SIZE, HOUSE_ICON_SIZE);
        }
        context.method_44380();
    }

    private void drawHouseDetails(class_332 context, int mouseX, int mouseY, int uiX, int uiY) {
        // The house sigil sits at a fixed spot on the left in both the list and detail views. In
        // the detail view the member preview is drawn over the same box.
        int sigilX = uiX + 14;
        int sigilY = uiY + 40;
        drawFittedTexture(context, selectedHouse.texture(), sigilX, sigilY, DETAIL_SIGIL_SIZE, DETAIL_SIGIL_SIZE);
        if (selectedMember != null) {
            drawSelectedMemberPreview(context, mouseX, mouseY, sigilX, sigilY);
            drawScaledCenteredText(context, selectedMember.displayName(), sigilX - 4, sigilY + DETAIL_SIGIL_SIZE + 5, 50, 0.7F);
            // Attribute rows start 32 px above the list's usual top, at uiY + 8, because the
            // detail view has no member list to make room for.
            drawAttributeRows(context, selectedMember, memberX(uiX), memberY(uiY) - 32);
            drawReturnButton(context, mouseX, mouseY, uiY);
            return;
        }
        drawScaledCenteredText(context, selectedHouse.displayName(), sigilX - 4, sigilY + DETAIL_SIGIL_SIZE + 5, 50, 0.7F);

        List<MemberEntry> entries = memberEntries(selectedHouse);
        int x = memberX(uiX);
        int y = memberY(uiY);
        clampMemberScroll(entries);
        // Role badges are drawn to the left of each row, so the clip area is widened leftward by
        // the widest badge strip in the list and vertically by the badge overflow.
        context.method_44379(x - maxRoleIconDrawWidth(entries), y - ENTRY_ROLE_BADGE_VERTICAL_OVERFLOW, x + ENTRY_WIDTH, y + memberViewportHeight() + ENTRY_ROLE_BADGE_VERTICAL_OVERFLOW);
        // Rows are laid out from the top minus the floored scroll offset. A row wholly outside the
        // viewport is skipped but still advances currentY, matching the layout memberAt uses for
        // clicks.
        int currentY = y - (int) Math.floor(memberScrollOffset);
        for (MemberEntry entry : entries) {
            if (currentY + ENTRY_HEIGHT < y || currentY > y + memberViewportHeight()) {
                currentY += ENTRY_HEIGHT + ENTRY_GAP;
                continue;
            }
            boolean hovered = isWithin(mouseX, mouseY, x, currentY, ENTRY_WIDTH, ENTRY_HEIGHT);
            drawMemberEntry(context, entry, x, currentY, hovered, mouseX, mouseY);
            currentY += ENTRY_HEIGHT + ENTRY_GAP;
        }
        context.method_44380();
        // Drawn after clipping ends, because the scrollbar sits 3 px right of the rows and outside
        // the clip rectangle.
        if (needsMemberScrollbar(entries)) {
            drawMemberScrollbar(context, uiX, uiY, entries, mouseX, mouseY);
        }
    }

    private void drawMemberEntry(class_332 context, MemberEntry entry, int x, int y, boolean hovered, int mouseX, int mouseY) {
        // Badges are drawn before the row texture, to the left of x, so they never overlap the
        // name.
        drawRoleIcons(context, entry.roleIconIds(), entry.kingdomId(), x, y, mouseX, mouseY);
        context.method_25290(PartyMenuPanelRenderer.UNIT_ENTRY_TEXTURE, x, y, 0.0F, 0.0F, ENTRY_WIDTH, ENTRY_HEIGHT, ENTRY_WIDTH, ENTRY_HEIGHT);
        if (hovered) {
            context.method_25294(x, y, x + ENTRY_WIDTH, y + ENTRY_HEIGHT, ENTRY_HOVER);
        }
        int textX = x + 5;
        int textY = y + 4;
        class_2960 icon = resolveMemberSigil(entry);
        int iconY = y + (ENTRY_HEIGHT - ENTRY_ICON_SIZE) / 2;
        drawFittedTexture(context, icon, textX, iconY, ENTRY_ICON_SIZE, ENTRY_ICON_SIZE);
        textX += ENTRY_ICON_SIZE + ENTRY_ICON_GAP;

        // Width left for the name after the 5 px left pad, the 9 px sigil and its 4 px gap, and a
        // 5 px right pad: 96 - 18 - 5 = 73 px. Longer names are trimmed to fit.
        int viewportWidth = ENTRY_WIDTH - (textX - x) - 5;
        String displayName = this.field_22793.method_27523(entry.displayName(), viewportWidth);
        context.method_27535(this.field_22793, class_2561.method_43470(displayName), textX, textY, hovered ? HOVER_TEXT_COLOR : 0xFFFFFFFF);
    }

    private class_2960 resolveMemberSigil(MemberEntry entry) {
        // Uses the house id together with the member's own kingdom id. If no texture comes back,
        // the blank sigil is drawn instead.
        if (selectedHouse == null) {
            return BLANK_SIGIL;
        }
        class_2960 resolved = PlayerHouseRenderHelper.resolveTexture(selectedHouse.houseId(), entry.kingdomId());
        return resolved != null ? resolved : BLANK_SIGIL;
    }

    private void drawRoleIcons(class_332 context, List<String> roleIconIds, String kingdomId, int x, int y, int mouseX, int mouseY) {
        // Lays the badges out right-aligned so the last one ends 2 px left of the row. For
        // example, two badges span 2*15 + 3 = 33 px and begin at x - 35.
        if (roleIconIds == null || roleIconIds.isEmpty()) {
            return;
        }

        int totalWidth = roleIconIds.size() * ENTRY_ROLE_BADGE_SIZE + (roleIconIds.size() - 1) * ENTRY_ROLE_ICON_SPACING;
        int iconX = x - ENTRY_ROLE_ICON_GAP - totalWidth;
        int badgeY = y + (ENTRY_HEIGHT - ENTRY_ROLE_BADGE_SIZE) / 2;
        for (String roleIconId : roleIconIds) {
            class_2960 roleIcon = resolveRoleIcon(roleIconId);
            // An unknown id draws nothing but still advances iconX, leaving an empty gap. If
            // badges overlap the cursor, the last one hovered sets the tooltip.
            if (roleIcon != null) {
                drawFittedTexture(context, ROLE_BADGE_BACKGROUND, iconX, badgeY, ENTRY_ROLE_BADGE_SIZE, ENTRY_ROLE_BADGE_SIZE);
                int innerIconX = iconX + (ENTRY_ROLE_BADGE_SIZE - ENTRY_ROLE_ICON_SIZE) / 2;
                int innerIconY = badgeY + (ENTRY_ROLE_BADGE_SIZE - ENTRY_ROLE_ICON_SIZE) / 2;
                drawFittedTexture(context, roleIcon, innerIconX, innerIconY, ENTRY_ROLE_ICON_SIZE, ENTRY_ROLE_ICON_SIZE);
                if (isWithin(mouseX, mouseY, iconX, badgeY, ENTRY_ROLE_BADGE_SIZE, ENTRY_ROLE_BADGE_SIZE)) {
                    hoveredRoleTooltip = roleIconTooltip(roleIconId, kingdomId);
                }
            }
            iconX += ENTRY_ROLE_BADGE_SIZE + ENTRY_ROLE_ICON_SPACING;
        }
    }

    private static int maxRoleIconDrawWidth(List<MemberEntry> entries) {
        // Widest badge strip across all rows, used to widen the clip area. For three badges it is
        // 2 + 3*15 + 2*3 = 53 px. With no badges it still reserves one badge width, 17 px.
        int maxCount = 0;
        for (MemberEntry entry : entries) {
            maxCount = Math.max(maxCount, entry.roleIconIds() == null ? 0 : entry.roleIconIds().size());
        }
        if (maxCount <= 0) {
            return ENTRY_ROLE_ICON_GAP + ENTRY_ROLE_BADGE_SIZE;
        }
        return ENTRY_ROLE_ICON_GAP + maxCount * ENTRY_ROLE_BADGE_SIZE + (maxCount - 1) * ENTRY_ROLE_ICON_SPACING;
    }

    private static class_2960 resolveRoleIcon(String roleIconId) {
        // Maps the four known role ids to icons. Null and unknown ids give null, which
        // drawRoleIcons treats as "draw no badge".
        return switch (roleIconId == null ? "" : roleIconId) {
            case "king" -> ROLE_KING_ICON;
            case "married" -> ROLE_MARRIAGE_ICON;
            case "child" -> ROLE_DNA_ICON;
            case "house_leader" -> ROLE_HOUSE_LEADER_ICON;
            default -> null;
        };
    }

    private static class_2561 roleIconTooltip(String roleIconId, String kingdomId) {
        // Tooltip text for a badge. The house leader role reads "Lord Commander" only for that one
        // kingdom id. Unknown ids give empty text, but this is only reached for ids that resolved
        // to an icon.
        String text = switch (roleIconId == null ? "" : roleIconId) {
            case "king" -> "King";
            case "married" -> "Married";
            case "child" -> "Child";
            case "house_leader" -> "agob:the_nights_watch".equals(kingdomId) ? "Lord Commander" : "House Leader";
            default -> "";
        };
        return class_2561.method_43470(text);
    }

    private void drawBackButton(class_332 context, int mouseX, int mouseY, int uiX, int uiY) {
        // Hidden in the detail view, matching the selectedMember == null check in the click
        // handler.
        if (selectedMember != null) {
            return;
        }
        int x = backButtonX(uiX);
        int y = backButtonY(uiY);
        boolean hovered = isWithin(mouseX, mouseY, x, y, CONFIRM_WIDTH, CONFIRM_HEIGHT);
        drawScaledTexture(
                context,
                CHARACTER_SELECTION,
                x,
                y,
                CONFIRM_U,
                hovered ? CONFIRM_HOVER_V : CONFIRM_V,
                CONFIRM_WIDTH,
                CONFIRM_HEIGHT,
                CONFIRM_WIDTH,
                CONFIRM_HEIGHT
        );
        context.method_27534(this.field_22793, class_2561.method_43470("Back"), x + CONFIRM_WIDTH / 2, y + 4, hovered ? HOVER_TEXT_COLOR : 0xFFFFFFFF);
    }

    private void drawReturnButton(class_332 context, int mouseX, int mouseY, int uiY) {
        // Placed below the panel at uiY + UI_HEIGHT + 8 and centred on the screen width rather
        // than on uiX. The summon button shares its row to the left.
        int x = returnButtonX();
        int y = returnButtonY(uiY);
        boolean hovered = isWithin(mouseX, mouseY, x, y, CONFIRM_WIDTH, CONFIRM_HEIGHT);
        drawScaledTexture(
                context,
                CHARACTER_SELECTION,
                x,
                y,
                CONFIRM_U,
                hovered ? CONFIRM_HOVER_V : CONFIRM_V,
                CONFIRM_WIDTH,
                CONFIRM_HEIGHT,
                CONFIRM_WIDTH,
                CONFIRM_HEIGHT
        );
        context.method_27534(this.field_22793, class_2561.method_43470("Return"), x + CONFIRM_WIDTH / 2, y + 4, hovered ? HOVER_TEXT_COLOR : 0xFFFFFFFF);

        if (canShowSummonButton()) {
            drawSummonButton(context, mouseX, mouseY, y);
        }
    }

    private void drawSummonButton(class_332 context, int mouseX, int mouseY, int y) {
        // Sits 4 px left of the return button, so x = returnX - 68. The icon and label are centred
        // as one block: a 36 px label gives 8 + 3 + 36 = 47 px of content, starting (64 - 47) / 2
        // = 8 px into the button.
        int x = summonButtonX();
        boolean hovered = isWithin(mouseX, mouseY, x, y, CONFIRM_WIDTH, CONFIRM_HEIGHT);
        boolean cooldown = isSummonOnCooldown();
        drawScaledTexture(
                context,
                CHARACTER_SELECTION,
                x,
                y,
                CONFIRM_U,
                hovered ? CONFIRM_HOVER_V : CONFIRM_V,
                CONFIRM_WIDTH,
                CONFIRM_HEIGHT,
                CONFIRM_WIDTH,
                CONFIRM_HEIGHT
        );
        // While cooling down, a dark overlay, the slowness icon, a countdown label and grey text
        // replace the normal look. The click handler also refuses to send in this state.
        if (cooldown) {
            context.method_25294(x, y, x + CONFIRM_WIDTH, y + CONFIRM_HEIGHT, 0x99000000);
        }
        class_2960 icon = cooldown ? SLOWNESS_ICON : SPEED_ICON;
        String label = cooldown ? summonCooldownLabel() : "Summon";
        int textWidth = this.field_22793.method_1727(label);
        int contentWidth = SUMMON_ICON_SIZE + SUMMON_ICON_GAP + textWidth;
        int contentStart = x + (CONFIRM_WIDTH - contentWidth) / 2;
        int iconX = contentStart;
        int textX = contentStart + SUMMON_ICON_SIZE + SUMMON_ICON_GAP;
        context.method_25291(icon, iconX, y + (CONFIRM_HEIGHT - SUMMON_ICON_SIZE) / 2, 0, 0.0F, 0.0F, SUMMON_ICON_SIZE, SUMMON_ICON_SIZE, SUMMON_ICON_SIZE, SUMMON_ICON_SIZE);
        context.method_27535(this.field_22793, class_2561.method_43470(label), textX, y + 4, cooldown ? 0xFFA0A0A0 : hovered ? HOVER_TEXT_COLOR : 0xFFFFFFFF);
    }

    private HouseEntry houseAt(double mouseX, double mouseY, List<HouseEntry> entries, int uiX, int uiY) {
        // Uses the same slot geometry as drawHouseGrid, so it returns exactly the slot drawn under
        // the cursor. Past the third visible row it returns null.
        int startIndex = houseScrollRow * HOUSE_GRID_COLUMNS;
        for (int index = startIndex; index < entries.size(); index++) {
            int visibleIndex = index - startIndex;
            int row = visibleIndex / HOUSE_GRID_COLUMNS;
            if (row >= HOUSE_GRID_ROWS) {
                return null;
            }
            int column = visibleIndex % HOUSE_GRID_COLUMNS;
            int x = gridX(uiX) + column * (SLOT_SIZE + SLOT_GAP);
            int y = gridY(uiY) + row * (SLOT_SIZE + SLOT_GAP);
            if (isWithin(mouseX, mouseY, x, y, SLOT_SIZE, SLOT_SIZE)) {
                return entries.get(index);
            }
        }
        return null;
    }

    private MemberEntry memberAt(double mouseX, double mouseY, List<MemberEntry> entries, int uiX, int uiY) {
        // Uses the same layout as drawHouseDetails. The visibility test is the exact complement of
        // the draw loop's skip test, so rows that were skipped cannot be clicked.
        int x = memberX(uiX);
        int viewportY = memberY(uiY);
        int currentY = viewportY - (int) Math.floor(memberScrollOffset);
        for (MemberEntry entry : entries) {
            if (currentY + ENTRY_HEIGHT >= viewportY
                    && currentY <= viewportY + memberViewportHeight()
                    && isWithin(mouseX, mouseY, x, currentY, ENTRY_WIDTH, ENTRY_HEIGHT)) {
                return entry;
            }
            currentY += ENTRY_HEIGHT + ENTRY_GAP;
        }
        return null;
    }

    private List<HouseEntry> houseEntries() {
        // A LinkedHashMap keyed by "kingdom|house" drops duplicate houses while keeping
        // first-insertion order. The Player tab lists synced custom houses sorted by display name.
        // Every other tab lists character options filtered to that tab's region.
        Map<String, HouseEntry> entries = new LinkedHashMap<>();
        if (tab == RegionTab.PLAYER) {
            List<PlayerHouseStatePayload.Entry> customHouses = new ArrayList<>(PlayerHouseClientState.getAll());
            customHouses.sort(Comparator.comparing(PlayerHouseStatePayload.Entry::displayName));
            for (PlayerHouseStatePayload.Entry customHouse : customHouses) {
                entries.put(key(customHouse.kingdomId(), customHouse.houseId()), new HouseEntry(
                        customHouse.houseId(),
                        customHouse.kingdomId(),
                        customHouse.displayName(),
                        PlayerSigilTextureManager.getTextureId(customHouse),
                        true
                ));
            }
            // The returned list cannot be modified, so callers cannot change it.
            return List.copyOf(entries.values());
        }
        for (CharacterSelectionOption option : GotCharacterOptions.getAll()) {
            String kingdomId = option.kingdomId().toString();
            if ((tab == RegionTab.WESTEROS && !GotKingdoms.isWesterosiKingdom(kingdomId))
                    || (tab == RegionTab.ESSOS && !GotKingdoms.isEssosKingdom(kingdomId))) {
                continue;
            }
            entries.put(key(kingdomId, option.id()), new HouseEntry(
                    option.id(),
                    kingdomId,
                    option.houseDisplayName(),
                    option.texture(),
                    false
            ));
        }
        return List.copyOf(entries.values());
    }

    private List<MemberEntry> memberEntries(HouseEntry house) {
        // Non-player houses first get their synced lords, skipping blank names, and fall back to
        // castle lords only when none were synced. Synced members then follow, de-duplicated by
        // entryId.
        List<MemberEntry> entries = new ArrayList<>();
        if (!house.playerHouse()) {
            for (PlayerHouseStatePayload.HouseLordEntry lord : PlayerHouseClientState.getHouseLords(house.kingdomId(), house.houseId())) {
                if (!lord.displayName().isBlank()) {
                    // Lords have no entry id or UUID, get default appearance values, and get
                    // maximum skills of 100 each.
                    entries.add(new MemberEntry("", lord.displayName(), MemberKind.LORD, "", lord.marriedToName(), lord.locationName(), "", 0, "", lord.roleIconIds(), false, 0L, house.kingdomId(), "", 1, 1, 0, lord.skillPoints(), defaultSkillMaxPoints()));
                }
            }
            if (entries.isEmpty()) {
                entries.addAll(fallbackCastleLordEntries(house));
            }
        }

        Map<String, MemberEntry> playerEntries = new LinkedHashMap<>();
        for (PlayerHouseStatePayload.MemberEntry player : PlayerHouseClientState.getMembers(house.kingdomId(), house.houseId())) {
            playerEntries.put(player.entryId(), new MemberEntry(player.entryId(), player.playerName(), resolveMemberKind(player), player.playerUuid(), player.marriedToName(), player.locationName(), player.parentsLine(), player.ageDays(), player.familyStageId(), player.roleIconIds(), player.spouseInParty(), player.summonCooldownEndsAtMs(), player.kingdomId(), player.npcGender(), player.npcSkinVariant(), player.npcHairVariant(), player.npcClothesVariant(), player.skillPoints(), player.skillMaxPoints()));
        }

        class_310 client = class_310.method_1551();
        // For the viewer's own house, the local player's row is stored under their UUID and
        // replaces any synced entry with that key. Name and skills come from local client state,
        // family fields come from the synced entry with the same UUID if there is one, and the
        // summon flags are fixed at false and 0.
        if (client.field_1724 != null && isCurrentPlayerHouse(house)) {
            PlayerHouseStatePayload.MemberEntry syncedPlayer = PlayerHouseClientState.getMembers(house.kingdomId(), house.houseId()).stream()
                    .filter(entry -> client.field_1724.method_5845().equals(entry.playerUuid()))
                    .findFirst()
                    .orElse(null);
            playerEntries.put(client.field_1724.method_5845(), new MemberEntry(
                    client.field_1724.method_5845(),
                    client.field_1724.method_5477().getString(),
                    MemberKind.PLAYER,
                    client.field_1724.method_5845(),
                    syncedPlayer == null ? "" : syncedPlayer.marriedToName(),
                    syncedPlayer == null ? "" : syncedPlayer.locationName(),
                    syncedPlayer == null ? "" : syncedPlayer.parentsLine(),
                    syncedPlayer == null ? 0 : syncedPlayer.ageDays(),
                    syncedPlayer == null ? "" : syncedPlayer.familyStageId(),
                    syncedPlayer == null ? List.of() : syncedPlayer.roleIconIds(),
                    false,
                    0L,
                    house.kingdomId(),
                    "",
                    1,
                    1,
                    0,
                    currentPlayerSkillPoints(),
                    currentPlayerSkillMaxPoints()
            ));
        }
        entries.addAll(playerEntries.values());
        return List.copyOf(entries);
    }

    private List<MemberEntry> fallbackCastleLordEntries(HouseEntry house) {
        // Builds one lord per distinct name from castles of this house, keyed by name. The first
        // castle seen supplies the location. Each entry uses the house's starting skills and the
        // default maximums.
        Map<String, MemberEntry> fallback = new LinkedHashMap<>();
        int[] skills = fallbackLordSkillPoints(house);
        for (CastleMapPayload.Entry castle : CastleMapClientState.getCastles()) {
            if (!house.kingdomId().equals(castle.kingdomId()) || !house.houseId().equals(castle.houseId())) {
                continue;
            }
            String lordName = castle.lordName();
            if (lordName == null || lordName.isBlank()) {
                continue;
            }
            fallback.putIfAbsent(lordName, new MemberEntry(
                    "",
                    lordName,
                    MemberKind.LORD,
                    "",
                    "",
                    castle.name(),
                    "",
                    0,
                    "",
                    List.of(),
                    false,
                    0L,
                    house.kingdomId(),
                    "",
                    1,
                    1,
                    0,
                    skills,
                    defaultSkillMaxPoints()
            ));
        }
        return List.copyOf(fallback.values());
    }

    private static int[] fallbackLordSkillPoints(HouseEntry house) {
        // Looks up the character option by house id, then by the parsed kingdom id. It returns all
        // zeros if neither is found, and gives 0 for any skill the option lacks. The array follows
        // SkillAttributeType.ALL order.
        CharacterSelectionOption option = GotCharacterOptions.get(house.houseId());
        if (option == null) {
            class_2960 kingdomId = class_2960.method_12829(house.kingdomId());
            option = kingdomId == null ? null : GotCharacterOptions.getByKingdomId(kingdomId);
        }
        int[] values = new int[SkillAttributeType.ALL.size()];
        if (option == null) {
            return values;
        }
        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            values[index] = option.startingSkillPoints().getOrDefault(SkillAttributeType.ALL.get(index), 0);
        }
        return values;
    }

    private static boolean isCurrentPlayerHouse(HouseEntry house) {
        // A custom house owned by the local player takes precedence. Only without one does the
        // house chosen in character selection count as the player's house.
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            PlayerHouseStatePayload.Entry customHouse = PlayerHouseClientState.getByOwnerUuid(client.field_1724.method_5845());
            if (customHouse != null) {
                return house.houseId().equals(customHouse.houseId()) && house.kingdomId().equals(customHouse.kingdomId());
            }
        }
        return house.houseId().equals(CharacterSelectionClientState.getSelectedOptionId())
                && house.kingdomId().equals(CharacterSelectionClientState.getSelectedKingdomId());
    }

    private void clearSelectedMember() {
        // Dropping the preview together with the selection keeps the cache from showing the wrong
        // member next time.
        selectedMember = null;
        previewKey = "";
        previewEntity = null;
    }

    private int maxHouseScrollRow(List<HouseEntry> entries) {
        // Rows needed minus the three visible ones. For example, 25 houses need ceil(25/6) = 5
        // rows, so the maximum scroll row is 2. It is never negative.
        int rows = (int) Math.ceil(entries.size() / (double) HOUSE_GRID_COLUMNS);
        return Math.max(0, rows - HOUSE_GRID_ROWS);
    }

    private static boolean needsMemberScrollbar(List<MemberEntry> entries) {
        return entries.size() > ENTRY_VISIBLE_COUNT;
    }

    private static int memberContentHeight(List<MemberEntry> entries) {
        // Total list height with gaps only between rows. For example, 5 rows give 5*16 + 4*3 = 92
        // px, and an empty list gives 0.
        if (entries.isEmpty()) {
            return 0;
        }
        return entries.size() * ENTRY_HEIGHT + (entries.size() - 1) * ENTRY_GAP;
    }

    private static int memberScrollHitWidth(List<MemberEntry> entries) {
        // Entry width plus the scrollbar and its gap when one is shown.
        return ENTRY_WIDTH + (needsMemberScrollbar(entries) ? 9 : 0);
    }

    private static double maxMemberScroll(List<MemberEntry> entries) {
        // Furthest the list can scroll. For example, 92 - 54 = 38 px for five rows, and 0 when
        // everything fits.
        return Math.max(0.0D, memberContentHeight(entries) - memberViewportHeight());
    }

    private void clampMemberScroll(List<MemberEntry> entries) {
        // Without a scrollbar there is nothing to scroll, so any offset or drag left over from a
        // longer list is reset.
        if (!needsMemberScrollbar(entries)) {
            memberScrollbarDragging = false;
            memberScrollOffset = 0.0D;
            return;
        }
        memberScrollOffset = class_3532.method_15350(memberScrollOffset, 0.0D, maxMemberScroll(entries));
    }

    private void drawMemberScrollbar(class_332 context, int uiX, int uiY, List<MemberEntry> entries, int mouseX, int mouseY) {
        // Draws a translucent track with a border, then the 6x27 thumb texture at its current
        // position. The thumb is highlighted while hovered or dragged.
        ScrollbarMetrics scrollbar = memberScrollbarMetrics(uiX, uiY, entries);
        context.method_25294(scrollbar.x(), scrollbar.y(), scrollbar.x() + scrollbar.width(), scrollbar.y() + scrollbar.height(), 0x6620100A);
        context.method_49601(scrollbar.x(), scrollbar.y(), scrollbar.width(), scrollbar.height(), 0xAA8B7755);

        boolean hovered = isWithin(mouseX, mouseY, scrollbar.x(), scrollbar.thumbY(), scrollbar.width(), scrollbar.thumbHeight());
        context.method_25291(PartyMenuPanelRenderer.SCROLLER_TEXTURE, scrollbar.x(), scrollbar.thumbY(), 0, 0.0F, 0.0F, 6, 27, 6, 27);
        if (hovered || memberScrollbarDragging) {
            context.method_25294(scrollbar.x(), scrollbar.thumbY(), scrollbar.x() + scrollbar.width(), scrollbar.thumbY() + scrollbar.thumbHeight(), 0x22FFFFFF);
        }
    }

    private ScrollbarMetrics memberScrollbarMetrics(int uiX, int uiY, List<MemberEntry> entries) {
        // The scrollbar stands 3 px right of the rows and shares the viewport's top.
        return memberScrollbarMetrics(memberX(uiX) + ENTRY_WIDTH + 3, memberY(uiY), memberContentHeight(entries));
    }

    private ScrollbarMetrics memberScrollbarMetrics(int x, int y, int contentHeight) {
        // With a 54 px viewport the thumb is 27 px and can travel 27 px. The thumb position is the
        // scroll fraction times the travel: offset 19 of a 38 maximum gives 0.5 * 27 = 13.5,
        // rounded to 14 px below the top.
        int height = memberViewportHeight();
        int thumbHeight = Math.min(height, 27);
        double maxScroll = Math.max(0.0D, contentHeight - height);
        int thumbTravel = height - thumbHeight;
        int thumbY = y + (maxScroll <= 0.0D ? 0 : (int) Math.round((memberScrollOffset / maxScroll) * thumbTravel));
        return new ScrollbarMetrics(x, y, 6, height, thumbY, thumbHeight);
    }

    private void setMemberScrollFromThumbCenter(List<MemberEntry> entries, double mouseY, int scrollbarY, int thumbHeight) {
        // Subtracting half the thumb height centres the thumb on the cursor when the track is
        // clicked.
        setMemberScrollFromThumbY(entries, mouseY - thumbHeight / 2.0D, scrollbarY, thumbHeight);
    }

    private void setMemberScrollFromThumbY(List<MemberEntry> entries, double thumbY, int scrollbarY, int thumbHeight) {
        // Inverse of the thumb-position mapping. The thumb top is clamped to the track, turned
        // into a 0-1 progress value and scaled by the maximum scroll. A thumb top 27 px down the
        // 54 px track gives progress 1 and an offset of 38 for five rows.
        double maxScroll = maxMemberScroll(entries);
        if (maxScroll <= 0.0D) {
            memberScrollOffset = 0.0D;
            return;
        }
        // Built only to reuse the height and thumb size calculations, so the x value of 0 is never
        // read.
        ScrollbarMetrics scrollbar = memberScrollbarMetrics(0, scrollbarY, memberContentHeight(entries));
        int thumbTravel = scrollbar.height() - scrollbar.thumbHeight();
        if (thumbTravel <= 0) {
            memberScrollOffset = 0.0D;
            return;
        }
        double clampedThumbY = class_3532.method_15350(thumbY, scrollbarY, scrollbarY + thumbTravel);
        double progress = (clampedThumbY - scrollbarY) / thumbTravel;
        memberScrollOffset = class_3532.method_15350(progress * maxScroll, 0.0D, maxScroll);
    }

    private void drawSelectedMemberPreview(class_332 context, int mouseX, int mouseY, int sigilX, int sigilY) {
        class_742 entity = resolveSelectedMemberPreview();
        if (entity == null) {
            return;
        }
        // The preview fills the sigil box, inset 2 px on each side and extended 8 px above and
        // below. It is drawn at size 28 and its gaze follows the mouse.
        class_490.method_2486(context, sigilX + 2, sigilY - 8, sigilX + DETAIL_SIGIL_SIZE - 2, sigilY + DETAIL_SIGIL_SIZE + 8, 28, 0.0F, mouseX, mouseY, entity);
    }

    private class_742 resolveSelectedMemberPreview() {
        // Returns the live entity for player-backed kinds that have a UUID. Every other member
        // gets a constructed NPC preview, reused while the house and appearance key stays the
        // same.
        if (selectedMember == null || selectedHouse == null) {
            return null;
        }
        class_310 client = class_310.method_1551();
        if ((selectedMember.kind() == MemberKind.PLAYER || selectedMember.kind() == MemberKind.CHILD || selectedMember.kind() == MemberKind.DYNASTY) && !selectedMember.playerUuid().isBlank()) {
            return playerEntity(selectedMember.playerUuid());
        }

        String key = selectedHouse.kingdomId() + "|" + selectedHouse.houseId() + "|" + selectedMember.displayName()
                + "|" + selectedMember.npcGender() + "|" + selectedMember.npcSkinVariant()
                + "|" + selectedMember.npcHairVariant() + "|" + selectedMember.npcClothesVariant();
        if (previewEntity != null && key.equals(previewKey)) {
            return previewEntity;
        }

        // Starts from the house's own option. An NPC spouse uses its own kingdom's option when its
        // kingdom id parses, and the house kingdom is the last fallback.
        CharacterSelectionOption option = GotCharacterOptions.get(selectedHouse.houseId());
        if (selectedMember.kind() == MemberKind.NPC_SPOUSE) {
            class_2960 memberKingdomId = class_2960.method_12829(selectedMember.kingdomId());
            option = memberKingdomId == null ? option : GotCharacterOptions.getByKingdomId(memberKingdomId);
        }
        if (option == null) {
            class_2960 kingdomId = class_2960.method_12829(selectedHouse.kingdomId());
            option = kingdomId == null ? null : GotCharacterOptions.getByKingdomId(kingdomId);
        }
        if (client.field_1687 == null || option == null) {
            return null;
        }

        // The cache hits only when the stored entity is non-null, so if creation fails it is tried
        // again on the next frame.
        previewKey = key;
        // A blank gender together with a non-spouse kind means there is no NPC appearance data, so
        // the option's default preview is used.
        if (selectedMember.kind() == MemberKind.NPC_SPOUSE || !selectedMember.npcGender().isBlank()) {
            previewEntity = CharacterPreviewSkinResolver.createNpcPreviewEntity(
                    client.field_1687,
                    option,
                    new NpcAppearanceProfile(
                            selectedMember.npcGender(),
                            selectedMember.npcSkinVariant(),
                            selectedMember.npcHairVariant(),
                            selectedMember.npcClothesVariant()
                    )
            );
        } else {
            previewEntity = CharacterPreviewSkinResolver.createPreviewEntity(client.field_1687, option, null);
        }
        if (previewEntity != null) {
            // Clears the head equipment slot so headgear does not cover the preview.
            previewEntity.method_5673(class_1304.field_6169, class_1799.field_8037);
        }
        return previewEntity;
    }

    private static class_742 playerEntity(String uuid) {
        // Prefers the local player on a UUID match, then any loaded player with that UUID. If the
        // world is missing, the UUID does not parse or no loaded player matches, the local
        // player's entity is returned.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return null;
        }
        if (client.field_1724.method_5845().equals(uuid)) {
            return client.field_1724;
        }
        if (client.field_1687 == null) {
            return client.field_1724;
        }
        try {
            UUID parsedUuid = UUID.fromString(uuid);
            for (class_742 player : client.field_1687.method_18456()) {
                if (player.method_5667().equals(parsedUuid)) {
                    return player;
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
        return client.field_1724;
    }

    private void drawAttributeRows(class_332 context, MemberEntry member, int x, int y) {
        // Optional text lines stack downward, 12 px each, and only appear when non-blank (age only
        // for children). The skill rows follow, one per attribute type. Missing skill values show
        // as 0 and missing maximums as 100.
        int baseY = y;
        if (!member.marriedToName().isBlank()) {
            drawScaledText(context, class_2561.method_43470("Married to: " + member.marriedToName()), x, y, TEXT_COLOR, STAT_TEXT_SCALE);
            baseY += STAT_LINE_HEIGHT;
        }
        if (!member.locationName().isBlank()) {
            drawScaledText(context, class_2561.method_43470("Location: " + member.locationName()), x, baseY, TEXT_COLOR, STAT_TEXT_SCALE);
            baseY += STAT_LINE_HEIGHT;
        }
        if (!member.parentsLine().isBlank()) {
            drawScaledText(context, class_2561.method_43470("Parents:"), x, baseY, TEXT_COLOR, STAT_TEXT_SCALE);
            baseY += STAT_LINE_HEIGHT;
            drawScaledText(context, class_2561.method_43470(member.parentsLine()), x, baseY, TEXT_COLOR, STAT_TEXT_SCALE);
            baseY += STAT_LINE_HEIGHT;
        }
        if (member.kind() == MemberKind.CHILD) {
            drawScaledText(context, class_2561.method_43470("Age: " + member.ageDays()), x, baseY, TEXT_COLOR, STAT_TEXT_SCALE);
            baseY += STAT_LINE_HEIGHT;
        }
        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            SkillAttributeType type = SkillAttributeType.ALL.get(index);
            int amount = skillValue(member.skillPoints(), index, 0);
            int max = skillValue(member.skillMaxPoints(), index, 100);
            int lineY = baseY + index * STAT_LINE_HEIGHT;
            drawScaledIcon(context, type.getIconTexture(), x, lineY, STAT_ICON_DRAW_SIZE, STAT_ICON_SOURCE_SIZE, STAT_TEXT_SCALE);
            int textX = x + Math.round((STAT_ICON_DRAW_SIZE + STAT_ICON_GAP) * STAT_TEXT_SCALE);
            drawScaledText(context, class_2561.method_43470(type.getDisplayName() + " " + amount + "/"), textX, lineY, TEXT_COLOR, STAT_TEXT_SCALE);
            // The maximum is drawn as separate text so it can take its own colour. Its x is the
            // unscaled width of the leading text times the scale factor.
            int maxX = textX + Math.round(this.field_22793.method_1727(type.getDisplayName() + " " + amount + "/") * STAT_TEXT_SCALE);
            drawScaledText(context, class_2561.method_43470(String.valueOf(max)), maxX, lineY, max > 100 ? BOOSTED_CAP_TEXT_COLOR : TEXT_COLOR, STAT_TEXT_SCALE);
        }
    }

    private void drawScaledText(class_332 context, class_2561 text, float x, float y, int color, float scale) {
        // Translating before scaling keeps x and y in unscaled screen coordinates while the text
        // itself shrinks.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_27535(this.field_22793, text, 0, 0, color);
        context.method_51448().method_22909();
    }

    private static void drawScaledIcon(class_332 context, class_2960 texture, float x, float y, int drawSize, int textureSize, float scale) {
        context.method_51448().method_22903();
        // The draw box size and the row scale are combined: 10/16 * 0.625 = 0.390625, so a 16 px
        // texture covers 6.25 px. It is then centred in the 10 px box by an offset of (10 - 6.25)
        // / 2 = 1.875 px.
        float fitScale = (float) drawSize / (float) textureSize;
        float iconScale = scale * fitScale;
        float offset = Math.max(0.0F, (drawSize - textureSize * fitScale * scale) / 2.0F);
        context.method_51448().method_46416(x + offset, y + offset, 0.0F);
        context.method_51448().method_22905(iconScale, iconScale, 1.0F);
        context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, textureSize, textureSize, textureSize, textureSize);
        context.method_51448().method_22909();
    }

    private static int[] currentPlayerSkillPoints() {
        // Reads the local player's values from character selection state, in
        // SkillAttributeType.ALL order so indexes line up with drawAttributeRows.
        int[] values = new int[SkillAttributeType.ALL.size()];
        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            values[index] = CharacterSelectionClientState.getSkillPoints(SkillAttributeType.ALL.get(index));
        }
        return values;
    }

    private static int[] currentPlayerSkillMaxPoints() {
        int[] values = new int[SkillAttributeType.ALL.size()];
        for (int index = 0; index < SkillAttributeType.ALL.size(); index++) {
            values[index] = CharacterSelectionClientState.getSkillMaxPoints(SkillAttributeType.ALL.get(index));
        }
        return values;
    }

    private static int[] defaultSkillMaxPoints() {
        // Maximum of 100 for each skill. drawAttributeRows only colours values above 100.
        int[] values = new int[SkillAttributeType.ALL.size()];
        for (int index = 0; index < values.length; index++) {
            values[index] = 100;
        }
        return values;
    }

    private static int skillValue(int[] values, int index, int defaultValue) {
        // A null array or an index out of range gives the default instead of throwing.
        return values == null || index < 0 || index >= values.length ? defaultValue : values[index];
    }

    private static MemberKind resolveMemberKind(PlayerHouseStatePayload.MemberEntry entry) {
        // Non-NPC entries are always players. NPC entries are sorted by family stage, and any
        // stage other than child or dynasty counts as a spouse.
        if (!entry.npc()) {
            return MemberKind.PLAYER;
        }
        return switch (entry.familyStageId()) {
            case "child" -> MemberKind.CHILD;
            case "dynasty" -> MemberKind.DYNASTY;
            default -> MemberKind.NPC_SPOUSE;
        };
    }

    private void drawScaledCenteredText(class_332 context, String text, int x, int y, int width, float scale) {
        // Shrinks text so it never exceeds width, then centres it on x + width/2. For example, 100
        // px text in a 50 px width gives scale min(0.7, 0.5) = 0.5. The Math.max guard avoids
        // dividing by zero for empty text.
        String value = text == null ? "" : text;
        int textWidth = this.field_22793.method_1727(value);
        float effectiveScale = Math.min(scale, (float) width / (float) Math.max(1, textWidth));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + width / 2.0F, y, 0.0F);
        context.method_51448().method_22905(effectiveScale, effectiveScale, 1.0F);
        context.method_27534(this.field_22793, class_2561.method_43470(value), 0, 0, TEXT_COLOR);
        context.method_51448().method_22909();
    }

    private static void drawFittedTexture(class_332 context, class_2960 texture, int x, int y, int boxWidth, int boxHeight) {
        // Fits the texture inside the box while keeping its aspect ratio and centres it. For
        // example, a 64x32 texture in a 12x12 box scales by 0.1875 to 12x6 and is shifted down 3
        // px. Each side is at least 1 px.
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);
        float scale = Math.min((float) boxWidth / (float) size.width(), (float) boxHeight / (float) size.height());
        int drawWidth = Math.max(1, Math.round(size.width() * scale));
        int drawHeight = Math.max(1, Math.round(size.height() * scale));
        int drawX = x + (boxWidth - drawWidth) / 2;
        int drawY = y + (boxHeight - drawHeight) / 2;
        context.method_25293(texture, drawX, drawY, drawWidth, drawHeight, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
    }

    private static void drawScaledTexture(class_332 context, class_2960 texture, int x, int y, int u, int v, int width, int height, int drawWidth, int drawHeight) {
        // The shader colour is reset before and after, so a tint left by earlier drawing does not
        // reach the button and this draw leaves white behind.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        context.method_25293(texture, x, y, drawWidth, drawHeight, u, v, width, height, BUTTON_ATLAS_SIZE, BUTTON_ATLAS_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private int uiX() {
        // Centres the panel. Odd leftover pixels are dropped by integer division.
        return (this.field_22789 - UI_WIDTH) / 2;
    }

    private int uiY() {
        return (this.field_22790 - UI_HEIGHT) / 2;
    }

    private int returnButtonX() {
        return (this.field_22789 - CONFIRM_WIDTH) / 2;
    }

    private int summonButtonX() {
        return returnButtonX() - CONFIRM_WIDTH - 4;
    }

    private static int toggleX(int uiX) {
        return uiX + (UI_WIDTH - TOGGLE_WIDTH) / 2;
    }

    private static int toggleY(int uiY) {
        return uiY + 5;
    }

    private static int gridX(int uiX) {
        return uiX + 18;
    }

    private static int gridY(int uiY) {
        return uiY + 42;
    }

    private static int memberX(int uiX) {
        return uiX + 68;
    }

    private static int memberY(int uiY) {
        return uiY + 40;
    }

    private static int memberViewportHeight() {
        return ENTRY_VISIBLE_COUNT * ENTRY_HEIGHT + (ENTRY_VISIBLE_COUNT - 1) * ENTRY_GAP;
    }

    private boolean canShowSummonButton() {
        // The summon button needs a child, dynasty or NPC spouse member in the viewer's own house
        // whose UUID is the local player's. A spouse that is already in the party is excluded.
        return selectedHouse != null
                && selectedMember != null
                && (selectedMember.kind() == MemberKind.NPC_SPOUSE
                || selectedMember.kind() == MemberKind.CHILD
                || selectedMember.kind() == MemberKind.DYNASTY)
                && isCurrentPlayerHouse(selectedHouse)
                && isOwnedByCurrentPlayer(selectedMember)
                && (selectedMember.kind() != MemberKind.NPC_SPOUSE || !selectedMember.spouseInParty());
    }

    private static boolean isOwnedByCurrentPlayer(MemberEntry member) {
        class_310 client = class_310.method_1551();
        return client != null
                && client.field_1724 != null
                && member != null
                && client.field_1724.method_5845().equals(member.playerUuid());
    }

    private boolean isSummonOnCooldown() {
        // Compares a server-supplied end time with the local wall clock.
        return selectedMember != null && selectedMember.summonCooldownEndsAtMs() > System.currentTimeMillis();
    }

    private String summonCooldownLabel() {
        if (selectedMember == null) {
            return "2:00";
        }
        long remainingMs = Math.max(0L, selectedMember.summonCooldownEndsAtMs() - System.currentTimeMillis());
        // Rounds remaining time up to whole seconds and pads them to two digits. For example,
        // 61500 ms becomes 62 s, shown as "1:02". Without a member the fixed text "2:00" is
        // returned.
        long totalSeconds = (remainingMs + 999L) / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + ":" + (seconds < 10L ? "0" : "") + seconds;
    }

    private static int backButtonX(int uiX) {
        return uiX + (UI_WIDTH - CONFIRM_WIDTH) / 2;
    }

    private static int backButtonY(int uiY) {
        // Back button sits inside the panel, 4 px above its bottom edge.
        return uiY + UI_HEIGHT - CONFIRM_HEIGHT - 4;
    }

    private static int returnButtonY(int uiY) {
        return uiY + UI_HEIGHT + 8;
    }

    private static boolean isWithin(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds, so a point on the right or bottom edge is outside. This matches pixel
        // widths exactly.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static String key(String kingdomId, String houseId) {
        // Same "kingdom|house" form used to de-duplicate houses.
        return kingdomId + "|" + houseId;
    }

    @Environment(EnvType.CLIENT)
    private enum RegionTab {
        WESTEROS("Westeros"),
        ESSOS("Essos"),
        PLAYER("Player");

        private final String label;

        RegionTab(String label) {
            this.label = label;
        }

        private String label() {
            return label;
        }

        private RegionTab next() {
            // Cycles Westeros, Essos, Player, then wraps back to Westeros.
            RegionTab[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    @Environment(EnvType.CLIENT)
    private record HouseEntry(String houseId, String kingdomId, String displayName, class_2960 texture, boolean playerHouse) {
    }

    @Environment(EnvType.CLIENT)
    private record MemberEntry(
            String entryId,
            String displayName,
            MemberKind kind,
            String playerUuid,
            String marriedToName,
            String locationName,
            String parentsLine,
            int ageDays,
            String familyStageId,
            List<String> roleIconIds,
            boolean spouseInParty,
            long summonCooldownEndsAtMs,
            String kingdomId,
            String npcGender,
            int npcSkinVariant,
            int npcHairVariant,
            int npcClothesVariant,
            int[] skillPoints,
            int[] skillMaxPoints
    ) {
    }

    @Environment(EnvType.CLIENT)
    private record ScrollbarMetrics(int x, int y, int width, int height, int thumbY, int thumbHeight) {
    }

    @Environment(EnvType.CLIENT)
    private enum MemberKind {
        LORD,
        PLAYER,
        NPC_SPOUSE,
        CHILD,
        DYNASTY
    }
}
