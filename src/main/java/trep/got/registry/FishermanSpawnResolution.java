/*
 * Outcome of resolving a fisherman spawn. The success factory fixes the reason to "spawned" and
 * carries a placement, while the failure factory takes a reason and leaves the placement null.
 */
package trep.got.registry;

import org.jetbrains.annotations.Nullable;

record FishermanSpawnResolution(@Nullable HarbourNpcPlacement placement, boolean success, String reason, String detail) {
    static FishermanSpawnResolution success(HarbourNpcPlacement placement, String detail) {
        // A null detail becomes an empty string in both factories, so neither of them ever
        // produces a null detail.
        return new FishermanSpawnResolution(placement, true, "spawned", detail == null ? "" : detail);
    }

    static FishermanSpawnResolution failed(String reason, String detail) {
        return new FishermanSpawnResolution(null, false, reason, detail == null ? "" : detail);
    }
}
