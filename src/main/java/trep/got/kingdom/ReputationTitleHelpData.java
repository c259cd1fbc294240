/*
 * Pairs a title with its help lines, which are copied into an immutable list on construction.
 */
package trep.got.kingdom;

import java.util.List;

public record ReputationTitleHelpData(
        ReputationTitle title,
        List<String> helpLines
) {
    public ReputationTitleHelpData {
        helpLines = List.copyOf(helpLines);
    }
}
