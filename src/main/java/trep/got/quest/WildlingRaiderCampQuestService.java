/*
 * Sets up a wildling raider camp for a quest near a castle's claim in the Gift biome and follows
 * the camp until the quest is won, lost or abandoned. activateQuest searches rings of chunks
 * around the castle banner for a site, spawns a tent and a leader-led group of raiders, and writes
 * the camp chunk, origin and world id into the quest metadata. Each later entry point (proximity
 * dialogue, damage, kills, the negotiate/fight decision, completion, failure, respawn) finds the
 * camp's entities again through that metadata, so activateQuest must run first. initialize must be
 * called once to hook respawns, and DIALOGUE_COOLDOWNS is shared by every leader and player.
 */
package trep.got.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import trep.got.block.TentCollisionBlock;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.TentEntity;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.network.BanditCampNegotiationResultPayload;
import trep.got.network.OpenNpcDialoguePayload;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotEntities;
import trep.got.registry.GotQuests;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;
import trep.got.world.biome.GotBiomeKeys;

public final class WildlingRaiderCampQuestService {
    /**
     * Metadata flag read by canComplete, set false when the camp is placed and set true by
     * markObjectiveComplete.
     */
    public static final String OBJECTIVE_COMPLETE_KEY = "objective_complete";

    private static final int MIN_RAIDERS = 6;
    private static final int MAX_RAIDERS = 10;
    private static final double PROXIMITY_RANGE = 16.0D;
    /**
     * The cast runs when the class loads, so GotBlocks.TENT_COLLISION must already be a
     * TentCollisionBlock by then.
     */
    private static final TentCollisionBlock TENT_BLOCK = (TentCollisionBlock) GotBlocks.TENT_COLLISION;

    /**
     * Maps a player UUID to the world time before which the leader will not try to open dialogue
     * again. Each attempt overwrites the player's entry, and the map is shared across all camps.
     */
    private static final Map<UUID, Long> DIALOGUE_COOLDOWNS = new HashMap<>();

    private WildlingRaiderCampQuestService() {
    }

    public static void initialize() {
        ServerPlayerEvents.AFTER_RESPAWN.register(WildlingRaiderCampQuestService::handleRespawn);
    }

    /**
     * Opens the leader's dialogue with a nearby quest holder while the camp is still waiting for a
     * decision. It does nothing once the objective is complete or while another scene is running.
     */
    public static void checkPlayerProximity(WildlingRaiderNpcEntity commander, class_3222 player) {
        if (!commander.isQuestCampLeader() || !commander.isAwaitingQuestCampDecision()) {
            return;
        }
        // The distance is compared with the range squared, 16 * 16 = 256, so no square root is
        // needed.
        if (commander.method_5858(player) > PROXIMITY_RANGE * PROXIMITY_RANGE) {
            return;
        }
        long now = commander.method_37908().method_8510();
        // A player with no entry gets 0, so the first approach always passes this check.
        if (DIALOGUE_COOLDOWNS.getOrDefault(player.method_5667(), 0L) > now) {
            return;
        }

        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        QuestInstance quest = profile.findById(commander.getQuestCampQuestId());
        if (quest == null || canComplete(quest) || commander.isInDialogueScene()) {
            return;
        }

        // A successful start blocks retries for 80 ticks. A refused start only waits 40 ticks, so
        // a busy leader is tried again sooner.
        if (commander.forceBeginDialogue(player)) {
            DIALOGUE_COOLDOWNS.put(player.method_5667(), now + 80L);
            ServerPlayNetworking.send(
                    player,
                    new OpenNpcDialoguePayload(commander.method_5628())
            );
            return;
        }
        DIALOGUE_COOLDOWNS.put(player.method_5667(), now + 40L);
    }


    /**
     * Checked on each raider death. When no living raider with this quest id is left within 32
     * blocks of the dead raider's bounding box, the objective completes.
     */
    public static void onRaiderKilled(WildlingRaiderNpcEntity raider) {
        String questId = raider.getQuestCampQuestId();
        if (raider.method_37908().method_8608() || questId.isBlank()) {
            return;
        }

        class_3218 world = (class_3218) raider.method_37908();
        class_238 campBounds = raider.method_5829().method_1014(32.0D);
        boolean anyAlive = !world.method_8390(
                WildlingRaiderNpcEntity.class,
                campBounds,
                other -> other.method_5805() && questId.equals(other.getQuestCampQuestId())
        ).isEmpty();

        // Every player in this world whose profile holds the quest id is credited, not only the
        // killer.
        List<class_3222> owners = world.method_18766(
                player -> ((PlayerQuestHolder) player).got$getQuestProfile().findById(questId) != null
        );
        if (!owners.isEmpty() && !anyAlive) {
            owners.forEach(player -> markObjectiveComplete(
                    player,
                    ((PlayerQuestHolder) player).got$getQuestProfile().findById(questId),
                    world
            ));
        }
    }


