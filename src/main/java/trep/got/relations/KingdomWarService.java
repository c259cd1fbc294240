/*
 * Runs the war cycle between AI-controlled kingdoms in one world, and handles war and peace
 * requests from players. Each server tick, tick works out which world day the war state should
 * reach and replays up to three missing days through processWarDay. processWarDay ends wars that
 * have expired and picks a weighted target for each attacker that is free to declare. It then
 * either declares war at once or queues a declaration for a seeded time of day, which
 * processPendingWarDeclarations fires later. All war, cooldown and pending data lives in
 * KingdomRelationsWorldState. Every change to a war is announced to players, written to both
 * kingdoms' event logs, and synced to clients.
 */
package trep.got.relations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.advancement.ModAdvancementService;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.PlayerKingdomWorldState;
import trep.got.kingdom.ReputationTitle;
import trep.got.registry.GotCastles;
import trep.got.registry.GotGameRules;
import trep.got.registry.GotKingdomEventLogs;
import trep.got.registry.GotKingdoms;
import trep.got.registry.GotRelations;
import trep.got.world.dimension.GotDimensionKeys;

public final class KingdomWarService {
    /**
     * Caps how many missed days one tick may replay, so a large time jump is caught up over
     * several ticks rather than all at once.
     */
    private static final long MAX_SIMULATED_WAR_DAYS_PER_TICK = 3L;
    /**
     * Chance, from 0 to 1, that an attacker with candidates on both continents picks from the
     * cross-continent pool instead.
     */
    private static final double CROSS_CONTINENT_WAR_CHANCE = 0.10D;
    /**
     * A war's end day is its declaration day plus this, so a war declared on day 10 can expire on
     * day 15.
     */
    private static final long WAR_DURATION_DAYS = 5L;
    /**
     * Per-attacker cooldown after any declaration, stored as the next day that attacker may
     * declare again.
     */
    private static final long DECLARATION_COOLDOWN_DAYS = 3L;
    /**
     * After peace, the former attacker waits this many days before it may target the same defender
     * again.
     */
    private static final long AGGRESSOR_PEACE_GRACE_DAYS = 7L;
    /**
     * After peace, the former defender may strike back at its old attacker after only this many
     * days.
     */
    private static final long DEFENDER_REVENGE_GRACE_DAYS = 3L;
    /**
     * Scheduled AI declarations fall in the window from this value up to the max below, in units
     * of the 0 to 24,000 time of day.
     */
    private static final long WAR_DECLARATION_MIN_TIME_OF_DAY = 1_800L;
    private static final long WAR_DECLARATION_MAX_TIME_OF_DAY = 22_000L;
    private static final int ANNOUNCEMENT_YELLOW = 0xFFF4E6C2;
    private static final int ANNOUNCEMENT_GREEN = 0xFF5FD36D;
    /**
     * If the closest banner-to-banner distance between two kingdoms is at most this many blocks,
     * the frontier counts as adjacent.
     */
    private static final double FRONTIER_ADJACENT_DISTANCE_BLOCKS = 3200.0D;
    /**
     * If the closest banner distance is at most this many blocks, the frontier counts as near.
     * Same-continent wars usually require this.
     */
    private static final double FRONTIER_NEAR_DISTANCE_BLOCKS = 5200.0D;

    /**
     * Base preference of each attacker for each defender. chooseWarTarget multiplies it by 12
     * before adding frontier bonuses. Any pair missing from the map gets weight 1, and an attacker
     * missing from the map treats every defender as weight 1.
     */
    private static final Map<String, Map<String, Integer>> WAR_TARGET_WEIGHTS = Map.ofEntries(
        Map.entry("agob:the_north", Map.of(
            "agob:iron_islands", 9,
            "agob:the_riverlands", 5,
            "agob:the_vale", 3,
            "agob:the_crownlands", 1
        )),
        Map.entry("agob:the_vale", Map.of(
            "agob:the_riverlands", 7,
            "agob:the_crownlands", 5,
            "agob:the_north", 3,
            "agob:the_westerlands", 1
        )),
        Map.entry("agob:the_riverlands", Map.of(
            "agob:iron_islands", 9,
            "agob:the_westerlands", 8,
            "agob:the_crownlands", 5,
            "agob:the_vale", 4,
            "agob:the_north", 3,
            "agob:the_reach", 2,
            "agob:the_stormlands", 1
        )),
        Map.entry("agob:the_westerlands", Map.of(
            "agob:the_riverlands", 8,
            "agob:the_reach", 5,
            "agob:iron_islands", 4,
            "agob:the_stormlands", 2,
            "agob:the_crownlands", 2,
            "agob:the_vale", 1
        )),
        Map.entry("agob:iron_islands", Map.of(
            "agob:the_riverlands", 9,
            "agob:the_north", 7,
            "agob:the_westerlands", 6,
            "agob:the_reach", 4,
            "agob:the_crownlands", 1
        )),
        Map.entry("agob:the_reach", Map.of(
            "agob:dorne", 9,
            "agob:the_stormlands", 7,
            "agob:the_westerlands", 5,
            "agob:the_crownlands", 4,
            "agob:iron_islands", 2,
            "agob:the_riverlands", 2
        )),
        Map.entry("agob:the_stormlands", Map.of(
            "agob:dorne", 9,
            "agob:the_reach", 7,
            "agob:the_crownlands", 5,
            "agob:the_riverlands", 2,
            "agob:the_westerlands", 1
        )),
        Map.entry("agob:dorne", Map.of(
            "agob:the_reach", 9,
            "agob:the_stormlands", 8,
            "agob:the_crownlands", 4,
            "agob:the_westerlands", 1
        )),
        Map.entry("agob:the_crownlands", Map.of(
            "agob:the_stormlands", 6,
            "agob:the_riverlands", 5,
            "agob:the_reach", 5,
            "agob:the_vale", 4,
            "agob:dorne", 2,
            "agob:the_westerlands", 2,
            "agob:iron_islands", 1
        ))
    );

    private KingdomWarService() {
    }

