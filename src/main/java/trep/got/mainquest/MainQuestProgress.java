/*
 * Tracks one player's progress through a single main quest: the quest id, the current step index,
 * the tick the quest was accepted, and an NBT compound of per-step counters and string sets.
 * Counters and sets live in that one compound under caller-chosen keys. Each set is stored as a
 * list that is rebuilt on every insert. toNbt and fromNbt round-trip the whole object, and fromNbt
 * copies each state entry so the loaded object owns its own tags.
 */
package trep.got.mainquest;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2960;

public final class MainQuestProgress {
    private final class_2960 questId;
    private int stepIndex;
    private long acceptedAtTick;
    /**
     * A counter and a set written under the same key replace each other, since both are stored
     * directly under that key.
     */
    private final class_2487 state = new class_2487();

    public MainQuestProgress(class_2960 questId, long acceptedAtTick) {
        this.questId = questId;
        this.acceptedAtTick = acceptedAtTick;
    }

    public class_2960 questId() {
        return this.questId;
    }

    public int stepIndex() {
        return this.stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        // Clamped, so a negative value such as -3 becomes step 0.
        this.stepIndex = Math.max(0, stepIndex);
    }

    public long acceptedAtTick() {
        return this.acceptedAtTick;
    }

    public int getCounter(String key) {
        // A key that was never written reads as 0.
        return this.state.method_10550(key);
    }

    public void setCounter(String key, int value) {
        this.state.method_10569(key, Math.max(0, value));
    }

    /**
     * Returns false and writes nothing for a null or blank key or value, or for a value already
     * present. Otherwise it rewrites the whole list in insertion order, so adding "b" to [a]
     * stores [a, b].
     */
    public boolean addToSet(String key, String value) {
        if (key == null || key.isBlank() || value == null || value.isBlank()) {
            return false;
        }
        Set<String> current = this.getSet(key);
        if (!current.add(value)) {
            return false;
        }
        class_2499 list = new class_2499();
        for (String entry : current) {
            list.add(class_2519.method_23256(entry));
        }
        this.state.method_10566(key, list);
        return true;
    }

    public int setSize(String key) {
        return this.getSet(key).size();
    }

    public boolean hasInSet(String key, String value) {
        return value != null && this.getSet(key).contains(value);
    }

    /**
     * No upper bound is applied, so the index can move past the last step.
     */
    public void advance() {
        ++this.stepIndex;
    }

    public class_2487 toNbt() {
        class_2487 root = new class_2487();
        root.method_10582("quest_id", this.questId.toString());
        root.method_10569("step_index", this.stepIndex);
        root.method_10544("accepted_at_tick", this.acceptedAtTick);
        root.method_10566("state", this.state.method_10553());
        return root;
    }

    public static MainQuestProgress fromNbt(class_2487 root) {
        class_2960 questId = class_2960.method_60654(root.method_10558("quest_id"));
        MainQuestProgress progress = new MainQuestProgress(questId, root.method_10537("accepted_at_tick"));
        // Goes through setStepIndex, so a stored negative index loads as 0.
        progress.setStepIndex(root.method_10550("step_index"));
        if (root.method_10573("state", 10)) {
            class_2487 state = root.method_10562("state");
            for (String key : state.method_10541()) {
                class_2520 value = state.method_10580(key);
                if (value != null) {
                    // Each tag is copied, so the new progress shares no tags with the source
                    // compound.
                    progress.state.method_10566(key, value.method_10707());
                }
            }
        }
        return progress;
    }

    /**
     * Builds a fresh set from the stored list on every call, skipping blank entries and
     * duplicates. Edits to the returned set are not saved; only addToSet writes the list back.
     */
    private Set<String> getSet(String key) {
        Set<String> result = new LinkedHashSet<>();
        class_2499 list = this.state.method_10554(key, 8);
        for (int index = 0; index < list.size(); ++index) {
            String value = list.method_10608(index);
            if (!value.isBlank()) {
                result.add(value);
            }
        }
        return result;
    }
}
