/*
 * Reports a player_travel_status occurrence when the on-quest or on-voyage flag flips between
 * snapshots. The details carry the current flags and the active quest count.
 */
package trep.got.world.event.trigger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import trep.got.world.event.WorldEventOccurrence;
import trep.got.world.event.WorldEventTrigger;
import trep.got.world.event.context.WorldEventPlayerSnapshot;

public final class TravelStatusWorldEventTrigger implements WorldEventTrigger {
    @Override
    public String id() {
        return "player_travel_status";
    }

    @Override
    public WorldEventOccurrence evaluate(WorldEventPlayerSnapshot previous, WorldEventPlayerSnapshot current) {
        // A missing previous snapshot counts as not on a quest and not on a voyage, so the first
        // snapshot fires only if either flag is already true.
        boolean previousQuest = previous != null && previous.progress().onQuest();
        boolean currentQuest = current.progress().onQuest();
        boolean previousVoyage = previous != null && previous.progress().onVoyage();
        boolean currentVoyage = current.progress().onVoyage();
        if (previousQuest == currentQuest && previousVoyage == currentVoyage) {
            return null;
        }
        Map<String, String> details = new LinkedHashMap<>();
        details.put("on_quest", Boolean.toString(currentQuest));
        details.put("active_quest_count", Integer.toString(current.progress().activeQuestCount()));
        details.put("on_voyage", Boolean.toString(currentVoyage));
        String summary;
        // Voyage changes take priority in the summary. If both flags flip at once, only the voyage
        // change is described, though the details still carry both flags.
        if (!previousVoyage && currentVoyage) {
            summary = "Started a voyage";
        } else if (previousVoyage && !currentVoyage) {
            summary = "Completed or left a voyage";
        } else if (!previousQuest && currentQuest) {
            summary = "Started a quest";
        } else {
            summary = "Finished all active quests";
        }
        return new WorldEventOccurrence(
                current.playerUuid(),
                this.id(),
                summary,
                current.worldTick(),
                Collections.unmodifiableMap(details));
    }
}
