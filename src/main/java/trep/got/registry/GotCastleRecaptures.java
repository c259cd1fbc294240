/*
 * Runs a per-world state machine in which the kingdom a player took a castle from may try to take
 * it back. Each server tick, `tick` first reconciles saved recapture records with castle
 * ownership. It then rebuilds the in-memory boss-bar map from the saved stages and advances each
 * record. A dormant record rolls a chance at each check interval to become incoming. An incoming
 * record counts down, and the owner must have entered the claim before it ends, or the assault
 * wave spawns. An invasion ends in a defense win once every attacker is dead, or in the castle's
 * return to its kingdom. Saved `CastleRecaptureState` records hold the durable data, while
 * `ACTIVE_CASTLE_RECAPTURES` only holds display bars and can be rebuilt from those records.
 */
package trep.got.registry;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3730;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleRaidState;
import trep.got.castle.CastleRecaptureStage;
import trep.got.castle.CastleRecaptureState;
import trep.got.castle.CastleTier;
import trep.got.castle.CastleWorldState;
import trep.got.castle.KingdomAiInvasionWorldState;
import trep.got.character.PlayerCharacterHolder;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.kingdom.Kingdom;
import trep.got.registry.castle.overlay.CastlePresetMetadata;

final class GotCastleRecaptures {
    /**
     * Boss bars keyed by castle id for every record not in DORMANT; they are not saved, and
     * `syncActiveRecaptureBossBars` recreates or drops entries each tick to match the saved
     * stages.
     */
    private static final Map<String, ActiveCastleRecapture> ACTIVE_CASTLE_RECAPTURES = new LinkedHashMap<>();

    private GotCastleRecaptures() {
    }

    /**
     * Order matters: reconciliation can create, reset or remove records before the bars are synced
     * and stages advanced, so the stage switch only sees records for castles a player still owns.
     */
    static void tick(class_3218 world) {
        CastleWorldState state = GotCastles.getWorldState(world);
        syncRecaptureStates(world, state);
        syncActiveRecaptureBossBars(state);

        // Iterates a copy because `end` and the resolve paths may remove records from the state
        // while the loop runs.
        for (CastleRecaptureState recapture : List.copyOf(state.getAllRecaptures())) {
            CastleInstance castle = state.get(recapture.getCastleId());
            // A castle that vanished, lost its player owner or is a plain player claim cannot be
            // recaptured, so its record is discarded outright.
            if (castle == null || castle.getOwnerPlayerUuid() == null || "player_claim".equals(castle.getDefinitionId())) {
                end(world, recapture.getCastleId(), false, false);
                continue;
            }
            switch (recapture.getStage()) {
                case DORMANT -> tickDormant(world, state, castle, recapture);
                case INCOMING -> tickIncoming(world, state, castle, recapture);
                case INVASION -> tickInvading(world, state, castle, recapture);
                default -> {
                }
            }
        }
    }

    /**
     * Moves a DORMANT record to INCOMING and starts the countdown; returns false without changing
     * anything if the castle is not player-owned, is a player claim, is already under another
     * invasion, or its record is in any other stage.
     */
    static boolean startIncoming(class_3218 world, CastleInstance castle, boolean manualTrigger, @Nullable Long incomingDurationTicksOverride) {
        if (world == null || castle == null || castle.getOwnerPlayerUuid() == null || "player_claim".equals(castle.getDefinitionId())) {
            return false;
        }
        if (GotCastles.findActiveInvasionForCastle(castle.getId()) != null) {
            return false;
        }

        CastleWorldState state = GotCastles.getWorldState(world);
        CastleRecaptureState recapture = state.getOrCreateRecapture(castle.getId());
        if (recapture.getStage() != CastleRecaptureStage.DORMANT) {
            return false;
        }

        AgobCastleRecaptureConfig.Settings settings = AgobCastleRecaptureConfig.load();
        Kingdom kingdom = resolveOriginalKingdom(castle);
        recapture.setPlayerUuid(castle.getOwnerPlayerUuid());
        recapture.setStage(CastleRecaptureStage.INCOMING);
        // An override is floored at 20 ticks, so an override of 5 still yields 20; without one the
        // configured duration is used.
        long incomingDurationTicks = incomingDurationTicksOverride != null
                ? Math.max(20L, incomingDurationTicksOverride)
                : settings.incomingDurationTicks();
        recapture.setIncomingEndsAtTick(world.method_8510() + incomingDurationTicks);
        recapture.setPlayerEnteredZone(false);
        recapture.clearAttackers();
        recapture.setAttackerCount(0);
        // Falls back to the raw original kingdom id when no registered kingdom resolves, so the
        // log and announcement still have an id.
        recapture.setAttackingKingdomId(kingdom != null ? kingdom.getId().toString() : originalKingdomIdFor(castle));
        // Resolving the lord name here caches it on the record, so the lord spawned later by
        // `spawnAttackers` carries the same name as the attempt log.
        recapture.setAttackingLordName(resolveRecaptureLordName(world, castle, recapture, kingdom));
        recapture.setNextCheckTick(world.method_8510() + settings.intervalTicks());
        // Saved before the log so the attacking kingdom and lord read by `appendAttemptLog` are
        // already set.
        state.method_80();
        appendAttemptLog(world, recapture, castle);

        // Creates the bar now so it is in place before the next tick's INCOMING handling.
        ACTIVE_CASTLE_RECAPTURES.computeIfAbsent(castle.getId(), ActiveCastleRecapture::new);
        class_3222 player = world.method_8503().method_3760().method_14602(castle.getOwnerPlayerUuid());
        if (player != null) {
            player.method_7353(
                    class_2561.method_43470((manualTrigger ? "Admin triggered" : "Recapture incoming") + ": defend " + GotCastles.displayNameForCastle(castle) + " before the countdown ends.")
                            .method_27692(class_124.field_1054),
                    false
            );
        }
        return true;
    }