    /**
     * Call once per server tick. Days are replayed one at a time, and lastWarRefreshDay is saved
     * after each one, so an interruption never processes a day twice. For example, last day 10 and
     * refresh day 20 give a cap of 13, so days 11, 12 and 13 run now and the rest follow on later
     * ticks.
     */
    public static void tick(class_3218 world) {
        if (world == null) {
            return;
        }

        PlayerKingdomWorldState.get(world);

        KingdomRelationsWorldState state = KingdomRelationsWorldState.get(world);
        // Days queued by explicit time commands. While any are queued, the whole tick runs in
        // immediate mode: new wars are declared at once and every pending declaration counts as
        // due.
        long queuedManualWarDays = state.getQueuedManualWarDays();
        boolean immediateForManualSkip = queuedManualWarDays > 0L;
        long refreshDay = resolveWarRefreshDay(state, world, queuedManualWarDays);
        // No new day is due, so the only work left is firing declarations whose scheduled time of
        // day has passed.
        if (refreshDay <= state.getLastWarRefreshDay()) {
            processPendingWarDeclarations(world, state, refreshDay, normalizedTimeOfDay(world.method_8532()), immediateForManualSkip);
            return;
        }

        long initialLastRefreshDay = state.getLastWarRefreshDay();
        long cappedRefreshDay = Math.min(refreshDay, initialLastRefreshDay + MAX_SIMULATED_WAR_DAYS_PER_TICK);
        for (long day = initialLastRefreshDay + 1L; day <= cappedRefreshDay; day++) {
            processWarDay(world, state, day, immediateForManualSkip);
            state.setLastWarRefreshDay(day);
        }
        // Runs after the day loop so that declarations queued during the replayed days can fire on
        // this same tick if they are due.
        processPendingWarDeclarations(world, state, cappedRefreshDay, normalizedTimeOfDay(world.method_8532()), immediateForManualSkip);
        if (queuedManualWarDays > 0L) {
            // Consumes only as many queued days as this tick actually advanced. With 5 queued days
            // and 3 days processed, 2 stay queued for the next tick.
            state.consumeQueuedManualWarDays(Math.min(queuedManualWarDays, state.getLastWarRefreshDay() - initialLastRefreshDay));
        }
        // This is saved only on ticks that advance at least one day. resolveWarRefreshDay compares
        // the next reading against it to detect the clock wrapping past midnight.
        state.setLastObservedWarTimeOfDay(normalizedTimeOfDay(world.method_8532()));
    }

    /**
     * Hook for an explicit time change. It queues one manual war day on the ICEANDFIRE dimension,
     * and only when that world's time-skip game rule is on. This lets the next tick advance the
     * war state even if the computed day did not move.
     */
    public static void onExplicitTimeSet(class_2168 source) {
        if (source == null || source.method_9211() == null) {
            return;
        }

        class_3218 world = source.method_9211().method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null || !GotGameRules.affectedByTimeSkip(world)) {
            return;
        }

