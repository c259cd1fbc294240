/*
 * Holds the client's latest view of main quest progress. The view is overwritten inside
 * client.execute each time a MainQuestStatePayload arrives and reset by clear.
 * hasCompletedPledgePrerequisites is true only once all three quest ids below appear among the
 * completed ids.
 */
package trep.got.client.mainquest;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.network.MainQuestStatePayload;

@Environment(EnvType.CLIENT)
public final class MainQuestClientState {
    /**
     * All three of these ids must be among the completed ids before pledging counts as unlocked.
     */
    private static final String SOCIALIZE_QUEST_ID = "agob:socialize_quest";
    private static final String SMITHING_QUEST_ID = "agob:smithing_quest";
    private static final String GREET_LORD_QUEST_ID = "agob:greet_lord_quest";

    private static List<MainQuestStatePayload.Entry> activeQuests = List.of();
    private static List<String> completedQuestIds = List.of();

    private MainQuestClientState() {
    }

    public static void apply(MainQuestStatePayload payload, class_310 client) {
        client.execute(() -> {
            // The payload's lists are stored as given, without copying, so the getters hand out
            // those same instances.
            activeQuests = payload.activeQuests();
            completedQuestIds = payload.completedQuestIds();
        });
    }

    public static void clear() {
        activeQuests = List.of();
        completedQuestIds = List.of();
    }

    public static List<MainQuestStatePayload.Entry> activeQuests() {
        return activeQuests;
    }

    public static List<String> completedQuestIds() {
        return completedQuestIds;
    }

    /**
     * Before any sync, or after clear, the completed list is empty, so this returns false.
     */
    public static boolean hasCompletedPledgePrerequisites() {
        return completedQuestIds.contains(SOCIALIZE_QUEST_ID)
                && completedQuestIds.contains(SMITHING_QUEST_ID)
                && completedQuestIds.contains(GREET_LORD_QUEST_ID);
    }
}