    static void handleDisconnect(class_3218 world, UUID playerUuid) {
        handleDisconnect(world, playerUuid, true);
    }

    /**
     * Only an INVASION in progress is lost by leaving; during INCOMING the countdown keeps running
     * and `tickIncoming` simply hides the bar while the owner is offline.
     */
    static void handleDisconnect(class_3218 world, UUID playerUuid, boolean notifyPlayer) {
        if (world == null || playerUuid == null) {
            return;
        }
        for (CastleRecaptureState recapture : List.copyOf(GotCastles.getWorldState(world).getAllRecaptures())) {
            if (recapture.getStage() == CastleRecaptureStage.INVASION && playerUuid.equals(recapture.getPlayerUuid())) {
                CastleInstance castle = GotCastles.getWorldState(world).get(recapture.getCastleId());
                if (castle != null) {
                    // With notifyPlayer false a null message is passed, so the castle still
                    // reverts but nothing is sent to the departing player.
                    resolveSuccessfulRecapture(
                            world,
                            castle,
                            recapture,
                            notifyPlayer
                                    ? class_2561.method_43470("Recapture failed. You left the battle.").method_27692(class_124.field_1061)
                                    : null
                    );
                }
            }
        }
    }

    static void winDefense(class_3218 world, CastleInstance castle, CastleRecaptureState recapture) {
        winDefenseInternal(world, castle, recapture);
    }

    /**
     * Losing the defense is the same event as the kingdom succeeding, so this just forwards the
     * failure message.
     */
    static void resolveFailure(class_3218 world, CastleInstance castle, CastleRecaptureState recapture, class_2561 failureMessage) {
        resolveSuccessfulRecapture(world, castle, recapture, failureMessage);
    }

    /**
     * Returns the record to DORMANT for the given owner with a fresh check interval; a null
     * castle, null owner or player claim instead discards the record, and a null castle passes an
     * empty id that `end` ignores.
     */
    static void resetState(class_3218 world, CastleInstance castle, @Nullable UUID playerUuid) {
        CastleWorldState state = GotCastles.getWorldState(world);
        if (castle == null || playerUuid == null || "player_claim".equals(castle.getDefinitionId())) {
            end(world, castle == null ? "" : castle.getId(), false, false);
            return;
        }

        CastleRecaptureState recapture = state.getOrCreateRecapture(castle.getId());
        recapture.setPlayerUuid(playerUuid);
        recapture.setStage(CastleRecaptureStage.DORMANT);
        recapture.setNextCheckTick(world.method_8510() + AgobCastleRecaptureConfig.load().intervalTicks());
        recapture.setIncomingEndsAtTick(0L);
        recapture.setPlayerEnteredZone(false);
        // Only forgets attacker ids; it does not despawn entities, unlike `clearAttackers`.
        recapture.clearAttackers();
        recapture.setAttackingKingdomId("");
        recapture.setAttackingLordName("");
        state.method_80();
        ActiveCastleRecapture active = ACTIVE_CASTLE_RECAPTURES.remove(castle.getId());
        if (active != null) {
            active.bossBar().method_14094();
        }
        GotCastles.syncStateToPlayers(world);
    }

