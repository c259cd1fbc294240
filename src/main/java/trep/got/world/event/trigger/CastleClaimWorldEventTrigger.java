/*
 * Detects when a player's claim state changes between two snapshots and reports it as a
 * player_claim_transition occurrence. The details describe the claim the player is in now.
 */
package trep.got.world.event.trigger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import trep.got.world.event.WorldEventOccurrence;
import trep.got.world.event.WorldEventTrigger;
import trep.got.world.event.context.WorldEventClaimContext;
import trep.got.world.event.context.WorldEventPlayerSnapshot;

public final class CastleClaimWorldEventTrigger implements WorldEventTrigger {
    @Override
    public String id() {
        return "player_claim_transition";
    }

    @Override
    public WorldEventOccurrence evaluate(WorldEventPlayerSnapshot previous, WorldEventPlayerSnapshot current) {
        WorldEventClaimContext currentClaim = current.claim();
        // With no previous snapshot, the comparison starts from WorldEventClaimContext.NONE, so
        // the first snapshot fires only if its claim differs from NONE.
        WorldEventClaimContext previousClaim = previous == null ? WorldEventClaimContext.NONE : previous.claim();
        // Any difference in membership, castle id or claim type fires. Castle id is compared with
        // equals and claim type by reference, so moving straight from one claim into another also
        // counts as a transition.
        if (previousClaim.inClaim() == currentClaim.inClaim()
                && previousClaim.castleId().equals(currentClaim.castleId())
                && previousClaim.claimType() == currentClaim.claimType()) {
            return null;
        }
        Map<String, String> details = new LinkedHashMap<>();
        // Details always come from the current claim, so on leaving they describe the current
        // out-of-claim context, not the claim just left. LinkedHashMap keeps the key order stable
        // in the unmodifiable view.
        details.put("castle_id", currentClaim.castleId());
        details.put("claim_type", currentClaim.claimType().id());
        details.put("harbour_castle", Boolean.toString(currentClaim.harbourCastle()));
        String summary = currentClaim.inClaim()
                ? "Entered " + currentClaim.claimType().id() + " claim " + currentClaim.castleName()
                : "Left castle claim";
        return new WorldEventOccurrence(
                current.playerUuid(),
                this.id(),
                summary,
                current.worldTick(),
                Collections.unmodifiableMap(details));
    }
}
