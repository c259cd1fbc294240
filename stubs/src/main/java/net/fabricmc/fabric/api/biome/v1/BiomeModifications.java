// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1959;
import net.minecraft.class_2893;
import net.minecraft.class_5321;
import net.minecraft.class_6796;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Features and spawns added to the biomes a selector picks. The additions are kept in order;
 * {@link #featuresFor} and {@link #spawnsFor} answer which apply to a biome.
 */
public final class BiomeModifications {
    /**
     * Additions are only kept and read back through featuresFor and spawnsFor; Fabric API's
     * version changes the chosen biomes' features and spawns, which nothing here does.
     */
    private static final List<FeatureAddition> FEATURES = new ArrayList<>();
    private static final List<SpawnAddition> SPAWNS = new ArrayList<>();

    private BiomeModifications() {
    }

    public static synchronized void addFeature(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<class_6796> placedFeatureKey) {
        FEATURES.add(new FeatureAddition(selector, step, placedFeatureKey));
    }

    public static synchronized void addSpawn(Predicate<BiomeSelectionContext> selector, class_1311 spawnGroup, class_1299<?> entityType,
                                             int weight, int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new SpawnAddition(selector, spawnGroup, entityType, weight, minGroupSize, maxGroupSize));
    }

    public static synchronized List<FeatureAddition> featuresFor(class_5321<class_1959> biome) {
        BiomeSelectionContext context = () -> biome;
        return FEATURES.stream().filter(addition -> addition.selector().test(context)).toList();
    }

    public static synchronized List<SpawnAddition> spawnsFor(class_5321<class_1959> biome) {
        BiomeSelectionContext context = () -> biome;
        return SPAWNS.stream().filter(addition -> addition.selector().test(context)).toList();
    }

    public record FeatureAddition(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<class_6796> placedFeatureKey) {
    }

    public record SpawnAddition(Predicate<BiomeSelectionContext> selector, class_1311 spawnGroup, class_1299<?> entityType,
                                int weight, int minGroupSize, int maxGroupSize) {
    }
}