    /**
     * Tears down a recapture: despawns live attackers, then either keeps the record as DORMANT
     * with a new check interval or deletes it. Either way it drops the bar and turns gate invasion
     * mode off; blank or null ids return early.
     */
    static void end(class_3218 world, String castleId, boolean keepDormantState, boolean syncPlayers) {
        if (castleId == null || castleId.isBlank()) {
            return;
        }

        CastleWorldState state = GotCastles.getWorldState(world);
        CastleRecaptureState recapture = state.getRecapture(castleId);
        if (recapture != null) {
            clearAttackers(world, recapture);
            if (keepDormantState) {
                recapture.setStage(CastleRecaptureStage.DORMANT);
                recapture.setIncomingEndsAtTick(0L);
                recapture.setPlayerEnteredZone(false);
                recapture.setNextCheckTick(world.method_8510() + AgobCastleRecaptureConfig.load().intervalTicks());
                // Blanking the attacking kingdom and lord here is why outcome logging must happen
                // before calling `end`.
                recapture.setAttackingKingdomId("");
                recapture.setAttackingLordName("");
                state.method_80();
            } else {
                state.removeRecapture(castleId);
            }
        }

        // Clearing the bar's viewers before dropping it hides it for the player; removing the map
        // entry alone would leave it on screen.
        ActiveCastleRecapture active = ACTIVE_CASTLE_RECAPTURES.remove(castleId);
        if (active != null) {
            active.bossBar().method_14094();
        }
        GotCastles.setCastleGatesInvasionMode(world, castleId, false);
        if (syncPlayers) {
            GotCastles.syncStateToPlayers(world);
        }
    }

    /**
     * Creates one NPC of the given type near the castle banner, tags it with the castle id and the
     * banner as its point of interest, and adds it to the world. Returns null if the entity type
     * cannot create an instance. `seedOffset` picks a deterministic spawn spot.
     */
    static <T extends AbstractKingdomNpcEntity> T spawnRecaptureNpc(class_3218 world, class_1299<T> entityType, CastleInstance castle, int seedOffset) {
        T entity = entityType.method_5883(world);
        if (entity == null) {
            return null;
        }

        class_2338 spawnPos = findRecaptureSpawnPos(world, castle.getBannerPos(), seedOffset);
        // Centres the entity on the block by adding 0.5 to x and z and gives it a random yaw
        // between 0 and 360 degrees.
        entity.method_5808(
                (double) spawnPos.method_10263() + 0.5,
                spawnPos.method_10264(),
                (double) spawnPos.method_10260() + 0.5,
                world.field_9229.method_43057() * 360.0F,
                0.0F
        );
        entity.method_5943(world, world.method_8404(spawnPos), class_3730.field_16467, null);
        // Attackers get the same castle id as defenders, which is why `hasLivingCastleDefenders`
        // has to exclude attacker UUIDs explicitly.
        entity.got$setCastle(castle.getId());
        entity.setPointOfInterest(castle.getBannerPos());
        entity.method_5834(true);
        world.method_8649(entity);
        return entity;
    }

    /**
     * True when at least one alive guard or lord tagged with this castle is near its banner and is
     * neither a recapture attacker nor a kingdom AI invasion attacker; false for an unknown castle
     * id.
     */
    static boolean hasLivingCastleDefenders(class_3218 world, String castleId) {
        CastleInstance castle = GotCastles.getWorldState(world).get(castleId);
        if (castle == null) {
            return false;
        }

        // The search box is 128 by 64 by 128 blocks centred on the banner block, so defenders
        // farther out are not counted.
        class_238 searchBox = class_238.method_30048(
                class_243.method_24953(castle.getBannerPos()),
                128.0,
                64.0,
                128.0
        );
        return !world.method_8390(
                AbstractKingdomNpcEntity.class,
                searchBox,
                npc -> npc.method_5805()
                        && castleId.equals(npc.got$getCastle())
                        && (npc instanceof AbstractKingdomGuardNpcEntity || npc instanceof AbstractKingdomLordNpcEntity)
                        && !isRecaptureAttacker(world, castleId, npc.method_5667())
                        && !isKingdomAiAttacker(world, castleId, npc.method_5667())
        ).isEmpty();
    }

