/*
 * Shows a zoomable, draggable world map on the client and turns mouse and key input into map
 * actions and network requests. Each call to method_25394 recomputes a square frame from the
 * screen size. It then draws the map texture region chosen by zoom and view origin, with optional
 * territory, road and sea-lane overlays, and places quest, village, castle, war-party and player
 * markers by projecting block coordinates through projectToScreenMapCoordinate. Clicking a castle
 * or village locks its tooltip, whose fast-travel button starts travel through
 * CastleFastTravelClientState; right-clicking a castle sends RequestCastleScreenPayload, and
 * right-dragging elsewhere pans. Zoom, view origin and overlay toggles are copied into static
 * fields, so a reopened screen resumes the same view.
 */
package trep.got.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_7532;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import trep.got.castle.CastleTier;
import trep.got.character.CharacterSelectionOption;
import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.map.CastleFastTravelClientState;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.map.CastleTerritoryClientState;
import trep.got.client.map.VillageMapClientState;
import trep.got.client.quest.QuestJournalClientState;
import trep.got.client.registry.GotKeyBindings;
import trep.got.client.util.ClientTextureHelper;
import trep.got.kingdom.Kingdom;
import trep.got.network.CastleMapPayload;
import trep.got.network.RequestCastleScreenPayload;
import trep.got.network.TeleportMapPayload;
import trep.got.network.VillageMapPayload;
import trep.got.quest.QuestTemplate;
import trep.got.quest.QuestTemplateRegistry;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotKingdoms;
import trep.got.registry.GotReligionOptions;
import trep.got.registry.GotVillageResources;
import trep.got.religion.ReligionSelectionOption;
import trep.got.village.resource.VillageResource;
import trep.got.voyage.VoyageLane;
import trep.got.war.LordWarPartyHelper;
import trep.got.world.dimension.GotDimensionKeys;

@Environment(EnvType.CLIENT)
public class WorldMapScreen extends class_437 {
    /**
     * The two minecraft map backgrounds form the frame and the map well, while WORLD_MAP_TEXTURE
     * and ROAD_MAP_TEXTURE are drawn as 3000 by 3000 textures, matching the 3000-pixel constants
     * in the projection methods.
     */
    private static final class_2960 MAP_BACKGROUND = class_2960.method_60655("minecraft", "textures/map/map_background.png");
    private static final class_2960 MAP_BACKGROUND_CHECKERBOARD = class_2960.method_60655("minecraft", "textures/map/map_background_checkerboard.png");
    private static final class_2960 WORLD_MAP_TEXTURE = class_2960.method_60655("agob", "map.png");
    private static final class_2960 ROAD_MAP_TEXTURE = class_2960.method_60655("agob", "map_road.png");
    private static final class_2960 CASTLE_WOOD_ICON = class_2960.method_60655("agob", "textures/ui/castle_wood.png");
    private static final class_2960 CASTLE_STONE_ICON = class_2960.method_60655("agob", "textures/ui/castle_stone.png");
    private static final class_2960 CASTLE_CAPITAL_ICON = class_2960.method_60655("agob", "textures/ui/castle_capital.png");
    private static final class_2960 TOURNEY_ICON = class_2960.method_60655("agob", "textures/ui/tourney.png");
    private static final class_2960 HARBOUR_ICON = class_2960.method_60655("agob", "textures/ui/anchor.png");
    private static final class_2960 ROAD_ICON = class_2960.method_60655("agob", "textures/ui/attributes_riding.png");
    private static final class_2960 WAR_PARTY_TOGGLE_ICON = class_2960.method_60655("agob", "textures/ui/sigil/sigil_blank.png");
    private static final class_2960 MAP_ICON_FRAME = class_2960.method_60655("agob", "textures/ui/icon_map_frame.png");
    private static final class_2960 MAP_ICON_FRAME_ACTIVE = class_2960.method_60655("agob", "textures/ui/icon_frame_active.png");
    private static final class_2960 CASTLE_TOOLTIP_BACKGROUND = class_2960.method_60655("agob", "textures/ui/castle_tooltip/background.png");
    private static final class_2960 CASTLE_TOOLTIP_FRAME = class_2960.method_60655("agob", "textures/ui/castle_tooltip/frame.png");
    private static final class_2960 QUEST_BANNER_ICON = class_2960.method_60655("minecraft", "textures/map/decorations/white_banner.png");
    private static final class_2960 VILLAGE_ICON = class_2960.method_60655("minecraft", "textures/map/decorations/plains_village.png");
    private static final class_2960 FAST_TRAVEL_TEXTURE = class_2960.method_60655("agob", "textures/ui/fast_travel.png");
    private static final class_2960 FAST_TRAVEL_HOVER_TEXTURE = class_2960.method_60655("agob", "textures/ui/fast_travel_hover.png");
    private static final class_2960 FAST_TRAVEL_LOCKED_TEXTURE = class_2960.method_60655("agob", "textures/ui/fast_travel_locked.png");
    private static final class_2960 FAST_TRAVEL_EFFECT_ICON = class_2960.method_60655("minecraft", "textures/mob_effect/speed.png");
    private static final class_2960 FAST_TRAVEL_COOLDOWN_ICON = class_2960.method_60655("minecraft", "textures/mob_effect/slowness.png");
    private static final class_2960 PARTY_BADGE_TEXTURE = class_2960.method_60655("agob", "textures/ui/badge_background.png");
    private static final class_2960 PARTY_INDICATOR_TEXTURE = class_2960.method_60655("agob", "textures/ui/icon_indicator.png");

    /**
     * Layout in GUI pixels: the frame is the largest square that leaves OUTER_MARGIN on each side
     * of the shorter screen dimension, and the map sits FRAME_PADDING inside the frame on every
     * side.
     */
    private static final int OUTER_MARGIN = 24;
    private static final int FRAME_PADDING = 18;
    /**
     * Marker sides in pixels. Markers are centred on their projected point by subtracting half the
     * side with integer division, so a 3-pixel marker starts one pixel left of and above the
     * point.
     */
    private static final int MARKER_SIZE = 3;
    private static final int CASTLE_MARKER_SIZE = 4;
    private static final int QUEST_MARKER_SIZE = 4;
    private static final int VILLAGE_MARKER_SIZE = 3;
    private static final int TOOLTIP_ICON_SIZE = 9;
    private static final int TOOLTIP_PADDING_X = 10;
    private static final int TOOLTIP_PADDING_Y = 10;
    /**
     * A tooltip's width is its content width plus both horizontal paddings, clamped to this range:
     * content 50 gives 70 and is raised to 118, while content 200 gives 220 and is cut to 172.
     */
    private static final int TOOLTIP_MIN_WIDTH = 118;
    private static final int TOOLTIP_MAX_WIDTH = 172;
    /**
     * The tooltip background and frame textures are cut into a 5 by 5 grid of tiles and drawn at
     * half scale, so a panel is sliced at twice its layout size.
     */
    private static final int CASTLE_TOOLTIP_GRID = 5;
    private static final float CASTLE_TOOLTIP_PANEL_SCALE = 0.5f;
    /**
     * Fast-travel button size and its gap below a locked tooltip; the layout code reserves
     * FAST_TRAVEL_HEIGHT + FAST_TRAVEL_MARGIN_TOP = 30 extra pixels when it keeps a locked tooltip
     * on screen.
     */
    private static final int FAST_TRAVEL_WIDTH = 72;
    private static final int FAST_TRAVEL_HEIGHT = 24;
    private static final int FAST_TRAVEL_MARGIN_TOP = 6;
    private static final int BUTTON_ICON_SIZE = 8;
    private static final int BUTTON_ICON_GAP = 4;
    /**
     * War-party badge geometry: a 14-pixel badge holds a 10-pixel sigil inset by 2 pixels on each
     * side, with a 9-pixel indicator hanging under it.
     */
    private static final int PARTY_BADGE_SIZE = 14;
    private static final int PARTY_SIGIL_SIZE = 10;
    private static final int PARTY_INDICATOR_SIZE = 9;
    private static final float FAST_TRAVEL_CONTENT_SCALE = 0.9f;
    /**
     * Zoom divides the 3000-pixel texture: 1.0 shows the whole map, 6.0 shows a 500-pixel square,
     * and each scroll notch changes the zoom by 0.25.
     */
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 6.0f;
    private static final float ZOOM_STEP = 0.25f;
    /**
     * The overlay toggle buttons stack vertically to the left of the frame, 19 pixels square with
     * a 6-pixel gap, so button n starts at mapY + 25n.
     */
    private static final int MAP_TOGGLE_SIZE = 19;
    private static final int MAP_TOGGLE_ICON_SIZE = 11;
    private static final int MAP_TOGGLE_GAP = 6;
    /**
     * Static copies of zoom, view origin and overlay flags outlive a screen instance; every change
     * below writes them back, so the next WorldMapScreen opens on the same view and layers.
     */
    private static float cachedZoom = 1.0f;
    private static float cachedViewOriginX = 0.0f;
    private static float cachedViewOriginY = 0.0f;
    private static boolean cachedShowSeaRoutes = true;
    private static boolean cachedShowRoads = true;
    private static boolean cachedShowVillages = true;
    private static boolean cachedShowWarParties = true;
    /**
     * Texture dimensions keyed by texture id, filled on first use by resolveTextureSize and shared
     * by all instances; nothing here removes entries.
     */
    private static final Map<class_2960, ClientTextureHelper.TextureSize> TEXTURE_SIZE_CACHE = new HashMap<>();

    /**
     * Frame and map rectangles, recomputed at the start of each render from the current screen
     * size; the mouse handlers use the values from the most recent render.
     */
    private int frameX;
    private int frameY;
    private int frameSize;
    private int mapX;
    private int mapY;
    private int mapSize;
    /**
     * Zoom and the toggles are taken from the static cache when the instance is built; the origin
     * is restored separately in method_25426.
     */
    private float zoom = cachedZoom;
    /**
     * Top-left corner of the visible square in map-texture pixels, kept within the texture by
     * clampView.
     */
    private float viewOriginX;
    private float viewOriginY;
    private boolean showSeaRoutes = cachedShowSeaRoutes;
    private boolean showRoads = cachedShowRoads;
    private boolean showVillages = cachedShowVillages;
    private boolean showWarParties = cachedShowWarParties;
    /**
     * Set by a right press on the map that did not hit a castle, and cleared on right release;
     * while it is set, right drags pan by the distance since lastDragMouseX/Y.
     */
    private boolean rightDragging;
    private double lastDragMouseX;
    private double lastDragMouseY;
    /**
     * Mouse position saved on each render, because the key handler gets no mouse coordinates and
     * tryCreativeMapTeleport needs them.
     */
    private int lastMouseX;
    private int lastMouseY;
    /**
     * A clicked castle or village together with its tooltip layout computed at click time, so the
     * tooltip stays where it was opened. Every assignment clears the other kind, so at most one of
     * them is set.
     */
    private CastleMapPayload.Entry lockedCastle;
    private TooltipLayout lockedTooltipLayout;
    private VillageMapPayload.Entry lockedVillage;
    private VillageTooltipLayout lockedVillageTooltipLayout;

    public WorldMapScreen() {
        super(class_2561.method_43470("World Map"));
    }

