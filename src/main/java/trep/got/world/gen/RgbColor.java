package trep.got.world.gen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

/**
 * One map colour, written in JSON as three parts [red, green, blue], each from 0 to 255.
 */
public record RgbColor(int red, int green, int blue) {
    /**
     * intRange rejects any part outside 0 to 255 before fromParts runs, so toRgb24 never spills
     * past 24 bits.
     */
    public static final Codec<RgbColor> CODEC = Codec.intRange(0, 255).listOf()
            .comapFlatMap(RgbColor::fromParts, color -> List.of(color.red, color.green, color.blue));

    private static DataResult<RgbColor> fromParts(List<Integer> parts) {
        if (parts.size() != 3) {
            return DataResult.error(() -> "rgb needs 3 parts [red, green, blue], got " + parts.size());
        }
        return DataResult.success(new RgbColor(parts.get(0), parts.get(1), parts.get(2)));
    }

    /**
     * Packs the parts as 0xRRGGBB, the form MapImage.rgb gives for a pixel.
     */
    public int toRgb24() {
        // [255, 128, 0] packs to 0xFF8000.
        return (this.red << 16) | (this.green << 8) | this.blue;
    }
}