    /**
     * Makes the saved records match ownership. Every player-owned non-claim castle gets a record
     * with a first check one interval away. A record whose stored player differs from the current
     * owner is reset to DORMANT for the new owner. Records for castles no longer player-owned are
     * removed via `end`.
     */
    private static void syncRecaptureStates(class_3218 world, CastleWorldState state) {
        AgobCastleRecaptureConfig.Settings settings = AgobCastleRecaptureConfig.load();
        long nextCheckAt = world.method_8510() + settings.intervalTicks();
        Set<String> ownedCastles = new LinkedHashSet<>();

        for (CastleInstance castle : state.getAll()) {
            if (castle.getOwnerPlayerUuid() == null || "player_claim".equals(castle.getDefinitionId())) {
                continue;
            }

            ownedCastles.add(castle.getId());
            CastleRecaptureState recapture = state.getRecapture(castle.getId());
            // A brand-new record only gets its player and next check tick set here; its stage is
            // whatever `CastleRecaptureState` starts with.
            if (recapture == null) {
                recapture = new CastleRecaptureState(castle.getId());
                recapture.setPlayerUuid(castle.getOwnerPlayerUuid());
                recapture.setNextCheckTick(nextCheckAt);
                state.putRecapture(recapture);
                continue;
            }

            // An ownership change mid-recapture cancels the attempt for the old owner rather than
            // transferring it.
            if (!castle.getOwnerPlayerUuid().equals(recapture.getPlayerUuid())) {
                recapture.setPlayerUuid(castle.getOwnerPlayerUuid());
                recapture.setStage(CastleRecaptureStage.DORMANT);
                recapture.setPlayerEnteredZone(false);
                recapture.setIncomingEndsAtTick(0L);
                recapture.clearAttackers();
                recapture.setNextCheckTick(nextCheckAt);
                state.method_80();
            }
        }

        // A castle returned to its kingdom by `resolveSuccessfulRecapture` is kept DORMANT by
        // `end`, but on the next tick it is no longer player-owned and its record is deleted here.
        for (CastleRecaptureState recapture : List.copyOf(state.getAllRecaptures())) {
            if (!ownedCastles.contains(recapture.getCastleId())) {
                end(world, recapture.getCastleId(), false, false);
            }
        }
    }

    /**
     * Keeps exactly one bar for each non-DORMANT record and clears and discards bars for castles
     * that are DORMANT or gone, so bars survive a restart because they are rebuilt from stages.
     */
    private static void syncActiveRecaptureBossBars(CastleWorldState state) {
        Set<String> activeIds = new LinkedHashSet<>();
        for (CastleRecaptureState recapture : state.getAllRecaptures()) {
            if (recapture.getStage() == CastleRecaptureStage.DORMANT) {
                continue;
            }
            activeIds.add(recapture.getCastleId());
            ACTIVE_CASTLE_RECAPTURES.computeIfAbsent(recapture.getCastleId(), ActiveCastleRecapture::new);
        }

        ACTIVE_CASTLE_RECAPTURES.entrySet().removeIf(entry -> {
            if (!activeIds.contains(entry.getKey())) {
                entry.getValue().bossBar().method_14094();
                return true;
            }
            return false;
        });
    }

    /**
     * Skips while another invasion targets the castle or its raid state is CONTESTED. Because
     * `nextCheckTick` is not advanced in that case, a roll happens on the first eligible tick
     * afterwards.
     */
    private static void tickDormant(class_3218 world, CastleWorldState state, CastleInstance castle, CastleRecaptureState recapture) {
        if (GotCastles.findActiveInvasionForCastle(castle.getId()) != null || castle.getRaidState() == CastleRaidState.CONTESTED) {
            return;
        }
        if (world.method_8510() < recapture.getNextCheckTick()) {
            return;
        }

        AgobCastleRecaptureConfig.Settings settings = AgobCastleRecaptureConfig.load();
        // The next check is scheduled before the roll, so a failed roll waits a full interval
        // instead of retrying every tick.
        recapture.setNextCheckTick(world.method_8510() + settings.intervalTicks());
        state.method_80();
        // `nextInt(100)` yields 0 to 99, so with a trigger chance of 25 the values 0 to 24 start a
        // recapture, a 25 percent chance; 0 never triggers and 100 or more always does.
        if (world.field_9229.method_43048(100) >= settings.triggerChancePercent()) {
            return;
        }

        startIncoming(world, castle, false, null);
    }

    /**
     * Shows the countdown bar to the online owner and latches `playerEnteredZone` once they stand
     * inside the castle claim in this world. When the deadline passes, the castle is lost if they
     * never arrived, and the assault starts if they did.
     */
    private static void tickIncoming(class_3218 world, CastleWorldState state, CastleInstance castle, CastleRecaptureState recapture) {
        ActiveCastleRecapture active = ACTIVE_CASTLE_RECAPTURES.computeIfAbsent(castle.getId(), ActiveCastleRecapture::new);
        class_3222 player = recapture.getPlayerUuid() == null
                ? null
                : world.method_8503().method_3760().method_14602(recapture.getPlayerUuid());
        AgobCastleRecaptureConfig.Settings settings = AgobCastleRecaptureConfig.load();

        // Colour is set every tick because the same bar object is reused across stages.
        active.bossBar().method_5416(class_1259.class_1260.field_5782);
        if (player != null) {
            active.bossBar().method_14088(player);
            if (player.method_37908() == world
                    && GotCastles.isWithinCastleClaim(world, castle.getId(), player.method_24515())
                    && !recapture.hasPlayerEnteredZone()) {
                recapture.setPlayerEnteredZone(true);
                state.method_80();
            }
        } else {
            // With the owner offline the bar is emptied of viewers; the countdown itself keeps
            // running.
            active.bossBar().method_14094();
        }

        // Clamped at zero so the bar never shows negative time after the deadline.
        long remainingTicks = Math.max(0L, recapture.getIncomingEndsAtTick() - world.method_8510());
        // Progress uses the configured duration even when `startIncoming` used an override; with
        // an override of 2400 ticks against a configured 1200, the ratio starts at 2.0 and is
        // clamped to a full bar.
        active.updateIncomingBossBar(remainingTicks, settings.incomingDurationTicks());
        if (world.method_8510() < recapture.getIncomingEndsAtTick()) {
            return;
        }

        // Being in the zone at any moment during the countdown is enough; the player need not
        // still be there at the deadline.
        if (!recapture.hasPlayerEnteredZone()) {
            resolveSuccessfulRecapture(
                    world,
                    castle,
                    recapture,
                    class_2561.method_43470("Recapture failed. The castle fell before you arrived.").method_27692(class_124.field_1061)
            );
            return;
        }

        startInvasion(world, castle, recapture);
    }

