/*
 * Keeps the client's copy of the claim list sent by the server and turns it into outlines in the
 * world plus a title card on the HUD. `apply` hands each payload to the client thread, where
 * `rebuildClaimCache` turns it into block bounds, a per-chunk lookup and an id lookup. A tick
 * handler flips the outline toggle and, every `CLAIM_CHECK_INTERVAL_TICKS` ticks, looks up the
 * claim under the player to decide whether to show its title. The world-render and HUD callbacks
 * only read this shared static state. `initialize` must run once to hook these events, and `clear`
 * wipes everything on disconnect.
 */
package trep.got.client.claim;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4588;
import net.minecraft.class_761;

import org.lwjgl.glfw.GLFW;

import trep.got.castle.CastleTier;
import trep.got.character.CharacterSelectionOption;
import trep.got.client.house.PlayerHouseRenderHelper;
import trep.got.client.map.CastleMapClientState;
import trep.got.client.util.ClientTextureHelper;
import trep.got.kingdom.Kingdom;
import trep.got.network.CastleMapPayload;
import trep.got.network.ClaimOutlinePayload;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotKingdoms;
import trep.got.registry.GotReligionOptions;
import trep.got.religion.ReligionSelectionOption;

@Environment(EnvType.CLIENT)
public final class ClaimOutlineClientState {
    /**
     * Registered as soon as the class loads, with Z as the default key; presses are read from the
     * client tick handler.
     */
    private static final class_304 TOGGLE_KEY = KeyBindingHelper.registerKeyBinding(
        new class_304("key.agob.toggle_claim_outlines", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, "category.agob")
    );

    /**
     * How many client ticks the title card stays up after entering a claim; at the usual 20 ticks
     * per second this is four seconds.
     */
    private static final int ENTRY_DISPLAY_TICKS = 80;
    /**
     * Minimum gap, in player age ticks, between two chunk lookups of the player's claim.
     */
    private static final int CLAIM_CHECK_INTERVAL_TICKS = 10;
    private static final float TITLE_SCALE = 1.75F;
    private static final float SUBLINE_SCALE = 0.875F;
    private static final float TIER_SCALE = 0.52500004F;
    private static final int SUBLINE_ICON_SIZE = 10;

    /**
     * Outline toggle. It starts off and is reset to off by `clear`, so the outlines have to be
     * switched on again after each reconnect.
     */
    private static boolean enabled;
    /**
     * Latest claims in payload order. `preparedClaims` holds the matching precomputed bounds in
     * the same order.
     */
    private static List<ClaimOutlinePayload.Entry> claims = List.of();
    private static List<PreparedClaim> preparedClaims = List.of();
    private static Map<String, ClaimOutlinePayload.Entry> claimsById = Map.of();
    /**
     * Maps a packed chunk coordinate from `chunkKey` to the claim covering that chunk, so a
     * position lookup is a single hash lookup.
     */
    private static Map<Long, ClaimOutlinePayload.Entry> claimsByChunk = Map.of();
    /**
     * Id of the claim the player stood in at the last check; the empty string means no claim.
     */
    private static String currentClaimId = "";
    /**
     * Claim shown on the HUD title card. It can outlive `currentClaimId` for up to one check
     * interval after the player leaves.
     */
    private static ClaimOutlinePayload.Entry activeEntry;
    private static int activeEntryTicks;
    /**
     * Player age tick at or after which the next claim lookup may run.
     */
    private static int nextClaimCheckTick;

