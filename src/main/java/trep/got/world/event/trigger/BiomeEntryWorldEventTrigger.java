/*
 * Emits a player_enter_biome occurrence when the player's biome id differs from the one in the
 * previous snapshot, and records the new biome id under the biome detail key.
 */
package trep.got.world.event.trigger;

import java.util.Map;

import trep.got.world.event.WorldEventOccurrence;
import trep.got.world.event.WorldEventTrigger;
import trep.got.world.event.context.WorldEventPlayerSnapshot;

public final class BiomeEntryWorldEventTrigger implements WorldEventTrigger {
    @Override
    public String id() {
        return "player_enter_biome";
    }

    @Override
    public WorldEventOccurrence evaluate(WorldEventPlayerSnapshot previous, WorldEventPlayerSnapshot current) {
        // A null previous means there is no earlier snapshot, so any non-blank biome fires. For
        // example, biome a followed by biome a returns null, while a followed by b fires.
        if (previous != null && previous.biomeId().equals(current.biomeId())) {
            return null;
        }
        // A blank biome id never produces an event, even right after a change.
        if (current.biomeId().isBlank()) {
            return null;
        }
        return new WorldEventOccurrence(
                current.playerUuid(),
                this.id(),
                "Entered biome " + current.biomeId(),
                current.worldTick(),
                Map.of("biome", current.biomeId()));
    }
}