    /**
     * While the owner is online, dead attackers are pruned first. An empty attacker set wins the
     * defense, and no living defenders loses the castle. Otherwise combat is directed and the bar
     * shows the remaining attackers. An offline owner loses the castle immediately.
     */
    private static void tickInvading(class_3218 world, CastleWorldState state, CastleInstance castle, CastleRecaptureState recapture) {
        ActiveCastleRecapture active = ACTIVE_CASTLE_RECAPTURES.computeIfAbsent(castle.getId(), ActiveCastleRecapture::new);
        class_3222 player = recapture.getPlayerUuid() == null
                ? null
                : world.method_8503().method_3760().method_14602(recapture.getPlayerUuid());

        active.bossBar().method_5416(class_1259.class_1260.field_5784);
        if (player != null) {
            active.bossBar().method_14088(player);
            // Pruning happens before the empty check so that the last kill is seen on the same
            // tick.
            pruneAttackers(world, state, recapture);
            // If no attackers were ever spawned, for example because no kingdom resolved, this
            // fires on the first invasion tick and the defense wins at once.
            if (recapture.getAttackerUuids().isEmpty()) {
                winDefenseInternal(world, castle, recapture);
                return;
            }
            if (!hasLivingCastleDefenders(world, castle.getId())) {
                resolveSuccessfulRecapture(
                        world,
                        castle,
                        recapture,
                        class_2561.method_43470("Recapture failed. Your guards were wiped out.").method_27692(class_124.field_1061)
                );
                return;
            }

            GotCastles.directRecaptureCombat(world, castle, recapture, player);
            // The total is floored at 1 so the bar ratio never divides by zero; with 3 of 12
            // attackers left it shows 0.25.
            active.updateInvasionBossBar(
                    recapture.getAttackerUuids().size(),
                    Math.max(1, recapture.getAttackerCount())
            );
            return;
        } else {
            resolveSuccessfulRecapture(
                    world,
                    castle,
                    recapture,
                    class_2561.method_43470("Recapture failed. You left the battle.").method_27692(class_124.field_1061)
            );
        }
    }

    /**
     * Switches the record to INVASION and spawns the wave, with the spawned count stored as the
     * total that the bar's ratio is measured against.
     */
    private static void startInvasion(class_3218 world, CastleInstance castle, CastleRecaptureState recapture) {
        CastleWorldState state = GotCastles.getWorldState(world);
        // Defenders are restored before attackers spawn; otherwise the first invasion tick could
        // find no defenders and hand the castle back without a fight.
        ensureRecaptureDefendersPresent(world, castle);
        recapture.setStage(CastleRecaptureStage.INVASION);
        recapture.clearAttackers();
        spawnAttackers(world, castle, recapture);
        recapture.setAttackerCount(recapture.getAttackerUuids().size());
        GotCastles.setCastleGatesInvasionMode(world, castle.getId(), true);
        state.method_80();

        class_3222 player = recapture.getPlayerUuid() == null
                ? null
                : world.method_8503().method_3760().method_14602(recapture.getPlayerUuid());
        if (player != null) {
            player.method_7353(
                    class_2561.method_43470("Recapture assault started. Kill every attacker to keep the castle.").method_27692(class_124.field_1061),
                    false
            );
        }
    }

    /**
     * Respawns the castle's population only when no living defender is found, so existing
     * defenders are not duplicated.
     */
    private static void ensureRecaptureDefendersPresent(class_3218 world, CastleInstance castle) {
        if (world == null || castle == null || hasLivingCastleDefenders(world, castle.getId())) {
            return;
        }
        GotCastles.respawnCastlePopulation(world, castle);
    }

