/*
 * Builds a rare letter-delivery quest from a kingdom NPC to a player, or returns null and records
 * why in QuestDebugLogBuffer. createQuest finds the giver's castle among the ShipmentQuestLogic
 * targets of the giver's world. It rolls availability from a seed built from the player, the
 * giver, the offer cycle and TEMPLATE_ID. It keeps only other castles 5000 to 10000 units away and
 * picks one with the same seed. The distance beyond 5000 then scales reputation, gold, skill
 * points and the deadline. Because every roll comes from that seed, the same offer cycle always
 * gives the same availability, target and rewards.
 */
package trep.got.quest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;

import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.kingdom.ReputationTitle;
import trep.got.skill.SkillAttributeType;

public final class LordLetterQuestLogic {
    /**
     * Besides tagging the quest, this id is mixed into the offer seed and the quest id, and it
     * tags every debug record.
     */
    public static final String TEMPLATE_ID = "lord_letter_delivery";
    public static final String LETTER_ITEM_ID = "agob:sealed_letter";

    /**
     * The availability roll falls in 0..99, and only rolls 0 to 4 let a quest be created.
     */
    private static final int AVAILABILITY_CHANCE_PERCENT = 5;

    private LordLetterQuestLogic() {
    }

    /**
     * Returns null on any failed precondition or roll. Only a successful call builds a
     * QuestInstance, and the deadline is counted from worldTime.
     */
    public static QuestInstance createQuest(
            UUID playerId,
            AbstractKingdomNpcEntity giver,
            long worldTime,
            long offerCycle,
            ReputationTitle title
    ) {
        if (playerId == null) {
            logFailure(null, "player_uuid_missing");
            return null;
        }

        // A null giver returns null without any debug record, because the failure record needs
        // giver details.
        if (giver == null) {
            return null;
        }

        if (giver.got$getCastle().isBlank()) {
            logFailure(giver, "giver_castle_missing");
            return null;
        }

        // The giver's castle id must appear in this list, because it supplies the source
        // coordinates used for every distance.
        List<ShipmentQuestLogic.CastleTarget> allTargets = ShipmentQuestLogic.collectTargets(giver.method_37908());
        if (allTargets.isEmpty()) {
            logFailure(giver, "no_castle_targets_available");
            return null;
        }

        ShipmentQuestLogic.CastleTarget source = allTargets.stream()
                .filter(castle -> castle.id().equals(giver.got$getCastle()))
                .findFirst()
                .orElse(null);
        if (source == null) {
            logFailure(giver, "giver_castle_not_found_in_targets");
            return null;
        }

        // Deterministic per-offer roll so the same offer cycle always yields the same result
        long seed = QuestTemplateRegistry.computeOfferSeed(playerId, giver.method_5667(), offerCycle, TEMPLATE_ID);
        // Multiplies the seed by 37, XORs in the seed shifted right 13 bits and truncates to int.
        // floorMod keeps the result in 0..99 even when that int is negative.
        int availabilityRoll = Math.floorMod((int) ((seed * 37L) ^ (seed >>> 13)), 100);
        if (availabilityRoll >= AVAILABILITY_CHANCE_PERCENT) {
            logFailure(giver, "rare_roll_failed roll=" + availabilityRoll + " threshold=" + AVAILABILITY_CHANCE_PERCENT);
            return null;
        }

        List<CandidateTarget> candidates = new ArrayList<>();
        int skippedSameCastle = 0;
        int skippedDistance = 0;
        int skippedMissingName = 0;
        for (ShipmentQuestLogic.CastleTarget target : allTargets) {
            // Removes the giver's own castle, which would otherwise have distance 0.
            if (target.id().equals(source.id())) {
                skippedSameCastle++;
                continue;
            }
            double distance = distance(source, target);
            // Both bounds are inclusive: targets exactly 5000 or 10000 away stay eligible.
            if (distance < 5000.0D || distance > 10000.0D) {
                skippedDistance++;
                continue;
            }
            // The lord name is resolved before the name check. A target with a blank name is then
            // dropped as missing its name, so from this loop only the lord-name or "the lord of"
            // results reach a candidate.
            String targetLordName = resolveLordName(giver, target);
            if (target.name().isBlank()) {
                skippedMissingName++;
                continue;
            }
            candidates.add(new CandidateTarget(target, targetLordName, distance));
        }

        // The skip counters show which filter emptied the list when no quest can be offered.
        if (candidates.isEmpty()) {
            logFailure(
                    giver,
                    "no_eligible_targets total_targets=" + allTargets.size()
                            + " skipped_same_castle=" + skippedSameCastle
                            + " skipped_distance=" + skippedDistance
                            + " skipped_missing_name=" + skippedMissingName
            );
            return null;
        }

        // Sorting by castle id makes the seeded index point to the same castle whatever order
        // collectTargets returns.
        candidates.sort(Comparator.comparing(candidate -> candidate.target().id()));
        // Uses a different fold of the same seed (its high 32 bits XOR its low bits) so target
        // choice is not tied to the availability roll.
        CandidateTarget selected = candidates.get(Math.floorMod((int) (seed ^ (seed >>> 32)), candidates.size()));
        // Each full 500 units beyond 5000 adds a step. For example, 7300 gives floor(2300 / 500) =
        // 4 and 10000 gives 10.
        int distanceBonusSteps = Math.max(0, (int) Math.floor((selected.distance() - 5000.0D) / 500.0D));
        // With 4 steps the base is round(50 * 1.20) = 60, and a PEASANT title makes it 62. With 10
        // steps it is 75.
        int repGained = applyTitleBonus((int) Math.round(50.0D * (1.0D + distanceBonusSteps * 0.05D)), title);
        int goldIngots = 3 + distanceBonusSteps;
        SkillRewardBundle rewards = rollSkillRewards(seed, distanceBonusSteps);
        // Adds one day per 1800 units beyond 5000, rounded. For example, 7300 gives 3 +
        // round(1.28) = 4 days, which is 96000 ticks at 24000 per day.
        long timeLimitDays = 3L + Math.max(0L, Math.round((selected.distance() - 5000.0D) / 1800.0D));
        long deadlineTime = worldTime + timeLimitDays * 24000L;
        // The quest id hashes player, giver, world time, template and target together, so two
        // offers made at the same tick for the same target share an id.
        String questId = "quest_" + Math.abs((playerId.toString() + giver.method_5845() + worldTime + TEMPLATE_ID + selected.target().id()).hashCode());
        logSuccess(giver, selected, candidates.size(), allTargets.size(), offerCycle);
        return new QuestInstance(
                questId,
                TEMPLATE_ID,
                giver.method_5667(),
                giver.method_5476().getString(),
                QuestTemplateRegistry.offerKey(giver.method_5667(), offerCycle),
                LETTER_ITEM_ID,
                1,
                worldTime,
                deadlineTime,
                repGained,
                goldIngots,
                0,
                rewards.primaryType().getId(),
                rewards.primaryPoints(),
                rewards.secondaryType() == null ? "" : rewards.secondaryType().getId(),
                rewards.secondaryPoints(),
                KingdomNpcRole.LORD.name(),
                selected.target().id(),
                selected.target().name(),
                selected.targetLordName(),
                LETTER_ITEM_ID,
                new class_2487()
        );
    }

