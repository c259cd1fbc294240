/*
 * Holds one built ownership raster: owner indexes per pixel for the castle, area and kingdom
 * modes, plus the castle palette and colours per owner. Pixels are row-major over width and
 * height, and owner -1 or any index outside the palette means no owner. It answers which castle's
 * area covers a block position and paints castle or kingdom overlay images.
 */
package trep.got.client.map;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_2338;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

import trep.got.network.CastleMapPayload;

@Environment(EnvType.CLIENT)
final class TerritoryOwnershipRaster {
    private static final short NO_OWNER = -1;

    private final int width;
    private final int height;
    private final List<CastleMapPayload.Entry> palette;
    private final OwnerEncoding castleOwners;
    private final OwnerEncoding areaOwners;
    private final OwnerEncoding kingdomOwners;
    private final int[] castleColors;
    private final int[] kingdomColors;

    TerritoryOwnershipRaster(
        int width,
        int height,
        List<CastleMapPayload.Entry> palette,
        OwnerEncoding castleOwners,
        OwnerEncoding areaOwners,
        OwnerEncoding kingdomOwners,
        int[] castleColors,
        int[] kingdomColors
    ) {
        this.width = width;
        this.height = height;
        this.palette = palette;
        this.castleOwners = castleOwners;
        this.areaOwners = areaOwners;
        this.kingdomOwners = kingdomOwners;
        this.castleColors = castleColors;
        this.kingdomColors = kingdomColors;
    }

    /**
     * X and Z are projected and clamped, so every position hits some pixel; the result is null for
     * a null position or an unowned pixel.
     */
    @Nullable CastleMapPayload.Entry findAreaAt(class_2338 pos) {
        if (pos == null) {
            return null;
        }
        int pixelX = worldToPixel(pos.method_10263(), width);
        int pixelZ = worldToPixel(pos.method_10260(), height);
        short owner = areaOwners.ownerAt(pixelZ * width + pixelX);
        return entry(owner);
    }

    /**
     * Only owned pixels are written, each with its castle colour and alpha in the top byte; alpha
     * 128 and colour 0x336699 give 0x80336699.
     */
    class_1011 createCastleOverlay(int alpha) {
        class_1011 overlay = new class_1011(width, height, true);
        for (int index = 0; index < width * height; index++) {
            short owner = castleOwners.ownerAt(index);
            if (owner == NO_OWNER) {
                continue;
            }
            overlay.method_4305(index % width, index / width, withAlpha(castleColors[owner], alpha));
        }
        return overlay;
    }

    class_1011 createKingdomOverlay(String selectedKingdomId, int alpha) {
        class_1011 overlay = new class_1011(width, height, true);
        kingdomOwners.paintKingdom(overlay, width, palette, kingdomColors, selectedKingdomId, alpha);
        return overlay;
    }

    /**
     * Encodings shared between modes are compared by identity and counted once.
     */
    long retainedIndexBytes() {
        long bytes = castleOwners.retainedBytes();
        if (areaOwners != castleOwners) {
            bytes += areaOwners.retainedBytes();
        }
        if (kingdomOwners != castleOwners && kingdomOwners != areaOwners) {
            bytes += kingdomOwners.retainedBytes();
        }
        return bytes;
    }

    @Nullable
    private CastleMapPayload.Entry entry(short owner) {
        return owner >= 0 && owner < palette.size() ? palette.get(owner) : null;
    }

    /**
     * Same formula as the cache's worldToCastlePixel, so area lookups land on the grid that seeds
     * were placed on.
     */
    private static int worldToPixel(int worldCoordinate, int imageSize) {
        double mapPixel = (worldCoordinate + 48000) / 32.0;
        double scaled = mapPixel * (imageSize / 3000.0);
        return class_3532.method_15340((int) Math.floor(scaled), 0, imageSize - 1);
    }

    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
