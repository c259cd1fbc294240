/*
 * Runs the server-side lifecycle of the "nearby_bandit_camp_destroy" quest: picking a camp site
 * near the quest giver's castle, spawning a tent and robbers, and tearing them down afterwards.
 * activateQuest places the camp and writes camp_chunk_x, camp_chunk_z and camp_world into the
 * quest metadata, and every later cleanup locates the camp through those keys. A leader robber
 * waits for a player's decision. checkPlayerProximity opens the dialogue, handleDecision resolves
 * fight or negotiation, and damage or refusal turns the whole camp hostile. The objective
 * completes when no living camp robbers remain near a killed one, or when negotiation succeeds,
 * and dying fails the quest on respawn.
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
import trep.got.entity.RobberNpcEntity;
import trep.got.entity.TentEntity;
import trep.got.network.BanditCampNegotiationResultPayload;
import trep.got.network.OpenNpcDialoguePayload;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotEntities;
import trep.got.registry.GotQuests;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.SkillAttributeType;

public final class BanditCampQuestService {
    /**
     * Metadata flag read by canComplete; activateQuest sets it false and markObjectiveComplete
     * sets it true.
     */
    public static final String OBJECTIVE_COMPLETE_KEY = "objective_complete";

    /**
     * Robber count bounds, both inclusive; see the formula in activateQuest.
     */
    private static final int MIN_ROBBERS = 6;
    private static final int MAX_ROBBERS = 10;
    private static final double PROXIMITY_RANGE = 16.0D;
    private static final TentCollisionBlock TENT_BLOCK = (TentCollisionBlock) GotBlocks.TENT_COLLISION;
    /**
     * Per-player UUID map to the earliest world time at which the leader may open dialogue again;
     * it is static, so it is shared by every leader and world.
     */
    private static final Map<UUID, Long> DIALOGUE_COOLDOWNS = new HashMap<>();

    private BanditCampQuestService() {
    }

    /**
     * Must be called once at startup so that death respawns fail bandit camp quests.
     */
    public static void initialize() {
        ServerPlayerEvents.AFTER_RESPAWN.register(BanditCampQuestService::handleRespawn);
    }

    /**
     * Auto-opens the leader's dialogue for a player who comes close while the camp is still
     * awaiting a decision.
     */
    public static void checkPlayerProximity(RobberNpcEntity leader, class_3222 player) {
        if (!leader.isQuestCampLeader() || !leader.isAwaitingQuestCampDecision()) return;

        // Only react to players within 16 blocks (squared distance)
        if (leader.method_5858(player) > PROXIMITY_RANGE * PROXIMITY_RANGE) return;

        // Compared against the stored next-allowed time; a player with no entry defaults to 0, so
        // the first approach is never blocked.
        long currentTime = leader.method_37908().method_8510();
        long nextTime = DIALOGUE_COOLDOWNS.getOrDefault(player.method_5667(), 0L);
        if (nextTime > currentTime) return;

        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        QuestInstance quest = profile.findById(leader.getQuestCampQuestId());

        // Skips players who do not hold this camp's quest and those whose objective is already
        // complete.
        if (quest == null || canComplete(quest)) return;

        // Check if the NPC is NOT already in a scene
        if (leader.isInDialogueScene()) return;

        // Success sets an 80-tick cooldown and tells the client which entity to open dialogue for.
        if (leader.forceBeginDialogue(player)) {
            DIALOGUE_COOLDOWNS.put(player.method_5667(), currentTime + 80L);
            ServerPlayNetworking.send(player, new OpenNpcDialoguePayload(leader.method_5628()));
        } else {
            // Dialogue could not be started; retry after a shorter wait
            DIALOGUE_COOLDOWNS.put(player.method_5667(), currentTime + 40L);
        }
    }

    /**
     * Completes the objective once the last camp robber dies; runs only server side and only for
     * robbers tied to a quest.
     */
    public static void onRobberKilled(RobberNpcEntity killedRobber) {
        String questId = killedRobber.getQuestCampQuestId();
        if (killedRobber.method_37908().method_8608() || questId.isBlank()) return;

        class_3218 world = (class_3218) killedRobber.method_37908();
        // Survivors are looked for within 32 blocks around the killed robber, so camp members
        // farther away do not count.
        class_238 searchArea = killedRobber.method_5829().method_1014(32.0D);

        // Check for remaining camp members
        boolean survivors = !world.method_8390(RobberNpcEntity.class, searchArea,
                r -> r.method_5805() && questId.equals(r.getQuestCampQuestId())).isEmpty();

        // Every player in this world holding the quest is completed, not just the killer;
        // markObjectiveComplete looks the quest up again per player.
        if (!survivors) {
            // Complete the objective for every player holding this quest
            world.method_18766(p -> ((PlayerQuestHolder)p).got$getQuestProfile().findById(questId) != null)
                    .forEach(p -> markObjectiveComplete(p, ((PlayerQuestHolder)p).got$getQuestProfile().findById(questId), world));
        }
    }

    /**
     * Returns the quest with camp metadata added, or null if any step fails; the caller must store
     * the returned instance, because the argument's metadata is not changed here.
     */
    public static QuestInstance activateQuest(class_3222 player, AbstractKingdomNpcEntity npc, QuestInstance quest) {
        if (player == null || npc == null || quest == null || !"nearby_bandit_camp_destroy".equals(quest.templateId())) return null;

        // Camps can only be built in a server world.
        if (!(player.method_37908() instanceof class_3218 world)) return null;

        CastleInstance castle = CastleWorldState.get(world).get(npc.got$getCastle());
        if (castle == null) return null;

        // Only castle-derived placement is tried; a failed tent spawn after this returns null
        // without a message.
        CampPlacement placement = findPlacement(world, castle, player, quest.id());
        if (placement == null) {
            player.method_7353(class_2561.method_43470("No valid bandit camp site found.").method_27692(class_124.field_1061), true);
            return null;
        }

        // The tent goes first so that no robbers are spawned when the tent cannot be placed.
        TentEntity tent = spawnTent(world, placement.origin(), placement.facing(), quest.id());
        if (tent == null) return null;

        // The count comes from the quest id's hash: 6 + floorMod(hash, 5), giving 6 to 10. For
        // example, a hash of -7 gives floorMod 3, so 9 robbers. The same quest id always gives the
        // same count.
        int robberCount = MIN_ROBBERS + Math.floorMod(quest.id().hashCode(), MAX_ROBBERS - MIN_ROBBERS + 1);
        spawnRobbers(world, placement, quest.id(), robberCount);

        // Record the camp location on the quest
        class_2487 metadata = quest.metadata().method_10553();
        // These chunk coordinates are what questSearchBox later uses to find the tent and robbers.
        metadata.method_10569("camp_chunk_x", placement.chunk().field_9181);
        metadata.method_10569("camp_chunk_z", placement.chunk().field_9180);
        // Stored as a string id so resolveQuestWorld can find the world again after the player
        // changes dimension.
        metadata.method_10582("camp_world", world.method_27983().method_29177().toString());
        metadata.method_10556(OBJECTIVE_COMPLETE_KEY, false);

        return quest.withMetadata(metadata);
    }

    /**
     * A null quest counts as not completable.
     */
    public static boolean canComplete(QuestInstance quest) {
        return quest != null && quest.metadata().method_10577(OBJECTIVE_COMPLETE_KEY);
    }

    /**
     * Sets the flag, removes the camp, and resyncs the client. The tent and robbers are discarded
     * here, so later kills will not re-trigger completion.
     */
    private static void markObjectiveComplete(class_3222 player, QuestInstance quest, class_3218 world) {
        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        class_2487 metadata = quest.metadata().method_10553();
        metadata.method_10556(OBJECTIVE_COMPLETE_KEY, true);
        profile.updateQuest(quest.withMetadata(metadata));

        discardTent(world, quest);
        discardQuestRobbers(world, quest);
        GotQuests.sendQuestState(player);

        player.method_7353(class_2561.method_43470("The bandit camp has been dealt with.").method_27692(class_124.field_1054), true);
    }

    /**
     * Cleanup on turn-in; a camp_world id that names no loaded world skips cleanup.
     */
    public static void onQuestCompleted(class_3222 player, QuestInstance quest) {
        class_3218 world = resolveQuestWorld(player.method_5682(), quest);
        if (world != null) {
            discardTent(world, quest);
            discardQuestRobbers(world, quest);
        }
    }

    /**
     * Failure removes only the robbers; the tent is left standing.
     */
    public static void onQuestFailed(class_3222 player, QuestInstance quest) {
        class_3218 world = resolveQuestWorld(player.method_5682(), quest);
        if (world != null) discardQuestRobbers(world, quest);
    }

    /**
     * Handles the client's choice. The leader must still be awaiting a decision, and the quest
     * must be held and incomplete.
     */
    public static void handleDecision(class_3222 player, int targetEntityId, boolean negotiate) {
        if (player == null || !(player.method_37908() instanceof class_3218 world)) return;

        class_1297 entity = world.method_8469(targetEntityId);
        if (!(entity instanceof RobberNpcEntity leader) || !leader.isQuestCampLeader()) return;
        if (!leader.isAwaitingQuestCampDecision()) return;

        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        QuestInstance quest = profile.findById(leader.getQuestCampQuestId());
        if (quest == null || canComplete(quest)) return;

        // The dialogue is ended before the outcome so the leader is free whichever branch runs.
        leader.endDialogue(player.method_5667());

        if (!negotiate) {
            activateCampAggression(world, quest, player);
        } else {
            int charisma = ((PlayerSkillHolder) player).got$getSkillProfile().get(SkillAttributeType.CHARISMA).getPoints();
            // The success chance in percent is 1 + 0.1 × charisma, capped at 11. Charisma 50 gives
            // 6%, so the roll must be below 0.06; the cap is reached at charisma 100.
            double chance = Math.min(11.0D, 1.0D + (charisma * 0.1D));
            if (player.method_59922().method_43058() < (chance / 100.0D)) {
                markObjectiveComplete(player, quest, world);
            } else {
                activateCampAggression(world, quest, player);
            }
        }
        // Sent whatever the outcome; the payload carries the player's choice, not whether
        // negotiation succeeded.
        ServerPlayNetworking.send(player, new BanditCampNegotiationResultPayload(targetEntityId, negotiate));
    }

    /**
     * Any hit by a player who holds the quest turns the whole camp hostile toward that player,
     * even before a decision is made.
     */
    public static void onQuestCampRobberDamaged(RobberNpcEntity robber, class_1282 source) {
        if (robber.method_37908().method_8608() || robber.getQuestCampQuestId().isBlank()) return;
        if (source.method_5529() instanceof class_3222 player) {
            QuestInstance quest = ((PlayerQuestHolder)player).got$getQuestProfile().findById(robber.getQuestCampQuestId());
            if (quest != null) activateCampAggression((class_3218) robber.method_37908(), quest, player);
        }
    }

    /**
     * Clears the waiting state on every living camp robber so the leader stops triggering
     * dialogue.
     */
    private static void activateCampAggression(class_3218 world, QuestInstance quest, class_3222 player) {
        getQuestRobbers(world, quest).forEach(r -> {
            r.setAwaitingQuestCampDecision(false);
            r.activateAmbushAggression(player);
        });
    }

    /**
     * Spawns up to count robbers on precomputed ground spots; the first one spawned becomes the
     * named leader.
     */
    private static List<RobberNpcEntity> spawnRobbers(class_3218 world, CampPlacement placement, String questId, int count) {
        List<RobberNpcEntity> robbers = new ArrayList<>();
        List<class_2338> candidates = collectSpawnCandidates(world, placement.origin(), placement.chunk());

        // Bounded by candidate count. The 3-block grid yields at most 16 spots per chunk, so 10
        // robbers normally fit unless spots are rejected.
        for (int i = 0; i < Math.min(count, candidates.size()); i++) {
            RobberNpcEntity robber = GotEntities.ROBBER_NPC.method_5883(world);
            // A null entity skips this index, so if index 0 fails the camp has no leader.
            if (robber == null) continue;

            robber.method_5808(candidates.get(i).method_10263() + 0.5D, candidates.get(i).method_10264(), candidates.get(i).method_10260() + 0.5D,
                    world.field_9229.method_43057() * 360.0F, 0.0F);
            robber.configureQuestCamp(questId, i == 0);
            if (i == 0) robber.method_5665(class_2561.method_43470("Bandit Lookout"));

            world.method_8649(robber);
            robbers.add(robber);
        }
        return robbers;
    }

    /**
     * Returns null when the structure cannot fit or the entity fails to spawn.
     */
    private static TentEntity spawnTent(class_3218 world, class_2338 origin, class_2350 facing, String questId) {
        if (!TENT_BLOCK.canPlaceStructure(world, origin, facing)) return null;

        TentEntity tent = new TentEntity(GotEntities.TENT, world);
        tent.setOriginPos(origin);
        tent.setFacing(facing);
        tent.setQuestId(questId);

        TentCollisionBlock.Vec3 center = TENT_BLOCK.centerForEntity(origin, facing);
        tent.method_5808(center.x(), center.y(), center.z(), facing.method_10144(), 0.0F);

        // Collision blocks are placed only after the entity exists, and are tagged with the tent's
        // UUID.
        if (world.method_8649(tent)) {
            TENT_BLOCK.placeStructure(world, origin, facing, tent.method_5667());
            return tent;
        }
        return null;
    }

    /**
     * Scans square chunk rings around the castle banner chunk, from minR out to minR+5, and
     * returns the first valid chunk. For example, a claim radius of 3 gives minR 5, so rings 5 to
     * 10 are tried.
     */
    private static CampPlacement findPlacement(class_3218 world, CastleInstance castle, class_3222 player, String questId) {
        int cx = castle.getBannerPos().method_10263() >> 4;
        int cz = castle.getBannerPos().method_10260() >> 4;
        // At least 4 chunks out, and at least 2 beyond the claim radius.
        int minR = Math.max(4, castle.getClaimRadiusChunks() + 2);

        // Search square rings of chunks outward from the castle
        for (int r = minR; r <= minR + 5; r++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // Keeps only the ring's perimeter. Ring r has 8r chunks; inner chunks were
                    // covered by earlier rings.
                    if (Math.max(Math.abs(x), Math.abs(z)) != r) continue;
                    class_1923 chunk = new class_1923(cx + x, cz + z);
                    CampPlacement placement = validatePlacement(world, castle, chunk);
                    if (placement != null) return placement;
                }
            }
        }
        return null;
    }

    /**
     * The chosen chunk, the tent origin block and the tent facing.
     */
    private record CampPlacement(class_1923 chunk, class_2338 origin, class_2350 facing) {}

    /**
     * Rejects sea biomes and chunks next to a claim. It then needs a ground origin where the tent,
     * facing the castle banner, can be placed.
     */
    private static CampPlacement validatePlacement(class_3218 world, CastleInstance castle, class_1923 chunk) {

        class_2338 center = new class_2338(chunk.method_33940(), world.method_8615() + 1, chunk.method_33942());

        if (isSeaChunk(world, center) || isAttachedToClaim(world, chunk)) return null;

        class_2338 origin = safeTentOrigin(world, chunk);
        if (origin == null) return null;

        class_2350 facing = directionToward(origin, castle.getBannerPos());
        return TENT_BLOCK.canPlaceStructure(world, origin, facing) ? new CampPlacement(chunk, origin, facing) : null;
    }

    /**
     * Tests the 3×3 block of chunks around the candidate by probing each chunk's middle column at
     * y 64 for a castle claim.
     */
    private static boolean isAttachedToClaim(class_3218 world, class_1923 chunk) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (CastleWorldState.get(world).findClaimAt(new class_2338((chunk.field_9181 + x) * 16 + 8, 64, (chunk.field_9180 + z) * 16 + 8)) != null)
                    return true;
            }
        }
        return false;
    }

    private static boolean isSeaChunk(class_3218 world, class_2338 pos) {
        // Substring test on the biome id path; an unregistered biome key counts as not sea.
        return world.method_23753(pos).method_40230().map(biome -> biome.method_29177().method_12832().contains("sea")).orElse(false);
    }

    /**
     * Uses the heightmap top at the same column validatePlacement treats as the chunk center, and
     * accepts it only if the block below passes method_51366.
     */
    private static class_2338 safeTentOrigin(class_3218 world, class_1923 chunk) {
        int y = world.method_8624(class_2902.class_2903.field_13203, chunk.method_33940(), chunk.method_33942());
        class_2338 p = new class_2338(chunk.method_33940(), y, chunk.method_33942());
        return world.method_8320(p.method_10074()).method_51366() ? p : null;
    }

    /**
     * Picks the dominant horizontal axis, with ties going to z. For example, dx 10 and dz 3 gives
     * field_11034, while dx 5 and dz -5 gives field_11043.
     */
    private static class_2350 directionToward(class_2338 from, class_2338 target) {
        int dx = target.method_10263() - from.method_10263();
        int dz = target.method_10260() - from.method_10260();
        return Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? class_2350.field_11034 : class_2350.field_11039) : (dz > 0 ? class_2350.field_11035 : class_2350.field_11043);
    }

    /**
     * Samples a 3-block grid inset 2 from the chunk edges, at offsets 2, 5, 8 and 11 on each axis,
     * for up to 16 spots.
     */
    private static List<class_2338> collectSpawnCandidates(class_3218 world, class_2338 origin, class_1923 chunk) {
        List<class_2338> list = new ArrayList<>();
        for (int x = chunk.method_8326() + 2; x <= chunk.method_8327() - 2; x += 3) {
            for (int z = chunk.method_8328() + 2; z <= chunk.method_8329() - 2; z += 3) {
                class_2338 p = new class_2338(x, world.method_8624(class_2902.class_2903.field_13203, x, z), z);
                // Spots within the 16 threshold of the tent origin are dropped so robbers do not
                // spawn inside the tent.
                if (p.method_10262(origin) > 16.0D && world.method_8320(p.method_10074()).method_51366()) list.add(p);
            }
        }
        return list;
    }

    /**
     * Living robbers with this quest id inside the camp search box.
     */
    private static List<RobberNpcEntity> getQuestRobbers(class_3218 world, QuestInstance quest) {
        return world.method_8390(RobberNpcEntity.class, questSearchBox(world, quest),
                r -> quest.id().equals(r.getQuestCampQuestId()) && r.method_5805());
    }

    private static void discardQuestRobbers(class_3218 world, QuestInstance quest) {
        getQuestRobbers(world, quest).forEach(class_1297::method_31472);
    }

    /**
     * Prefers destroying through the collision block so the block structure goes too; if the
     * origin block is no longer a tent block, only the entity is discarded.
     */
    private static void discardTent(class_3218 world, QuestInstance quest) {
        world.method_8390(TentEntity.class, questSearchBox(world, quest), t -> quest.id().equals(t.getQuestId()))
                .forEach(t -> {
                    class_2248 block = world.method_8320(t.getOriginPos()).method_26204();
                    if (block instanceof TentCollisionBlock b) {
                        b.destroyStructure(world, t.getOriginPos(), world.method_8320(t.getOriginPos()), false);
                    } else {
                        t.method_31472();
                    }
                });
    }

    /**
     * Covers the camp chunk's full column from bottom to top of the world, widened by 10 blocks so
     * that robbers near the chunk edge are included.
     */
    private static class_238 questSearchBox(class_3218 world, QuestInstance quest) {
        class_2487 metadata = quest.metadata();
        class_1923 chunk = new class_1923(metadata.method_10550("camp_chunk_x"), metadata.method_10550("camp_chunk_z"));
        return new class_238(chunk.method_8326(), world.method_31607(), chunk.method_8328(),
                chunk.method_8327() + 1, world.method_31600(), chunk.method_8329() + 1).method_1014(10.0D);
    }

    /**
     * Falls back to the overworld id if camp_world does not parse; the lookup can still return
     * null.
     */
    private static class_3218 resolveQuestWorld(MinecraftServer server, QuestInstance quest) {
        class_2960 id = class_2960.method_12829(quest.metadata().method_10558("camp_world"));
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, id != null ? id : class_2960.method_60654("overworld")));
    }

    /**
     * Only a respawn after death (alive false) fails every active bandit camp quest.
     */
    private static void handleRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        if (alive) return;
        ((PlayerQuestHolder)newPlayer).got$getQuestProfile().getActiveQuests().stream()
                .filter(q -> "nearby_bandit_camp_destroy".equals(q.templateId()))
                .forEach(q -> GotQuests.failQuest(newPlayer, q.id(), "Player died."));
    }
}
