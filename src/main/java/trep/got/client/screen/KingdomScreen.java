/*
 * Shows a kingdom browser with four parts: a zoomable, draggable map with a territory overlay, a
 * two-column rail of kingdom slots with a Westeros/Essos toggle, a summary panel for the selected
 * kingdom (king, castles, relations, houses, war targets and a scrolling event log), and a war or
 * peace request button for a player who is king. Each render recomputes the layout from the screen
 * size into instance fields, and the hover and click tests read those fields through the same
 * coordinate helpers, so drawing and hit testing have to change together. Zoom, pan, selection and
 * continent are kept in static fields that outlive one screen instance, and only continent and
 * selection are written to a JSON config file. Data is read from the client-side state holders for
 * castles, relations, houses and event logs, and the one outgoing message is the diplomacy
 * request.
 */
package trep.got.client.screen;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.CastleTier;
import trep.got.character.CharacterEquipmentPreset;
import trep.got.character.CharacterSelectionOption;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.house.PlayerHouseClientState;
import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.house.PlayerSigilTextureManager;
import trep.got.client.kingdom.KingdomEventLogClientState;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.map.KingdomTerritoryClientState;
import trep.got.client.registry.GotKeyBindings;
import trep.got.client.relations.KingdomRelationsClientState;
import trep.got.client.util.ClientJsonConfigHelper;
import trep.got.client.util.ClientTextureHelper;
import trep.got.kingdom.Kingdom;
import trep.got.network.CastleMapPayload;
import trep.got.network.KingdomEventLogPayload;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.network.RequestKingdomDiplomacyPayload;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotKingdoms;
import trep.got.relations.KingdomRelationTier;

