/*
 * Holds a loaded title definition and normalizes it on construction. The invasion mode set becomes
 * an immutable copy, or an empty set when it is null or empty, and negative experience and tier
 * values are clamped to zero, so -5 becomes 0.
 */
package trep.got.kingdom;

import java.util.EnumSet;
import java.util.Set;

import trep.got.castle.CastleInvasionMode;

public record ReputationTitleDefinition(
        ReputationTitle title,
        String displayName,
        ReputationRoute route,
        int tier,
        int experienceToNextTitle,
        ReputationTitle nextTitle,
        Set<CastleInvasionMode> invasionModes
) {
    public ReputationTitleDefinition {
        invasionModes = invasionModes == null || invasionModes.isEmpty()
                ? Set.of()
                : Set.copyOf(EnumSet.copyOf(invasionModes));
        experienceToNextTitle = Math.max(0, experienceToNextTitle);
        tier = Math.max(0, tier);
    }

    public boolean canPerformInvasion(CastleInvasionMode mode) {
        return mode != null && invasionModes.contains(mode);
    }
}