    /**
     * Spawns guards of the original kingdom plus one lord when that kingdom has a lord type,
     * recording each UUID as an attacker; nothing spawns if the kingdom or its guard type cannot
     * be resolved.
     */
    private static void spawnAttackers(class_3218 world, CastleInstance castle, CastleRecaptureState recapture) {
        Kingdom kingdom = resolveOriginalKingdom(castle);
        if (kingdom == null) {
            return;
        }

        class_1299<? extends AbstractKingdomGuardNpcEntity> guardType = GotEntities.guardTypeForKingdom(kingdom);
        class_1299<? extends AbstractKingdomLordNpcEntity> lordType = GotEntities.lordTypeForKingdom(kingdom);
        if (guardType == null) {
            return;
        }

        // Twice the tier's guard count with a floor of 3, plus 4 for a capital: a base of 1 gives
        // 3, a base of 5 gives 10, and a capital with base 5 gives 14.
        int guardCount = Math.max(3, GotCastles.guardCountFor(castle.getTier()) * 2);
        if (castle.getTier() == CastleTier.CAPITAL) {
            guardCount += 4;
        }

        for (int index = 0; index < guardCount; index++) {
            // Offsets 4100 plus the index give each guard a different spot; the lord's 4900 stays
            // distinct unless there are 800 or more guards.
            AbstractKingdomGuardNpcEntity guard = spawnRecaptureNpc(world, guardType, castle, 4100 + index);
            if (guard != null) {
                recapture.addAttackerUuid(guard.method_5667());
            }
        }

        if (lordType != null) {
            AbstractKingdomLordNpcEntity lord = spawnRecaptureNpc(world, lordType, castle, 4900);
            if (lord != null) {
                // Reuses the cached lord name so the spawned lord matches the name announced when
                // the attempt began.
                lord.method_5665(class_2561.method_43470(resolveRecaptureLordName(world, castle, recapture, kingdom)));
                recapture.addAttackerUuid(lord.method_5667());
            }
        }
    }

    /**
     * Tries up to 20 positions on a ring around the banner, each at surface height. It returns the
     * first one whose squared distance from the banner is at least the squared minimum range. If
     * none qualifies, it falls back to the general NPC spawn search.
     */
    private static class_2338 findRecaptureSpawnPos(class_3218 world, class_2338 bannerPos, int seedOffset) {
        for (int attempt = 0; attempt < 20; attempt++) {
            // Each attempt rotates the angle by a fixed step, wrapped into 0 to 2π, so retries and
            // neighbouring seeds point in different directions.
            double angle = ((seedOffset + attempt) * 0.7548776662466927) % (Math.PI * 2.0);
            // The radius is the minimum range plus a remainder below the range's width, and the
            // width is floored at 1 to avoid modulo by zero. With a minimum of 24, a maximum of
            // 40, seed 4100 and attempt 0, this gives 24 + 4100 % 16 = 28.
            double radius = GotCastles.recaptureAttackerMinSpawnRange()
                    + ((seedOffset + attempt * 13) % Math.max(1, (int) (GotCastles.recaptureAttackerMaxSpawnRange() - GotCastles.recaptureAttackerMinSpawnRange())));
            int x = bannerPos.method_10263() + class_3532.method_15357(Math.cos(angle) * radius);
            int z = bannerPos.method_10260() + class_3532.method_15357(Math.sin(angle) * radius);
            int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
            class_2338 candidate = new class_2338(x, y, z);
            // Flooring the offsets can pull a candidate just inside the minimum, and such
            // candidates are rejected. The squared distance also includes the height difference to
            // the banner.
            if (candidate.method_10262(bannerPos) >= GotCastles.recaptureAttackerMinSpawnRange() * GotCastles.recaptureAttackerMinSpawnRange()) {
                return candidate;
            }
        }
        return GotCastles.findNpcSpawnPos(world, bannerPos, 9000 + seedOffset);
    }

    /**
     * Drops every attacker UUID that the world lookup does not return as an alive living entity,
     * also clearing any gate breach it held; the state is saved only if something was removed.
     */
    private static void pruneAttackers(class_3218 world, CastleWorldState state, CastleRecaptureState recapture) {
        boolean changed = false;
        for (UUID attackerUuid : List.copyOf(recapture.getAttackerUuids())) {
            class_1297 entity = world.method_14190(attackerUuid);
            if (entity instanceof class_1309 living && living.method_5805()) {
                continue;
            }
            GotCastles.clearActiveGateBreach(attackerUuid);
            recapture.removeAttackerUuid(attackerUuid);
            changed = true;
        }
        if (changed) {
            state.method_80();
        }
    }

    /**
     * Despawns attackers that are still alive, clears their gate breaches and forgets all their
     * ids; null arguments do nothing.
     */
    private static void clearAttackers(class_3218 world, CastleRecaptureState recapture) {
        if (world == null || recapture == null) {
            return;
        }
        for (UUID attackerUuid : recapture.getAttackerUuids()) {
            GotCastles.clearActiveGateBreach(attackerUuid);
            class_1297 entity = world.method_14190(attackerUuid);
            if (entity != null && entity.method_5805()) {
                entity.method_31472();
            }
        }
        recapture.clearAttackers();
    }