@Environment(EnvType.CLIENT)
public final class KingdomScreen extends class_437 {
    private static final class_2960 MAP_BACKGROUND = class_2960.method_60655("minecraft", "textures/map/map_background.png");
    private static final class_2960 MAP_BACKGROUND_CHECKERBOARD = class_2960.method_60655("minecraft", "textures/map/map_background_checkerboard.png");
    /**
     * The map code samples this texture as a 3000 by 3000 image; getViewportSize, clampView, the
     * drag conversion and the zoom anchoring all assume that same size, so they change together
     * with it.
     */
    private static final class_2960 BROWN_MAP_TEXTURE = class_2960.method_60655("agob", "map_brownscaled.png");
    private static final class_2960 KINGDOM_SLOT = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_slot.png");
    private static final class_2960 KINGDOM_SLOT_ACTIVE = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_slot_active.png");
    private static final class_2960 KINGDOM_TOGGLE = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_toggle.png");
    private static final class_2960 KINGDOM_TOGGLE_HOVER = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_toggle_hover.png");
    private static final class_2960 KINGDOM_ENTRY = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_entry.png");
    private static final class_2960 RELATION_ENEMY = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_enemy.png");
    private static final class_2960 RELATION_SUSPICIOUS = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_suspicious.png");
    private static final class_2960 RELATION_NEUTRAL = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_neutral.png");
    private static final class_2960 RELATION_FRIEND = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_friend.png");
    private static final class_2960 RELATION_ALLY = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_ally.png");
    private static final class_2960 RELATION_SELECTOR = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_relation_selector.png");
    private static final class_2960 LOG_CONTAINER = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_log_container.png");
    private static final class_2960 LOG_ENTRY = class_2960.method_60655("agob", "textures/ui/kingdom/kingdom_log_entry.png");
    private static final class_2960 DIALOGUE_OPTION_WIDE_TEXTURE = class_2960.method_60655("agob", "textures/ui/dialogue_option_wide.png");
    private static final class_2960 CASTLE_WOOD_ICON = class_2960.method_60655("agob", "textures/ui/castle_wood.png");
    private static final class_2960 CASTLE_STONE_ICON = class_2960.method_60655("agob", "textures/ui/castle_stone.png");
    private static final class_2960 CASTLE_CAPITAL_ICON = class_2960.method_60655("agob", "textures/ui/castle_capital.png");
    private static final int OUTER_MARGIN = 24;
    private static final int FRAME_PADDING = 18;
    private static final int MAP_LEFT_PANEL_WIDTH = 58;
    private static final int MAP_RIGHT_PANEL_WIDTH = 144;
    /**
     * Rail slots are 20 pixels square on a 24-pixel pitch in two columns, so index i sits at
     * column i % 2 and row i / 2; index 3, for example, lands 24 pixels right of and 24 pixels
     * below the rail origin.
     */
    private static final int SLOT_SIZE = 20;
    private static final int SLOT_GAP = 4;
    private static final int SLOT_COLUMNS = 2;
    private static final int KINGDOM_RAIL_WIDTH = 44;
    private static final int KINGDOM_TOGGLE_WIDTH = 64;
    private static final int KINGDOM_TOGGLE_HEIGHT = 32;
    private static final int KINGDOM_TOGGLE_GAP = 4;
    private static final int ENTRY_WIDTH = 128;
    private static final int ENTRY_HEIGHT = 176;
    private static final int ENTRY_TEXT_X = 10;
    private static final int ENTRY_TEXT_Y = 12;
    private static final int ENTRY_SCALE_ICON = 10;
    /**
     * These vertical offsets are measured from the top of the entry panel and are used both by the
     * drawing code and by the hover tests, so a row moved here moves its hit box with it.
     */
    private static final int ENTRY_TITLE_OFFSET_Y = 12;
    private static final int ENTRY_KING_OFFSET_Y = 26;
    private static final int ENTRY_CASTLES_LABEL_OFFSET_Y = 46;
    private static final int ENTRY_CASTLE_COUNTS_OFFSET_Y = 60;
    private static final int ENTRY_RELATIONS_LABEL_OFFSET_Y = 72;
    private static final int ENTRY_RELATION_ROW_OFFSET_Y = 86;
    private static final int ENTRY_HOUSES_LABEL_OFFSET_Y = 108;
    private static final int ENTRY_HOUSE_ROW_OFFSET_Y = 122;
    private static final int ENTRY_WAR_LABEL_OFFSET_Y = 140;
    private static final int ENTRY_WAR_ROW_OFFSET_Y = 154;
    private static final int ROOT_X_OFFSET = 32;
    private static final int RELATION_ICON_SIZE = 14;
    private static final int RELATION_ICON_GAP = 4;
    private static final int RELATION_SELECTOR_SIZE = 18;
    private static final int HOUSE_SIGIL_SIZE = 12;
    private static final int HOUSE_SIGIL_GAP = 6;
    /**
     * Rows show at most four sigils; the fifth position holds a "+" marker whose hover lists the
     * remaining entries in a tooltip.
     */
    private static final int MAX_INLINE_SIGILS = 4;
    private static final int LOG_PANEL_WIDTH = 128;
    private static final int LOG_PANEL_HEIGHT = 64;
    private static final int LOG_PANEL_TOP_GAP = 8;
    private static final int LOG_VIEWPORT_PADDING_Y = 8;
    private static final int LOG_ENTRY_TEXTURE_WIDTH = 128;
    private static final int LOG_ENTRY_TEXTURE_HEIGHT = 48;
    /**
     * The log entry texture is 48 pixels tall and is used as three 16-pixel slices (top,
     * repeatable middle, bottom), which is why entry heights are rounded to multiples of this
     * value.
     */
    private static final int LOG_ENTRY_SLICE_HEIGHT = 16;
    private static final int LOG_ENTRY_DRAW_WIDTH = 112;
    private static final int LOG_ENTRY_TEXT_PADDING_X = 10;
    private static final int LOG_ENTRY_TEXT_PADDING_Y = 6;
    private static final int LOG_ENTRY_GAP = 4;
    private static final int LOG_ENTRY_ICON_SIZE = 12;
    private static final int LOG_ENTRY_ICON_GAP = 5;
    /**
     * With a 3000-pixel source the visible square shrinks from 3000 source pixels at 1x to 500 at
     * 6x, moving 0.25 per wheel step.
     */
    private static final float MIN_ZOOM = 1.0F;
    private static final float MAX_ZOOM = 6.0F;
    private static final float ZOOM_STEP = 0.25F;
    private static final int DIPLOMACY_BUTTON_WIDTH = 96;
    private static final int DIPLOMACY_BUTTON_HEIGHT = 16;
    private static final int DIPLOMACY_BUTTON_BOTTOM_MARGIN = 14;
    /**
     * Last fallback in sigilForKingdom, consulted only when neither a dynamic kingdom's house nor
     * a character option supplies a texture; ids missing here get no sigil.
     */
    private static final Map<String, class_2960> SIGILS = Map.ofEntries(
        Map.entry("agob:the_north", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_north.png")),
        Map.entry("agob:the_nights_watch", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_nights_watch.png")),
        Map.entry("agob:wildling", class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png")),
        Map.entry("agob:the_vale", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_vale.png")),
        Map.entry("agob:the_riverlands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_riverlands.png")),
        Map.entry("agob:the_westerlands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_westerlands.png")),
        Map.entry("agob:iron_islands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_ironborn.png")),
        Map.entry("agob:the_reach", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_reach.png")),
        Map.entry("agob:the_stormlands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_stormlands.png")),
        Map.entry("agob:dorne", class_2960.method_60655("agob", "textures/ui/sigil/sigil_dorne.png")),
        Map.entry("agob:the_crownlands", class_2960.method_60655("agob", "textures/ui/sigil/sigil_the_crownlands.png")),
        Map.entry("agob:targaryen", class_2960.method_60655("agob", "textures/ui/sigil/sigil_targaryen.png")),
        Map.entry("agob:braavos", class_2960.method_60655("agob", "textures/ui/sigil/sigil_braavos.png")),
        Map.entry("agob:pentos", class_2960.method_60655("agob", "textures/ui/sigil/sigil_pentos.png")),
        Map.entry("agob:volantis", class_2960.method_60655("agob", "textures/ui/sigil/sigil_volantis.png")),
        Map.entry("agob:tyrosh", class_2960.method_60655("agob", "textures/ui/sigil/sigil_tyrosh.png")),
        Map.entry("agob:myr", class_2960.method_60655("agob", "textures/ui/sigil/sigil_pahl.png")),
        Map.entry("agob:blackfyre", class_2960.method_60655("agob", "textures/ui/sigil/sigil_blackfyre.png")),
        Map.entry("agob:golden_company", class_2960.method_60655("agob", "textures/ui/sigil/sigil_goldencompany.png")),
        Map.entry("agob:meereen", class_2960.method_60655("agob", "textures/ui/sigil/sigil_meereen.png")),
        Map.entry("agob:yunkai", class_2960.method_60655("agob", "textures/ui/sigil/sigil_yunkai.png")),
        Map.entry("agob:astapor", class_2960.method_60655("agob", "textures/ui/sigil/sigil_astapor.png")),
        Map.entry("agob:qarth", class_2960.method_60655("agob", "textures/ui/sigil/sigil_qarth.png"))
    );

    /**
     * These statics are shared by every instance for the rest of the game session, so reopening
     * the screen restores the previous view; zoom and pan are not written to disk and start again
     * at 1x and the top-left corner after a restart.
     */
    private static float cachedZoom = 1.0F;
    private static float cachedViewOriginX = 0.0F;
    private static float cachedViewOriginY = 0.0F;
    /**
     * Default selection used until preferences load; the constructor and method_25426 replace it
     * when it is not in the current continent's list.
     */
    private static String cachedSelectedKingdomId = "agob:the_north";
    private static final String CONFIG_FILE_NAME = "got_kingdom_screen.json";
    /**
     * Set before the file is read, so the config is read at most once per session even if reading
     * fails.
     */
    private static boolean cachedShowingEssos;
    private static boolean preferencesLoaded;

    /**
     * Layout fields are recomputed at the start of every render, and the mouse handlers read
     * whatever the last render left here; before the first render they are all zero.
     */
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    private int mapX;
    private int mapY;
    private int mapSize;
    /**
     * Zoom is taken from the cache at construction, while the pan origin is restored in
     * method_25426 and then clamped against this zoom.
     */
    private float zoom = cachedZoom;
    private float viewOriginX;
    private float viewOriginY;
    /**
     * Drag state: the last mouse position is kept so each drag event moves the view only by the
     * distance since the previous event.
     */
    private boolean leftDragging;
    private double lastDragMouseX;
    private double lastDragMouseY;
    /**
     * Pixels scrolled from the top of the log content, kept between 0 and maxEventLogScroll by
     * clampEventLogScroll.
     */
    private double eventLogScrollY;
    private String selectedKingdomId = cachedSelectedKingdomId;
    private boolean showingEssos = cachedShowingEssos;
    /**
     * Starts empty so the first render sees a change of kingdom and snaps the log to its end.
     */
    private String lastEventLogKingdomId = "";
    private int lastMouseX;
    private int lastMouseY;

    public KingdomScreen() {
        super(class_2561.method_43470("Kingdom"));
        loadPreferences(class_310.method_1551());
        // loadPreferences runs only once per game session, but the field initializer read the
        // cache before it ran, so showingEssos and selectedKingdomId are taken again from the now
        // loaded cache.
        this.showingEssos = cachedShowingEssos;
        this.selectedKingdomId = cachedSelectedKingdomId;
        // If the restored id is not in the list for the shown continent, such as a Westeros
        // kingdom while Essos is shown, the first listed kingdom is selected and written back to
        // the cache.
        if (!currentKingdomOrder().contains(this.selectedKingdomId)) {
            this.selectedKingdomId = currentKingdomOrder().getFirst();
            cachedSelectedKingdomId = this.selectedKingdomId;
        }
    }

    /**
     * Replaces the current screen with a new instance; the static caches carry over the previous
     * zoom, pan, selection and continent.
     */
    public static void open() {
        class_310 client = class_310.method_1551();
        client.method_1507(new KingdomScreen());
    }

    /**
     * When the config has no showing_essos key the cached continent becomes Westeros, and a stored
     * kingdom id is accepted only if one of the two continent lists contains it, otherwise the
     * default selection stays. If the helper yields nothing, both cached values keep their
     * defaults.
     */
    private static void loadPreferences(class_310 client) {
        if (preferencesLoaded) {
            return;
        }

        preferencesLoaded = true;
        ClientJsonConfigHelper.load(client, CONFIG_FILE_NAME, "Failed to load kingdom screen client state").ifPresent(root -> {
            cachedShowingEssos = root.has("showing_essos") && root.get("showing_essos").getAsBoolean();
            if (root.has("selected_kingdom_id")) {
                String selected = root.get("selected_kingdom_id").getAsString();
                if (currentKingdomOrder(true).contains(selected) || currentKingdomOrder(false).contains(selected)) {
                    cachedSelectedKingdomId = selected;
                }
            }
        });
    }

    /**
     * Writes the cached values, not the instance fields, so callers copy their state into the
     * cache first, as method_25432 and toggleContinent do.
     */
    private static void savePreferences(class_310 client) {
        if (client == null) {
            return;
        }

        JsonObject root = new JsonObject();
        root.addProperty("showing_essos", cachedShowingEssos);
        root.addProperty("selected_kingdom_id", cachedSelectedKingdomId);
        ClientJsonConfigHelper.save(client, CONFIG_FILE_NAME, root, "Failed to save kingdom screen client state");
    }

    /**
     * Overridden with an empty body, so nothing is done for this call on this screen.
     */
    @Override
    protected void method_57734(float delta) {
    }

    /**
     * Runs before any render, so the log snap and clamp here depend only on zoom, pan and log
     * data, not on the layout fields. The selection is rechecked because the kingdom lists can
     * differ from when the cache was written.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        this.viewOriginX = cachedViewOriginX;
        this.viewOriginY = cachedViewOriginY;
        if (!currentKingdomOrder().contains(this.selectedKingdomId)) {
            this.selectedKingdomId = currentKingdomOrder().getFirst();
            cachedSelectedKingdomId = this.selectedKingdomId;
        }
        this.snapEventLogToBottom();
        clampView();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        // Worked layout for a screen 300 pixels tall: frameHeight 252, mapSize 216, frameY (300 -
        // 252) / 2 - 16 = 8, mapY 26. The map square is centred horizontally and shifted 32 pixels
        // left to leave room for the entry panel, and frameX is then reassigned so the frame
        // starts the left panel width plus padding left of the map.
        this.frameHeight = this.field_22790 - OUTER_MARGIN * 2;
        this.mapSize = this.frameHeight - 36;
        this.frameWidth = this.mapSizeTargetWidth();
        this.frameX = (this.field_22789 - this.frameWidth) / 2;
        this.frameY = (this.field_22790 - this.frameHeight) / 2 - 16;
        this.mapX = (this.field_22789 - this.mapSize) / 2 - ROOT_X_OFFSET;
        this.mapY = this.frameY + FRAME_PADDING;
        this.frameX = this.mapX - MAP_LEFT_PANEL_WIDTH - FRAME_PADDING;

        // Hovering a rail slot previews that kingdom's territory overlay without changing the
        // selection; the entry panel below still describes the selected kingdom.
        String previewKingdomId = hoveredKingdom(mouseX, mouseY);
        String displayKingdomId = previewKingdomId != null ? previewKingdomId : this.selectedKingdomId;
        // Checking the selection here each frame snaps the log after any selection change,
        // whichever path made it.
        if (!this.selectedKingdomId.equals(this.lastEventLogKingdomId)) {
            this.snapEventLogToBottom();
            this.lastEventLogKingdomId = this.selectedKingdomId;
        }
        // The parchment frame extends 18 pixels past the map on every side, so its size is mapSize
        // + 36.
        context.method_25290(
            MAP_BACKGROUND,
            this.mapX - FRAME_PADDING,
            this.mapY - FRAME_PADDING,
            0.0F,
            0.0F,
            this.mapSize + FRAME_PADDING * 2,
            this.mapSize + FRAME_PADDING * 2,
            this.mapSize + FRAME_PADDING * 2,
            this.mapSize + FRAME_PADDING * 2
        );
        context.method_25290(MAP_BACKGROUND_CHECKERBOARD, this.mapX, this.mapY, 0.0F, 0.0F, this.mapSize, this.mapSize, this.mapSize, this.mapSize);
        // Clamped every frame so a stale or out-of-range origin never samples outside the source
        // image.
        clampView();
        float viewportSize = getViewportSize();
        // Draws the source square starting at the view origin with side ceil(viewportSize) from
        // the 3000-pixel image, scaled into the mapSize square; at zoom 2 that is a 1500-pixel
        // region.
        context.method_25293(
            BROWN_MAP_TEXTURE,
            this.mapX,
            this.mapY,
            this.mapSize,
            this.mapSize,
            this.viewOriginX,
            this.viewOriginY,
            class_3532.method_15386(viewportSize),
            class_3532.method_15386(viewportSize),
            3000,
            3000
        );
        // The overlay uses the same source rectangle as the map so the two line up; a null texture
        // leaves the plain map.
        class_2960 territoryTexture = KingdomTerritoryClientState.getTexture(CastleMapClientState.getCastles(), displayKingdomId, this.field_22787);
        if (territoryTexture != null) {
            context.method_25293(
                territoryTexture,
                this.mapX,
                this.mapY,
                this.mapSize,
                this.mapSize,
                this.viewOriginX,
                this.viewOriginY,
                class_3532.method_15386(viewportSize),
                class_3532.method_15386(viewportSize),
                3000,
                3000
            );
        }
        drawKingdomRail(context, mouseX, mouseY);

        drawKingdomEntry(context);
        drawDiplomacyButton(context, mouseX, mouseY);
        // At most one tooltip is drawn per frame, and the first match wins in this order: rail
        // slot, relation icon, house sigil, house overflow, war sigil, war overflow, then the
        // diplomacy cooldown.
        String hoveredKingdomId = hoveredKingdom(mouseX, mouseY);
        if (hoveredKingdomId != null) {
            context.method_51438(this.field_22793, class_2561.method_43470(kingdomDisplayName(hoveredKingdomId)), mouseX, mouseY);
        } else {
            KingdomRelationTier hoveredRelationTier = hoveredRelationTier(mouseX, mouseY);
            if (hoveredRelationTier != null) {
                context.method_51438(this.field_22793, class_2561.method_43470(relationLabel(hoveredRelationTier)), mouseX, mouseY);
            } else {
                CharacterSelectionOption hoveredHouse = hoveredHouseOption(mouseX, mouseY);
                if (hoveredHouse != null) {
                    context.method_51438(this.field_22793, class_2561.method_43470(hoveredHouse.houseDisplayName()), mouseX, mouseY);
                } else {
                    List<SigilTooltipEntry> houseOverflow = hoveredHouseOverflow(mouseX, mouseY);
                    if (!houseOverflow.isEmpty()) {
                        drawSigilListTooltip(context, mouseX, mouseY, houseOverflow);
                    } else {
                        String hoveredWarKingdomId = hoveredWarKingdom(mouseX, mouseY);
                        if (hoveredWarKingdomId != null) {
                            context.method_51438(this.field_22793, class_2561.method_43470(kingdomDisplayName(hoveredWarKingdomId)), mouseX, mouseY);
                        } else {
                            List<SigilTooltipEntry> warOverflow = hoveredWarOverflow(mouseX, mouseY);
                            if (!warOverflow.isEmpty()) {
                                drawSigilListTooltip(context, mouseX, mouseY, warOverflow);
                            } else if (this.isInsideDiplomacyButton(mouseX, mouseY)) {
                                class_2561 tooltip = this.diplomacyTooltip();
                                if (tooltip != null) {
                                    context.method_51438(this.field_22793, tooltip, mouseX, mouseY);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Zoom and pan already sit in the cache, since clampView and the wheel handler write them, so
     * only continent and selection are copied before saving.
     */
    @Override
    public void method_25432() {
        cachedShowingEssos = this.showingEssos;
        cachedSelectedKingdomId = this.selectedKingdomId;
        savePreferences(this.field_22787);
        super.method_25432();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (this.isInsideKingdomToggle(mouseX, mouseY)) {
                this.toggleContinent();
                return true;
            }
            String hovered = hoveredKingdom(mouseX, mouseY);
            if (hovered != null) {
                this.selectedKingdomId = hovered;
                cachedSelectedKingdomId = hovered;
                savePreferences(this.field_22787);
                this.snapEventLogToBottom();
                return true;
            }
            if (this.isInsideDiplomacyButton(mouseX, mouseY)) {
                this.handleDiplomacyButtonPress();
                return true;
            }
            if (this.isInsideMap(mouseX, mouseY)) {
                this.leftDragging = true;
                this.lastDragMouseX = mouseX;
                this.lastDragMouseY = mouseY;
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) {
            leftDragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && leftDragging) {
            float viewportSize = getViewportSize();
            float pixelsPerScreenPixel = viewportSize / this.mapSize;
            viewOriginX -= (float) ((mouseX - lastDragMouseX) * pixelsPerScreenPixel);
            viewOriginY -= (float) ((mouseY - lastDragMouseY) * pixelsPerScreenPixel);
            lastDragMouseX = mouseX;
            lastDragMouseY = mouseY;
            clampView();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.isInsideEventLog(mouseX, mouseY) && verticalAmount != 0.0D) {
            eventLogScrollY -= verticalAmount * 14.0D;
            clampEventLogScroll();
            return true;
        }
        if (this.isInsideMap(mouseX, mouseY) && verticalAmount != 0.0D) {
            float oldZoom = this.zoom;
            // Zoom changes by a fixed 0.25 per event whatever the wheel amount; at 1x or 6x the
            // clamp leaves it unchanged, and the event is consumed without moving the view.
            this.zoom = class_3532.method_15363(this.zoom + (verticalAmount > 0.0D ? ZOOM_STEP : -ZOOM_STEP), MIN_ZOOM, MAX_ZOOM);
            if (this.zoom == oldZoom) {
                return true;
            }

            cachedZoom = this.zoom;
            // The source point under the cursor stays put while zooming. From zoom 1 to 1.25 with
            // origin 0 and the cursor at the map centre (ratio 0.5): the old source point is 0.5 ×
            // 3000 = 1500, the new viewport is 2400, and the new origin is 1500 - 0.5 × 2400 =
            // 300.
            double localMouseX = mouseX - this.mapX;
            double localMouseY = mouseY - this.mapY;
            float oldViewportSize = 3000.0F / oldZoom;
            float newViewportSize = getViewportSize();
            float oldSourceX = viewOriginX + (float) (localMouseX / mapSize) * oldViewportSize;
            float oldSourceY = viewOriginY + (float) (localMouseY / mapSize) * oldViewportSize;
            viewOriginX = oldSourceX - (float) (localMouseX / mapSize) * newViewportSize;
            viewOriginY = oldSourceY - (float) (localMouseY / mapSize) * newViewportSize;
            clampView();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (isBoundKeyPressed(GotKeyBindings.KINGDOM_SCREEN, keyCode, scanCode)) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private void drawKingdomRail(class_332 context, int mouseX, int mouseY) {
        int buttonX = kingdomToggleX();
        int buttonY = kingdomToggleY();
        boolean toggleHovered = isInsideKingdomToggle(mouseX, mouseY);
        context.method_25290(
            toggleHovered ? KINGDOM_TOGGLE_HOVER : KINGDOM_TOGGLE,
            buttonX,
            buttonY,
            0.0F,
            0.0F,
            KINGDOM_TOGGLE_WIDTH,
            KINGDOM_TOGGLE_HEIGHT,
            KINGDOM_TOGGLE_WIDTH,
            KINGDOM_TOGGLE_HEIGHT
        );
        // The continent label is centred at buttonX + 32, half the 64-pixel toggle width, and
        // turns yellow while hovered.
        context.method_27534(this.field_22793, class_2561.method_43470(this.showingEssos ? "Essos" : "Westeros"), buttonX + 32, buttonY + (KINGDOM_TOGGLE_HEIGHT - this.field_22793.field_2000) / 2, toggleHovered ? 0xFFFF55 : 0xFFFFFF);
        // The rail starts below the toggle, and each slot position repeats the grid arithmetic in
        // hoveredKingdom, so the two must change together.
        int startX = kingdomRailX();
        int startY = kingdomRailY();
        List<String> kingdoms = currentKingdomOrder();
        for (int index = 0; index < kingdoms.size(); index++) {
            String kingdomId = kingdoms.get(index);
            int slotX = startX + (index % SLOT_COLUMNS) * (SLOT_SIZE + SLOT_GAP);
            int slotY = startY + (index / SLOT_COLUMNS) * (SLOT_SIZE + SLOT_GAP);
            // A slot is highlighted when it holds the selected kingdom or the kingdom under the
            // cursor.
            boolean active = kingdomId.equals(this.selectedKingdomId) || kingdomId.equals(hoveredKingdom(mouseX, mouseY));

            context.method_25290(active ? KINGDOM_SLOT_ACTIVE : KINGDOM_SLOT, slotX, slotY, 0.0F, 0.0F, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
            class_2960 sigil = sigilForKingdom(kingdomId);
            if (sigil != null) {
                // Sigils are fitted into an 8-pixel box centred in the 20-pixel slot (6 pixels of
                // margin each side); a kingdom with no sigil gets an empty slot.
                int sigilSize = SLOT_SIZE - 12;
                int sigilX = slotX + (SLOT_SIZE - sigilSize) / 2;
                int sigilY = slotY + (SLOT_SIZE - sigilSize) / 2;
                drawFittedTexture(context, sigil, sigilX, sigilY, sigilSize, sigilSize);
            }
        }
    }

    private void drawKingdomEntry(class_332 context) {
        // The summary is built from the selection, not from the hovered preview, and is rebuilt on
        // each frame from the current castle list.
        KingdomSummary summary = buildSummary(this.selectedKingdomId);
        int entryX = kingdomEntryX();
        int entryY = kingdomEntryY();
        context.method_25290(KINGDOM_ENTRY, entryX, entryY, 0.0F, 0.0F, ENTRY_WIDTH, ENTRY_HEIGHT, ENTRY_WIDTH, ENTRY_HEIGHT);
        int textX = entryX + ENTRY_TEXT_X;
        context.method_27535(this.field_22793, class_2561.method_43470(kingdomDisplayName(summary.kingdomId())), textX, entryY + ENTRY_TITLE_OFFSET_Y, 0xFFF6E7CB);
        context.method_25303(this.field_22793, "King: " + summary.kingName(), textX, entryY + ENTRY_KING_OFFSET_Y, 0xFFE4D6BE);
        context.method_25303(this.field_22793, "Castles:", textX, entryY + ENTRY_CASTLES_LABEL_OFFSET_Y, 0xFFE4D6BE);
        // Capital, lordship and settlement counts sit at 24-pixel steps on one row.
        drawCastleCount(context, CASTLE_CAPITAL_ICON, summary.capitals(), textX, entryY + ENTRY_CASTLE_COUNTS_OFFSET_Y);
        drawCastleCount(context, CASTLE_STONE_ICON, summary.lordships(), textX + 24, entryY + ENTRY_CASTLE_COUNTS_OFFSET_Y);
        drawCastleCount(context, CASTLE_WOOD_ICON, summary.settlements(), textX + 48, entryY + ENTRY_CASTLE_COUNTS_OFFSET_Y);
        context.method_25303(this.field_22793, "Relations:", textX, entryY + ENTRY_RELATIONS_LABEL_OFFSET_Y, 0xFFE4D6BE);
        drawRelationRow(context, textX, entryY + ENTRY_RELATION_ROW_OFFSET_Y, summary.kingdomId());
        context.method_25303(this.field_22793, "Houses:", textX, entryY + ENTRY_HOUSES_LABEL_OFFSET_Y, 0xFFE4D6BE);
        drawHouseRow(context, textX, entryY + ENTRY_HOUSE_ROW_OFFSET_Y, summary.kingdomId());
        context.method_25303(this.field_22793, "War:", textX, entryY + ENTRY_WAR_LABEL_OFFSET_Y, 0xFFE4D6BE);
        drawWarRow(context, textX, entryY + ENTRY_WAR_ROW_OFFSET_Y, summary.kingdomId());
        // The event log is drawn as part of the entry so it shares the entry's position, placed
        // just below it by eventLogPanelY.
        drawEventLog(context);
    }

    private void drawDiplomacyButton(class_332 context, int mouseX, int mouseY) {
        if (!this.shouldShowDiplomacyButton()) {
            return;
        }

        int buttonX = this.diplomacyButtonX();
        int buttonY = this.diplomacyButtonY();
        boolean hovered = this.isInsideDiplomacyButton(mouseX, mouseY);
        // Cooldown state recolours the text only; clicks during a cooldown are rejected in
        // handleDiplomacyButtonPress.
        boolean onCooldown = this.diplomacyCooldownRemainingTicks() > 0L;
        context.method_51448().method_22903();
        // The 200 depth offset draws the button above the map and overlay, and the push and pop
        // keep that offset from reaching later drawing.
        context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
        context.method_25290(DIALOGUE_OPTION_WIDE_TEXTURE, buttonX, buttonY, 0.0F, 0.0F, DIPLOMACY_BUTTON_WIDTH, DIPLOMACY_BUTTON_HEIGHT, DIPLOMACY_BUTTON_WIDTH, DIPLOMACY_BUTTON_HEIGHT);
        // Grey for cooldown takes precedence over the hover colour.
        int color = onCooldown ? 0xFF9A9A9A : hovered ? 0xFFFFF0C8 : 0xFFFFFFFF;
        context.method_27534(this.field_22793, this.diplomacyButtonText(), buttonX + (DIPLOMACY_BUTTON_WIDTH / 2), buttonY + 4, color);
        context.method_51448().method_22909();
    }

    /**
     * Sigils sit on an 18-pixel pitch; with more than four houses a "+" is drawn at the fifth
     * position (x + 72), and hoveredHouseOverflow uses that same box for its tooltip.
     */
    private void drawHouseRow(class_332 context, int x, int y, String kingdomId) {
        java.util.List<CharacterSelectionOption> houses = housesForKingdom(kingdomId);
        int visibleCount = Math.min(MAX_INLINE_SIGILS, houses.size());
        for (int index = 0; index < visibleCount; index++) {
            CharacterSelectionOption house = houses.get(index);
            int iconX = x + index * (HOUSE_SIGIL_SIZE + HOUSE_SIGIL_GAP);
            drawFittedTexture(context, house.texture(), iconX, y, HOUSE_SIGIL_SIZE, HOUSE_SIGIL_SIZE);
        }
        if (houses.size() > MAX_INLINE_SIGILS) {
            drawOverflowIndicator(context, x + MAX_INLINE_SIGILS * (HOUSE_SIGIL_SIZE + HOUSE_SIGIL_GAP), y);
        }
    }

    /**
     * "None" appears whenever warSigilEntries is empty, which also happens when every war target
     * lacks a sigil, since those entries are dropped.
     */
    private void drawWarRow(class_332 context, int x, int y, String kingdomId) {
        java.util.List<SigilTooltipEntry> warTargets = warSigilEntries(kingdomId);
        if (warTargets.isEmpty()) {
            context.method_25303(this.field_22793, "None", x, y + 2, 0xFFB9AB8C);
            return;
        }

        int visibleCount = Math.min(MAX_INLINE_SIGILS, warTargets.size());
        for (int index = 0; index < visibleCount; index++) {
            SigilTooltipEntry warTarget = warTargets.get(index);
            int iconX = x + index * (HOUSE_SIGIL_SIZE + HOUSE_SIGIL_GAP);
            drawFittedTexture(context, warTarget.texture(), iconX, y, HOUSE_SIGIL_SIZE, HOUSE_SIGIL_SIZE);
        }
        if (warTargets.size() > MAX_INLINE_SIGILS) {
            drawOverflowIndicator(context, x + MAX_INLINE_SIGILS * (HOUSE_SIGIL_SIZE + HOUSE_SIGIL_GAP), y);
        }
    }

    private void drawOverflowIndicator(class_332 context, int x, int y) {
        context.method_25303(this.field_22793, "+", x + 2, y + 2, 0xFFFFFFFF);
    }

    /**
     * Scales the texture by the smaller of the two box ratios to keep its aspect ratio, then
     * centres it. A 32 by 16 texture in a 12-pixel box: scale min(0.375, 0.75) = 0.375, drawn 12
     * by 6 and shifted down 3. Each side is at least 1 pixel.
     */
    private void drawFittedTexture(class_332 context, class_2960 texture, int x, int y, int boxWidth, int boxHeight) {
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);
        float scale = Math.min((float) boxWidth / size.width(), (float) boxHeight / size.height());
        int drawWidth = Math.max(1, Math.round(size.width() * scale));
        int drawHeight = Math.max(1, Math.round(size.height() * scale));
        int drawX = x + (boxWidth - drawWidth) / 2;
        int drawY = y + (boxHeight - drawHeight) / 2;
        context.method_25293(texture, drawX, drawY, drawWidth, drawHeight, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
    }

    /**
     * All five tier icons are drawn in fixed order, and the selector frame marks the player's
     * effective tier toward the target kingdom.
     */
    private void drawRelationRow(class_332 context, int x, int y, String targetKingdomId) {
        String playerKingdomId = CharacterSelectionClientState.getSelectedKingdomId();
        KingdomRelationTier tier = KingdomRelationsClientState.getEffectivePlayerRelationTier(playerKingdomId, targetKingdomId);
        class_2960[] icons = new class_2960[] {
            RELATION_ENEMY,
            RELATION_SUSPICIOUS,
            RELATION_NEUTRAL,
            RELATION_FRIEND,
            RELATION_ALLY
        };

        for (int index = 0; index < icons.length; index++) {
            int iconX = x + index * (RELATION_ICON_SIZE + RELATION_ICON_GAP);
            context.method_25290(icons[index], iconX, y, 0.0F, 0.0F, RELATION_ICON_SIZE, RELATION_ICON_SIZE, RELATION_ICON_SIZE, RELATION_ICON_SIZE);
        }

        int selectorIndex = switch (tier) {
            case ENEMY -> 0;
            case SUSPICIOUS -> 1;
            case NEUTRAL -> 2;
            case FRIEND -> 3;
            case ALLY -> 4;
        };
        // The 18-pixel selector is shifted 2 pixels up and left so it frames the 14-pixel icon
        // with a 2-pixel border; FRIEND (index 3) puts it at x + 3 × 18 - 2 = x + 52.
        int selectorX = x + selectorIndex * (RELATION_ICON_SIZE + RELATION_ICON_GAP) - 2;
        int selectorY = y - 2;
        context.method_25290(RELATION_SELECTOR, selectorX, selectorY, 0.0F, 0.0F, RELATION_SELECTOR_SIZE, RELATION_SELECTOR_SIZE, RELATION_SELECTOR_SIZE, RELATION_SELECTOR_SIZE);
    }

    /**
     * Mirrors the icon order and geometry of drawRelationRow, and reports the tier of the icon
     * under the cursor for its label, not the current relation.
     */
    private KingdomRelationTier hoveredRelationTier(int mouseX, int mouseY) {
        int entryX = kingdomEntryX();
        int entryY = kingdomEntryY();
        int relationY = entryY + ENTRY_RELATION_ROW_OFFSET_Y;
        int relationX = entryX + ENTRY_TEXT_X;
        KingdomRelationTier[] tiers = new KingdomRelationTier[] {
            KingdomRelationTier.ENEMY,
            KingdomRelationTier.SUSPICIOUS,
            KingdomRelationTier.NEUTRAL,
            KingdomRelationTier.FRIEND,
            KingdomRelationTier.ALLY
        };

        for (int index = 0; index < tiers.length; index++) {
            int iconX = relationX + index * (RELATION_ICON_SIZE + RELATION_ICON_GAP);
            if (mouseX >= iconX && mouseX < iconX + RELATION_ICON_SIZE && mouseY >= relationY && mouseY < relationY + RELATION_ICON_SIZE) {
                return tiers[index];
            }
        }

        return null;
    }

    /**
     * Hit-tests only the first four house sigils with the same pitch as drawHouseRow; the overflow
     * marker has its own test.
     */
    private CharacterSelectionOption hoveredHouseOption(int mouseX, int mouseY) {
        int x = kingdomEntryX() + ENTRY_TEXT_X;
        int y = kingdomEntryY() + ENTRY_HOUSE_ROW_OFFSET_Y;
        java.util.List<CharacterSelectionOption> houses = housesForKingdom(this.selectedKingdomId);

        for (int index = 0; index < Math.min(MAX_INLINE_SIGILS, houses.size()); index++) {
            int iconX = x + index * (HOUSE_SIGIL_SIZE + HOUSE_SIGIL_GAP);
            if (mouseX >= iconX && mouseX < iconX + HOUSE_SIGIL_SIZE && mouseY >= y && mouseY < y + HOUSE_SIGIL_SIZE) {
                return houses.get(index);
            }
        }

        return null;
    }

    /**
     * An empty list means no tooltip; otherwise the houses from index 4 onward become tooltip
     * entries without a kingdom id.
     */
    private List<SigilTooltipEntry> hoveredHouseOverflow(int mouseX, int mouseY) {
        int x = kingdomEntryX() + ENTRY_TEXT_X + MAX_INLINE_SIGILS * (HOUSE_SIGIL_SIZE + HOUSE_SIGIL_GAP);
        int y = kingdomEntryY() + ENTRY_HOUSE_ROW_OFFSET_Y;
        java.util.List<CharacterSelectionOption> houses = housesForKingdom(this.selectedKingdomId);
        if (houses.size() <= MAX_INLINE_SIGILS || mouseX < x || mouseX >= x + HOUSE_SIGIL_SIZE || mouseY < y || mouseY >= y + HOUSE_SIGIL_SIZE) {
            return List.of();
        }

        java.util.List<SigilTooltipEntry> entries = new java.util.ArrayList<>();
        for (int index = MAX_INLINE_SIGILS; index < houses.size(); index++) {
            CharacterSelectionOption house = houses.get(index);
            entries.add(new SigilTooltipEntry(class_2561.method_43470(house.houseDisplayName()), house.texture()));
        }
        return java.util.List.copyOf(entries);
    }

    /**
     * Uses the filtered list from warSigilEntries, as drawWarRow does, so the index under the
     * cursor matches the drawn icon, and returns the kingdom id that entry carries.
     */
    private String hoveredWarKingdom(int mouseX, int mouseY) {
        int x = kingdomEntryX() + ENTRY_TEXT_X;
        int y = kingdomEntryY() + ENTRY_WAR_ROW_OFFSET_Y;
        java.util.List<SigilTooltipEntry> warTargets = warSigilEntries(this.selectedKingdomId);

        for (int index = 0; index < Math.min(MAX_INLINE_SIGILS, warTargets.size()); index++) {
            int iconX = x + index * (HOUSE_SIGIL_SIZE + HOUSE_SIGIL_GAP);
            if (mouseX >= iconX && mouseX < iconX + HOUSE_SIGIL_SIZE && mouseY >= y && mouseY < y + HOUSE_SIGIL_SIZE) {
                return warTargets.get(index).kingdomId();
            }
        }

        return null;
    }

    /**
     * Returns the war targets from index 4 onward, the ones hidden behind the "+" marker.
     */
    private List<SigilTooltipEntry> hoveredWarOverflow(int mouseX, int mouseY) {
        int x = kingdomEntryX() + ENTRY_TEXT_X + MAX_INLINE_SIGILS * (HOUSE_SIGIL_SIZE + HOUSE_SIGIL_GAP);
        int y = kingdomEntryY() + ENTRY_WAR_ROW_OFFSET_Y;
        java.util.List<SigilTooltipEntry> warTargets = warSigilEntries(this.selectedKingdomId);
        if (warTargets.size() <= MAX_INLINE_SIGILS || mouseX < x || mouseX >= x + HOUSE_SIGIL_SIZE || mouseY < y || mouseY >= y + HOUSE_SIGIL_SIZE) {
            return List.of();
        }
        return java.util.List.copyOf(warTargets.subList(MAX_INLINE_SIGILS, warTargets.size()));
    }

    private static String relationLabel(KingdomRelationTier tier) {
        return switch (tier) {
            case ENEMY -> "Enemy";
            case SUSPICIOUS -> "Suspicious";
            case NEUTRAL -> "Neutral";
            case FRIEND -> "Friend";
            case ALLY -> "Ally";
        };
    }

    /**
     * Copied into a new list before sorting so the relation state's own collection is left as it
     * is; sorting by id keeps the order stable between frames and between drawing and hover tests.
     */
    private static java.util.List<String> sortedWarTargets(String kingdomId) {
        java.util.List<String> warTargets = new java.util.ArrayList<>(KingdomRelationsClientState.getActiveWarTargets(kingdomId));
        warTargets.sort(String::compareTo);
        return java.util.List.copyOf(warTargets);
    }

    /**
     * Targets without a sigil are left out, so row length, overflow and hover indices all refer to
     * this filtered list.
     */
    private java.util.List<SigilTooltipEntry> warSigilEntries(String kingdomId) {
        java.util.List<SigilTooltipEntry> entries = new java.util.ArrayList<>();
        for (String warTarget : sortedWarTargets(kingdomId)) {
            class_2960 sigil = sigilForKingdom(warTarget);
            if (sigil != null) {
                entries.add(new SigilTooltipEntry(class_2561.method_43470(kingdomDisplayName(warTarget)), sigil, warTarget));
            }
        }
        return java.util.List.copyOf(entries);
    }

    /**
     * An empty list draws nothing. The box starts 12 pixels right of and 4 pixels above the
     * cursor, and is as wide as the icon, an 8-pixel gap, the widest label and 10 pixels of
     * margin; a 50-pixel label gives 12 + 8 + 50 + 10 = 80.
     */
    private void drawSigilListTooltip(class_332 context, int mouseX, int mouseY, java.util.List<SigilTooltipEntry> entries) {
        if (entries.isEmpty()) {
            return;
        }

        int iconSize = 12;
        int lineHeight = Math.max(this.field_22793.field_2000, iconSize) + 3;
        int maxTextWidth = 0;
        for (SigilTooltipEntry entry : entries) {
            maxTextWidth = Math.max(maxTextWidth, this.field_22793.method_27525(entry.label()));
        }

        int boxX = mouseX + 12;
        int boxY = mouseY - 4;
        int width = iconSize + 8 + maxTextWidth + 10;
        int height = entries.size() * lineHeight + 8;
        context.method_51448().method_22903();
        // The 400 depth offset places the tooltip above the diplomacy button, which sits at 200.
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        context.method_25294(boxX - 4, boxY - 4, boxX + width, boxY + height, 0xF0100010);
        context.method_49601(boxX - 4, boxY - 4, width + 4, height + 4, 0x90F6E7CB);
        int lineY = boxY;
        for (SigilTooltipEntry entry : entries) {
            drawFittedTexture(context, entry.texture(), boxX, lineY, iconSize, iconSize);
            context.method_51439(this.field_22793, entry.label(), boxX + iconSize + 6, lineY + 2, 0xFFF6E7CB, false);
            lineY += lineHeight;
        }
        context.method_51448().method_22909();
    }

    /**
     * Draws a 10-pixel icon with its count 12 pixels to the right.
     */
    private void drawCastleCount(class_332 context, class_2960 icon, int count, int x, int y) {
        context.method_25290(icon, x, y, 0.0F, 0.0F, 10, 10, 10, 10);
        context.method_25303(this.field_22793, String.valueOf(count), x + 10 + 2, y + 1, 0xFFE4D6BE);
    }

    /**
     * Castles are sorted by name, so the lord of the alphabetically first capital is taken as
     * king; without a capital the lord of the first owned castle by name is used, and with no
     * castles the king stays "Unknown". Tiers other than the three counted ones are ignored.
     */
    private KingdomSummary buildSummary(String kingdomId) {
        List<CastleMapPayload.Entry> owned = CastleMapClientState.getCastles().stream()
            .filter(castleEntry -> kingdomId.equals(castleEntry.kingdomId()))
            .sorted(Comparator.comparing(CastleMapPayload.Entry::name))
            .toList();
        int capitals = 0;
        int lordships = 0;
        int settlements = 0;
        String kingName = "Unknown";
        for (CastleMapPayload.Entry castle : owned) {
            switch (CastleTier.byId(castle.tierId())) {
                case CAPITAL -> {
                    capitals++;
                    if ("Unknown".equals(kingName)) {
                        kingName = castle.lordName();
                    }
                }
                case LORDSHIP -> lordships++;
                case SETTLEMENT -> settlements++;
                default -> {
                }
            }
        }

        if ("Unknown".equals(kingName) && !owned.isEmpty()) {
            kingName = owned.getFirst().lordName();
        }

        return new KingdomSummary(kingdomId, kingName, capitals, lordships, settlements);
    }

    /**
     * Repeats the slot grid of drawKingdomRail; it takes doubles so the render pass and the click
     * handler can both call it.
     */
    private String hoveredKingdom(double mouseX, double mouseY) {
        int startX = kingdomRailX();
        int startY = kingdomRailY();
        List<String> kingdoms = currentKingdomOrder();

        for (int index = 0; index < kingdoms.size(); index++) {
            int slotX = startX + (index % SLOT_COLUMNS) * (SLOT_SIZE + SLOT_GAP);
            int slotY = startY + (index / SLOT_COLUMNS) * (SLOT_SIZE + SLOT_GAP);
            if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                return kingdoms.get(index);
            }
        }

        return null;
    }

    private List<String> currentKingdomOrder() {
        return currentKingdomOrder(this.showingEssos);
    }

    /**
     * Primary character options come first and the remaining registered kingdoms after them;
     * distinct keeps the first occurrence, so the options decide the order. If the continent
     * filter leaves nothing, the unfiltered primary option list is returned instead. The list is
     * rebuilt on every call.
     */
    private static List<String> currentKingdomOrder(boolean showingEssos) {
        List<String> filtered = Stream.concat(
                GotCharacterOptions.getPrimaryOptions().stream().map(option -> option.kingdomId().toString()),
                GotKingdoms.getAll().stream().map(kingdom -> kingdom.getId().toString())
            )
            .distinct()
            .filter(kingdomId -> showingEssos ? GotKingdoms.isEssosKingdom(kingdomId) : GotKingdoms.isWesterosiKingdom(kingdomId))
            .toList();
        if (!filtered.isEmpty()) {
            return filtered;
        }

        return GotCharacterOptions.getPrimaryOptions().stream()
            .map(option -> option.kingdomId().toString())
            .distinct()
            .toList();
    }

    /**
     * The two-column rail is 20 + 4 + 20 = 44 pixels wide, and the 10-pixel offset, (64 - 44) / 2,
     * centres it under the 64-pixel toggle.
     */
    private int kingdomRailX() {
        return kingdomToggleX() + 10;
    }

    private int kingdomRailY() {
        return this.mapY + KINGDOM_TOGGLE_HEIGHT + KINGDOM_TOGGLE_GAP;
    }

    /**
     * The toggle's right edge sits against the map frame, then the position is clamped to [2,
     * screen width - 66] to stay on screen; Math.max keeps the upper bound from falling below 2 on
     * narrow screens.
     */
    private int kingdomToggleX() {
        int panelRight = this.mapX - FRAME_PADDING;
        int preferredX = panelRight - KINGDOM_TOGGLE_WIDTH;
        return class_3532.method_15340(preferredX, 2, Math.max(2, this.field_22789 - KINGDOM_TOGGLE_WIDTH - 2));
    }

    private int kingdomToggleY() {
        return this.mapY;
    }

    private boolean isInsideKingdomToggle(double mouseX, double mouseY) {
        int x = kingdomToggleX();
        int y = kingdomToggleY();
        return mouseX >= x && mouseX < x + KINGDOM_TOGGLE_WIDTH && mouseY >= y && mouseY < y + KINGDOM_TOGGLE_HEIGHT;
    }

    /**
     * If the kingdom that was selected does not exist on the newly shown continent, the first one
     * listed there is selected and the log is snapped to its end; the continent choice is saved
     * either way.
     */
    private void toggleContinent() {
        this.showingEssos = !this.showingEssos;
        cachedShowingEssos = this.showingEssos;
        if (!currentKingdomOrder().contains(this.selectedKingdomId)) {
            this.selectedKingdomId = currentKingdomOrder().getFirst();
            cachedSelectedKingdomId = this.selectedKingdomId;
            this.snapEventLogToBottom();
        }
        savePreferences(this.field_22787);
    }

    private boolean isInsideMap(double mouseX, double mouseY) {
        return mouseX >= this.mapX && mouseX < this.mapX + this.mapSize && mouseY >= this.mapY && mouseY < this.mapY + this.mapSize;
    }

    /**
     * The 112-pixel viewport is centred in the 128-pixel panel, (128 - 112) / 2 = 8, and is 64 -
     * 16 = 48 pixels tall. The region opened by method_44379 is released by method_44380 on both
     * exits, including the early return for an empty log.
     */
    private void drawEventLog(class_332 context) {
        int panelX = this.eventLogPanelX();
        int panelY = this.eventLogPanelY();
        int panelWidth = this.eventLogPanelWidth();
        int panelHeight = this.eventLogPanelHeight();
        if (panelHeight <= LOG_ENTRY_SLICE_HEIGHT) {
            return;
        }
        RenderSystem.enableBlend();
        context.method_25291(LOG_CONTAINER, panelX, panelY, 0, 0.0F, 0.0F, panelWidth, panelHeight, panelWidth, panelHeight);

        int viewportX = panelX + (panelWidth - LOG_ENTRY_DRAW_WIDTH) / 2;
        int viewportY = panelY + LOG_VIEWPORT_PADDING_Y;
        int viewportWidth = LOG_ENTRY_DRAW_WIDTH;
        int viewportHeight = panelHeight - LOG_VIEWPORT_PADDING_Y * 2;
        List<KingdomEventLogPayload.LogEntry> lines = KingdomEventLogClientState.getLogEntries(this.selectedKingdomId);
        clampEventLogScroll();
        context.method_44379(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);

        if (lines.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43470("No world events logged"), panelX + panelWidth / 2, viewportY + viewportHeight / 2 - 4, 0xFFB9AB8C);
            context.method_44380();
            return;
        }

        // Drawing starts above the viewport by the scroll amount. An entry is drawn only if it
        // overlaps the viewport, but every entry advances drawY by its height plus the 4-pixel
        // gap, which keeps positions in line with maxEventLogScroll.
        int drawY = viewportY - (int) this.eventLogScrollY;
        for (KingdomEventLogPayload.LogEntry line : lines) {
            // Text width is 112 - 20 = 92 pixels, or 92 - 17 = 75 when the entry has an icon.
            int availableTextWidth = viewportWidth - LOG_ENTRY_TEXT_PADDING_X * 2 - logEntryIconWidth(line);
            List<class_5481> wrappedLines = wrapLogLine(line.line(), availableTextWidth);
            int entryHeight = logEntryHeight(wrappedLines);

            if (drawY + entryHeight >= viewportY && drawY <= viewportY + viewportHeight) {
                drawLogEntryBackground(context, viewportX, drawY, entryHeight);
                int textX = viewportX + LOG_ENTRY_TEXT_PADDING_X;
                class_2960 icon = parseLogEntryIcon(line);
                if (icon != null) {
                    // The icon is centred vertically in the entry but never closer than 6 pixels
                    // to its top.
                    int iconY = drawY + Math.max(LOG_ENTRY_TEXT_PADDING_Y, (entryHeight - LOG_ENTRY_ICON_SIZE) / 2);
                    drawFittedTexture(context, icon, textX, iconY, LOG_ENTRY_ICON_SIZE, LOG_ENTRY_ICON_SIZE);
                    textX += LOG_ENTRY_ICON_SIZE + LOG_ENTRY_ICON_GAP;
                }
                // Text block height counts one pixel between wrapped lines, matching both the
                // textY step below and the content height in logEntryHeight.
                int totalTextHeight = wrappedLines.size() * this.field_22793.field_2000 + Math.max(0, wrappedLines.size() - 1);
                int textY = drawY + Math.max(LOG_ENTRY_TEXT_PADDING_Y, (entryHeight - totalTextHeight) / 2);
                for (class_5481 wrappedLine : wrappedLines) {
                    context.method_35720(this.field_22793, wrappedLine, textX, textY, 0xFFF6E7CB);
                    textY += this.field_22793.field_2000 + 1;
                }
            }
            drawY += entryHeight + LOG_ENTRY_GAP;
        }

        context.method_44380();
        RenderSystem.disableBlend();
    }

    private int eventLogPanelX() {
        return kingdomEntryX();
    }

    private int eventLogPanelY() {
        // Works out to entryY + 176: the container starts at the entry panel's bottom edge, and
        // with the 8-pixel viewport padding the first log entry appears 8 pixels lower.
        return kingdomEntryY() + ENTRY_HEIGHT + LOG_PANEL_TOP_GAP - LOG_VIEWPORT_PADDING_Y;
    }

    private int eventLogPanelWidth() {
        return LOG_PANEL_WIDTH;
    }

    private int eventLogPanelHeight() {
        return LOG_PANEL_HEIGHT;
    }

    private boolean isInsideEventLog(double mouseX, double mouseY) {
        int panelX = this.eventLogPanelX();
        int panelY = this.eventLogPanelY();
        int panelWidth = this.eventLogPanelWidth();
        int panelHeight = this.eventLogPanelHeight();
        return panelHeight > 0 && mouseX >= panelX && mouseX < panelX + panelWidth && mouseY >= panelY && mouseY < panelY + panelHeight;
    }

    private void snapEventLogToBottom() {
        // Scrolls to the largest allowed value, so the end of the log content is in view.
        this.eventLogScrollY = this.maxEventLogScroll();
    }

    private void clampEventLogScroll() {
        // Keeps the scroll between 0 and the current maximum, which can shrink when the log
        // changes or the selection switches.
        this.eventLogScrollY = class_3532.method_15350(this.eventLogScrollY, 0.0D, this.maxEventLogScroll());
    }

    /**
     * Uses the same widths and heights as drawEventLog, so at the maximum the last entry's gap
     * ends at the viewport's bottom. Three 32-pixel entries give 3 × (32 + 4) = 108 pixels of
     * content, and against the 48-pixel viewport the maximum scroll is 60.
     */
    private double maxEventLogScroll() {
        int contentHeight = 0;
        for (KingdomEventLogPayload.LogEntry line : KingdomEventLogClientState.getLogEntries(this.selectedKingdomId)) {
            int availableTextWidth = LOG_ENTRY_DRAW_WIDTH - LOG_ENTRY_TEXT_PADDING_X * 2 - logEntryIconWidth(line);
            contentHeight += logEntryHeight(wrapLogLine(line.line(), availableTextWidth)) + LOG_ENTRY_GAP;
        }
        int viewportHeight = Math.max(0, this.eventLogPanelHeight() - LOG_VIEWPORT_PADDING_Y * 2);
        return Math.max(0.0D, contentHeight - viewportHeight);
    }

    private int kingdomEntryX() {
        // The entry panel starts 22 pixels right of the map and is centred on it vertically, then
        // lifted 24 pixels; with mapSize 216 its top is at mapY + (216 - 176) / 2 - 24 = mapY - 4.
        return this.mapX + this.mapSize + 22;
    }

    private int kingdomEntryY() {
        return this.mapY + (this.mapSize - ENTRY_HEIGHT) / 2 - 24;
    }

    /**
     * Shown only to a player who is king, has a non-blank kingdom id and is viewing a kingdom
     * other than their own.
     */
    private boolean shouldShowDiplomacyButton() {
        return KingdomRelationsClientState.isPlayerKing()
            && !KingdomRelationsClientState.getPlayerKingdomId().isBlank()
            && !KingdomRelationsClientState.getPlayerKingdomId().equals(this.selectedKingdomId);
    }

    private int diplomacyButtonX() {
        return this.mapX + (this.mapSize - DIPLOMACY_BUTTON_WIDTH) / 2;
    }

    private int diplomacyButtonY() {
        // The button's bottom edge sits 14 pixels above the bottom of the map square.
        return this.mapY + this.mapSize - DIPLOMACY_BUTTON_HEIGHT - DIPLOMACY_BUTTON_BOTTOM_MARGIN;
    }

    private boolean isInsideDiplomacyButton(double mouseX, double mouseY) {
        // A hidden button never matches, so it neither takes clicks nor shows a tooltip.
        if (!this.shouldShowDiplomacyButton()) {
            return false;
        }

        int x = this.diplomacyButtonX();
        int y = this.diplomacyButtonY();
        return mouseX >= x && mouseX < x + DIPLOMACY_BUTTON_WIDTH && mouseY >= y && mouseY < y + DIPLOMACY_BUTTON_HEIGHT;
    }

    private class_2561 diplomacyButtonText() {
        // The label uses the same war test as handleDiplomacyButtonPress, so it names the request
        // a click will send.
        return class_2561.method_43470(KingdomRelationsClientState.isAtWar(KingdomRelationsClientState.getPlayerKingdomId(), this.selectedKingdomId) ? "Propose Peace" : "Declare War");
    }

    /**
     * Remaining ticks are the cooldown's end tick minus the current tick from field_1687, floored
     * at zero; when field_1687 is null there is no cooldown.
     */
    private long diplomacyCooldownRemainingTicks() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return 0L;
        }

        long endsAtTick = KingdomRelationsClientState.getDiplomacyCooldownEndsAtTick(this.selectedKingdomId);
        return Math.max(0L, endsAtTick - client.field_1687.method_8510());
    }