    /**
     * Returns the quest with its camp metadata added, or null when the template does not match,
     * the world is not a class_3218, the sender has no castle, no site is found or the tent cannot
     * be spawned.
     */
    public static QuestInstance activateQuest(class_3222 player, AbstractKingdomNpcEntity sender, QuestInstance quest) {
        if (player == null || sender == null || quest == null
                || !"destroy_wildling_raider_camp".equals(quest.templateId())
                || !(player.method_37908() instanceof class_3218 world)) {
            return null;
        }
        CastleInstance castle = CastleWorldState.get(world).get(sender.got$getCastle());
        if (castle == null) {
            return null;
        }

        CampPlacement placement = findPlacement(world, castle);
        if (placement == null) {
            player.method_7353(
                    class_2561.method_43470("No valid wildling raider camp site found in the Gift.").method_27692(class_124.field_1061),
                    true
            );
            return null;
        }

        TentEntity tent = spawnTent(world, placement.origin(), placement.facing(), quest.id());
        if (tent == null) {
            return null;
        }

        // floorMod keeps the offset in 0..4 even for a negative hash, so the target is 6..10 and
        // fixed for a given quest id. For example, hash -7 gives floorMod(-7, 5) = 3, which means
        // 9 raiders. spawnRaiders may still place fewer if there are not enough candidate spots.
        spawnRaiders(world, placement, quest.id(), MIN_RAIDERS + Math.floorMod(quest.id().hashCode(), MAX_RAIDERS - MIN_RAIDERS + 1));

        // The camp position written here is what questSearchBox and resolveQuestWorld read back
        // later. Without it, cleanup and aggression cannot find the camp.
        class_2487 metadata = quest.metadata().method_10553();
        metadata.method_10569("camp_chunk_x", placement.chunk().field_9181);
        metadata.method_10569("camp_chunk_z", placement.chunk().field_9180);
        metadata.method_10569("camp_origin_x", placement.origin().method_10263());
        metadata.method_10569("camp_origin_y", placement.origin().method_10264());
        metadata.method_10569("camp_origin_z", placement.origin().method_10260());
        metadata.method_10582("camp_world", world.method_27983().method_29177().toString());
        metadata.method_10556(OBJECTIVE_COMPLETE_KEY, false);
        return quest.withMetadata(metadata);
    }

    /**
     * Null quests count as not completable, so callers can pass the result of findById directly.
     */
    public static boolean canComplete(QuestInstance quest) {
        return quest != null && quest.metadata().method_10577(OBJECTIVE_COMPLETE_KEY);
    }

    /**
     * Completion removes both the tent and the raiders. Failure below removes only the raiders.
     */
    public static void onQuestCompleted(class_3222 player, QuestInstance quest) {
        class_3218 world = resolveQuestWorld(player.method_5682(), quest);
        if (world == null) {
            return;
        }
        discardTent(world, quest);
        discardQuestRaiders(world, quest);
    }

    public static void onQuestFailed(class_3222 player, QuestInstance quest) {
        class_3218 world = resolveQuestWorld(player.method_5682(), quest);
        if (world == null) {
            return;
        }
        discardQuestRaiders(world, quest);
    }

    /**
     * Applies the player's choice sent for a leader entity id. The leader is checked again on the
     * server, so stale or wrong ids are ignored.
     */
    public static void handleDecision(class_3222 player, int entityId, boolean negotiate) {
        if (player == null || !(player.method_37908() instanceof class_3218 world)) {
            return;
        }
        class_1297 entity = world.method_8469(entityId);
        if (!(entity instanceof WildlingRaiderNpcEntity commander) || !commander.isQuestCampLeader()
                || !commander.isAwaitingQuestCampDecision()) {
            return;
        }

        QuestInstance quest = ((PlayerQuestHolder) player).got$getQuestProfile().findById(commander.getQuestCampQuestId());
        if (quest == null) {
            return;
        }

        // The dialogue ends before the outcome on both paths, so the leader is free again whatever
        // the result.
        commander.endDialogue(player.method_5667());

        if (!negotiate) {
            activateCampAggression(world, quest, player);
        } else {
            // The chance in percent is 1 + charisma points * 0.1, capped at 11. For example, 40
            // points gives 5%, compared as a random draw below 0.05, and 100 points or more
            // reaches the 11% cap. A failed roll turns the camp hostile, just as refusing does.
            double finalChance = Math.min(
                    11.0D,
                    1.0D + (((PlayerSkillHolder) player).got$getSkillProfile().get(SkillAttributeType.CHARISMA).getPoints() * 0.1D)
            );
            if (player.method_59922().method_43058() < finalChance / 100.0D) {
                markObjectiveComplete(player, quest, world);
            } else {
                activateCampAggression(world, quest, player);
            }
        }

        // The payload carries the entity id and the choice the player sent.
        ServerPlayNetworking.send(
                player,
                new BanditCampNegotiationResultPayload(
                        entityId,
                        negotiate
                )
        );
    }

