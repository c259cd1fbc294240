/*
 * Manages each player's character selection and moves players into the GotDimensionKeys.ICEANDFIRE
 * world at first join, after choosing a kingdom, and on respawn. initialize wires four server
 * events: profile copying, respawn redirection, a join handler that spawns unselected players, and
 * an end-of-tick retry of spawns still waiting in PENDING_SPAWNS. assignKingdom checks the chosen
 * ids, fills the character and skill profiles, and teleports the player to a spawn picked for that
 * option. Spawn selection tries a ring around one of the kingdom's castles, then biome candidates
 * from MapBiomeSource, then the world spawn. It then column scans pick a standing height and clear
 * room above it.
 */
package trep.got.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import trep.got.GotMod;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.character.PlayerGeneticTrait;
import trep.got.character.PlayerPersonalityTrait;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.character.PlayerTraitEffects;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.ReputationProfile;
import trep.got.network.CharacterSelectionStatePayload;
import trep.got.network.CharacterSpawnSearchPayload;
import trep.got.religion.ReligionSelectionOption;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillAttributeType;
import trep.got.tailor.ClothingPatternRegistry;
import trep.got.world.dimension.GotDimensionKeys;
import trep.got.world.gen.MapBiomeSource;

public final class GotCharacters {
    /**
     * Keyed by player UUID. Entries are added only by queueStartingSpawn, when the dimension world
     * cannot be found, and removed by flushPendingSpawns once the teleport succeeds or the player
     * is gone.
     */
    private static final Map<UUID, PendingSpawnRequest> PENDING_SPAWNS = new ConcurrentHashMap<>();
    /**
     * Search radii for findNearbyRespawnPosition, tried in order with eight random samples each.
     * Radius 0 samples only the anchor column.
     */
    private static final int[] RESPAWN_RADII = {0, 16, 32, 48, 64, 96, 128, 192};
    /**
     * Squared, these bounds are 810000 and 1440000, well inside int range, so
     * findSpawnAroundCastleAnchor can compare squared distances without overflow.
     */
    private static final int CASTLE_SPAWN_MIN_DISTANCE = 900;
    private static final int CASTLE_SPAWN_MAX_DISTANCE = 1200;
    /**
     * Number of random ring samples around each castle before the fixed 80-point sweep is tried.
     */
    private static final int CASTLE_SPAWN_ATTEMPTS = 48;

    private GotCharacters() {
    }