    private @Nullable class_2561 diplomacyTooltip() {
        long remainingTicks = this.diplomacyCooldownRemainingTicks();
        if (remainingTicks <= 0L) {
            return null;
        }

        // Rounds up to whole seconds at 20 ticks per second, so one remaining tick shows 00:01,
        // not 00:00. Example: 1201 ticks give (1201 + 19) / 20 = 61 seconds, shown as 01:01.
        long totalSeconds = (remainingTicks + 19L) / 20L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return class_2561.method_43470(String.format(Locale.ROOT, "Cooldown %02d:%02d", minutes, seconds));
    }

    private void handleDiplomacyButtonPress() {
        // Visibility and cooldown are checked again because they can change between the hover test
        // and the click.
        if (!this.shouldShowDiplomacyButton() || this.diplomacyCooldownRemainingTicks() > 0L) {
            return;
        }

        // Asks for peace when already at war and for war otherwise. Nothing changes locally; the
        // result has to come back through the relation state.
        boolean proposePeace = KingdomRelationsClientState.isAtWar(KingdomRelationsClientState.getPlayerKingdomId(), this.selectedKingdomId);
        ClientPlayNetworking.send(new RequestKingdomDiplomacyPayload(this.selectedKingdomId, proposePeace));
    }

    private List<class_5481> wrapLogLine(String line, int maxWidth) {
        // Math.max keeps the wrap width at least 1 pixel.
        return this.field_22793.method_1728(class_2561.method_43470(line), Math.max(1, maxWidth));
    }

