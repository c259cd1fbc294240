/*
 * Keeps the client's copy of kingdom and player relations, active wars, the player's own kingdom
 * and king flag, and diplomacy cooldowns, as last sent in a KingdomRelationsPayload. apply
 * rebuilds every map from the payload inside a task handed to the client and then replaces all
 * fields, so the getters read only the state of the newest payload. The getters fill in missing or
 * blank input with neutral values (0, false, empty) rather than failing. clear empties everything
 * directly.
 */
package trep.got.client.relations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.network.KingdomRelationsPayload;
import trep.got.relations.KingdomRelationTier;
import trep.got.relations.KingdomRelationsService;

@Environment(EnvType.CLIENT)
public final class KingdomRelationsClientState {
    /**
     * Keyed first by the source kingdom and then by the target, so a relation is directional: (A,
     * B) and (B, A) are looked up separately and may differ.
     */
    private static Map<String, Map<String, Integer>> kingdomRelations = Map.of();
    private static Map<String, Integer> playerRelations = Map.of();
    /**
     * Each war is stored under both sides, so a kingdom maps to every kingdom it attacks or
     * defends against.
     */
    private static Map<String, List<String>> activeWarsByKingdom = Map.of();
    private static String playerKingdomId = "";
    private static boolean playerKing;
    private static Map<String, Long> diplomacyCooldownEndsAtTickByKingdom = Map.of();

    private KingdomRelationsClientState() {
    }

    /**
     * The rebuild runs in a task passed to client.execute, not on the caller's thread. The new
     * maps are built in local variables and assigned only at the end, so getters never see a
     * half-filled map.
     */
    public static void apply(KingdomRelationsPayload payload, class_310 client) {
        client.execute(() -> {
            Map<String, Map<String, Integer>> nextKingdomRelations = new LinkedHashMap<>();
            for (KingdomRelationsPayload.KingdomEntry entry : payload.kingdomRelations()) {
                // A repeated (from, to) pair keeps the value of the last entry in the payload.
                nextKingdomRelations.computeIfAbsent(entry.fromKingdomId(), ignored -> new LinkedHashMap<>())
                        .put(entry.toKingdomId(), entry.relation());
            }

            Map<String, Integer> nextPlayerRelations = new LinkedHashMap<>();
            for (KingdomRelationsPayload.PlayerEntry entry : payload.playerRelations()) {
                nextPlayerRelations.put(entry.kingdomId(), entry.relation());
            }

            Map<String, List<String>> nextActiveWars = new LinkedHashMap<>();
            // One war entry gives two links: attacker A and defender B give A→[B] and B→[A]. A
            // repeated entry adds the id again.
            for (KingdomRelationsPayload.WarEntry entry : payload.warEntries()) {
                nextActiveWars.computeIfAbsent(entry.attackerKingdomId(), ignored -> new ArrayList<>())
                        .add(entry.defenderKingdomId());
                nextActiveWars.computeIfAbsent(entry.defenderKingdomId(), ignored -> new ArrayList<>())
                        .add(entry.attackerKingdomId());
            }

            // Map.copyOf and List.copyOf reject null keys and values, so a null id in the payload
            // makes this task throw before the remaining fields are set.
            kingdomRelations = Map.copyOf(nextKingdomRelations);
            playerRelations = Map.copyOf(nextPlayerRelations);
            Map<String, List<String>> immutableWars = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : nextActiveWars.entrySet()) {
                immutableWars.put(entry.getKey(), List.copyOf(entry.getValue()));
            }
            activeWarsByKingdom = Map.copyOf(immutableWars);
            playerKingdomId = payload.playerKingdomId();
            playerKing = payload.playerKing();
            diplomacyCooldownEndsAtTickByKingdom = Map.copyOf(payload.diplomacyCooldownEndsAtTickByKingdom());
        });
    }

    /**
     * A null id gives 0, a kingdom against itself gives 100, and any pair the payload did not list
     * gives 0.
     */
    public static int getKingdomRelation(String fromKingdomId, String toKingdomId) {
        if (fromKingdomId == null || toKingdomId == null) {
            return 0;
        }
        if (fromKingdomId.equals(toKingdomId)) {
            return 100;
        }
        return kingdomRelations.getOrDefault(fromKingdomId, Map.of()).getOrDefault(toKingdomId, 0);
    }

    public static int getRawPlayerRelation(String kingdomId) {
        if (kingdomId == null) {
            return 0;
        }
        return playerRelations.getOrDefault(kingdomId, 0);
    }

    /**
     * Without a player kingdom, the raw player relation is returned unchanged. Otherwise it is
     * passed to KingdomRelationsService together with the player kingdom's relation to the target,
     * which decides the combined value.
     */
    public static int getEffectivePlayerRelation(String playerKingdomId, String targetKingdomId) {
        int raw = getRawPlayerRelation(targetKingdomId);
        if (playerKingdomId == null || playerKingdomId.isBlank()) {
            return raw;
        }
        int kingdomRelation = getKingdomRelation(playerKingdomId, targetKingdomId);
        return KingdomRelationsService.computeEffectivePlayerRelation(playerKingdomId, raw, kingdomRelation);
    }

    public static KingdomRelationTier getEffectivePlayerRelationTier(String playerKingdomId, String targetKingdomId) {
        return KingdomRelationTier.fromValue(getEffectivePlayerRelation(playerKingdomId, targetKingdomId));
    }

    /**
     * Returns the stored immutable list, or an empty list for a blank or unknown id.
     */
    public static List<String> getActiveWarTargets(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return List.of();
        }
        return activeWarsByKingdom.getOrDefault(kingdomId, List.of());
    }

    /**
     * Both sides of a war were stored in apply, so isAtWar(A, B) and isAtWar(B, A) give the same
     * answer.
     */
    public static boolean isAtWar(String firstKingdomId, String secondKingdomId) {
        if (firstKingdomId == null || secondKingdomId == null || firstKingdomId.isBlank() || secondKingdomId.isBlank()) {
            return false;
        }
        return getActiveWarTargets(firstKingdomId).contains(secondKingdomId);
    }

    public static boolean isPlayerKing() {
        return playerKing;
    }

    public static String getPlayerKingdomId() {
        return playerKingdomId;
    }

    /**
     * 0 means no cooldown is known for that kingdom.
     */
    public static long getDiplomacyCooldownEndsAtTick(String targetKingdomId) {
        if (targetKingdomId == null || targetKingdomId.isBlank()) {
            return 0L;
        }
        return diplomacyCooldownEndsAtTickByKingdom.getOrDefault(targetKingdomId, 0L);
    }

    /**
     * Unlike apply, this resets the fields at once on the calling thread.
     */
    public static void clear() {
        kingdomRelations = Map.of();
        playerRelations = Map.of();
        activeWarsByKingdom = Map.of();
        playerKingdomId = "";
        playerKing = false;
        diplomacyCooldownEndsAtTickByKingdom = Map.of();
    }
}
