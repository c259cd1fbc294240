/*
 * Plans, generates and runs one village per castle anchor target in the ICEANDFIRE world.
 * planVillages places each new center at a seeded random point in a ring around its castle, on the
 * same landmass and inside the castle's biome kingdom, and ensurePlannedVillagesPersisted stores
 * the plans as placeholder instances without structures. tickServer later builds the structures
 * when a player comes near or a priority request is queued, and it also drives stock and
 * population batches, player raid timers, AI raid resolution and discovery on fixed tick
 * intervals. Player raids are held in ACTIVE_VILLAGE_RAIDS, AI raids in VillageAiRaidWorldState,
 * and both end by respawning villagers and sending the rebuilt map payload to every player. Static
 * caches for planned villages and the world-map landmass are reused until their hash signatures
 * change.
 */
package trep.got.registry;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.advancement.ModAdvancementService;
import trep.got.castle.CastleAreaOwnershipResolver;
import trep.got.castle.CastleNpcProfile;
import trep.got.castle.CastleTier;
import trep.got.castle.PlayerCastleTravelHolder;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.NpcAppearanceProfile;
import trep.got.character.NpcAttributeProfile;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.day.DailyTaskContext;
import trep.got.day.DailyTaskRegistry;
import trep.got.entity.AbstractKingdomBlacksmithNpcEntity;
import trep.got.entity.AbstractKingdomCartRiderNpcEntity;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.AbstractKingdomVillageElderNpcEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseService;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.OpenVillageScreenPayload;
import trep.got.network.VillageMapPayload;
import trep.got.network.VillageRaidStatePayload;
import trep.got.relations.KingdomWarService;
import trep.got.religion.ReligionSelectionOption;
import trep.got.troop.GotTroops;
import trep.got.village.VillageAiRaidWorldState;
import trep.got.village.VillageNameRegistry;
import trep.got.village.VillageWorldState;
import trep.got.village.economy.VillageStockService;
import trep.got.village.resource.VillageResource;
import trep.got.voyage.VoyageMapResources;
import trep.got.world.dimension.GotDimensionKeys;

public final class GotVillages {
    /**
     * Preferred ring around the castle anchor for a new village center, in blocks. planVillage
     * lowers both bounds by 100 on each pass when no spot is found, so later passes accept centers
     * closer to the castle.
     */
    private static final int MIN_DISTANCE_BLOCKS = 1000;
    private static final int MAX_DISTANCE_BLOCKS = 1500;
    /**
     * A claim radius of 1 gives a 3 by 3 chunk square around the center chunk, because
     * isWithinVillageClaim and isAreaLoaded both accept offsets up to and including the radius.
     */
    private static final int CLAIM_RADIUS_CHUNKS = 1;
    /**
     * Random samples tried per ring pass. The ring loop runs 16 passes (reduction 0 to 1500 in
     * steps of 100), so one castle can cost up to 16 * 96 = 1536 samples before planVillage gives
     * up and returns null.
     */
    private static final int MAX_ATTEMPTS_PER_CASTLE = 96;
    /**
     * Caps structure generation at one village per generation scan, because placing templates and
     * reshaping the platform writes many blocks in a single tick.
     */
    private static final int MAX_VILLAGES_PER_TICK = 1;
    /**
     * Generation scans run every 200 ticks normally and every 10 ticks while any priority request
     * is queued for the world; shouldProcessVillageGeneration picks between the two.
     */
    private static final long VILLAGE_GENERATION_SCAN_INTERVAL_TICKS = 200L;
    private static final long PRIORITY_VILLAGE_GENERATION_SCAN_INTERVAL_TICKS = 10L;
    /**
     * Only the squared value of this radius is ever compared, against squared distances from a
     * non-spectator player to a village center or its castle anchor.
     */
    private static final int VILLAGE_GENERATION_ACTIVE_RADIUS_BLOCKS = 384;
    private static final long VILLAGE_MAINTENANCE_INTERVAL_TICKS = 200L;
    private static final long VILLAGE_MAINTENANCE_STEP_INTERVAL_TICKS = 200L;
    /**
     * Per-batch budgets for the round-robin passes in runVillageMaintenanceBatch; the cursors
     * below carry the position from one batch to the next so every village is reached over several
     * batches.
     */
    private static final int VILLAGE_STOCK_SYNC_BUDGET = 8;
    private static final int VILLAGE_POPULATION_RECONCILE_BUDGET = 3;
    private static final long VILLAGE_DISCOVERY_INTERVAL_TICKS = 200L;
    private static final long VILLAGE_ACTIVE_RAID_TICK_INTERVAL_TICKS = 20L;
    private static final long VILLAGE_AI_RAID_TICK_INTERVAL_TICKS = 200L;
    /**
     * Civilians kept per village. Together with one elder, one blacksmith and one cart rider this
     * gives the seven profiles built by requiredVillageNpcProfiles.
     */
    private static final int VILLAGER_COUNT = 4;
    /**
     * Largest height spread, in blocks, that sampleSurface accepts across a template footprint
     * before it calls the surface invalid.
     */
    private static final int TERRAIN_TOLERANCE = 4;
    /**
     * Platform shaping: the margin widens the union of structure footprints, the blend radius is
     * the width of the sloped ring around it, and the fill depth and clear height bound how far
     * flattenColumnToHeight writes below and above the floor.
     */
    private static final int VILLAGE_PLATFORM_MARGIN = 4;
    private static final int VILLAGE_PLATFORM_BLEND_RADIUS = 8;
    private static final int VILLAGE_PLATFORM_FILL_DEPTH = 8;
    private static final int VILLAGE_PLATFORM_CLEAR_HEIGHT = 8;

    /**
     * Template paths resolved under the "agob" namespace by planVillageStructure; only
     * CLAIM_STRUCTURE is required for a village to be generated.
     */
    private static final String CLAIM_STRUCTURE = "farm/claim";
    private static final String FARMSTEAD_STRUCTURE = "farm/farmstead";
    private static final String BARN_STRUCTURE = "farm/barn";
    private static final String SMITHY_STRUCTURE = "farm/smithy";
    /**
     * Passed to every block write and template placement in this class so all generation writes
     * use the same update flags.
     */
    private static final int VILLAGE_GENERATION_BLOCK_FLAGS = 50;
    private static final int ANNOUNCEMENT_GOLD = 0xFFF4E6C2;
    private static final int ANNOUNCEMENT_GREEN = 0xFF5FD36D;
    private static final int ANNOUNCEMENT_RED = 0xFFE05A5A;
    /**
     * 20 * 60 * 5 = 6000 ticks for both a player raid and the cooldown set when it starts.
     */
    private static final long VILLAGE_RAID_DURATION_TICKS = 20L * 60L * 5L;
    private static final long VILLAGE_RAID_COOLDOWN_TICKS = 20L * 60L * 5L;
    /**
     * AI raid timings: cooldown 2400 + 600 = 3000 ticks, decision window 36000 ticks, warmup 1200
     * ticks before the single success roll.
     */
    private static final long VILLAGE_AI_RAID_COOLDOWN_TICKS = 20L * 60L * 2L + 20L * 30L;
    private static final long VILLAGE_AI_RAID_DECISION_WINDOW_TICKS = 20L * 60L * 30L;
    private static final long VILLAGE_AI_RAID_WARMUP_TICKS = 20L * 60L;
    /**
     * Each eligible invader that passes the window gate starts a raid only when nextInt(5) returns
     * 0, a one in five chance.
     */
    private static final int VILLAGE_AI_RAID_TRIGGER_DENOMINATOR = 5;
    private static final int VILLAGE_RAID_GUARD_COUNT = 4;

    /**
     * Keyed by the raiding player's UUID, so a player has at most one raid; lookups by village
     * scan the values in findActiveVillageRaid.
     */
    private static final Map<UUID, ActiveVillageRaid> ACTIVE_VILLAGE_RAIDS = new LinkedHashMap<>();
    /**
     * Queued priority generation ids per dimension. clearPriorityVillageGeneration drops the set
     * once it empties, so a present, non-empty set means generation is running in fast mode.
     */
    private static final Map<class_5321<class_1937>, LinkedHashSet<String>> PRIORITIZED_VILLAGE_GENERATION_IDS = new LinkedHashMap<>();
    /**
     * Chunks this class last passed with true to method_17988, per dimension;
     * updateForcedVillageGenerationChunks diffs against it so each chunk is switched only when it
     * enters or leaves the desired set.
     */
    private static final Map<class_5321<class_1937>, Set<Long>> FORCED_VILLAGE_GENERATION_CHUNKS = new LinkedHashMap<>();
    /**
     * Caches rebuilt on signature change: the landmass component map and the full planVillages
     * result. The cursors are indexes into the village list snapshot taken by
     * runVillageMaintenanceBatch.
     */
    private static CachedLandmass cachedLandmass;
    private static CachedPlannedVillages cachedPlannedVillages;
    private static int villageStockSyncCursor;
    private static int villagePopulationCursor;

    private GotVillages() {
    }

    /**
     * Registers the end-of-tick handler, two DailyTaskRegistry tasks and two player hooks. The
     * join hook sends the ICEANDFIRE map payload whatever world the player joins in, while the
     * respawn hook sends it only when the new player is in ICEANDFIRE.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(GotVillages::tickServer);
        DailyTaskRegistry.register(
                class_2960.method_60655("agob", "village_maintenance"),
                GotVillages::runDailyVillageMaintenanceTask
        );
        DailyTaskRegistry.register(
                class_2960.method_60655("agob", "village_ai_raids"),
                GotVillages::runDailyVillageAiRaidTask
        );
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
            if (world != null) {
                sender.sendPacket(buildVillageMapPayload(world, handler.field_14140));
            }
        });
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            class_1937 currentWorld = newPlayer.method_37908();
            if (currentWorld instanceof class_3218 world && world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
                ServerPlayNetworking.send(newPlayer, buildVillageMapPayload(world, newPlayer));
            }
        });
    }

    public static VillageWorldState getWorldState(class_3218 world) {
        return VillageWorldState.get(world);
    }

    /**
     * True only for an instance whose structures exist; placeholders written by
     * ensurePlannedVillagesPersisted have the flag false and report not ready.
     */
    public static boolean isVillageTravelReady(class_3218 world, String villageId) {
        if (world == null || villageId == null || villageId.isBlank()) {
            return false;
        }
        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        return village != null && village.hasGeneratedStructures();
    }

    /**
     * Accepts either a village id or a castle id, because findPlannedVillage matches both. Returns
     * true when the village already has structures or the request was queued, false when the id
     * has no plan.
     */
    public static boolean requestPriorityVillageGeneration(class_3218 world, String villageId) {
        if (world == null || villageId == null || villageId.isBlank()) {
            return false;
        }

        trep.got.village.VillageInstance existing = getWorldState(world).get(villageId);
        if (existing != null && existing.hasGeneratedStructures()) {
            // Generation already happened, so any leftover queue entry is dropped to keep the fast
            // scan mode from staying on.
            clearPriorityVillageGeneration(world, villageId);
            return true;
        }

        Map<String, PlannedVillage> plannedVillages = planVillages(world);
        PlannedVillage plannedVillage = findPlannedVillage(plannedVillages, villageId);
        if (plannedVillage == null) {
            return false;
        }

        // Persisting first guarantees a placeholder instance exists, which
        // isVillageGenerationTarget and tryGenerateVillage both rely on; the queued id is the
        // plan's village id even when a castle id was passed in.
        ensurePlannedVillagesPersisted(world, plannedVillages);
        PRIORITIZED_VILLAGE_GENERATION_IDS.computeIfAbsent(world.method_27983(), ignored -> new LinkedHashSet<>())
                .add(plannedVillage.id());
        return true;
    }

    /**
     * Name lookup order: a non-blank persisted name, then the planned name, then the raw id
     * itself; only null or blank input yields "".
     */
    public static String resolveVillageLocationName(class_3218 world, String villageId) {
        if (world == null || villageId == null || villageId.isBlank()) {
            return "";
        }

        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        if (village != null && !village.getName().isBlank()) {
            return village.getName();
        }

        PlannedVillage plannedVillage = findPlannedVillage(planVillages(world), villageId);
        return plannedVillage == null ? villageId : plannedVillage.name();
    }

    /**
     * Builds the map list from persisted villages first, refreshing each one's castle id, castle
     * name and kingdom from the bound castle, then fills in plans that have no instance yet.
     * ensurePlannedVillagesPersisted writes the refreshed castle name and kingdom back to storage,
     * so this call also propagates castle changes.
     */
    public static VillageMapPayload buildVillageMapPayload(class_3218 world, class_3222 player) {
        Map<String, PlannedVillage> plannedVillages = new LinkedHashMap<>();
        for (trep.got.village.VillageInstance village : getWorldState(world).getAll()) {
            ensureVillageEconomyData(world, village);
            trep.got.castle.CastleInstance boundCastle = findBoundCastle(world, village.getBoundCastleId());
            String boundCastleId = boundCastle != null ? boundCastle.getId() : village.getBoundCastleId();
            String boundCastleName = boundCastle != null
                    ? displayNameForBoundCastle(boundCastle)
                    : village.getBoundCastleName();
            String kingdomId = boundCastle != null && !boundCastle.getOwnerKingdomId().isBlank()
                    ? boundCastle.getOwnerKingdomId()
                    : village.getKingdomId();
            plannedVillages.put(
                    village.getId(),
                    new PlannedVillage(
                            village.getId(),
                            village.getName(),
                            boundCastleId,
                            boundCastleName,
                            kingdomId,
                            village.getCenterPos(),
                            true,
                            village.getResourceId()
                    )
            );
        }
        // planVillages keys its map by castle id, but putIfAbsent uses the plan's village id,
        // matching the keys written by the loop above, so a persisted village is never replaced by
        // its plan.
        for (PlannedVillage plannedVillage : planVillages(world).values()) {
            plannedVillages.putIfAbsent(plannedVillage.id(), plannedVillage);
        }
        ensurePlannedVillagesPersisted(world, plannedVillages);
        // The cast requires every player passed in to implement PlayerCastleTravelHolder; village
        // unlocks share the castle unlock set and are looked up by village id.
        PlayerCastleTravelHolder travelHolder = (PlayerCastleTravelHolder) player;
        List<VillageMapPayload.Entry> villages = plannedVillages.values().stream()
                .map(planned -> new VillageMapPayload.Entry(
                        planned.id(),
                        planned.name(),
                        planned.boundCastleId(),
                        planned.boundCastleName(),
                        planned.kingdomId(),
                        planned.centerPos().method_10263(),
                        planned.centerPos().method_10260(),
                        travelHolder.got$hasUnlockedCastle(planned.id()),
                        planned.resourceId()
                ))
                .toList();
        return new VillageMapPayload(villages);
    }

    /**
     * buildVillageScreenPayload returns null only for an unknown village id, which is answered
     * with a red error message instead of a screen.
     */
    public static void openVillageScreen(class_3222 player, String villageId) {
        if (!(player.method_37908() instanceof class_3218 world) || villageId == null || villageId.isBlank()) {
            return;
        }

        OpenVillageScreenPayload payload = buildVillageScreenPayload(world, villageId);
        if (payload != null) {
            ServerPlayNetworking.send(player, payload);
            return;
        }

        player.method_7353(class_2561.method_43470("Unable to open village details right now.").method_27692(class_124.field_1061), true);
    }

    /**
     * Starts a player raid only after canStartVillageRaid passes every rule. The raid is
     * registered before the population is cleared and respawned, and the cooldown end equals the
     * raid end: a raid started at tick 10000 sets both to 16000, and an early win does not shorten
     * that cooldown.
     */
    public static void handleVillageRaidRequest(class_3222 player, String villageId) {
        if (!(player.method_37908() instanceof class_3218 world) || villageId == null || villageId.isBlank()) {
            return;
        }

        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        if (village == null || !canStartVillageRaid(player, world, village)) {
            return;
        }

        long endsAtTick = world.method_8510() + VILLAGE_RAID_DURATION_TICKS;
        ActiveVillageRaid raid = new ActiveVillageRaid(world.method_27983(), player.method_5667(), village.getId(), endsAtTick, VILLAGE_RAID_DURATION_TICKS);
        raid.bossBar().method_14088(player);
        raid.updateBossBar(VILLAGE_RAID_DURATION_TICKS);
        ACTIVE_VILLAGE_RAIDS.put(player.method_5667(), raid);
        village.setRaidEndsAtTick(endsAtTick);
        village.setRaidCooldownEndsAtTick(world.method_8510() + VILLAGE_RAID_COOLDOWN_TICKS);
        // Clearing then respawning gives a full fresh population for the raid; when the kingdom
        // does not resolve nothing is spawned, so the raid can then only end through the timer in
        // tickActiveVillageRaids.
        clearVillagePopulation(world, village.getId());

        Kingdom kingdom = resolvedVillageKingdom(world, village);
        if (kingdom != null) {
            spawnVillagePopulation(world, village, kingdom);
            spawnVillageRaidGuards(world, village, player, endsAtTick, kingdom);
        }
        // Alerting runs after the guards are spawned, so it reaches the guards as well as the
        // villagers found in the search box.
        alertVillageToPlayer(world, village, player, endsAtTick);
        GotTroops.forceSummonTroops(player);

        ServerPlayNetworking.send(player, new VillageRaidStatePayload(true, village.getId()));
        syncVillages(world);
    }

    /**
     * A killed village NPC rerolls its profile slot with a 10 percent chance. The raid on that
     * village completes only when no living NPC tagged with the village id remains in the search
     * box, guards included.
     */
    public static void onVillageNpcKilled(class_3218 world, AbstractKingdomNpcEntity entity) {
        if (world == null || entity == null || entity.got$getCastle().isBlank()) {
            return;
        }

        // method_43057 gives a float in [0, 1), so values below 0.10 select the reroll.
        if (entity.method_59922().method_43057() < 0.10F) {
            replaceVillageNpcProfile(world, entity);
        }

        ActiveVillageRaid raid = findActiveVillageRaid(entity.got$getCastle());
        if (raid == null || hasLivingVillageNpcs(world, raid.villageId())) {
            return;
        }

        completeVillageRaid(world, raid);
    }

    /**
     * Any player hit on a village NPC alerts the whole village against that player for 20 * 120 =
     * 2400 ticks from now.
     */
    public static void onVillageNpcHurt(class_3218 world, AbstractKingdomNpcEntity victim, class_3222 attacker) {
        if (world == null || victim == null || attacker == null || victim.got$getCastle().isBlank()) {
            return;
        }

        trep.got.village.VillageInstance village = getWorldState(world).get(victim.got$getCastle());
        if (village == null) {
            return;
        }

        alertVillageToPlayer(world, village, attacker, world.method_8510() + 20L * 120L);
    }

    public static boolean isWithinVillageClaim(class_3218 world, String villageId, class_2338 pos) {
        if (world == null || villageId == null || villageId.isBlank() || pos == null) {
            return false;
        }

        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        if (village == null) {
            return false;
        }
        // Arithmetic shift floors negative coordinates, so x = -1 lands in chunk -1. With the
        // center at x = 100 (chunk 6) and radius 1, chunks 5 to 7 count, which is blocks 80 to
        // 127.
        int chunkX = pos.method_10263() >> 4;
        int chunkZ = pos.method_10260() >> 4;
        int centerChunkX = village.getCenterPos().method_10263() >> 4;
        int centerChunkZ = village.getCenterPos().method_10260() >> 4;
        int radius = village.getClaimRadiusChunks();
        return Math.abs(chunkX - centerChunkX) <= radius && Math.abs(chunkZ - centerChunkZ) <= radius;
    }

    /**
     * An active player raid's end tick takes precedence over the stored cooldown. Remaining ticks
     * are rounded up to whole seconds: 30 ticks left gives 1.5 and returns 2.
     */
    public static int villageCooldownSeconds(class_3218 world, trep.got.village.VillageInstance village) {
        if (world == null || village == null) {
            return 0;
        }
        ActiveVillageRaid activeRaid = findActiveVillageRaid(village.getId());
        long endsAt = activeRaid != null ? activeRaid.endsAtTick() : village.getRaidCooldownEndsAtTick();
        if (endsAt <= 0L) {
            return 0;
        }
        long remaining = Math.max(0L, endsAt - world.method_8510());
        return class_3532.method_15386(remaining / 20.0F);
    }