    private int logEntryIconWidth(KingdomEventLogPayload.LogEntry entry) {
        return parseLogEntryIcon(entry) == null ? 0 : LOG_ENTRY_ICON_SIZE + LOG_ENTRY_ICON_GAP;
    }

    private @Nullable class_2960 parseLogEntryIcon(KingdomEventLogPayload.LogEntry entry) {
        // A null entry or a null or blank icon id means no icon; callers also treat a null parse
        // result as no icon, and then the text gets the full width.
        if (entry == null || entry.iconTextureId() == null || entry.iconTextureId().isBlank()) {
            return null;
        }

        return class_2960.method_12829(entry.iconTextureId());
    }

    /**
     * Heights are at least 32 and otherwise 32 plus a whole number of 16-pixel middle slices, so
     * the three-slice background tiles evenly. Content of 30 pixels gives 32; content of 40 gives
     * extra 8, ceil(0.5) = 1, so 48; content of 49 gives extra 17, ceil(1.06) = 2, so 64.
     */
    private int logEntryHeight(List<class_5481> wrappedLines) {
        int lineCount = Math.max(1, wrappedLines.size());
        int contentHeight = LOG_ENTRY_TEXT_PADDING_Y * 2 + lineCount * this.field_22793.field_2000 + Math.max(0, lineCount - 1);
        int minimumHeight = LOG_ENTRY_SLICE_HEIGHT * 2;
        if (contentHeight <= minimumHeight) {
            return minimumHeight;
        }

        int extra = contentHeight - minimumHeight;
        int middleRepeats = Math.max(1, class_3532.method_15386(extra / (float) LOG_ENTRY_SLICE_HEIGHT));
        return minimumHeight + middleRepeats * LOG_ENTRY_SLICE_HEIGHT;
    }

