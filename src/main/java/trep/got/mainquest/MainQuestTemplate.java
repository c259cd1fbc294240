package trep.got.mainquest;

import java.util.List;

import net.minecraft.class_2960;

/**
 * One main quest as loaded by MainQuestTemplateRegistry. nextQuestId is null when the quest ends
 * the chain.
 */
public record MainQuestTemplate(
        class_2960 id,
        String displayName,
        List<String> description,
        boolean autoStart,
        class_2960 nextQuestId,
        List<MainQuestStep> steps,
        List<MainQuestReward> rewards
) {
    /**
     * Returns null when the index is past the last step (the quest is complete) or negative.
     */
    public MainQuestStep stepAt(int index) {
        // Any int is accepted, so a stored progress index can be passed straight in. With 3 steps,
        // index 3 gives null, which callers read as finished.
        if (index < 0 || index >= this.steps.size()) {
            return null;
        }
        return this.steps.get(index);
    }
}