    /**
     * Prefers the stored lord name, then a phrase built from the castle name, then a generic
     * phrase.
     */
    private static String resolveLordName(AbstractKingdomNpcEntity giver, ShipmentQuestLogic.CastleTarget target) {
        if (target == null) {
            return "";
        }
        if (!target.lordName().isBlank()) {
            return target.lordName();
        }
        if (!target.name().isBlank()) {
            return "the lord of " + target.name();
        }
        return "the local lord";
    }

    /**
     * Accepts a null giver and writes placeholders. The side is "client" when the giver's world
     * reports true from method_8608, and "server" otherwise.
     */
    private static void logFailure(AbstractKingdomNpcEntity giver, String reason) {
        QuestDebugLogBuffer.record(
                TEMPLATE_ID,
                "no_quest:" + reason,
                "giver=" + (giver == null ? "<null>" : giver.method_5476().getString())
                        + ",giver_uuid=" + (giver == null ? "<null>" : giver.method_5845())
                        + ",giver_role=" + (giver == null ? "<null>" : giver.getNpcRole().name())
                        + ",giver_castle=" + (giver == null ? "<null>" : giver.got$getCastle())
                        + ",side=" + (giver == null || giver.method_37908() == null
                        ? "<unknown>"
                        : (giver.method_37908().method_8608() ? "client" : "server"))
        );
    }