    private void drawLogEntryBackground(class_332 context, int x, int y, int height) {
        // Each slice uses the left 112 of the texture's 128 columns: the top slice from row 0, the
        // tiled middle from row 16 and the bottom from row 32. A 48-pixel entry has one middle
        // slice; a 32-pixel entry has none and the loop is skipped.
        context.method_25291(LOG_ENTRY, x, y, 0, 0.0F, 0.0F, LOG_ENTRY_DRAW_WIDTH, LOG_ENTRY_SLICE_HEIGHT, LOG_ENTRY_TEXTURE_WIDTH, LOG_ENTRY_TEXTURE_HEIGHT);

        int middleHeight = Math.max(0, height - LOG_ENTRY_SLICE_HEIGHT * 2);
        int middleY = y + LOG_ENTRY_SLICE_HEIGHT;
        int remainingMiddleHeight = middleHeight;
        // Tile the middle slice until the requested height is filled
        while (remainingMiddleHeight > 0) {
            int drawHeight = Math.min(LOG_ENTRY_SLICE_HEIGHT, remainingMiddleHeight);
            context.method_25291(LOG_ENTRY, x, middleY, 0, 0.0F, LOG_ENTRY_SLICE_HEIGHT, LOG_ENTRY_DRAW_WIDTH, drawHeight, LOG_ENTRY_TEXTURE_WIDTH, LOG_ENTRY_TEXTURE_HEIGHT);
            middleY += drawHeight;
            remainingMiddleHeight -= drawHeight;
        }

        context.method_25291(LOG_ENTRY, x, y + height - LOG_ENTRY_SLICE_HEIGHT, 0, 0.0F, (float) (LOG_ENTRY_SLICE_HEIGHT * 2), LOG_ENTRY_DRAW_WIDTH, LOG_ENTRY_SLICE_HEIGHT, LOG_ENTRY_TEXTURE_WIDTH, LOG_ENTRY_TEXTURE_HEIGHT);
    }