        KingdomRelationsWorldState.get(world).queueManualWarDay();
    }

    /**
     * Both ids are normalised first, so unknown or malformed ids become empty strings before the
     * relations state is asked.
     */
    public static boolean isAtWar(class_3218 world, String firstKingdomId, String secondKingdomId) {
        if (world == null) {
            return false;
        }

        return KingdomRelationsWorldState.get(world).isAtWar(
            normalizeKingdomId(firstKingdomId),
            normalizeKingdomId(secondKingdomId)
        );
    }

    /**
     * Returns every kingdom that the given kingdom is at war with, whether it attacked or
     * defended. Wars that do not involve it give a blank from otherKingdom and are skipped. The
     * returned list cannot be modified.
     */
    public static List<String> activeWarTargets(class_3218 world, String kingdomId) {
        if (world == null) {
            return List.of();
        }

        String normalizedKingdomId = normalizeKingdomId(kingdomId);
        if (normalizedKingdomId.isBlank()) {
            return List.of();
        }

        List<String> targets = new ArrayList<>();
        for (KingdomRelationsWorldState.ActiveWar war : KingdomRelationsWorldState.get(world).getActiveWars()) {
            String other = war.otherKingdom(normalizedKingdomId);
            if (!other.isBlank()) {
                targets.add(other);
            }
        }
        return List.copyOf(targets);
    }

    /**
     * Gate for a player invasion. It returns true when the invasion may go ahead: the ids are
     * unusable or identical, a war already exists, or a war is declared here. It returns false,
     * after messaging the player, when their title tier is below 2 or the pair's post-peace wait
     * has not ended. Only the pair wait is checked here, not the attacker's general cooldown or
     * any pending declaration.
     */
    public static boolean ensureWarForPlayerInvasion(
        class_3218 world,
        class_3222 player,
        String attackerKingdomId,
        String defenderKingdomId,
        ReputationTitle title
    ) {
        if (world == null || player == null) {
            return false;
        }

        String attacker = normalizeKingdomId(attackerKingdomId);
        String defender = normalizeKingdomId(defenderKingdomId);
        if (attacker.isBlank() || defender.isBlank() || attacker.equals(defender)) {
            return true;
        }

        if (isAtWar(world, attacker, defender)) {
            return true;
        }

        if (title == null || title.getTier() < 2) {
            player.method_7353(class_2561.method_43470("You are not of high enough rank to enact a kingdom war.")
                .method_27692(class_124.field_1061), true);
            return false;
        }

        KingdomRelationsWorldState state = KingdomRelationsWorldState.get(world);
        long today = currentWorldDay(world);
        long nextPairDeclarationDay = state.getPairDeclarationReadyDay(attacker, defender);
        if (today < nextPairDeclarationDay) {
            player.method_7353(class_2561.method_43470("Your kingdom cannot declare war on that kingdom yet.")
                .method_27692(class_124.field_1061), true);
            return false;
        }

        // The war is logged under the player's profile name rather than an AI lord.
        declareWar(world, state, attacker, defender, player.method_7334().getName(), today);
        return true;
    }

    /**
     * Entry point for a ruling king's war or peace button. The player must rule a kingdom
     * according to GotCastles. Targeting their own kingdom, or an unknown one, is ignored without
     * any message.
     */
    public static void handlePlayerKingDiplomacyAction(class_3222 player, String targetKingdomId, boolean proposePeace) {
        if (player == null) {
            return;
        }

        class_3218 world = player.method_51469();
        String playerKingdomId = GotCastles.playerRuledKingdomId(world, player);
        String targetKingdom = normalizeKingdomId(targetKingdomId);
        if (playerKingdomId.isBlank()) {
            player.method_7353(class_2561.method_43470("Only a ruling king can direct kingdom diplomacy.")
                .method_27692(class_124.field_1061), true);
            return;
        }
        if (targetKingdom.isBlank() || playerKingdomId.equals(targetKingdom)) {
            return;
        }

        KingdomRelationsWorldState state = KingdomRelationsWorldState.get(world);
        // Expired peace-negotiation cooldowns are cleared at the current tick before they are
        // checked.
        state.clearExpiredDiplomacyCooldowns(world.method_8510());
        if (proposePeace) {
            handlePlayerKingPeaceProposal(player, world, state, playerKingdomId, targetKingdom);
            return;
        }

        handlePlayerKingWarDeclaration(player, world, state, playerKingdomId, targetKingdom);
    }

    /**
     * Handles one simulated day. Expired wars are ended first, so a pair freed from war can be
     * picked again on the same day. Declarations are skipped on day 0.
     */
    private static void processWarDay(class_3218 world, KingdomRelationsWorldState state, long day, boolean immediateForManualSkip) {
        List<KingdomRelationsWorldState.ActiveWar> expiredWars = state.getActiveWars().stream()
            .filter(war -> war.endsAtDay() <= day)
            .toList();
        for (KingdomRelationsWorldState.ActiveWar war : expiredWars) {
            // makePeace may keep a war going past its end day while an AI war party is still
            // active. The war will be checked again on the next processed day.
            makePeace(world, state, war, day);
        }

        if (day < 1L) {
            return;
        }

        // The order is reshuffled each day by a seeded roll. Earlier attackers get first pick, and
        // their declarations change isAtWar and activeWarCount for later ones only in immediate
        // mode.
        List<String> declarationOrder = orderedAutonomousKingdoms(world, day);
        for (String attackerKingdomId : declarationOrder) {
            if (day < state.getNextDeclarationDay(attackerKingdomId)) {
                continue;
            }

            // In normal mode an attacker may have only one declaration waiting. In immediate mode
            // this check is skipped, because declareWar clears the pending entry for that pair
            // anyway.
            if (!immediateForManualSkip && state.hasPendingWarDeclarationForAttacker(attackerKingdomId)) {
                continue;
            }

            String defenderKingdomId = chooseWarTarget(world, state, attackerKingdomId, day);
            if (defenderKingdomId.isBlank()) {
                continue;
            }

            String actorName = resolveAiWarActorName(world, attackerKingdomId, day);
            if (immediateForManualSkip) {
                declareWar(world, state, attackerKingdomId, defenderKingdomId, actorName, day);
            } else {
                scheduleWarDeclaration(world, state, attackerKingdomId, defenderKingdomId, actorName, day);
            }
        }
    }

    /**
     * Queues a declaration for a seeded time of day. It does nothing if the same pair already has
     * one waiting or is already at war.
     */
    private static void scheduleWarDeclaration(
        class_3218 world,
        KingdomRelationsWorldState state,
        String attackerKingdomId,
        String defenderKingdomId,
        String actorName,
        long day
    ) {
        if (state.hasPendingWarDeclaration(attackerKingdomId, defenderKingdomId) || state.isAtWar(attackerKingdomId, defenderKingdomId)) {
            return;
        }

        state.addPendingWarDeclaration(new KingdomRelationsWorldState.PendingWarDeclaration(
            attackerKingdomId,
            defenderKingdomId,
            actorName,
            day,
            scheduledWarDeclarationTimeOfDay(world, day, attackerKingdomId, defenderKingdomId)
        ));
    }

    private static void processPendingWarDeclarations(
        class_3218 world,
        KingdomRelationsWorldState state,
        long currentDay,
        long currentTimeOfDay,
        boolean immediateForManualSkip
    ) {
        // Iterates over a copy because due entries are removed from the state inside the loop.
        List<KingdomRelationsWorldState.PendingWarDeclaration> declarations = List.copyOf(state.getPendingWarDeclarations());
        for (KingdomRelationsWorldState.PendingWarDeclaration declaration : declarations) {
            // A declaration is due if immediate mode is on, if its day has passed, or if it is its
            // day and the time of day has reached its slot. For example, one scheduled for day 12
            // at 9,000 fires on day 12 once the time reaches 9,000, or on any tick of day 13 or
            // later.
            boolean due = immediateForManualSkip
                || declaration.scheduledDay() < currentDay
                || (declaration.scheduledDay() == currentDay && currentTimeOfDay >= declaration.scheduledTimeOfDay());
            if (!due) {
                continue;
            }

            // Removed before the checks below, so a declaration that is blocked by war or a
            // cooldown is dropped, not retried.
            state.removePendingWarDeclaration(declaration.attackerKingdomId(), declaration.defenderKingdomId());
            if (state.isAtWar(declaration.attackerKingdomId(), declaration.defenderKingdomId())) {
                continue;
            }
            // The cooldowns are checked again against the day it fires, because they may have
            // changed since it was scheduled.
            if (currentDay < state.getNextDeclarationDay(declaration.attackerKingdomId())
                || currentDay < state.getPairDeclarationReadyDay(declaration.attackerKingdomId(), declaration.defenderKingdomId())) {
                continue;
            }

            declareWar(world, state, declaration.attackerKingdomId(), declaration.defenderKingdomId(), declaration.actorName(), currentDay);
        }
    }

    /**
     * Creates the war record, clears any pending entry for the pair, and sets the attacker's
     * cooldown before the opening AI invasion starts, the announcements go out, and the log lines
     * are written. Clients are synced last, so they receive the finished state.
     */
    private static void declareWar(
        class_3218 world,
        KingdomRelationsWorldState state,
        String attackerKingdomId,
        String defenderKingdomId,
        String actorName,
        long day
    ) {
        KingdomRelationsWorldState.ActiveWar war = new KingdomRelationsWorldState.ActiveWar(
            attackerKingdomId,
            defenderKingdomId,
            day,
            day + WAR_DURATION_DAYS
        );
        state.addActiveWar(war);
        state.removePendingWarDeclaration(attackerKingdomId, defenderKingdomId);
        state.setNextDeclarationDay(attackerKingdomId, day + DECLARATION_COOLDOWN_DAYS);
        GotCastles.startOpeningKingdomAiInvasionForWar(world, attackerKingdomId, defenderKingdomId);
        announceWar(world, attackerKingdomId, defenderKingdomId);
        appendWarDeclarationLog(world, actorName, attackerKingdomId, defenderKingdomId);
        GotRelations.syncToPlayers(world);
    }

    /**
     * Ends a war that has run its course, but only when no AI war party between the pair is still
     * active. A null from removeActiveWar means the war is already gone, so no grace days,
     * announcement or log are repeated.
     */
    private static void makePeace(class_3218 world, KingdomRelationsWorldState state, KingdomRelationsWorldState.ActiveWar war, long day) {
        if (GotCastles.hasActiveKingdomAiWarParty(world, war.attackerKingdomId(), war.defenderKingdomId())) {
            return;
        }

        if (state.removeActiveWar(war.attackerKingdomId(), war.defenderKingdomId()) == null) {
            return;
        }
        // The grace days are not symmetric. A war that ends on day 15 blocks the old attacker from
        // that defender until day 22, and the old defender from the attacker only until day 18.
        state.setPairDeclarationReadyDay(war.attackerKingdomId(), war.defenderKingdomId(), day + AGGRESSOR_PEACE_GRACE_DAYS);
        state.setPairDeclarationReadyDay(war.defenderKingdomId(), war.attackerKingdomId(), day + DEFENDER_REVENGE_GRACE_DAYS);
        announcePeace(world, war.attackerKingdomId(), war.defenderKingdomId());
        appendPeaceLog(world, war.attackerKingdomId(), war.defenderKingdomId());
        GotRelations.syncToPlayers(world);
    }

    private static void handlePlayerKingWarDeclaration(
        class_3222 player,
        class_3218 world,
        KingdomRelationsWorldState state,
        String attackerKingdomId,
        String defenderKingdomId
    ) {
        // The checks run in this order: already at war, attacker cooldown, pending declaration,
        // pair wait. The player sees the message for the first check that fails.
        if (state.isAtWar(attackerKingdomId, defenderKingdomId)) {
            player.method_7353(class_2561.method_43470("Your kingdom is already at war with that kingdom.")
                .method_27692(class_124.field_1061), true);
            return;
        }

        long today = currentWorldDay(world);
        if (today < state.getNextDeclarationDay(attackerKingdomId)) {
            player.method_7353(class_2561.method_43470("Your kingdom cannot declare war again yet.")
                .method_27692(class_124.field_1061), true);
            return;
        }

        if (state.hasPendingWarDeclarationForAttacker(attackerKingdomId)) {
            player.method_7353(class_2561.method_43470("Your kingdom already has a war declaration pending.")
                .method_27692(class_124.field_1061), true);
            return;
        }

        if (today < state.getPairDeclarationReadyDay(attackerKingdomId, defenderKingdomId)) {
            player.method_7353(class_2561.method_43470("Your kingdom cannot declare war on that kingdom yet.")
                .method_27692(class_124.field_1061), true);
            return;
        }

        // A king's declaration takes effect at once and is not scheduled.
        declareWar(world, state, attackerKingdomId, defenderKingdomId, player.method_7334().getName(), today);
        player.method_7353(class_2561.method_43470("War has been declared on " + readableKingdomName(defenderKingdomId) + ".")
            .method_27692(class_124.field_1065), true);
    }

    private static void handlePlayerKingPeaceProposal(
        class_3222 player,
        class_3218 world,
        KingdomRelationsWorldState state,
        String firstKingdomId,
        String secondKingdomId
    ) {
        // Peace can only be proposed for an existing war. Either side may propose, because isAtWar
        // is checked for the pair as a whole.
        if (!state.isAtWar(firstKingdomId, secondKingdomId)) {
            player.method_7353(class_2561.method_43470("Your kingdom is not at war with that kingdom.")
                .method_27692(class_124.field_1061), true);
            return;
        }

        long currentTick = world.method_8510();
        long cooldownEndsAtTick = state.getDiplomacyCooldownEndsAtTick(firstKingdomId, secondKingdomId);
        // While the cooldown is running, only the requesting player is resynced, so their screen
        // shows the remaining time.
        if (cooldownEndsAtTick > currentTick) {
            player.method_7353(class_2561.method_43470("Peace negotiations are still cooling down.")
                .method_27692(class_124.field_1061), true);
            GotRelations.syncToPlayer(player);
            return;
        }

        // When the world's random draw returns true, the war parties between the two kingdoms are
        // cancelled before forcePeace runs, so no active party remains afterward.
        if (world.field_9229.method_43056()) {
            GotCastles.cancelKingdomAiWarPartiesBetween(world, firstKingdomId, secondKingdomId);
            forcePeace(world, state, firstKingdomId, secondKingdomId, currentWorldDay(world));
            player.method_7353(class_2561.method_43470("Peace was accepted by " + readableKingdomName(secondKingdomId) + ".")
                .method_27692(class_124.field_1060), true);
            return;
        }

        // On rejection the pair is locked for 6,000 ticks, which the message presents as five
        // minutes, and every player is synced so the lock shows everywhere.
        state.setDiplomacyCooldownEndsAtTick(firstKingdomId, secondKingdomId, currentTick + 6_000L);
        GotRelations.syncToPlayers(world);
        player.method_7353(class_2561.method_43470("Peace was rejected. Try again in 5 minutes.")
            .method_27692(class_124.field_1061), true);
    }

    /**
     * Ends a war at once, whatever its end day and whatever war parties exist. It clears the
     * diplomacy cooldown and pending declarations in both directions, then applies the same grace
     * days as makePeace, keyed to who attacked in the removed war.
     */
    private static void forcePeace(class_3218 world, KingdomRelationsWorldState state, String firstKingdomId, String secondKingdomId, long day) {
        KingdomRelationsWorldState.ActiveWar war = state.removeActiveWar(firstKingdomId, secondKingdomId);
        if (war == null) {
            return;
        }
        state.setDiplomacyCooldownEndsAtTick(firstKingdomId, secondKingdomId, 0L);
        state.removePendingWarDeclaration(firstKingdomId, secondKingdomId);
        state.removePendingWarDeclaration(secondKingdomId, firstKingdomId);
        state.setPairDeclarationReadyDay(war.attackerKingdomId(), war.defenderKingdomId(), day + AGGRESSOR_PEACE_GRACE_DAYS);
        state.setPairDeclarationReadyDay(war.defenderKingdomId(), war.attackerKingdomId(), day + DEFENDER_REVENGE_GRACE_DAYS);
        announcePeace(world, war.attackerKingdomId(), war.defenderKingdomId());
        appendPeaceLog(world, war.attackerKingdomId(), war.defenderKingdomId());
        GotRelations.syncToPlayers(world);
    }

    /**
     * Kingdoms that may attack on their own: AI war kingdoms other than the Night's Watch that
     * have no player leader. They are sorted by a roll seeded by world seed, day and id, so the
     * order is the same for a given world and day.
     */
    private static List<String> orderedAutonomousKingdoms(class_3218 world, long day) {
        List<String> kingdomIds = GotKingdoms.AI_WAR_KINGDOMS.stream()
            .map(kingdom -> kingdom.getId().toString())
            .filter(KingdomWarService::isAutonomousWarKingdom)
            .filter(kingdomId -> !GotCastles.hasPlayerKingdomLeader(world, kingdomId))
            .sorted(Comparator.comparing(id -> deterministicWarRoll(world, day, id, "order")))
            .toList();
        return List.copyOf(kingdomIds);
    }

    /**
     * Returns the defender chosen for this attacker today, or an empty string if there is none. An
     * attacker with no strategic invader castles cannot attack. Each candidate must be a known,
     * autonomous, different kingdom, not already at war with the attacker, past its pair wait, and
     * holding castles. A cross-continent target needs harbours on both sides. A same-continent
     * target needs a near frontier, a harbour link, or a castleless-origin attacker.
     */
    private static String chooseWarTarget(class_3218 world, KingdomRelationsWorldState state, String attackerKingdomId, long day) {
        Map<String, Integer> weights = WAR_TARGET_WEIGHTS.getOrDefault(attackerKingdomId, Map.of());
        List<GotCastles.StrategicCastleSnapshot> attackerCastles = GotCastles.getStrategicAiInvadersForKingdom(world, attackerKingdomId);
        if (attackerCastles.isEmpty()) {
            return "";
        }
        boolean attackerHasHarbour = hasHarbourCastle(attackerCastles);
        // An attacker counts as castleless-origin if any of its invader castles has an id starting
        // with castleless_origin_. Such an attacker may target a defender only when GotCastles
        // allows it for at least one defender castle.
        boolean castlelessOriginAttacker = attackerCastles.stream()
            .anyMatch(castle -> castle.castleId() != null && castle.castleId().startsWith("castleless_origin_"));

        List<WeightedTarget> sameContinentCandidates = new ArrayList<>();
        List<WeightedTarget> crossContinentCandidates = new ArrayList<>();
        for (Kingdom kingdom : GotKingdoms.AI_WAR_KINGDOMS) {
            String defenderKingdomId = normalizeKingdomId(kingdom.getId().toString());
            if (defenderKingdomId.isBlank() || attackerKingdomId.equals(defenderKingdomId) || !isAutonomousWarKingdom(defenderKingdomId)) {
                continue;
            }

            if (state.isAtWar(attackerKingdomId, defenderKingdomId)) {
                continue;
            }

            if (day < state.getPairDeclarationReadyDay(attackerKingdomId, defenderKingdomId)) {
                continue;
            }

            List<GotCastles.StrategicCastleSnapshot> defenderCastles = castlesForKingdom(world, defenderKingdomId);
            if (defenderCastles.isEmpty()) {
                continue;
            }
            if (castlelessOriginAttacker
                && defenderCastles.stream().noneMatch(castle -> GotCastles.canCastlelessOriginTarget(attackerKingdomId, castle))) {
                continue;
            }

            boolean defenderHasHarbour = hasHarbourCastle(defenderCastles);
            FrontierScore frontier = frontierScore(attackerCastles, defenderCastles);
            boolean crossContinent = GotKingdoms.areKingdomsOnDifferentContinents(attackerKingdomId, defenderKingdomId);
            boolean harbourLinked = attackerHasHarbour && defenderHasHarbour;

            if (crossContinent && !harbourLinked) {
                continue;
            }

            if (!crossContinent && !castlelessOriginAttacker && !frontier.near() && !harbourLinked) {
                continue;
            }

            int loreWeight = Math.max(0, weights.getOrDefault(defenderKingdomId, 1));
            int adjustedWeight = computeWarTargetWeight(loreWeight, frontier, state.activeWarCount(defenderKingdomId), harbourLinked);
            // Castleless-origin attackers strongly prefer Essos kingdoms, which get +20. Other
            // targets are halved, with a minimum of 1. For example, 218 becomes 109.
            if (castlelessOriginAttacker) {
                adjustedWeight = GotKingdoms.isEssosKingdom(defenderKingdomId)
                    ? adjustedWeight + 20
                    : Math.max(1, adjustedWeight / 2);
            }
            if (adjustedWeight <= 0) {
                continue;
            }

            // Seeded by attacker and defender, so the order among equal weights is the same on
            // each run for a given day.
            double tieBreaker = deterministicWarRoll(world, day, attackerKingdomId, defenderKingdomId);

            WeightedTarget candidate = new WeightedTarget(defenderKingdomId, adjustedWeight, tieBreaker);
            if (crossContinent) {
                crossContinentCandidates.add(candidate);
            } else {
                sameContinentCandidates.add(candidate);
            }
        }

        List<WeightedTarget> candidates = selectWarTargetPool(world, day, attackerKingdomId, sameContinentCandidates, crossContinentCandidates);
        if (candidates.isEmpty()) {
            return "";
        }

        // Sorts the selected pool in place by weight, highest first, then by tie-breaker. This
        // works because both pools are mutable ArrayLists.
        candidates.sort(Comparator.comparingInt(WeightedTarget::weight).reversed()
            .thenComparingDouble(WeightedTarget::tieBreaker));

        // Only candidates within one point of the top weight stay in the draw. With a top weight
        // of 218, weights of 218 and 217 remain and 180 is dropped.
        int topWeight = candidates.getFirst().weight();
        List<WeightedTarget> best = candidates.stream()
            .filter(candidate -> candidate.weight() >= Math.max(1, topWeight - 1))
            .toList();
        int totalWeight = best.stream().mapToInt(WeightedTarget::weight).sum();
        if (totalWeight <= 0) {
            return best.getFirst().kingdomId();
        }

        // A weighted pick using a seeded roll. With weights 218 and 217 the total is 435, and a
        // roll of 0.6 gives 261. The running sum 218 is not above 261, but 435 is, so the second
        // candidate wins.
        double roll = deterministicWarRoll(world, day, attackerKingdomId, "target_roll") * totalWeight;
        int running = 0;
        for (WeightedTarget candidate : best) {
            running += candidate.weight();
            if (roll < running) {
                return candidate.kingdomId();
            }
        }

        // Reached only if rounding leaves the roll at or above the total. The last candidate is
        // returned in that case.
        return best.getLast().kingdomId();
    }

    /**
     * Same-continent candidates are used unless the seeded cross-continent roll falls below the
     * 10% chance while cross-continent candidates exist. Cross-continent candidates are used when
     * they are the only ones.
     */
    private static List<WeightedTarget> selectWarTargetPool(
        class_3218 world,
        long day,
        String attackerKingdomId,
        List<WeightedTarget> sameContinentCandidates,
        List<WeightedTarget> crossContinentCandidates
    ) {
        if (!sameContinentCandidates.isEmpty()) {
            if (!crossContinentCandidates.isEmpty()
                && deterministicWarRoll(world, day, attackerKingdomId, "cross_continent") < CROSS_CONTINENT_WAR_CHANCE) {
                return crossContinentCandidates;
            }
            return sameContinentCandidates;
        }
        return crossContinentCandidates;
    }

    /**
     * Picks which lord is named as declaring a war. The attacker's invader castles are ordered by
     * a roll seeded by day and lord name, with ties broken by castle id. The first non-blank lord
     * name wins, and the kingdom's readable name is used as a fallback.
     */
    private static String resolveAiWarActorName(class_3218 world, String kingdomId, long day) {
        if (world == null || kingdomId == null || kingdomId.isBlank()) {
            return readableKingdomName(kingdomId);
        }

        return GotCastles.getStrategicAiInvadersForKingdom(world, kingdomId).stream()
            .sorted(Comparator
                .comparingDouble((GotCastles.StrategicCastleSnapshot castle) -> deterministicWarRoll(world, day, kingdomId, castle.lordName(), "actor"))
                .thenComparing(GotCastles.StrategicCastleSnapshot::castleId))
            .map(GotCastles.StrategicCastleSnapshot::lordName)
            .filter(name -> name != null && !name.isBlank())
            .findFirst()
            .orElse(readableKingdomName(kingdomId));
    }

    /**
     * The same line goes into both kingdoms' logs. A blank actor falls back to the attacker's
     * readable name.
     */
    private static void appendWarDeclarationLog(class_3218 world, String actorName, String attackerKingdomId, String defenderKingdomId) {
        String line = (actorName == null || actorName.isBlank() ? readableKingdomName(attackerKingdomId) : actorName)
            + " declared war on " + readableKingdomName(defenderKingdomId);
        GotKingdomEventLogs.append(world, attackerKingdomId, line);
        GotKingdomEventLogs.append(world, defenderKingdomId, line);
    }

    private static void appendPeaceLog(class_3218 world, String firstKingdomId, String secondKingdomId) {
        String line = readableKingdomName(firstKingdomId) + " and " + readableKingdomName(secondKingdomId) + " have made peace";
        GotKingdomEventLogs.append(world, firstKingdomId, line);
        GotKingdomEventLogs.append(world, secondKingdomId, line);
    }

    /**
     * Every player in the world receives a war announcement. The attacker's sigil goes on top and
     * the defender's below, and a kingdom with no sigil gets an empty texture id.
     */
    private static void announceWar(class_3218 world, String attackerKingdomId, String defenderKingdomId) {
        if (world == null) {
            return;
        }

        String title = readableKingdomName(attackerKingdomId) + " Declared";
        String description = readableKingdomName(defenderKingdomId);
        String topTextureId = sigilTextureId(attackerKingdomId);
        String bottomTextureId = sigilTextureId(defenderKingdomId);
        for (class_3222 player : world.method_18456()) {
            ModAdvancementService.send(player, "kingdom_war_declared", title, description, class_1802.field_8371, ANNOUNCEMENT_YELLOW, ANNOUNCEMENT_YELLOW, topTextureId, bottomTextureId);
        }
    }

    private static void announcePeace(class_3218 world, String firstKingdomId, String secondKingdomId) {
        if (world == null) {
            return;
        }

        // Each player gets a personal notice. If the player's selected kingdom is the second
        // party, the order is swapped so their own kingdom leads. Players in either kingdom see
        // green, everyone else yellow.
        for (class_3222 player : world.method_18456()) {
            PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
            String playerKingdomId = normalizeKingdomId(profile.getSelectedKingdomId());

            String primaryKingdomId = firstKingdomId;
            String secondaryKingdomId = secondKingdomId;
            if (playerKingdomId.equals(normalizeKingdomId(secondKingdomId))) {
                primaryKingdomId = secondKingdomId;
                secondaryKingdomId = firstKingdomId;
            }

            String title = readableKingdomName(primaryKingdomId) + " Made Peace";
            String description = readableKingdomName(secondaryKingdomId);
            String topTextureId = sigilTextureId(primaryKingdomId);
            String bottomTextureId = sigilTextureId(secondaryKingdomId);
            int color = playerKingdomId.equals(firstKingdomId) || playerKingdomId.equals(secondKingdomId)
                ? ANNOUNCEMENT_GREEN
                : ANNOUNCEMENT_YELLOW;
            ModAdvancementService.send(player, "kingdom_war_peace", title, description, class_1802.field_8255, color, color, topTextureId, bottomTextureId);
        }
    }

    /**
     * Returns the kingdom's display name, or the raw id unchanged when it does not parse or is not
     * registered.
     */
    private static String readableKingdomName(String kingdomId) {
        class_2960 parsed = class_2960.method_12829(kingdomId);
        Kingdom kingdom = parsed == null ? null : GotKingdoms.get(parsed);
        return kingdom == null ? kingdomId : kingdom.getName();
    }

    /**
     * The id is normalised first, so equivalent spellings of one id map to the same texture.
     * Unknown kingdoms get an empty string.
     */
    private static String sigilTextureId(String kingdomId) {
        return switch (normalizeKingdomId(kingdomId)) {
            case "agob:the_north" -> "agob:textures/ui/sigil/sigil_the_north.png";
            case "agob:the_nights_watch" -> "agob:textures/ui/sigil/sigil_the_nights_watch.png";
            case "agob:wildling" -> "agob:textures/ui/sigil/sigil_blank.png";
            case "agob:the_vale" -> "agob:textures/ui/sigil/sigil_the_vale.png";
            case "agob:the_riverlands" -> "agob:textures/ui/sigil/sigil_the_riverlands.png";
            case "agob:the_westerlands" -> "agob:textures/ui/sigil/sigil_the_westerlands.png";
            case "agob:iron_islands" -> "agob:textures/ui/sigil/sigil_the_ironborn.png";
            case "agob:the_reach" -> "agob:textures/ui/sigil/sigil_the_reach.png";
            case "agob:the_stormlands" -> "agob:textures/ui/sigil/sigil_the_stormlands.png";
            case "agob:dorne" -> "agob:textures/ui/sigil/sigil_dorne.png";
            case "agob:the_crownlands" -> "agob:textures/ui/sigil/sigil_the_crownlands.png";
            case "agob:targaryen" -> "agob:textures/ui/sigil/sigil_targaryen.png";
            case "agob:braavos" -> "agob:textures/ui/sigil/sigil_braavos.png";
            case "agob:pentos" -> "agob:textures/ui/sigil/sigil_pentos.png";
            case "agob:volantis" -> "agob:textures/ui/sigil/sigil_volantis.png";
            case "agob:tyrosh" -> "agob:textures/ui/sigil/sigil_tyrosh.png";
            case "agob:myr" -> "agob:textures/ui/sigil/sigil_pahl.png";
            case "agob:blackfyre" -> "agob:textures/ui/sigil/sigil_blackfyre.png";
            case "agob:golden_company" -> "agob:textures/ui/sigil/sigil_goldencompany.png";
            case "agob:meereen" -> "agob:textures/ui/sigil/sigil_meereen.png";
            case "agob:yunkai" -> "agob:textures/ui/sigil/sigil_yunkai.png";
            case "agob:astapor" -> "agob:textures/ui/sigil/sigil_astapor.png";
            case "agob:qarth" -> "agob:textures/ui/sigil/sigil_qarth.png";
            default -> "";
        };
    }

    /**
     * The target day is the current world day, raised by any queued manual days. With last refresh
     * day 10 and 2 queued days, the target is at least 12. The last refresh day is floored at 0
     * for this sum.
     */
    private static long resolveWarRefreshDay(KingdomRelationsWorldState state, class_3218 world, long queuedManualWarDays) {
        long day = currentWorldDay(world);
        if (queuedManualWarDays > 0L) {
            long minimumQueuedDay = Math.max(0L, state.getLastWarRefreshDay()) + queuedManualWarDays;
            day = Math.max(day, minimumQueuedDay);
        }

        long currentTimeOfDay = normalizedTimeOfDay(world.method_8532());
        long lastObserved = state.getLastObservedWarTimeOfDay();
        // With time skips on, a time of day lower than the last recorded one means the clock
        // wrapped, for example from 23,000 to 500. At least one more day is then forced, even if
        // the day counter did not move.
        if (GotGameRules.affectedByTimeSkip(world) && lastObserved >= 0L && currentTimeOfDay < lastObserved) {
            return Math.max(day, state.getLastWarRefreshDay() + 1L);
        }
        return day;
    }

    /**
     * The day number depends on the time-skip game rule. With it on, both the tick count and the
     * time of day feed the calculation.
     */
    private static long currentWorldDay(class_3218 world) {
        return GotGameRules.affectedByTimeSkip(world)
            ? GotGameRules.skipAwareDay(world.method_8510(), world.method_8532())
            : GotGameRules.regularDay(world.method_8510());
    }

    /**
     * Brings any value into 0 to 23,999, including negative ones. For example, -100 % 24,000 is
     * -100, which becomes 23,900.
     */
    private static long normalizedTimeOfDay(long timeOfDay) {
        long normalized = timeOfDay % 24_000L;
        return normalized < 0L ? normalized + 24_000L : normalized;
    }

    /**
     * Puts the declaration somewhere from 1,800 to 22,000. The span is 20,200, so a roll of 0.5
     * gives 1,800 + 10,100 = 11,900. The min keeps the result within the window.
     */
    private static long scheduledWarDeclarationTimeOfDay(class_3218 world, long day, String attackerKingdomId, String defenderKingdomId) {
        long span = Math.max(1L, WAR_DECLARATION_MAX_TIME_OF_DAY - WAR_DECLARATION_MIN_TIME_OF_DAY);
        double roll = deterministicWarRoll(world, day, attackerKingdomId, defenderKingdomId, "war_schedule");
        return WAR_DECLARATION_MIN_TIME_OF_DAY + Math.min(span, (long) Math.floor(roll * span));
    }

    /**
     * Returns the parsed canonical form of a registered kingdom id, and an empty string for null,
     * blank, unparsable or unregistered ids. Callers treat the empty string as no kingdom.
     */
    private static String normalizeKingdomId(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return "";
        }

        class_2960 parsed = class_2960.method_12829(kingdomId);
        if (parsed == null || GotKingdoms.get(parsed) == null) {
            return "";
        }

        return parsed.toString();
    }

    /**
     * Only the Night's Watch is excluded. Ids that normalise to empty still count as autonomous.
     */
    private static boolean isAutonomousWarKingdom(String kingdomId) {
        return !Objects.equals("agob:the_nights_watch", normalizeKingdomId(kingdomId));
    }

    /**
     * Castles a defender can be attacked at. Castles owned by players are excluded unless the
     * kingdom is dynamic. A castleless-origin kingdom that is left with none falls back to its
     * single invasion origin, if it has one.
     */
    private static List<GotCastles.StrategicCastleSnapshot> castlesForKingdom(class_3218 world, String kingdomId) {
        if (world == null || kingdomId == null || kingdomId.isBlank()) {
            return List.of();
        }

        class_2960 parsedKingdomId = class_2960.method_12829(kingdomId);
        boolean dynamicKingdom = GotKingdoms.isDynamicKingdom(parsedKingdomId);
        List<GotCastles.StrategicCastleSnapshot> castles = GotCastles.getStrategicCastlesForKingdom(world, kingdomId).stream()
            .filter(snapshot -> dynamicKingdom || snapshot.ownerPlayerUuid() == null)
            .toList();
        if (castles.isEmpty() && GotKingdoms.isCastlelessOriginKingdom(kingdomId)) {
            GotCastles.StrategicCastleSnapshot origin = GotCastles.getCastlelessKingdomInvasionOrigin(world, kingdomId);
            return origin == null ? List.of() : List.of(origin);
        }
        return castles;
    }

    /**
     * Finds the closest banner pair across every attacker and defender castle, then takes the
     * square root once at the end. With no pairs the distance stays at Double.MAX_VALUE and both
     * flags are false, and computeWarTargetWeight turns that into weight 0.
     */
    private static FrontierScore frontierScore(List<GotCastles.StrategicCastleSnapshot> attackerCastles, List<GotCastles.StrategicCastleSnapshot> defenderCastles) {
        double bestSquaredDistance = Double.MAX_VALUE;
        for (GotCastles.StrategicCastleSnapshot attackerCastle : attackerCastles) {
            class_2338 attackerPos = attackerCastle.bannerPos();
            for (GotCastles.StrategicCastleSnapshot defenderCastle : defenderCastles) {
                double squaredDistance = attackerPos.method_10262(defenderCastle.bannerPos());
                if (squaredDistance < bestSquaredDistance) {
                    bestSquaredDistance = squaredDistance;
                }
            }
        }
        if (bestSquaredDistance == Double.MAX_VALUE) {
            return new FrontierScore(Double.MAX_VALUE, false, false);
        }
        double distanceBlocks = Math.sqrt(bestSquaredDistance);
        boolean adjacent = distanceBlocks <= FRONTIER_ADJACENT_DISTANCE_BLOCKS;
        boolean near = distanceBlocks <= FRONTIER_NEAR_DISTANCE_BLOCKS;
        return new FrontierScore(distanceBlocks, adjacent, near);
    }

    private static boolean hasHarbourCastle(List<GotCastles.StrategicCastleSnapshot> castles) {
        for (GotCastles.StrategicCastleSnapshot castle : castles) {
            if (castle.harbourCastle()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the weight. The lore weight is multiplied by 12. Then one frontier bonus is added:
     * adjacent 70, else near 35, else harbour 22. A closeness bonus of up to 45 shrinks to 0 at
     * 12,000 blocks, and defenders already at war get 3 per war, up to 18. For example, weight 9
     * at 3,000 blocks with 2 wars gives 108 + 70 + 34 + 6 = 218.
     */
    private static int computeWarTargetWeight(int loreWeight, FrontierScore frontier, int defenderWarCount, boolean harbourLinked) {
        if (frontier.distanceBlocks() == Double.MAX_VALUE) {
            return 0;
        }

        int score = loreWeight * 12;
        if (frontier.adjacent()) {
            score += 70;
        } else if (frontier.near()) {
            score += 35;
        } else if (harbourLinked) {
            score += 22;
        }

        double closenessFactor = 1.0D - Math.min(1.0D, frontier.distanceBlocks() / 12_000.0D);
        score += (int) Math.round(closenessFactor * 45.0D);
        score += Math.min(18, defenderWarCount * 3);
        return Math.max(1, score);
    }

    /**
     * A reproducible roll in [0, 1). The world seed and day are mixed with each part's hash, and a
     * null part counts as 0. The seed is then scrambled by shifts and multiplies, and the top 53
     * bits are divided by 2^53. The same world, day and parts always give the same value.
     */
    private static double deterministicWarRoll(class_3218 world, long day, String... parts) {
        long seed = world.method_8412() ^ (day * 341873128712L);
        for (String part : parts) {
            seed = seed * 31L ^ (part == null ? 0L : part.hashCode());
        }
        seed ^= seed >>> 33;
        seed *= 0xff51afd7ed558ccdL;
        seed ^= seed >>> 33;
        seed *= 0xc4ceb9fe1a85ec53L;
        seed ^= seed >>> 33;
        return (double) ((seed >>> 11) & ((1L << 53) - 1L)) / (double) (1L << 53);
    }

    /**
     * A candidate defender, its adjusted weight, and the seeded value used to order candidates
     * with equal weight.
     */
    private record WeightedTarget(String kingdomId, int weight, double tieBreaker) {
    }

    /**
     * The closest banner distance between two kingdoms, with the adjacent and near flags derived
     * from it. A distance of Double.MAX_VALUE means no castle pair existed.
     */
    public record FrontierScore(double distanceBlocks, boolean adjacent, boolean near) {
    }
}
