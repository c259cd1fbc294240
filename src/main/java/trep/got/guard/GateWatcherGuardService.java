/*
 * Makes gate watcher NPCs challenge players whose standing with a castle's owning kingdom is below
 * neutral, driven by one server tick handler that does its work every 20 ticks. A scan picks the
 * nearest free gate watcher near a player, starts its dialogue, records a pending warning and
 * sends OpenGateWarningPayload to the client. The client's answer arrives through
 * handleGateWarningAction, which either takes a bribe or issues a walk-away order. Walk-away
 * orders become hostility if the player comes closer, and hostility keeps re-alerting the gate
 * pair and nearby guard-duty NPCs until it ends. All state sits in five static maps that
 * disconnect and server stop clear.
 */
package trep.got.guard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.network.OpenGateWarningPayload;
import trep.got.registry.GotNpcRelations;
import trep.got.relations.KingdomRelationTier;
import trep.got.relations.PlayerKingdomRelationsHolder;

public final class GateWatcherGuardService {
    /**
     * Ranges are in blocks. The WALK_AWAY values are compared against square roots of squared
     * distances, while the other ranges are doubled (or tripled) only to size entity search boxes.
     */
    private static final double WARNING_RANGE = 8.0D;
    private static final double GATE_PAIR_RANGE = 14.0D;
    private static final double REINFORCEMENT_RANGE = 32.0D;
    private static final double WALK_AWAY_CLEAR_DISTANCE = 18.0D;
    private static final double WALK_AWAY_CLOSER_TOLERANCE = 1.0D;
    /**
     * Tick values are compared with world.method_8510(). Timeouts checked by the scheduled passes
     * can act up to one 20-tick interval after they are due.
     */
    private static final long WARNING_COOLDOWN_TICKS = 80L;
    private static final long WALK_AWAY_TIMEOUT_TICKS = 240L;
    private static final long HOSTILITY_TIMEOUT_TICKS = 2_400L;
    private static final long BRIBE_PASS_TICKS = 2_400L;
    private static final int BRIBE_GOLD_INGOTS = 8;
    private static final int WARNING_SCAN_INTERVAL_TICKS = 20;
    private static final int ACTIVE_STATE_INTERVAL_TICKS = 20;
    /**
     * The first three maps are keyed by player UUID, so each player has at most one entry per
     * stage. TEMPORARY_PASSES uses "playerUuid|castleId" keys and WARNING_COOLDOWNS uses
     * "playerUuid|guardUuid" keys, both mapped to an expiry tick.
     */
    private static final Map<UUID, PendingWarning> PENDING_WARNINGS = new LinkedHashMap<>();
    private static final Map<UUID, WalkAwayOrder> WALK_AWAY_ORDERS = new LinkedHashMap<>();
    private static final Map<UUID, GateHostility> ACTIVE_HOSTILITIES = new LinkedHashMap<>();
    private static final Map<String, Long> TEMPORARY_PASSES = new LinkedHashMap<>();
    private static final Map<String, Long> WARNING_COOLDOWNS = new LinkedHashMap<>();

    private GateWatcherGuardService() {
    }