    private float getViewportSize() {
        // Zoom 1 shows the whole 3000 source pixels, zoom 2 shows 1500 and zoom 6 shows 500.
        return 3000.0F / this.zoom;
    }

    /**
     * The origin is kept within [0, 3000 - viewport], so the visible square never leaves the
     * source image: at zoom 1 the map is pinned at the origin, and at zoom 2 the origin ranges
     * over 0 to 1500. The result is also written to the cache so the pan survives reopening.
     */
    private void clampView() {
        float viewportSize = getViewportSize();
        float maxOrigin = 3000.0F - viewportSize;
        this.viewOriginX = class_3532.method_15363(this.viewOriginX, 0.0F, Math.max(0.0F, maxOrigin));
        this.viewOriginY = class_3532.method_15363(this.viewOriginY, 0.0F, Math.max(0.0F, maxOrigin));
        cachedViewOriginX = this.viewOriginX;
        cachedViewOriginY = this.viewOriginY;
    }

    private static String path(String kingdomId) {
        // Returns the text after the first colon, for example "the_reach" for "agob:the_reach", or
        // the whole id when it has no colon.
        int separator = kingdomId.indexOf(':');
        return separator >= 0 ? kingdomId.substring(separator + 1) : kingdomId;
    }

    /**
     * Tries, in order, a non-blank dynamic kingdom name, a non-blank character option name and a
     * non-blank registered kingdom name, and falls back to the id's path; an id that cannot be
     * parsed goes straight to the path.
     */
    private static String kingdomDisplayName(String kingdomId) {
        CastleMapPayload.DynamicKingdomEntry dynamicKingdom = CastleMapClientState.getDynamicKingdom(kingdomId);
        if (dynamicKingdom != null && !dynamicKingdom.displayName().isBlank()) {
            return dynamicKingdom.displayName();
        }

        class_2960 identifier = class_2960.method_12829(kingdomId);
        CharacterSelectionOption option = identifier == null ? null : GotCharacterOptions.getByKingdomId(identifier);
        if (option != null && !option.displayName().isBlank()) {
            return option.displayName();
        }

        Kingdom kingdom = identifier == null ? null : GotKingdoms.get(identifier);
        return kingdom != null && !kingdom.getName().isBlank() ? kingdom.getName() : path(kingdomId);
    }

