/*
 * Describes one quest step as loaded from a template. Only some fields matter for a given type;
 * the others default to empty or 1.
 */
package trep.got.mainquest;

import java.util.Locale;

public record MainQuestStep(
        String id,
        MainQuestStepType type,
        String text,
        String structurePathContains,
        String itemId,
        int requiredCount
) {
    public boolean matchesStructurePath(String structurePath) {
        // A blank fragment never matches, so it cannot match every path. The comparison ignores
        // case.
        if (structurePath == null || this.structurePathContains.isBlank()) {
            return false;
        }
        return structurePath.toLowerCase(Locale.ROOT).contains(this.structurePathContains.toLowerCase(Locale.ROOT));
    }
}