    private static void logSuccess(
            AbstractKingdomNpcEntity giver,
            CandidateTarget selected,
            int eligibleTargets,
            int totalTargets,
            long offerCycle
    ) {
        QuestDebugLogBuffer.record(
                TEMPLATE_ID,
                "created",
                "giver=" + giver.method_5476().getString()
                        + ",giver_uuid=" + giver.method_5845()
                        + ",giver_castle=" + giver.got$getCastle()
                        + ",target_castle=" + selected.target().id()
                        + ",target_lord=" + selected.targetLordName()
                        + ",distance=" + Math.round(selected.distance())
                        + ",eligible_targets=" + eligibleTargets
                        + ",total_targets=" + totalTargets
                        + ",offer_cycle=" + offerCycle
                        + ",side=" + (giver.method_37908().method_8608() ? "client" : "server")
        );
    }

    /**
     * Planar distance on X and Z only. The coordinates are widened to long before subtracting so
     * large coordinate gaps do not overflow int.
     */
    private static double distance(ShipmentQuestLogic.CastleTarget source, ShipmentQuestLogic.CastleTarget target) {
        long dx = (long) target.worldX() - (long) source.worldX();
        long dz = (long) target.worldZ() - (long) source.worldZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Only the PEASANT title changes reputation, adding a flat 2 after the distance scaling.
     */
    private static int applyTitleBonus(int baseRep, ReputationTitle title) {
        return title == ReputationTitle.PEASANT ? baseRep + 2 : baseRep;
    }

    /**
     * Point counts grow every 3 or 4 steps and are capped at 3. For example, 4 steps give 2
     * primary and 2 secondary points.
     */
    private static SkillRewardBundle rollSkillRewards(long seed, int distanceBonusSteps) {
        int primaryPoints = 1 + (distanceBonusSteps / 3);
        int secondaryPoints = 1 + (distanceBonusSteps / 4);
        // Another fold of the seed chooses the order of the two skills: charisma first when the
        // result is even, otherwise intelligence first.
        boolean charismaPrimary = Math.floorMod((int) ((seed * 19L) ^ (seed >>> 21)), 2) == 0;
        SkillAttributeType primaryType = charismaPrimary ? SkillAttributeType.CHARISMA : SkillAttributeType.INTELLIGENCE;
        SkillAttributeType secondaryType = charismaPrimary ? SkillAttributeType.INTELLIGENCE : SkillAttributeType.CHARISMA;
        // The secondary skill is included when a seeded 0..99 roll is below 20 + 6 per step. For
        // example, 4 steps give a threshold of 44, and 10 steps give 80.
        boolean includeSecondary = Math.floorMod((int) ((seed * 29L) ^ (seed >>> 27)), 100) < Math.min(100, 20 + (distanceBonusSteps * 6));
        return new SkillRewardBundle(
                primaryType,
                Math.min(3, primaryPoints),
                includeSecondary ? secondaryType : null,
                includeSecondary ? Math.min(3, secondaryPoints) : 0
        );
    }

    /**
     * Keeps the computed distance with each candidate so reward scaling does not recompute it.
     */
    private record CandidateTarget(ShipmentQuestLogic.CastleTarget target, String targetLordName, double distance) {
    }

    private record SkillRewardBundle(
            SkillAttributeType primaryType,
            int primaryPoints,
            SkillAttributeType secondaryType,
            int secondaryPoints
    ) {
    }
}
