/*
 * Carries the active quests and a list of completed quest ids under agob:main_quest_state. Each
 * active quest has an id, a display name, description lines, steps with progress and required
 * counts, a current step index and item rewards. The writer emits each quest's fields with a count
 * before every nested list, then the completed-id count and ids; the reader follows the same order
 * and copies every list with List.copyOf. Because no field is tagged, any mismatch in order or
 * count between the two lambdas shifts every later read.
 */
package trep.got.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MainQuestStatePayload(List<Entry> activeQuests, List<String> completedQuestIds) implements class_8710 {
    public static final class_8710.class_9154<MainQuestStatePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("agob", "main_quest_state"));

    public static final class_9139<class_9129, MainQuestStatePayload> CODEC = class_8710.method_56484(
            (payload, buf) -> {
                buf.method_10804(payload.activeQuests.size());
                for (Entry quest : payload.activeQuests) {
                    buf.method_10814(quest.id());
                    buf.method_10814(quest.displayName());
                    // Description lines are counted so the reader can stop before the step count;
                    // an empty description writes 0.
                    buf.method_10804(quest.description().size());
                    for (String line : quest.description()) {
                        buf.method_10814(line);
                    }
                    buf.method_10804(quest.steps().size());
                    for (Step step : quest.steps()) {
                        buf.method_10814(step.id());
                        buf.method_10814(step.text());
                        // Each step carries progress before required; for example, 3 of 5 is
                        // written as 3 then 5 and read back in that order.
                        buf.method_10804(step.progress());
                        buf.method_10804(step.required());
                    }
                    // currentStepIndex sits between the steps and the rewards, so the reader must
                    // take it after the last step and before the reward count.
                    buf.method_10804(quest.currentStepIndex());
                    buf.method_10804(quest.rewards().size());
                    for (Reward reward : quest.rewards()) {
                        buf.method_10814(reward.itemId());
                        buf.method_10804(reward.count());
                    }
                }
                // Completed ids follow all active quests; the reader reaches them only after
                // consuming every active quest block.
                buf.method_10804(payload.completedQuestIds.size());
                for (String id : payload.completedQuestIds) {
                    buf.method_10814(id);
                }
            },
            buf -> {
                int activeCount = buf.method_10816();
                List<Entry> active = new ArrayList<>(activeCount);
                for (int i = 0; i < activeCount; ++i) {
                    String id = buf.method_19772();
                    String displayName = buf.method_19772();
                    int descriptionCount = buf.method_10816();
                    List<String> description = new ArrayList<>(descriptionCount);
                    for (int j = 0; j < descriptionCount; ++j) {
                        description.add(buf.method_19772());
                    }
                    int stepCount = buf.method_10816();
                    List<Step> steps = new ArrayList<>(stepCount);
                    for (int j = 0; j < stepCount; ++j) {
                        steps.add(new Step(
                                buf.method_19772(),
                                buf.method_19772(),
                                buf.method_10816(),
                                buf.method_10816()
                        ));
                    }
                    int currentStepIndex = buf.method_10816();
                    int rewardCount = buf.method_10816();
                    List<Reward> rewards = new ArrayList<>(rewardCount);
                    for (int j = 0; j < rewardCount; ++j) {
                        // The item id is read before the count, matching the writer.
                        rewards.add(new Reward(buf.method_19772(), buf.method_10816()));
                    }
                    // Each nested list is copied to an unmodifiable list before it is stored in
                    // the entry.
                    active.add(new Entry(id, displayName, List.copyOf(description), List.copyOf(steps), currentStepIndex, List.copyOf(rewards)));
                }
                int completedCount = buf.method_10816();
                List<String> completed = new ArrayList<>(completedCount);
                for (int i = 0; i < completedCount; ++i) {
                    completed.add(buf.method_19772());
                }
                return new MainQuestStatePayload(List.copyOf(active), List.copyOf(completed));
            }
    );

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(String id, String displayName, List<String> description, List<Step> steps, int currentStepIndex, List<Reward> rewards) {
    }

    public record Step(String id, String text, int progress, int required) {
    }

    public record Reward(String itemId, int count) {
    }
}