    /**
     * Any hit from a player who holds the camp's quest turns the whole camp hostile toward that
     * player, even during the decision phase.
     */
    public static void onQuestCampRaiderDamaged(WildlingRaiderNpcEntity raider, class_1282 source) {
        if (raider.method_37908().method_8608() || raider.getQuestCampQuestId().isBlank()) {
            return;
        }
        if (!(source.method_5529() instanceof class_3222 player)) {
            return;
        }
        QuestInstance quest = ((PlayerQuestHolder) player).got$getQuestProfile().findById(raider.getQuestCampQuestId());
        if (quest == null) {
            return;
        }
        activateCampAggression((class_3218) raider.method_37908(), quest, player);
    }

    /**
     * Shared by the last-kill path and a won negotiation. It stores the flag in the profile,
     * clears the camp and then syncs quest state to the client.
     */
    private static void markObjectiveComplete(class_3222 player, QuestInstance quest, class_3218 world) {
        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        class_2487 metadata = quest.metadata().method_10553();
        metadata.method_10556(OBJECTIVE_COMPLETE_KEY, true);
        profile.updateQuest(quest.withMetadata(metadata));
        discardTent(world, quest);
        discardQuestRaiders(world, quest);
        GotQuests.sendQuestState(player);
        player.method_7353(
                class_2561.method_43470("The wildling raider camp has been dealt with.").method_27692(class_124.field_1054),
                true
        );
    }

    /**
     * Clearing the awaiting flag stops checkPlayerProximity and handleDecision from acting on
     * these raiders again.
     */
    private static void activateCampAggression(class_3218 world, QuestInstance quest, class_3222 player) {
        getQuestRaiders(world, quest).forEach(raider -> {
            raider.setAwaitingQuestCampDecision(false);
            raider.activateAmbushAggression(player);
        });
    }

    /**
     * Spawns up to count raiders on the candidate spots in list order. The entity at index 0 is
     * configured and named as the leader.
     */
    private static List<WildlingRaiderNpcEntity> spawnRaiders(class_3218 world, CampPlacement placement, String questId, int count) {
        List<WildlingRaiderNpcEntity> spawned = new ArrayList<>();
        List<class_2338> candidates = collectSpawnCandidates(world, placement.origin(), placement.chunk());
        int actual = Math.min(count, candidates.size());
        for (int i = 0; i < actual; i++) {
            WildlingRaiderNpcEntity raider = GotEntities.WILDLING_RAIDER_NPC.method_5883(world);
            if (raider == null) {
                continue;
            }
            class_2338 pos = candidates.get(i);
            // The raider is centred on the block with +0.5 on x and z, and gets a random yaw of 0
            // to 360 degrees.
            raider.method_5808(
                    pos.method_10263() + 0.5D,
                    pos.method_10264(),
                    pos.method_10260() + 0.5D,
                    world.field_9229.method_43057() * 360.0F,
                    0.0F
            );
            raider.configureQuestCamp(questId, i == 0);
            if (i == 0) {
                raider.method_5665(class_2561.method_43470("Wildling Raider Leader"));
            }
            world.method_8649(raider);
            spawned.add(raider);
        }
        return spawned;
    }

    /**
     * The fit is checked first, and the blocks are placed only after the entity is spawned. The
     * blocks are tied to the tent entity's UUID so the two can be matched later.
     */
    private static TentEntity spawnTent(class_3218 world, class_2338 origin, class_2350 facing, String questId) {
        if (!TENT_BLOCK.canPlaceStructure(world, origin, facing)) {
            return null;
        }
        TentEntity tent = new TentEntity(GotEntities.TENT, world);
        tent.setOriginPos(origin);
        tent.setFacing(facing);
        tent.setQuestId(questId);
        TentCollisionBlock.Vec3 center = TENT_BLOCK.centerForEntity(origin, facing);
        tent.method_5808(center.x(), center.y(), center.z(), facing.method_10144(), 0.0F);
        if (!world.method_8649(tent)) {
            return null;
        }
        TENT_BLOCK.placeStructure(world, origin, facing, tent.method_5667());
        return tent;
    }