    /**
     * Replaces the client's current screen with a fresh instance, which picks up the cached zoom,
     * view origin and toggles.
     */
    public static void open() {
        class_310 client = class_310.method_1551();
        client.method_1507(new WorldMapScreen());
    }

    /**
     * Overridden with an empty body, so the inherited behaviour for this call does not run on the
     * map screen.
     */
    @Override
    protected void method_57734(float delta) {
    }

    /**
     * Restores the cached origin after the superclass setup and clamps it against the current
     * zoom, so the first frame never samples outside the texture.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        this.viewOriginX = cachedViewOriginX;
        this.viewOriginY = cachedViewOriginY;
        clampView();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        // Example: an 854 by 480 screen gives frameSize 432, frameX 211, frameY 24, mapX 229, mapY
        // 42 and mapSize 396.
        this.frameSize = Math.min(this.field_22789, this.field_22790) - OUTER_MARGIN * 2;
        this.frameX = (this.field_22789 - this.frameSize) / 2;
        this.frameY = (this.field_22790 - this.frameSize) / 2;
        this.mapX = this.frameX + FRAME_PADDING;
        this.mapY = this.frameY + FRAME_PADDING;
        this.mapSize = this.frameSize - FRAME_PADDING * 2;
        context.method_25290(MAP_BACKGROUND, this.frameX, this.frameY, 0.0f, 0.0f, this.frameSize, this.frameSize, this.frameSize, this.frameSize);
        context.method_25290(MAP_BACKGROUND_CHECKERBOARD, this.mapX, this.mapY, 0.0f, 0.0f, this.mapSize, this.mapSize, this.mapSize, this.mapSize);
        // Clamp before sampling, so the region passed to the draw calls never starts outside the
        // 3000-pixel texture.
        clampView();

        // The source square is ceil(viewportSize) texture pixels wide, starts at the view origin
        // and is stretched over mapSize screen pixels; at zoom 2 a 1500-pixel square fills the
        // map.
        float viewportSize = getViewportSize();
        context.method_25293(
            WORLD_MAP_TEXTURE,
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
        // The territory overlay is sampled with the same region as the base map so the two line up
        // pixel for pixel; it is skipped while CastleTerritoryClientState has no texture.
        class_2960 territoryTexture = CastleTerritoryClientState.getTexture();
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
        if (this.showRoads) {
            context.method_25293(
                ROAD_MAP_TEXTURE,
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
        // Sea lanes and the toggle buttons are drawn in every dimension; only the markers below
        // depend on where the player is.
        if (this.showSeaRoutes) {
            drawVoyageLanes(context);
        }
        drawMapToggleButtons(context, mouseX, mouseY);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFF);

        class_746 player = this.field_22787.field_1724;
        class_2561 coordinatesText = class_2561.method_43473();
        CastleMapPayload.Entry hoveredCastle = null;
        CastleMapPayload.WarPartyEntry hoveredWarParty = null;
        QuestJournalClientState.QuestLocationMarker hoveredQuestMarker = null;
        VillageMapPayload.Entry hoveredVillage = null;
        if (player != null) {
            // The label under the frame only reports whether the player is in
            // GotDimensionKeys.ICEANDFIRE; every marker and the player head are drawn only in that
            // case.
            boolean inTargetDimension = player.method_37908().method_27983().equals(GotDimensionKeys.ICEANDFIRE);
            String dimensionLabel = inTargetDimension ? "Iceandfire" : "Outside iceandfire";
            context.method_27535(this.field_22793, class_2561.method_43470(dimensionLabel), this.frameX, this.frameY + this.frameSize + 6, 0xFFFFFF);

            if (inTargetDimension) {
                // Quest markers come first. When several contain the mouse, the last one in list
                // order wins, and a hovered quest marker clears any castle or village hover.
                for (QuestJournalClientState.QuestLocationMarker marker : QuestJournalClientState.getQuestLocationMarkers()) {
                    float markerScreenX = projectToScreenMapCoordinate(marker.x(), true);
                    float markerScreenY = projectToScreenMapCoordinate(marker.z(), false);
                    // Markers whose projected point falls outside the map square are skipped
                    // rather than pinned to an edge, as the player marker is.
                    if (markerScreenX < 0.0f || markerScreenX >= this.mapSize || markerScreenY < 0.0f || markerScreenY >= this.mapSize) {
                        continue;
                    }
                    int markerX = this.mapX + class_3532.method_15375(markerScreenX) - QUEST_MARKER_SIZE / 2;
                    int markerY = this.mapY + class_3532.method_15375(markerScreenY) - QUEST_MARKER_SIZE / 2;
                    drawQuestMarker(context, markerX, markerY, QuestJournalClientState.getQuestColor(marker.questIndex()));
                    if (mouseX >= markerX && mouseX < markerX + QUEST_MARKER_SIZE && mouseY >= markerY && mouseY < markerY + QUEST_MARKER_SIZE) {
                        hoveredQuestMarker = marker;
                        hoveredCastle = null;
                        hoveredVillage = null;
                    }
                }
                // Villages are drawn only while their toggle is on, and findMapHoverTarget checks
                // the same flag, so hidden villages cannot be hovered or clicked.
                if (this.showVillages) {
                    for (VillageMapPayload.Entry village : VillageMapClientState.getVillages()) {
                        float villageScreenX = projectToScreenMapCoordinate(village.worldX(), true);
                        float villageScreenY = projectToScreenMapCoordinate(village.worldZ(), false);
                        if (villageScreenX < 0.0f || villageScreenX >= this.mapSize || villageScreenY < 0.0f || villageScreenY >= this.mapSize) {
                            continue;
                        }
                        int markerX = this.mapX + class_3532.method_15375(villageScreenX) - VILLAGE_MARKER_SIZE / 2;
                        int markerY = this.mapY + class_3532.method_15375(villageScreenY) - VILLAGE_MARKER_SIZE / 2;
                        drawScaledFullTexture(context, VILLAGE_ICON, markerX, markerY, VILLAGE_MARKER_SIZE, VILLAGE_MARKER_SIZE);
                    }
                }
                // Each castle gets an icon chosen by iconFor, plus a tourney icon just to its
                // right while a tourney is active; castle hover is resolved later by
                // findMapHoverTarget, not in this loop.
                for (CastleMapPayload.Entry castle : CastleMapClientState.getCastles()) {
                    float castleScreenX = projectToScreenMapCoordinate(castle.worldX(), true);
                    float castleScreenY = projectToScreenMapCoordinate(castle.worldZ(), false);
                    if (castleScreenX < 0.0f || castleScreenX >= this.mapSize || castleScreenY < 0.0f || castleScreenY >= this.mapSize) {
                        continue;
                    }
                    int markerX = this.mapX + class_3532.method_15375(castleScreenX) - CASTLE_MARKER_SIZE / 2;
                    int markerY = this.mapY + class_3532.method_15375(castleScreenY) - CASTLE_MARKER_SIZE / 2;
                    context.method_25290(
                        iconFor(castle),
                        markerX,
                        markerY,
                        0.0f,
                        0.0f,
                        CASTLE_MARKER_SIZE,
                        CASTLE_MARKER_SIZE,
                        CASTLE_MARKER_SIZE,
                        CASTLE_MARKER_SIZE
                    );
                    if (castle.tourneyActive()) {
                        context.method_25290(
                            TOURNEY_ICON,
                            markerX + CASTLE_MARKER_SIZE,
                            markerY,
                            0.0f,
                            0.0f,
                            CASTLE_MARKER_SIZE,
                            CASTLE_MARKER_SIZE,
                            CASTLE_MARKER_SIZE,
                            CASTLE_MARKER_SIZE
                        );
                    }
                }
                if (this.showWarParties) {
                    hoveredWarParty = drawWarParties(context, mouseX, mouseY);
                }
                // Castle and village hover is looked up only when no quest marker is hovered, and
                // a hovered war party then cancels it, so a castle or village tooltip never
                // appears together with a war-party tooltip.
                if (hoveredQuestMarker == null) {
                    MapHoverTarget hoverTarget = findMapHoverTarget(mouseX, mouseY);
                    if (hoverTarget != null) {
                        hoveredCastle = hoverTarget.castle();
                        hoveredVillage = hoverTarget.village();
                    }
                }
                if (hoveredWarParty != null) {
                    hoveredCastle = null;
                    hoveredVillage = null;
                }

                // The player marker uses toScreenMapCoordinate, which clamps to the map edge, so
                // the player stays visible on the border when standing outside the current view.
                int playerX = this.mapX + toScreenMapCoordinate(player.method_23317(), true) - MARKER_SIZE / 2;
                int playerY = this.mapY + toScreenMapCoordinate(player.method_23321(), false) - MARKER_SIZE / 2;
                class_7532.method_52722(context, player.method_52814(), playerX, playerY, MARKER_SIZE);
                // When the mouse is not over the map, this line shows the player's floored block X
                // and Z.
                coordinatesText = class_2561.method_43470("Hover X: " + class_3532.method_15357(player.method_23317()) + " Z: " + class_3532.method_15357(player.method_23321()));
            }
        }
        // A mouse over the map replaces that text with the world coordinate under the cursor. When
        // neither case applies, the text stays empty and the check below skips drawing it.
        if (isInsideMap(mouseX, mouseY)) {
            int hoverX = toWorldCoordinate(mouseX - this.mapX, true);
            int hoverZ = toWorldCoordinate(mouseY - this.mapY, false);
            coordinatesText = class_2561.method_43470("Hover X: " + hoverX + " Z: " + hoverZ);
        }
        if (!coordinatesText.getString().isEmpty()) {
            context.method_27535(this.field_22793, coordinatesText, this.frameX, this.frameY + this.frameSize + 18, 0xFFFFFF);
        }

        // Tooltips are placed 12 pixels below and right of the cursor. Hover tooltips for castles,
        // villages and war parties are hidden while any tooltip is locked, quest tooltips are not,
        // and locked tooltips are drawn after all the hover tooltips.
        TooltipLayout hoveredTooltipLayout = hoveredCastle != null ? computeTooltipLayout(hoveredCastle, mouseX + 12, mouseY + 12, false) : null;
        if (hoveredTooltipLayout != null && this.lockedCastle == null && this.lockedVillage == null) {
            drawCastleTooltip(context, hoveredTooltipLayout, mouseX, mouseY);
        }
        WarPartyTooltipLayout hoveredWarPartyTooltipLayout = hoveredWarParty != null ? computeWarPartyTooltipLayout(hoveredWarParty, mouseX + 12, mouseY + 12) : null;
        if (hoveredWarPartyTooltipLayout != null && this.lockedCastle == null && this.lockedVillage == null) {
            drawWarPartyTooltip(context, hoveredWarPartyTooltipLayout);
        }
        QuestTooltipLayout hoveredQuestTooltipLayout = hoveredQuestMarker != null ? computeQuestTooltipLayout(hoveredQuestMarker, mouseX + 12, mouseY + 12) : null;
        if (hoveredQuestTooltipLayout != null) {
            drawQuestTooltip(context, hoveredQuestTooltipLayout);
        }
        VillageTooltipLayout hoveredVillageTooltipLayout = hoveredVillage != null ? computeVillageTooltipLayout(hoveredVillage, mouseX + 12, mouseY + 12, false) : null;
        if (hoveredVillageTooltipLayout != null && this.lockedVillage == null && this.lockedCastle == null) {
            drawVillageTooltip(context, hoveredVillageTooltipLayout, mouseX, mouseY);
        }
        if (this.lockedTooltipLayout != null && this.lockedCastle != null) {
            drawCastleTooltip(context, this.lockedTooltipLayout, mouseX, mouseY);
        }
        if (this.lockedVillageTooltipLayout != null && this.lockedVillage != null) {
            drawVillageTooltip(context, this.lockedVillageTooltipLayout, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Draws each lane of CastleMapClientState's voyage network as a polyline of consecutive
     * worldPoints, using each point's field_1352 as map X and field_1350 as map Y. Each segment is
     * projected to map-local floats, clipped to the map square, moved to screen pixels and drawn
     * twice, the second copy one pixel lower in a second colour.
     */
    private void drawVoyageLanes(class_332 context) {
        for (VoyageLane lane : CastleMapClientState.getVoyageNetwork().lanes()) {
            // Starts at 1 so that each step joins point index-1 to point index; a lane with fewer
            // than two points draws nothing.
            for (int index = 1; index < lane.worldPoints().size(); index++) {
                float startX = projectToScreenMapCoordinate(lane.worldPoints().get(index - 1).field_1352, true);
                float startY = projectToScreenMapCoordinate(lane.worldPoints().get(index - 1).field_1350, false);
                float endX = projectToScreenMapCoordinate(lane.worldPoints().get(index).field_1352, true);
                float endY = projectToScreenMapCoordinate(lane.worldPoints().get(index).field_1350, false);
                // Clipping keeps drawLine's pixel-by-pixel loop inside the map, even when a lane
                // runs far beyond the view at high zoom.
                ClippedLine clipped = clipLineToViewport(startX, startY, endX, endY);
                if (clipped == null) {
                    continue;
                }
                int left = this.mapX + class_3532.method_15375(clipped.startX());
                int top = this.mapY + class_3532.method_15375(clipped.startY());
                int right = this.mapX + class_3532.method_15375(clipped.endX());
                int bottom = this.mapY + class_3532.method_15375(clipped.endY());
                drawLine(context, left, top, right, bottom, 0xAA88D8FF);
                drawLine(context, left, top + 1, right, bottom + 1, 0x663A5A72);
            }
        }
    }