    /**
     * The outcome is logged before `resetState` because that call blanks the attacking kingdom and
     * lord the log reads; with a blank kingdom the log would be skipped.
     */
    private static void winDefenseInternal(class_3218 world, CastleInstance castle, CastleRecaptureState recapture) {
        class_3222 player = recapture.getPlayerUuid() == null
                ? null
                : world.method_8503().method_3760().method_14602(recapture.getPlayerUuid());
        if (player != null) {
            player.method_7353(class_2561.method_43470("Recapture defeated. The castle remains yours.").method_27692(class_124.field_1065), false);
        }
        appendOutcomeLog(world, recapture, castle, false);
        GotCastles.setCastleGatesInvasionMode(world, castle.getId(), false);
        resetState(world, castle, castle.getOwnerPlayerUuid());
    }

    // The original kingdom takes the castle back from the owning player.
    private static void resolveSuccessfulRecapture(class_3218 world, CastleInstance castle, CastleRecaptureState recapture, @Nullable class_2561 failureMessage) {
        // The player is looked up from the record before ownership is cleared, so the message and
        // title revocation reach the owner who lost.
        class_3222 player = recapture.getPlayerUuid() == null
                ? null
                : world.method_8503().method_3760().method_14602(recapture.getPlayerUuid());
        // The message is sent only when play packets can be delivered to the player, which also
        // covers a null player.
        if (failureMessage != null && GotCastles.canSendPlayPackets(player)) {
            player.method_7353(failureMessage, false);
        }

        String kingdomId = originalKingdomIdFor(castle);
        CastlePresetMetadata metadata = GotCastles.getPresetMetadata(castle.getId());
        String religionId = originalReligionIdFor(castle, kingdomId);
        castle.setOwnerPlayerUuid(null);
        castle.setOwnerKingdomId(kingdomId);
        // The house comes from the preset metadata when there is one, otherwise an empty hint is
        // passed to the resolver.
        castle.setOwnerHouseId(GotCastles.resolveOwnedHouseId("", kingdomId, metadata != null ? metadata.houseId() : ""));
        castle.setOwnerReligionId(religionId);
        castle.setLordName("");
        // The castle title is revoked only if the losing owner is online here.
        if (player != null) {
            ((PlayerCharacterHolder) player).got$getCharacterProfile().revokeCastleTitle(castle.getId());
            GotCharacters.sendCharacterSelectionState(player);
        }
        // This must come before `end`, which blanks the attacking kingdom and lord that the log
        // depends on.
        appendOutcomeLog(world, recapture, castle, true);
        clearAttackers(world, recapture);
        GotCastles.respawnCastlePopulation(world, castle);
        // The record is kept as DORMANT for now; the next tick's reconciliation deletes it because
        // the castle no longer has a player owner.
        end(world, castle.getId(), true, true);
        GotCastles.syncStateToPlayers(world);
        GotCastles.syncCastleMapToPlayers(world);
    }

    private static Kingdom resolveOriginalKingdom(CastleInstance castle) {
        return GotKingdoms.get(class_2960.method_12829(originalKingdomIdFor(castle)));
    }

    /**
     * Returns the cached lord name if the record has one. Otherwise it generates a name seeded by
     * the banner position XOR the current game time and caches it. With no kingdom it returns
     * "Unknown Lord" without caching it.
     */
    private static String resolveRecaptureLordName(class_3218 world, CastleInstance castle, CastleRecaptureState recapture, @Nullable Kingdom kingdom) {
        if (recapture != null && !recapture.getAttackingLordName().isBlank()) {
            return recapture.getAttackingLordName();
        }
        if (kingdom == null) {
            return "Unknown Lord";
        }
        String lordName = GotCastleOwnerNames.createFullName(kingdom, castle.getBannerPos().method_10063() ^ world.method_8510());
        if (recapture != null) {
            recapture.setAttackingLordName(lordName);
        }
        return lordName;
    }

    /**
     * Logs and announces the start of an attempt under the attacking kingdom; nothing happens when
     * that kingdom id is blank.
     */
    private static void appendAttemptLog(class_3218 world, CastleRecaptureState recapture, CastleInstance castle) {
        if (world == null || recapture == null || castle == null) {
            return;
        }
        String kingdomId = recapture.getAttackingKingdomId();
        String lordName = recapture.getAttackingLordName().isBlank() ? "Unknown Lord" : recapture.getAttackingLordName();
        if (kingdomId.isBlank()) {
            return;
        }
        String castleName = GotCastles.displayNameForCastle(castle);
        GotKingdomEventLogs.append(world, kingdomId, lordName + " Attempts to Recapture " + castleName);
        GotCastles.announceKingdomConflictAttempt(world, castleName, "Recapture Incoming");
    }