    /**
     * Tries a dynamic kingdom's house texture first, then the texture of the character option for
     * that kingdom, then the fixed SIGILS table, and returns null when none applies.
     */
    private static class_2960 sigilForKingdom(String kingdomId) {
        CastleMapPayload.DynamicKingdomEntry dynamicKingdom = CastleMapClientState.getDynamicKingdom(kingdomId);
        if (dynamicKingdom != null && !dynamicKingdom.houseId().isBlank()) {
            class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(dynamicKingdom.houseId(), kingdomId);
            if (houseTexture != null) {
                return houseTexture;
            }
        }

        class_2960 identifier = class_2960.method_12829(kingdomId);
        CharacterSelectionOption option = identifier == null ? null : GotCharacterOptions.getByKingdomId(identifier);
        if (option != null) {
            return option.texture();
        }

        return SIGILS.get(kingdomId);
    }

    private static boolean isBoundKeyPressed(class_304 binding, int keyCode, int scanCode) {
        return binding.method_1417(keyCode, scanCode);
    }

    private int mapSizeTargetWidth() {
        // Total width of left panel, map, right panel and padding on both sides; for mapSize 216
        // that is 58 + 216 + 144 + 36 = 454.
        return MAP_LEFT_PANEL_WIDTH + this.mapSize + MAP_RIGHT_PANEL_WIDTH + FRAME_PADDING * 2;
    }