    /**
     * The button order here must match the indices tested in method_25402: 0 for sea routes, 1 for
     * roads, 2 for villages and 3 for war parties.
     */
    private void drawMapToggleButtons(class_332 context, int mouseX, int mouseY) {
        drawMapToggleButton(context, toggleButtonBounds(0), HARBOUR_ICON, this.showSeaRoutes, mouseX, mouseY);
        drawMapToggleButton(context, toggleButtonBounds(1), ROAD_ICON, this.showRoads, mouseX, mouseY);
        drawMapToggleButton(context, toggleButtonBounds(2), VILLAGE_ICON, this.showVillages, mouseX, mouseY);
        drawMapToggleButton(context, toggleButtonBounds(3), WAR_PARTY_TOGGLE_ICON, this.showWarParties, mouseX, mouseY);
    }

    private void drawMapToggleButton(
        class_332 context,
        ButtonBounds bounds,
        class_2960 icon,
        boolean active,
        int mouseX,
        int mouseY
    ) {
        // The frame uses the active texture when the layer is on or the mouse is over the button;
        // the icon is centred, (19 - 11) / 2 = 4 pixels in from each edge.
        boolean hovered = mouseX >= bounds.x() && mouseX < bounds.x() + bounds.size() && mouseY >= bounds.y() && mouseY < bounds.y() + bounds.size();
        context.method_25290(
            active || hovered ? MAP_ICON_FRAME_ACTIVE : MAP_ICON_FRAME,
            bounds.x(),
            bounds.y(),
            0.0f,
            0.0f,
            bounds.size(),
            bounds.size(),
            bounds.size(),
            bounds.size()
        );
        int iconX = bounds.x() + (bounds.size() - MAP_TOGGLE_ICON_SIZE) / 2;
        int iconY = bounds.y() + (bounds.size() - MAP_TOGGLE_ICON_SIZE) / 2;
        context.method_25290(icon, iconX, iconY, 0.0f, 0.0f, MAP_TOGGLE_ICON_SIZE, MAP_TOGGLE_ICON_SIZE, MAP_TOGGLE_ICON_SIZE, MAP_TOGGLE_ICON_SIZE);
    }

    /**
     * Example: with frameX 211 and mapY 42, button 2 sits at x 211 - 19 - 8 = 184 and y 42 + 2 ×
     * 25 = 92.
     */
    private ButtonBounds toggleButtonBounds(int index) {
        int x = this.frameX - MAP_TOGGLE_SIZE - 8;
        int y = this.mapY + index * (MAP_TOGGLE_SIZE + MAP_TOGGLE_GAP);
        return new ButtonBounds(x, y, MAP_TOGGLE_SIZE);
    }

    @Nullable
    private ClippedLine clipLineToViewport(float startX, float startY, float endX, float endY) {
        float min = 0.0f;
        float max = this.mapSize - 1.0f;
        float deltaX = endX - startX;
        float deltaY = endY - startY;
        float t0 = 0.0f;
        float t1 = 1.0f;
        float[] p = new float[] { -deltaX, deltaX, -deltaY, deltaY };
        float[] q = new float[] { startX - min, max - startX, startY - min, max - startY };

        for (int index = 0; index < 4; index++) {
            // A segment parallel to this edge cannot cross it: it is rejected when it lies outside
            // (q < 0), and otherwise this edge adds no limit.
            if (Math.abs(p[index]) < 0.00001f) {
                if (q[index] < 0.0f) {
                    return null;
                }
                continue;
            }

            float ratio = q[index] / p[index];
            // p < 0 means the segment enters through this edge, which can only raise t0, and p > 0
            // means it leaves, which can only lower t1; once t0 passes t1 nothing is visible.
            if (p[index] < 0.0f) {
                if (ratio > t1) {
                    return null;
                }
                t0 = Math.max(t0, ratio);
            } else {
                if (ratio < t0) {
                    return null;
                }
                t1 = Math.min(t1, ratio);
            }
        }

        return new ClippedLine(
            startX + deltaX * t0,
            startY + deltaY * t0,
            startX + deltaX * t1,
            startY + deltaY * t1
        );
    }

    /**
     * Bresenham line drawing with one-pixel fills; it includes both endpoints and works in every
     * direction through stepX and stepY. Example (0,0) to (3,1): error starts at 2 and the filled
     * pixels are (0,0), (1,0), (2,1) and (3,1).
     */
    private void drawLine(class_332 context, int startX, int startY, int endX, int endY, int color) {
        int deltaX = Math.abs(endX - startX);
        int deltaY = Math.abs(endY - startY);
        int stepX = startX < endX ? 1 : -1;
        int stepY = startY < endY ? 1 : -1;
        int error = deltaX - deltaY;
        int x = startX;
        int y = startY;

        while (true) {
            context.method_25294(x, y, x + 1, y + 1, color);
            if (x == endX && y == endY) {
                return;
            }

            // Comparing twice the error with -deltaY and with deltaX decides whether to step in x,
            // in y or in both, so a diagonal move takes one iteration.
            int doubleError = error * 2;
            if (doubleError > -deltaY) {
                error -= deltaY;
                x += stepX;
            }
            if (doubleError < deltaX) {
                error += deltaX;
                y += stepY;
            }
        }
    }