    /**
     * Logs the result under the attacking kingdom and announces it with the two kingdom ids
     * swapped depending on the outcome; a blank attacking kingdom skips both.
     */
    private static void appendOutcomeLog(class_3218 world, CastleRecaptureState recapture, CastleInstance castle, boolean successful) {
        if (world == null || recapture == null || castle == null) {
            return;
        }
        String kingdomId = recapture.getAttackingKingdomId();
        String lordName = recapture.getAttackingLordName().isBlank() ? "Unknown Lord" : recapture.getAttackingLordName();
        if (kingdomId.isBlank()) {
            return;
        }
        String castleName = GotCastles.displayNameForCastle(castle);
        String line = successful
                ? lordName + " successfully Recaptured " + castleName
                : lordName + " unsuccessfully Recaptured " + castleName;
        GotKingdomEventLogs.append(world, kingdomId, line);
        GotCastles.announceKingdomConflictResult(
                world,
                castleName,
                successful ? "Recapture Successful" : "Recapture Unsuccessful",
                successful ? kingdomId : originalKingdomIdFor(castle),
                successful ? originalKingdomIdFor(castle) : kingdomId
        );
    }

    /**
     * Prefers the kingdom from the castle's preset metadata and only falls back to the current
     * owner kingdom when no preset exists, then canonicalises the id.
     */
    private static String originalKingdomIdFor(CastleInstance castle) {
        CastlePresetMetadata metadata = GotCastles.getPresetMetadata(castle.getId());
        String kingdomId = metadata != null ? metadata.kingdomId() : castle.getOwnerKingdomId();
        return GotCastles.canonicalKingdomId(kingdomId);
    }

    /**
     * Uses a non-blank preset religion, otherwise the default religion of the given kingdom.
     */
    private static String originalReligionIdFor(CastleInstance castle, String fallbackKingdomId) {
        CastlePresetMetadata metadata = GotCastles.getPresetMetadata(castle.getId());
        if (metadata != null && !metadata.religionId().isBlank()) {
            return metadata.religionId();
        }
        return GotCastles.defaultReligionIdForKingdom(fallbackKingdomId);
    }

    private static boolean isRecaptureAttacker(class_3218 world, String castleId, UUID entityUuid) {
        CastleRecaptureState recapture = GotCastles.getWorldState(world).getRecapture(castleId);
        return recapture != null && recapture.isAttacker(entityUuid);
    }

    /**
     * Lets defender counting ignore NPCs that belong to a kingdom AI invasion of the same castle,
     * since those are not defenders either.
     */
    private static boolean isKingdomAiAttacker(class_3218 world, String castleId, UUID entityUuid) {
        KingdomAiInvasionWorldState.KingdomAiInvasion invasion = KingdomAiInvasionWorldState.get(world).get(castleId);
        return invasion != null && invasion.attackerUuids().contains(entityUuid);
    }

    /**
     * Holds the single boss bar reused through INCOMING and INVASION for one castle; the castle id
     * passed in is not stored.
     */
    private static final class ActiveCastleRecapture {
        private final class_3213 bossBar = new class_3213(
                class_2561.method_43470(""),
                class_1259.class_1260.field_5782,
                class_1259.class_1261.field_5795
        );

        private ActiveCastleRecapture(String castleId) {
        }

        private class_3213 bossBar() {
            return this.bossBar;
        }

        /**
         * Ratio of time left to full duration, clamped to 0 to 1, and 0 when the duration is not
         * positive; 600 of 1200 ticks left gives 0.5.
         */
        private void updateIncomingBossBar(long remainingTicks, long durationTicks) {
            this.bossBar.method_5413(class_2561.method_43470("Incoming Recapture | " + GotCastles.formatRemainingTime(remainingTicks)));
            float percent = durationTicks <= 0L ? 0.0f : class_3532.method_15363((float) remainingTicks / (float) durationTicks, 0.0f, 1.0f);
            this.bossBar.method_5408(percent);
        }

        /**
         * Ratio of attackers alive to the wave total, clamped to 0 to 1, and 0 when the total is
         * not positive, so the bar empties as attackers die.
         */
        private void updateInvasionBossBar(int attackersRemaining, int attackersTotal) {
            this.bossBar.method_5413(class_2561.method_43470("Recapture Assault | " + attackersRemaining + " remaining"));
            float percent = attackersTotal <= 0 ? 0.0f : class_3532.method_15363((float) attackersRemaining / (float) attackersTotal, 0.0f, 1.0f);
            this.bossBar.method_5408(percent);
        }
    }
}
