/*
 * Builds delivery quests that send a shipment from the offering NPC's castle to the blacksmith at
 * another castle 5000 to 10000 blocks away. Castle targets come from GotCastles on the server, or
 * from a provider set through setClientCastleTargetsProvider elsewhere. createQuest picks the
 * target castle and the shipped item from the offer seed, then scales reputation, gold, skill
 * points and duration with the distance.
 */
package trep.got.quest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;

import trep.got.castle.CastleInstance;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotCastles;

public final class ShipmentQuestLogic {
    public static final String TEMPLATE_ID = "castle_shipment_delivery";
    public static final String SHIPMENT_ITEM_ID = "agob:shipment_item";

    /**
     * Defaults to an empty list, so lookups work before a provider is set.
     */
    private static Function<class_1937, List<CastleTarget>> clientCastleTargets = world -> List.of();

    private ShipmentQuestLogic() {
    }

    public static void setClientCastleTargetsProvider(Function<class_1937, List<CastleTarget>> provider) {
        // Passing null restores the empty default instead of storing null.
        clientCastleTargets = provider == null ? world -> List.of() : provider;
    }

    public static List<CastleTarget> collectTargets(class_1937 world) {
        if (world == null) {
            return List.of();
        }
        // Server worlds read castles directly. Any other world goes through the provider, and its
        // result is copied into an immutable list.
        if (!world.method_8608() && world instanceof class_3218 serverWorld) {
            return GotCastles.collectQuestTargets(serverWorld);
        }
        return List.copyOf(clientCastleTargets.apply(world));
    }

    public static QuestInstance createQuest(
        UUID playerUuid,
        AbstractKingdomNpcEntity npc,
        long worldTime,
        long offerCycle,
        ReputationTitle reputationTitle
    ) {
        // Needs a player, an NPC and a non-blank castle id on that NPC, and the castle must also
        // appear among the collected targets.
        if (playerUuid == null || npc == null || npc.got$getCastle().isBlank()) {
            return null;
        }
        List<CastleTarget> castles = collectTargets(npc.method_37908());
        CastleTarget source = castles.stream()
            .filter(castleEntry -> castleEntry.id().equals(npc.got$getCastle()))
            .findFirst()
            .orElse(null);
        if (source == null) {
            return null;
        }

        List<CandidateTarget> eligible = new ArrayList<>();
        for (CastleTarget castle : castles) {
            if (castle.id().equals(source.id())) {
                continue;
            }
            double distance = horizontalDistance(source, castle);
            // Both bounds are inclusive: 5000 and 10000 blocks qualify, 4999 does not.
            if (distance < 5000.0D || distance > 10000.0D) {
                continue;
            }
            eligible.add(new CandidateTarget(castle, distance));
        }

        if (eligible.isEmpty()) {
            return null;
        }
        // Sorting by id fixes the list order, so the seeded index picks the same castle whatever
        // order the targets were collected in.
        eligible.sort(Comparator.comparing(candidate -> candidate.target().id()));

        long seed = QuestTemplateRegistry.computeOfferSeed(playerUuid, npc.method_5667(), offerCycle, TEMPLATE_ID);
        // Folds the seed's high half into its low half, then takes the index modulo the number of
        // candidates.
        CandidateTarget chosen = eligible.get(Math.floorMod((int) (seed ^ (seed >>> 32)), eligible.size()));

        // Picks iron ingot, coal or gold ingot from a second mix of the seed.
        String itemId = switch (Math.floorMod((int) ((seed * 31L) ^ (seed >>> 17)), 3)) {
            case 1 -> class_2960.method_60656("coal").toString();
            case 2 -> class_2960.method_60656("gold_ingot").toString();
            default -> class_2960.method_60656("iron_ingot").toString();
        };

        // Adds one bonus step per full 500 blocks beyond 5000, giving 0 to 10 steps. At 7300
        // blocks there are floor(2300/500) = 4 steps. That gives round(40 × 1.2) = 48 reputation
        // (+2 for a peasant) and 8 gold ingots. The duration is 3 + round(2300/1800) = 4 days, due
        // 96000 ticks later.
        int distanceBonusSteps = Math.max(0, (int) Math.floor((chosen.distance() - 5000.0D) / 500.0D));
        int reputationExperience = applyTitleBonus((int) Math.round(40.0D * (1.0D + distanceBonusSteps * 0.05D)), reputationTitle);
        int goldIngots = 4 + distanceBonusSteps;
        int skillPoints = rollTradingSkillPoints(seed, distanceBonusSteps);
        long durationDays = 3L + Math.max(0L, Math.round((chosen.distance() - 5000.0D) / 1800.0D));
        long dueAtTick = worldTime + durationDays * 24000L;
        // The target id is part of the hashed string, so offers to different castles get different
        // ids.
        String questId = "quest_" + Math.abs((playerUuid.toString() + npc.method_5845() + worldTime + TEMPLATE_ID + chosen.target().id()).hashCode());

        return new QuestInstance(
            questId,
            TEMPLATE_ID,
            npc.method_5667(),
            npc.method_5476().getString(),
            QuestTemplateRegistry.offerKey(npc.method_5667(), offerCycle),
            SHIPMENT_ITEM_ID,
            1,
            worldTime,
            dueAtTick,
            reputationExperience,
            goldIngots,
            0,
            "trading",
            skillPoints,
            "",
            0,
            KingdomNpcRole.BLACKSMITH.name(),
            chosen.target().id(),
            chosen.target().name(),
            "",
            itemId,
            new class_2487()
        );
    }