    /**
     * The option registries are initialized before any handler is registered, so lookups in
     * assignKingdom and spawn requests find their data. On join, the starting spawn is queued
     * before the state packet is sent through that connection's sender.
     */
    public static void initialize() {
        GotCharacterOptions.initialize();
        GotReligionOptions.initialize();
        ServerPlayerEvents.COPY_FROM.register(GotCharacters::copyCharacterProfile);
        ServerPlayerEvents.AFTER_RESPAWN.register(GotCharacters::handleRespawn);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            queueStartingSpawn(handler.field_14140);
            sendCharacterSelectionState(handler.field_14140, sender);
        });
        ServerTickEvents.END_SERVER_TICK.register(GotCharacters::flushPendingSpawns);
    }

    /**
     * Returns false and leaves the profile unchanged when the religion is unknown, the kingdom id
     * does not parse or is unregistered, the option is unknown, or the option belongs to a
     * different kingdom. Once every check passes, the profile and skills are overwritten even for
     * a player who already chose. The method then teleports the player and pushes the new state to
     * the client.
     */
    public static boolean assignKingdom(
        class_3222 player,
        String religionId,
        String kingdomId,
        String optionId,
        String geneticTraitId,
        String[] personalityTraitIds,
        PlayerSkinBuilderProfile skinBuilderProfile
    ) {
        ReligionSelectionOption religionOption = GotReligionOptions.get(religionId);
        if (religionOption == null) {
            return false;
        }
        class_2960 parsedKingdomId = class_2960.method_12829(kingdomId);
        if (parsedKingdomId == null) {
            return false;
        }
        Kingdom kingdom = GotKingdoms.get(parsedKingdomId);
        if (kingdom == null) {
            return false;
        }
        CharacterSelectionOption option = GotCharacterOptions.get(optionId);
        if (option == null || !option.kingdomId().equals(parsedKingdomId)) {
            return false;
        }

        PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        // Captured before any setter runs, so it reflects whether a selection existed before this
        // call and gates the one-time setup below.
        boolean firstSelection = !profile.hasSelection();
        PlayerGeneticTrait geneticTrait = PlayerGeneticTrait.byId(geneticTraitId);
        java.util.Set<PlayerPersonalityTrait> personalityTraits = PlayerTraitEffects.resolvePersonalityTraits(java.util.Arrays.asList(personalityTraitIds));
        profile.setSelectedReligionId(religionOption.id());
        profile.setSelectedKingdomId(kingdom.getId().toString());
        profile.setSelectedOptionId(optionId);
        // An unrecognized genetic trait id is stored as an empty string rather than kept as sent.
        profile.setSelectedGeneticTraitId(geneticTrait == null ? "" : geneticTrait.id());
        // Only the ids of traits that resolvePersonalityTraits accepted are stored. The
        // LinkedHashSet keeps them in the order that set iterates.
        profile.setSelectedPersonalityTraitIds(personalityTraits.stream().map(PlayerPersonalityTrait::id).collect(java.util.stream.Collectors.toCollection(java.util.LinkedHashSet::new)));
        profile.setSkinBuilderProfile(skinBuilderProfile);
        profile.getTailorProfile().unlockDefaultClothes(profile.getSkinBuilderProfile());
        profile.initializeOriginalSelection(kingdom.getId().toString(), optionId);
        PlayerSkillProfile skillProfile = ((PlayerSkillHolder) player).got$getSkillProfile();
        // Starting points and cap bonuses come from the option merged with the trait effects, so
        // changing traits on a later selection also changes these values.
        skillProfile.applyStartingPoints(PlayerTraitEffects.mergeStartingPoints(option.startingSkillPoints(), geneticTrait, personalityTraits));
        skillProfile.setMaxPointBonuses(PlayerTraitEffects.mergeMaxCapBonuses(option.maxSkillCapBonuses(), geneticTrait));
        // Only the first selection calls method_7336, hands out starter items and seeds relations
        // from the kingdom. Later selections instead resync existing relations after the teleport.
        if (firstSelection) {
            player.method_7336(net.minecraft.class_1934.field_9215);
            giveStarterItems(player);
            GotRelations.initializePlayerRelationsFromCurrentKingdom(player, kingdom.getId().toString());
        }
        GotMod.LOGGER.info(
            "Starting spawn search for player {} option {} kingdom {} with spawn biomes {}",
            player.method_7334().getName(),
            option.id(),
            kingdom.getId(),
            option.spawnBiomes()
        );
        // The search payload is sent with true before the teleport and false after it. Everything
        // in between runs synchronously in this call.
        ServerPlayNetworking.send(player, new CharacterSpawnSearchPayload(true));
        // The boolean result is ignored here. If the world is missing, nothing is queued for
        // retry, unlike the join path.
        teleportToStartingDimension(player, PendingSpawnRequest.optionSpawn(option.spawnBiomes(), kingdom.getId().toString()));
        ServerPlayNetworking.send(player, createSelectionStatePayload(
            profile,
            skillProfile,
            ((trep.got.kingdom.PlayerReputationHolder) player).got$getReputationProfile()
        ));
        if (!firstSelection) {
            GotRelations.syncToPlayer(player);
        }
        ServerPlayNetworking.send(player, new CharacterSpawnSearchPayload(false));
        GotMod.LOGGER.info("Attached kingdom {} to player {}", kingdom.getName(), player.method_7334().getName());
        return true;
    }

    /**
     * Re-runs unlockDefaultClothes for the new skin and then resends the whole state, because the
     * payload's shirt and pants skill bonuses depend on the skin builder's clothing ids.
     */
    public static void updatePlayerSkinBuilder(class_3222 player, PlayerSkinBuilderProfile skinBuilderProfile) {
        PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        profile.setSkinBuilderProfile(skinBuilderProfile);
        profile.getTailorProfile().unlockDefaultClothes(profile.getSkinBuilderProfile());
        sendCharacterSelectionState(player);
    }

    private static void giveStarterItems(class_3222 player) {
        giveStack(player, new class_1799(GotItems.GUIDEBOOK));
        giveStack(player, new class_1799(GotItems.WORLD_MAP));
    }

    /**
     * When method_7394 returns false, the stack is passed to method_7328 instead, so each starter
     * item goes somewhere.
     */
    private static void giveStack(class_3222 player, class_1799 stack) {
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Runs on every COPY_FROM event, whatever the alive flag is, so the character profile carries
     * over to the new player object.
     */
    private static void copyCharacterProfile(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        PlayerCharacterProfile source = ((PlayerCharacterHolder) oldPlayer).got$getCharacterProfile();
        ((PlayerCharacterHolder) newPlayer).got$getCharacterProfile().copyFrom(source);
    }

    /**
     * Acts only when the old player was in ICEANDFIRE and the new one was placed elsewhere. The
     * player is then pulled back into ICEANDFIRE near the anchor chosen below.
     */
    private static void handleRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        if (!oldPlayer.method_37908().method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
            return;
        }
        if (newPlayer.method_37908().method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
            return;
        }
        class_3218 world = newPlayer.method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            GotMod.LOGGER.warn("Unable to respawn {} in iceandfire because the world is missing", newPlayer.method_7334().getName());
            return;
        }
        // The anchor is the position from method_26280 only when it is set and method_26281 names
        // ICEANDFIRE. Otherwise it falls back to the old player's position from method_24515.
        class_2338 respawnAnchor = oldPlayer.method_26280();
        if (respawnAnchor == null || !oldPlayer.method_26281().equals(GotDimensionKeys.ICEANDFIRE)) {
            respawnAnchor = oldPlayer.method_24515();
        }
        class_2338 respawnPos = findNearbyRespawnPosition(world, respawnAnchor);
        teleportPlayerSafely(newPlayer, world, respawnPos);
    }

    /**
     * Used outside the join event, sending through ServerPlayNetworking. The private overload
     * below is used during JOIN with the connection's PacketSender.
     */
    public static void sendCharacterSelectionState(class_3222 player) {
        ServerPlayNetworking.send(player, createSelectionStatePayload(
            ((PlayerCharacterHolder) player).got$getCharacterProfile(),
            ((PlayerSkillHolder) player).got$getSkillProfile(),
            ((trep.got.kingdom.PlayerReputationHolder) player).got$getReputationProfile()
        ));
    }

    private static void sendCharacterSelectionState(class_3222 player, PacketSender sender) {
        PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        PlayerSkillProfile skillProfile = ((PlayerSkillHolder) player).got$getSkillProfile();
        ReputationProfile reputationProfile = ((trep.got.kingdom.PlayerReputationHolder) player).got$getReputationProfile();
        sender.sendPacket(createSelectionStatePayload(profile, skillProfile, reputationProfile));
    }

    /**
     * Builds a snapshot of the profile, skills and reputation. The four int arrays are indexed by
     * SkillAttributeType ordinal and sized by ALL, so ALL must cover every ordinal in use. A skill
     * missing from a clothing pattern's attribute map gets 0. For example, a shirt map holding
     * only {T: 2} yields 2 at T.ordinal() and 0 everywhere else in shirtSkillBonuses.
     */
    private static CharacterSelectionStatePayload createSelectionStatePayload(
        PlayerCharacterProfile profile,
        PlayerSkillProfile skillProfile,
        ReputationProfile reputationProfile
    ) {
        int[] skillPoints = new int[SkillAttributeType.ALL.size()];
        int[] skillMaxPoints = new int[SkillAttributeType.ALL.size()];
        int[] shirtSkillBonuses = new int[SkillAttributeType.ALL.size()];
        int[] pantsSkillBonuses = new int[SkillAttributeType.ALL.size()];
        Map<SkillAttributeType, Integer> shirtAttributes = ClothingPatternRegistry.attributesFor(profile.getSkinBuilderProfile().shirtId());
        Map<SkillAttributeType, Integer> pantsAttributes = ClothingPatternRegistry.attributesFor(profile.getSkinBuilderProfile().pantsId());

        for (SkillAttributeType type : SkillAttributeType.ALL) {
            skillPoints[type.ordinal()] = skillProfile.get(type).getPoints();
            skillMaxPoints[type.ordinal()] = skillProfile.getMaxPoints(type);
            shirtSkillBonuses[type.ordinal()] = shirtAttributes.getOrDefault(type, 0);
            pantsSkillBonuses[type.ordinal()] = pantsAttributes.getOrDefault(type, 0);
        }

        return new CharacterSelectionStatePayload(
            profile.getSelectedReligionId(),
            profile.getSelectedKingdomId(),
            profile.getSelectedOptionId(),
            profile.getOriginalSelectedKingdomId(),
            profile.getOriginalSelectedOptionId(),
            profile.getSelectedGeneticTraitId(),
            profile.getSelectedPersonalityTraitIds().toArray(String[]::new),
            profile.getSkinBuilderProfile(),
            skillPoints,
            skillMaxPoints,
            shirtSkillBonuses,
            pantsSkillBonuses,
            reputationProfile.getExperience(),
            reputationProfile.getTitle().getId(),
            reputationProfile.getCurrentRoute(),
            reputationProfile.hasKnighthoodCeremonyCompleted(),
            reputationProfile.hasSellswordContractCompleted(),
            reputationProfile.isBaptised()
        );
    }

    /**
     * Players who already have a selection are left where they are. Others get method_7336 with
     * field_9219 and an immediate default-spawn attempt.
     */
    private static void queueStartingSpawn(class_3222 player) {
        PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        if (profile.hasSelection()) {
            return;
        }

        player.method_7336(net.minecraft.class_1934.field_9219);

        // Retry on later ticks if the target world is not available yet
        if (!teleportToStartingDimension(player, PendingSpawnRequest.defaultSpawn())) {
            PENDING_SPAWNS.put(player.method_5667(), PendingSpawnRequest.defaultSpawn());
        }
    }

    /**
     * Runs at the end of every server tick and returns at once when nothing is waiting. An entry
     * is dropped without teleporting when its player cannot be found, method_31481 is true, or
     * field_13987 is null. Otherwise it stays until teleportToStartingDimension reports success.
     */
    private static void flushPendingSpawns(MinecraftServer server) {
        if (PENDING_SPAWNS.isEmpty()) {
            return;
        }

        // Iterates over a copy of the entries, so removals inside the loop act on the live map and
        // not on the list being walked.
        List<Map.Entry<UUID, PendingSpawnRequest>> entries = new ArrayList<>(PENDING_SPAWNS.entrySet());
        for (Map.Entry<UUID, PendingSpawnRequest> entry : entries) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || player.method_31481() || player.field_13987 == null) {
                PENDING_SPAWNS.remove(entry.getKey());
                continue;
            }

            if (teleportToStartingDimension(player, entry.getValue())) {
                PENDING_SPAWNS.remove(entry.getKey());
            }
        }
    }

    /**
     * Returns false only when the ICEANDFIRE world cannot be found. A default request, with no
     * spawn biomes, for a player already in that world returns true without moving them. Otherwise
     * the player is always teleported and true is returned.
     */
    private static boolean teleportToStartingDimension(class_3222 player, PendingSpawnRequest request) {
        class_3218 world = player.method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            GotMod.LOGGER.warn("Spawn search aborted for {} because iceandfire world is missing", player.method_7334().getName());
            return false;
        }

        if (request.spawnBiomes().isEmpty() && player.method_37908().method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
            GotMod.LOGGER.info("Skipping default spawn teleport for {} because player is already in iceandfire", player.method_7334().getName());
            return true;
        }

        // Only the X and Z of the chosen spawn are used. The Y is recomputed by
        // findSurfaceTeleportY for that column, so the Y found by the search is discarded here.
        class_2338 targetSpawn = findTargetSpawn(world, request);
        int teleportX = targetSpawn.method_10263();
        int teleportZ = targetSpawn.method_10260();
        int teleportY = findSurfaceTeleportY(world, teleportX, teleportZ, request.allowedBiomes());
        class_2338 teleportPos = new class_2338(teleportX, teleportY, teleportZ);
        GotMod.LOGGER.info(
            "Teleporting {} to iceandfire spawn at ({}, {}, {}) biome={} requested_biomes={}",
            player.method_7334().getName(),
            teleportX,
            teleportY,
            teleportZ,
            getBiomeName(world, teleportPos),
            request.spawnBiomes()
        );
        player.method_26284(GotDimensionKeys.ICEANDFIRE, teleportPos, 0.0F, true, false);
        teleportPlayerSafely(player, world, teleportPos);
        return true;
    }

    /**
     * Scans square rings of radius 0, 2, 4, 6 and 8 around (x, z), skipping each ring's interior.
     * Radius 2 visits 25 - 9 = 16 columns, and all five rings total 161. It returns the feet Y of
     * the first column that qualifies, and the caller keeps its own x and z. If no column
     * qualifies, findSafeTeleportY is tried on the centre column.
     */
    private static int findSurfaceTeleportY(class_3218 world, int x, int z, List<class_5321<class_1959>> allowedBiomes) {
        // Passes chunk coordinates. The arithmetic shift floors, so x = -1 gives chunk -1 and x =
        // 31 gives chunk 1.
        world.method_8497(x >> 4, z >> 4);
        int[] radii = {0, 2, 4, 6, 8};
        for (int radius : radii) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only sample the outer ring of each square
                    if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius) {
                        continue;
                    }

                    int sampleX = x + dx;
                    int sampleZ = z + dz;
                    int feetY = findSafeFeetYInColumn(world, sampleX, sampleZ, allowedBiomes);
                    // findSafeFeetYInColumn returns method_31607() on failure, so only a value
                    // above it is a real hit.
                    if (feetY > world.method_31607()) {
                        class_2338 feet = new class_2338(sampleX, feetY, sampleZ);
                        class_2338 head = feet.method_10084();
                        class_2338 ground = feet.method_10074();
                        boolean biomeAllowed = allowedBiomes.isEmpty() || allowedBiomes.stream().anyMatch(biome -> world.method_23753(feet).method_40225(biome));
                        if (biomeAllowed && isSafeSpawnGround(world, ground, world.method_8320(ground)) && isSafeSpawnSpace(world.method_8320(feet), world.method_8320(head))) {
                            return feet.method_10264();
                        }
                    }
                }
            }
        }

        return findSafeTeleportY(world, x, z, allowedBiomes);
    }

    /**
     * Clears four blocks upward from targetPos and four from two blocks above it, so six positions
     * from targetPos to targetPos+5 end up empty. The player is placed two blocks above the target
     * at the block's centre in X and Z. Their facing is kept, then method_24830(true) and a zero
     * velocity are applied.
     */
    private static void teleportPlayerSafely(class_3222 player, class_3218 world, class_2338 targetPos) {
        clearSpawnSpace(world, targetPos);
        class_2338 safeTarget = targetPos.method_10086(2);
        clearSpawnSpace(world, safeTarget);
        player.method_48105(
            world,
            safeTarget.method_10263() + 0.5D,
            safeTarget.method_10264(),
            safeTarget.method_10260() + 0.5D,
            java.util.Set.of(),
            player.method_36454(),
            player.method_36455()
        );
        player.method_24830(true);
        player.method_18800(0.0D, 0.0D, 0.0D);
    }

    /**
     * Tries up to 64 columns, eight per radius, with X and Z offsets from method_39332 between
     * -radius and radius. The empty biome list accepts any biome. If all fail, it uses
     * findSafeTeleportY at the anchor column, whose last resort is an unchecked height.
     */
    private static class_2338 findNearbyRespawnPosition(class_3218 world, class_2338 anchor) {
        for (int radius : RESPAWN_RADII) {
            for (int attempt = 0; attempt < 8; attempt++) {
                int x = anchor.method_10263();
                int z = anchor.method_10260();
                if (radius > 0) {
                    x += world.field_9229.method_39332(-radius, radius);
                    z += world.field_9229.method_39332(-radius, radius);
                }
                int y = findSafeFeetYInColumn(world, x, z, List.of());
                if (y > world.method_31607()) {
                    return new class_2338(x, y, z);
                }
            }
        }
        int fallbackY = findSafeTeleportY(world, anchor.method_10263(), anchor.method_10260(), List.of());
        return new class_2338(anchor.method_10263(), fallbackY, anchor.method_10260());
    }

    /**
     * Tries sources in fixed order: a castle ring for the request's kingdom, then the world spawn
     * when no biomes were requested, then MapBiomeSource candidates refined by
     * findNearbySpawnInBiomes, then the world spawn again. A world whose biome source is not a
     * MapBiomeSource skips the candidate step entirely.
     */
    private static class_2338 findTargetSpawn(class_3218 world, PendingSpawnRequest request) {
        Optional<class_2338> castleSpawn = findSpawnNearKingdomCastle(world, request);
        if (castleSpawn.isPresent()) {
            class_2338 spawn = castleSpawn.get();
            GotMod.LOGGER.info(
                "Using kingdom castle spawn at ({}, {}, {}) biome={} kingdom={}",
                spawn.method_10263(),
                spawn.method_10264(),
                spawn.method_10260(),
                getBiomeName(world, spawn),
                request.kingdomId()
            );
            return spawn;
        }

        if (request.spawnBiomes().isEmpty()) {
            GotMod.LOGGER.info("Using default world spawn {} because no spawn biomes were requested", world.method_43126());
            return world.method_43126();
        }

        if (world.method_14178().method_12129().method_12098() instanceof MapBiomeSource biomeSource) {
            List<class_2338> candidates = biomeSource.findSpawnCandidates(request.spawnBiomes(), 24);
            GotMod.LOGGER.info("Found {} spawn candidates for biomes {}", candidates.size(), request.spawnBiomes());
            for (class_2338 candidate : candidates) {
                GotMod.LOGGER.info("Checking spawn candidate ({}, {}) base_biome={}", candidate.method_10263(), candidate.method_10260(), getBiomeName(world, candidate));
                Optional<class_2338> nearby = findNearbySpawnInBiomes(world, candidate, request.allowedBiomes());
                if (nearby.isPresent()) {
                    GotMod.LOGGER.info(
                        "Resolved spawn candidate to safe position ({}, {}, {}) biome={}",
                        nearby.get().method_10263(),
                        nearby.get().method_10264(),
                        nearby.get().method_10260(),
                        getBiomeName(world, nearby.get())
                    );
                    return nearby.get();
                }
            }
        }

        GotMod.LOGGER.warn("Falling back to world spawn {} for requested biomes {}", world.method_43126(), request.spawnBiomes());
        return world.method_43126();
    }

    /**
     * A blank kingdom id, as in every default request, skips the castle search. Anchors are tried
     * in a shuffled copy, so the source list is not reordered and the first castle tried varies
     * between calls.
     */
    private static Optional<class_2338> findSpawnNearKingdomCastle(class_3218 world, PendingSpawnRequest request) {
        if (request.kingdomId().isBlank()) {
            return Optional.empty();
        }

        List<class_2338> anchors = GotCastles.getIndexedCastleAnchorsForKingdom(request.kingdomId());
        if (anchors.isEmpty()) {
            return Optional.empty();
        }

        List<class_2338> shuffledAnchors = new ArrayList<>(anchors);
        Collections.shuffle(shuffledAnchors, new java.util.Random(world.field_9229.method_43055()));
        for (class_2338 anchor : shuffledAnchors) {
            Optional<class_2338> spawn = findSpawnAroundCastleAnchor(world, anchor, request.allowedBiomes());
            if (spawn.isPresent()) {
                return spawn;
            }
        }

        return Optional.empty();
    }

    /**
     * First makes CASTLE_SPAWN_ATTEMPTS random tries at an angle and distance between 900 and
     * 1200. Flooring the coordinates can pull a point inside the ring: at 45 degrees and distance
     * 900, both offsets floor to 636. That gives 636² + 636² = 808992, which is below 810000, so
     * the point is rejected.
     */
    private static Optional<class_2338> findSpawnAroundCastleAnchor(class_3218 world, class_2338 anchor, List<class_5321<class_1959>> allowedBiomes) {
        int minDistanceSq = CASTLE_SPAWN_MIN_DISTANCE * CASTLE_SPAWN_MIN_DISTANCE;
        int maxDistanceSq = CASTLE_SPAWN_MAX_DISTANCE * CASTLE_SPAWN_MAX_DISTANCE;

        // Random points on a ring around the castle first, then a fixed sweep of rings
        for (int attempt = 0; attempt < CASTLE_SPAWN_ATTEMPTS; attempt++) {
            double angle = world.field_9229.method_43058() * (Math.PI * 2.0D);
            int distance = world.field_9229.method_39332(CASTLE_SPAWN_MIN_DISTANCE, CASTLE_SPAWN_MAX_DISTANCE);
            int x = anchor.method_10263() + class_3532.method_15357(Math.cos(angle) * distance);
            int z = anchor.method_10260() + class_3532.method_15357(Math.sin(angle) * distance);

            int dx = x - anchor.method_10263();
            int dz = z - anchor.method_10260();
            int distanceSq = dx * dx + dz * dz;
            if (distanceSq < minDistanceSq || distanceSq > maxDistanceSq) {
                continue;
            }

            int y = findSafeTeleportY(world, x, z, allowedBiomes);
            // A height at or below method_8615() is rejected. findSafeTeleportY's last resort
            // returns at least method_8615() + 1, so that unchecked height can still pass here.
            if (y <= world.method_31607() || y <= world.method_8615()) {
                continue;
            }

            class_2338 candidate = new class_2338(x, y, z);
            // The double negation makes this an anyMatch. The candidate is accepted when its biome
            // matches any allowed key, or when no biomes are restricted.
            if (allowedBiomes.isEmpty() || !allowedBiomes.stream().noneMatch(biome -> world.method_23753(candidate).method_40225(biome))) {
                return Optional.of(candidate);
            }
        }

        // Fixed sweep of rings at 900, 964, 1028, 1092 and 1156, since 1220 passes the maximum,
        // with 16 points 22.5 degrees apart. That is at most 80 columns, and these points skip the
        // squared-distance check.
        int ringStep = 64;
        for (int ringRadius = CASTLE_SPAWN_MIN_DISTANCE; ringRadius <= CASTLE_SPAWN_MAX_DISTANCE; ringRadius += ringStep) {
            for (int step = 0; step < 16; step++) {
                double angle = (Math.PI * 2.0D * step) / 16.0D;
                int x = anchor.method_10263() + class_3532.method_15357(Math.cos(angle) * ringRadius);
                int z = anchor.method_10260() + class_3532.method_15357(Math.sin(angle) * ringRadius);
                int y = findSafeTeleportY(world, x, z, allowedBiomes);
                if (y <= world.method_31607() || y <= world.method_8615()) {
                    continue;
                }

                class_2338 candidate = new class_2338(x, y, z);
                if (allowedBiomes.isEmpty() || !allowedBiomes.stream().noneMatch(biome -> world.method_23753(candidate).method_40225(biome))) {
                    return Optional.of(candidate);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Tries the shared column scan first. It then rescans ground rows from surfaceY - 1 down to
     * surfaceY - 8, clamped at method_31607(), checking the biome at the feet. If both fail, it
     * returns the larger of method_8615() + 1 and surfaceY without checking ground or headroom.
     */
    private static int findSafeTeleportY(class_3218 world, int x, int z, List<class_5321<class_1959>> allowedBiomes) {
        world.method_8497(x >> 4, z >> 4);

        int safeSurfaceFeetY = findSafeFeetYInColumn(world, x, z, allowedBiomes);
        if (safeSurfaceFeetY > world.method_31607()) {
            return safeSurfaceFeetY;
        }

        int surfaceY = world.method_8624(class_2902.class_2903.field_13203, x, z);
        int minY = Math.max(world.method_31607(), surfaceY - 8);
        for (int groundY = surfaceY - 1; groundY >= minY; groundY--) {
            class_2338 ground = new class_2338(x, groundY, z);
            class_2338 feet = ground.method_10084();
            class_2338 head = feet.method_10084();
            class_2338 sampled = feet;
            class_2680 groundState = world.method_8320(ground);
            class_2680 feetState = world.method_8320(feet);
            class_2680 headState = world.method_8320(head);

            boolean biomeAllowed = allowedBiomes.isEmpty() || allowedBiomes.stream().anyMatch(biome -> world.method_23753(sampled).method_40225(biome));
            if (biomeAllowed && isSafeSpawnGround(world, ground, groundState) && isSafeSpawnSpace(feetState, headState)) {
                return feet.method_10264();
            }
        }

        return Math.max(world.method_8615() + 1, surfaceY);
    }

    /**
     * Scans nine ground rows downward from the heightmap value and returns the feet Y, one above
     * the first acceptable ground, which makes it the highest one. For surfaceY 70, ground rows 70
     * to 62 give feet 71 to 63. A hit is always at least method_31607() + 1, so returning
     * method_31607() on failure cannot be confused with a hit.
     */
    private static int findSafeFeetYInColumn(class_3218 world, int x, int z, List<class_5321<class_1959>> allowedBiomes) {
        world.method_8497(x >> 4, z >> 4);
        int surfaceY = world.method_8624(class_2902.class_2903.field_13203, x, z);
        // Capping ground two below method_31600() keeps the head position, ground + 2, at or below
        // method_31600().
        int maxGroundY = Math.min(world.method_31600() - 2, surfaceY);
        int minGroundY = Math.max(world.method_31607(), maxGroundY - 8);

        for (int groundY = maxGroundY; groundY >= minGroundY; groundY--) {
            class_2338 ground = new class_2338(x, groundY, z);
            class_2338 feet = ground.method_10084();
            class_2338 head = feet.method_10084();
            class_2680 groundState = world.method_8320(ground);
            class_2680 feetState = world.method_8320(feet);
            class_2680 headState = world.method_8320(head);

            boolean biomeAllowed = allowedBiomes.isEmpty() || allowedBiomes.stream().anyMatch(biome -> world.method_23753(feet).method_40225(biome));
            if (biomeAllowed && isSafeSpawnGround(world, ground, groundState) && isSafeSpawnSpace(feetState, headState)) {
                return feet.method_10264();
            }
        }

        return world.method_31607();
    }

    /**
     * Both the feet and head blocks must pass method_26215 for a player to stand there.
     */
    private static boolean isSafeSpawnSpace(class_2680 feetState, class_2680 headState) {
        return feetState.method_26215() && headState.method_26215();
    }

    /**
     * Ground qualifies only when method_51366 is true, the fluid state at that position passes
     * method_15769, and the block is none of the three excluded block types.
     */
    private static boolean isSafeSpawnGround(class_3218 world, class_2338 groundPos, class_2680 groundState) {
        if (!groundState.method_51366()) {
            return false;
        }
        if (!world.method_8316(groundPos).method_15769()) {
            return false;
        }
        return !groundState.method_27852(net.minecraft.class_2246.field_10092)
            && !groundState.method_27852(net.minecraft.class_2246.field_17350)
            && !groundState.method_27852(net.minecraft.class_2246.field_23860);
    }

    /**
     * Replaces every block in the four positions from feetPos upward that fails method_26215 with
     * the default state of field_10124, using update flag 3. Whatever stood there is overwritten.
     */
    private static void clearSpawnSpace(class_3218 world, class_2338 feetPos) {
        for (int dy = 0; dy <= 3; dy++) {
            class_2338 pos = feetPos.method_10086(dy);
            class_2680 state = world.method_8320(pos);
            if (!state.method_26215()) {
                world.method_8652(pos, net.minecraft.class_2246.field_10124.method_9564(), 3);
            }
        }
    }

    /**
     * Radius 0 checks the candidate column itself. Larger radii visit only the border of a square,
     * on a 64-block grid. Radius 64 gives 9 - 1 = 8 points, and radius 2048 gives 65² - 63² = 256.
     * A point is used only if the biome at Y 0 matches an allowed key, so an empty list never
     * matches. It is then kept if findSafeTeleportY gives a height above method_8615().
     */
    private static Optional<class_2338> findNearbySpawnInBiomes(class_3218 world, class_2338 biomeCandidate, List<class_5321<class_1959>> allowedBiomes) {
        int[] searchRadii = {0, 64, 128, 256, 384, 512, 768, 1024, 1536, 2048};
        for (int radius : searchRadii) {
            int step = radius == 0 ? 1 : 64;
            for (int x = biomeCandidate.method_10263() - radius; x <= biomeCandidate.method_10263() + radius; x += step) {
                for (int z = biomeCandidate.method_10260() - radius; z <= biomeCandidate.method_10260() + radius; z += step) {
                    if (radius <= 0 || Math.abs(x - biomeCandidate.method_10263()) >= radius || Math.abs(z - biomeCandidate.method_10260()) >= radius) {
                        class_2338 sample = new class_2338(x, 0, z);
                        if (allowedBiomes.stream().noneMatch(biome -> world.method_23753(sample).method_40225(biome))) {
                            continue;
                        }
                        int groundedY = findSafeTeleportY(world, x, z, allowedBiomes);
                        if (groundedY > world.method_8615()) {
                            return Optional.of(new class_2338(x, groundedY, z));
                        }
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Used only in log messages. It gives "unknown" when the biome entry has no key.
     */
    private static String getBiomeName(class_3218 world, class_2338 pos) {
        return world.method_23753(pos).method_40230()
            .map(key -> key.method_29177().toString())
            .orElse("unknown");
    }

    /**
     * Resolves each path in the "agob" namespace, so a path p becomes agob:p. Order is preserved,
     * and the returned list cannot be modified.
     */
    private static List<class_5321<class_1959>> getAllowedSpawnBiomes(List<String> spawnBiomePaths) {
        List<class_5321<class_1959>> keys = new ArrayList<>();
        for (String biomePath : spawnBiomePaths) {
            keys.add(class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("agob", biomePath)));
        }
        return List.copyOf(keys);
    }

    /**
     * spawnBiomes keeps the raw paths for logging and for the emptiness checks that choose default
     * behaviour. allowedBiomes holds the same entries as resolved keys for biome matching, and a
     * blank kingdomId disables the castle search.
     */
    private record PendingSpawnRequest(List<String> spawnBiomes, List<class_5321<class_1959>> allowedBiomes, String kingdomId) {
        private static PendingSpawnRequest defaultSpawn() {
            // All fields are empty. A player already in ICEANDFIRE is therefore not moved, and
            // anyone else lands at the world spawn.
            return new PendingSpawnRequest(List.of(), List.of(), "");
        }

        private static PendingSpawnRequest optionSpawn(List<String> spawnBiomes, String kingdomId) {
            // A null kingdomId becomes an empty string, so isBlank in findSpawnNearKingdomCastle
            // is never called on null.
            return new PendingSpawnRequest(List.copyOf(spawnBiomes), getAllowedSpawnBiomes(spawnBiomes), kingdomId == null ? "" : kingdomId);
        }
    }
}
