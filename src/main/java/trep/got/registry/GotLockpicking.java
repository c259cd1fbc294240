/*
 * Runs a lockpicking flow for chest and door blocks inside castle or village claims:
 * right-clicking such a block either opens it for its placer or a player who already unlocked it,
 * or starts a timed session and sends the client a puzzle payload. The client result comes back
 * through handleResult, which breaks a lockpick or records the unlock and opens the block. A
 * nearby castle guard or structure owner who sees the attempt is queued as a witness, walks to the
 * player, and on reaching them may start a caught dialogue whose excuse roll decides between
 * nothing, a castle alarm, or a report run to a guard. Four static maps hold all of this
 * in-progress state, and one end-of-tick callback ages and advances each in turn.
 */
package trep.got.registry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.castle.CityStructureClaim;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.lockpicking.LockpickingWorldState;
import trep.got.lockpicking.PlayerLockpickingHolder;
import trep.got.network.OpenLockpickingCaughtPayload;
import trep.got.network.OpenLockpickingPayload;
import trep.got.relations.PlayerKingdomRelationsHolder;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;
import trep.got.village.VillageWorldState;

/**
 * Static-only holder; every piece of state lives in the static maps below, so behaviour is shared
 * across all worlds the server runs.
 */
public final class GotLockpicking {
    /**
     * 20 × 45 = 900 ticks; bounds lockpick sessions, queued witnesses and caught dialogues alike.
     */
    private static final long SESSION_TIMEOUT_TICKS = 20L * 45L;
    /**
     * Compared against the squared distance to the block centre, so 64.0 allows 8 blocks.
     */
    private static final double MAX_CHEST_DISTANCE_SQUARED = 64.0D;
    /**
     * Squared before use: an NPC more than 24 blocks away (576 squared) cannot notice the attempt.
     */
    private static final double WITNESS_VIEW_RANGE = 24.0D;
    /**
     * Squared to 36 when tested; a witness this close catches the player and ends the session.
     */
    private static final double WITNESS_CATCH_RANGE = 6.0D;
    /**
     * Used both as the half-width source of the search box and as the distance cap in
     * findNearestGuard.
     */
    private static final double GUARD_REPORT_RANGE = 64.0D;
    /**
     * 20 × 120 = 2400 ticks; ends an unfinished report and also sets how long raiseCastleAlarm
     * keeps NPCs alerted.
     */
    private static final long REPORT_TIMEOUT_TICKS = 20L * 120L;
    /**
     * While a report has no live guard, a new guard search runs at most once every 20 ticks rather
     * than every tick.
     */
    private static final long REPORT_GUARD_SCAN_INTERVAL_TICKS = 20L;
    /**
     * Threshold on the dot of two normalised vectors; if both are unit length, 0.35 admits
     * directions within roughly 69 degrees of the witness's look vector.
     */
    private static final double MIN_WITNESS_DOT = 0.35D;

    /**
     * Keyed by player UUID; at most one open lockpick session per player, a new attempt replaces
     * the old one.
     */
    private static final Map<UUID, PendingLockpickSession> PENDING_SESSIONS = new LinkedHashMap<>();
    /**
     * Keyed by player UUID; a witness entry is only meaningful while a session for the same player
     * and block exists, and tickWitnesses drops it otherwise.
     */
    private static final Map<UUID, PendingWitness> PENDING_WITNESSES = new LinkedHashMap<>();
    /**
     * Keyed by player UUID; holds a caught dialogue from the moment the witness forces it open
     * until an excuse arrives or it times out.
     */
    private static final Map<UUID, PendingCaughtDialogue> PENDING_DIALOGUES = new LinkedHashMap<>();
    /**
     * Keyed by the reporting NPC's UUID, not the player's, so one NPC carries at most one report
     * and disconnect cleanup must scan values.
     */
    private static final Map<UUID, ActiveReport> ACTIVE_REPORTS = new LinkedHashMap<>();

    private GotLockpicking() {
    }