    public static String getActiveVillageRaidId(UUID playerUuid) {
        if (playerUuid == null) {
            return "";
        }
        ActiveVillageRaid raid = ACTIVE_VILLAGE_RAIDS.get(playerUuid);
        return raid == null ? "" : raid.villageId();
    }

    /**
     * Moves a share of the village stock into the bound castle, or into the castle-state ghost
     * queue when only the castle id is known. The rate depends on the target tier: 10, 20 or 25
     * percent, rounded up, so 37 stock at LORDSHIP gives ceil(7.4) = 8.
     */
    public static boolean collectCastleTaxFromVillage(class_3218 world, trep.got.village.VillageInstance village) {
        if (world == null || village == null || village.getResourceId() == null) {
            return false;
        }
        ensureVillageEconomyData(world, village);

        trep.got.castle.CastleInstance castle = findBoundCastle(world, village.getBoundCastleId());
        if (castle == null && (village.getBoundCastleId() == null || village.getBoundCastleId().isBlank())) {
            return false;
        }

        // Without a loaded castle the tier comes from GotCastles.resolveCastleTier using the
        // stored id.
        CastleTier targetTier = castle != null ? castle.getTier() : inferredBoundCastleTier(world, village.getBoundCastleId());
        double taxRate = switch (targetTier) {
            case SETTLEMENT -> 0.10D;
            case LORDSHIP -> 0.20D;
            case CAPITAL -> 0.25D;
        };
        int stockAfterGrowth = village.getStockAmount();
        int taxAmount = class_3532.method_15384(stockAfterGrowth * taxRate);
        if (taxAmount <= 0) {
            return false;
        }

        int moved = transferVillageTaxToCastle(world, village, castle, village.getBoundCastleId(), taxAmount);
        if (moved <= 0) {
            return false;
        }

        // Only the amount actually inserted is subtracted, so a full castle storage leaves the
        // rest of the stock in the village.
        village.setStockAmount(Math.max(0, stockAfterGrowth - moved));
        getWorldState(world).method_80();
        return true;
    }

    /**
     * Copies the new owner data from the castle to its village. The population is replaced only
     * when structures exist and the 3 by 3 claim area is loaded, so villagers take the NPC types
     * of the new kingdom.
     */
    public static void synchronizeVillageAfterCastleOwnershipChange(class_3218 world, trep.got.castle.CastleInstance castle) {
        if (world == null || castle == null) {
            return;
        }

        trep.got.village.VillageInstance village = getWorldState(world).findByBoundCastle(castle.getId());
        if (village == null) {
            return;
        }

        village.setBoundCastleId(castle.getId());
        village.setBoundCastleName(displayNameForBoundCastle(castle));
        village.setKingdomId(castle.getOwnerKingdomId());
        village.setOwnerPlayerUuid(castle.getOwnerPlayerUuid());

        Kingdom kingdom = resolvedVillageKingdom(world, village);
        if (village.hasGeneratedStructures() && kingdom != null && isAreaLoaded(world, village.getCenterPos(), village.getClaimRadiusChunks())) {
            clearVillagePopulation(world, village.getId());
            spawnVillagePopulation(world, village, kingdom);
        }

        getWorldState(world).method_80();
        syncVillages(world);
    }

    private static String displayNameForBoundCastle(trep.got.castle.CastleInstance castle) {
        if (castle == null) {
            return "";
        }
        // Falls back to the castle id when GotCastles has no display name.
        String displayName = GotCastles.displayNameForCastle(castle);
        return displayName != null && !displayName.isBlank() ? displayName : castle.getId();
    }

    /**
     * Runs every server tick but gates each task on world time modulo its interval. Generation
     * plans only targets that are prioritized or are persisted placeholders near a player, so a
     * brand-new plan must first be persisted by planVillages through buildVillageMapPayload or
     * requestPriorityVillageGeneration.
     */
    private static void tickServer(MinecraftServer server) {
        class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            return;
        }

        long worldTime = world.method_8510();
        if (worldTime % VILLAGE_MAINTENANCE_INTERVAL_TICKS == 0L) {
            runVillageMaintenanceBatch(world);
        }
        if (worldTime % VILLAGE_ACTIVE_RAID_TICK_INTERVAL_TICKS == 0L) {
            tickActiveVillageRaids(world);
        }
        if (worldTime % VILLAGE_AI_RAID_TICK_INTERVAL_TICKS == 0L) {
            tickVillageAiRaids(world);
        }

        boolean plannedVillagesChanged = false;
        int placed = 0;
        Map<String, PlannedVillage> plannedVillages = Map.of();
        if (shouldProcessVillageGeneration(world)) {
            // Uncached on purpose: this map is filtered, and the planVillages cache must always
            // hold the complete plan set.
            plannedVillages = planVillagesForGeneration(world);
            // Runs on every scan so forced chunks are released on the first scan after the
            // priority queue empties.
            updateForcedVillageGenerationChunks(world, plannedVillages);
            plannedVillagesChanged = ensurePlannedVillagesPersisted(world, plannedVillages);
            // Candidates arrive ordered nearest-first; a plan still fails here when its chunks are
            // not loaded or its center no longer validates, and the loop moves on to the next one.
            for (PlannedVillage planned : selectPlannedVillagesForGeneration(world, plannedVillages)) {
                if (planned.generated()) {
                    continue;
                }
                if (!tryGenerateVillage(world, planned)) {
                    continue;
                }
                placed++;
                if (placed >= MAX_VILLAGES_PER_TICK) {
                    break;
                }
            }
        }

