/*
 * Pairs a map key and an RGB colour with a biome holder, and CODEC builds the entry from data.
 */
package trep.got.world.gen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1959;
import net.minecraft.class_6880;

public record MapBiomeEntry(String key, RgbColor color, class_6880<class_1959> biome) {
    /**
     * The data field names are key, rgb and biome, so the color component is serialised as rgb.
     * The group order must match the record constructor's parameter order for apply to build the
     * entry.
     */
    public static final Codec<MapBiomeEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.fieldOf("key").forGetter(MapBiomeEntry::key),
                    RgbColor.CODEC.fieldOf("rgb").forGetter(MapBiomeEntry::color),
                    class_1959.field_24677.fieldOf("biome").forGetter(MapBiomeEntry::biome)
            )
            .apply(instance, MapBiomeEntry::new));
}