    /**
     * Tints the banner texture by setting the shader colour from a 0xRRGGBB value, e.g. 0xFF8000
     * gives red 1.0, green about 0.5 and blue 0. Any higher byte is masked off and alpha is fixed
     * at 1.
     */
    private void drawQuestMarker(class_332 context, int x, int y, int color) {
        float red = (float) ((color >> 16) & 0xFF) / 255.0f;
        float green = (float) ((color >> 8) & 0xFF) / 255.0f;
        float blue = (float) (color & 0xFF) / 255.0f;
        RenderSystem.setShaderColor(red, green, blue, 1.0f);
        drawScaledFullTexture(context, QUEST_BANNER_ICON, x, y, QUEST_MARKER_SIZE, QUEST_MARKER_SIZE);
        // Reset to white so that textures drawn later in the frame are not tinted as well.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            ButtonBounds seaBounds = toggleButtonBounds(0);
            // Each toggle flips the live flag and its static copy together, so the choice survives
            // reopening the screen.
            if (seaBounds.contains(mouseX, mouseY)) {
                this.showSeaRoutes = !this.showSeaRoutes;
                cachedShowSeaRoutes = this.showSeaRoutes;
                return true;
            }
            ButtonBounds roadBounds = toggleButtonBounds(1);
            if (roadBounds.contains(mouseX, mouseY)) {
                this.showRoads = !this.showRoads;
                cachedShowRoads = this.showRoads;
                return true;
            }
            ButtonBounds villageBounds = toggleButtonBounds(2);
            if (villageBounds.contains(mouseX, mouseY)) {
                this.showVillages = !this.showVillages;
                cachedShowVillages = this.showVillages;
                return true;
            }
            ButtonBounds warPartyBounds = toggleButtonBounds(3);
            if (warPartyBounds.contains(mouseX, mouseY)) {
                this.showWarParties = !this.showWarParties;
                cachedShowWarParties = this.showWarParties;
                return true;
            }
        }
        // A click on the fast-travel button always closes the locked tooltip and is consumed, but
        // travel starts only when the castle is unlocked and no cooldown is running, which matches
        // the button state drawCastleTooltip shows.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.lockedTooltipLayout != null && isInsideFastTravelButton(mouseX, mouseY, this.lockedTooltipLayout)) {
            if (this.lockedCastle != null && this.lockedCastle.unlocked() && !CastleFastTravelClientState.hasCooldown()) {
                CastleFastTravelClientState.start(this.lockedCastle.id());
            }
            this.lockedCastle = null;
            this.lockedTooltipLayout = null;
            this.lockedVillage = null;
            this.lockedVillageTooltipLayout = null;
            return true;
        }
        // Villages use the same CastleFastTravelClientState.start call, with the village id, and
        // the same unlocked and cooldown checks.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.lockedVillageTooltipLayout != null && isInsideVillageFastTravelButton(mouseX, mouseY, this.lockedVillageTooltipLayout)) {
            if (this.lockedVillage != null && this.lockedVillage.unlocked() && !CastleFastTravelClientState.hasCooldown()) {
                CastleFastTravelClientState.start(this.lockedVillage.id());
            }
            this.lockedCastle = null;
            this.lockedTooltipLayout = null;
            this.lockedVillage = null;
            this.lockedVillageTooltipLayout = null;
            return true;
        }
        // Clicks on a locked tooltip's panel are swallowed, so they neither clear the lock nor
        // reach markers under the panel.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.lockedTooltipLayout != null && isInsideTooltip(mouseX, mouseY, this.lockedTooltipLayout)) {
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.lockedVillageTooltipLayout != null && isInsideVillageTooltip(mouseX, mouseY, this.lockedVillageTooltipLayout)) {
            return true;
        }
        // findCastleAt applies the same nearest-target rule as hovering, so when a village marker
        // is closer to the cursor the press starts a pan instead of opening the castle.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && isInsideMap(mouseX, mouseY)) {
            CastleMapPayload.Entry clickedCastle = findCastleAt(mouseX, mouseY);
            if (clickedCastle != null) {
                ClientPlayNetworking.send(new RequestCastleScreenPayload(clickedCastle.id()));
                return true;
            }
            this.rightDragging = true;
            this.lastDragMouseX = mouseX;
            this.lastDragMouseY = mouseY;
            return true;
        }
        // The tooltip is locked at cursor + 12 with locked set to true, which makes room for the
        // fast-travel button when the layout is kept on screen; a left click on empty map clears
        // both locks.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && isInsideMap(mouseX, mouseY)) {
            MapHoverTarget clickedTarget = findMapHoverTarget(mouseX, mouseY);
            if (clickedTarget != null) {
                if (clickedTarget.castle() != null) {
                    this.lockedCastle = clickedTarget.castle();
                    this.lockedTooltipLayout = computeTooltipLayout(clickedTarget.castle(), (int) mouseX + 12, (int) mouseY + 12, true);
                    this.lockedVillage = null;
                    this.lockedVillageTooltipLayout = null;
                    return true;
                }
                if (clickedTarget.village() != null) {
                    this.lockedVillage = clickedTarget.village();
                    this.lockedVillageTooltipLayout = computeVillageTooltipLayout(clickedTarget.village(), (int) mouseX + 12, (int) mouseY + 12, true);
                    this.lockedCastle = null;
                    this.lockedTooltipLayout = null;
                    return true;
                }
            }
            this.lockedCastle = null;
            this.lockedTooltipLayout = null;
            this.lockedVillage = null;
            this.lockedVillageTooltipLayout = null;
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            this.lockedCastle = null;
            this.lockedTooltipLayout = null;
            this.lockedVillage = null;
            this.lockedVillageTooltipLayout = null;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            this.rightDragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && this.rightDragging) {
            float viewportSize = getViewportSize();
            float pixelsPerScreenPixel = viewportSize / this.mapSize;
            this.viewOriginX -= (float) ((mouseX - this.lastDragMouseX) * pixelsPerScreenPixel);
            this.viewOriginY -= (float) ((mouseY - this.lastDragMouseY) * pixelsPerScreenPixel);
            this.lastDragMouseX = mouseX;
            this.lastDragMouseY = mouseY;
            clampView();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling outside the map, or with no vertical amount, goes to the superclass; any
        // positive amount zooms in by one step and any negative amount zooms out by one, whatever
        // its size.
        if (!isInsideMap(mouseX, mouseY) || verticalAmount == 0.0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        float oldZoom = this.zoom;
        this.zoom = class_3532.method_15363(this.zoom + (verticalAmount > 0.0 ? ZOOM_STEP : -ZOOM_STEP), MIN_ZOOM, MAX_ZOOM);
        // At a zoom limit the step changes nothing, and the event is still consumed so nothing
        // else scrolls.
        if (this.zoom == oldZoom) {
            return true;
        }
        cachedZoom = this.zoom;

        // Keep the map point under the cursor fixed while zooming
        double localMouseX = mouseX - this.mapX;
        double localMouseY = mouseY - this.mapY;
        // Example with mapSize 400, the cursor 100 pixels in, origin 0, zoom going from 1 to 1.25:
        // the cursor points at texture pixel 0 + 0.25 × 3000 = 750; the new viewport is 2400, so
        // the origin becomes 750 - 0.25 × 2400 = 150, which still maps the cursor to 750.
        float oldViewportSize = 3000.0f / oldZoom;
        float newViewportSize = getViewportSize();
        float oldSourceX = this.viewOriginX + (float) (localMouseX / this.mapSize) * oldViewportSize;
        float oldSourceY = this.viewOriginY + (float) (localMouseY / this.mapSize) * oldViewportSize;
        this.viewOriginX = oldSourceX - (float) (localMouseX / this.mapSize) * newViewportSize;
        this.viewOriginY = oldSourceY - (float) (localMouseY / this.mapSize) * newViewportSize;
        // Clamping can move the anchor near the edges; for example, zooming back out to 1.0 always
        // forces the origin back to 0.
        clampView();
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (isKeyPressed(GotKeyBindings.MAP_TELEPORT, keyCode, scanCode) && tryCreativeMapTeleport()) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * A half-open rectangle test, like the other hit tests here, so a point on the right or bottom
     * edge is outside the map.
     */
    private boolean isInsideMap(double mouseX, double mouseY) {
        return mouseX >= this.mapX && mouseX < this.mapX + this.mapSize && mouseY >= this.mapY && mouseY < this.mapY + this.mapSize;
    }

    /**
     * Side of the visible square in texture pixels: 3000 at zoom 1, 1500 at zoom 2 and 500 at zoom
     * 6.
     */
    private float getViewportSize() {
        return 3000.0f / this.zoom;
    }

    /**
     * Like projectToScreenMapCoordinate, but floored and clamped to 0..mapSize-1, so a position
     * outside the view sticks to the nearest edge.
     */
    private int toScreenMapCoordinate(double blockCoordinate, boolean horizontal) {
        return class_3532.method_15340(
            class_3532.method_15375(projectToScreenMapCoordinate(blockCoordinate, horizontal)),
            0,
            this.mapSize - 1
        );
    }

    // World spans -48000..48000 blocks, mapped onto a 3000 pixel texture
    private float projectToScreenMapCoordinate(double blockCoordinate, boolean horizontal) {
        // Example: block 0 becomes texture pixel 1500. At zoom 1 with origin 0 and mapSize 400 it
        // lands at 200, the map centre, and at zoom 2 with origin 750 it lands at (1500 - 750) /
        // 1500 × 400 = 200 as well. Results can be negative or beyond mapSize, and callers use
        // that to skip off-view markers.
        double normalized = (blockCoordinate + 48000.0) / 96000.0;
        float mapPixel = (float) (normalized * 3000.0);
        float viewOrigin = horizontal ? this.viewOriginX : this.viewOriginY;
        float viewportSize = getViewportSize();
        return ((mapPixel - viewOrigin) / viewportSize) * this.mapSize;
    }

    /**
     * Inverse of the projection for a map-local pixel; the fraction is capped at 0.999999 so the
     * right or bottom edge still maps inside the world. Example at zoom 1, origin 0, mapSize 400:
     * pixel 200 gives texture pixel 1500 and block 0, pixel 400 gives block 47999, and negative
     * input gives -48000.
     */
    private int toWorldCoordinate(double mapCoordinate, boolean horizontal) {
        float viewportSize = getViewportSize();
        float viewOrigin = horizontal ? this.viewOriginX : this.viewOriginY;
        double normalized = class_3532.method_15350(mapCoordinate / this.mapSize, 0.0, 0.999999);
        double sourcePixel = viewOrigin + normalized * viewportSize;
        double worldNormalized = sourcePixel / 3000.0;
        return class_3532.method_15357(worldNormalized * 96000.0 - 48000.0);
    }

    /**
     * Keeps each origin axis within 0..3000 - viewport so the sampled square never leaves the
     * texture, then saves the origin to the static cache; at zoom 1 the only allowed origin is 0.
     */
    private void clampView() {
        float viewportSize = getViewportSize();
        float maxOrigin = 3000.0f - viewportSize;
        this.viewOriginX = class_3532.method_15363(this.viewOriginX, 0.0f, Math.max(0.0f, maxOrigin));
        this.viewOriginY = class_3532.method_15363(this.viewOriginY, 0.0f, Math.max(0.0f, maxOrigin));
        cachedViewOriginX = this.viewOriginX;
        cachedViewOriginY = this.viewOriginY;
    }

    /**
     * Draws from a layout built by computeTooltipLayout and resolves the same labels again, so the
     * lines drawn here must stay in step with the lines measured there or the text will not fit
     * the panel.
     */
    private void drawCastleTooltip(class_332 context, TooltipLayout layout, int mouseX, int mouseY) {
        CharacterSelectionOption kingdomOption = resolveKingdomOption(layout.castle().kingdomId());
        class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(layout.castle().houseId(), layout.castle().kingdomId());
        ReligionSelectionOption religionOption = resolveReligionOption(layout.castle().religionId());
        String tierLabel = tierLabel(layout.castle());
        String kingdomLabel = kingdomDisplayName(layout.castle().kingdomId(), kingdomOption);
        String houseLabel = PlayerHouseRenderHelper.resolveDisplayName(layout.castle().houseId(), layout.castle().kingdomId());
        String religionLabel = religionOption != null ? religionOption.displayName() : layout.castle().religionId();
        boolean harbour = layout.castle().subtypeIds().contains("harbour");
        List<QuestJournalClientState.CastleQuestIndicator> questIndicators = QuestJournalClientState.getCastleQuestIndicators(layout.castle().id());
        drawCastleTooltipPanel(context, layout.x(), layout.y(), layout.width(), layout.height());

        int tooltipX = layout.contentX();
        int lineY = layout.contentY();
        // Lines are 10 pixels apart: name, tier, kingdom, house and religion, then an optional
        // harbour line and one line per quest indicator.
        context.method_25303(this.field_22793, layout.castle().name(), tooltipX, lineY, 0xFFF6E7CB);
        lineY += 10;
        context.method_25303(this.field_22793, tierLabel, tooltipX, lineY, 0xFFB9AF9D);
        lineY += 10;
        drawTooltipLineWithIcon(context, tooltipX, lineY, kingdomIconFor(layout.castle(), kingdomOption), kingdomLabel);
        lineY += 10;
        drawTooltipLineWithIcon(context, tooltipX, lineY, houseTexture, houseLabel);
        lineY += 10;
        // A religion without an option has no icon, so its raw id is drawn flush left as plain
        // text.
        drawTooltipLineWithIcon(context, tooltipX, lineY, religionOption != null ? religionOption.texture() : null, religionLabel);
        if (harbour) {
            lineY += 10;
            drawTooltipLineWithIcon(context, tooltipX, lineY, HARBOUR_ICON, "Harbour");
        }
        for (QuestJournalClientState.CastleQuestIndicator indicator : questIndicators) {
            lineY += 10;
            drawTooltipQuestLine(context, tooltipX, lineY, indicator);
        }

        // Only a locked tooltip has a button. It uses the hover texture when the castle is
        // interactive and hovered, and the locked texture when the castle is not unlocked or a
        // cooldown is running; during a cooldown the label is the cooldown text.
        if (layout.locked()) {
            boolean cooldown = CastleFastTravelClientState.hasCooldown();
            boolean unlocked = layout.castle().unlocked();
            boolean interactive = unlocked && !cooldown;
            boolean hovered = interactive && isInsideFastTravelButton(mouseX, mouseY, layout);
            class_2960 texture = interactive
                ? (hovered ? FAST_TRAVEL_HOVER_TEXTURE : FAST_TRAVEL_TEXTURE)
                : FAST_TRAVEL_LOCKED_TEXTURE;
            drawScaledFullTexture(context, texture, layout.buttonX(), layout.buttonY(), FAST_TRAVEL_WIDTH, FAST_TRAVEL_HEIGHT);
            String label = cooldown ? CastleFastTravelClientState.cooldownLabel() : (unlocked ? "Fast Travel" : "Locked");
            int color = interactive ? 0xFFF6E7CB : 0xFFD0C6B4;
            // Icon, gap and label are scaled by 0.9 and centred as one group: the icon is
            // round(7.2) = 7 and the gap round(3.6) = 4, so with a label 45 scaled pixels wide the
            // group is 56 wide and starts (72 - 56) / 2 = 8 pixels into the button.
            int scaledIconSize = Math.max(1, Math.round(BUTTON_ICON_SIZE * FAST_TRAVEL_CONTENT_SCALE));
            int scaledGap = Math.max(1, Math.round(BUTTON_ICON_GAP * FAST_TRAVEL_CONTENT_SCALE));
            int labelWidth = Math.round(this.field_22793.method_1727(label) * FAST_TRAVEL_CONTENT_SCALE);
            // A castle that is not unlocked and not in cooldown gets no icon, so only its label is
            // centred.
            class_2960 icon = cooldown ? FAST_TRAVEL_COOLDOWN_ICON : (unlocked ? FAST_TRAVEL_EFFECT_ICON : null);
            int iconWidth = icon != null ? scaledIconSize + scaledGap : 0;
            int contentWidth = iconWidth + labelWidth;
            int contentX = layout.buttonX() + (FAST_TRAVEL_WIDTH - contentWidth) / 2;
            if (icon != null) {
                int iconY = layout.buttonY() + (FAST_TRAVEL_HEIGHT - scaledIconSize) / 2;
                drawScaledFullTexture(context, icon, contentX, iconY, scaledIconSize, scaledIconSize);
            }

            int textX = contentX + iconWidth;
            int textY = layout.buttonY() + (FAST_TRAVEL_HEIGHT - Math.round(BUTTON_ICON_SIZE * FAST_TRAVEL_CONTENT_SCALE)) / 2;
            // The label is drawn at 0,0 inside a pushed, translated and scaled matrix, so the text
            // shrinks around its own top-left corner; the pop restores the matrix for later draws.
            context.method_51448().method_22903();
            context.method_51448().method_46416((float) textX, (float) textY, 0.0f);
            context.method_51448().method_22905(FAST_TRAVEL_CONTENT_SCALE, FAST_TRAVEL_CONTENT_SCALE, 1.0f);
            context.method_25303(this.field_22793, label, 0, 0, color);
            context.method_51448().method_22909();
        }
    }

    /**
     * Two lines matching computeQuestTooltipLayout: the quest name, then the marker's x, y and z
     * in the formatting styles passed to method_27695.
     */
    private void drawQuestTooltip(class_332 context, QuestTooltipLayout layout) {
        drawCastleTooltipPanel(context, layout.x(), layout.y(), layout.width(), layout.height());
        int tooltipX = layout.contentX();
        int lineY = layout.contentY();
        context.method_25303(this.field_22793, layout.questName(), tooltipX, lineY, 0xFFF6E7CB);
        lineY += 10;
        context.method_27535(
            this.field_22793,
            class_2561.method_43470("(" + layout.marker().x() + ", " + layout.marker().y() + ", " + layout.marker().z() + ")")
                .method_27695(class_124.field_1080, class_124.field_1056),
            tooltipX,
            lineY,
            0xFFB9AF9D
        );
    }

    /**
     * Lines: name, the translated village type, the bound castle name, an output line only when
     * GotVillageResources knows the resource, then the coordinates. The fast-travel button follows
     * the castle rules but checks the village's own unlocked flag.
     */
    private void drawVillageTooltip(class_332 context, VillageTooltipLayout layout, int mouseX, int mouseY) {
        drawCastleTooltipPanel(context, layout.x(), layout.y(), layout.width(), layout.height());
        int tooltipX = layout.contentX();
        int lineY = layout.contentY();
        var resource = GotVillageResources.get(layout.village().resourceId());
        context.method_25303(this.field_22793, layout.village().name(), tooltipX, lineY, 0xFFF6E7CB);
        lineY += 10;
        context.method_27535(
            this.field_22793,
            class_2561.method_43471("tooltip.agob.village"),
            tooltipX,
            lineY,
            0xFFB9AF9D
        );
        lineY += 10;
        context.method_25303(this.field_22793, "Castle: " + layout.village().boundCastleName(), tooltipX, lineY, 0xFFFFFFFF);
        lineY += 10;
        if (resource != null) {
            drawVillageResourceLine(context, tooltipX, lineY, resource);
            lineY += 10;
        }
        context.method_27535(
            this.field_22793,
            class_2561.method_43470("(" + layout.village().worldX() + ", " + layout.village().worldZ() + ")")
                .method_27695(class_124.field_1080, class_124.field_1056),
            tooltipX,
            lineY,
            0xFFB9AF9D
        );

        if (layout.locked()) {
            boolean cooldown = CastleFastTravelClientState.hasCooldown();
            boolean unlocked = layout.village().unlocked();
            boolean interactive = unlocked && !cooldown;
            boolean hovered = interactive && isInsideVillageFastTravelButton(mouseX, mouseY, layout);
            class_2960 texture = interactive
                ? (hovered ? FAST_TRAVEL_HOVER_TEXTURE : FAST_TRAVEL_TEXTURE)
                : FAST_TRAVEL_LOCKED_TEXTURE;
            drawScaledFullTexture(context, texture, layout.buttonX(), layout.buttonY(), FAST_TRAVEL_WIDTH, FAST_TRAVEL_HEIGHT);
            String label = cooldown ? CastleFastTravelClientState.cooldownLabel() : (unlocked ? "Fast Travel" : "Locked");
            int color = interactive ? 0xFFF6E7CB : 0xFFD0C6B4;
            int scaledIconSize = Math.max(1, Math.round(BUTTON_ICON_SIZE * FAST_TRAVEL_CONTENT_SCALE));
            int scaledGap = Math.max(1, Math.round(BUTTON_ICON_GAP * FAST_TRAVEL_CONTENT_SCALE));
            // Same centring arithmetic as the castle button: a 7-pixel icon and a 4-pixel gap
            // before the label scaled by 0.9, all centred in the 72-pixel width.
            int labelWidth = Math.round(this.field_22793.method_1727(label) * FAST_TRAVEL_CONTENT_SCALE);
            class_2960 icon = cooldown ? FAST_TRAVEL_COOLDOWN_ICON : (unlocked ? FAST_TRAVEL_EFFECT_ICON : null);
            int iconWidth = icon != null ? scaledIconSize + scaledGap : 0;
            int contentWidth = iconWidth + labelWidth;
            int contentX = layout.buttonX() + (FAST_TRAVEL_WIDTH - contentWidth) / 2;
            if (icon != null) {
                int iconY = layout.buttonY() + (FAST_TRAVEL_HEIGHT - scaledIconSize) / 2;
                drawScaledFullTexture(context, icon, contentX, iconY, scaledIconSize, scaledIconSize);
            }

            int textX = contentX + iconWidth;
            int textY = layout.buttonY() + (FAST_TRAVEL_HEIGHT - Math.round(BUTTON_ICON_SIZE * FAST_TRAVEL_CONTENT_SCALE)) / 2;
            context.method_51448().method_22903();
            context.method_51448().method_46416((float) textX, (float) textY, 0.0f);
            context.method_51448().method_22905(FAST_TRAVEL_CONTENT_SCALE, FAST_TRAVEL_CONTENT_SCALE, 1.0f);
            context.method_25303(this.field_22793, label, 0, 0, color);
            context.method_51448().method_22909();
        }
    }

    /**
     * Two lines, the lord's name and the ETA text, both taken ready-made from the layout.
     */
    private void drawWarPartyTooltip(class_332 context, WarPartyTooltipLayout layout) {
        drawCastleTooltipPanel(context, layout.x(), layout.y(), layout.width(), layout.height());

        int tooltipX = layout.contentX();
        int lineY = layout.contentY();
        context.method_25303(this.field_22793, layout.lordName(), tooltipX, lineY, 0xFFF6E7CB);
        lineY += 10;
        context.method_25303(this.field_22793, layout.etaLabel(), tooltipX, lineY, 0xFFFFFFFF);
    }

    /**
     * The remaining time is the arrival tick minus CastleMapClientState's current progress tick,
     * floored at zero, and is zero once the party has arrived. The panel height is 10 plus both
     * paddings, and the panel is clamped to stay 8 pixels inside the screen.
     */
    private WarPartyTooltipLayout computeWarPartyTooltipLayout(CastleMapPayload.WarPartyEntry warParty, int preferredX, int preferredY) {
        long currentProgressTick = CastleMapClientState.currentProgressTick(this.field_22787);
        long remainingTicks = warParty.arrived() ? 0L : Math.max(0L, warParty.arrivalTick() - currentProgressTick);
        String etaLabel = "ETA: " + formatMinutesSeconds(remainingTicks);
        int contentWidth = Math.max(this.field_22793.method_1727(warParty.lordName()), this.field_22793.method_1727(etaLabel));
        int width = class_3532.method_15340(contentWidth + TOOLTIP_PADDING_X * 2, TOOLTIP_MIN_WIDTH, TOOLTIP_MAX_WIDTH);
        int height = 10 + TOOLTIP_PADDING_Y * 2;
        // Clamping keeps an 8-pixel margin: on an 854-pixel-wide screen a 118-pixel tooltip can
        // start at x 728 at most.
        int x = class_3532.method_15340(preferredX, 8, this.field_22789 - width - 8);
        int y = class_3532.method_15340(preferredY, 8, this.field_22790 - height - 8);
        return new WarPartyTooltipLayout(warParty.lordName(), etaLabel, x, y, width, height, x + TOOLTIP_PADDING_X, y + TOOLTIP_PADDING_Y);
    }

    /**
     * Measures every line the castle tooltip draws: plain lines by their text width, and icon
     * lines by text width plus the 9-pixel icon and 5 more pixels.
     */
    private TooltipLayout computeTooltipLayout(CastleMapPayload.Entry castle, int preferredX, int preferredY, boolean locked) {
        CharacterSelectionOption kingdomOption = resolveKingdomOption(castle.kingdomId());
        ReligionSelectionOption religionOption = resolveReligionOption(castle.religionId());
        String tierLabel = tierLabel(castle);
        String kingdomLabel = kingdomDisplayName(castle.kingdomId(), kingdomOption);
        String houseLabel = PlayerHouseRenderHelper.resolveDisplayName(castle.houseId(), castle.kingdomId());
        String religionLabel = religionOption != null ? religionOption.displayName() : castle.religionId();
        boolean harbour = castle.subtypeIds().contains("harbour");
        List<QuestJournalClientState.CastleQuestIndicator> questIndicators = QuestJournalClientState.getCastleQuestIndicators(castle.id());
        int contentWidth = 0;
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(castle.name()));
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(tierLabel));
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(kingdomLabel) + TOOLTIP_ICON_SIZE + 5);
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(houseLabel) + TOOLTIP_ICON_SIZE + 5);
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(religionLabel) + TOOLTIP_ICON_SIZE + 5);
        if (harbour) {
            contentWidth = Math.max(contentWidth, this.field_22793.method_1727("Harbour") + TOOLTIP_ICON_SIZE + 5);
        }
        for (QuestJournalClientState.CastleQuestIndicator indicator : questIndicators) {
            contentWidth = Math.max(contentWidth, this.field_22793.method_1727(indicator.label()) + TOOLTIP_ICON_SIZE + 5);
        }

        // Height example: a harbour and one quest give 7 lines, content 8 + 6 × 10 = 68 and panel
        // 68 + 20 + 2 = 90.
        int lineCount = 5 + (harbour ? 1 : 0) + questIndicators.size();
        int contentHeight = 8 + (lineCount - 1) * 10;
        int width = class_3532.method_15340(contentWidth + TOOLTIP_PADDING_X * 2, TOOLTIP_MIN_WIDTH, TOOLTIP_MAX_WIDTH);
        int height = contentHeight + TOOLTIP_PADDING_Y * 2 + 2;
        int x = class_3532.method_15340(preferredX, 8, this.field_22789 - width - 8);
        // A locked tooltip is clamped together with the 30-pixel button strip so the button stays
        // on screen; the button is centred under the panel, e.g. 23 pixels in for a width of 118.
        int totalHeight = height + (locked ? FAST_TRAVEL_HEIGHT + FAST_TRAVEL_MARGIN_TOP : 0);
        int y = class_3532.method_15340(preferredY, 8, this.field_22790 - totalHeight - 8);
        int buttonX = x + (width - FAST_TRAVEL_WIDTH) / 2;
        int buttonY = y + height + FAST_TRAVEL_MARGIN_TOP;
        return new TooltipLayout(castle, x, y, width, height, x + TOOLTIP_PADDING_X, y + TOOLTIP_PADDING_Y, locked, buttonX, buttonY);
    }

    /**
     * Converts game ticks to mm:ss at 20 ticks per second: 2450 ticks is 122 seconds, shown as
     * 02:02. Minutes do not roll over into hours.
     */
    private static String formatMinutesSeconds(long ticks) {
        long totalSeconds = Math.max(0L, ticks / 20L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Two 10-pixel lines plus padding give a 40-pixel panel, and the coordinate string is built
     * the same way drawQuestTooltip prints it, so the measured width matches.
     */
    private QuestTooltipLayout computeQuestTooltipLayout(QuestJournalClientState.QuestLocationMarker marker, int preferredX, int preferredY) {
        String questName = resolveQuestName(marker.templateId());
        String coords = "(" + marker.x() + ", " + marker.y() + ", " + marker.z() + ")";
        int contentWidth = Math.max(this.field_22793.method_1727(questName), this.field_22793.method_1727(coords));
        int width = class_3532.method_15340(contentWidth + TOOLTIP_PADDING_X * 2, TOOLTIP_MIN_WIDTH, TOOLTIP_MAX_WIDTH);
        int height = TOOLTIP_PADDING_Y * 2 + 20;
        int x = class_3532.method_15340(preferredX, 8, this.field_22789 - width - 8);
        int y = class_3532.method_15340(preferredY, 8, this.field_22790 - height - 8);
        return new QuestTooltipLayout(marker, questName, x, y, width, height, x + TOOLTIP_PADDING_X, y + TOOLTIP_PADDING_Y);
    }

    /**
     * The output line is measured with room for an icon only when a resource exists; it uses the
     * same translation key and argument as drawVillageResourceLine, so the widths agree.
     */
    private VillageTooltipLayout computeVillageTooltipLayout(VillageMapPayload.Entry village, int preferredX, int preferredY, boolean locked) {
        var resource = GotVillageResources.get(village.resourceId());
        String typeLabel = class_2561.method_43471("tooltip.agob.village").getString();
        String castleLabel = "Castle: " + village.boundCastleName();
        String outputLabel = resource == null
            ? ""
            : class_2561.method_43469("tooltip.agob.output", resource.getDisplayName()).getString();
        String coordsLabel = "(" + village.worldX() + ", " + village.worldZ() + ")";
        int contentWidth = 0;
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(village.name()));
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(typeLabel));
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(castleLabel));
        if (!outputLabel.isBlank()) {
            contentWidth = Math.max(contentWidth, this.field_22793.method_1727(outputLabel) + TOOLTIP_ICON_SIZE + 5);
        }
        contentWidth = Math.max(contentWidth, this.field_22793.method_1727(coordsLabel));
        int width = class_3532.method_15340(contentWidth + TOOLTIP_PADDING_X * 2, TOOLTIP_MIN_WIDTH, TOOLTIP_MAX_WIDTH);
        // Four lines without a resource and five with one, each 10 pixels, plus both paddings.
        int lineCount = resource == null ? 4 : 5;
        int height = lineCount * 10 + TOOLTIP_PADDING_Y * 2;
        int x = class_3532.method_15340(preferredX, 8, this.field_22789 - width - 8);
        int totalHeight = height + (locked ? FAST_TRAVEL_HEIGHT + FAST_TRAVEL_MARGIN_TOP : 0);
        int y = class_3532.method_15340(preferredY, 8, this.field_22790 - totalHeight - 8);
        int buttonX = x + (width - FAST_TRAVEL_WIDTH) / 2;
        int buttonY = y + height + FAST_TRAVEL_MARGIN_TOP;
        return new VillageTooltipLayout(village, x, y, width, height, x + TOOLTIP_PADDING_X, y + TOOLTIP_PADDING_Y, locked, buttonX, buttonY);
    }

    /**
     * Falls back to the raw template id when QuestTemplateRegistry has no template for it.
     */
    private String resolveQuestName(String templateId) {
        QuestTemplate template = QuestTemplateRegistry.get(templateId);
        return template == null ? templateId : template.displayName();
    }

    /**
     * Covers only the panel; the fast-travel button under a locked castle tooltip is tested on its
     * own by isInsideFastTravelButton.
     */
    private boolean isInsideTooltip(double mouseX, double mouseY, TooltipLayout layout) {
        return mouseX >= layout.x()
            && mouseX < layout.x() + layout.width()
            && mouseY >= layout.y()
            && mouseY < layout.y() + layout.height();
    }

    /**
     * Always false for a tooltip that is not locked, which has no button; otherwise a half-open
     * test on the 72 by 24 button rectangle.
     */
    private boolean isInsideFastTravelButton(double mouseX, double mouseY, TooltipLayout layout) {
        if (!layout.locked()) {
            return false;
        }
        return mouseX >= layout.buttonX()
            && mouseX < layout.buttonX() + FAST_TRAVEL_WIDTH
            && mouseY >= layout.buttonY()
            && mouseY < layout.buttonY() + FAST_TRAVEL_HEIGHT;
    }

    /**
     * Unlike the castle test, the height includes the 30-pixel button strip when locked, so clicks
     * in the gap above the button are absorbed as well.
     */
    private boolean isInsideVillageTooltip(double mouseX, double mouseY, VillageTooltipLayout layout) {
        int height = layout.height() + (layout.locked() ? FAST_TRAVEL_HEIGHT + FAST_TRAVEL_MARGIN_TOP : 0);
        return mouseX >= layout.x()
            && mouseX < layout.x() + layout.width()
            && mouseY >= layout.y()
            && mouseY < layout.y() + height;
    }

    /**
     * Same rules as isInsideFastTravelButton, applied to a village layout's button position.
     */
    private boolean isInsideVillageFastTravelButton(double mouseX, double mouseY, VillageTooltipLayout layout) {
        if (!layout.locked()) {
            return false;
        }
        return mouseX >= layout.buttonX()
            && mouseX < layout.buttonX() + FAST_TRAVEL_WIDTH
            && mouseY >= layout.buttonY()
            && mouseY < layout.buttonY() + FAST_TRAVEL_HEIGHT;
    }

    /**
     * Sends TeleportMapPayload with the world X and Z under the mouse position saved at the last
     * render. It does nothing unless a client and player exist, the player's method_7337 check
     * passes and that position is over the map.
     */
    private boolean tryCreativeMapTeleport() {
        if (this.field_22787 == null || this.field_22787.field_1724 == null || !this.field_22787.field_1724.method_7337() || !isInsideMap(this.lastMouseX, this.lastMouseY)) {
            return false;
        }
        int targetX = toWorldCoordinate(this.lastMouseX - this.mapX, true);
        int targetZ = toWorldCoordinate(this.lastMouseY - this.mapY, false);
        ClientPlayNetworking.send(new TeleportMapPayload(targetX, targetZ));
        return true;
    }

    /**
     * Matches the binding against the raw key and scan codes through method_1417, without looking
     * at modifiers.
     */
    private static boolean isKeyPressed(class_304 binding, int keyCode, int scanCode) {
        return binding.method_1417(keyCode, scanCode);
    }

    /**
     * The capital flag takes precedence over the stone flag; any other castle uses the wooden
     * icon.
     */
    private static class_2960 iconFor(CastleMapPayload.Entry castle) {
        if (castle.capital()) {
            return CASTLE_CAPITAL_ICON;
        }
        return castle.stone() ? CASTLE_STONE_ICON : CASTLE_WOOD_ICON;
    }

    /**
     * Looks the tier up by its id through CastleTier.byId and shows that tier's display name.
     */
    private static String tierLabel(CastleMapPayload.Entry castle) {
        return CastleTier.byId(castle.tierId()).getDisplayName();
    }

    @Nullable
    private CastleMapPayload.WarPartyEntry drawWarParties(class_332 context, int mouseX, int mouseY) {
        CastleMapPayload.WarPartyEntry hovered = null;
        double hoveredDistanceSq = Double.MAX_VALUE;
        long currentProgressTick = CastleMapClientState.currentProgressTick(this.field_22787);
        for (CastleMapPayload.WarPartyEntry warParty : CastleMapClientState.getWarParties()) {
            // A moving party is placed by LordWarPartyHelper.currentChunkCoordinate from its start
            // and target chunks, departure and arrival ticks and the current progress tick; a
            // party that has arrived sits on its target chunk. The values stay doubles until
            // projection.
            double chunkX = warParty.arrived()
                ? warParty.targetChunkX()
                : LordWarPartyHelper.currentChunkCoordinate(warParty.startChunkX(), warParty.targetChunkX(), warParty.departureTick(), warParty.arrivalTick(), currentProgressTick);
            double chunkZ = warParty.arrived()
                ? warParty.targetChunkZ()
                : LordWarPartyHelper.currentChunkCoordinate(warParty.startChunkZ(), warParty.targetChunkZ(), warParty.departureTick(), warParty.arrivalTick(), currentProgressTick);
            // Chunk coordinate to the block at the chunk's center
            float screenX = projectToScreenMapCoordinate(chunkX * 16.0 + 8.0, true);
            float screenY = projectToScreenMapCoordinate(chunkZ * 16.0 + 8.0, false);
            if (screenX < 0.0f || screenX >= this.mapSize || screenY < 0.0f || screenY >= this.mapSize) {
                continue;
            }

            // The badge's bottom edge sits on the projected point, so the badge stands above the
            // location, and the indicator hangs from it, overlapping by one pixel at badgeY + 13.
            int badgeX = this.mapX + class_3532.method_15375(screenX) - PARTY_BADGE_SIZE / 2;
            int badgeY = this.mapY + class_3532.method_15375(screenY) - PARTY_BADGE_SIZE;
            int indicatorX = this.mapX + class_3532.method_15375(screenX) - PARTY_INDICATOR_SIZE / 2;
            int indicatorY = badgeY + PARTY_BADGE_SIZE - 1;
            drawScaledFullTexture(context, PARTY_BADGE_TEXTURE, badgeX, badgeY, PARTY_BADGE_SIZE, PARTY_BADGE_SIZE);
            // The attacker's house texture is fitted into the 10-pixel square centred in the
            // badge, 2 pixels in from each side.
            drawFittedTexture(context, PlayerHouseRenderHelper.resolveTexture(warParty.attackerHouseId(), warParty.attackerKingdomId()), badgeX + (PARTY_BADGE_SIZE - PARTY_SIGIL_SIZE) / 2, badgeY + (PARTY_BADGE_SIZE - PARTY_SIGIL_SIZE) / 2, PARTY_SIGIL_SIZE, PARTY_SIGIL_SIZE);
            drawScaledFullTexture(context, PARTY_INDICATOR_TEXTURE, indicatorX, indicatorY, PARTY_INDICATOR_SIZE, PARTY_INDICATOR_SIZE);

            if (mouseX >= badgeX
                && mouseX < badgeX + PARTY_BADGE_SIZE
                && mouseY >= badgeY
                && mouseY < badgeY + PARTY_BADGE_SIZE) {
                double centerX = badgeX + PARTY_BADGE_SIZE / 2.0;
                double centerY = badgeY + PARTY_BADGE_SIZE / 2.0;
                double distanceSq = squaredDistance(mouseX, mouseY, centerX, centerY);
                if (distanceSq < hoveredDistanceSq) {
                    hoveredDistanceSq = distanceSq;
                    hovered = warParty;
                }
            }
        }
        return hovered;
    }

    @Nullable
    private CastleMapPayload.Entry findCastleAt(double mouseX, double mouseY) {
        MapHoverTarget target = findMapHoverTarget(mouseX, mouseY);
        return target != null ? target.castle() : null;
    }

    @Nullable
    private VillageMapPayload.Entry findVillageAt(double mouseX, double mouseY) {
        MapHoverTarget target = findMapHoverTarget(mouseX, mouseY);
        return target != null ? target.village() : null;
    }

    @Nullable
    private MapHoverTarget findMapHoverTarget(double mouseX, double mouseY) {
        CastleMapPayload.Entry hoveredCastle = null;
        double castleDistanceSq = Double.MAX_VALUE;
        for (CastleMapPayload.Entry castle : CastleMapClientState.getCastles()) {
            float castleScreenX = projectToScreenMapCoordinate(castle.worldX(), true);
            float castleScreenY = projectToScreenMapCoordinate(castle.worldZ(), false);
            if (castleScreenX < 0.0f || castleScreenX >= this.mapSize || castleScreenY < 0.0f || castleScreenY >= this.mapSize) {
                continue;
            }

            // Uses the same rectangle arithmetic as the castle drawing loop, so the hit area
            // matches the drawn icon; the tourney icon to its right is not part of it.
            int iconX = this.mapX + class_3532.method_15375(castleScreenX) - CASTLE_MARKER_SIZE / 2;
            int iconY = this.mapY + class_3532.method_15375(castleScreenY) - CASTLE_MARKER_SIZE / 2;
            if (mouseX >= iconX
                && mouseX < iconX + CASTLE_MARKER_SIZE
                && mouseY >= iconY
                && mouseY < iconY + CASTLE_MARKER_SIZE) {
                double centerX = iconX + CASTLE_MARKER_SIZE / 2.0;
                double centerY = iconY + CASTLE_MARKER_SIZE / 2.0;
                double distanceSq = squaredDistance(mouseX, mouseY, centerX, centerY);
                if (distanceSq < castleDistanceSq) {
                    castleDistanceSq = distanceSq;
                    hoveredCastle = castle;
                }
            }
        }

        VillageMapPayload.Entry hoveredVillage = null;
        double villageDistanceSq = Double.MAX_VALUE;
        if (this.showVillages) {
            for (VillageMapPayload.Entry village : VillageMapClientState.getVillages()) {
                float villageScreenX = projectToScreenMapCoordinate(village.worldX(), true);
                float villageScreenY = projectToScreenMapCoordinate(village.worldZ(), false);
                if (villageScreenX < 0.0f || villageScreenX >= this.mapSize || villageScreenY < 0.0f || villageScreenY >= this.mapSize) {
                    continue;
                }

                int iconX = this.mapX + class_3532.method_15375(villageScreenX) - VILLAGE_MARKER_SIZE / 2;
                int iconY = this.mapY + class_3532.method_15375(villageScreenY) - VILLAGE_MARKER_SIZE / 2;
                if (mouseX >= iconX
                    && mouseX < iconX + VILLAGE_MARKER_SIZE
                    && mouseY >= iconY
                    && mouseY < iconY + VILLAGE_MARKER_SIZE) {
                    double centerX = iconX + VILLAGE_MARKER_SIZE / 2.0;
                    double centerY = iconY + VILLAGE_MARKER_SIZE / 2.0;
                    double distanceSq = squaredDistance(mouseX, mouseY, centerX, centerY);
                    if (distanceSq < villageDistanceSq) {
                        villageDistanceSq = distanceSq;
                        hoveredVillage = village;
                    }
                }
            }
        }

        if (hoveredCastle == null && hoveredVillage == null) {
            return null;
        }
        if (hoveredCastle != null && (hoveredVillage == null || castleDistanceSq <= villageDistanceSq)) {
            return new MapHoverTarget(hoveredCastle, null);
        }
        return new MapHoverTarget(null, hoveredVillage);
    }

    /**
     * Squared distance is enough because the callers only compare distances, so no square root is
     * taken.
     */
    private static double squaredDistance(double startX, double startY, double endX, double endY) {
        double dx = startX - endX;
        double dy = startY - endY;
        return dx * dx + dy * dy;
    }

    /**
     * An icon line fits the icon into 9 by 9 and starts the text 12 pixels further right; the text
     * always sits one pixel lower to line up with the icon. The layout methods allow 14 pixels for
     * the icon and gap.
     */
    private void drawTooltipLineWithIcon(class_332 context, int x, int y, @Nullable class_2960 iconTexture, String text) {
        if (iconTexture != null) {
            drawFittedTexture(context, iconTexture, x, y, TOOLTIP_ICON_SIZE, TOOLTIP_ICON_SIZE);
            context.method_25303(this.field_22793, text, x + TOOLTIP_ICON_SIZE + 3, y + 1, 0xFFFFFFFF);
            return;
        }
        context.method_25303(this.field_22793, text, x, y + 1, 0xFFFFFFFF);
    }

    /**
     * A non-empty marker stack is drawn slightly up and left of the line, with the label 12 pixels
     * in; an empty stack leaves the label flush left. Either way the label uses the indicator's
     * colour.
     */
    private void drawTooltipQuestLine(class_332 context, int x, int y, QuestJournalClientState.CastleQuestIndicator indicator) {
        class_1799 stack = indicator.markerStack();
        if (!stack.method_7960()) {
            context.method_51427(stack, x - 1, y - 3);
            context.method_25303(this.field_22793, indicator.label(), x + 12, y + 1, indicator.color());
            return;
        }
        context.method_25303(this.field_22793, indicator.label(), x, y + 1, indicator.color());
    }

    /**
     * Puts the icon 4 pixels past the label's measured width. An icon texture fitted to 8 by 8
     * takes priority, then the icon stack drawn at half scale, and with neither only the label is
     * drawn.
     */
    private void drawVillageResourceLine(class_332 context, int x, int y, VillageResource resource) {
        String label = class_2561.method_43469("tooltip.agob.output", resource.getDisplayName()).getString();
        int labelWidth = this.field_22793.method_1727(label);
        int iconX = x + labelWidth + 4;
        class_2960 iconTexture = resource.getIconTexture();
        if (iconTexture != null) {
            context.method_25303(this.field_22793, label, x, y + 1, 0xFFFFFFFF);
            drawFittedTexture(context, iconTexture, iconX, y, 8, 8);
            return;
        }

        class_1799 stack = resource.getIconStack();
        if (!stack.method_7960()) {
            context.method_25303(this.field_22793, label, x, y + 1, 0xFFFFFFFF);
            context.method_51448().method_22903();
            context.method_51448().method_46416((float) iconX, (float) y, 0.0f);
            context.method_51448().method_22905(0.5f, 0.5f, 1.0f);
            context.method_51427(stack, 0, 0);
            context.method_51448().method_22909();
            return;
        }

        context.method_25303(this.field_22793, label, x, y + 1, 0xFFFFFFFF);
    }

    /**
     * Stretches the whole texture to drawWidth by drawHeight by scaling the matrix by target size
     * over real size; for example, a 64 by 64 texture drawn as a 4-pixel marker is scaled by 1/16.
     * The real size comes from resolveTextureSize, so textures of any resolution fill the same
     * box.
     */
    private void drawScaledFullTexture(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight) {
        ClientTextureHelper.TextureSize size = resolveTextureSize(texture);
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) x, (float) y, 0.0f);
        context.method_51448().method_22905((float) drawWidth / size.width(), (float) drawHeight / size.height(), 1.0f);
        context.method_25291(
            texture,
            0,
            0,
            0,
            0.0f,
            0.0f,
            size.width(),
            size.height(),
            size.width(),
            size.height()
        );
        context.method_51448().method_22909();
    }

    /**
     * Scales evenly to fit inside the box and centres the result: a 16 by 32 texture in a 9 by 9
     * box gets scale 0.28125, a drawn size of 4.5 by 9 and an x offset of round(2.25) = 2.
     */
    private void drawFittedTexture(class_332 context, class_2960 texture, int x, int y, int boxWidth, int boxHeight) {
        ClientTextureHelper.TextureSize size = resolveTextureSize(texture);
        float scale = Math.min((float) boxWidth / size.width(), (float) boxHeight / size.height());
        int offsetX = Math.max(0, Math.round((boxWidth - size.width() * scale) / 2.0f));
        int offsetY = Math.max(0, Math.round((boxHeight - size.height() * scale) / 2.0f));
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) (x + offsetX), (float) (y + offsetY), 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_25291(
            texture,
            0,
            0,
            0,
            0.0f,
            0.0f,
            size.width(),
            size.height(),
            size.width(),
            size.height()
        );
        context.method_51448().method_22909();
    }

    /**
     * Divides the size by the 0.5 scale with ceil and draws under a 0.5 scale, so the panel art
     * shows at half its native pixel size; a 118 by 91 panel is sliced at 236 by 182. The frame is
     * drawn after the background, on the same rectangle.
     */
    private void drawCastleTooltipPanel(class_332 context, int x, int y, int width, int height) {
        int nativeWidth = Math.max(1, class_3532.method_15386(width / CASTLE_TOOLTIP_PANEL_SCALE));
        int nativeHeight = Math.max(1, class_3532.method_15386(height / CASTLE_TOOLTIP_PANEL_SCALE));
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) x, (float) y, 0.0f);
        context.method_51448().method_22905(CASTLE_TOOLTIP_PANEL_SCALE, CASTLE_TOOLTIP_PANEL_SCALE, 1.0f);
        drawFiveSliceTexture(context, CASTLE_TOOLTIP_BACKGROUND, 0, 0, nativeWidth, nativeHeight);
        drawFiveSliceTexture(context, CASTLE_TOOLTIP_FRAME, 0, 0, nativeWidth, nativeHeight);
        context.method_51448().method_22909();
    }

    /**
     * Splits the texture into a 5 by 5 grid of tiles: columns and rows 0–1 and 3–4 form the
     * corners and edges, and tile column and row 2 is repeated along the edges and across the
     * centre.
     */
    private void drawFiveSliceTexture(class_332 context, class_2960 texture, int x, int y, int width, int height) {
        ClientTextureHelper.TextureSize size = resolveTextureSize(texture);
        int tileWidth = Math.max(1, size.width() / CASTLE_TOOLTIP_GRID);
        int tileHeight = Math.max(1, size.height() / CASTLE_TOOLTIP_GRID);
        // Each corner takes at most half the target size, so a target narrower than four tiles
        // squeezes the corners instead of overlapping them. With a 50-pixel texture (10-pixel
        // tiles), width 236 gives 20-pixel corners and a 196-pixel middle, while width 30 gives
        // 15-pixel corners and no middle.
        int leftWidth = Math.min(tileWidth * 2, width / 2);
        int rightWidth = Math.min(tileWidth * 2, width - leftWidth);
        int topHeight = Math.min(tileHeight * 2, height / 2);
        int bottomHeight = Math.min(tileHeight * 2, height - topHeight);
        int centerWidth = Math.max(0, width - leftWidth - rightWidth);
        int centerHeight = Math.max(0, height - topHeight - bottomHeight);

        int sourceLeftWidth = tileWidth * 2;
        int sourceRightX = tileWidth * 3;
        int sourceTopHeight = tileHeight * 2;
        int sourceBottomY = tileHeight * 3;

        drawTextureRegion(context, texture, x, y, leftWidth, topHeight, 0, 0, sourceLeftWidth, sourceTopHeight, size);
        drawTextureRegion(context, texture, x + width - rightWidth, y, rightWidth, topHeight, sourceRightX, 0, sourceLeftWidth, sourceTopHeight, size);
        drawTextureRegion(context, texture, x, y + height - bottomHeight, leftWidth, bottomHeight, 0, sourceBottomY, sourceLeftWidth, sourceTopHeight, size);
        drawTextureRegion(context, texture, x + width - rightWidth, y + height - bottomHeight, rightWidth, bottomHeight, sourceRightX, sourceBottomY, sourceLeftWidth, sourceTopHeight, size);

        // The edges and the centre are tiled rather than stretched, and they are skipped when the
        // corners use up the whole side.
        if (centerWidth > 0) {
            drawTiledRegionHorizontal(context, texture, x + leftWidth, y, centerWidth, topHeight, tileWidth * 2, 0, tileWidth, sourceTopHeight, size);
            drawTiledRegionHorizontal(context, texture, x + leftWidth, y + height - bottomHeight, centerWidth, bottomHeight, tileWidth * 2, sourceBottomY, tileWidth, sourceTopHeight, size);
        }
        if (centerHeight > 0) {
            drawTiledRegionVertical(context, texture, x, y + topHeight, leftWidth, centerHeight, 0, tileHeight * 2, sourceLeftWidth, tileHeight, size);
            drawTiledRegionVertical(context, texture, x + width - rightWidth, y + topHeight, rightWidth, centerHeight, sourceRightX, tileHeight * 2, sourceLeftWidth, tileHeight, size);
        }
        if (centerWidth > 0 && centerHeight > 0) {
            drawTiledRegion(context, texture, x + leftWidth, y + topHeight, centerWidth, centerHeight, tileWidth * 2, tileHeight * 2, tileWidth, tileHeight, size);
        }
    }

    /**
     * Repeats a strip regionWidth wide; the last piece takes only the remaining width and samples
     * the same narrower part of the source, so it is cropped, not squeezed. Example: 196 pixels
     * with 10-pixel tiles makes 19 full pieces and one 6-pixel piece. The strip's height is
     * stretched from regionHeight to drawHeight.
     */
    private void drawTiledRegionHorizontal(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight, int u, int v, int regionWidth, int regionHeight, ClientTextureHelper.TextureSize size) {
        for (int drawn = 0; drawn < drawWidth; ) {
            int segmentWidth = Math.min(regionWidth, drawWidth - drawn);
            drawTextureRegion(context, texture, x + drawn, y, segmentWidth, drawHeight, u, v, segmentWidth, regionHeight, size);
            drawn += segmentWidth;
        }
    }

    /**
     * The vertical counterpart of drawTiledRegionHorizontal: it repeats a regionHeight-tall strip,
     * crops the last piece and stretches the width from regionWidth to drawWidth.
     */
    private void drawTiledRegionVertical(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight, int u, int v, int regionWidth, int regionHeight, ClientTextureHelper.TextureSize size) {
        for (int drawn = 0; drawn < drawHeight; ) {
            int segmentHeight = Math.min(regionHeight, drawHeight - drawn);
            drawTextureRegion(context, texture, x, y + drawn, drawWidth, segmentHeight, u, v, regionWidth, segmentHeight, size);
            drawn += segmentHeight;
        }
    }

    /**
     * Tiles in both directions, row by row, cropping the last column and the last row in the same
     * way the one-direction versions do.
     */
    private void drawTiledRegion(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight, int u, int v, int regionWidth, int regionHeight, ClientTextureHelper.TextureSize size) {
        for (int drawnY = 0; drawnY < drawHeight; ) {
            int segmentHeight = Math.min(regionHeight, drawHeight - drawnY);
            for (int drawnX = 0; drawnX < drawWidth; ) {
                int segmentWidth = Math.min(regionWidth, drawWidth - drawnX);
                drawTextureRegion(context, texture, x + drawnX, y + drawnY, segmentWidth, segmentHeight, u, v, segmentWidth, segmentHeight, size);
                drawnX += segmentWidth;
            }
            drawnY += segmentHeight;
        }
    }

    /**
     * Zero-size pieces, which the clamped slicing can produce, are skipped before drawing; size
     * gives the full texture dimensions, so u, v and the region select the right part of it.
     */
    private void drawTextureRegion(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight, int u, int v, int regionWidth, int regionHeight, ClientTextureHelper.TextureSize size) {
        if (drawWidth <= 0 || drawHeight <= 0 || regionWidth <= 0 || regionHeight <= 0) {
            return;
        }
        context.method_25293(
            texture,
            x,
            y,
            drawWidth,
            drawHeight,
            u,
            v,
            regionWidth,
            regionHeight,
            size.width(),
            size.height()
        );
    }

    /**
     * Caches the size from ClientTextureHelper.resolveTextureSize per texture id in the static
     * map, so each texture is resolved once for all instances.
     */
    private ClientTextureHelper.TextureSize resolveTextureSize(class_2960 texture) {
        ClientTextureHelper.TextureSize cached = TEXTURE_SIZE_CACHE.get(texture);
        if (cached != null) {
            return cached;
        }

        ClientTextureHelper.TextureSize resolved = ClientTextureHelper.resolveTextureSize(this.field_22787, texture);
        TEXTURE_SIZE_CACHE.put(texture, resolved);
        return resolved;
    }

    /**
     * Returns null when method_12829 gives no id for the string, and otherwise the option
     * GotCharacterOptions has for that kingdom id.
     */
    private CharacterSelectionOption resolveKingdomOption(String kingdomId) {
        class_2960 id = class_2960.method_12829(kingdomId);
        if (id == null) {
            return null;
        }
        return GotCharacterOptions.getByKingdomId(id);
    }

    @Nullable
    private class_2960 kingdomIconFor(CastleMapPayload.Entry castle, @Nullable CharacterSelectionOption fallbackOption) {
        CastleMapPayload.DynamicKingdomEntry dynamicKingdom = CastleMapClientState.getDynamicKingdom(castle.kingdomId());
        if (dynamicKingdom != null && !dynamicKingdom.houseId().isBlank()) {
            class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(dynamicKingdom.houseId(), castle.kingdomId());
            if (houseTexture != null) {
                return houseTexture;
            }
        }
        return fallbackOption == null ? null : fallbackOption.texture();
    }

    /**
     * Chooses the name in order: the dynamic kingdom's non-blank display name, the option's
     * non-blank display name, the GotKingdoms entry's non-blank name, and finally the raw kingdom
     * id.
     */
    private static String kingdomDisplayName(String kingdomId, @Nullable CharacterSelectionOption fallbackOption) {
        CastleMapPayload.DynamicKingdomEntry dynamicKingdom = CastleMapClientState.getDynamicKingdom(kingdomId);
        if (dynamicKingdom != null && !dynamicKingdom.displayName().isBlank()) {
            return dynamicKingdom.displayName();
        }
        if (fallbackOption != null && !fallbackOption.displayName().isBlank()) {
            return fallbackOption.displayName();
        }
        class_2960 id = class_2960.method_12829(kingdomId);
        Kingdom kingdom = id == null ? null : GotKingdoms.get(id);
        return kingdom == null || kingdom.getName().isBlank() ? kingdomId : kingdom.getName();
    }

    /**
     * A null or blank religion id gives no option, and the tooltip then falls back to showing the
     * raw id.
     */
    private ReligionSelectionOption resolveReligionOption(String religionId) {
        return religionId == null || religionId.isBlank() ? null : GotReligionOptions.get(religionId);
    }

    /**
     * Pixel geometry of a castle tooltip: the panel rectangle, the text origin inset by the
     * paddings and, when locked, the top-left of the fast-travel button 6 pixels below the panel.
     */
    @Environment(EnvType.CLIENT)
    private record TooltipLayout(
        CastleMapPayload.Entry castle,
        int x,
        int y,
        int width,
        int height,
        int contentX,
        int contentY,
        boolean locked,
        int buttonX,
        int buttonY
    ) {
    }

    /**
     * Pixel geometry of a quest tooltip, with the marker and the resolved quest name it shows.
     */
    @Environment(EnvType.CLIENT)
    private record QuestTooltipLayout(
        QuestJournalClientState.QuestLocationMarker marker,
        String questName,
        int x,
        int y,
        int width,
        int height,
        int contentX,
        int contentY
    ) {
    }

    /**
     * Pixel geometry of a war-party tooltip with its two precomputed lines, so the ETA text is
     * fixed when the layout is built.
     */
    @Environment(EnvType.CLIENT)
    private record WarPartyTooltipLayout(
        String lordName,
        String etaLabel,
        int x,
        int y,
        int width,
        int height,
        int contentX,
        int contentY
    ) {
    }

    /**
     * Same geometry as TooltipLayout, for a village tooltip; the button fields only matter when
     * locked is set.
     */
    @Environment(EnvType.CLIENT)
    private record VillageTooltipLayout(
        VillageMapPayload.Entry village,
        int x,
        int y,
        int width,
        int height,
        int contentX,
        int contentY,
        boolean locked,
        int buttonX,
        int buttonY
    ) {
    }

    /**
     * Result of findMapHoverTarget, which always fills exactly one of the two fields.
     */
    @Environment(EnvType.CLIENT)
    private record MapHoverTarget(
        @Nullable CastleMapPayload.Entry castle,
        @Nullable VillageMapPayload.Entry village
    ) {
    }

    /**
     * Segment ends in map-local floats, between 0 and mapSize - 1 on each axis, as returned by
     * clipLineToViewport.
     */
    @Environment(EnvType.CLIENT)
    private record ClippedLine(
        float startX,
        float startY,
        float endX,
        float endY
    ) {
    }

    /**
     * A square button given by its top-left corner and side length.
     */
    @Environment(EnvType.CLIENT)
    private record ButtonBounds(
        int x,
        int y,
        int size
    ) {
        /**
         * Half-open test, so a point on the right or bottom edge falls outside the button.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX < this.x + this.size && mouseY >= this.y && mouseY < this.y + this.size;
        }
    }
}
