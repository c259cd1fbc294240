/*
 * Keeps a per-world history of each player's standing with kingdoms (relation, NPC kills,
 * lockpicking catches, blocks travelled) and turns it into gossip context for NPC dialogue.
 * initialize hooks a server tick sampler that adds distance travelled, and clears the samples on
 * disconnect and server stop. The record methods file events under a canonical kingdom id.
 * chooseDialogueContext first records the viewer's own relation, then returns a self context when
 * the viewer or NPC relation is extreme; otherwise it ranks other players' entries for that
 * kingdom and picks one with the seed.
 */
package trep.got.registry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.relations.PlayerKingdomActionHistoryWorldState;
import trep.got.relations.PlayerKingdomRelationsHolder;

public final class GotPlayerKingdomActions {
    /**
     * Context ids travel in dialogue payloads; CONTEXT_NONE, the empty string, means no gossip
     * line.
     */
    public static final String CONTEXT_NONE = "";
    public static final String CONTEXT_SELF_POSITIVE = "self_positive";
    public static final String CONTEXT_SELF_NEGATIVE = "self_negative";
    public static final String CONTEXT_OTHER_BAD_KILLS = "other_bad_kills";
    public static final String CONTEXT_OTHER_BAD_LOCKPICKING = "other_bad_lockpicking";
    public static final String CONTEXT_OTHER_GOOD = "other_good";

    /**
     * Both thresholds are inclusive: a relation of -30 or less counts as bad, 60 or more as good.
     */
    private static final int BAD_RELATION_THRESHOLD = -30;
    private static final int GOOD_RELATION_THRESHOLD = 60;
    private static final int KILL_GOSSIP_THRESHOLD = 3;
    private static final int TRAVEL_SAMPLE_TICKS = 20;
    /**
     * Last sampled world and x/z position per player UUID; it is read and written only in
     * tickTravel and the disconnect and stop callbacks.
     */
    private static final Map<UUID, TravelSample> TRAVEL_SAMPLES = new LinkedHashMap<>();

    private static int travelTickCounter;