    /**
     * Scans square rings in chunks, starting at least two chunks past the claim radius with a
     * floor of 4, and checks eight rings. For example, claim radius 3 gives rings 5 through 12.
     * The first valid chunk in scan order wins.
     */
    private static CampPlacement findPlacement(class_3218 world, CastleInstance castle) {
        // Shifting by 4 turns a block coordinate into a chunk coordinate and rounds negatives
        // down. For example, -1 >> 4 = -1.
        int baseChunkX = castle.getBannerPos().method_10263() >> 4;
        int baseChunkZ = castle.getBannerPos().method_10260() >> 4;
        int minRadius = Math.max(4, castle.getClaimRadiusChunks() + 2);
        int maxAttempts = 7;
        for (int radius = minRadius; radius <= minRadius + maxAttempts; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only cells on the ring's border. Inner cells were already checked in
                    // smaller rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    class_1923 chunk = new class_1923(baseChunkX + dx, baseChunkZ + dz);
                    CampPlacement placement = validatePlacement(world, castle, chunk);
                    if (placement != null) {
                        return placement;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A chunk is rejected unless its centre and all eight neighbours lie in the Gift, no claim
     * touches its 3x3 area, the surface origin is solid and in the Gift, and the tent fits while
     * facing the banner.
     */
    private static CampPlacement validatePlacement(class_3218 world, CastleInstance castle, class_1923 chunk) {
        class_2338 chunkCenter = new class_2338(chunk.method_33940(), world.method_8615() + 1, chunk.method_33942());
        if (!isGiftBiome(world, chunkCenter) || !isGiftChunkArea(world, chunk) || isAttachedToClaim(world, chunk)) {
            return null;
        }
        class_2338 origin = safeTentOrigin(world, chunk);
        if (origin == null || !isGiftBiome(world, origin)) {
            return null;
        }
        class_2350 facing = directionToward(origin, castle.getBannerPos());
        if (!TENT_BLOCK.canPlaceStructure(world, origin, facing)) {
            return null;
        }
        return new CampPlacement(chunk, origin, facing);
    }

    /**
     * Probes the middle of each chunk in the 3x3 area at y 64 for a castle claim.
     */
    private static boolean isAttachedToClaim(class_3218 world, class_1923 chunk) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 probe = new class_2338((chunk.field_9181 + dx) * 16 + 8, 64, (chunk.field_9180 + dz) * 16 + 8);
                if (CastleWorldState.get(world).findClaimAt(probe) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isGiftBiome(class_3218 world, class_2338 pos) {
        return world.method_23753(pos).method_40230().map(key -> key.equals(GotBiomeKeys.THE_GIFT)).orElse(false);
    }

    /**
     * Samples four points set 2 blocks in from the chunk's corners. All four must be in the Gift.
     */
    private static boolean isGiftChunk(class_3218 world, class_1923 chunk) {
        return isGiftBiome(world, new class_2338(chunk.method_8326() + 2, world.method_8615() + 1, chunk.method_8328() + 2))
                && isGiftBiome(world, new class_2338(chunk.method_8327() - 2, world.method_8615() + 1, chunk.method_8328() + 2))
                && isGiftBiome(world, new class_2338(chunk.method_8326() + 2, world.method_8615() + 1, chunk.method_8329() - 2))
                && isGiftBiome(world, new class_2338(chunk.method_8327() - 2, world.method_8615() + 1, chunk.method_8329() - 2));
    }

    private static boolean isGiftChunkArea(class_3218 world, class_1923 center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_1923 chunk = new class_1923(center.field_9181 + dx, center.field_9180 + dz);
                if (!isGiftChunk(world, chunk)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Takes the heightmap surface at the chunk centre and needs the block below it to pass
     * method_51366. Otherwise there is no origin.
     */
    private static class_2338 safeTentOrigin(class_3218 world, class_1923 chunk) {
        int x = chunk.method_33940();
        int z = chunk.method_33942();
        int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
        class_2338 pos = new class_2338(x, y, z);
        class_2680 below = world.method_8320(pos.method_10074());
        if (!below.method_51366()) {
            return null;
        }
        return pos;
    }

    /**
     * Picks the axis with the larger offset. Ties go to the z axis, so dx 5, dz -5 returns
     * field_11043.
     */
    private static class_2350 directionToward(class_2338 origin, class_2338 target) {
        int dx = target.method_10263() - origin.method_10263();
        int dz = target.method_10260() - origin.method_10260();
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? class_2350.field_11034 : class_2350.field_11039;
        }
        return dz > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    private static List<class_2338> collectSpawnCandidates(class_3218 world, class_2338 origin, class_1923 chunk) {
        List<class_2338> result = new ArrayList<>();
        // Walks a grid with a step of 3 blocks, starting 2 blocks inside each chunk edge. Scan
        // order fixes which spot the leader gets.
        for (int x = chunk.method_8326() + 2; x <= chunk.method_8327() - 2; x += 3) {
            for (int z = chunk.method_8328() + 2; z <= chunk.method_8329() - 2; z += 3) {
                class_2338 pos = new class_2338(x, world.method_8624(class_2902.class_2903.field_13203, x, z), z);
                // squared distance: keeps spawns more than 4 blocks from the tent origin
                if (pos.method_10262(origin) <= 16.0D) {
                    continue;
                }
                // A spot is kept only if it stands on a block passing method_51366 and lies in the
                // Gift.
                if (world.method_8320(pos.method_10074()).method_51366() && isGiftBiome(world, pos)) {
                    result.add(pos);
                }
            }
        }
        return result;
    }

    /**
     * Only living raiders tagged with this quest id inside the camp's search box are returned.
     */
    private static List<WildlingRaiderNpcEntity> getQuestRaiders(class_3218 world, QuestInstance quest) {
        return world.method_8390(
                WildlingRaiderNpcEntity.class,
                questSearchBox(world, quest),
                entity -> quest.id().equals(entity.getQuestCampQuestId()) && entity.method_5805()
        );
    }

    private static void discardQuestRaiders(class_3218 world, QuestInstance quest) {
        getQuestRaiders(world, quest).forEach(class_1297::method_31472);
    }

    /**
     * If the origin still holds the tent block, the structure is destroyed through the block.
     * Otherwise the tent entity is discarded directly.
     */
    private static void discardTent(class_3218 world, QuestInstance quest) {
        world.method_8390(TentEntity.class, questSearchBox(world, quest), tent -> quest.id().equals(tent.getQuestId()))
                .forEach(tent -> {
                    class_2248 block = world.method_8320(tent.getOriginPos()).method_26204();
                    if (block instanceof TentCollisionBlock tentBlock) {
                        tentBlock.destroyStructure(world, tent.getOriginPos(), world.method_8320(tent.getOriginPos()), false);
                    } else {
                        tent.method_31472();
                    }
                });
    }

    /**
     * Covers the full height of the camp chunk from the world's bottom to its top, widened by 10
     * blocks on every side.
     */
    private static class_238 questSearchBox(class_3218 world, QuestInstance quest) {
        class_2487 metadata = quest.metadata();
        class_1923 chunk = new class_1923(metadata.method_10550("camp_chunk_x"), metadata.method_10550("camp_chunk_z"));
        return new class_238(
                chunk.method_8326(),
                world.method_31607(),
                chunk.method_8328(),
                chunk.method_8327() + 1.0D,
                world.method_31600(),
                chunk.method_8329() + 1.0D
        ).method_1014(10.0D);
    }

    /**
     * Falls back to the id "overworld" when camp_world does not parse. Callers skip their work
     * when no world is found.
     */
    private static class_3218 resolveQuestWorld(MinecraftServer server, QuestInstance quest) {
        class_2960 worldId = class_2960.method_12829(quest.metadata().method_10558("camp_world"));
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, worldId != null ? worldId : class_2960.method_60654("overworld")));
    }

    /**
     * Does nothing when alive is true. On a death respawn, every active raider camp quest fails
     * with the reason "Player died.".
     */
    private static void handleRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        if (alive) {
            return;
        }
        PlayerQuestProfile profile = ((PlayerQuestHolder) newPlayer).got$getQuestProfile();
        profile.getActiveQuests().stream()
                .filter(quest -> "destroy_wildling_raider_camp".equals(quest.templateId()))
                .forEach(quest -> GotQuests.failQuest(newPlayer, quest.id(), "Player died."));
    }

    /**
     * Bundles the chosen chunk, the tent origin and the facing toward the castle.
     */
    private record CampPlacement(class_1923 chunk, class_2338 origin, class_2350 facing) {
    }
}