    // Registers the tick handler and clears per-player state on disconnect and server stop.
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(GateWatcherGuardService::tickScheduled);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID playerUuid = handler.field_14140.method_5667();
            // The trailing "|" keeps the prefix match to this player's own composite keys in the
            // two string-keyed maps.
            String playerKeyPrefix = playerUuid + "|";
            PENDING_WARNINGS.remove(playerUuid);
            WALK_AWAY_ORDERS.remove(playerUuid);
            ACTIVE_HOSTILITIES.remove(playerUuid);
            TEMPORARY_PASSES.keySet().removeIf(key -> key.startsWith(playerKeyPrefix));
            WARNING_COOLDOWNS.keySet().removeIf(key -> key.startsWith(playerKeyPrefix));
        });
        // The maps are static and so outlive a server instance in the same process; clearing them
        // on stop keeps stale UUIDs and ticks from leaking into the next server.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> clearRuntimeState());
    }

    // Runs the active-state update and the warning scan on their tick intervals.
    private static void tickScheduled(MinecraftServer server) {
        if (server == null) {
            return;
        }

        int ticks = server.method_3780();
        // Both intervals are 20, so on a shared tick the active-state pass runs before the scan,
        // and expired passes, cooldowns and finished orders are gone before new warnings are
        // considered. hasActiveState skips the world loop when every map is empty.
        if (ticks % ACTIVE_STATE_INTERVAL_TICKS == 0 && hasActiveState()) {
            tickActiveStates(server);
        }

        if (ticks % WARNING_SCAN_INTERVAL_TICKS == 0) {
            scanGateWatcherWarnings(server);
        }
    }

    // Finds connected players within gate warning range and opens the warning UI for the nearest eligible Gate Watcher.
    private static void scanGateWatcherWarnings(MinecraftServer server) {
        if (server.method_3760().method_14571().isEmpty()) {
            return;
        }

        for (class_3218 world : server.method_3738()) {
            for (class_3222 player : world.method_18456()) {
                // Players already in a pending, walk-away or hostility stage are skipped, so a
                // second warning cannot start while one of those is running.
                if (!player.method_5805()
                        || player.method_7325()
                        || PENDING_WARNINGS.containsKey(player.method_5667())
                        || WALK_AWAY_ORDERS.containsKey(player.method_5667())
                        || ACTIVE_HOSTILITIES.containsKey(player.method_5667())) {
                    continue;
                }

                // The search box is centred on the player, 16 wide on both horizontal axes and 5
                // high.
                class_238 searchBox = class_238.method_30048(player.method_19538(), WARNING_RANGE * 2.0D, 5.0D, WARNING_RANGE * 2.0D);
                // Candidates must be GATE_WATCHER guards that are not in a dialogue scene and
                // whose method_5968() returns null.
                List<AbstractKingdomGuardNpcEntity> watchers = world.method_8390(
                        AbstractKingdomGuardNpcEntity.class,
                        searchBox,
                        candidate -> candidate.method_5805()
                                && candidate.getNpcRole() == KingdomNpcRole.GATE_WATCHER
                                && !candidate.isInDialogueScene()
                                && candidate.method_5968() == null
                );
                if (watchers.isEmpty()) {
                    continue;
                }

                // Watchers are sorted nearest first by method_5858. The loop stops at the first
                // guard that actually opens a warning, so a farther guard is tried only when a
                // nearer one refuses, for example because of its cooldown.
                if (watchers.size() > 1) {
                    watchers.sort((first, second) -> Double.compare(
                            first.method_5858(player),
                            second.method_5858(player)
                    ));
                }

                for (AbstractKingdomGuardNpcEntity guard : watchers) {
                    if (tryOpenGateWarning(world, player, guard)) {
                        break;
                    }
                }
            }
        }
    }

    // Attempts to queue a warning when the player stands below neutral with the castle's kingdom and has no pass.
    private static boolean tryOpenGateWarning(class_3218 world, class_3222 player, AbstractKingdomGuardNpcEntity guard) {
        // The castle comes from the guard's got$getCastle id. An unknown castle or one without an
        // owning kingdom never produces a warning.
        CastleInstance castle = CastleWorldState.get(world).get(guard.got$getCastle());
        if (castle == null || castle.getOwnerKingdomId().isBlank()) {
            return false;
        }

        // Passes are keyed by castle, not by guard, so one bribe lets the player past every gate
        // watcher of that castle until it expires.
        if (hasTemporaryPass(world, player, castle.getId()) || isNeutralOrAbove(player, castle)) {
            return false;
        }

        // The cooldown is per player and guard pair, so another watcher can still warn right away.
        // For a warning at tick 1000 the key holds 1080; scans at 1020, 1040 and 1060 refuse, and
        // 1080 passes because 1080 > 1080 is false.
        String cooldownKey = player.method_5667() + "|" + guard.method_5667();
        if (WARNING_COOLDOWNS.getOrDefault(cooldownKey, 0L) > world.method_8510()) {
            return false;
        }

        // State is recorded only after the dialogue starts, so a refused dialogue sets no cooldown
        // and the next scan tries again.
        if (!guard.forceBeginDialogue(player)) {
            return false;
        }

        PENDING_WARNINGS.put(player.method_5667(), new PendingWarning(guard.method_5667(), castle.getId(), world.method_8510()));
        WARNING_COOLDOWNS.put(cooldownKey, world.method_8510() + WARNING_COOLDOWN_TICKS);
        // The payload carries the guard's method_5628 id, which handleGateWarningAction later
        // requires to match.
        ServerPlayNetworking.send(player, new OpenGateWarningPayload(guard.method_5628()));
        return true;
    }

    // Expires passes and cooldowns, then advances walk-away orders and hostilities.
    private static void tickActiveStates(MinecraftServer server) {
        // The sweep runs once per world using that world's time, so an entry is dropped once its
        // expiry is at or below the time of any world visited.
        if (!TEMPORARY_PASSES.isEmpty() || !WARNING_COOLDOWNS.isEmpty()) {
            for (class_3218 world : server.method_3738()) {
                long now = world.method_8510();
                TEMPORARY_PASSES.entrySet().removeIf(entry -> entry.getValue() <= now);
                WARNING_COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= now);
            }
        }

        if (!PENDING_WARNINGS.isEmpty()) {
            expirePendingWarnings(server);
        }

        if (!WALK_AWAY_ORDERS.isEmpty()) {
            tickWalkAwayOrders(server);
        }

        if (!ACTIVE_HOSTILITIES.isEmpty()) {
            tickHostilities(server);
        }
    }

    private static boolean hasActiveState() {
        return !PENDING_WARNINGS.isEmpty()
                || !TEMPORARY_PASSES.isEmpty()
                || !WARNING_COOLDOWNS.isEmpty()
                || !WALK_AWAY_ORDERS.isEmpty()
                || !ACTIVE_HOSTILITIES.isEmpty();
    }

    private static void clearRuntimeState() {
        PENDING_WARNINGS.clear();
        WALK_AWAY_ORDERS.clear();
        ACTIVE_HOSTILITIES.clear();
        TEMPORARY_PASSES.clear();
        WARNING_COOLDOWNS.clear();
    }

    // Applies whichever warning response the player picked: a bribe attempt or a walk-away order.
    public static void handleGateWarningAction(class_3222 player, int guardEntityId, String actionId) {
        // Only a player with a pending warning who is in a class_3218 world can act; anything else
        // is ignored.
        PendingWarning warning = PENDING_WARNINGS.get(player.method_5667());
        if (warning == null || !(player.method_37908() instanceof class_3218 world)) {
            return;
        }

        // The guard is resolved by the stored UUID and must still match the id the client sent,
        // the method_5805 check and the GATE_WATCHER role. On any mismatch the warning stays
        // pending until expirePendingWarnings drops it.
        class_1297 entity = world.method_14190(warning.guardUuid());
        if (!(entity instanceof AbstractKingdomGuardNpcEntity guard)
                || guard.method_5628() != guardEntityId
                || !guard.method_5805()
                || guard.getNpcRole() != KingdomNpcRole.GATE_WATCHER) {
            return;
        }

        // The warning is removed and the dialogue ended before branching. The follow-up walk-away
        // or hostility entry then keeps the scan from reopening a warning.
        PENDING_WARNINGS.remove(player.method_5667());
        guard.endDialogue(player.method_5667());

        // Any action other than "bribe", including null, falls through to a walk-away order.
        if ("bribe".equals(actionId)) {
            handleBribe(world, player, guard, warning.castleId());
            return;
        }
        startWalkAway(world, player, guard, warning.castleId());
    }

    /**
     * Locks interaction with the guard named in the player's pending warning and with every guard
     * recorded in their hostility. A walk-away order locks nothing.
     */
    public static boolean isInteractionLocked(class_3222 player, class_1297 entity) {
        if (player == null || entity == null) {
            return false;
        }
        PendingWarning warning = PENDING_WARNINGS.get(player.method_5667());
        if (warning != null && warning.guardUuid().equals(entity.method_5667())) {
            return true;
        }
        GateHostility hostility = ACTIVE_HOSTILITIES.get(player.method_5667());
        return hostility != null && hostility.guardUuids().contains(entity.method_5667());
    }

    // Processes a bribe attempt and either creates a temporary pass or turns the whole gate pair hostile.
    private static void handleBribe(class_3218 world, class_3222 player, AbstractKingdomGuardNpcEntity guard, String castleId) {
        // A player without enough gold gets a message and is sent into the same walk-away order as
        // a refusal.
        if (!GotEconomy.hasLegacyGoldIngots(player, BRIBE_GOLD_INGOTS)) {
            player.method_7353(class_2561.method_43470("You need " + GotEconomy.formatLegacyGoldIngots(BRIBE_GOLD_INGOTS) + ".").method_27692(class_124.field_1061), true);
            startWalkAway(world, player, guard, castleId);
            return;
        }

        // Payment is taken before the outcome is decided, so the gold is spent even when the guard
        // takes offense.
        GotEconomy.payLegacyGoldIngots(player, BRIBE_GOLD_INGOTS);
        // When world.field_9229.method_43056() returns true, the player gets a castle-wide pass
        // for 2,400 ticks and +5 relation with the guard's persistent NPC id. Otherwise the
        // nearest gate pair turns hostile.
        if (world.field_9229.method_43056()) {
            TEMPORARY_PASSES.put(passKey(player, castleId), world.method_8510() + BRIBE_PASS_TICKS);
            GotNpcRelations.addRelation(player, guard.getPersistentNpcId(), 5);
            GotNpcRelations.sendDialogueRelation(player, guard);
            player.method_7353(class_2561.method_43470("The guard lets you pass for now.").method_27692(class_124.field_1060), true);
            return;
        }

        player.method_7353(class_2561.method_43470("The guard takes offense.").method_27692(class_124.field_1061), true);
        triggerGateHostility(world, player, castleId, findGateWatcherPair(world, guard, castleId));
    }

    /**
     * Records baseline distances when the order starts; tickWalkAwayOrders later judges movement
     * against these. If the castle is unknown, no order is created and the player is left free.
     */
    private static void startWalkAway(class_3218 world, class_3222 player, AbstractKingdomGuardNpcEntity guard, String castleId) {
        CastleInstance castle = CastleWorldState.get(world).get(castleId);
        if (castle == null) {
            return;
        }

        List<UUID> gateWatcherUuids = findGateWatcherPair(world, guard, castleId).stream()
                .map(class_1297::method_5667)
                .toList();
        double startBannerDistance = player.method_5707(class_243.method_24953(castle.getBannerPos()));
        // Both helpers return 0.0 when nothing is found, and that baseline is stored as is.
        double startGateDistance = nearestGateWatcherDistanceSquared(world, player, gateWatcherUuids);
        double startGuardDistance = nearestGuardDutyDistanceSquared(world, player, castleId);
        WALK_AWAY_ORDERS.put(
                player.method_5667(),
                new WalkAwayOrder(castleId, gateWatcherUuids, startBannerDistance, startGateDistance, startGuardDistance, world.method_8510())
        );
        player.method_7353(class_2561.method_43470("Walk away from the gate.").method_27692(class_124.field_1054), true);
    }

    private static void tickWalkAwayOrders(MinecraftServer server) {
        Iterator<Map.Entry<UUID, WalkAwayOrder>> iterator = WALK_AWAY_ORDERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, WalkAwayOrder> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // An order is dropped without consequence when its player is offline, outside a
            // class_3218 world, or fails method_5805.
            if (player == null || !(player.method_37908() instanceof class_3218 world) || !player.method_5805()) {
                iterator.remove();
                continue;
            }

            WalkAwayOrder order = entry.getValue();
            CastleInstance castle = CastleWorldState.get(world).get(order.castleId());
            if (castle == null) {
                iterator.remove();
                continue;
            }

            List<AbstractKingdomGuardNpcEntity> watchers = resolveGateWatchers(world, order.gateWatcherUuids(), order.castleId());
            // If none of the recorded watchers still resolve, the order simply ends with no
            // hostility.
            if (watchers.isEmpty()) {
                iterator.remove();
                continue;
            }

            double bannerDistance = player.method_5707(class_243.method_24953(castle.getBannerPos()));
            double gateDistance = nearestGateWatcherDistanceSquared(world, player, order.gateWatcherUuids());
            double guardDistance = nearestGuardDutyDistanceSquared(world, player, order.castleId());
            // Any of the three distances shrinking by more than a block triggers hostility. The
            // guard-duty check is skipped when the current distance is 0.0, which
            // nearestGuardDutyDistanceSquared returns when no guard-duty NPC is in its box.
            if (movedCloser(bannerDistance, order.startBannerDistance())
                    || movedCloser(gateDistance, order.startGateDistance())
                    || (guardDistance > 0.0D && movedCloser(guardDistance, order.startGuardDistance()))) {
                triggerGateHostility(world, player, order.castleId(), watchers);
                iterator.remove();
                continue;
            }

            // The player is released after 240 ticks, or once they are 18 blocks farther from the
            // nearest watcher than at the start. For example, a start 5 blocks away clears at 23
            // blocks.
            if (world.method_8510() - order.startedAtTick() > WALK_AWAY_TIMEOUT_TICKS
                    || Math.sqrt(gateDistance) >= Math.sqrt(order.startGateDistance()) + WALK_AWAY_CLEAR_DISTANCE) {
                iterator.remove();
                continue;
            }

            // Otherwise the order stays open and the player is nudged away again on this pass.
            pushPlayerAway(player, castle.getBannerPos(), watchers);
        }
    }

    // Drops pending warnings whose player is gone or whose guard is no longer loaded and alive.
    private static void expirePendingWarnings(MinecraftServer server) {
        // Guards only need to resolve, be an AbstractKingdomGuardNpcEntity and pass method_5805;
        // role and castle are rechecked later when the player answers.
        PENDING_WARNINGS.entrySet().removeIf(entry -> {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || !(player.method_37908() instanceof class_3218 world)) {
                return true;
            }
            class_1297 entity = world.method_14190(entry.getValue().guardUuid());
            return !(entity instanceof AbstractKingdomGuardNpcEntity) || !entity.method_5805();
        });
    }

    /**
     * Compares real distances with a one-block tolerance. A start of 100 squared (10 blocks) and a
     * current 64 (8 blocks) gives 8 + 1 < 10, which counts as closer; a current 81 (9 blocks)
     * gives 10 < 10, which does not.
     */
    private static boolean movedCloser(double currentDistanceSquared, double startDistanceSquared) {
        return Math.sqrt(currentDistanceSquared) + WALK_AWAY_CLOSER_TOLERANCE < Math.sqrt(startDistanceSquared);
    }

    private static void tickHostilities(MinecraftServer server) {
        Iterator<Map.Entry<UUID, GateHostility>> iterator = ACTIVE_HOSTILITIES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, GateHostility> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || !(player.method_37908() instanceof class_3218 world) || !player.method_5805()) {
                iterator.remove();
                continue;
            }

            GateHostility hostility = entry.getValue();
            // The stored expiry is set once in triggerGateHostility and never moved, so an entry
            // ends 2,400 ticks after it was created even though each refresh gives the guards a
            // later expiry.
            if (world.method_8510() >= hostility.expiresAtTick()) {
                iterator.remove();
                continue;
            }

            List<AbstractKingdomGuardNpcEntity> watchers = resolveGateWatchers(world, hostility.guardUuids(), hostility.castleId());
            if (watchers.isEmpty()) {
                iterator.remove();
                continue;
            }

            // Every 20 ticks each surviving watcher is re-alerted, and guard-duty NPCs around it
            // are pulled in, until now plus 2,400 ticks.
            long expiresAtTick = world.method_8510() + HOSTILITY_TIMEOUT_TICKS;
            for (AbstractKingdomGuardNpcEntity watcher : watchers) {
                watcher.alertAgainst(player, expiresAtTick);
                alertNearbyGuardDuty(world, player, watcher, hostility.castleId(), expiresAtTick);
            }
        }
    }

    /**
     * Alerts every given guard and replaces any earlier hostility for the player. An empty guard
     * list creates no entry. The UUID list is stored as an unmodifiable copy.
     */
    private static void triggerGateHostility(class_3218 world, class_3222 player, String castleId, List<? extends AbstractKingdomNpcEntity> guards) {
        if (guards.isEmpty()) {
            return;
        }

        long expiresAtTick = world.method_8510() + HOSTILITY_TIMEOUT_TICKS;
        List<UUID> guardUuids = new ArrayList<>();
        for (AbstractKingdomNpcEntity guard : guards) {
            guard.alertAgainst(player, expiresAtTick);
            guardUuids.add(guard.method_5667());
        }
        ACTIVE_HOSTILITIES.put(player.method_5667(), new GateHostility(castleId, List.copyOf(guardUuids), expiresAtTick));
    }

    /**
     * The box is 64 wide and 12 high around the source watcher. Because it runs once per watcher,
     * NPCs inside both watchers' boxes are alerted twice per refresh.
     */
    private static void alertNearbyGuardDuty(class_3218 world, class_3222 player, AbstractKingdomNpcEntity source, String castleId, long expiresAtTick) {
        class_238 box = class_238.method_30048(source.method_19538(), REINFORCEMENT_RANGE * 2.0D, 12.0D, REINFORCEMENT_RANGE * 2.0D);
        for (AbstractKingdomNpcEntity npc : world.method_8390(
                AbstractKingdomNpcEntity.class,
                box,
                candidate -> candidate.method_5805()
                        && castleId.equals(candidate.got$getCastle())
                        && candidate.getNpcRole().isGuardDuty()
        )) {
            npc.alertAgainst(player, expiresAtTick);
        }
    }

    /**
     * Gate watchers of the same castle within a 28-wide, 8-high box are sorted by distance to the
     * anchor and at most two are kept. The anchor itself, if it passes the filter, sorts first at
     * distance zero.
     */
    private static List<AbstractKingdomGuardNpcEntity> findGateWatcherPair(class_3218 world, AbstractKingdomGuardNpcEntity anchor, String castleId) {
        class_238 box = class_238.method_30048(anchor.method_19538(), GATE_PAIR_RANGE * 2.0D, 8.0D, GATE_PAIR_RANGE * 2.0D);
        List<AbstractKingdomGuardNpcEntity> watchers = world.method_8390(
                AbstractKingdomGuardNpcEntity.class,
                box,
                guard -> guard.method_5805()
                        && castleId.equals(guard.got$getCastle())
                        && guard.getNpcRole() == KingdomNpcRole.GATE_WATCHER
        );
        watchers.sort((first, second) -> Double.compare(first.method_5858(anchor), second.method_5858(anchor)));
        return watchers.stream().limit(2L).toList();
    }

    /**
     * UUIDs that no longer resolve, fail method_5805, changed castle or lost the GATE_WATCHER role
     * are left out, so the result can be shorter than the input or empty.
     */
    private static List<AbstractKingdomGuardNpcEntity> resolveGateWatchers(class_3218 world, List<UUID> guardUuids, String castleId) {
        List<AbstractKingdomGuardNpcEntity> watchers = new ArrayList<>();
        for (UUID guardUuid : guardUuids) {
            class_1297 entity = world.method_14190(guardUuid);
            if (entity instanceof AbstractKingdomGuardNpcEntity guard
                    && guard.method_5805()
                    && castleId.equals(guard.got$getCastle())
                    && guard.getNpcRole() == KingdomNpcRole.GATE_WATCHER) {
                watchers.add(guard);
            }
        }
        return watchers;
    }

    private static void pushPlayerAway(class_3222 player, class_2338 bannerPos, List<AbstractKingdomGuardNpcEntity> watchers) {
        // The point to avoid is the mean of the banner centre and all watcher positions, the sum
        // divided by watchers.size() + 1. With the banner at x=0, one watcher at x=4 and the
        // player at x=5, the average is x=2, so the push is +0.08 along x.
        class_243 avoid = class_243.method_24953(bannerPos);
        for (AbstractKingdomGuardNpcEntity watcher : watchers) {
            avoid = avoid.method_1019(watcher.method_19538());
        }
        avoid = avoid.method_1021(1.0D / (watchers.size() + 1));

        class_243 away = player.method_19538().method_1020(avoid);
        class_243 horizontal = new class_243(away.field_1352, 0.0D, away.field_1350);
        // When the player stands almost straight above or below that point, the horizontal
        // direction is near zero and cannot be normalised, so +x is used instead.
        if (horizontal.method_1027() < 0.0001D) {
            horizontal = new class_243(1.0D, 0.0D, 0.0D);
        }
        class_243 push = horizontal.method_1029().method_1021(0.08D);
        // Only horizontal motion is added, and field_6037 is set after the push.
        player.method_5762(push.field_1352, 0.0D, push.field_1350);
        player.field_6037 = true;
    }

    /**
     * Returns the smallest method_5858 value to any recorded watcher that resolves and passes
     * method_5805, or 0.0 when none does.
     */
    private static double nearestGateWatcherDistanceSquared(class_3218 world, class_3222 player, List<UUID> gateWatcherUuids) {
        double best = Double.MAX_VALUE;
        for (UUID guardUuid : gateWatcherUuids) {
            class_1297 entity = world.method_14190(guardUuid);
            if (entity instanceof AbstractKingdomGuardNpcEntity guard && guard.method_5805()) {
                best = Math.min(best, player.method_5858(guard));
            }
        }
        return best == Double.MAX_VALUE ? 0.0D : best;
    }

    private static double nearestGuardDutyDistanceSquared(class_3218 world, class_3222 player, String castleId) {
        // The box is 96 wide and 32 high around the player, larger than the reinforcement box, so
        // guards that reinforcement would reach are still measured.
        class_238 box = class_238.method_30048(player.method_19538(), REINFORCEMENT_RANGE * 3.0D, 32.0D, REINFORCEMENT_RANGE * 3.0D);
        double best = Double.MAX_VALUE;
        for (AbstractKingdomNpcEntity npc : world.method_8390(
                AbstractKingdomNpcEntity.class,
                box,
                candidate -> candidate.method_5805()
                        && castleId.equals(candidate.got$getCastle())
                        && candidate.getNpcRole().isGuardDuty()
        )) {
            best = Math.min(best, player.method_5858(npc));
        }
        return best == Double.MAX_VALUE ? 0.0D : best;
    }

    private static boolean isNeutralOrAbove(class_3222 player, CastleInstance castle) {
        String kingdomId = castle.getOwnerKingdomId();
        if (kingdomId.isBlank()) {
            return true;
        }
        int relation = ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile().getRelation(kingdomId);
        // Comparing ordinals depends on KingdomRelationTier listing its tiers in rising order;
        // every tier declared at or after NEUTRAL counts as allowed.
        return KingdomRelationTier.fromValue(relation).ordinal() >= KingdomRelationTier.NEUTRAL.ordinal();
    }

    private static boolean hasTemporaryPass(class_3218 world, class_3222 player, String castleId) {
        Long expiresAtTick = TEMPORARY_PASSES.get(passKey(player, castleId));
        // Expiry is checked against the current tick here, so a pass stops counting at its tick
        // even before the periodic sweep removes it.
        return expiresAtTick != null && expiresAtTick > world.method_8510();
    }

    private static String passKey(class_3222 player, String castleId) {
        // This "playerUuid|" key form is what the disconnect handler's prefix match depends on.
        return player.method_5667() + "|" + castleId;
    }

    private static boolean hasItemCount(class_3222 player, class_1792 item, int requiredCount) {
        // Returns true at once when method_7337() is true. Otherwise it sums stack counts of
        // matching slots and returns as soon as the total reaches requiredCount.
        if (player.method_7337()) {
            return true;
        }
        int count = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (player.method_31548().method_5438(slot).method_31574(item)) {
                count += player.method_31548().method_5438(slot).method_7947();
                if (count >= requiredCount) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void removeItems(class_3222 player, class_1792 item, int count) {
        // Does nothing when method_7337() is true. Otherwise it takes from matching slots in slot
        // order until count is removed; if the inventory holds fewer, it removes what is there.
        if (player.method_7337()) {
            return;
        }
        int remaining = count;
        for (int slot = 0; slot < player.method_31548().method_5439() && remaining > 0; slot++) {
            if (player.method_31548().method_5438(slot).method_31574(item)) {
                int removed = Math.min(remaining, player.method_31548().method_5438(slot).method_7947());
                player.method_31548().method_5438(slot).method_7934(removed);
                remaining -= removed;
            }
        }
    }

    private record PendingWarning(UUID guardUuid, String castleId, long startedAtTick) {
    }

    /**
     * The three distances are squared values captured when the order starts, with 0.0 meaning that
     * nothing was found at that moment.
     */
    private record WalkAwayOrder(
            String castleId,
            List<UUID> gateWatcherUuids,
            double startBannerDistance,
            double startGateDistance,
            double startGuardDistance,
            long startedAtTick
    ) {
    }

    /**
     * expiresAtTick is fixed at creation; tickHostilities refreshes the guards' alerts but never
     * this value.
     */
    private record GateHostility(String castleId, List<UUID> guardUuids, long expiresAtTick) {
    }
}
