/*
 * Immutable description of one planned structure: its template path, rotation, origin, footprint
 * box, size, point-of-interest and resident-spawn positions, and an optional resident plan.
 */
package trep.got.world.structure.castle;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2470;
import net.minecraft.class_3341;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.city.CastleStructureResidentPlan;

public record CastleWorldgenStructurePlan(
        @Nullable CastleStructureResidentPlan residentPlan,
        String structurePath,
        class_2470 rotation,
        class_2338 placementOrigin,
        class_3341 footprint,
        class_2382 size,
        class_2338 pointOfInterest,
        class_2338 residentSpawnPos
) {
    /**
     * Inclusive x and z overlap between the footprint and the chunk, ignoring y; the applier uses
     * it to skip entries before loading their template.
     */
    public boolean intersectsChunk(class_1923 chunkPos) {
        return footprint.method_35415() <= chunkPos.method_8327()
                && footprint.method_35418() >= chunkPos.method_8326()
                && footprint.method_35417() <= chunkPos.method_8329()
                && footprint.method_35420() >= chunkPos.method_8328();
    }

    @Nullable
    public CastleStructureResidentPlan residentPlan() {
        return residentPlan;
    }
}
