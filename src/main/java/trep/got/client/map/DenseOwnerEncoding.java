/*
 * Stores territory ownership as one short per pixel in row-major order. A negative value means no
 * owner, and any other value indexes both the castle palette and the colors array. paintKingdom
 * writes only pixels whose castle belongs to the selected kingdom, combining the given alpha with
 * that castle's RGB.
 */
package trep.got.client.map;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

import trep.got.network.CastleMapPayload;

@Environment(EnvType.CLIENT)
final class DenseOwnerEncoding implements OwnerEncoding {
    private final short[] owners;

    DenseOwnerEncoding(short[] owners) {
        this.owners = owners;
    }

    @Override
    public short ownerAt(int pixelIndex) {
        return owners[pixelIndex];
    }

    @Override
    public long retainedBytes() {
        // Two bytes per short, so a 256×256 raster retains 131,072 bytes.
        return owners.length * 2L;
    }

    @Override
    public void paintKingdom(class_1011 overlay, int width, List<CastleMapPayload.Entry> palette, int[] colors, String selectedKingdomId, int alpha) {
        for (int index = 0; index < owners.length; index++) {
            short owner = owners[index];
            // selectedKingdomId must not be null, since equals is called on it.
            if (owner >= 0 && selectedKingdomId.equals(palette.get(owner).kingdomId())) {
                // The index maps back by row width: with width 100, index 250 is x 50, y 2. The
                // alpha goes into the top byte, replacing the color's own alpha.
                overlay.method_4305(index % width, index / width, (alpha << 24) | (colors[owner] & 0x00FFFFFF));
            }
        }
    }
}