    private GotPlayerKingdomActions() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(GotPlayerKingdomActions::tickTravel);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> TRAVEL_SAMPLES.remove(handler.field_14140.method_5667()));
        // Clearing on stop means a later server session starts with no stale positions or partial
        // tick count.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            TRAVEL_SAMPLES.clear();
            travelTickCounter = 0;
        });
    }

    public static void recordRelation(class_3222 player, String kingdomId, int relation) {
        if (player == null || kingdomId == null || kingdomId.isBlank()) {
            return;
        }
        // The canonical id makes culture variants of one kingdom share a single history entry.
        PlayerKingdomActionHistoryWorldState.get(player.method_51469()).recordRelation(
                player.method_5667(),
                player.method_5477().getString(),
                canonicalKingdomId(kingdomId),
                relation
        );
    }

    public static void recordNpcKill(class_3222 player, String kingdomId, AbstractKingdomNpcEntity killedNpc, int relation) {
        if (player == null || kingdomId == null || kingdomId.isBlank() || killedNpc == null) {
            return;
        }
        PlayerKingdomActionHistoryWorldState.get(player.method_51469()).recordNpcKill(
                player.method_5667(),
                player.method_5477().getString(),
                canonicalKingdomId(kingdomId),
                killedNpc.getNpcRole(),
                relation
        );
    }

    public static void recordLockpickingCaught(class_3222 player, String kingdomId) {
        if (player == null || kingdomId == null || kingdomId.isBlank()) {
            return;
        }
        String kingdom = canonicalKingdomId(kingdomId);
        // The kingdom relation at the moment of being caught is stored alongside the catch.
        int relation = ((PlayerKingdomRelationsHolder) player)
                .got$getKingdomRelationsProfile()
                .getRelation(kingdom);
        PlayerKingdomActionHistoryWorldState.get(player.method_51469()).recordLockpickingCaught(
                player.method_5667(),
                player.method_5477().getString(),
                kingdom,
                relation
        );
    }

    public static DialogueContext chooseDialogueContext(class_3222 viewer, String kingdomId, int npcRelation, long seed) {
        if (viewer == null || kingdomId == null || kingdomId.isBlank()) {
            return DialogueContext.EMPTY;
        }
        String kingdom = canonicalKingdomId(kingdomId);
        int viewerRelation = ((PlayerKingdomRelationsHolder) viewer)
                .got$getKingdomRelationsProfile()
                .getRelation(kingdom);
        // Recording here keeps the viewer's stored relation current on each dialogue, which other
        // viewers' gossip later reads.
        recordRelation(viewer, kingdom, viewerRelation);
        // The negative check runs first, so a viewer at relation 70 talking to an NPC at -15 still
        // gets self_negative; NPC relations of -11 or less and above 10 trigger these contexts.
        if (viewerRelation <= BAD_RELATION_THRESHOLD || npcRelation <= -11) {
            return new DialogueContext(CONTEXT_SELF_NEGATIVE, viewer.method_5477().getString());
        }
        if (viewerRelation >= GOOD_RELATION_THRESHOLD || npcRelation > 10) {
            return new DialogueContext(CONTEXT_SELF_POSITIVE, viewer.method_5477().getString());
        }

        PlayerKingdomActionHistoryWorldState state = PlayerKingdomActionHistoryWorldState.get(viewer.method_51469());
        List<WeightedContext> candidates = new ArrayList<>();
        // Each other player gives at most one candidate, tested in order: bad relation with at
        // least three kills (weight 300 plus kills), bad relation with any lockpicking catch
        // (weight 200 plus catches), then good relation (weight equal to the relation).
        for (PlayerKingdomActionHistoryWorldState.PlayerEntry player : state.players()) {
            if (viewer.method_5667().equals(player.playerUuid())) {
                continue;
            }
            PlayerKingdomActionHistoryWorldState.KingdomEntry entry = player.getKingdom(kingdom);
            if (entry == null) {
                continue;
            }
            String name = cleanPlayerName(player.playerName());
            if (entry.relation() <= BAD_RELATION_THRESHOLD && entry.totalNpcKills() >= KILL_GOSSIP_THRESHOLD) {
                candidates.add(new WeightedContext(
                        CONTEXT_OTHER_BAD_KILLS,
                        name,
                        300 + entry.totalNpcKills()
                ));
            } else if (entry.relation() <= BAD_RELATION_THRESHOLD && entry.lockpickingCaught() > 0) {
                candidates.add(new WeightedContext(
                        CONTEXT_OTHER_BAD_LOCKPICKING,
                        name,
                        200 + entry.lockpickingCaught()
                ));
            } else if (entry.relation() >= GOOD_RELATION_THRESHOLD) {
                candidates.add(new WeightedContext(CONTEXT_OTHER_GOOD, name, entry.relation()));
            }
        }

        if (candidates.isEmpty()) {
            return DialogueContext.EMPTY;
        }
        // Candidates are sorted heaviest first and the pick stays within the top five; with seven
        // candidates and a folded seed of 12, floorMod(12, 5) is 2, giving the third heaviest, and
        // floorMod keeps negative folds in range.
        candidates.sort(Comparator.comparingInt(WeightedContext::weight).reversed());
        int window = Math.min(5, candidates.size());
        int index = Math.floorMod((int) (seed ^ (seed >>> 32)), window);
        WeightedContext selected = candidates.get(index);
        return new DialogueContext(selected.contextId(), selected.subjectName());
    }

    /**
     * Runs every 20 server ticks and credits each player with the straight-line x/z distance since
     * the previous sample.
     */
    private static void tickTravel(MinecraftServer server) {
        travelTickCounter++;
        if (travelTickCounter < TRAVEL_SAMPLE_TICKS) {
            return;
        }
        travelTickCounter = 0;
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID playerUuid = player.method_5667();
            class_5321<class_1937> worldKey = player.method_51469().method_27983();
            double x = player.method_23317();
            double z = player.method_23321();
            // put returns the prior sample, so the first sample for a player and any world change
            // only store a position.
            TravelSample previous = TRAVEL_SAMPLES.put(playerUuid, new TravelSample(worldKey, x, z));
            if (previous == null || !previous.worldKey().equals(worldKey)) {
                continue;
            }
            double dx = previous.x() - x;
            double dz = previous.z() - z;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Moving from (0, 0) to (3, 4) gives 5 blocks; fractions are floored, so under one
            // block adds nothing, and gaps of 512 or more are ignored.
            long wholeBlocks = (long) Math.floor(distance);
            if (wholeBlocks <= 0L || wholeBlocks >= 512L) {
                continue;
            }
            PlayerKingdomActionHistoryWorldState.get(player.method_51469()).addBlocksTravelled(
                    playerUuid,
                    player.method_5477().getString(),
                    wholeBlocks
            );
        }
    }

    /**
     * An unparsable id is returned as given, as is a parsable one with no culture kingdom in
     * GotKingdoms.
     */
    private static String canonicalKingdomId(String kingdomId) {
        class_2960 id = class_2960.method_12829(kingdomId);
        if (id == null) {
            return kingdomId;
        }
        class_2960 cultureKingdom = GotKingdoms.cultureKingdomId(id);
        return cultureKingdom == null ? kingdomId : cultureKingdom.toString();
    }

    /**
     * Missing or blank names become "someone"; others are trimmed and cut to their first 24
     * characters.
     */
    private static String cleanPlayerName(String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return "someone";
        }
        String trimmed = playerName.trim();
        return trimmed.length() <= 24 ? trimmed : trimmed.substring(0, 24);
    }

    private record TravelSample(class_5321<class_1937> worldKey, double x, double z) {
    }

    public record DialogueContext(String contextId, String subjectName) {
        public static final DialogueContext EMPTY = new DialogueContext(CONTEXT_NONE, "");

        /**
         * Nulls become empty strings so payload fields are never null.
         */
        public DialogueContext {
            contextId = contextId == null ? CONTEXT_NONE : contextId;
            subjectName = subjectName == null ? "" : subjectName;
        }
    }

    private record WeightedContext(String contextId, String subjectName, int weight) {
    }
}