    public static String objectiveLine(String castleName) {
        return "Deliver this shipment to the blacksmith at " + castleName + ".";
    }

    private static int applyTitleBonus(int reputationExperience, ReputationTitle title) {
        if (title == ReputationTitle.PEASANT) {
            return reputationExperience + 2;
        }
        return reputationExperience;
    }

    /**
     * Starts at 1 point. A second point has a chance of 25% plus 5% per step, and a third is
     * rolled only after a second, at 10% plus 4% per step. At 4 steps these chances are 45% and
     * 26%. The total is capped at 3.
     */
    private static int rollTradingSkillPoints(long seed, int distanceBonusSteps) {
        int points = 1;
        if (rollPercent(seed ^ 0x5F3759D5L, 25 + distanceBonusSteps * 5)) {
            points++;
        }
        if (points >= 2 && rollPercent(seed ^ 0x9E3779B97F4A7C15L, 10 + distanceBonusSteps * 4)) {
            points++;
        }
        return Math.min(3, points);
    }

    /**
     * Clamps the chance to 0 to 100 and compares it with a 0 to 99 value mixed from the seed. A
     * chance of 0 never passes and 100 always does.
     */
    private static boolean rollPercent(long seed, int percent) {
        int clamped = Math.max(0, Math.min(100, percent));
        return Math.floorMod((int) ((seed * 17L) ^ (seed >>> 23)), 100) < clamped;
    }

    /**
     * Uses the castle's banner position for x and z; a null castle yields null.
     */
    private static CastleTarget toTarget(CastleInstance castle) {
        if (castle == null) {
            return null;
        }
        return new CastleTarget(
            castle.getId(),
            castle.getTitle().displayName(),
            castle.getLordName(),
            castle.getBannerPos().method_10263(),
            castle.getBannerPos().method_10260()
        );
    }

    private static double horizontalDistance(CastleTarget source, CastleTarget target) {
        // Widening to long keeps the differences and their squares from overflowing int. For
        // example, x values of -2,000,000,000 and 2,000,000,000 differ by 4e9.
        long dx = (long) target.worldX() - source.worldX();
        long dz = (long) target.worldZ() - source.worldZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Pairs a target with its distance from the source, so the distance is computed once per
     * castle.
     */
    private record CandidateTarget(CastleTarget target, double distance) {
    }

    public record CastleTarget(String id, String name, String lordName, int worldX, int worldZ) {
    }
}
