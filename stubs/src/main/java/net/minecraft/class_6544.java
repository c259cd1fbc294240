// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;

// yarn: world/biome/source/util/MultiNoiseUtil
public class class_6544 {
    // yarn: world/biome/source/util/MultiNoiseUtil$MultiNoiseSampler
    public record class_6552(class_6910 temperature, class_6910 humidity, class_6910 continentalness, class_6910 erosion,
            class_6910 depth, class_6910 weirdness, List<?> spawnTarget) {
    }
}
