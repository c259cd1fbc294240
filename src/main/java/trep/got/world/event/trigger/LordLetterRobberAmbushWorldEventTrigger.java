/*
 * Rolls, at most once per 200-tick window, for a robber ambush against a player who holds an
 * active lord's letter quest and is travelling on foot outside any claim. Each gate returns null
 * early. The roll is a deterministic hash of player, quest and window, so evaluating the same
 * window again gives the same outcome. Every roll is logged with its outcome before a miss returns
 * null.
 */
package trep.got.world.event.trigger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import trep.got.GotMod;
import trep.got.world.event.WorldEventOccurrence;
import trep.got.world.event.WorldEventTrigger;
import trep.got.world.event.context.WorldEventPlayerSnapshot;

public final class LordLetterRobberAmbushWorldEventTrigger implements WorldEventTrigger {
    /**
     * 1200 ticks must pass after the quest was accepted before any roll happens.
     */
    private static final long MIN_QUEST_AGE_TICKS = 20L * 60L;
    private static final long ROLL_INTERVAL_TICKS = 10L * 20L;
    /**
     * A roll in 0..99 triggers only when it is below 5, which is 5 of the 100 possible values.
     */
    private static final int ROLL_SUCCESS_THRESHOLD = 5;

    @Override
    public String id() {
        return "lord_letter_robber_ambush";
    }

    @Override
    public WorldEventOccurrence evaluate(WorldEventPlayerSnapshot previous, WorldEventPlayerSnapshot current) {
        String questId = current.progress().activeLordLetterQuestId();
        // A blank quest id means no active letter. Once progress marks the ambush as triggered, no
        // further rolls happen for that quest.
        if (questId.isBlank() || current.progress().activeLordLetterAmbushTriggered()) {
            return null;
        }
        if (current.claim().inClaim()) {
            return null;
        }
        if (!"on_foot".equals(current.travel().movementMode())) {
            return null;
        }
        long questAge = current.worldTick() - current.progress().activeLordLetterAcceptedAtTick();
        if (questAge < MIN_QUEST_AGE_TICKS) {
            return null;
        }
        long currentWindow = current.worldTick() / ROLL_INTERVAL_TICKS;
        // Windows are worldTick / 200, so tick 12345 gives window 61. A null previous maps to
        // Long.MIN_VALUE, so the first snapshot counts as a new window. A jump across several
        // windows between snapshots still yields only one roll.
        long previousWindow = previous == null ? Long.MIN_VALUE : previous.worldTick() / ROLL_INTERVAL_TICKS;
        if (currentWindow == previousWindow) {
            return null;
        }
        long roll = rollValue(current.playerUuid(), questId, currentWindow);
        boolean missed = roll >= ROLL_SUCCESS_THRESHOLD;
        GotMod.LOGGER.info(
                "[world-event-roll] trigger={} player={} questId={} window={} roll={} threshold={} outcome={}",
                this.id(),
                current.playerName(),
                questId,
                currentWindow,
                roll,
                ROLL_SUCCESS_THRESHOLD,
                missed ? "miss" : "trigger");
        if (missed) {
            return null;
        }
        Map<String, String> details = new LinkedHashMap<>();
        details.put("quest_id", questId);
        details.put("target_lord_name", current.progress().activeLordLetterTargetName());
        details.put("quest_age_ticks", Long.toString(questAge));
        return new WorldEventOccurrence(
                current.playerUuid(),
                this.id(),
                "Robbers intercept a lord's letter delivery",
                current.worldTick(),
                Collections.unmodifiableMap(details));
    }

    /**
     * Chains the hash codes with a multiplier of 31, and overflow wraps silently. floorMod keeps
     * the result in 0..99 even for a negative seed: for example, -7 gives 93.
     */
    private static long rollValue(UUID playerUuid, String questId, long window) {
        long seed = playerUuid.hashCode();
        seed = seed * 31L + questId.hashCode();
        seed = seed * 31L + window;
        return Math.floorMod(seed, 100L);
    }
}