    /**
     * Must run once at mod setup; without it no block use, tick aging or disconnect cleanup
     * happens.
     */
    public static void initialize() {
        UseBlockCallback.EVENT.register(GotLockpicking::handleLockedBlockUse);
        ServerTickEvents.END_SERVER_TICK.register(GotLockpicking::tickSessions);
        // A disconnect drops every session, witness and dialogue for the player and any report
        // about them, so nothing acts on an absent player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID playerUuid = handler.field_14140.method_5667();
            PENDING_SESSIONS.remove(playerUuid);
            PENDING_WITNESSES.remove(playerUuid);
            PENDING_DIALOGUES.remove(playerUuid);
            ACTIVE_REPORTS.values().removeIf(report -> report.playerUuid().equals(playerUuid));
        });
        // Unlocked targets live on the player object, so they are copied onto the new player
        // instance or they would be lost.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> ((PlayerLockpickingHolder) newPlayer)
            .got$copyUnlockedLockpickTargetsFrom((PlayerLockpickingHolder) oldPlayer));
    }

    /**
     * Decision order matters: placers and players who already unlocked the block open it with no
     * lockpick, a player without a lockpick in either hand is told it is locked, and only then is
     * a session started and the puzzle sent.
     */
    private static class_1269 handleLockedBlockUse(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
        // Only acts when method_8608() is false and both the player and world are the server-side
        // types; everything else returns field_5811 untouched.
        if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !(world instanceof class_3218 serverWorld)) {
            return class_1269.field_5811;
        }
        if (player.method_7325()) {
            return class_1269.field_5811;
        }

        // A door hit on its upper half is mapped to the lower half so ownership, unlock keys and
        // the puzzle setup are shared by both halves.
        class_2338 pos = normalizeTargetPos(world, hitResult.method_17777());
        class_2680 state = world.method_8320(pos);
        // Blocks outside any castle or village claim, or of other types, are left to normal
        // handling.
        if (!isLockpickableTarget(state) || !isInCastleOrVillageClaim(serverWorld, pos)) {
            return class_1269.field_5811;
        }

        if (isPlacedTargetOwner(serverPlayer, serverWorld, pos)) {
            openLockpickableTarget(serverPlayer, serverWorld, pos);
            return class_1269.field_5812;
        }

        if (hasUnlockedTarget(serverPlayer, serverWorld, pos)) {
            openLockpickableTarget(serverPlayer, serverWorld, pos);
            return class_1269.field_5812;
        }

        class_1268 lockpickHand = findHeldLockpickHand(serverPlayer, hand);
        if (lockpickHand == null) {
            serverPlayer.method_7353(class_2561.method_43470("Locked").method_27692(class_124.field_1061), true);
            // Returns a different constant than the pass-through cases, after showing "Locked" on
            // the action bar.
            return class_1269.field_5814;
        }

        // The setup is fetched or created before the session starts, so the same block always
        // offers the same lock count, speed, difficulty and seed.
        LockpickingWorldState.LockpickSetup setup = getOrCreateSetup(serverWorld, pos);
        PENDING_SESSIONS.put(serverPlayer.method_5667(), new PendingLockpickSession(pos.method_10062(), lockpickHand, serverWorld.method_8510()));
        // Runs after the session is stored; any witness entry is tied to this block position and
        // to the session staying open.
        scheduleWitnessIfSeen(serverPlayer, serverWorld, pos);
        ServerPlayNetworking.send(serverPlayer, new OpenLockpickingPayload(
            pos.method_10062(),
            setup.lockCount(),
            setup.speedMultiplier(),
            setup.difficultyId(),
            setup.seed()
        ));
        return class_1269.field_5812;
    }

    /**
     * Entry point for the client's puzzle outcome. The session and witness entries are removed
     * before any check, so even a mismatched or stale result ends the attempt; a result for
     * another block, an expired session (over 900 ticks) or a player outside a server world does
     * nothing.
     */
    public static void handleResult(class_3222 player, class_2338 chestPos, boolean success) {
        PendingLockpickSession session = PENDING_SESSIONS.remove(player.method_5667());
        PENDING_WITNESSES.remove(player.method_5667());
        if (session == null || !session.chestPos().equals(chestPos)) {
            return;
        }
        if (!(player.method_37908() instanceof class_3218 world)) {
            return;
        }
        if (world.method_8510() - session.startedAtTick() > SESSION_TIMEOUT_TICKS) {
            return;
        }

        // A failure breaks one lockpick from the hand recorded when the session began, falling
        // back to other places in consumeLockpick, with no distance recheck.
        if (!success) {
            consumeLockpick(player, session.hand());
            player.method_7353(class_2561.method_43470("The lockpick snapped.").method_27692(class_124.field_1061), true);
            return;
        }

        // Success is rechecked against the current inventory and position, since the player may
        // have dropped the pick or walked away during the puzzle.
        if (!hasLockpick(player)) {
            player.method_7353(class_2561.method_43470("You need a lockpick to finish opening this lock.").method_27692(class_124.field_1061), true);
            return;
        }
        if (!canStillUseTarget(player, world, chestPos)) {
            player.method_7353(class_2561.method_43470("You are too far from the lock.").method_27692(class_124.field_1061), true);
            return;
        }

        // Unlock is recorded before opening, so later uses skip the puzzle via hasUnlockedTarget.
        unlockTarget(player, world, chestPos);
        openLockpickableTarget(player, world, chestPos);
    }

    /**
     * Removes sessions whose player has gone or that are over 900 ticks old, together with their
     * witness entries, then advances witnesses, dialogues and reports in that order.
     */
    private static void tickSessions(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingLockpickSession>> sessionIterator = PENDING_SESSIONS.entrySet().iterator();
        while (sessionIterator.hasNext()) {
            Map.Entry<UUID, PendingLockpickSession> entry = sessionIterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || !(player.method_37908() instanceof class_3218 world)) {
                sessionIterator.remove();
                PENDING_WITNESSES.remove(entry.getKey());
                continue;
            }
            if (world.method_8510() - entry.getValue().startedAtTick() > SESSION_TIMEOUT_TICKS) {
                sessionIterator.remove();
                PENDING_WITNESSES.remove(entry.getKey());
            }
        }

        // Runs after session cleanup so a witness whose session just expired sees no session and
        // is dropped this same tick.
        tickWitnesses(server);
        tickCaughtDialogues(server);
        tickReports(server);
    }

    /**
     * Clears any earlier witness for the player first, so a failed sighting on a new attempt does
     * not leave an old witness chasing them.
     */
    private static void scheduleWitnessIfSeen(class_3222 player, class_3218 world, class_2338 pos) {
        PENDING_WITNESSES.remove(player.method_5667());
        WitnessContext context = findWitnessContext(player, world, pos);
        if (context == null) {
            return;
        }

        // Stores the witness NPC's UUID and castle so tickWitnesses can look it up again each
        // tick.
        PENDING_WITNESSES.put(player.method_5667(), new PendingWitness(context.owner().method_5667(), context.castleId(), pos.method_10062(), world.method_8510()));
    }

    /**
     * Only castle claims produce witnesses; village claims return null. The nearest eligible guard
     * wins; otherwise the owner NPC of the city structure containing the block may witness,
     * provided it can see the player.
     */
    private static WitnessContext findWitnessContext(class_3222 player, class_3218 world, class_2338 pos) {
        CastleInstance castle = CastleWorldState.get(world).findClaimAt(pos);
        if (castle == null) {
            return null;
        }

        AbstractKingdomNpcEntity guard = findGuardWitness(world, castle, player, pos);
        if (guard != null) {
            return new WitnessContext(guard, castle.getId());
        }

        CityStructureClaim structureClaim = findCityStructureClaim(castle, pos);
        // A blank owner profile id means the structure has no owner to look for.
        if (structureClaim == null || structureClaim.ownerProfileId().isBlank()) {
            return null;
        }

        AbstractKingdomNpcEntity owner = findStructureOwner(world, castle, structureClaim.ownerProfileId(), pos);
        if (owner == null || !canWitnessLockpicking(owner, player)) {
            return null;
        }
        return new WitnessContext(owner, castle.getId());
    }

    /**
     * Searches a box centred on the block with sizes 48, 16 and 48 for living guard-duty NPCs of
     * this castle, keeps those that pass canWitnessLockpicking, and returns the one with the
     * smallest method_5858 distance to the player, or null.
     */
    private static AbstractKingdomNpcEntity findGuardWitness(class_3218 world, CastleInstance castle, class_3222 player, class_2338 pos) {
        class_238 searchBox = class_238.method_30048(class_243.method_24953(pos), 48.0D, 16.0D, 48.0D);
        AbstractKingdomNpcEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (AbstractKingdomNpcEntity npc : world.method_8390(AbstractKingdomNpcEntity.class, searchBox, candidate ->
            candidate.method_5805()
                && castle.getId().equals(candidate.got$getCastle())
                && candidate.getNpcRole().isGuardDuty())) {
            if (!canWitnessLockpicking(npc, player)) {
                continue;
            }
            double distance = npc.method_5858(player);
            if (distance < bestDistance) {
                best = npc;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Returns the first claim in list order whose footprint contains the block; overlapping
     * footprints resolve to the earlier one.
     */
    private static CityStructureClaim findCityStructureClaim(CastleInstance castle, class_2338 pos) {
        for (CityStructureClaim claim : castle.getCityStructureClaims()) {
            if (contains(claim, pos)) {
                return claim;
            }
        }
        return null;
    }

    /**
     * Inclusive on both ends of each axis, so a block on the footprint's edge counts as inside.
     */
    private static boolean contains(CityStructureClaim claim, class_2338 pos) {
        return pos.method_10263() >= claim.footprint().method_35415()
            && pos.method_10263() <= claim.footprint().method_35418()
            && pos.method_10264() >= claim.footprint().method_35416()
            && pos.method_10264() <= claim.footprint().method_35419()
            && pos.method_10260() >= claim.footprint().method_35417()
            && pos.method_10260() <= claim.footprint().method_35420();
    }

    /**
     * Returns the first living NPC of this castle whose castle NPC id matches the profile id and
     * whose role is neither guard duty nor LORD; it is not necessarily the nearest one.
     */
    private static AbstractKingdomNpcEntity findStructureOwner(class_3218 world, CastleInstance castle, String ownerProfileId, class_2338 pos) {
        class_238 searchBox = class_238.method_30048(class_243.method_24953(pos), 64.0D, 48.0D, 64.0D);
        for (AbstractKingdomNpcEntity npc : world.method_8390(AbstractKingdomNpcEntity.class, searchBox, candidate ->
            candidate.method_5805()
                && castle.getId().equals(candidate.got$getCastle())
                && ownerProfileId.equals(candidate.getCastleNpcId()))) {
            KingdomNpcRole role = npc.getNpcRole();
            if (!role.isGuardDuty() && role != KingdomNpcRole.LORD) {
                return npc;
            }
        }
        return null;
    }

    /**
     * Seeing requires being within 24 blocks, passing method_6057 toward the player, and facing
     * them.
     */
    private static boolean canWitnessLockpicking(AbstractKingdomNpcEntity owner, class_3222 player) {
        if (owner.method_5858(player) > WITNESS_VIEW_RANGE * WITNESS_VIEW_RANGE || !owner.method_6057(player)) {
            return false;
        }
        class_243 toPlayer = player.method_33571().method_1020(owner.method_33571());
        // When the two eye positions almost coincide, the vector cannot be normalised usefully, so
        // such closeness counts as seen.
        if (toPlayer.method_1027() < 0.0001D) {
            return true;
        }
        // The witness must be roughly facing the player.
        double dot = owner.method_5828(1.0F).method_1029().method_1026(toPlayer.method_1029());
        return dot >= MIN_WITNESS_DOT;
    }

    /**
     * Each tick, a witness either expires, is dropped when its session or NPC is gone, catches a
     * player within 6 blocks, or keeps walking toward and looking at the player.
     */
    private static void tickWitnesses(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingWitness>> iterator = PENDING_WITNESSES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingWitness> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            PendingLockpickSession session = PENDING_SESSIONS.get(entry.getKey());
            if (player == null || session == null || !(player.method_37908() instanceof class_3218 world)) {
                iterator.remove();
                continue;
            }

            PendingWitness witness = entry.getValue();
            // A different block in the session means the player started a new attempt elsewhere,
            // so this witness no longer applies.
            if (world.method_8510() - witness.startedAtTick() > SESSION_TIMEOUT_TICKS
                || !session.chestPos().equals(witness.chestPos())) {
                iterator.remove();
                continue;
            }

            class_1297 entity = world.method_14190(witness.ownerUuid());
            // The NPC must be found in the player's current world, alive, and still assigned to
            // the same castle.
            if (!(entity instanceof AbstractKingdomNpcEntity owner) || !owner.method_5805() || !owner.got$getCastle().equals(witness.castleId())) {
                iterator.remove();
                continue;
            }

            // Example: at 5 blocks the squared distance is 25, under 36, so the player is caught;
            // at 7 blocks it is 49 and the chase continues.
            if (owner.method_5858(player) <= WITNESS_CATCH_RANGE * WITNESS_CATCH_RANGE) {
                // Removing the session means a puzzle result arriving later finds nothing and has
                // no effect.
                PENDING_SESSIONS.remove(entry.getKey());
                iterator.remove();
                CastleInstance castle = CastleWorldState.get(world).get(witness.castleId());
                if (castle != null) {
                    GotPlayerKingdomActions.recordLockpickingCaught(player, castle.getOwnerKingdomId());
                }
                // The caught dialogue is tracked and the client screen opened only if the NPC
                // accepts the forced dialogue; the catch is recorded either way.
                if (owner.forceBeginDialogue(player)) {
                    PENDING_DIALOGUES.put(entry.getKey(), new PendingCaughtDialogue(owner.method_5667(), witness.castleId(), world.method_8510()));
                    ServerPlayNetworking.send(player, new OpenLockpickingCaughtPayload(owner.method_5628()));
                }
                continue;
            }

            // Speed 1.08 is passed to method_6335 while the witness closes in.
            owner.method_5942().method_6335(player, 1.08D);
            owner.method_5988().method_35111(player);
        }
    }

    /**
     * A dialogue left unanswered for over 900 ticks is ended on the NPC and dropped, with no alarm
     * or relation penalty.
     */
    private static void tickCaughtDialogues(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingCaughtDialogue>> iterator = PENDING_DIALOGUES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingCaughtDialogue> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || !(player.method_37908() instanceof class_3218 world)) {
                iterator.remove();
                continue;
            }
            if (world.method_8510() - entry.getValue().startedAtTick() > SESSION_TIMEOUT_TICKS) {
                endCaughtDialogue(world, player, entry.getValue());
                iterator.remove();
            }
        }
    }

    /**
     * Excuse handler for the caught dialogue. The entity id sent by the client must match the
     * stored witness, which must still be alive; an unknown option id returns early and leaves the
     * dialogue open.
     */
    public static void handleExcuse(class_3222 player, int ownerEntityId, String optionId) {
        PendingCaughtDialogue dialogue = PENDING_DIALOGUES.get(player.method_5667());
        if (dialogue == null || !(player.method_37908() instanceof class_3218 world)) {
            return;
        }

        class_1297 entity = world.method_14190(dialogue.ownerUuid());
        if (!(entity instanceof AbstractKingdomNpcEntity owner) || owner.method_5628() != ownerEntityId || !owner.method_5805()) {
            return;
        }

        // "escape" is accepted but gives a 0 percent chance, so it always falls through to the
        // failure branch.
        boolean escaped = "escape".equals(optionId);
        ExcuseOption option = escaped ? null : ExcuseOption.byId(optionId);
        if (!escaped && option == null) {
            return;
        }

        PENDING_DIALOGUES.remove(player.method_5667());
        endCaughtDialogue(world, player, dialogue);

        // Chance is 10 plus skill points divided by 5 with integer division, capped at 95.
        // Example: 100 points gives 30; 7 points gives 11; 425 or more gives 95.
        int chancePercent = escaped ? 0 : Math.min(95, 10 + skillPoints(player, option.skill()) / 5);
        boolean success = !escaped && world.field_9229.method_43048(100) < chancePercent;
        if (success) {
            // A believed excuse also grants one LUCK skill point, whichever skill the option used.
            SkillExperienceService.addPoints(player, SkillAttributeType.LUCK, 1);
            player.method_7353(class_2561.method_43470("They believe you.").method_27692(class_124.field_1060), true);
            return;
        }

        // A guard who is not convinced raises the alarm at once; any other NPC has to go and
        // report first.
        if (owner.getNpcRole().isGuardDuty()) {
            CastleInstance castle = CastleWorldState.get(world).get(dialogue.castleId());
            if (castle != null) {
                raiseCastleAlarm(world, castle, player);
            }
            return;
        }

        startReportToGuard(world, player, owner, dialogue.castleId());
        player.method_7353(class_2561.method_43470("They run to find a guard.").method_27692(class_124.field_1061), true);
    }

    /**
     * True while the given entity is carrying an active report about this player; a linear scan
     * over all reports, with null arguments giving false.
     */
    public static boolean isLockpickingReportLocked(class_3222 player, class_1297 entity) {
        if (player == null || entity == null) {
            return false;
        }
        for (ActiveReport report : ACTIVE_REPORTS.values()) {
            if (report.playerUuid().equals(player.method_5667()) && report.ownerUuid().equals(entity.method_5667())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the NPC's side of the dialogue only if the entity can still be found in this world.
     */
    private static void endCaughtDialogue(class_3218 world, class_3222 player, PendingCaughtDialogue dialogue) {
        class_1297 entity = world.method_14190(dialogue.ownerUuid());
        if (entity instanceof AbstractKingdomNpcEntity owner) {
            owner.endDialogue(player.method_5667());
        }
    }

    /**
     * Reads the player's current points for the skill through the holder interface the player is
     * cast to.
     */
    private static int skillPoints(class_3222 player, SkillAttributeType type) {
        return ((PlayerSkillHolder) player).got$getSkillProfile().get(type).getPoints();
    }

    /**
     * Starts an errand where the NPC runs to the nearest guard within 64 blocks, or to the castle
     * banner if none is found. lastGuardScanTick is 0, so with no guard the first report tick
     * rescans at once.
     */
    private static void startReportToGuard(class_3218 world, class_3222 player, AbstractKingdomNpcEntity owner, String castleId) {
        CastleInstance castle = CastleWorldState.get(world).get(castleId);
        if (castle == null) {
            return;
        }
        AbstractKingdomNpcEntity guard = findNearestGuard(world, castle, owner.method_19538(), GUARD_REPORT_RANGE);
        UUID guardUuid = guard == null ? null : guard.method_5667();
        // Keyed by the reporting NPC, so a second report by the same NPC replaces the first.
        ACTIVE_REPORTS.put(owner.method_5667(), new ActiveReport(
            player.method_5667(),
            owner.method_5667(),
            guardUuid,
            castleId,
            world.method_8510(),
            0L
        ));
        if (guard != null) {
            owner.method_5942().method_6335(guard, 1.15D);
        } else {
            class_2338 bannerPos = castle.getBannerPos();
            // Adds 0.5 on x and z to aim at the banner block's centre.
            owner.method_5942().method_6337(bannerPos.method_10263() + 0.5D, bannerPos.method_10264(), bannerPos.method_10260() + 0.5D, 1.08D);
        }
    }

    /**
     * Each tick a report is dropped when its player, castle or NPC is gone or after 2400 ticks,
     * raises the alarm once the NPC is within 6 blocks of a guard, and otherwise keeps the NPC
     * moving.
     */
    private static void tickReports(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ActiveReport>> iterator = ACTIVE_REPORTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveReport> entry = iterator.next();
            ActiveReport report = entry.getValue();
            class_3222 player = server.method_3760().method_14602(report.playerUuid());
            if (player == null || !(player.method_37908() instanceof class_3218 world)) {
                iterator.remove();
                continue;
            }
            CastleInstance castle = CastleWorldState.get(world).get(report.castleId());
            class_1297 ownerEntity = world.method_14190(report.ownerUuid());
            if (castle == null || !(ownerEntity instanceof AbstractKingdomNpcEntity owner) || !owner.method_5805()) {
                iterator.remove();
                continue;
            }

            long now = world.method_8510();
            if (now - report.startedAtTick() > REPORT_TIMEOUT_TICKS) {
                iterator.remove();
                continue;
            }

            // The stored guard is revalidated every tick; it may have died, changed castle or left
            // guard duty.
            AbstractKingdomNpcEntity guard = resolveGuard(world, report.guardUuid(), castle);
            // Rescans are throttled to every 20 ticks and the scan tick is stored even when no
            // guard is found, so the next scan waits again.
            if (guard == null && now - report.lastGuardScanTick() >= REPORT_GUARD_SCAN_INTERVAL_TICKS) {
                guard = findNearestGuard(world, castle, owner.method_19538(), GUARD_REPORT_RANGE);
                report = report.withGuard(guard == null ? null : guard.method_5667(), now);
                entry.setValue(report);
            }
            if (guard != null) {
                // 36.0 is 6 squared, matching the catch distance used for witnesses.
                if (owner.method_5858(guard) <= 36.0D) {
                    raiseCastleAlarm(world, castle, player);
                    iterator.remove();
                    continue;
                }
                owner.method_5942().method_6335(guard, 1.15D);
                continue;
            }

            // Reached only with no usable guard, including ticks between rescans, so the NPC heads
            // for the banner meanwhile.
            class_2338 bannerPos = castle.getBannerPos();
            owner.method_5942().method_6337(bannerPos.method_10263() + 0.5D, bannerPos.method_10264(), bannerPos.method_10260() + 0.5D, 1.08D);
        }
    }

    /**
     * Returns null for a missing UUID or any guard that is dead, in another castle or no longer on
     * guard duty.
     */
    private static AbstractKingdomNpcEntity resolveGuard(class_3218 world, UUID guardUuid, CastleInstance castle) {
        if (guardUuid == null) {
            return null;
        }
        class_1297 entity = world.method_14190(guardUuid);
        if (!(entity instanceof AbstractKingdomNpcEntity guard) || !guard.method_5805() || !castle.getId().equals(guard.got$getCastle())) {
            return null;
        }
        return guard.getNpcRole().isGuardDuty() ? guard : null;
    }

    /**
     * The box is range × 2 wide horizontally and 48 tall, then the squared distance cap trims its
     * corners. Example: range 64 gives a 128-wide box and a 4096 squared cap; a guard at (60, 0,
     * 60) from the origin is inside the box but about 85 blocks away, so it is skipped.
     */
    private static AbstractKingdomNpcEntity findNearestGuard(class_3218 world, CastleInstance castle, class_243 origin, double range) {
        class_238 searchBox = class_238.method_30048(origin, range * 2.0D, 48.0D, range * 2.0D);
        AbstractKingdomNpcEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AbstractKingdomNpcEntity npc : world.method_8390(AbstractKingdomNpcEntity.class, searchBox, candidate ->
            candidate.method_5805()
                && castle.getId().equals(candidate.got$getCastle())
                && candidate.getNpcRole().isGuardDuty())) {
            double distanceSq = npc.method_5707(origin);
            if (distanceSq < bestDistance && distanceSq <= range * range) {
                best = npc;
                bestDistance = distanceSq;
            }
        }
        return best;
    }

    /**
     * Alerts every living guard-duty or LORD NPC of the castle found in a box of 128, 64, 128
     * around the banner until 2400 ticks from now, then lowers the player's relation with the
     * owning kingdom by 10.
     */
    private static void raiseCastleAlarm(class_3218 world, CastleInstance castle, class_3222 player) {
        long expiresAtTick = world.method_8510() + REPORT_TIMEOUT_TICKS;
        class_238 searchBox = class_238.method_30048(class_243.method_24953(castle.getBannerPos()), 128.0D, 64.0D, 128.0D);
        for (AbstractKingdomNpcEntity npc : world.method_8390(AbstractKingdomNpcEntity.class, searchBox, candidate ->
            candidate.method_5805()
                && castle.getId().equals(candidate.got$getCastle()))) {
            if (npc.getNpcRole().isGuardDuty() || npc.getNpcRole() == KingdomNpcRole.LORD) {
                npc.alertAgainst(player, expiresAtTick);
            }
        }

        // A blank canonical id means the castle has no owning kingdom to track, so only the alert
        // and the message apply.
        String kingdomId = GotCastles.canonicalKingdomId(castle.getOwnerKingdomId());
        if (!kingdomId.isBlank()) {
            int updatedRelation = ((PlayerKingdomRelationsHolder) player)
                .got$getKingdomRelationsProfile()
                .addRelation(kingdomId, -10);
            // The relation change is recorded and synced to the client so the player's view
            // matches the stored profile.
            GotPlayerKingdomActions.recordRelation(player, kingdomId, updatedRelation);
            GotRelations.syncToPlayer(player);
        }
        player.method_7353(class_2561.method_43470("The castle alarm has been raised.").method_27692(class_124.field_1061), true);
    }

    /**
     * Rechecks block type, claim and the 8-block reach at result time, since the world may have
     * changed during the puzzle.
     */
    private static boolean canStillUseTarget(class_3222 player, class_3218 world, class_2338 pos) {
        return isLockpickableTarget(world.method_8320(pos))
            && isInCastleOrVillageClaim(world, pos)
            && player.method_5707(class_243.method_24953(pos)) <= MAX_CHEST_DISTANCE_SQUARED;
    }

    /**
     * Doors are passed the negation of their current field_10945 value, so each call flips that
     * state; other blocks open the screen from method_26196, with a message if it gives null.
     */
    private static void openLockpickableTarget(class_3222 player, class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26204() instanceof class_2323) {
            class_2323 door = (class_2323) state.method_26204();
            door.method_10033(player, world, state, pos, !state.method_11654(class_2323.field_10945));
            return;
        }
        class_3908 chest = state.method_26196(world, pos);
        if (chest == null) {
            player.method_7353(class_2561.method_43470("This lock cannot be opened.").method_27692(class_124.field_1061), true);
            return;
        }
        player.method_17355(chest);
    }

    /**
     * Chest-type blocks (class_2281) and door blocks (class_2323) are the only lockable kinds.
     */
    private static boolean isLockpickableTarget(class_2680 state) {
        return state.method_26204() instanceof class_2281 || state.method_26204() instanceof class_2323;
    }

    /**
     * Records a player as owner of a lockable block placed inside a claim, at the normalised
     * position so a door's owner sits on its lower half; non-player placers are ignored.
     */
    public static void trackPlacedLockpickableOwner(class_1937 world, class_2338 pos, class_1309 placer) {
        if (!(world instanceof class_3218 serverWorld) || !(placer instanceof class_1657 player)) {
            return;
        }
        class_2338 targetPos = normalizeTargetPos(world, pos);
        class_2680 targetState = world.method_8320(targetPos);
        if (!isLockpickableTarget(targetState) || !isInCastleOrVillageClaim(serverWorld, targetPos)) {
            return;
        }
        LockpickingWorldState state = LockpickingWorldState.get(serverWorld);
        state.setOwnerUuid(targetPos, player.method_5667());
    }

    /**
     * Clears ownership only when a lockable block becomes a different block; a state change within
     * the same block keeps the owner.
     */
    public static void clearPlacedLockpickableOwner(class_1937 world, class_2338 pos, class_2680 oldState, class_2680 newState) {
        if (!(world instanceof class_3218 serverWorld)) {
            return;
        }
        if (!isLockpickableTarget(oldState) || oldState.method_27852(newState.method_26204())) {
            return;
        }
        LockpickingWorldState state = LockpickingWorldState.get(serverWorld);
        // For a door on the field_12609 half, the lower position is used, matching where
        // trackPlacedLockpickableOwner stored it.
        class_2338 targetPos = oldState.method_26204() instanceof class_2323 && oldState.method_28498(class_2323.field_10946) && oldState.method_11654(class_2323.field_10946) == class_2756.field_12609
            ? pos.method_10074()
            : pos;
        state.clearOwnerUuid(targetPos);
        if (oldState.method_26204() instanceof class_2323) {
            // For doors the position above is also cleared, so an entry left on either half is
            // removed.
            state.clearOwnerUuid(targetPos.method_10084());
        }
    }

    /**
     * Steps down one block only when the clicked door is on the field_12609 half and a door is
     * really below; otherwise the clicked position stands.
     */
    private static class_2338 normalizeTargetPos(class_1937 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (state.method_26204() instanceof class_2323 && state.method_28498(class_2323.field_10946) && state.method_11654(class_2323.field_10946) == class_2756.field_12609) {
            class_2338 lowerPos = pos.method_10074();
            class_2680 lowerState = world.method_8320(lowerPos);
            if (lowerState.method_26204() instanceof class_2323) {
                return lowerPos;
            }
        }
        return pos;
    }


    private static boolean isInCastleOrVillageClaim(class_3218 world, class_2338 pos) {
        return CastleWorldState.get(world).findClaimAt(pos) != null
            || VillageWorldState.get(world).findClaimAt(pos) != null;
    }

    /**
     * Builds a per-world key from method_27983().method_29177(), a colon and pos.method_10063(),
     * so the same coordinates in different worlds unlock separately.
     */
    private static String targetKey(class_3218 world, class_2338 pos) {
        return world.method_27983().method_29177() + ":" + pos.method_10063();
    }

    /**
     * Checks the block and, for a paired chest, its partner, so unlocking either half of a double
     * chest opens both.
     */
    private static boolean hasUnlockedTarget(class_3222 player, class_3218 world, class_2338 pos) {
        PlayerLockpickingHolder holder = (PlayerLockpickingHolder) player;
        if (holder.got$hasUnlockedLockpickTarget(targetKey(world, pos))) {
            return true;
        }
        class_2338 pairedChestPos = findPairedChestPos(world, pos);
        return pairedChestPos != null && holder.got$hasUnlockedLockpickTarget(targetKey(world, pairedChestPos));
    }

    /**
     * Ownership of either half of a paired chest counts, so a placer owns the whole double chest
     * even if only one half was recorded.
     */
    private static boolean isPlacedTargetOwner(class_3222 player, class_3218 world, class_2338 pos) {
        LockpickingWorldState state = LockpickingWorldState.get(world);
        if (player.method_5667().equals(state.getOwnerUuid(pos))) {
            return true;
        }
        class_2338 pairedChestPos = findPairedChestPos(world, pos);
        return pairedChestPos != null && player.method_5667().equals(state.getOwnerUuid(pairedChestPos));
    }

    /**
     * Stores keys for both halves of a paired chest so later clicks on either half skip the
     * puzzle.
     */
    private static void unlockTarget(class_3222 player, class_3218 world, class_2338 pos) {
        PlayerLockpickingHolder holder = (PlayerLockpickingHolder) player;
        holder.got$unlockLockpickTarget(targetKey(world, pos));
        class_2338 pairedChestPos = findPairedChestPos(world, pos);
        if (pairedChestPos != null) {
            holder.got$unlockLockpickTarget(targetKey(world, pairedChestPos));
        }
    }

    /**
     * Lookup order: this block's setup, then the paired half's setup copied onto this block, then
     * a new random one stored on both halves, so the two halves always present the same puzzle.
     */
    private static LockpickingWorldState.LockpickSetup getOrCreateSetup(class_3218 world, class_2338 pos) {
        LockpickingWorldState state = LockpickingWorldState.get(world);
        LockpickingWorldState.LockpickSetup setup = state.get(pos);
        if (setup != null) {
            return setup;
        }

        class_2338 pairedChestPos = findPairedChestPos(world, pos);
        if (pairedChestPos != null) {
            setup = state.get(pairedChestPos);
            if (setup != null) {
                state.put(pos, setup);
                return setup;
            }
        }

        // If method_43048(4) yields 0 to 3, lock counts run from 3 to 6.
        int lockCount = 3 + world.field_9229.method_43048(4);
        String difficultyId = difficultyForLockCount(lockCount);
        // Speed multiplier spans 1.0 up to 1.25 when method_43057 returns a fraction in [0, 1).
        float speedMultiplier = 1.0F + world.field_9229.method_43057() * 0.25F;
        setup = new LockpickingWorldState.LockpickSetup(lockCount, speedMultiplier, difficultyId, world.field_9229.method_43055());
        state.put(pos, setup);
        if (pairedChestPos != null) {
            state.put(pairedChestPos, setup);
        }
        return setup;
    }

    /**
     * 3 or fewer locks is easy, 6 or more hard, 4 or 5 medium.
     */
    private static String difficultyForLockCount(int lockCount) {
        if (lockCount <= 3) {
            return "easy";
        }
        return lockCount >= 6 ? "hard" : "medium";
    }

    /**
     * Returns the other half of a double chest or null. A block without field_10770, or with the
     * field_12569 value, has no partner; the neighbour in the method_9758 direction must be the
     * same block carrying the method_11824 counterpart value.
     */
    private static class_2338 findPairedChestPos(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (!(state.method_26204() instanceof class_2281) || !state.method_28498(class_2281.field_10770)) {
            return null;
        }

        class_2745 type = state.method_11654(class_2281.field_10770);
        if (type == class_2745.field_12569) {
            return null;
        }

        class_2338 adjacentPos = pos.method_10093(class_2281.method_9758(state));
        class_2680 adjacentState = world.method_8320(adjacentPos);
        if (adjacentState.method_27852(state.method_26204())
            && adjacentState.method_28498(class_2281.field_10770)
            && adjacentState.method_11654(class_2281.field_10770) == type.method_11824()) {
            return adjacentPos;
        }
        return null;
    }

    /**
     * Prefers the hand that triggered the use, then the other hand; inventory slots are not
     * considered, so a lockpick must be held to start.
     */
    private static class_1268 findHeldLockpickHand(class_3222 player, class_1268 preferredHand) {
        if (player.method_5998(preferredHand).method_31574(GotItems.LOCKPICK)) {
            return preferredHand;
        }
        class_1268 otherHand = preferredHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        return player.method_5998(otherHand).method_31574(GotItems.LOCKPICK) ? otherHand : null;
    }

    /**
     * method_7337 players pass without any pick; others need one in either hand or anywhere in the
     * inventory.
     */
    private static boolean hasLockpick(class_3222 player) {
        return player.method_7337()
            || player.method_6047().method_31574(GotItems.LOCKPICK)
            || player.method_6079().method_31574(GotItems.LOCKPICK)
            || findLockpickSlot(player) >= 0;
    }

    /**
     * Removes one lockpick, searching the session hand first, then the other hand, then the first
     * inventory slot holding one; method_7337 players lose nothing and no pick found means no
     * change.
     */
    private static void consumeLockpick(class_3222 player, class_1268 preferredHand) {
        if (player.method_7337()) {
            return;
        }

        class_1799 preferredStack = player.method_5998(preferredHand);
        if (preferredStack.method_31574(GotItems.LOCKPICK)) {
            preferredStack.method_7934(1);
            return;
        }

        class_1268 fallbackHand = preferredHand == class_1268.field_5808 ? class_1268.field_5810 : class_1268.field_5808;
        class_1799 fallbackStack = player.method_5998(fallbackHand);
        if (fallbackStack.method_31574(GotItems.LOCKPICK)) {
            fallbackStack.method_7934(1);
            return;
        }

        int slot = findLockpickSlot(player);
        if (slot >= 0) {
            player.method_31548().method_5438(slot).method_7934(1);
        }
    }

    /**
     * Returns the lowest slot index holding a lockpick, or -1 when none does.
     */
    private static int findLockpickSlot(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (player.method_31548().method_5438(slot).method_31574(GotItems.LOCKPICK)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * chestPos is the normalised target, also used for doors; startedAtTick is world time at the
     * click.
     */
    private record PendingLockpickSession(class_2338 chestPos, class_1268 hand, long startedAtTick) {
    }

    /**
     * ownerUuid is the witnessing NPC, guard or structure owner; chestPos ties the witness to one
     * session's block.
     */
    private record PendingWitness(UUID ownerUuid, String castleId, class_2338 chestPos, long startedAtTick) {
    }

    private record PendingCaughtDialogue(UUID ownerUuid, String castleId, long startedAtTick) {
    }

    /**
     * Reporting errand; guardUuid may be null while no guard is known, and lastGuardScanTick
     * throttles rescans.
     */
    private record ActiveReport(
        UUID playerUuid,
        UUID ownerUuid,
        UUID guardUuid,
        String castleId,
        long startedAtTick,
        long lastGuardScanTick
    ) {
        /**
         * Keeps the original startedAtTick so rescans never extend the 2400-tick report timeout.
         */
        private ActiveReport withGuard(UUID guardUuid, long lastGuardScanTick) {
            return new ActiveReport(playerUuid, ownerUuid, guardUuid, castleId, startedAtTick, lastGuardScanTick);
        }
    }

    /**
     * Each excuse id maps to the skill whose points set its success chance in handleExcuse.
     */
    private enum ExcuseOption {
        LOST("lost", SkillAttributeType.CHARISMA),
        INTIMIDATE("intimidate", SkillAttributeType.INTELLIGENCE),
        LIE("lie", SkillAttributeType.LUCK);

        private final String id;
        private final SkillAttributeType skill;

        ExcuseOption(String id, SkillAttributeType skill) {
            this.id = id;
            this.skill = skill;
        }

        private SkillAttributeType skill() {
            return this.skill;
        }

        /**
         * Exact, case-sensitive match on the id; unknown ids, including "escape", give null.
         */
        private static ExcuseOption byId(String id) {
            for (ExcuseOption option : values()) {
                if (option.id.equals(id)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * Carries the chosen witness NPC and the castle id needed later to recheck and punish.
     */
    private record WitnessContext(AbstractKingdomNpcEntity owner, String castleId) {
    }
}