    /**
     * An id that cannot be parsed gives no houses. Dynamic kingdoms start with no built-in houses,
     * while others start from the character options for that kingdom; player houses whose kingdom
     * id string matches exactly are then added with their own sigil texture and display name, and
     * the other option fields left empty. A new list is built on every call.
     */
    private java.util.List<CharacterSelectionOption> housesForKingdom(String kingdomId) {
        class_2960 id = class_2960.method_12829(kingdomId);
        if (id == null) {
            return java.util.List.of();
        }

        boolean dynamicKingdom = GotKingdoms.isDynamicKingdom(id)
            || CastleMapClientState.getDynamicKingdom(kingdomId) != null;
        java.util.List<CharacterSelectionOption> houses = dynamicKingdom
            ? new java.util.ArrayList<>()
            : new java.util.ArrayList<>(GotCharacterOptions.getByKingdom(id));
        for (PlayerHouseStatePayload.Entry customHouse : PlayerHouseClientState.getAll()) {
            if (!kingdomId.equals(customHouse.kingdomId())) {
                continue;
            }

            houses.add(new CharacterSelectionOption(
                customHouse.houseId(),
                id,
                PlayerSigilTextureManager.getTextureId(customHouse),
                null,
                false,
                kingdomDisplayName(kingdomId),
                customHouse.displayName(),
                false,
                new CharacterEquipmentPreset("", "", "", "", "", ""),
                java.util.Map.of(),
                java.util.Map.of(),
                "",
                java.util.List.of()
            ));
        }

        return java.util.List.copyOf(houses);
    }

    /**
     * Per-frame summary of one kingdom produced by buildSummary: the king's name and the counts of
     * owned capitals, lordships and settlements.
     */
    @Environment(EnvType.CLIENT)
    private record KingdomSummary(String kingdomId, String kingName, int capitals, int lordships, int settlements) {
    }

    /**
     * One tooltip line with label and sigil; kingdomId is filled only for war targets, which
     * hoveredWarKingdom reads, and house overflow entries use the two-argument constructor, which
     * leaves it null.
     */
    @Environment(EnvType.CLIENT)
    private record SigilTooltipEntry(class_2561 label, class_2960 texture, @Nullable String kingdomId) {
        private SigilTooltipEntry(class_2561 label, class_2960 texture) {
            this(label, texture, null);
        }
    }
}
