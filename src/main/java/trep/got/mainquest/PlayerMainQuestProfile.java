/*
 * Holds one player's main quest state: active progress keyed by quest id and the set of completed
 * quest ids, both kept in insertion order. addActive refuses quests that are already active or
 * completed. complete moves a quest into the completed set. The NBT methods save and restore both
 * collections. The getters return copies of the collections, but the progress objects in
 * activeQuests() are the live ones.
 */
package trep.got.mainquest;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2960;

public final class PlayerMainQuestProfile {
    private final Map<class_2960, MainQuestProgress> activeQuests = new LinkedHashMap<>();
    private final Set<class_2960> completedQuestIds = new LinkedHashSet<>();

    public List<MainQuestProgress> activeQuests() {
        return List.copyOf(this.activeQuests.values());
    }

    /**
     * Set.copyOf does not keep the insertion order of the underlying set.
     */
    public Set<class_2960> completedQuestIds() {
        return Set.copyOf(this.completedQuestIds);
    }

    /**
     * Returns the live progress, or null when the quest is not active. Changes to it change this
     * profile.
     */
    public MainQuestProgress getActive(class_2960 questId) {
        return this.activeQuests.get(questId);
    }

    public boolean hasActive(class_2960 questId) {
        return this.activeQuests.containsKey(questId);
    }

    public boolean hasCompleted(class_2960 questId) {
        return this.completedQuestIds.contains(questId);
    }

    public boolean addActive(MainQuestProgress progress) {
        if (progress == null || this.hasCompleted(progress.questId()) || this.hasActive(progress.questId())) {
            return false;
        }
        this.activeQuests.put(progress.questId(), progress);
        return true;
    }

    public boolean removeActive(class_2960 questId) {
        return this.activeQuests.remove(questId) != null;
    }

    /**
     * Marks a quest done even if it was never active. Returns true if either collection changed,
     * so completing the same quest twice returns false the second time.
     */
    public boolean complete(class_2960 questId) {
        boolean removed = this.activeQuests.remove(questId) != null;
        boolean added = this.completedQuestIds.add(questId);
        return removed || added;
    }

    /**
     * Replaces this profile's contents, rather than merging, with copies of other's entries.
     */
    public void copyFrom(PlayerMainQuestProfile other) {
        this.activeQuests.clear();
        for (MainQuestProgress progress : other.activeQuests.values()) {
            // Round-trip through NBT so the copy shares no mutable progress state
            MainQuestProgress copy = MainQuestProgress.fromNbt(progress.toNbt());
            this.activeQuests.put(copy.questId(), copy);
        }
        this.completedQuestIds.clear();
        this.completedQuestIds.addAll(other.completedQuestIds);
    }

    public class_2487 toNbt() {
        class_2487 root = new class_2487();
        class_2499 activeList = new class_2499();
        for (MainQuestProgress progress : this.activeQuests.values()) {
            activeList.add(progress.toNbt());
        }
        root.method_10566("active", activeList);
        class_2499 completedList = new class_2499();
        for (class_2960 questId : this.completedQuestIds) {
            completedList.add(class_2519.method_23256(questId.toString()));
        }
        root.method_10566("completed", completedList);
        return root;
    }

    public static PlayerMainQuestProfile fromNbt(class_2487 root) {
        PlayerMainQuestProfile profile = new PlayerMainQuestProfile();
        class_2499 activeList = root.method_10554("active", 10);
        for (int index = 0; index < activeList.size(); ++index) {
            MainQuestProgress progress = MainQuestProgress.fromNbt(activeList.method_10602(index));
            // A later entry with the same quest id replaces an earlier one. Unlike addActive, no
            // check against completed ids is made here.
            profile.activeQuests.put(progress.questId(), progress);
        }
        class_2499 completedList = root.method_10554("completed", 8);
        for (int index = 0; index < completedList.size(); ++index) {
            String questId = completedList.method_10608(index);
            // Blank entries are skipped rather than parsed as identifiers.
            if (!questId.isBlank()) {
                profile.completedQuestIds.add(class_2960.method_60654(questId));
            }
        }
        return profile;
    }
}