        // Players are resynced only when a plan was persisted or a village placed, since
        // rebuilding payloads walks every village per player.
        if (plannedVillagesChanged || placed > 0) {
            syncVillages(world);
        }
        if (worldTime % VILLAGE_DISCOVERY_INTERVAL_TICKS == 0L) {
            updateVillageDiscovery(world);
        }
    }

    /**
     * Daily tasks can be invoked for any world, so both return early outside ICEANDFIRE.
     */
    private static void runDailyVillageMaintenanceTask(class_3218 world, DailyTaskContext context) {
        if (!GotDimensionKeys.ICEANDFIRE.equals(world.method_27983())) {
            return;
        }
        runVillageMaintenanceBatch(world);
    }

    private static void runDailyVillageAiRaidTask(class_3218 world, DailyTaskContext context) {
        if (!GotDimensionKeys.ICEANDFIRE.equals(world.method_27983())) {
            return;
        }
        // Pending AI raids are resolved before new ones are scheduled, so a finished raid's
        // village can only be picked again after its cooldown.
        tickVillageAiRaids(world);
        scheduleVillageAiRaids(world);
    }

    /**
     * Runs one stock batch and one population batch over a snapshot of all villages and saves once
     * if either changed. The cursors index into this snapshot, so even coverage assumes getAll
     * keeps the same order between batches.
     */
    private static void runVillageMaintenanceBatch(class_3218 world) {
        VillageWorldState state = getWorldState(world);
        List<trep.got.village.VillageInstance> villages = new ArrayList<>(state.getAll());
        if (villages.isEmpty()) {
            villageStockSyncCursor = 0;
            villagePopulationCursor = 0;
            return;
        }

        boolean changed = synchronizeVillageStockBatch(world, villages, VILLAGE_STOCK_SYNC_BUDGET);
        changed |= reconcileLoadedVillagePopulationBatch(world, villages, VILLAGE_POPULATION_RECONCILE_BUDGET);
        if (changed) {
            state.method_80();
        }
    }

    private static boolean synchronizeVillageStockBatch(class_3218 world, List<trep.got.village.VillageInstance> villages, int budget) {
        boolean changed = false;
        // The cursor wraps inside the loop, so with 20 villages and budget 8 the batches cover
        // 0-7, 8-15, then 16-19 and 0-3; with only 3 villages one batch visits 0, 1, 2, 0, 1, 2,
        // 0, 1.
        for (int processed = 0; processed < budget && !villages.isEmpty(); processed++) {
            if (villageStockSyncCursor >= villages.size()) {
                villageStockSyncCursor = 0;
            }
            trep.got.village.VillageInstance village = villages.get(villageStockSyncCursor++);
            ensureVillageEconomyData(world, village);
            changed |= VillageStockService.synchronizeVillage(village, world);
        }
        return changed;
    }

    private static boolean shouldProcessVillageGeneration(class_3218 world) {
        return hasPriorityVillageGeneration(world)
                ? world.method_8510() % PRIORITY_VILLAGE_GENERATION_SCAN_INTERVAL_TICKS == 0L
                : world.method_8510() % VILLAGE_GENERATION_SCAN_INTERVAL_TICKS == 0L;
    }

    /**
     * Generates a planned village only when its 3 by 3 chunk area is loaded, its castle still has
     * an anchor target and its kingdom id resolves. The center must still validate, unless a
     * persisted placeholder without structures exists and the center is on the castle's island, in
     * which case the stored center is honored as it stands.
     */
    private static boolean tryGenerateVillage(class_3218 world, PlannedVillage planned) {
        if (!isAreaLoaded(world, planned.centerPos(), CLAIM_RADIUS_CHUNKS)) {
            return false;
        }

        GotCastles.VillageAnchorTarget target = resolveVillageAnchorTarget(world, planned.boundCastleId());
        if (target == null) {
            return false;
        }

        class_2960 kingdomKey = class_2960.method_12829(planned.kingdomId());
        Kingdom kingdom = kingdomKey == null ? null : GotKingdoms.get(kingdomKey);
        if (kingdom == null) {
            return false;
        }
        // Biome rules use the kingdom of the biome at the castle anchor, which can differ from the
        // castle's owner kingdom stored on the plan.
        Kingdom placementKingdom = resolveVillagePlacementKingdom(world, target, kingdom);

        VillageWorldState villageState = getWorldState(world);
        trep.got.village.VillageInstance village = villageState.get(planned.id());
        if (!isValidGeneratedVillageCenter(world, getWorldState(world), target, placementKingdom, planned.centerPos())
                && (village == null || village.hasGeneratedStructures() || !canGeneratePersistedVillageAtPlannedCenter(world, target, planned.centerPos()))) {
            return false;
        }

        // Structures are placed before the instance is created or flagged, so a failed placement
        // leaves no generated village behind.
        if (!placeVillageStructures(world, planned.centerPos())) {
            return false;
        }

        if (village == null) {
            village = createVillage(world, target, kingdom, planned.centerPos());
            if (village == null) {
                return false;
            }
            villageState.put(village);
        }
        // These fields are rewritten even for a reused placeholder, so it picks up the castle's
        // current name and the plan's resource.
        village.setBoundCastleId(target.castleId());
        village.setBoundCastleName(target.castleName());
        village.setKingdomId(kingdom.getId().toString());
        village.setResourceId(planned.resourceId());
        village.setStructuresGenerated(true);
        villageState.method_80();
        // Removing the id here is what lets the scan rate fall back to the normal interval once
        // the queue is empty.
        clearPriorityVillageGeneration(world, planned.id());
        spawnVillagePopulation(world, village, kingdom);
        GotCastles.syncExternalClaimOutlines(world);
        GotMod.LOGGER.info(
                "Generated village {} for castle {} at {} with resource {}",
                village.getName(),
                village.getBoundCastleName(),
                village.getCenterPos().method_23854(),
                village.getResourceId()
        );
        return true;
    }

    /**
     * Builds a fresh generated instance with the id "<castleId>_village", the same id planVillage
     * uses. The stored center is rebuilt from the center chunk's method_33940 and method_33942
     * coordinates and the surface height there, so it can differ from the planned block position.
     */
    private static trep.got.village.VillageInstance createVillage(class_3218 world, GotCastles.VillageAnchorTarget target, Kingdom kingdom, class_2338 center) {
        class_1923 centerChunk = new class_1923(center);
        String castleName = target.castleName();
        String villageId = target.castleId() + "_village";
        String villageName = VillageNameRegistry.resolve(target.castleId(), castleName);
        trep.got.village.VillageInstance village = new trep.got.village.VillageInstance(
                villageId,
                villageName,
                target.castleId(),
                castleName,
                kingdom.getId().toString(),
                new class_2338(
                        centerChunk.method_33940(),
                        world.method_8624(class_2902.class_2903.field_13203, centerChunk.method_33940(), centerChunk.method_33942()),
                        centerChunk.method_33942()
                ),
                CLAIM_RADIUS_CHUNKS
        );
        VillageStockService.initializeVillage(village, world.method_8510());
        initializeVillagePopulationCycle(village, world);
        village.setStructuresGenerated(true);
        return village;
    }

    /**
     * Plans the required claim in the center chunk, then the farmstead at chunk x - 1, the barn at
     * x + 1 and the smithy at z - 1. All plans share one floor height and one platform, which are
     * prepared before any template is placed.
     */
    private static boolean placeVillageStructures(class_3218 world, class_2338 center) {
        class_3485 templateManager = world.method_14183();
        class_1923 centerChunk = new class_1923(center);
        List<VillageStructurePlan> plans = new ArrayList<>();

        VillageStructurePlan claim = planVillageStructure(world, templateManager, new class_1923(centerChunk.field_9181, centerChunk.field_9180), CLAIM_STRUCTURE, true);
        if (claim == null) {
            return false;
        }
        plans.add(claim);
        addVillageStructurePlan(plans, planVillageStructure(world, templateManager, new class_1923(centerChunk.field_9181 - 1, centerChunk.field_9180), FARMSTEAD_STRUCTURE, false));
        addVillageStructurePlan(plans, planVillageStructure(world, templateManager, new class_1923(centerChunk.field_9181 + 1, centerChunk.field_9180), BARN_STRUCTURE, false));
        addVillageStructurePlan(plans, planVillageStructure(world, templateManager, new class_1923(centerChunk.field_9181, centerChunk.field_9180 - 1), SMITHY_STRUCTURE, false));

        // The floor is resolved after every plan is known so all four structures sit on the same
        // level.
        int villageFloorY = resolveVillageStructureFloorY(world, center, plans);
        prepareConnectedVillagePlatform(world, plans, villageFloorY);
        for (VillageStructurePlan plan : plans) {
            // Optional structures that fail to place are skipped; only a failed claim aborts,
            // after the platform has already been shaped.
            if (!placePlannedVillageStructure(world, plan, villageFloorY) && plan.required()) {
                return false;
            }
        }
        return true;
    }

    private static void addVillageStructurePlan(List<VillageStructurePlan> plans, VillageStructurePlan plan) {
        if (plan != null) {
            plans.add(plan);
        }
    }

    /**
     * Accepts a center only when no existing claim overlaps it and each of the nine chunk samples
     * is owned by the given castle and lies in a biome of the given kingdom.
     */
    private static boolean isValidVillageCenter(class_3218 world, VillageWorldState villageState, trep.got.castle.CastleInstance castle, Kingdom kingdom, class_2338 center) {
        if (villageState.overlapsClaim(center, CLAIM_RADIUS_CHUNKS)) {
            return false;
        }

        class_1923 centerChunk = new class_1923(center);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                class_1923 chunk = new class_1923(centerChunk.field_9181 + offsetX, centerChunk.field_9180 + offsetZ);
                class_2338 sample = new class_2338(chunk.method_33940(), world.method_8615(), chunk.method_33942());
                // Identity comparison: the resolver must return this same castle object for the
                // sample.
                if (CastleAreaOwnershipResolver.findCastleAt(world, sample) != castle) {
                    return false;
                }
                Kingdom biomeKingdom = kingdomForBiome(world, sample);
                if (biomeKingdom == null || !biomeKingdom.getId().equals(kingdom.getId())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Validation used at generation time: the ring lower bound is 0 and the upper bound
     * MAX_DISTANCE_BLOCKS, so any center within 1500 blocks of the anchor on the same island
     * passes the distance part.
     */
    private static boolean isValidGeneratedVillageCenter(class_3218 world, VillageWorldState villageState, GotCastles.VillageAnchorTarget target, Kingdom kingdom, class_2338 center) {
        class_2338 anchor = new class_2338(target.worldX(), center.method_10264(), target.worldZ());
        if (!isOnSameIsland(anchor, center)) {
            return false;
        }
        return isValidPlannedVillageCenter(world, villageState, target, kingdom, center, 0, MAX_DISTANCE_BLOCKS);
    }

    /**
     * Only the island test applies here; tryGenerateVillage uses it as the fallback for persisted
     * placeholders whose full validation fails.
     */
    private static boolean canGeneratePersistedVillageAtPlannedCenter(class_3218 world, GotCastles.VillageAnchorTarget target, class_2338 center) {
        if (world == null || target == null || center == null) {
            return false;
        }

        class_2338 anchor = new class_2338(target.worldX(), center.method_10264(), target.worldZ());
        return isOnSameIsland(anchor, center);
    }

    /**
     * Full, cached plan set for all anchor targets. Sorting by castle id fixes the order in which
     * centers are reserved, so the same targets always plan in the same order.
     */
    private static Map<String, PlannedVillage> planVillages(class_3218 world) {
        VillageWorldState villageState = getWorldState(world);
        List<GotCastles.VillageAnchorTarget> targets = GotCastles.collectVillageAnchorTargets(world).stream()
                .sorted(Comparator.comparing(GotCastles.VillageAnchorTarget::castleId))
                .toList();
        return planVillagesForTargets(world, villageState, targets, true);
    }

    private static Map<String, PlannedVillage> planVillagesForGeneration(class_3218 world) {
        VillageWorldState villageState = getWorldState(world);
        List<GotCastles.VillageAnchorTarget> targets = GotCastles.collectVillageAnchorTargets(world).stream()
                .filter(target -> isVillageGenerationTarget(world, villageState, target))
                .sorted(Comparator.comparing(GotCastles.VillageAnchorTarget::castleId))
                .toList();
        return planVillagesForTargets(world, villageState, targets, false);
    }

    /**
     * Returns an unmodifiable map keyed by castle id. Every persisted center is reserved first, a
     * castle with a bound village reuses that village's data, and each new plan reserves its own
     * center so later castles in the sorted list keep clear of it.
     */
    private static Map<String, PlannedVillage> planVillagesForTargets(
            class_3218 world,
            VillageWorldState villageState,
            List<GotCastles.VillageAnchorTarget> targets,
            boolean useCache
    ) {
        int villageSignature = plannedVillageStateSignature(villageState);
        int targetSignature = villageAnchorSignature(targets);
        // A cache hit requires both signatures to match; the filtered generation call passes false
        // and neither reads nor replaces the cache.
        if (useCache
                && cachedPlannedVillages != null
                && cachedPlannedVillages.villageSignature() == villageSignature
                && cachedPlannedVillages.targetSignature() == targetSignature) {
            return cachedPlannedVillages.plannedByCastleId();
        }

        Map<String, PlannedVillage> planned = new LinkedHashMap<>();
        List<class_2338> reservedCenters = new ArrayList<>();

        for (trep.got.village.VillageInstance village : villageState.getAll()) {
            reservedCenters.add(village.getCenterPos());
        }

        for (GotCastles.VillageAnchorTarget target : targets) {
            trep.got.village.VillageInstance existing = villageState.findByBoundCastle(target.castleId());
            if (existing != null) {
                planned.put(
                        target.castleId(),
                        new PlannedVillage(existing.getId(), existing.getName(), existing.getBoundCastleId(), existing.getBoundCastleName(), existing.getKingdomId(), existing.getCenterPos(), existing.hasGeneratedStructures(), existing.getResourceId())
                );
                continue;
            }

            // planned.values() is passed live, so plans made earlier in this loop already count
            // toward resource variety for this kingdom.
            PlannedVillage next = planVillage(world, target, reservedCenters, planned.values());
            if (next != null) {
                planned.put(target.castleId(), next);
                reservedCenters.add(next.centerPos());
            }
        }

        Map<String, PlannedVillage> plannedByCastleId = Collections.unmodifiableMap(new LinkedHashMap<>(planned));
        if (useCache) {
            cachedPlannedVillages = new CachedPlannedVillages(
                    villageSignature,
                    targetSignature,
                    plannedByCastleId
            );
        }
        return plannedByCastleId;
    }

    /**
     * A castle is a generation target when its "<castleId>_village" id is queued for priority, or
     * when it already has a placeholder without structures whose center has a non-spectator player
     * within 384 blocks.
     */
    private static boolean isVillageGenerationTarget(
            class_3218 world,
            VillageWorldState villageState,
            GotCastles.VillageAnchorTarget target
    ) {
        if (world == null || villageState == null || target == null) {
            return false;
        }

        String villageId = target.castleId() + "_village";
        LinkedHashSet<String> prioritizedIds = PRIORITIZED_VILLAGE_GENERATION_IDS.get(world.method_27983());
        if (prioritizedIds != null && prioritizedIds.contains(villageId)) {
            return true;
        }

        double maxDistanceSquared = (double) VILLAGE_GENERATION_ACTIVE_RADIUS_BLOCKS * VILLAGE_GENERATION_ACTIVE_RADIUS_BLOCKS;
        trep.got.village.VillageInstance existing = villageState.findByBoundCastle(target.castleId());
        return existing != null
                && !existing.hasGeneratedStructures()
                && nearestPlayerDistanceSq(world, existing.getCenterPos()) <= maxDistanceSquared;
    }

    /**
     * Creates a placeholder for each plan that has no instance and updates existing instances. A
     * resource is filled only when missing, while castle name and kingdom are overwritten whenever
     * they differ, and the state is saved once at the end. Returns whether anything changed.
     */
    private static boolean ensurePlannedVillagesPersisted(class_3218 world, Map<String, PlannedVillage> plannedVillages) {
        if (world == null || plannedVillages.isEmpty()) {
            return false;
        }

        VillageWorldState state = getWorldState(world);
        boolean changed = false;
        for (PlannedVillage planned : plannedVillages.values()) {
            trep.got.village.VillageInstance existing = state.get(planned.id());
            if (existing != null) {
                if (planned.resourceId() != null && existing.getResourceId() == null) {
                    existing.setResourceId(planned.resourceId());
                    changed = true;
                }
                if (!planned.boundCastleName().equals(existing.getBoundCastleName())) {
                    existing.setBoundCastleName(planned.boundCastleName());
                    changed = true;
                }
                if (!planned.kingdomId().equals(existing.getKingdomId())) {
                    existing.setKingdomId(planned.kingdomId());
                    changed = true;
                }
                continue;
            }

            // Placeholders start with stock and population-cycle data already set, so
            // ensureVillageEconomyData finds nothing to fill later except possibly the resource.
            trep.got.village.VillageInstance placeholder = new trep.got.village.VillageInstance(
                    planned.id(),
                    planned.name(),
                    planned.boundCastleId(),
                    planned.boundCastleName(),
                    planned.kingdomId(),
                    planned.centerPos(),
                    CLAIM_RADIUS_CHUNKS
            );
            placeholder.setResourceId(planned.resourceId());
            placeholder.setStructuresGenerated(false);
            VillageStockService.initializeVillage(placeholder, world.method_8510());
            initializeVillagePopulationCycle(placeholder, world);
            state.put(placeholder);
            changed = true;
        }

        if (changed) {
            state.method_80();
        }
        return changed;
    }

    /**
     * In priority mode only queued plans are returned, with no distance limit; otherwise plans
     * within 384 blocks of interest that have no structures. Both lists are sorted by
     * villageInterestDistanceSq, nearest first.
     */
    private static List<PlannedVillage> selectPlannedVillagesForGeneration(
            class_3218 world,
            Map<String, PlannedVillage> plannedVillages
    ) {
        if (plannedVillages.isEmpty()) {
            return List.of();
        }

        List<PlannedVillage> ordered = new ArrayList<>(plannedVillages.values());
        LinkedHashSet<String> prioritizedIds = PRIORITIZED_VILLAGE_GENERATION_IDS.get(world.method_27983());
        if (prioritizedIds != null && !prioritizedIds.isEmpty()) {
            ordered.removeIf(planned -> !prioritizedIds.contains(planned.id()));
            ordered.sort(Comparator.comparingDouble(planned -> villageInterestDistanceSq(world, planned)));
            return ordered;
        }

        ordered.removeIf(planned -> !isVillageGenerationCandidate(world, planned));
        ordered.sort(Comparator.comparingDouble(planned -> villageInterestDistanceSq(world, planned)));
        return ordered;
    }

    private static boolean hasPriorityVillageGeneration(class_3218 world) {
        LinkedHashSet<String> prioritizedIds = PRIORITIZED_VILLAGE_GENERATION_IDS.get(world.method_27983());
        return prioritizedIds != null && !prioritizedIds.isEmpty();
    }

    private static void clearPriorityVillageGeneration(class_3218 world, String villageId) {
        if (world == null || villageId == null || villageId.isBlank()) {
            return;
        }
        LinkedHashSet<String> prioritizedIds = PRIORITIZED_VILLAGE_GENERATION_IDS.get(world.method_27983());
        if (prioritizedIds == null) {
            return;
        }
        prioritizedIds.remove(villageId);
        if (prioritizedIds.isEmpty()) {
            PRIORITIZED_VILLAGE_GENERATION_IDS.remove(world.method_27983());
        }
    }

    /**
     * Keeps exactly the 3 by 3 chunks around the first live priority plan switched on through
     * method_17988 and switches off any chunks left from the previous call. Example: a center at x
     * = -20, z = 35 is chunk (-2, 2), so chunks -3 to -1 by 1 to 3 are requested.
     */
    private static void updateForcedVillageGenerationChunks(
            class_3218 world,
            Map<String, PlannedVillage> plannedVillages
    ) {
        Set<Long> desiredChunks = new LinkedHashSet<>();
        PlannedVillage villageToForce = findPriorityVillagePlan(world, plannedVillages);
        if (villageToForce != null) {
            int centerChunkX = villageToForce.centerPos().method_10263() >> 4;
            int centerChunkZ = villageToForce.centerPos().method_10260() >> 4;
            for (int chunkX = centerChunkX - CLAIM_RADIUS_CHUNKS; chunkX <= centerChunkX + CLAIM_RADIUS_CHUNKS; chunkX++) {
                for (int chunkZ = centerChunkZ - CLAIM_RADIUS_CHUNKS; chunkZ <= centerChunkZ + CLAIM_RADIUS_CHUNKS; chunkZ++) {
                    desiredChunks.add(class_1923.method_8331(chunkX, chunkZ));
                }
            }
        }

        Set<Long> previousChunks = FORCED_VILLAGE_GENERATION_CHUNKS.computeIfAbsent(world.method_27983(), ignored -> new LinkedHashSet<>());
        // Chunks no longer desired are switched off before new ones are switched on; the tracked
        // set is then replaced so the next call diffs against what is active now.
        for (long chunk : previousChunks) {
            if (!desiredChunks.contains(chunk)) {
                world.method_17988(class_1923.method_8325(chunk), class_1923.method_8332(chunk), false);
            }
        }

        for (long chunk : desiredChunks) {
            if (!previousChunks.contains(chunk)) {
                world.method_17988(class_1923.method_8325(chunk), class_1923.method_8332(chunk), true);
            }
        }

        previousChunks.clear();
        previousChunks.addAll(desiredChunks);
    }

    /**
     * Walks the queue in insertion order and returns the first id that still has a plan. Blank ids
     * and already generated villages are gathered and removed after the walk, because removing
     * from the set while iterating over it would fail; queued ids with no plan yet stay queued.
     */
    private static PlannedVillage findPriorityVillagePlan(class_3218 world, Map<String, PlannedVillage> plannedVillages) {
        LinkedHashSet<String> prioritizedIds = PRIORITIZED_VILLAGE_GENERATION_IDS.get(world.method_27983());
        if (prioritizedIds == null || prioritizedIds.isEmpty()) {
            return null;
        }

        List<String> staleIds = new ArrayList<>();
        for (String villageId : prioritizedIds) {
            if (villageId == null || villageId.isBlank()) {
                staleIds.add(villageId);
                continue;
            }

            trep.got.village.VillageInstance existing = getWorldState(world).get(villageId);
            if (existing != null && existing.hasGeneratedStructures()) {
                staleIds.add(villageId);
                continue;
            }

            PlannedVillage plannedVillage = findPlannedVillage(plannedVillages, villageId);
            if (plannedVillage != null) {
                if (!staleIds.isEmpty()) {
                    staleIds.forEach(id -> clearPriorityVillageGeneration(world, id));
                }
                return plannedVillage;
            }
        }

        if (!staleIds.isEmpty()) {
            staleIds.forEach(id -> clearPriorityVillageGeneration(world, id));
        }

        return null;
    }

    /**
     * Direct lookup matches a castle id, since planVillages keys by castle id; village ids and
     * castle ids in other maps are found by the linear scan.
     */
    private static PlannedVillage findPlannedVillage(Map<String, PlannedVillage> plannedVillages, String villageIdOrCastleId) {
        if (plannedVillages == null || villageIdOrCastleId == null || villageIdOrCastleId.isBlank()) {
            return null;
        }

        PlannedVillage direct = plannedVillages.get(villageIdOrCastleId);
        if (direct != null) {
            return direct;
        }

        for (PlannedVillage plannedVillage : plannedVillages.values()) {
            if (villageIdOrCastleId.equals(plannedVillage.id())
                    || villageIdOrCastleId.equals(plannedVillage.boundCastleId())) {
                return plannedVillage;
            }
        }

        return null;
    }

    /**
     * A plan is a normal generation candidate when it has no structures yet and its interest
     * distance is within the active radius.
     */
    private static boolean isVillageGenerationCandidate(class_3218 world, PlannedVillage plannedVillage) {
        if (world == null || plannedVillage == null) {
            return false;
        }

        trep.got.village.VillageInstance existing = getWorldState(world).get(plannedVillage.id());
        if (existing != null && existing.hasGeneratedStructures()) {
            return false;
        }

        double maxDistanceSquared = (double) VILLAGE_GENERATION_ACTIVE_RADIUS_BLOCKS * VILLAGE_GENERATION_ACTIVE_RADIUS_BLOCKS;
        return villageInterestDistanceSq(world, plannedVillage) <= maxDistanceSquared;
    }

    /**
     * Takes the smaller of the nearest player's squared distance to the village center and to the
     * castle anchor, so a player at the castle also counts as near; tryGenerateVillage still
     * requires the village chunks themselves to be loaded.
     */
    private static double villageInterestDistanceSq(class_3218 world, PlannedVillage plannedVillage) {
        double nearestDistanceSq = nearestPlayerDistanceSq(world, plannedVillage.centerPos());

        GotCastles.VillageAnchorTarget target = resolveVillageAnchorTarget(world, plannedVillage.boundCastleId());
        if (target != null) {
            // The anchor reuses the center's Y so only horizontal offset separates the two points.
            class_2338 anchor = new class_2338(target.worldX(), plannedVillage.centerPos().method_10264(), target.worldZ());
            nearestDistanceSq = Math.min(nearestDistanceSq, nearestPlayerDistanceSq(world, anchor));
        }

        return nearestDistanceSq;
    }

    /**
     * Returns Double.MAX_VALUE with no eligible players, which fails every radius check and sorts
     * such plans last.
     */
    private static double nearestPlayerDistanceSq(class_3218 world, class_2338 pos) {
        if (world == null || pos == null) {
            return Double.MAX_VALUE;
        }
        double nearestDistanceSq = Double.MAX_VALUE;
        class_243 center = class_243.method_24953(pos);
        for (class_3222 player : world.method_18456()) {
            if (player.method_7325()) {
                continue;
            }
            double distanceSq = player.method_5707(center);
            if (distanceSq < nearestDistanceSq) {
                nearestDistanceSq = distanceSq;
            }
        }
        return nearestDistanceSq;
    }

    /**
     * Searches seeded random points in a ring around the anchor and returns the first valid,
     * unreserved center with a resource chosen by the same random. The seed is the anchor's packed
     * long XOR the castle id hash, so an unchanged world always yields the same plan for a castle.
     */
    private static PlannedVillage planVillage(
            class_3218 world,
            GotCastles.VillageAnchorTarget target,
            List<class_2338> reservedCenters,
            Collection<PlannedVillage> existingPlans
    ) {
        class_2960 kingdomId = class_2960.method_12829(target.kingdomId());
        Kingdom kingdom = kingdomId == null ? null : GotKingdoms.get(kingdomId);
        if (kingdom == null) {
            return null;
        }
        Kingdom placementKingdom = resolveVillagePlacementKingdom(world, target, kingdom);

        VillageWorldState villageState = getWorldState(world);
        class_2338 anchor = new class_2338(target.worldX(), world.method_8615(), target.worldZ());
        long seed = anchor.method_10063() ^ (long) target.castleId().hashCode();
        class_5819 random = class_5819.method_43049(seed);
        String villageId = target.castleId() + "_village";
        String villageName = VillageNameRegistry.resolve(target.castleId(), target.castleName());

        // Widen the search ring step by step when no valid spot is found at the preferred distance.
        for (int distanceReduction = 0; distanceReduction <= MAX_DISTANCE_BLOCKS; distanceReduction += 100) {
            // Ring bounds per pass: reduction 0 gives 1000..1500, 100 gives 900..1400, 1000 gives
            // 0..500, 1100 gives 0..400, and from 1400 on the maximum stays at 100 because it is
            // never below min + 100.
            int minDistance = Math.max(0, MIN_DISTANCE_BLOCKS - distanceReduction);
            int maxDistance = Math.max(minDistance + 100, MAX_DISTANCE_BLOCKS - distanceReduction);

            for (int attempt = 0; attempt < MAX_ATTEMPTS_PER_CASTLE; attempt++) {
                double angle = random.method_43058() * Math.PI * 2.0D;
                // Distance is uniform between the bounds; Math.max keeps the span at least 1.
                double distance = minDistance + (random.method_43058() * Math.max(1, maxDistance - minDistance));
                int x = target.worldX() + class_3532.method_15357(Math.cos(angle) * distance);
                int z = target.worldZ() + class_3532.method_15357(Math.sin(angle) * distance);
                int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
                class_2338 center = new class_2338(x, y, z);

                if (!isValidPlannedVillageCenter(world, villageState, target, placementKingdom, center, minDistance, maxDistance)) {
                    continue;
                }
                // Checked after the validity test, against the persisted centers plus this pass's
                // earlier plans.
                if (overlapsReservedCenters(center, reservedCenters)) {
                    continue;
                }

                // Called only on success, so the random draws taken by the resource choice follow
                // the final position draws.
                class_2960 resourceId = selectResource(
                        world,
                        center,
                        kingdom,
                        random,
                        plannedVillagesForKingdom(villageState, existingPlans, kingdom.getId().toString(), target.castleId())
                );
                return new PlannedVillage(
                        villageId,
                        villageName,
                        target.castleId(),
                        target.castleName(),
                        kingdom.getId().toString(),
                        center,
                        false,
                        resourceId
                );
            }
        }

        return null;
    }

    /**
     * Fills economy data, falls back to WHEAT when the resource is still null, and synchronizes
     * stock before reading amount and capacity. Kingdom, house and religion come from the bound
     * castle's owner when set, otherwise from the village kingdom, its primary house and its
     * religion.
     */
    private static OpenVillageScreenPayload buildVillageScreenPayload(class_3218 world, String villageId) {
        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        if (village == null) {
            return null;
        }
        ensureVillageEconomyData(world, village);
        if (village.getResourceId() == null) {
            village.setResourceId(GotVillageResources.WHEAT.getId());
            getWorldState(world).method_80();
        }
        VillageStockService.synchronizeVillage(village, world);

        String kingdomId = village.getKingdomId();
        String houseId = "";
        String religionId = "";

        trep.got.castle.CastleInstance boundCastle = findBoundCastle(world, village.getBoundCastleId());
        if (boundCastle != null) {
            if (boundCastle.getOwnerKingdomId() != null && !boundCastle.getOwnerKingdomId().isBlank()) {
                kingdomId = boundCastle.getOwnerKingdomId();
            }
            houseId = boundCastle.getOwnerHouseId();
            religionId = boundCastle.getOwnerReligionId();
        }

        class_2960 kingdomKey = class_2960.method_12829(kingdomId);
        Kingdom kingdom = kingdomKey == null ? null : GotKingdoms.get(kingdomKey);
        if ((houseId == null || houseId.isBlank()) && kingdomKey != null) {
            houseId = GotCharacterOptions.getPrimaryHouseId(kingdomKey);
        }
        if ((religionId == null || religionId.isBlank()) && kingdom != null) {
            religionId = kingdom.getReligion().getId();
        }

        String kingdomName = kingdom == null ? "" : kingdom.getName();
        trep.got.character.CharacterSelectionOption houseOption =
                houseId == null || houseId.isBlank() ? null : GotCharacterOptions.get(houseId);
        String houseName = houseOption == null ? "" : houseOption.houseDisplayName();
        // A blank name from the character options is retried as a custom player house when
        // PlayerHouseService recognizes the id.
        if (houseName.isBlank() && PlayerHouseService.isCustomHouseId(houseId)) {
            PlayerHouseDefinition customHouse = PlayerHouseService.get(world, houseId);
            houseName = customHouse == null ? "" : customHouse.displayName();
        }

        ReligionSelectionOption religionOption =
                religionId == null || religionId.isBlank() ? null : GotReligionOptions.get(religionId);
        String religionName = religionOption == null
                ? (kingdom == null ? "" : kingdom.getReligion().getDisplayName())
                : religionOption.displayName();

        return new OpenVillageScreenPayload(
                village.getId(),
                village.getName(),
                kingdomId == null ? "" : kingdomId,
                kingdomName,
                houseId == null ? "" : houseId,
                houseName,
                religionId == null ? "" : religionId,
                religionName,
                village.getResourceId().toString(),
                village.getStockAmount(),
                village.getStockCapacity()
        );
    }

    /**
     * Fills in economy fields missing on older or placeholder instances and saves once. A missing
     * resource is chosen with a random seeded from the center and id; a negative last growth day
     * sets stock to min(50, capacity) and the day to the larger of world-time day and time-of-day
     * day.
     */
    public static void ensureVillageEconomyData(class_3218 world, trep.got.village.VillageInstance village) {
        if (world == null || village == null) {
            return;
        }
        boolean changed = false;
        if (village.getResourceId() == null) {
            Kingdom kingdom = resolvedVillageKingdom(world, village);
            class_5819 random = class_5819.method_43049(village.getCenterPos().method_10063() ^ village.getId().hashCode());
            class_2960 resourceId = kingdom == null
                    ? GotVillageResources.WHEAT.getId()
                    : selectResource(
                    world,
                    village.getCenterPos(),
                    kingdom,
                    random,
                    plannedVillagesForKingdom(getWorldState(world), List.of(), resolvedVillageKingdomId(world, village), village.getBoundCastleId())
            );
            village.setResourceId(resourceId);
            changed = true;
        }
        if (village.getStockCapacity() <= 0) {
            village.setStockCapacity(100);
            changed = true;
        }
        if (village.getLastStockGrowthDay() < 0L) {
            village.setStockAmount(Math.min(50, village.getStockCapacity()));
            // World time 50000 gives day 2 and time of day 130000 gives day 5, so 5 is stored and
            // growth starts counting from the later day.
            village.setLastStockGrowthDay(Math.max(
                    Math.max(0L, world.method_8510() / 24000L),
                    Math.max(0L, world.method_8532() / 24000L)
            ));
            village.setLastObservedTimeOfDay(Math.max(0L, world.method_8532() % 24000L));
            changed = true;
        }
        if (village.getLastPopulationRefreshDay() < 0L || village.getLastObservedPopulationTimeOfDay() < 0L) {
            initializeVillagePopulationCycle(village, world);
            changed = true;
        }
        if (changed) {
            getWorldState(world).method_80();
        }
    }

    /**
     * Records the current world-time day and the normalized time of day as the starting point for
     * resolveVillageRefreshDay.
     */
    private static void initializeVillagePopulationCycle(trep.got.village.VillageInstance village, class_3218 world) {
        if (village == null || world == null) {
            return;
        }
        village.setLastPopulationRefreshDay(Math.max(0L, world.method_8510() / 24000L));
        village.setLastObservedPopulationTimeOfDay(normalizedTimeOfDay(world.method_8532()));
    }

    /**
     * Weighted roulette choice over base crops, a biome-preferred wood, biome-keyword extras and
     * kingdom extras. One resource may appear in several entries and their weights add up.
     * Example: kingdom path the_north with a biome path containing "wolfswood" gives wheat 6,
     * carrots 4, potatoes 4, spruce 4, spruce 2, iron 4, spruce 4, so spruce holds 10 of 28.
     */
    private static class_2960 selectResource(class_3218 world, class_2338 pos, Kingdom kingdom, class_5819 random, List<trep.got.village.VillageInstance> kingdomVillages) {
        String kingdomPath = kingdom.getId().method_12832();
        // An unkeyed biome gives "", which matches none of the keyword checks.
        String biomePath = world.method_23753(pos).method_40230().map(key -> key.method_29177().method_12832()).orElse("");

        Map<class_2960, Integer> counts = resourceCounts(kingdomVillages);
        List<WeightedVillageResource> weights = new ArrayList<>();

        addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WHEAT, 6);
        addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.CARROTS, 4);
        addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.POTATOES, 4);

        VillageResource preferredWood = preferredWoodForBiome(biomePath, kingdomPath);
        if (preferredWood != null) {
            addWeightedResource(weights, counts, kingdomVillages.size(), preferredWood, 4);
        }
        if (biomePath.contains("forest") || biomePath.contains("wood") || biomePath.contains("rainwood")) {
            addWeightedResource(weights, counts, kingdomVillages.size(), preferredWood != null ? preferredWood : GotVillageResources.WOOD_OAK, 2);
        }
        if (biomePath.contains("hills") || biomePath.contains("moor")) {
            addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.IRON_ORE, 2);
        }
        if (biomePath.contains("oasis")) {
            addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 2);
            addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.CARROTS, 2);
        }
        if (biomePath.contains("orchard") || biomePath.contains("valley") || biomePath.contains("meadow")) {
            addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 2);
            addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WHEAT, 2);
        }
        if (biomePath.contains("marsh")) {
            addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.CARROTS, 2);
        }

        switch (kingdomPath) {
            case "the_north" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.IRON_ORE, 4);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_SPRUCE, 4);
            }
            case "iron_islands" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.IRON_ORE, 5);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_DARK_OAK, 3);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 1);
            }
            case "dorne" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.COPPER_ORE, 5);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_ACACIA, 4);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 2);
            }
            case "the_westerlands" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.GOLD_ORE, 5);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.IRON_ORE, 2);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 2);
            }
            case "the_reach" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 5);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.GOLD_ORE, 2);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WHEAT, 3);
            }
            case "the_vale" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 4);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_BIRCH, 3);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.IRON_ORE, 2);
            }
            case "the_riverlands" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WHEAT, 3);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.CARROTS, 3);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_OAK, 3);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 1);
            }
            case "the_stormlands" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_JUNGLE, 2);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_DARK_OAK, 3);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 2);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.IRON_ORE, 1);
            }
            case "the_crownlands" -> {
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.HORSES, 3);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_OAK, 2);
                addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.GOLD_ORE, 1);
            }
            default -> addWeightedResource(weights, counts, kingdomVillages.size(), GotVillageResources.WOOD_OAK, 2);
        }

        // Every entry can be penalized down to 0 in a kingdom that already uses all of them; WHEAT
        // is then returned without a roll.
        if (weights.isEmpty()) {
            return GotVillageResources.WHEAT.getId();
        }

        int totalWeight = 0;
        for (WeightedVillageResource weighted : weights) {
            totalWeight += weighted.weight();
        }

        // The roll is in [0, total). With weights 6, 4, 4 a roll of 11 subtracts to 5, then 1,
        // then -3 and picks the third entry.
        int roll = random.method_43048(totalWeight);
        for (WeightedVillageResource weighted : weights) {
            roll -= weighted.weight();
            if (roll < 0) {
                return weighted.resource().getId();
            }
        }

        return weights.getLast().resource().getId();
    }

    /**
     * Collects the kingdom's other villages for resource counting: persisted instances plus plans
     * turned into temporary instances. Villages bound to the excluded castle are skipped so a
     * village never counts against itself.
     */
    private static List<trep.got.village.VillageInstance> plannedVillagesForKingdom(
            VillageWorldState villageState,
            Collection<PlannedVillage> existingPlans,
            String kingdomId,
            String excludedCastleId
    ) {
        List<trep.got.village.VillageInstance> villages = new ArrayList<>();
        for (trep.got.village.VillageInstance village : villageState.getAll()) {
            if (!kingdomId.equals(village.getKingdomId()) || excludedCastleId.equals(village.getBoundCastleId())) {
                continue;
            }
            villages.add(village);
        }
        for (PlannedVillage plannedVillage : existingPlans) {
            if (!kingdomId.equals(plannedVillage.kingdomId()) || excludedCastleId.equals(plannedVillage.boundCastleId())) {
                continue;
            }
            trep.got.village.VillageInstance village = new trep.got.village.VillageInstance(
                    plannedVillage.id(),
                    plannedVillage.name(),
                    plannedVillage.boundCastleId(),
                    plannedVillage.boundCastleName(),
                    plannedVillage.kingdomId(),
                    plannedVillage.centerPos(),
                    CLAIM_RADIUS_CHUNKS
            );
            village.setResourceId(plannedVillage.resourceId());
            villages.add(village);
        }
        return villages;
    }

    /**
     * Villages with no resource are not counted.
     */
    private static Map<class_2960, Integer> resourceCounts(List<trep.got.village.VillageInstance> villages) {
        Map<class_2960, Integer> counts = new LinkedHashMap<>();
        for (trep.got.village.VillageInstance village : villages) {
            class_2960 resourceId = village.getResourceId();
            if (resourceId == null) {
                continue;
            }
            counts.merge(resourceId, 1, Integer::sum);
        }
        return counts;
    }

    // Resources already used by other villages of the kingdom get a lower weight.
    private static void addWeightedResource(List<WeightedVillageResource> weights, Map<class_2960, Integer> counts, int kingdomVillageCount, VillageResource resource, int baseWeight) {
        if (resource == null || baseWeight <= 0) {
            return;
        }
        // Each use by another village of the kingdom subtracts 2: base 4 with one duplicate gives
        // 2, with two gives 0 and the entry is dropped. If every kingdom village already uses it,
        // the weight is capped at 1, so base 6 with one village using it gives 1 instead of 4.
        int duplicates = counts.getOrDefault(resource.getId(), 0);
        int adjustedWeight = Math.max(0, baseWeight - (duplicates * 2));
        if (duplicates > 0 && duplicates == kingdomVillageCount && kingdomVillageCount > 0) {
            adjustedWeight = Math.min(adjustedWeight, 1);
        }
        if (adjustedWeight > 0) {
            weights.add(new WeightedVillageResource(resource, adjustedWeight));
        }
    }

    /**
     * Biome keywords are checked in order and the first match wins, so a path containing both
     * "north" and "rainwood" picks spruce; without a match the kingdom path decides and unknown
     * kingdoms get oak.
     */
    private static VillageResource preferredWoodForBiome(String biomePath, String kingdomPath) {
        if (biomePath.contains("wolfswood") || biomePath.contains("always_winter") || biomePath.contains("north")) {
            return GotVillageResources.WOOD_SPRUCE;
        }
        if (biomePath.contains("rainwood")) {
            return GotVillageResources.WOOD_JUNGLE;
        }
        if (biomePath.contains("kingswood") || biomePath.contains("goldgrass") || biomePath.contains("orchard")) {
            return GotVillageResources.WOOD_OAK;
        }
        if (biomePath.contains("vale")) {
            return GotVillageResources.WOOD_BIRCH;
        }
        if (biomePath.contains("dorne")) {
            return GotVillageResources.WOOD_ACACIA;
        }
        if (biomePath.contains("iron_islands")) {
            return GotVillageResources.WOOD_DARK_OAK;
        }
        return switch (kingdomPath) {
            case "the_north" -> GotVillageResources.WOOD_SPRUCE;
            case "the_vale" -> GotVillageResources.WOOD_BIRCH;
            case "dorne" -> GotVillageResources.WOOD_ACACIA;
            case "iron_islands" -> GotVillageResources.WOOD_DARK_OAK;
            case "the_stormlands" -> GotVillageResources.WOOD_JUNGLE;
            default -> GotVillageResources.WOOD_OAK;
        };
    }

    /**
     * Cheap claim, ring and island checks run before the nine biome lookups. Every chunk in the 3
     * by 3 square, sampled at its reference column and method_8615 height, must lie in a biome
     * whose kingdom equals the placement kingdom.
     */
    private static boolean isValidPlannedVillageCenter(
            class_3218 world,
            VillageWorldState villageState,
            GotCastles.VillageAnchorTarget target,
            Kingdom kingdom,
            class_2338 center,
            int minDistance,
            int maxDistance
    ) {
        if (villageState.overlapsClaim(center, CLAIM_RADIUS_CHUNKS)) {
            return false;
        }

        // Building the anchor at the center's Y makes the ring test purely horizontal.
        class_2338 anchor = new class_2338(target.worldX(), center.method_10264(), target.worldZ());
        if (!isWithinVillageRing(anchor, center, minDistance, maxDistance)) {
            return false;
        }
        if (!isOnSameIsland(anchor, center)) {
            return false;
        }

        class_1923 centerChunk = new class_1923(center);
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                class_1923 chunk = new class_1923(centerChunk.field_9181 + offsetX, centerChunk.field_9180 + offsetZ);
                class_2338 sample = new class_2338(chunk.method_33940(), world.method_8615(), chunk.method_33942());
                Kingdom biomeKingdom = kingdomForBiome(world, sample);
                if (biomeKingdom == null || !biomeKingdom.getId().equals(kingdom.getId())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Compares squared distances to squared bounds, so no square root is needed; both bounds are
     * inclusive.
     */
    private static boolean isWithinVillageRing(class_2338 anchor, class_2338 center, int minDistance, int maxDistance) {
        double distanceSquared = anchor.method_10262(center);
        double minDistanceSquared = (double) minDistance * minDistance;
        double maxDistanceSquared = (double) maxDistance * maxDistance;
        return distanceSquared >= minDistanceSquared && distanceSquared <= maxDistanceSquared;
    }

    /**
     * Uses the kingdom of the biome at the anchor, or the castle's kingdom when the biome maps to
     * none.
     */
    private static Kingdom resolveVillagePlacementKingdom(class_3218 world, GotCastles.VillageAnchorTarget target, Kingdom fallbackKingdom) {
        if (world == null || target == null) {
            return fallbackKingdom;
        }

        class_2338 anchor = new class_2338(target.worldX(), world.method_8615(), target.worldZ());
        Kingdom biomeKingdom = kingdomForBiome(world, anchor);
        return biomeKingdom != null ? biomeKingdom : fallbackKingdom;
    }

    /**
     * Without a landmass the test always passes.
     */
    private static boolean isOnSameIsland(class_2338 anchor, class_2338 center) {
        CachedLandmass landmass = getLandmass();
        if (landmass == null) {
            return true;
        }
        return landmass.isSameLandComponent(anchor, center);
    }

    /**
     * Two claims of radius 1 overlap when their center chunks differ by at most 2 on both axes:
     * chunk 10 covers 9..11 and chunk 12 covers 11..13, so they share 11, while chunk 13 covers
     * 12..14 and is accepted.
     */
    private static boolean overlapsReservedCenters(class_2338 center, List<class_2338> reservedCenters) {
        int chunkX = center.method_10263() >> 4;
        int chunkZ = center.method_10260() >> 4;
        for (class_2338 reserved : reservedCenters) {
            int reservedChunkX = reserved.method_10263() >> 4;
            int reservedChunkZ = reserved.method_10260() >> 4;
            boolean overlapX = Math.abs(chunkX - reservedChunkX) <= CLAIM_RADIUS_CHUNKS * 2;
            boolean overlapZ = Math.abs(chunkZ - reservedChunkZ) <= CLAIM_RADIUS_CHUNKS * 2;
            if (overlapX && overlapZ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the template and finds where it goes in the chunk, returning null on a missing
     * template or an unusable surface. Required plans use the strict single placement; optional
     * ones use loose sampling, which always reports a valid surface.
     */
    private static VillageStructurePlan planVillageStructure(
            class_3218 world,
            class_3485 templateManager,
            class_1923 chunkPos,
            String structurePath,
            boolean required
    ) {
        class_2960 structureId = class_2960.method_60655("agob", structurePath);
        class_3499 template = templateManager.method_15094(structureId).orElse(null);
        if (template == null) {
            GotMod.LOGGER.warn("Missing village structure template {}", structureId);
            return null;
        }

        PlacementCandidate candidate = findVillageStructurePlacement(world, chunkPos, template.method_15160(), required);
        if (candidate == null) {
            GotMod.LOGGER.info("Skipping village structure {} in chunk {} due to invalid surface", structureId, chunkPos);
            return null;
        }
        class_2338 origin = candidate.origin();
        SurfaceStats stats = candidate.stats();
        if (required && !stats.valid()) {
            GotMod.LOGGER.info("Skipping village structure {} in chunk {} due to invalid surface", structureId, chunkPos);
            return null;
        }
        return new VillageStructurePlan(structureId, template, origin, template.method_15160(), stats, required);
    }

    /**
     * The template's origin is one block above the shared floor, so its bottom layer stands on the
     * flattened top layer. After placement, open blocks in the seven layers under the footprint
     * are filled so the structure has no gaps beneath it.
     */
    private static boolean placePlannedVillageStructure(class_3218 world, VillageStructurePlan plan, int floorY) {
        class_2338 origin = new class_2338(plan.origin().method_10263(), floorY + 1, plan.origin().method_10260());
        class_3492 placement = new class_3492()
                .method_15133(false)
                .method_15131(false)
                .method_27264(false);
        if (!plan.template().method_15172(world, origin, origin, placement, world.field_9229, VILLAGE_GENERATION_BLOCK_FLAGS)) {
            GotMod.LOGGER.warn("Failed to place village structure {}", plan.structureId());
            return false;
        }
        stabilizeStructureFooting(world, origin, plan.size(), floorY);
        return true;
    }

    /**
     * Strict mode centers the template in the chunk and samples the surface with tolerance checks.
     * Loose mode tries the offset pairs from candidateOffsets and keeps the lowest penalty;
     * because the penalty depends only on the offsets and the centered pair comes first with
     * penalty 0, the centered origin is the one kept.
     */
    private static PlacementCandidate findVillageStructurePlacement(
            class_3218 world,
            class_1923 chunkPos,
            class_2382 templateSize,
            boolean aggressivePad
    ) {
        if (aggressivePad) {
            class_2338 origin = findChunkStructureOrigin(world, chunkPos, templateSize);
            return new PlacementCandidate(origin, sampleSurface(world, origin, templateSize));
        }

        // Room left inside the 16-block chunk after the footprint; a template wider than the chunk
        // gets 0 and overhangs the chunk edge.
        int availableX = Math.max(0, 16 - templateSize.method_10263());
        int availableZ = Math.max(0, 16 - templateSize.method_10260());
        int[] offsetsX = candidateOffsets(availableX);
        int[] offsetsZ = candidateOffsets(availableZ);

        PlacementCandidate best = null;
        int bestPenalty = Integer.MAX_VALUE;

        for (int offsetX : offsetsX) {
            for (int offsetZ : offsetsZ) {
                int x = chunkPos.method_8326() + offsetX;
                int z = chunkPos.method_8328() + offsetZ;
                // Origin Y is the surface height at the middle of the footprint, not at its
                // corner.
                int y = world.method_8624(class_2902.class_2903.field_13203, x + (templateSize.method_10263() / 2), z + (templateSize.method_10260() / 2));
                class_2338 origin = new class_2338(x, y, z);
                SurfaceStats stats = sampleLooseSurface(world, origin, templateSize);

                int penalty = Math.abs(offsetX - (availableX / 2)) + Math.abs(offsetZ - (availableZ / 2));
                if (best == null || penalty < bestPenalty) {
                    best = new PlacementCandidate(origin, stats);
                    bestPenalty = penalty;
                }
            }
        }

        return best;
    }

    /**
     * Offsets tried within the free space: the middle, both edges, a quarter position and a point
     * past the middle. For 5 free blocks this is {2, 0, 5, 1, 3}; for 1 it is {0, 0, 1, 0, 1},
     * with repeats.
     */
    private static int[] candidateOffsets(int available) {
        if (available <= 0) {
            return new int[]{0};
        }
        int center = available / 2;
        return new int[]{
                center,
                0,
                available,
                Math.max(0, center / 2),
                Math.min(available, center + Math.max(1, available / 4))
        };
    }

    /**
     * Only tops up missing roles through reconcileVillagePopulation; existing NPCs are kept.
     */
    private static void spawnVillagePopulation(class_3218 world, trep.got.village.VillageInstance village, Kingdom kingdom) {
        if (world == null || village == null || kingdom == null) {
            return;
        }

        reconcileVillagePopulation(world, village, kingdom);
    }

    /**
     * Spawns one civilian at a spot seeded from the center and seedOffset, tags it with the
     * village id and binds it to a profile before it is added to the world, so the profile's name,
     * attributes and appearance are applied from the start.
     */
    private static void spawnVillageCivilian(class_3218 world, trep.got.village.VillageInstance village, class_1299<? extends AbstractKingdomNpcEntity> civilianType, int seedOffset) {
        AbstractKingdomNpcEntity villager = civilianType.method_5883(world);
        if (villager == null) {
            return;
        }

        class_2338 spawnPos = findVillageSpawnPos(world, village.getCenterPos(), seedOffset);
        villager.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, world.field_9229.method_43057() * 360.0F, 0.0F);
        villager.method_5943(world, world.method_8404(spawnPos), class_3730.field_16474, null);
        villager.got$setCastle(village.getId());
        villager.setPointOfInterest(village.getCenterPos());
        ensureVillageNpcIdentity(world, villager);
        world.method_8649(villager);
    }

    /**
     * Spawns the elder at the banner spot above the center. When the kingdom id resolves,
     * ensureVillageNpcIdentity then syncs the village elder name from the elder profile's display
     * name, replacing the generated full name.
     */
    private static void spawnVillageElder(class_3218 world, trep.got.village.VillageInstance village, Kingdom kingdom, class_1299<? extends AbstractKingdomVillageElderNpcEntity> elderType) {
        AbstractKingdomVillageElderNpcEntity elder = elderType.method_5883(world);
        if (elder == null) {
            return;
        }

        class_2338 spawnPos = findVillageBannerSpawnPos(world, village.getCenterPos());
        elder.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, world.field_9229.method_43057() * 360.0F, 0.0F);
        elder.method_5943(world, world.method_8404(spawnPos), class_3730.field_16474, null);
        elder.got$setCastle(village.getId());
        elder.setPointOfInterest(village.getCenterPos());
        String elderName = village.getElderName().isBlank()
                ? GotCastleOwnerNames.createFullName(kingdom, village.getCenterPos().method_10063() ^ village.getId().hashCode())
                : village.getElderName();
        village.setElderName(elderName);
        ensureVillageNpcIdentity(world, elder);
        world.method_8649(elder);
    }

    /**
     * Blacksmith and cart rider types may be null, unlike civilian and elder types which
     * reconcileVillagePopulation checks first, so this method returns quietly on null.
     */
    private static void spawnVillageServiceNpc(class_3218 world, trep.got.village.VillageInstance village, class_1299<? extends AbstractKingdomNpcEntity> entityType, int seedOffset) {
        if (entityType == null) {
            return;
        }

        AbstractKingdomNpcEntity npc = entityType.method_5883(world);
        if (npc == null) {
            return;
        }

        class_2338 spawnPos = findVillageSpawnPos(world, village.getCenterPos(), seedOffset);
        npc.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, world.field_9229.method_43057() * 360.0F, 0.0F);
        npc.method_5943(world, world.method_8404(spawnPos), class_3730.field_16474, null);
        npc.got$setCastle(village.getId());
        npc.setPointOfInterest(village.getCenterPos());
        ensureVillageNpcIdentity(world, npc);
        world.method_8649(npc);
    }

    /**
     * Processes up to budget villages from the shared cursor. Every village gets economy fill and
     * profile binding for its loaded NPCs, but a respawn needs structures, a player nearby and no
     * active player raid, plus either a missing role or a new refresh day. Every path increments
     * processed, so the loop always ends.
     */
    private static boolean reconcileLoadedVillagePopulationBatch(class_3218 world, List<trep.got.village.VillageInstance> villages, int budget) {
        boolean changed = false;
        int processed = 0;
        while (processed < budget && !villages.isEmpty()) {
            if (villagePopulationCursor >= villages.size()) {
                villagePopulationCursor = 0;
            }

            trep.got.village.VillageInstance village = villages.get(villagePopulationCursor++);
            ensureVillageEconomyData(world, village);
            if (!village.hasGeneratedStructures()) {
                processed++;
                continue;
            }
            // Loaded NPCs are bound even when no respawn follows, so their names and traits are
            // applied whenever the batch reaches them.
            ensureVillageNpcProfiles(
                    village,
                    world.method_8390(
                            AbstractKingdomNpcEntity.class,
                            class_238.method_30048(class_243.method_24953(village.getCenterPos()), 96.0D, 48.0D, 96.0D),
                            npc -> npc.method_5805() && village.getId().equals(npc.got$getCastle())
                    )
            );
            if (!isVillagePlayerLoaded(world, village) || findActiveVillageRaid(village.getId()) != null) {
                processed++;
                continue;
            }

            // A village already refreshed for this day still respawns when a role is missing.
            long refreshDay = resolveVillageRefreshDay(village, world);
            boolean needsImmediateRefresh = needsImmediateVillagePopulationRefresh(world, village);
            if (!needsImmediateRefresh && refreshDay <= village.getLastPopulationRefreshDay()) {
                processed++;
                continue;
            }

            Kingdom kingdom = resolvedVillageKingdom(world, village);
            if (kingdom != null) {
                reconcileVillagePopulation(world, village, kingdom);
            }
            // Math.max keeps the stored day from moving backwards.
            village.setLastPopulationRefreshDay(Math.max(refreshDay, village.getLastPopulationRefreshDay()));
            village.setLastObservedPopulationTimeOfDay(normalizedTimeOfDay(world.method_8532()));
            changed = true;
            processed++;
        }
        return changed;
    }

    /**
     * Counts living NPCs tagged with the village id by type, with elder, blacksmith and cart rider
     * checked before the civilian fallback and guards not counted, then spawns only what is
     * missing. Missing civilians reuse seed offsets 101 + index: with two alive, indexes 2 and 3
     * spawn with offsets 103 and 104.
     */
    private static void reconcileVillagePopulation(class_3218 world, trep.got.village.VillageInstance village, Kingdom kingdom) {
        class_1299<? extends AbstractKingdomNpcEntity> civilianType = GotEntities.civilianTypeForKingdom(kingdom);
        class_1299<? extends AbstractKingdomVillageElderNpcEntity> elderType = GotEntities.elderTypeForKingdom(kingdom);
        class_1299<? extends AbstractKingdomBlacksmithNpcEntity> blacksmithType = GotEntities.blacksmithTypeForKingdom(kingdom);
        class_1299<? extends AbstractKingdomCartRiderNpcEntity> cartRiderType = GotEntities.cartRiderTypeForKingdom(kingdom);
        // Without civilian and elder types the whole top-up is skipped, including blacksmith and
        // cart rider.
        if (civilianType == null || elderType == null) {
            return;
        }

        class_238 searchBox = class_238.method_30048(class_243.method_24953(village.getCenterPos()), 96.0D, 48.0D, 96.0D);
        int civilians = 0;
        int elders = 0;
        int blacksmiths = 0;
        int cartRiders = 0;
        for (AbstractKingdomNpcEntity npc : world.method_8390(
                AbstractKingdomNpcEntity.class,
                searchBox,
                nearby -> nearby.method_5805() && village.getId().equals(nearby.got$getCastle())
        )) {
            if (npc instanceof AbstractKingdomVillageElderNpcEntity) {
                elders++;
            } else if (npc instanceof AbstractKingdomBlacksmithNpcEntity) {
                blacksmiths++;
            } else if (npc instanceof AbstractKingdomCartRiderNpcEntity) {
                cartRiders++;
            } else if (!(npc instanceof AbstractKingdomGuardNpcEntity)) {
                civilians++;
            }
        }

        for (int index = civilians; index < VILLAGER_COUNT; index++) {
            spawnVillageCivilian(world, village, civilianType, 101 + index);
        }
        if (elders < 1) {
            spawnVillageElder(world, village, kingdom, elderType);
        }
        if (blacksmiths < 1) {
            spawnVillageServiceNpc(world, village, blacksmithType, 241);
        }
        if (cartRiders < 1) {
            spawnVillageServiceNpc(world, village, cartRiderType, 283);
        }
    }

    /**
     * Binds one NPC to its village profile and saves when that changed. NPCs flagged
     * isIndependentMarriageNpc and NPCs without a village tag are left alone.
     */
    public static void ensureVillageNpcIdentity(class_3218 world, AbstractKingdomNpcEntity npc) {
        if (world == null || npc == null || npc.isIndependentMarriageNpc() || npc.got$getCastle().isBlank()) {
            return;
        }

        trep.got.village.VillageInstance village = getWorldState(world).get(npc.got$getCastle());
        if (village == null) {
            return;
        }

        if (ensureVillageNpcProfiles(village, List.of(npc))) {
            getWorldState(world).method_80();
        }
    }

    /**
     * Makes the village profile list complete and binds loaded NPCs to it. It adds missing
     * required profiles, backfills unassigned traits, binds each NPC by stored id or else to the
     * next free profile of its role, fills names, attributes and appearance, and pushes name and
     * traits onto the NPCs. The list is written back only when something changed.
     */
    private static boolean ensureVillageNpcProfiles(
            trep.got.village.VillageInstance village,
            List<? extends AbstractKingdomNpcEntity> loadedNpcs
    ) {
        if (village == null) {
            return false;
        }

        Map<String, CastleNpcProfile> profilesById = new LinkedHashMap<>();
        // Null profiles and blank ids are dropped here, so they disappear from the saved list on
        // the next write.
        for (CastleNpcProfile profile : village.getNpcProfiles()) {
            if (profile != null && !profile.id().isBlank()) {
                profilesById.put(profile.id(), profile);
            }
        }

        boolean changed = false;
        for (CastleNpcProfile profile : requiredVillageNpcProfiles(village)) {
            CastleNpcProfile existing = profilesById.get(profile.id());
            if (existing == null) {
                profilesById.put(profile.id(), profile);
                changed = true;
                continue;
            }

            // Only a profile's missing parts are filled from the freshly generated one; assigned
            // attributes or appearance are never overwritten.
            if (!existing.attributes().isAssigned() && profile.attributes().isAssigned()) {
                profilesById.put(
                        existing.id(),
                        new CastleNpcProfile(
                                existing.id(),
                                existing.uuid(),
                                existing.roleId(),
                                existing.seedOffset(),
                                existing.displayName(),
                                profile.attributes(),
                                existing.appearance(),
                                existing.nobleSpouse(),
                                existing.spouseProfileId()
                        )
                );
                changed = true;
                continue;
            }

            if (!existing.appearance().isAssigned() && profile.appearance().isAssigned()) {
                profilesById.put(
                        existing.id(),
                        new CastleNpcProfile(
                                existing.id(),
                                existing.uuid(),
                                existing.roleId(),
                                existing.seedOffset(),
                                existing.displayName(),
                                existing.attributes(),
                                profile.appearance(),
                                existing.nobleSpouse(),
                                existing.spouseProfileId()
                        )
                );
                changed = true;
            }
        }

        // All profiles start in their role's queue; a profile leaves the queue once any NPC binds
        // to it, so two NPCs without stored ids never share a profile.
        Map<KingdomNpcRole, ArrayDeque<CastleNpcProfile>> unassignedByRole = new LinkedHashMap<>();
        for (CastleNpcProfile profile : profilesById.values()) {
            unassignedByRole.computeIfAbsent(profile.role(), ignored -> new ArrayDeque<>()).addLast(profile);
        }

        // Bind loaded NPCs to profiles: by stored id first, otherwise the next free profile of the same role.
        if (loadedNpcs != null) {
            // Sorting by method_5628 fixes the binding order for a given set of entities; the map
            // call only narrows the wildcard element type.
            List<AbstractKingdomNpcEntity> sortedNpcs = loadedNpcs.stream()
                    .filter(loaded -> !loaded.isIndependentMarriageNpc())
                    .sorted(Comparator.comparingInt(class_1297::method_5628))
                    .map(loaded -> (AbstractKingdomNpcEntity) loaded)
                    .toList();
            for (AbstractKingdomNpcEntity npc : sortedNpcs) {
                CastleNpcProfile matched = null;
                String npcId = npc.getCastleNpcId();
                if (!npcId.isBlank()) {
                    matched = profilesById.get(npcId);
                }
                if (matched == null) {
                    ArrayDeque<CastleNpcProfile> queue = unassignedByRole.get(npc.getNpcRole());
                    while (queue != null && !queue.isEmpty()) {
                        CastleNpcProfile candidate = queue.removeFirst();
                        if (!candidate.id().isBlank()) {
                            matched = candidate;
                            break;
                        }
                    }
                }
                if (matched == null) {
                    continue;
                }

                if (npc.getCastleNpcId().isBlank()) {
                    npc.setCastleNpcId(matched.id());
                    changed = true;
                }
                // The profile follows the live entity's UUID, so after a reroll or respawn the new
                // NPC takes over the slot.
                if (!matched.uuid().equals(npc.method_5667())) {
                    matched = new CastleNpcProfile(matched.id(), npc.method_5667(), matched.roleId(), matched.seedOffset(), matched.displayName(), matched.attributes(), matched.appearance(), matched.nobleSpouse(), matched.spouseProfileId());
                    profilesById.put(matched.id(), matched);
                    changed = true;
                }
                ArrayDeque<CastleNpcProfile> queue = unassignedByRole.get(matched.role());
                if (queue != null) {
                    String matchedId = matched.id();
                    queue.removeIf(queuedProfile -> queuedProfile.id().equals(matchedId));
                }
            }
        }

        Kingdom kingdom = resolvedVillageKingdomById(village.getKingdomId());
        if (kingdom != null) {
            // Names already in use are collected first so generated commoner names avoid them;
            // each new name is added as it is assigned.
            LinkedHashSet<String> usedNames = new LinkedHashSet<>();
            for (CastleNpcProfile profile : profilesById.values()) {
                if (!profile.displayName().isBlank()) {
                    usedNames.add(profile.displayName());
                }
            }
            for (CastleNpcProfile profile : new ArrayList<>(profilesById.values())) {
                String displayName = profile.displayName();
                if (displayName.isBlank()) {
                    // Seeded by "<villageId>|<profileId>", so a slot keeps producing the same name
                    // for the same set of used names.
                    displayName = GotCastleOwnerNames.createCommonerName(
                            kingdom,
                            village.getId() + "|" + profile.id(),
                            usedNames
                    );
                }
                // The elder profile's name is the source of truth for the village's stored elder
                // name.
                if (profile.role() == KingdomNpcRole.ELDER && !displayName.equals(village.getElderName())) {
                    village.setElderName(displayName);
                    changed = true;
                }
                if (!displayName.equals(profile.displayName())) {
                    profilesById.put(
                            profile.id(),
                            new CastleNpcProfile(
                                    profile.id(),
                                    profile.uuid(),
                                    profile.roleId(),
                                    profile.seedOffset(),
                                    displayName,
                                    profile.attributes(),
                                    profile.appearance(),
                                    profile.nobleSpouse(),
                                    profile.spouseProfileId()
                            )
                    );
                    changed = true;
                }
                if (!displayName.isBlank()) {
                    usedNames.add(displayName);
                }
            }
        }

        CharacterSelectionOption profileOption = characterOptionForVillage(village);
        for (CastleNpcProfile profile : new ArrayList<>(profilesById.values())) {
            CastleNpcProfile attributed = ensureVillageProfileAttributes(profile, profileOption, village.getId() + "|" + profile.id());
            if (!attributed.equals(profile)) {
                profilesById.put(attributed.id(), attributed);
                changed = true;
            }
        }

        class_2960 villageKingdomId = class_2960.method_12829(village.getKingdomId());
        for (CastleNpcProfile profile : new ArrayList<>(profilesById.values())) {
            CastleNpcProfile withAppearance = ensureVillageProfileAppearance(profile, villageKingdomId, village.getId() + "|" + profile.id());
            if (!withAppearance.equals(profile)) {
                profilesById.put(withAppearance.id(), withAppearance);
                changed = true;
            }
        }

        // Runs over every loaded NPC, not only the sorted list, and skips any whose id has no
        // profile.
        if (loadedNpcs != null) {
            for (AbstractKingdomNpcEntity npc : loadedNpcs) {
                CastleNpcProfile profile = profilesById.get(npc.getCastleNpcId());
                if (profile == null) {
                    continue;
                }
                if (!profile.displayName().isBlank()) {
                    npc.method_5665(class_2561.method_43470(profile.displayName()));
                }
                npc.setNpcAttributes(profile.attributes());
                npc.setNpcAppearance(profile.appearance());
            }
        }

        if (changed) {
            village.setNpcProfiles(new ArrayList<>(profilesById.values()));
        }

        return changed;
    }

    /**
     * Tops up missing villagers only; nothing is removed first.
     */
    public static void refreshVillagePopulationForMarriage(class_3218 world, String villageId) {
        if (world == null || villageId == null || villageId.isBlank()) {
            return;
        }

        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        if (village == null) {
            return;
        }

        Kingdom kingdom = resolvedVillageKingdom(world, village);
        if (kingdom != null) {
            reconcileVillagePopulation(world, village, kingdom);
        }
    }

    /**
     * Always seven profiles: elder, blacksmith, cart rider and four civilians. The seed offsets
     * 241, 283 and 101 to 104 match the ones used when those NPCs are spawned.
     */
    private static List<CastleNpcProfile> requiredVillageNpcProfiles(trep.got.village.VillageInstance village) {
        List<CastleNpcProfile> profiles = new ArrayList<>();
        profiles.add(createVillageNpcProfile(village, KingdomNpcRole.ELDER, 0, 37));
        profiles.add(createVillageNpcProfile(village, KingdomNpcRole.BLACKSMITH, 0, 241));
        profiles.add(createVillageNpcProfile(village, KingdomNpcRole.CART_RIDER, 0, 283));
        for (int index = 0; index < VILLAGER_COUNT; index++) {
            profiles.add(createVillageNpcProfile(village, KingdomNpcRole.CIVILIAN, index, 101 + index));
        }
        return profiles;
    }

    /**
     * Profile ids look like "<villageId>:npc:civilian:2". The UUID is name-based on the id plus
     * kingdom id, so the same village and kingdom always derive the same starting UUID, and
     * attributes and appearance are seeded from the village and profile ids.
     */
    private static CastleNpcProfile createVillageNpcProfile(
            trep.got.village.VillageInstance village,
            KingdomNpcRole role,
            int slotIndex,
            int seedOffset
    ) {
        String id = village.getId() + ":npc:" + role.name().toLowerCase(Locale.ROOT) + ":" + slotIndex;
        UUID uuid = UUID.nameUUIDFromBytes((id + ":" + village.getKingdomId()).getBytes(StandardCharsets.UTF_8));
        class_2960 kingdomId = class_2960.method_12829(village.getKingdomId());
        return new CastleNpcProfile(
                id,
                uuid,
                role.name(),
                seedOffset,
                "",
                NpcAttributeProfile.generate(characterOptionForVillage(village), village.getId() + "|" + id, 0, 10),
                NpcAppearanceProfile.generate(kingdomId, village.getId() + "|" + id + "|appearance"),
                false,
                ""
        );
    }

    /**
     * Rerolls the slot of a killed NPC: a random UUID, a blank name to be regenerated, and traits
     * seeded with the current tick so they differ from the old ones. Spouse fields are kept.
     * Setting the refresh day to -1 makes ensureVillageEconomyData reinitialize the population
     * cycle on its next call for this village.
     */
    private static void replaceVillageNpcProfile(class_3218 world, AbstractKingdomNpcEntity entity) {
        trep.got.village.VillageInstance village = getWorldState(world).get(entity.got$getCastle());
        if (village == null || entity.getCastleNpcId().isBlank()) {
            return;
        }

        List<CastleNpcProfile> updated = new ArrayList<>();
        boolean changed = false;
        for (CastleNpcProfile profile : village.getNpcProfiles()) {
            if (!entity.getCastleNpcId().equals(profile.id())) {
                updated.add(profile);
                continue;
            }
            String seedKey = village.getId() + "|" + profile.id() + "|" + world.method_8510();
            updated.add(new CastleNpcProfile(
                    profile.id(),
                    UUID.randomUUID(),
                    profile.roleId(),
                    profile.seedOffset(),
                    "",
                    NpcAttributeProfile.generate(characterOptionForVillage(village), seedKey, 0, 10),
                    NpcAppearanceProfile.generate(class_2960.method_12829(village.getKingdomId()), seedKey + "|appearance"),
                    profile.nobleSpouse(),
                    profile.spouseProfileId()
            ));
            changed = true;
        }
        if (!changed) {
            return;
        }
        village.setNpcProfiles(updated);
        village.setLastPopulationRefreshDay(-1L);
        getWorldState(world).method_80();
    }

    /**
     * Returns the profile unchanged when attributes are already assigned, which callers detect
     * with equals.
     */
    private static CastleNpcProfile ensureVillageProfileAttributes(CastleNpcProfile profile, CharacterSelectionOption option, String seedKey) {
        if (profile == null || profile.attributes().isAssigned()) {
            return profile;
        }
        return new CastleNpcProfile(
                profile.id(),
                profile.uuid(),
                profile.roleId(),
                profile.seedOffset(),
                profile.displayName(),
                NpcAttributeProfile.generate(option, seedKey, 0, 10),
                profile.appearance(),
                profile.nobleSpouse(),
                profile.spouseProfileId()
        );
    }

    private static CastleNpcProfile ensureVillageProfileAppearance(CastleNpcProfile profile, class_2960 kingdomId, String seedKey) {
        if (profile == null || profile.appearance().isAssigned()) {
            return profile;
        }
        return new CastleNpcProfile(
                profile.id(),
                profile.uuid(),
                profile.roleId(),
                profile.seedOffset(),
                profile.displayName(),
                profile.attributes(),
                NpcAppearanceProfile.generate(kingdomId, seedKey + "|appearance"),
                profile.nobleSpouse(),
                profile.spouseProfileId()
        );
    }

    /**
     * Character options are looked up by the village's stored kingdom id.
     */
    private static CharacterSelectionOption characterOptionForVillage(trep.got.village.VillageInstance village) {
        if (village == null) {
            return null;
        }
        class_2960 kingdomId = class_2960.method_12829(village.getKingdomId());
        return GotCharacterOptions.getByKingdomId(kingdomId);
    }

    private static Kingdom resolvedVillageKingdomById(String kingdomId) {
        class_2960 parsed = class_2960.method_12829(kingdomId);
        return parsed == null ? null : GotKingdoms.get(parsed);
    }

    /**
     * Tries 24 spots within 8 blocks of the center from a random seeded by the packed center plus
     * seedOffset, so a given slot tries the same spots every time. A spot needs a ground block
     * passing method_26212 and two open blocks above it; otherwise the block above the center is
     * returned.
     */
    private static class_2338 findVillageSpawnPos(class_3218 world, class_2338 center, int seedOffset) {
        class_5819 random = class_5819.method_43049(center.method_10063() + seedOffset);
        for (int attempt = 0; attempt < 24; attempt++) {
            int x = center.method_10263() + random.method_39332(-8, 8);
            int z = center.method_10260() + random.method_39332(-8, 8);
            int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
            // The heightmap value is one above the top block, so ground is the top block and feet
            // is the first block over it.
            class_2338 ground = new class_2338(x, y - 1, z);
            class_2338 feet = ground.method_10084();
            if (!world.method_8320(ground).method_26212(world, ground)) {
                continue;
            }
            if (!world.method_8320(feet).method_26215()) {
                continue;
            }
            if (!world.method_8320(feet.method_10084()).method_26215()) {
                continue;
            }
            return feet;
        }
        return center.method_10084();
    }

    /**
     * Uses the block above the center when it and the one above it are open, otherwise the seeded
     * search with offset 199; every raid guard calls this and so shares one spot.
     */
    private static class_2338 findVillageBannerSpawnPos(class_3218 world, class_2338 center) {
        class_2338 feet = center.method_10084();
        if (!world.method_8320(feet).method_26215()) {
            return findVillageSpawnPos(world, center, 199);
        }
        if (!world.method_8320(feet.method_10084()).method_26215()) {
            return findVillageSpawnPos(world, center, 199);
        }
        return feet;
    }

    /**
     * Discovery notice sent through ModAdvancementService with the kingdom's icon and gold colors.
     */
    private static void announceVillage(class_3222 player, trep.got.village.VillageInstance village) {
        if (player == null || village == null) {
            return;
        }
        ModAdvancementService.send(
                player,
                "village_generated",
                village.getName(),
                "Castle: " + village.getBoundCastleName(),
                iconItemForKingdom(village.getKingdomId()),
                ANNOUNCEMENT_GOLD,
                ANNOUNCEMENT_GOLD
        );
    }

    /**
     * Only the path part of the kingdom id is matched; unknown or unparsable ids get the default
     * item.
     */
    private static class_1792 iconItemForKingdom(String kingdomId) {
        class_2960 parsed = class_2960.method_12829(kingdomId);
        String path = parsed == null ? "" : parsed.method_12832();
        return switch (path) {
            case "the_north" -> GotItems.STARK_BANNER_PATTERN;
            case "the_vale" -> GotItems.ARRYN_BANNER_PATTERN;
            case "the_riverlands" -> GotItems.TULLY_BANNER_PATTERN;
            case "the_westerlands" -> GotItems.LANNISTER_BANNER_PATTERN;
            case "iron_islands" -> GotItems.GREYJOY_BANNER_PATTERN;
            case "the_reach" -> GotItems.TYRELL_PLATE;
            case "the_stormlands" -> GotItems.BARATHEON_BANNER_PATTERN;
            case "dorne" -> GotItems.MARTELL_BANNER_PATTERN;
            case "the_crownlands" -> GotItems.DRAGONSTONE_PLATE;
            default -> class_1802.field_16315;
        };
    }

    /**
     * Owner kingdom when it parses and is registered, otherwise the kingdom of the biome at the
     * castle's banner.
     */
    private static Kingdom resolveVillageKingdom(class_3218 world, trep.got.castle.CastleInstance castle) {
        class_2960 id = class_2960.method_12829(castle.getOwnerKingdomId());
        if (id != null) {
            Kingdom kingdom = GotKingdoms.get(id);
            if (kingdom != null) {
                return kingdom;
            }
        }
        return kingdomForBiome(world, castle.getBannerPos());
    }

    /**
     * Uses the path of the biome's registry key; an unkeyed biome gives "" for
     * GotKingdoms.byBiomePath.
     */
    private static Kingdom kingdomForBiome(class_3218 world, class_2338 pos) {
        String biomePath = world.method_23753(pos).method_40230().map(key -> key.method_29177().method_12832()).orElse("");
        return GotKingdoms.byBiomePath(biomePath);
    }

    /**
     * Centers the footprint in the chunk: a 9 by 7 template leaves 7 and 9 free blocks, giving
     * offsets 3 and 4 from the chunk's lowest corner.
     */
    private static class_2338 findChunkStructureOrigin(class_3218 world, class_1923 chunkPos, class_2382 templateSize) {
        int availableX = Math.max(0, 16 - templateSize.method_10263());
        int availableZ = Math.max(0, 16 - templateSize.method_10260());
        int x = chunkPos.method_8326() + (availableX / 2);
        int z = chunkPos.method_8328() + (availableZ / 2);
        int y = world.method_8624(class_2902.class_2903.field_13203, x + (templateSize.method_10263() / 2), z + (templateSize.method_10260() / 2));
        return new class_2338(x, y, z);
    }

    // Uses the upper quartile of the sampled floor heights so structures sit on or above most of the terrain.
    private static int resolveVillageStructureFloorY(class_3218 world, class_2338 center, List<VillageStructurePlan> plans) {
        // The center's surface is always added, so the list is never empty even when no plan has
        // valid stats.
        List<Integer> floorYs = new ArrayList<>();
        floorYs.add(world.method_8624(class_2902.class_2903.field_13203, center.method_10263(), center.method_10260()) - 1);
        for (VillageStructurePlan plan : plans) {
            if (plan.stats().valid()) {
                floorYs.add(plan.stats().floorY());
            }
        }
        floorYs.sort(Integer::compareTo);
        // Example: sorted heights 62, 63, 64, 66, 70 give index 15 / 4 = 3 and a floor of 66.
        return floorYs.get((floorYs.size() * 3) / 4);
    }

    /**
     * Checks (2r + 1) squared chunks and stops at the first unloaded one; radius 1 means nine
     * checks.
     */
    private static boolean isAreaLoaded(class_3218 world, class_2338 center, int radiusChunks) {
        int centerChunkX = center.method_10263() >> 4;
        int centerChunkZ = center.method_10260() >> 4;
        for (int chunkX = centerChunkX - radiusChunks; chunkX <= centerChunkX + radiusChunks; chunkX++) {
            for (int chunkZ = centerChunkZ - radiusChunks; chunkZ <= centerChunkZ + radiusChunks; chunkZ++) {
                if (!world.method_8393(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Samples every second column of the footprint. Any excluded top block or top block failing
     * method_26212 makes the whole surface invalid, as does a spread above 4: heights 64, 65, 68
     * pass with rounded mean 66, while 64 and 69 fail.
     */
    private static SurfaceStats sampleSurface(class_3218 world, class_2338 origin, class_2382 size) {
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int totalY = 0;
        int samples = 0;

        for (int x = 0; x < size.method_10263(); x += 2) {
            for (int z = 0; z < size.method_10260(); z += 2) {
                int worldX = origin.method_10263() + x;
                int worldZ = origin.method_10260() + z;
                int topY = world.method_8624(class_2902.class_2903.field_13203, worldX, worldZ) - 1;
                class_2338 topPos = new class_2338(worldX, topY, worldZ);
                class_2680 state = world.method_8320(topPos);
                if (state.method_27852(class_2246.field_10382) || state.method_27852(class_2246.field_10164) || !state.method_26212(world, topPos)) {
                    return SurfaceStats.invalid();
                }
                minY = Math.min(minY, topY);
                maxY = Math.max(maxY, topY);
                totalY += topY;
                samples++;
            }
        }

        if (samples == 0 || maxY - minY > TERRAIN_TOLERANCE) {
            return SurfaceStats.invalid();
        }
        return new SurfaceStats(true, Math.round((float) totalY / (float) samples));
    }

    /**
     * Same sampling without any checks, so it always reports a valid surface; samples stay 0 only
     * when the footprint has zero width or depth.
     */
    private static SurfaceStats sampleLooseSurface(class_3218 world, class_2338 origin, class_2382 size) {
        int totalY = 0;
        int samples = 0;

        for (int x = 0; x < size.method_10263(); x += 2) {
            for (int z = 0; z < size.method_10260(); z += 2) {
                int worldX = origin.method_10263() + x;
                int worldZ = origin.method_10260() + z;
                int topY = world.method_8624(class_2902.class_2903.field_13203, worldX, worldZ) - 1;
                totalY += topY;
                samples++;
            }
        }

        if (samples == 0) {
            int fallbackY = world.method_8624(class_2902.class_2903.field_13203, origin.method_10263(), origin.method_10260()) - 1;
            return new SurfaceStats(true, fallbackY);
        }
        return new SurfaceStats(true, Math.round((float) totalY / (float) samples));
    }

    /**
     * For each footprint column, open blocks from floorY down to floorY - 6 are filled.
     */
    private static void stabilizeStructureFooting(class_3218 world, class_2338 origin, class_2382 size, int floorY) {
        for (int x = 0; x < size.method_10263(); x++) {
            for (int z = 0; z < size.method_10260(); z++) {
                int worldX = origin.method_10263() + x;
                int worldZ = origin.method_10260() + z;
                for (int y = floorY; y >= floorY - 6; y--) {
                    class_2338 pos = new class_2338(worldX, y, worldZ);
                    if (world.method_8320(pos).method_26215()) {
                        world.method_8652(pos, class_2246.field_10566.method_9564(), VILLAGE_GENERATION_BLOCK_FLAGS);
                    }
                }
            }
        }
    }

    // Flattens the area under all structures and slopes the surrounding ring down towards the terrain.
    private static void prepareConnectedVillagePlatform(class_3218 world, List<VillageStructurePlan> plans, int floorY) {
        // Plans are never empty when called from placeVillageStructures, since the claim is always
        // added; the guard keeps VillagePlatformBounds.from from returning its unset extremes.
        if (plans.isEmpty()) {
            return;
        }

        VillagePlatformBounds bounds = VillagePlatformBounds.from(plans).expand(VILLAGE_PLATFORM_MARGIN);
        int minX = bounds.minX() - VILLAGE_PLATFORM_BLEND_RADIUS;
        int maxX = bounds.maxX() + VILLAGE_PLATFORM_BLEND_RADIUS;
        int minZ = bounds.minZ() - VILLAGE_PLATFORM_BLEND_RADIUS;
        int maxZ = bounds.maxZ() + VILLAGE_PLATFORM_BLEND_RADIUS;

        for (int worldX = minX; worldX <= maxX; worldX++) {
            for (int worldZ = minZ; worldZ <= maxZ; worldZ++) {
                // Inside the expanded footprint union the column is flattened; in the ring the
                // target drops by distance - 2: distances 1 and 2 stay at floorY, 3 gives floorY -
                // 1 and 8 gives floorY - 6.
                int distance = distanceToRect(worldX, worldZ, bounds);
                if (distance == 0) {
                    flattenColumnToHeight(world, worldX, worldZ, floorY);
                } else if (distance <= VILLAGE_PLATFORM_BLEND_RADIUS) {
                    int targetY = floorY - Math.max(0, distance - 2);
                    blendColumnToHeight(world, worldX, worldZ, targetY);
                }
            }
        }
    }

    /**
     * Chebyshev distance, the larger of the two axis gaps: a point 3 blocks west and 5 blocks
     * north of the rectangle is at distance 5, and any point inside is at 0.
     */
    private static int distanceToRect(int worldX, int worldZ, VillagePlatformBounds bounds) {
        int dx = 0;
        if (worldX < bounds.minX()) {
            dx = bounds.minX() - worldX;
        } else if (worldX > bounds.maxX()) {
            dx = worldX - bounds.maxX();
        }

        int dz = 0;
        if (worldZ < bounds.minZ()) {
            dz = bounds.minZ() - worldZ;
        } else if (worldZ > bounds.maxZ()) {
            dz = worldZ - bounds.maxZ();
        }

        return Math.max(dx, dz);
    }

    /**
     * Writes the top block at floorY, fills open blocks down to 8 below it, and clears up to 8
     * blocks above so templates land in open space.
     */
    private static void flattenColumnToHeight(class_3218 world, int worldX, int worldZ, int floorY) {
        for (int y = floorY; y >= floorY - VILLAGE_PLATFORM_FILL_DEPTH; y--) {
            class_2338 pos = new class_2338(worldX, y, worldZ);
            if (y == floorY) {
                world.method_8652(pos, class_2246.field_10219.method_9564(), VILLAGE_GENERATION_BLOCK_FLAGS);
            } else if (world.method_8320(pos).method_26215()) {
                world.method_8652(pos, class_2246.field_10566.method_9564(), VILLAGE_GENERATION_BLOCK_FLAGS);
            }
        }

        for (int y = floorY + 1; y <= floorY + VILLAGE_PLATFORM_CLEAR_HEIGHT; y++) {
            class_2338 pos = new class_2338(worldX, y, worldZ);
            if (!world.method_8320(pos).method_26215()) {
                world.method_8652(pos, class_2246.field_10124.method_9564(), VILLAGE_GENERATION_BLOCK_FLAGS);
            }
        }
    }

    /**
     * Cuts columns above the target down to it, then writes the top block at the target and fills
     * open blocks down to four below the lower of old top and target. Top 70 with target 64 clears
     * 65..70 and fills 63..60; top 58 with target 64 fills 63..54.
     */
    private static void blendColumnToHeight(class_3218 world, int worldX, int worldZ, int targetY) {
        int topY = world.method_8624(class_2902.class_2903.field_13203, worldX, worldZ) - 1;
        if (topY > targetY) {
            for (int y = topY; y > targetY; y--) {
                class_2338 pos = new class_2338(worldX, y, worldZ);
                if (!world.method_8320(pos).method_26215()) {
                    world.method_8652(pos, class_2246.field_10124.method_9564(), VILLAGE_GENERATION_BLOCK_FLAGS);
                }
            }
        }

        int fillBottomY = Math.min(topY, targetY) - 4;
        for (int y = targetY; y >= fillBottomY; y--) {
            class_2338 pos = new class_2338(worldX, y, worldZ);
            if (y == targetY) {
                world.method_8652(pos, class_2246.field_10219.method_9564(), VILLAGE_GENERATION_BLOCK_FLAGS);
            } else if (world.method_8320(pos).method_26215()) {
                world.method_8652(pos, class_2246.field_10566.method_9564(), VILLAGE_GENERATION_BLOCK_FLAGS);
            }
        }
    }

    /**
     * Rebuilds the full payload for each player, since the unlock flags differ per player;
     * planVillages inside is served from its cache when nothing changed.
     */
    private static void syncVillages(class_3218 world) {
        for (class_3222 player : world.method_18456()) {
            ServerPlayNetworking.send(player, buildVillageMapPayload(world, player));
        }
    }

    /**
     * Unlocks the claim a player stands in; got$unlockCastle returns true only the first time, so
     * the notice, payload and quest hook run once per player and village.
     */
    private static void updateVillageDiscovery(class_3218 world) {
        VillageWorldState state = getWorldState(world);
        for (class_3222 player : world.method_18456()) {
            trep.got.village.VillageInstance claim = state.findClaimAt(player.method_24515());
            if (claim == null) {
                continue;
            }

            PlayerCastleTravelHolder holder = (PlayerCastleTravelHolder) player;
            if (holder.got$unlockCastle(claim.getId())) {
                announceVillage(player, claim);
                ServerPlayNetworking.send(player, buildVillageMapPayload(world, player));
                GotMainQuests.onVillageDiscovered(player, claim);
            }
        }
    }

    /**
     * Linear search over a freshly collected target list on each call.
     */
    private static GotCastles.VillageAnchorTarget resolveVillageAnchorTarget(class_3218 world, String castleId) {
        if (castleId == null || castleId.isBlank()) {
            return null;
        }

        for (GotCastles.VillageAnchorTarget target : GotCastles.collectVillageAnchorTargets(world)) {
            if (castleId.equals(target.castleId())) {
                return target;
            }
        }
        return null;
    }

    /**
     * floorY is 0 in invalid stats and must not be read without checking valid.
     */
    private record SurfaceStats(boolean valid, int floorY) {
        private static SurfaceStats invalid() {
            return new SurfaceStats(false, 0);
        }
    }

    private record PlacementCandidate(class_2338 origin, SurfaceStats stats) {
    }

    private record VillageStructurePlan(
            class_2960 structureId,
            class_3499 template,
            class_2338 origin,
            class_2382 size,
            SurfaceStats stats,
            boolean required
    ) {
    }

    /**
     * Inclusive block bounds: maxX is origin plus width minus one.
     */
    private record VillagePlatformBounds(int minX, int maxX, int minZ, int maxZ) {
        private static VillagePlatformBounds from(List<VillageStructurePlan> plans) {
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxZ = Integer.MIN_VALUE;

            for (VillageStructurePlan plan : plans) {
                minX = Math.min(minX, plan.origin().method_10263());
                maxX = Math.max(maxX, plan.origin().method_10263() + plan.size().method_10263() - 1);
                minZ = Math.min(minZ, plan.origin().method_10260());
                maxZ = Math.max(maxZ, plan.origin().method_10260() + plan.size().method_10260() - 1);
            }

            return new VillagePlatformBounds(minX, maxX, minZ, maxZ);
        }

        private VillagePlatformBounds expand(int margin) {
            return new VillagePlatformBounds(minX - margin, maxX + margin, minZ - margin, maxZ + margin);
        }
    }

    private record StructurePlacement(class_1923 chunkPos, String structurePath) {
    }

    /**
     * id is the village id and boundCastleId the castle id; generated mirrors
     * hasGeneratedStructures of the persisted instance, or false for a new plan.
     */
    private record PlannedVillage(String id, String name, String boundCastleId, String boundCastleName, String kingdomId, class_2338 centerPos, boolean generated, class_2960 resourceId) {
    }

    private record CachedPlannedVillages(
            int villageSignature,
            int targetSignature,
            Map<String, PlannedVillage> plannedByCastleId
    ) {
    }

    private record WeightedVillageResource(VillageResource resource, int weight) {
    }

    /**
     * Order-dependent 31-multiplier hash over the village fields planning reads; any added,
     * removed or changed village yields a different value in practice and invalidates the plan
     * cache.
     */
    private static int plannedVillageStateSignature(VillageWorldState villageState) {
        int hash = 1;
        for (trep.got.village.VillageInstance village : villageState.getAll()) {
            hash = 31 * hash + village.getId().hashCode();
            hash = 31 * hash + village.getBoundCastleId().hashCode();
            hash = 31 * hash + village.getKingdomId().hashCode();
            hash = 31 * hash + village.getCenterPos().hashCode();
            hash = 31 * hash + Boolean.hashCode(village.hasGeneratedStructures());
            hash = 31 * hash + (village.getResourceId() == null ? 0 : village.getResourceId().hashCode());
        }
        return hash;
    }

    /**
     * Same scheme over the anchor targets, so a renamed, moved or reassigned castle invalidates
     * the cache.
     */
    private static int villageAnchorSignature(List<GotCastles.VillageAnchorTarget> targets) {
        int hash = 1;
        for (GotCastles.VillageAnchorTarget target : targets) {
            hash = 31 * hash + target.castleId().hashCode();
            hash = 31 * hash + target.castleName().hashCode();
            hash = 31 * hash + target.kingdomId().hashCode();
            hash = 31 * hash + target.worldX();
            hash = 31 * hash + target.worldZ();
            hash = 31 * hash + Boolean.hashCode(target.generated());
        }
        return hash;
    }

    /**
     * The signature combines the image object's identity hash with the water color set's hash, so
     * the landmass is rebuilt when either a new image instance or different water colors are
     * supplied.
     */
    private static CachedLandmass getLandmass() {
        BufferedImage image = VoyageMapResources.worldMapImage();
        Set<Integer> waterColors = VoyageMapResources.waterMapColors();
        int signature = System.identityHashCode(image) ^ waterColors.hashCode();
        if (cachedLandmass != null && cachedLandmass.signature() == signature) {
            return cachedLandmass;
        }
        cachedLandmass = CachedLandmass.build(image, waterColors, signature);
        return cachedLandmass;
    }

    private record CachedLandmass(int width, int height, int[] componentIds, int signature) {
        // Flood-fills the land pixels of the world map into numbered connected components (islands).
        private static CachedLandmass build(BufferedImage image, Set<Integer> waterColors, int signature) {
            // componentIds holds -1 for water and a component number for land; pixels are marked
            // visited when enqueued, so each land pixel enters the queue exactly once. Neighbours
            // are the four edge-adjacent pixels.
            int width = image.getWidth();
            int height = image.getHeight();
            int[] componentIds = new int[width * height];
            Arrays.fill(componentIds, -1);
            boolean[] visited = new boolean[width * height];
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            int nextComponentId = 0;

            for (int z = 0; z < height; z++) {
                for (int x = 0; x < width; x++) {
                    int index = indexOf(x, z, width);
                    if (visited[index] || !isLandPixel(image, waterColors, x, z)) {
                        continue;
                    }

                    visited[index] = true;
                    componentIds[index] = nextComponentId;
                    queue.addLast(index);
                    while (!queue.isEmpty()) {
                        int current = queue.removeFirst();
                        int currentX = current % width;
                        int currentZ = current / width;
                        visitLandNeighbor(image, waterColors, width, height, currentX + 1, currentZ, visited, componentIds, nextComponentId, queue);
                        visitLandNeighbor(image, waterColors, width, height, currentX - 1, currentZ, visited, componentIds, nextComponentId, queue);
                        visitLandNeighbor(image, waterColors, width, height, currentX, currentZ + 1, visited, componentIds, nextComponentId, queue);
                        visitLandNeighbor(image, waterColors, width, height, currentX, currentZ - 1, visited, componentIds, nextComponentId, queue);
                    }
                    nextComponentId++;
                }
            }

            return new CachedLandmass(width, height, componentIds, signature);
        }

        /**
         * Returns false when the first point is water, even if both points are water; otherwise
         * both must share one component number.
         */
        private boolean isSameLandComponent(class_2338 first, class_2338 second) {
            int firstComponent = componentAt(first.method_10263(), first.method_10260());
            if (firstComponent < 0) {
                return false;
            }
            return firstComponent == componentAt(second.method_10263(), second.method_10260());
        }

        /**
         * worldToPixel clamps, so coordinates past the map edge read the edge pixels.
         */
        private int componentAt(int worldX, int worldZ) {
            int pixelX = worldToPixel(worldX, width);
            int pixelZ = worldToPixel(worldZ, height);
            return componentIds[indexOf(pixelX, pixelZ, width)];
        }
    }

    private static void visitLandNeighbor(
            BufferedImage image,
            Set<Integer> waterColors,
            int width,
            int height,
            int x,
            int z,
            boolean[] visited,
            int[] componentIds,
            int componentId,
            ArrayDeque<Integer> queue
    ) {
        if (x < 0 || z < 0 || x >= width || z >= height) {
            return;
        }
        int index = indexOf(x, z, width);
        if (visited[index] || !isLandPixel(image, waterColors, x, z)) {
            return;
        }
        visited[index] = true;
        componentIds[index] = componentId;
        queue.addLast(index);
    }

    /**
     * Fully transparent pixels count as water; alpha is dropped before the color lookup.
     */
    private static boolean isLandPixel(BufferedImage image, Set<Integer> waterColors, int x, int z) {
        int argb = image.getRGB(x, z);
        int alpha = argb >>> 24;
        if (alpha <= 0) {
            return false;
        }
        int rgb = argb & 0x00FFFFFF;
        return !waterColors.contains(rgb);
    }

    // The map covers 3000 cells of 32 blocks each, starting at world coordinate -48000, scaled to the image size.
    private static int worldToPixel(int worldCoordinate, int imageSize) {
        // With a 1500-pixel image, x = 0 gives 48000 / 32 = 1500 cells, scaled by 0.5 to pixel
        // 750; x = -48000 gives 0 and x = 48000 gives 1500, clamped to 1499.
        double mapPixel = (worldCoordinate + 48000) / 32.0D;
        double scaled = mapPixel * ((double) imageSize / 3000.0D);
        return class_3532.method_15340((int) Math.floor(scaled), 0, imageSize - 1);
    }

    private static int indexOf(int x, int z, int width) {
        return z * width + x;
    }

    /**
     * Iterates a copy because ending a raid removes it from the state. Raids whose village or
     * either castle is gone end without cooldown; raids past warmup are resolved right away with
     * one success roll.
     */
    private static void tickVillageAiRaids(class_3218 world) {
        VillageAiRaidWorldState state = VillageAiRaidWorldState.get(world);
        for (VillageAiRaidWorldState.VillageAiRaid raid : List.copyOf(state.getAll())) {
            trep.got.village.VillageInstance village = getWorldState(world).get(raid.targetVillageId());
            trep.got.castle.CastleInstance invadingCastle = trep.got.castle.CastleWorldState.get(world).get(raid.invadingCastleId());
            trep.got.castle.CastleInstance defendingCastle = village == null
                    ? null
                    : trep.got.castle.CastleWorldState.get(world).get(village.getBoundCastleId());
            if (village == null || invadingCastle == null || defendingCastle == null) {
                endVillageAiRaid(world, raid.targetVillageId(), false);
                continue;
            }
            if (world.method_8510() < raid.warmupEndsAtTick()) {
                continue;
            }
            resolveVillageAiRaid(world, raid, village, invadingCastle, defendingCastle);
        }
    }

    /**
     * Collects eligible invaders sorted by id and, for each whose window gate is open, rolls one
     * in five and picks a random target. Stops after the first raid that starts, so one call
     * starts at most one AI raid.
     */
    private static void scheduleVillageAiRaids(class_3218 world) {
        if (world == null || world.method_8510() <= 0L) {
            return;
        }

        List<trep.got.castle.CastleInstance> invadingCastles = new ArrayList<>();
        for (trep.got.castle.CastleInstance castle : trep.got.castle.CastleWorldState.get(world).getAll()) {
            if (isEligibleAiVillageInvader(world, castle)) {
                invadingCastles.add(castle);
            }
        }
        invadingCastles.sort(Comparator.comparing(trep.got.castle.CastleInstance::getId));

        for (trep.got.castle.CastleInstance invadingCastle : invadingCastles) {
            if (!shouldRollVillageAiRaid(world, invadingCastle)) {
                continue;
            }
            if (world.field_9229.method_43048(VILLAGE_AI_RAID_TRIGGER_DENOMINATOR) != 0) {
                continue;
            }

            trep.got.village.VillageInstance targetVillage = findVillageAiTarget(world, invadingCastle);
            if (targetVillage == null) {
                continue;
            }

            if (startVillageAiRaid(world, invadingCastle, targetVillage)) {
                return;
            }
        }
    }

    // Each castle gets one roll per decision window, at a tick offset derived from its id.
    private static boolean shouldRollVillageAiRaid(class_3218 world, trep.got.castle.CastleInstance invadingCastle) {
        // Example with offset 30000: tick 48000 gives 18000 and rolls, tick 72000 gives 42000 mod
        // 36000 = 6000 and rolls in the next window, tick 96000 gives 30000 and does not.
        if (world == null || invadingCastle == null) {
            return false;
        }
        long window = Math.max(20L, VILLAGE_AI_RAID_DECISION_WINDOW_TICKS);
        long offset = Math.floorMod(invadingCastle.getId().hashCode(), window);
        // The daily task runs once per 24000-tick day, so a castle rolls on the run that first
        // reaches or passes its offset tick in the current window.
        return Math.floorMod(world.method_8510() - offset, window) < 24000L;
    }

    /**
     * Only castles with no player owner, a kingdom, a lord name and no running invasion may launch
     * AI raids.
     */
    private static boolean isEligibleAiVillageInvader(class_3218 world, trep.got.castle.CastleInstance castle) {
        return castle != null
                && castle.getOwnerPlayerUuid() == null
                && !castle.getOwnerKingdomId().isBlank()
                && !castle.getLordName().isBlank()
                && !GotCastles.isCastleUnderAnyInvasion(world, castle.getId());
    }

    /**
     * Picks uniformly among villages that canStartVillageAiRaid accepts for this invader, or null
     * when there are none.
     */
    @Nullable
    private static trep.got.village.VillageInstance findVillageAiTarget(class_3218 world, trep.got.castle.CastleInstance invadingCastle) {
        List<trep.got.village.VillageInstance> candidates = new ArrayList<>();
        for (trep.got.village.VillageInstance village : getWorldState(world).getAll()) {
            trep.got.castle.CastleInstance targetCastle = trep.got.castle.CastleWorldState.get(world).get(village.getBoundCastleId());
            if (!canStartVillageAiRaid(world, invadingCastle, village, targetCastle)) {
                continue;
            }
            candidates.add(village);
        }
        if (candidates.isEmpty()) {
            return null;
        }
        return candidates.get(world.field_9229.method_43048(candidates.size()));
    }

    /**
     * Rechecks the rules, then stores the raid with its warmup end. Raid end and cooldown are both
     * set to that tick, which blocks player raids and other AI raids on this village until it
     * passes; logs, notifies and syncs.
     */
    private static boolean startVillageAiRaid(class_3218 world, trep.got.castle.CastleInstance invadingCastle, trep.got.village.VillageInstance targetVillage) {
        if (world == null || invadingCastle == null || targetVillage == null) {
            return false;
        }

        trep.got.castle.CastleInstance defendingCastle = trep.got.castle.CastleWorldState.get(world).get(targetVillage.getBoundCastleId());
        if (!canStartVillageAiRaid(world, invadingCastle, targetVillage, defendingCastle)) {
            return false;
        }

        String attackerLordName = invadingCastle.getLordName().isBlank() ? "Unknown Lord" : invadingCastle.getLordName();
        VillageAiRaidWorldState.VillageAiRaid raid = new VillageAiRaidWorldState.VillageAiRaid(
                invadingCastle.getId(),
                targetVillage.getId(),
                attackerLordName,
                normalizeKingdomId(invadingCastle.getOwnerKingdomId()),
                normalizeKingdomId(resolvedVillageKingdomId(world, targetVillage)),
                VILLAGE_AI_RAID_WARMUP_TICKS,
                world.method_8510() + VILLAGE_AI_RAID_WARMUP_TICKS
        );
        VillageAiRaidWorldState.get(world).put(raid);
        targetVillage.setRaidEndsAtTick(raid.warmupEndsAtTick());
        targetVillage.setRaidCooldownEndsAtTick(raid.warmupEndsAtTick());
        getWorldState(world).method_80();
        appendVillageAiRaidAttemptLog(world, raid, targetVillage);
        syncVillages(world);
        return true;
    }

    /**
     * Both castles must exist, differ, have no player owner and be free of invasions; the village
     * must have no raid of either kind and no cooldown; the kingdoms must be non-blank, different
     * and at war according to KingdomWarService.
     */
    private static boolean canStartVillageAiRaid(
            class_3218 world,
            trep.got.castle.CastleInstance invadingCastle,
            trep.got.village.VillageInstance targetVillage,
            trep.got.castle.CastleInstance targetCastle
    ) {
        if (world == null || invadingCastle == null || targetVillage == null || targetCastle == null) {
            return false;
        }
        if (invadingCastle.getId().equals(targetCastle.getId())) {
            return false;
        }
        if (invadingCastle.getOwnerPlayerUuid() != null || targetCastle.getOwnerPlayerUuid() != null) {
            return false;
        }
        if (GotCastles.isCastleUnderAnyInvasion(world, invadingCastle.getId())
                || GotCastles.isCastleUnderAnyInvasion(world, targetCastle.getId())) {
            return false;
        }
        if (findActiveVillageRaid(targetVillage.getId()) != null || VillageAiRaidWorldState.get(world).get(targetVillage.getId()) != null) {
            return false;
        }
        long remainingCooldown = Math.max(0L, targetVillage.getRaidCooldownEndsAtTick() - world.method_8510());
        if (remainingCooldown > 0L) {
            return false;
        }
        String attackerKingdomId = normalizeKingdomId(invadingCastle.getOwnerKingdomId());
        String defenderKingdomId = normalizeKingdomId(resolvedVillageKingdomId(world, targetVillage));
        if (attackerKingdomId.isBlank() || defenderKingdomId.isBlank() || attackerKingdomId.equals(defenderKingdomId)) {
            return false;
        }
        return KingdomWarService.isAtWar(world, attackerKingdomId, defenderKingdomId);
    }

    /**
     * One roll decides the raid: a value below the attacker's chance succeeds.
     */
    private static void resolveVillageAiRaid(
            class_3218 world,
            VillageAiRaidWorldState.VillageAiRaid raid,
            trep.got.village.VillageInstance village,
            trep.got.castle.CastleInstance invadingCastle,
            trep.got.castle.CastleInstance defendingCastle
    ) {
        double successChance = attackerChanceForVillageAiRaid(defendingCastle.getTier(), invadingCastle.getTier());
        if (world.field_9229.method_43058() < successChance) {
            completeVillageAiRaid(world, raid, village, invadingCastle);
            return;
        }
        failVillageAiRaid(world, raid, village);
    }

    /**
     * Rows are the defending tier, columns the attacking tier: a LORDSHIP defender against a
     * CAPITAL attacker gives 0.30.
     */
    private static double attackerChanceForVillageAiRaid(CastleTier defenderTier, CastleTier attackerTier) {
        return switch (defenderTier) {
            case SETTLEMENT -> switch (attackerTier) {
                case SETTLEMENT -> 0.25D;
                case LORDSHIP -> 0.35D;
                case CAPITAL -> 0.50D;
            };
            case LORDSHIP -> switch (attackerTier) {
                case SETTLEMENT -> 0.05D;
                case LORDSHIP -> 0.15D;
                case CAPITAL -> 0.30D;
            };
            case CAPITAL -> switch (attackerTier) {
                case SETTLEMENT -> 0.01D;
                case LORDSHIP -> 0.05D;
                case CAPITAL -> 0.20D;
            };
        };
    }

    /**
     * Stock is synchronized first so loot reflects current growth; a quarter is requested (50
     * stock gives 12) and only what the invader's storage takes is removed from the village.
     * Next-day production is blocked and the raid ends with cooldown.
     */
    private static void completeVillageAiRaid(
            class_3218 world,
            VillageAiRaidWorldState.VillageAiRaid raid,
            trep.got.village.VillageInstance village,
            trep.got.castle.CastleInstance invadingCastle
    ) {
        VillageStockService.synchronizeVillage(village, world);
        int requestedLoot = village.getStockAmount() / 4;
        int movedLoot = requestedLoot <= 0
                ? 0
                : transferVillageTaxToCastle(world, village, invadingCastle, invadingCastle.getId(), requestedLoot);
        if (movedLoot > 0) {
            VillageStockService.consumeStock(world, village, movedLoot);
        }
        VillageStockService.blockNextDayProduction(village, world.method_8510());
        appendVillageAiRaidOutcomeLog(world, raid, village, true);
        endVillageAiRaid(world, village.getId(), true);
    }

    private static void failVillageAiRaid(
            class_3218 world,
            VillageAiRaidWorldState.VillageAiRaid raid,
            trep.got.village.VillageInstance village
    ) {
        appendVillageAiRaidOutcomeLog(world, raid, village, false);
        endVillageAiRaid(world, village.getId(), true);
    }

    /**
     * With startCooldown the next raid waits 3000 ticks, otherwise the cooldown is cleared. Saves
     * and syncs even when the village no longer exists.
     */
    private static void endVillageAiRaid(class_3218 world, String villageId, boolean startCooldown) {
        if (world == null || villageId == null || villageId.isBlank()) {
            return;
        }
        VillageAiRaidWorldState state = VillageAiRaidWorldState.get(world);
        state.remove(villageId);
        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        if (village != null) {
            village.setRaidEndsAtTick(0L);
            village.setRaidCooldownEndsAtTick(startCooldown ? (world.method_8510() + VILLAGE_AI_RAID_COOLDOWN_TICKS) : 0L);
        }
        getWorldState(world).method_80();
        syncVillages(world);
    }

    /**
     * Runs every 20 ticks for raids in this dimension, over a copy because failVillageRaid removes
     * entries. A raid fails with cooldown when its player is offline, dead or in another world, or
     * when time runs out; winning requires killing every village NPC first. Afterwards stale
     * raid-end markers are cleared, including those left by AI raid warmups.
     */
    private static void tickActiveVillageRaids(class_3218 world) {
        long worldTime = world.method_8510();
        for (ActiveVillageRaid raid : List.copyOf(ACTIVE_VILLAGE_RAIDS.values())) {
            if (!world.method_27983().equals(raid.dimension())) {
                continue;
            }

            class_3222 player = world.method_8503().method_3760().method_14602(raid.playerUuid());
            trep.got.village.VillageInstance village = getWorldState(world).get(raid.villageId());
            if (player == null || !player.method_5805() || player.method_37908() != world || village == null) {
                failVillageRaid(world, raid, true);
                continue;
            }

            long remainingTicks = Math.max(0L, raid.endsAtTick() - worldTime);
            raid.updateBossBar(remainingTicks);
            if (worldTime >= raid.endsAtTick()) {
                failVillageRaid(world, raid, true);
            }
        }

        boolean changed = false;
        for (trep.got.village.VillageInstance village : getWorldState(world).getAll()) {
            if (findActiveVillageRaid(village.getId()) == null && village.getRaidEndsAtTick() > 0L && worldTime >= village.getRaidEndsAtTick()) {
                village.setRaidEndsAtTick(0L);
                changed = true;
            }
        }
        if (changed) {
            syncVillages(world);
        }
    }

    /**
     * Each failed rule sends its own message and returns false. The last rule needs a selected
     * kingdom that differs from the village's resolved kingdom, so a player with no kingdom
     * selected gets the own-kingdom message.
     */
    private static boolean canStartVillageRaid(class_3222 player, class_3218 world, trep.got.village.VillageInstance village) {
        if (!GotCastles.getActiveInvasionCastleId(player.method_5667()).isBlank()) {
            player.method_7353(class_2561.method_43470("Finish your current invasion first.").method_27692(class_124.field_1061), true);
            return false;
        }
        if (ACTIVE_VILLAGE_RAIDS.containsKey(player.method_5667())) {
            player.method_7353(class_2561.method_43470("Finish your current village raid first.").method_27692(class_124.field_1061), true);
            return false;
        }
        if (findActiveVillageRaid(village.getId()) != null) {
            player.method_7353(class_2561.method_43470("This village is already under raid.").method_27692(class_124.field_1061), true);
            return false;
        }
        if (villageCooldownSeconds(world, village) > 0) {
            player.method_7353(class_2561.method_43470("This village was attacked recently.").method_27692(class_124.field_1061), true);
            return false;
        }
        ReputationTitle title = ((PlayerReputationHolder) player).got$getReputationProfile().getTitle();
        if (!title.isAtLeast(ReputationTitle.SOLDIER)) {
            player.method_7353(class_2561.method_43470("You need at least the Soldier title to raid villages.").method_27692(class_124.field_1061), true);
            return false;
        }
        String playerKingdomId = ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedKingdomId();
        String villageKingdomId = resolvedVillageKingdomId(world, village);
        if (!playerKingdomId.isBlank() && !playerKingdomId.equals(villageKingdomId)) {
            return true;
        }
        player.method_7353(class_2561.method_43470("You cannot raid a village of your own kingdom.").method_27692(class_124.field_1061), true);
        return false;
    }

    /**
     * Alerts every living NPC tagged with the village id in the standard 96 by 48 by 96 box around
     * the center.
     */
    private static void alertVillageToPlayer(class_3218 world, trep.got.village.VillageInstance village, class_3222 player, long expiresAtTick) {
        class_238 searchBox = class_238.method_30048(class_243.method_24953(village.getCenterPos()), 96.0D, 48.0D, 96.0D);
        for (AbstractKingdomNpcEntity npc : world.method_8390(
                AbstractKingdomNpcEntity.class,
                searchBox,
                nearby -> nearby.method_5805() && village.getId().equals(nearby.got$getCastle())
        )) {
            npc.alertAgainst(player, expiresAtTick);
        }
    }

    /**
     * Spawns four guards of the kingdom's type at the banner spot, equips them with the castle's
     * armor set and alerts them before they are added to the world, so they are hostile from their
     * first tick.
     */
    private static void spawnVillageRaidGuards(class_3218 world, trep.got.village.VillageInstance village, class_3222 player, long expiresAtTick, Kingdom kingdom) {
        class_1299<? extends AbstractKingdomGuardNpcEntity> guardType = GotEntities.guardTypeForKingdom(kingdom);
        if (guardType == null) {
            return;
        }

        for (int index = 0; index < VILLAGE_RAID_GUARD_COUNT; index++) {
            AbstractKingdomGuardNpcEntity guard = guardType.method_5883(world);
            if (guard == null) {
                continue;
            }

            class_2338 spawnPos = findVillageBannerSpawnPos(world, village.getCenterPos());
            guard.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, world.field_9229.method_43057() * 360.0F, 0.0F);
            guard.method_5943(world, world.method_8404(spawnPos), class_3730.field_16467, null);
            guard.got$setCastle(village.getId());
            guard.setPointOfInterest(village.getCenterPos());
            applyVillageGuardHouseArmor(world, village, kingdom, guard);
            guard.alertAgainst(player, expiresAtTick);
            world.method_8649(guard);
        }
    }

    private static void applyVillageGuardHouseArmor(
            class_3218 world,
            trep.got.village.VillageInstance village,
            Kingdom kingdom,
            AbstractKingdomGuardNpcEntity guard
    ) {
        // Entries 0 to 3 go to four fixed equipment slots in order; a shorter or null array leaves
        // the guard unequipped.
        class_1792[] armor = GotCastles.resolveArmorForCastle(world, village.getBoundCastleId(), kingdom.getId());
        if (armor == null || armor.length < 4) {
            return;
        }
        guard.method_5673(class_1304.field_6169, new class_1799(armor[0]));
        guard.method_5673(class_1304.field_6174, new class_1799(armor[1]));
        guard.method_5673(class_1304.field_6172, new class_1799(armor[2]));
        guard.method_5673(class_1304.field_6166, new class_1799(armor[3]));
    }

    /**
     * Counts guards too, so a raid completes only after every guard and villager is dead.
     */
    private static boolean hasLivingVillageNpcs(class_3218 world, String villageId) {
        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        if (village == null) {
            return false;
        }

        class_238 searchBox = class_238.method_30048(class_243.method_24953(village.getCenterPos()), 96.0D, 48.0D, 96.0D);
        return !world.method_8390(
                AbstractKingdomNpcEntity.class,
                searchBox,
                npc -> npc.method_5805() && villageId.equals(npc.got$getCastle())
        ).isEmpty();
    }

    /**
     * Rewards the raider and ends the raid with cooldown, or fails it when the player or village
     * is gone. Stock is synchronized first, and the village loses the reward count even if part of
     * the stack is dropped on the ground instead of inserted.
     */
    private static void completeVillageRaid(class_3218 world, ActiveVillageRaid raid) {
        class_3222 player = world.method_8503().method_3760().method_14602(raid.playerUuid());
        trep.got.village.VillageInstance village = getWorldState(world).get(raid.villageId());
        if (player == null || village == null) {
            failVillageRaid(world, raid, true);
            return;
        }

        VillageStockService.synchronizeVillage(village, world);
        ReputationExperienceService.addExperience(player, 25);
        class_1799 reward = createVillageRaidReward(village);
        if (!reward.method_7960()) {
            // Count and name are read before inserting, since the code afterwards treats whatever
            // remains in the stack as leftover to drop.
            int rewardCount = reward.method_7947();
            String rewardName = reward.method_7964().getString();
            VillageStockService.consumeStock(world, village, rewardCount);
            player.method_7270(reward);
            if (!reward.method_7960()) {
                player.method_7328(reward, false);
            }
            player.method_7353(class_2561.method_43470("Village raid complete. You seized " + rewardCount + " " + rewardName + ". This village will not produce tomorrow.").method_27692(class_124.field_1065), false);
        } else {
            player.method_7353(class_2561.method_43470("Village raid complete. This village had no stock to seize and will not produce tomorrow.").method_27692(class_124.field_1065), false);
        }
        endVillageRaid(world, raid, true);
    }

    /**
     * A failure costs 20 reputation experience only when the player is online; cleanup runs in
     * every case.
     */
    private static void failVillageRaid(class_3218 world, ActiveVillageRaid raid, boolean startCooldown) {
        class_3222 player = world.method_8503().method_3760().method_14602(raid.playerUuid());
        if (player != null) {
            ReputationExperienceService.removeExperience(player, 20);
            player.method_7353(class_2561.method_43470("Village raid failed. This village will not produce tomorrow.").method_27692(class_124.field_1061), false);
        }
        endVillageRaid(world, raid, startCooldown);
    }

    /**
     * Removes the raid, clears its boss bar and tells the player it ended. A cooldown request
     * blocks next-day production while keeping the cooldown set at raid start; the village's
     * population is then replaced, which also removes the raid guards.
     */
    private static void endVillageRaid(class_3218 world, ActiveVillageRaid raid, boolean startCooldown) {
        ACTIVE_VILLAGE_RAIDS.remove(raid.playerUuid());
        raid.bossBar().method_14094();

        class_3222 player = world.method_8503().method_3760().method_14602(raid.playerUuid());
        trep.got.village.VillageInstance village = getWorldState(world).get(raid.villageId());
        if (player != null) {
            ServerPlayNetworking.send(player, new VillageRaidStatePayload(false, raid.villageId()));
        }
        if (village != null) {
            village.setRaidEndsAtTick(0L);
            if (!startCooldown) {
                village.setRaidCooldownEndsAtTick(0L);
            }
            if (startCooldown) {
                VillageStockService.blockNextDayProduction(village, world.method_8510());
            }
            if (village.hasGeneratedStructures()) {
                clearVillagePopulation(world, village.getId());
                Kingdom kingdom = resolvedVillageKingdom(world, village);
                if (kingdom != null) {
                    spawnVillagePopulation(world, village, kingdom);
                }
            }
        }
        syncVillages(world);
    }

    /**
     * Removes every NPC tagged with the village id in the box, living or not, without touching
     * NPCs of other villages.
     */
    private static void clearVillagePopulation(class_3218 world, String villageId) {
        trep.got.village.VillageInstance village = getWorldState(world).get(villageId);
        if (village == null) {
            return;
        }

        class_238 searchBox = class_238.method_30048(class_243.method_24953(village.getCenterPos()), 96.0D, 48.0D, 96.0D);
        for (AbstractKingdomNpcEntity npc : world.method_8390(AbstractKingdomNpcEntity.class, searchBox, nearby -> villageId.equals(nearby.got$getCastle()))) {
            npc.method_31472();
        }
    }

    private static ActiveVillageRaid findActiveVillageRaid(String villageId) {
        for (ActiveVillageRaid raid : ACTIVE_VILLAGE_RAIDS.values()) {
            if (villageId.equals(raid.villageId())) {
                return raid;
            }
        }
        return null;
    }

    /**
     * Resolves the kingdom from resolvedVillageKingdomId, returning null when the id does not
     * parse or is not registered.
     */
    private static Kingdom resolvedVillageKingdom(class_3218 world, trep.got.village.VillageInstance village) {
        class_2960 kingdomId = class_2960.method_12829(resolvedVillageKingdomId(world, village));
        return kingdomId == null ? null : GotKingdoms.get(kingdomId);
    }

    /**
     * The bound castle's current owner kingdom takes precedence over the kingdom stored on the
     * village.
     */
    private static String resolvedVillageKingdomId(class_3218 world, trep.got.village.VillageInstance village) {
        trep.got.castle.CastleInstance boundCastle = findBoundCastle(world, village == null ? "" : village.getBoundCastleId());
        if (boundCastle != null && boundCastle.getOwnerKingdomId() != null && !boundCastle.getOwnerKingdomId().isBlank()) {
            return boundCastle.getOwnerKingdomId();
        }
        return village == null ? "" : village.getKingdomId();
    }

    /**
     * Matches castle ids loosely: exact, then lowercased with spaces and hyphens turned to
     * underscores, then a scan comparing case-insensitively or by that same normalization.
     * "Old-Keep Hall" finds a castle stored as "old_keep_hall".
     */
    private static trep.got.castle.CastleInstance findBoundCastle(class_3218 world, String castleId) {
        if (world == null || castleId == null || castleId.isBlank()) {
            return null;
        }
        trep.got.castle.CastleWorldState state = trep.got.castle.CastleWorldState.get(world);
        trep.got.castle.CastleInstance direct = state.get(castleId);
        if (direct != null) {
            return direct;
        }

        String normalizedId = castleId.trim()
                .toLowerCase(Locale.ROOT)
                .replace(' ', '_')
                .replace('-', '_');
        trep.got.castle.CastleInstance normalized = state.get(normalizedId);
        if (normalized != null) {
            return normalized;
        }

        for (trep.got.castle.CastleInstance castle : state.getAll()) {
            String currentId = castle.getId();
            if (!castleId.equalsIgnoreCase(currentId)
                    && !normalizedId.equals(currentId.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_'))) {
                continue;
            }
            return castle;
        }
        return null;
    }

    /**
     * 6000 ticks gives 300 seconds and "5m 0s"; 1210 ticks gives 60.5, rounded up to 61, and "1m
     * 1s".
     */
    private static String formatRemainingTime(long remainingTicks) {
        int totalSeconds = Math.max(0, class_3532.method_15386(remainingTicks / 20.0F));
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return minutes + "m " + seconds + "s";
    }

    /**
     * A village counts as player loaded when any player, spectators included, is within max(96,
     * radius * 16 + 48) blocks; radius 1 gives 64, so 96 is used.
     */
    private static boolean isVillagePlayerLoaded(class_3218 world, trep.got.village.VillageInstance village) {
        if (world == null || village == null) {
            return false;
        }

        class_243 center = class_243.method_24953(village.getCenterPos());
        double maxDistance = Math.max(96.0D, village.getClaimRadiusChunks() * 16.0D + 48.0D);
        double maxDistanceSquared = maxDistance * maxDistance;
        for (class_3222 player : world.method_18456()) {
            if (player.method_5707(center) <= maxDistanceSquared) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds loaded NPCs to profiles as a side effect, then counts roles the same way
     * reconcileVillagePopulation does and reports whether any role is short.
     */
    private static boolean needsImmediateVillagePopulationRefresh(class_3218 world, trep.got.village.VillageInstance village) {
        if (world == null || village == null || !village.hasGeneratedStructures()) {
            return false;
        }

        class_238 searchBox = class_238.method_30048(class_243.method_24953(village.getCenterPos()), 96.0D, 48.0D, 96.0D);
        List<AbstractKingdomNpcEntity> villageNpcs = world.method_8390(
                AbstractKingdomNpcEntity.class,
                searchBox,
                nearby -> nearby.method_5805() && village.getId().equals(nearby.got$getCastle())
        );
        ensureVillageNpcProfiles(village, villageNpcs);
        int civilians = 0;
        int elders = 0;
        int blacksmiths = 0;
        int cartRiders = 0;
        for (AbstractKingdomNpcEntity npc : villageNpcs) {
            if (npc instanceof AbstractKingdomVillageElderNpcEntity) {
                elders++;
            } else if (npc instanceof AbstractKingdomBlacksmithNpcEntity) {
                blacksmiths++;
            } else if (npc instanceof AbstractKingdomCartRiderNpcEntity) {
                cartRiders++;
            } else if (!(npc instanceof AbstractKingdomGuardNpcEntity)) {
                civilians++;
            }
        }
        return civilians < VILLAGER_COUNT || elders < 1 || blacksmiths < 1 || cartRiders < 1;
    }

    // When the time of day wrapped (e.g. after sleeping), count it as a new day even if world time did not reach it.
    private static long resolveVillageRefreshDay(trep.got.village.VillageInstance village, class_3218 world) {
        // With regular day 10, last observed time 18000 and current time of day 1000, a wrapped
        // clock under time skip returns max(10, last refresh day + 1), which is 11 when the last
        // refresh was day 10.
        long day = GotGameRules.regularDay(world.method_8510());
        long normalizedTimeOfDay = normalizedTimeOfDay(world.method_8532());
        if (village == null
                || !GotGameRules.affectedByTimeSkip(world)
                || village.getLastObservedPopulationTimeOfDay() < 0L
                || normalizedTimeOfDay >= village.getLastObservedPopulationTimeOfDay()) {
            return day;
        }
        return Math.max(day, village.getLastPopulationRefreshDay() + 1L);
    }

    /**
     * Keeps negative input in range: -1000 becomes 23000.
     */
    private static long normalizedTimeOfDay(long timeOfDay) {
        long normalized = timeOfDay % 24000L;
        return normalized < 0L ? normalized + 24000L : normalized;
    }

    private static void appendVillageAiRaidAttemptLog(
            class_3218 world,
            VillageAiRaidWorldState.VillageAiRaid raid,
            trep.got.village.VillageInstance village
    ) {
        // Writes the attempt to both kingdoms' event logs and shows a notice to every player in
        // the world.
        String line = raid.attackerLordName() + " attempts to Raid Village " + village.getName();
        appendVillageKingdomEventLine(world, line, raid.attackerKingdomId(), raid.defenderKingdomId());
        announceVillageConflictAttempt(world, village.getName(), "Village Raid Incoming");
    }

    private static void appendVillageAiRaidOutcomeLog(
            class_3218 world,
            VillageAiRaidWorldState.VillageAiRaid raid,
            trep.got.village.VillageInstance village,
            boolean successful
    ) {
        // The winner of the announcement is the attacker on success and the defender on failure,
        // which decides each player's color.
        String line = raid.attackerLordName()
                + " " + (successful ? "successfully" : "unsuccessfully")
                + " raided village " + village.getName();
        appendVillageKingdomEventLine(world, line, raid.attackerKingdomId(), raid.defenderKingdomId());
        announceVillageConflictResult(
                world,
                village.getName(),
                successful ? "Village Raid Successful" : "Village Raid Unsuccessful",
                successful ? raid.attackerKingdomId() : raid.defenderKingdomId(),
                successful ? raid.defenderKingdomId() : raid.attackerKingdomId()
        );
    }

    /**
     * Normalizing before the set keeps one kingdom from being logged twice when both ids name it;
     * blank ids are skipped.
     */
    private static void appendVillageKingdomEventLine(class_3218 world, String line, String... kingdomIds) {
        LinkedHashSet<String> uniqueKingdomIds = new LinkedHashSet<>();
        for (String kingdomId : kingdomIds) {
            String normalized = normalizeKingdomId(kingdomId);
            if (!normalized.isBlank()) {
                uniqueKingdomIds.add(normalized);
            }
        }
        for (String kingdomId : uniqueKingdomIds) {
            GotKingdomEventLogs.append(world, kingdomId, line);
        }
    }

    private static void announceVillageConflictAttempt(class_3218 world, String title, String description) {
        if (world == null) {
            return;
        }
        for (class_3222 player : world.method_18456()) {
            ModAdvancementService.send(
                    player,
                    "village_conflict_attempt",
                    title,
                    description,
                    class_1802.field_8371,
                    ANNOUNCEMENT_GOLD,
                    ANNOUNCEMENT_GOLD
            );
        }
    }

    private static void announceVillageConflictResult(
            class_3218 world,
            String title,
            String description,
            String winningKingdomId,
            String losingKingdomId
    ) {
        if (world == null) {
            return;
        }
        // Gold by default, green for players of the winning kingdom and red for players of the
        // losing one; players without a kingdom stay gold.
        for (class_3222 player : world.method_18456()) {
            PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
            String playerKingdomId = normalizeKingdomId(profile.getSelectedKingdomId());
            int color = ANNOUNCEMENT_GOLD;
            if (!playerKingdomId.isBlank()) {
                if (playerKingdomId.equals(normalizeKingdomId(winningKingdomId))) {
                    color = ANNOUNCEMENT_GREEN;
                } else if (playerKingdomId.equals(normalizeKingdomId(losingKingdomId))) {
                    color = ANNOUNCEMENT_RED;
                }
            }
            ModAdvancementService.send(
                    player,
                    "village_conflict_result",
                    title,
                    description,
                    class_1802.field_8862,
                    color,
                    color
            );
        }
    }

    /**
     * Null and blank give ""; otherwise the parsed identifier's string form, or the trimmed text
     * when it does not parse, so both sides of a comparison share one format.
     */
    private static String normalizeKingdomId(String kingdomId) {
        if (kingdomId == null) {
            return "";
        }
        String trimmed = kingdomId.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        class_2960 parsed = class_2960.method_12829(trimmed);
        return parsed == null ? trimmed : parsed.toString();
    }

    /**
     * A quarter of current stock, rounded down and capped at one stack: 300 stock asks for 75,
     * which becomes 64 for an item with a stack size of 64; under 4 stock gives an empty stack.
     */
    private static class_1799 createVillageRaidReward(trep.got.village.VillageInstance village) {
        if (village == null || village.getResourceId() == null) {
            return class_1799.field_8037;
        }

        int available = village.getStockAmount();
        int rewardAmount = available / 4;
        if (rewardAmount <= 0) {
            return class_1799.field_8037;
        }

        return createVillageOutputTransferStack(village, rewardAmount);
    }

    /**
     * Inserts amount items in stack-sized pieces, into the castle's storage or the castle-state
     * ghost queue when no castle is loaded. Stops at the first piece that inserts nothing and
     * returns the total moved, so 150 with stacks of 64 moves 64, 64 and 22 when space allows.
     */
    private static int transferVillageTaxToCastle(
            class_3218 world,
            trep.got.village.VillageInstance village,
            trep.got.castle.CastleInstance castle,
            String castleId,
            int amount
    ) {
        if (world == null || village == null || amount <= 0 || (castle == null && (castleId == null || castleId.isBlank()))) {
            return 0;
        }

        class_1799 prototype = createVillageOutputTransferStack(village, amount);
        if (prototype.method_7960()) {
            return 0;
        }

        int moved = 0;
        for (int remaining = amount; remaining > 0;) {
            class_1799 chunk = prototype.method_7972();
            // Each piece is a fresh copy sized from the remaining amount; the prototype's own
            // count is not used.
            chunk.method_7939(Math.min(remaining, chunk.method_7914()));
            int inserted = castle != null
                    ? insertIntoCastleStorage(world, castle, chunk)
                    : trep.got.castle.CastleWorldState.get(world).queueGhostStorage(castleId, chunk);
            if (inserted <= 0) {
                break;
            }
            moved += inserted;
            remaining -= inserted;
        }
        return moved;
    }

    private static CastleTier inferredBoundCastleTier(class_3218 world, String castleId) {
        return GotCastles.resolveCastleTier(world, castleId);
    }

    /**
     * Horse resources produce a fixed item instead of their icon; the result is capped at one
     * stack, so callers wanting more must loop.
     */
    private static class_1799 createVillageOutputTransferStack(trep.got.village.VillageInstance village, int amount) {
        if (village == null || village.getResourceId() == null || amount <= 0) {
            return class_1799.field_8037;
        }

        VillageResource resource = GotVillageResources.get(village.getResourceId());
        if (resource == null) {
            return class_1799.field_8037;
        }

        class_1799 stack = resource.isHorse() ? new class_1799(class_1802.field_17528) : resource.getIconStack().method_7972();
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        stack.method_7939(Math.min(amount, stack.method_7914()));
        return stack;
    }

    /**
     * Mutates the passed stack: it first tops up matching stacks up to min(max size, 64), then
     * fills empty slots, and returns how many items were moved, which may be less than the stack
     * when storage is full. The castle state is saved only when something moved.
     */
    private static int insertIntoCastleStorage(class_3218 world, trep.got.castle.CastleInstance castle, class_1799 stack) {
        if (world == null || castle == null || stack.method_7960()) {
            return 0;
        }

        int inserted = 0;
        for (class_1799 stored : castle.getStorageItems()) {
            if (stack.method_7960()) {
                break;
            }
            if (stored.method_7960() || !class_1799.method_31577(stored, stack)) {
                continue;
            }

            int space = Math.min(stored.method_7914(), 64) - stored.method_7947();
            if (space <= 0) {
                continue;
            }

            int move = Math.min(space, stack.method_7947());
            stored.method_7933(move);
            stack.method_7934(move);
            inserted += move;
        }

        if (!stack.method_7960()) {
            for (int slot = 0; slot < castle.getStorageItems().size(); slot++) {
                class_1799 stored = castle.getStorageItems().get(slot);
                if (!stored.method_7960()) {
                    continue;
                }

                class_1799 movedStack = stack.method_7972();
                int move = Math.min(stack.method_7947(), movedStack.method_7914());
                movedStack.method_7939(move);
                castle.getStorageItems().set(slot, movedStack);
                stack.method_7934(move);
                inserted += move;
                if (stack.method_7960()) {
                    break;
                }
            }
        }

        if (inserted > 0) {
            trep.got.castle.CastleWorldState.get(world).method_80();
        }
        return inserted;
    }

    /**
     * One player's raid: the dimension, village and end tick fixed at start, plus a boss bar that
     * starts with a blank title and is shown to the raider.
     */
    private static final class ActiveVillageRaid {
        private final class_5321<class_1937> dimension;
        private final UUID playerUuid;
        private final String villageId;
        private final long endsAtTick;
        private final long durationTicks;
        private final class_3213 bossBar = new class_3213(class_2561.method_43470(""), class_1259.class_1260.field_5784, class_1259.class_1261.field_5795);

        private ActiveVillageRaid(class_5321<class_1937> dimension, UUID playerUuid, String villageId, long endsAtTick, long durationTicks) {
            this.dimension = dimension;
            this.playerUuid = playerUuid;
            this.villageId = villageId;
            this.endsAtTick = endsAtTick;
            this.durationTicks = durationTicks;
        }

        private class_5321<class_1937> dimension() {
            return this.dimension;
        }

        private UUID playerUuid() {
            return this.playerUuid;
        }

        private String villageId() {
            return this.villageId;
        }

        private long endsAtTick() {
            return this.endsAtTick;
        }

        private class_3213 bossBar() {
            return this.bossBar;
        }

        /**
         * Shows the remaining time and fills the bar by remaining over total: 1500 of 6000 ticks
         * gives 0.25, clamped to 0..1, and a zero duration shows an empty bar.
         */
        private void updateBossBar(long remainingTicks) {
            this.bossBar.method_5413(class_2561.method_43470("Village Raid | " + formatRemainingTime(remainingTicks)));
            float percent = this.durationTicks <= 0L ? 0.0F : class_3532.method_15363((float) remainingTicks / (float) this.durationTicks, 0.0F, 1.0F);
            this.bossBar.method_5408(percent);
        }
    }

}