    private ClaimOutlineClientState() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press, so each press flips the toggle once; two presses landing
            // in the same tick cancel each other out.
            while (TOGGLE_KEY.method_1436()) {
                enabled = !enabled;
            }
            updateClaimEntry(client);
        });

        WorldRenderEvents.AFTER_TRANSLUCENT.register(ClaimOutlineClientState::render);
        HudRenderCallback.EVENT.register((context, tickDelta) -> renderClaimEntry(context));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
    }

    /**
     * May be called off the client thread. The rebuild is queued onto the client thread so the
     * render and tick handlers never see half-built maps.
     */
    public static void apply(ClaimOutlinePayload payload, class_310 client) {
        client.execute(() -> {
            rebuildClaimCache(payload.claims());
            // Refreshes the shown card with the new data for the claim the player is in; if that
            // id is missing from the new list, the old entry is kept.
            if (!currentClaimId.isBlank()) {
                activeEntry = claimsById.getOrDefault(currentClaimId, activeEntry);
            }
        });
    }

    public static void clear() {
        claims = List.of();
        preparedClaims = List.of();
        claimsById = Map.of();
        claimsByChunk = Map.of();
        enabled = false;
        currentClaimId = "";
        activeEntry = null;
        activeEntryTicks = 0;
        nextClaimCheckTick = 0;
    }

    public static List<ClaimOutlinePayload.Entry> getClaims() {
        // Returns an unmodifiable snapshot, so callers cannot change the cached list.
        return List.copyOf(claims);
    }

    public static ClaimOutlinePayload.Entry getClaimAt(class_2338 pos) {
        return findClaimAt(pos);
    }

    public static ClaimOutlinePayload.Entry getClaimById(String claimId) {
        if (claimId == null || claimId.isBlank()) {
            return null;
        }
        return claimsById.get(claimId);
    }

    private static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // Draws nothing unless outlines are toggled on, a player and world exist, and at least one
        // claim is known.
        if (!enabled || client.field_1724 == null || client.field_1687 == null || claims.isEmpty()) {
            return;
        }

        var matrices = context.matrixStack();
        if (matrices == null) {
            return;
        }

        var consumers = client.method_22940().method_23000();
        class_4588 vertexConsumer = consumers.getBuffer(class_1921.method_23594());
        class_2338 playerPos = client.field_1724.method_24515();
        matrices.method_22903();
        // Shifts the matrix stack by the negative camera position, so the boxes below can use
        // plain world coordinates.
        matrices.method_22904(
            -context.camera().method_19326().field_1352,
            -context.camera().method_19326().field_1351,
            -context.camera().method_19326().field_1350
        );

        for (PreparedClaim claim : preparedClaims) {
            double dx = claim.centerX() - playerPos.method_10263();
            double dz = claim.centerZ() - playerPos.method_10260();
            // 262,144 is 512 squared, so only claims whose centre lies within 512 blocks
            // horizontally of the player are drawn. For example, dx = 400 and dz = 400 give
            // 320,000 and are skipped.
            if (dx * dx + dz * dz > 262_144.0D) {
                continue;
            }

            // The claim box spans the world's full height, from the world's bottom Y to its top Y,
            // over the claim's block bounds.
            class_238 box = new class_238(
                claim.minX(),
                client.field_1687.method_31607(),
                claim.minZ(),
                claim.maxX(),
                client.field_1687.method_31600(),
                claim.maxZ()
            );
            class_761.method_22982(matrices, vertexConsumer, box, 0.15F, 0.95F, 0.25F, 0.95F);

            for (PreparedStructure structure : claim.structures()) {
                // Structure corners are inclusive block positions. Adding 1 pushes the box out to
                // the far faces, so a single-block structure gets a 1×1×1 box instead of a flat
                // one.
                class_238 structureBox = new class_238(
                    structure.minX(),
                    structure.minY(),
                    structure.minZ(),
                    structure.maxX() + 1.0D,
                    structure.maxY() + 1.0D,
                    structure.maxZ() + 1.0D
                );
                class_761.method_22982(matrices, vertexConsumer, structureBox, 0.95F, 0.72F, 0.18F, 0.95F);
            }
        }

        // Pops the camera translation, then flushes the buffered lines so they are drawn in this
        // render pass.
        matrices.method_22909();
        consumers.method_22993();
    }

    private static void updateClaimEntry(class_310 client) {
        // With no player, world or claims, the current claim is forgotten while the title
        // countdown keeps running down.
        if (client.field_1724 == null || client.field_1687 == null || claims.isEmpty()) {
            currentClaimId = "";
            if (activeEntryTicks > 0) {
                activeEntryTicks--;
            }
            return;
        }

        if (activeEntryTicks > 0) {
            activeEntryTicks--;
        }

        // Waits until `nextClaimCheckTick`. If the player's age counter drops so that the
        // remaining wait exceeds one interval, the wait is skipped and the check runs now instead
        // of stalling.
        if (client.field_1724.field_6012 < nextClaimCheckTick
            && nextClaimCheckTick - client.field_1724.field_6012 <= CLAIM_CHECK_INTERVAL_TICKS) {
            return;
        }
        nextClaimCheckTick = client.field_1724.field_6012 + CLAIM_CHECK_INTERVAL_TICKS;

        class_2338 pos = client.field_1724.method_24515();
        ClaimOutlinePayload.Entry claim = findClaimAt(pos);
        String claimId = claim != null ? claim.id() : "";

        // Entering a different claim restarts the title card for `ENTRY_DISPLAY_TICKS`. Leaving to
        // no claim only clears the id; the old entry keeps showing until the next check.
        if (!claimId.equals(currentClaimId)) {
            currentClaimId = claimId;
            if (claim != null) {
                activeEntry = claim;
                activeEntryTicks = ENTRY_DISPLAY_TICKS;
            }
            return;
        }

        // Same id as last check: the card follows the fresh lookup. When both ids are empty this
        // sets it to null, which hides any card still counting down.
        activeEntry = claim;
    }

    private static ClaimOutlinePayload.Entry findClaimAt(class_2338 pos) {
        // The arithmetic shift floors negative coordinates correctly. For example, block x = -1
        // maps to chunk -1, not chunk 0.
        return claimsByChunk.get(chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4));
    }

    private static void renderClaimEntry(class_332 context) {
        class_310 client = class_310.method_1551();
        // The card is drawn only while an entry is set and its countdown is still above zero.
        if (client.field_1724 == null || client.field_1687 == null || activeEntry == null || activeEntryTicks <= 0) {
            return;
        }

        CharacterSelectionOption kingdomOption = resolveKingdomOption(activeEntry.kingdomId());
        class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(activeEntry.houseId(), activeEntry.kingdomId());
        ReligionSelectionOption religionOption = resolveReligionOption(activeEntry.religionId());

        String kingdomLabel = kingdomDisplayName(activeEntry.kingdomId(), kingdomOption);
        String houseLabel = PlayerHouseRenderHelper.resolveDisplayName(activeEntry.houseId(), activeEntry.kingdomId());
        String religionLabel = religionOption != null ? religionOption.displayName() : activeEntry.religionId();
        String tierLabel = formatTier(activeEntry.tier());

        // The title is centred horizontally at a quarter of the scaled window height, and the
        // sub-lines start 26 pixels below it.
        int centerX = client.method_22683().method_4486() / 2;
        int baseY = client.method_22683().method_4502() / 4;

        drawCenteredScaledText(context, activeEntry.name(), centerX, baseY, -1, TITLE_SCALE);

        int lineY = baseY + 26;
        // Each sub-line is skipped when its label is blank, so the tier line moves up to close the
        // gap.
        if (!kingdomLabel.isBlank()) {
            drawCenteredLineWithIcon(context, kingdomIconFor(activeEntry, kingdomOption), kingdomLabel, centerX, lineY, SUBLINE_SCALE);
            lineY += 14;
        }
        if (!houseLabel.isBlank()) {
            drawCenteredLineWithIcon(context, houseTexture, houseLabel, centerX, lineY, SUBLINE_SCALE);
            lineY += 14;
        }
        if (!religionLabel.isBlank()) {
            drawCenteredLineWithIcon(context, religionOption != null ? religionOption.texture() : null, religionLabel, centerX, lineY, SUBLINE_SCALE);
            lineY += 16;
        }

        drawCenteredScaledText(context, tierLabel, centerX, lineY, -1, TIER_SCALE);
    }

    private static void drawCenteredLineWithIcon(class_332 context, class_2960 texture, String text, int centerX, int y, float scale) {
        class_310 client = class_310.method_1551();
        int textWidth = client.field_1772.method_1727(text);
        // Icon side is 10 × 0.875 = 8.75, rounded to 9. For a 40-pixel-wide label, scaled text
        // width is 35, so the total width is 9 + 4 + 35 = 48 and the line starts 24 pixels left of
        // centre.
        int iconWidth = texture != null ? Math.round(SUBLINE_ICON_SIZE * scale) : 0;
        int gap = texture != null ? 4 : 0;
        int totalWidth = iconWidth + gap + Math.round(textWidth * scale);
        int startX = centerX - totalWidth / 2;

        if (texture != null) {
            drawScaledFullTexture(context, texture, startX, y, iconWidth, iconWidth);
        }

        // The text is nudged down one pixel to line up with the icon.
        drawScaledText(context, text, startX + iconWidth + gap, y + 1, -1, scale);
    }

    private static void drawCenteredScaledText(class_332 context, String text, int centerX, int y, int color, float scale) {
        class_310 client = class_310.method_1551();
        int width = Math.round(client.field_1772.method_1727(text) * scale);
        drawScaledText(context, text, centerX - width / 2, y, color, scale);
    }

    private static void drawScaledText(class_332 context, String text, int x, int y, int color, float scale) {
        class_310 client = class_310.method_1551();
        // Translating to (x, y) before scaling keeps the position in unscaled screen pixels, so
        // only the glyphs shrink or grow.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_27535(client.field_1772, class_2561.method_43470(text), 0, 0, color);
        context.method_51448().method_22909();
    }

    private static void drawScaledFullTexture(class_332 context, class_2960 texture, int x, int y, int drawWidth, int drawHeight) {
        ClientTextureHelper.TextureSize size = ClientTextureHelper.resolveTextureSize(class_310.method_1551(), texture);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        // Scales the whole texture down to the requested size. A 64-pixel texture drawn at 9
        // pixels uses a factor of 9/64 = 0.140625 on each axis.
        context.method_51448().method_22905(
            (float) drawWidth / (float) size.width(),
            (float) drawHeight / (float) size.height(),
            1.0F
        );
        // Resets the tint to opaque white so colour left over from earlier draws does not stain
        // the icon.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        context.method_25291(texture, 0, 0, 0, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
        context.method_51448().method_22909();
    }

    private static CharacterSelectionOption resolveKingdomOption(String kingdomId) {
        class_2960 id = class_2960.method_12829(kingdomId);
        // A kingdom id that does not parse into an identifier gives no option.
        if (id == null) {
            return null;
        }
        return GotCharacterOptions.getByKingdomId(id);
    }

    private static class_2960 kingdomIconFor(ClaimOutlinePayload.Entry claim, CharacterSelectionOption fallbackOption) {
        // Icon priority: for a kingdom known to the castle map, use the claim's house id or else
        // that kingdom's house id, and take its texture if it resolves. Otherwise use the
        // character option's texture, or no icon.
        CastleMapPayload.DynamicKingdomEntry dynamicKingdom = CastleMapClientState.getDynamicKingdom(claim.kingdomId());
        if (dynamicKingdom != null) {
            String houseId = !claim.houseId().isBlank() ? claim.houseId() : dynamicKingdom.houseId();
            if (!houseId.isBlank()) {
                class_2960 houseTexture = PlayerHouseRenderHelper.resolveTexture(houseId, claim.kingdomId());
                if (houseTexture != null) {
                    return houseTexture;
                }
            }
        }
        return fallbackOption == null ? null : fallbackOption.texture();
    }

    /**
     * Name priority: the castle map's dynamic kingdom name, then the character option name, then
     * the registered kingdom's name, and finally the raw kingdom id.
     */
    private static String kingdomDisplayName(String kingdomId, CharacterSelectionOption fallbackOption) {
        CastleMapPayload.DynamicKingdomEntry dynamicKingdom = CastleMapClientState.getDynamicKingdom(kingdomId);
        if (dynamicKingdom != null && !dynamicKingdom.displayName().isBlank()) {
            return dynamicKingdom.displayName();
        }
        if (fallbackOption != null && !fallbackOption.displayName().isBlank()) {
            return fallbackOption.displayName();
        }
        class_2960 id = class_2960.method_12829(kingdomId);
        Kingdom kingdom = id == null ? null : GotKingdoms.get(id);
        return kingdom != null && !kingdom.getName().isBlank() ? kingdom.getName() : kingdomId;
    }

    private static ReligionSelectionOption resolveReligionOption(String religionId) {
        return religionId == null || religionId.isBlank() ? null : GotReligionOptions.get(religionId);
    }

    private static String formatTier(String tier) {
        // "village" and "encampment" match in any case and bypass `CastleTier`. Null or blank
        // gives "Settlement", and every other value goes through `CastleTier.byId`.
        if ("village".equalsIgnoreCase(tier)) {
            return "Village";
        }
        if ("encampment".equalsIgnoreCase(tier)) {
            return "Encampment";
        }
        if (tier == null || tier.isBlank()) {
            return "Settlement";
        }
        return CastleTier.byId(tier).getDisplayName();
    }

    private static void rebuildClaimCache(List<ClaimOutlinePayload.Entry> nextClaims) {
        // New collections are built fully before being swapped into the static fields, so readers
        // see either the old cache or the new one.
        claims = List.copyOf(nextClaims);
        List<PreparedClaim> nextPreparedClaims = new ArrayList<>(claims.size());
        Map<String, ClaimOutlinePayload.Entry> nextClaimsById = new LinkedHashMap<>();
        Map<Long, ClaimOutlinePayload.Entry> nextClaimsByChunk = new LinkedHashMap<>();

        for (ClaimOutlinePayload.Entry entry : claims) {
            PreparedClaim prepared = PreparedClaim.from(entry);
            nextPreparedClaims.add(prepared);
            // If two entries share an id, the later one wins here.
            nextClaimsById.put(entry.id(), entry);

            for (int chunkX = prepared.minChunkX(); chunkX <= prepared.maxChunkX(); chunkX++) {
                for (int chunkZ = prepared.minChunkZ(); chunkZ <= prepared.maxChunkZ(); chunkZ++) {
                    // For overlapping claims, the chunk keeps the claim that comes first in
                    // payload order.
                    nextClaimsByChunk.putIfAbsent(chunkKey(chunkX, chunkZ), entry);
                }
            }
        }

        preparedClaims = List.copyOf(nextPreparedClaims);
        claimsById = Map.copyOf(nextClaimsById);
        claimsByChunk = Map.copyOf(nextClaimsByChunk);
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // Packs chunk X into the high 32 bits and chunk Z into the low 32 bits. The mask stops a
        // negative Z from sign-extending over X; for example, (1, -1) becomes 0x00000001FFFFFFFF.
        return (((long) chunkX) << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    @Environment(EnvType.CLIENT)
    private record PreparedClaim(
        int minChunkX,
        int maxChunkX,
        int minChunkZ,
        int maxChunkZ,
        int minX,
        int maxX,
        int minZ,
        int maxZ,
        double centerX,
        double centerZ,
        List<PreparedStructure> structures
    ) {
        /**
         * The claim is a square of 2r + 1 chunks centred on the banner's chunk. For a banner at x
         * = 40 with radius 1, the centre chunk is 2, chunks 1 to 3 are covered, minX is 16, maxX
         * is 64 (one past the last block), and centreX is 40.
         */
        private static PreparedClaim from(ClaimOutlinePayload.Entry entry) {
            int centerChunkX = entry.bannerPos().method_10263() >> 4;
            int centerChunkZ = entry.bannerPos().method_10260() >> 4;
            int radius = entry.claimRadiusChunks();
            int minChunkX = centerChunkX - radius;
            int maxChunkX = centerChunkX + radius;
            int minChunkZ = centerChunkZ - radius;
            int maxChunkZ = centerChunkZ + radius;
            int minX = minChunkX << 4;
            int minZ = minChunkZ << 4;
            int maxX = (maxChunkX + 1) << 4;
            int maxZ = (maxChunkZ + 1) << 4;

            List<PreparedStructure> structures = entry.structures().stream()
                .map(PreparedStructure::from)
                .toList();

            return new PreparedClaim(
                minChunkX,
                maxChunkX,
                minChunkZ,
                maxChunkZ,
                minX,
                maxX,
                minZ,
                maxZ,
                (minX + maxX) * 0.5D,
                (minZ + maxZ) * 0.5D,
                List.copyOf(structures)
            );
        }
    }

    @Environment(EnvType.CLIENT)
    private record PreparedStructure(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        /**
         * Takes the per-axis min and max, so the two corner positions may come in any order.
         */
        private static PreparedStructure from(ClaimOutlinePayload.StructureEntry entry) {
            return new PreparedStructure(
                Math.min(entry.minPos().method_10263(), entry.maxPos().method_10263()),
                Math.min(entry.minPos().method_10264(), entry.maxPos().method_10264()),
                Math.min(entry.minPos().method_10260(), entry.maxPos().method_10260()),
                Math.max(entry.minPos().method_10263(), entry.maxPos().method_10263()),
                Math.max(entry.minPos().method_10264(), entry.maxPos().method_10264()),
                Math.max(entry.minPos().method_10260(), entry.maxPos().method_10260())
            );
        }
    }
}
