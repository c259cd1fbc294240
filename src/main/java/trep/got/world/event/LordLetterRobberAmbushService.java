/*
 * Runs a one-off quest ambush by up to three robber NPCs. handleOccurrence reacts to a matching
 * occurrence by spawning the group near the player, opening the leader's dialogue and storing an
 * ActiveAmbush under the player's UUID in ACTIVE_AMBUSHES. handleDecision then either fails the
 * quest and removes the robbers (accept), or turns them hostile (refuse). The callbacks registered
 * by initialize() end an ambush: a kill of the player by a robber of the group fails the quest,
 * and a check every 20 server ticks drops stale entries and removes a hostile group once the
 * player is beyond 42 of every live robber.
 */
package trep.got.world.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import trep.got.entity.RobberNpcEntity;
import trep.got.network.OpenNpcDialoguePayload;
import trep.got.quest.PlayerQuestHolder;
import trep.got.quest.PlayerQuestProfile;
import trep.got.registry.GotCharacters;
import trep.got.registry.GotEntities;
import trep.got.registry.GotQuests;
import trep.got.skill.SkillAttributeType;
import trep.got.skill.SkillExperienceService;
import trep.got.world.event.context.WorldEventPlayerSnapshot;

public final class LordLetterRobberAmbushService {
    private static final String TRIGGER_ID = "lord_letter_robber_ambush";
    /**
     * Upper bound per ambush; index 0 becomes the leader, and slots that find no footing are
     * skipped, so fewer may appear.
     */
    private static final int ROBBER_COUNT = 3;
    /**
     * findAmbushAnchor tries these distances in the order 5.5, 4.0, 8.0, not from smallest to
     * largest.
     */
    private static final double SPAWN_DISTANCE = 5.5D;
    private static final double MIN_SPAWN_DISTANCE = 4.0D;
    private static final double MAX_SPAWN_DISTANCE = 8.0D;
    /**
     * Used squared against method_5858: 42 * 42 = 1764.
     */
    private static final double ESCAPE_DISTANCE = 42.0D;
    private static final long AMBUSH_TICK_INTERVAL_TICKS = 20L;

    /**
     * One entry per player UUID, so a player has at most one active ambush; the map lives only in
     * memory.
     */
    private static final Map<UUID, ActiveAmbush> ACTIVE_AMBUSHES = new LinkedHashMap<>();

    private LordLetterRobberAmbushService() {
    }

    /**
     * Without these hooks, ambushes never end through the player's death or through distance.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(LordLetterRobberAmbushService::tickServer);
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(LordLetterRobberAmbushService::onKilledEntity);
    }

    /**
     * Starts only when every guard passes: the trigger id matches, the player is in a class_3218
     * world with no active ambush, "quest_id" is non-blank, and the quest exists in the profile
     * and has not had its ambush yet.
     */
    public static void handleOccurrence(class_3222 player, WorldEventPlayerSnapshot snapshot, WorldEventOccurrence occurrence) {
        if (player == null || snapshot == null || occurrence == null || !TRIGGER_ID.equals(occurrence.triggerId())) {
            return;
        }

        if (!(player.method_37908() instanceof class_3218 world) || ACTIVE_AMBUSHES.containsKey(player.method_5667())) {
            return;
        }

        // A missing key falls back to "", which isBlank() then rejects.
        String questId = occurrence.details().getOrDefault("quest_id", "");
        if (questId.isBlank()) {
            return;
        }

        PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
        // The profile flag limits the ambush to once per quest, even after the map entry is gone.
        if (profile.hasRobberAmbushTriggered(questId) || profile.findById(questId) == null) {
            return;
        }

        class_2338 anchor = findAmbushAnchor(world, player);
        if (anchor == null) {
            return;
        }

        // A fresh random group id ties these robbers to this ambush; later checks compare it with
        // getAmbushGroupId().
        String groupId = UUID.randomUUID().toString();
        String targetLordName = occurrence.details().getOrDefault("target_lord_name", "the local lord");
        List<RobberNpcEntity> robbers = spawnRobbers(world, anchor, groupId, targetLordName);
        if (robbers.isEmpty()) {
            return;
        }

        RobberNpcEntity leader = robbers.getFirst();
        if (!leader.forceBeginDialogue(player)) {
            // If dialogue cannot start, every robber just spawned is removed and nothing is
            // recorded, so a later occurrence can try again.
            for (RobberNpcEntity robber : robbers) {
                robber.method_31472();
            }
            return;
        }

        // Marked only after dialogue has started, so the failed attempts above do not use up the
        // once-per-quest trigger.
        profile.markRobberAmbushTriggered(questId);
        // hostileResolved starts false, so tickServer's escape check ignores this ambush until the
        // player refuses.
        ACTIVE_AMBUSHES.put(
            player.method_5667(),
            new ActiveAmbush(
                player.method_5667(),
                world.method_27983(),
                questId,
                groupId,
                targetLordName,
                robbers.stream().map(class_1297::method_5667).toList(),
                false
            )
        );
        // The leader's method_5628 id is what handleDecision expects back as targetEntityId.
        ServerPlayNetworking.send(player, new OpenNpcDialoguePayload(leader.method_5628()));
    }

    /**
     * Acts only when targetEntityId names an ambush leader whose group id matches the player's
     * active ambush; a reply about another group's leader is ignored.
     */
    public static void handleDecision(class_3222 player, int targetEntityId, boolean accept) {
        if (player == null || !(player.method_37908() instanceof class_3218 world)) {
            return;
        }

        class_1297 entity = world.method_8469(targetEntityId);
        if (!(entity instanceof RobberNpcEntity leader) || !leader.isAmbushLeader()) {
            return;
        }

        ActiveAmbush ambush = ACTIVE_AMBUSHES.get(player.method_5667());
        if (ambush == null || !ambush.groupId().equals(leader.getAmbushGroupId())) {
            return;
        }

        if (accept) {
            applyQuestFailureOutcome(player, ambush.questId());
            cleanupAmbush(world.method_8503(), ambush);
            return;
        }

        activateRobbers(world, ambush, player);
        // Records are immutable, so the entry is replaced with a copy whose hostileResolved is
        // true, enabling the escape check.
        ACTIVE_AMBUSHES.put(player.method_5667(), ambush.withHostileResolved(true));
    }

    /**
     * Counts only a player killed by a robber of that player's own active group; the outcome is
     * the same as accepting.
     */
    private static void onKilledEntity(class_3218 world, class_1297 attacker, class_1297 killedEntity) {
        if (!(killedEntity instanceof class_3222 player)) {
            return;
        }

        if (!(attacker instanceof RobberNpcEntity robber)) {
            return;
        }

        ActiveAmbush ambush = ACTIVE_AMBUSHES.get(player.method_5667());
        if (ambush == null || !ambush.groupId().equals(robber.getAmbushGroupId())) {
            return;
        }

        applyQuestFailureOutcome(player, ambush.questId());
        cleanupAmbush(world.method_8503(), ambush);
    }

    /**
     * With an interval of 20, only ticks 0, 20, 40 and so on do work; other ticks and an empty map
     * return at once.
     */
    private static void tickServer(MinecraftServer server) {
        if (server == null || ACTIVE_AMBUSHES.isEmpty() || server.method_3780() % AMBUSH_TICK_INTERVAL_TICKS != 0L) {
            return;
        }

        // Iterates over a copy because entries are removed inside the loop; removing through the
        // live values view would throw ConcurrentModificationException.
        for (ActiveAmbush ambush : List.copyOf(ACTIVE_AMBUSHES.values())) {
            class_3222 player = server.method_3760().method_14602(ambush.playerUuid());
            class_3218 world = server.method_3847(ambush.worldKey());
            // A player missing from the list or an unloaded world only drops the entry; its
            // robbers are left in place.
            if (player == null || world == null) {
                ACTIVE_AMBUSHES.remove(ambush.playerUuid());
                continue;
            }

            List<RobberNpcEntity> robbers = resolveRobbers(world, ambush);
            if (robbers.isEmpty()) {
                ACTIVE_AMBUSHES.remove(ambush.playerUuid());
                continue;
            }

            if (!ambush.hostileResolved()) {
                continue;
            }

            // The player escaped once every remaining robber is out of range.
            boolean anyClose = robbers.stream().anyMatch(robber -> robber.method_5858(player) <= ESCAPE_DISTANCE * ESCAPE_DISTANCE);
            if (!anyClose) {
                cleanupAmbush(server, ambush);
            }
        }
    }

    private static List<RobberNpcEntity> spawnRobbers(
        class_3218 world,
        class_2338 leaderPos,
        String groupId,
        String targetLordName
    ) {
        // Index 0 spawns on the anchor itself, indexes 1 and 2 at findCompanionPos offsets. A slot
        // without a position or entity is skipped, so the list holds 0 to 3 robbers.
        List<RobberNpcEntity> robbers = new ArrayList<>();
        for (int index = 0; index < ROBBER_COUNT; index++) {
            class_2338 spawnPos = index == 0 ? leaderPos : findCompanionPos(world, leaderPos, index);
            if (spawnPos == null) {
                continue;
            }

            RobberNpcEntity robber = GotEntities.ROBBER_NPC.method_5883(world);
            if (robber == null) {
                continue;
            }

            // Centres the robber on the block (+0.5 on x and z), with a random value in [0, 360)
            // and 0 as the last two arguments.
            robber.method_5808(
                spawnPos.method_10263() + 0.5D,
                spawnPos.method_10264(),
                spawnPos.method_10260() + 0.5D,
                world.field_9229.method_43057() * 360.0F,
                0.0F
            );
            if (index == 0) {
                robber.configureAmbushLeader(groupId, targetLordName);
                robber.method_5665(class_2561.method_43470("Robber Leader"));
            } else {
                robber.configureAmbushMember(groupId);
            }

            // The robber is added to the world before it is listed, so method_14190 can later find
            // it by UUID.
            world.method_8649(robber);
            robbers.add(robber);
        }

        return robbers;
    }

    private static void activateRobbers(class_3218 world, ActiveAmbush ambush, class_3222 player) {
        for (RobberNpcEntity robber : resolveRobbers(world, ambush)) {
            robber.activateAmbushAggression(player);
        }
    }

    /**
     * Looks robbers up by UUID each time rather than keeping references; entities that are
     * missing, of another type or fail method_5805() are left out.
     */
    private static List<RobberNpcEntity> resolveRobbers(class_3218 world, ActiveAmbush ambush) {
        List<RobberNpcEntity> robbers = new ArrayList<>();
        for (UUID uuid : ambush.robberUuids()) {
            class_1297 entity = world.method_14190(uuid);
            if (entity instanceof RobberNpcEntity robber && robber.method_5805()) {
                robbers.add(robber);
            }
        }
        return robbers;
    }

    /**
     * Removes every robber of the group still found, alive or not, then drops the entry; a missing
     * world only skips the removal.
     */
    private static void cleanupAmbush(MinecraftServer server, ActiveAmbush ambush) {
        class_3218 world = server.method_3847(ambush.worldKey());
        if (world != null) {
            for (UUID uuid : ambush.robberUuids()) {
                class_1297 entity = world.method_14190(uuid);
                if (entity instanceof RobberNpcEntity robber) {
                    robber.method_31472();
                }
            }
        }
        ACTIVE_AMBUSHES.remove(ambush.playerUuid());
    }

    /**
     * Penalties apply only when failQuest returns true; otherwise nothing is removed or sent.
     */
    private static void applyQuestFailureOutcome(class_3222 player, String questId) {
        if (!GotQuests.failQuest(player, questId, "Quest failed")) {
            return;
        }

        SkillExperienceService.removePoints(player, SkillAttributeType.CHARISMA, 1);
        SkillExperienceService.removePoints(player, SkillAttributeType.INTELLIGENCE, 1);
        GotCharacters.sendCharacterSelectionState(player);
        player.method_7353(class_2561.method_43470("You lost 1 Charisma and 1 Intelligence."), false);
    }

    /**
     * The y part of the direction is dropped so candidates spread horizontally; below 1.0E-4 on
     * method_1027, +x is used so the normalization has a nonzero vector.
     */
    private static class_2338 findAmbushAnchor(class_3218 world, class_3222 player) {
        class_243 forward = player.method_5828(1.0F);
        class_243 horizontal = new class_243(forward.field_1352, 0.0D, forward.field_1350);
        if (horizontal.method_1027() < 1.0E-4D) {
            horizontal = new class_243(1.0D, 0.0D, 0.0D);
        }
        horizontal = horizontal.method_1029();

        // Try ahead of the player first, then the diagonals, the sides and finally behind.
        class_243 right = new class_243(-horizontal.field_1350, 0.0D, horizontal.field_1352);
        double[] distances = { SPAWN_DISTANCE, MIN_SPAWN_DISTANCE, MAX_SPAWN_DISTANCE };
        // The two blended directions lean about 29 degrees to either side (atan 0.55), then come
        // pure sideways and straight back.
        class_243[] directions = {
            horizontal,
            horizontal.method_1019(right.method_1021(0.55D)).method_1029(),
            horizontal.method_1019(right.method_1021(-0.55D)).method_1029(),
            right,
            right.method_1021(-1.0D),
            horizontal.method_1021(-1.0D)
        };

        // All six directions are tried at one distance before moving on, so at most 18 candidates
        // are checked.
        for (double distance : distances) {
            for (class_243 direction : directions) {
                class_2338 candidate = safeSpawnPos(
                    world,
                    class_2338.method_49638(player.method_19538().method_1019(direction.method_1021(distance)))
                );
                // The bound of 100 (10 squared) rejects spots that safeSpawnPos moved far in
                // height: a 5.5 step landing 9 lower gives about 30 + 81 = 111.
                if (candidate != null && candidate.method_10262(player.method_24515()) <= 100.0D) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static class_2338 findCompanionPos(class_3218 world, class_2338 anchor, int index) {
        int[][] offsets = {
            {2, 0},
            {-2, 0},
            {0, 2},
            {0, -2},
            {2, 2},
            {-2, -2}
        };
        // Index 1 takes {2, 0}, index 2 takes {-2, 0}; floorMod wraps, so index 7 would reuse {2,
        // 0}. Only x and z shift, since safeSpawnPos picks the height again.
        int[] offset = offsets[Math.floorMod(index - 1, offsets.length)];
        return safeSpawnPos(world, anchor.method_10069(offset[0], 0, offset[1]));
    }

    /**
     * Takes the method_8624 height of the column as the feet y, treats the block below as ground,
     * and returns the feet position only if the ground passes method_51366 and both the feet and
     * head blocks pass method_26215.
     */
    private static class_2338 safeSpawnPos(class_3218 world, class_2338 origin) {
        int x = origin.method_10263();
        int z = origin.method_10260();
        int feetY = world.method_8624(class_2902.class_2903.field_13203, x, z);
        if (feetY <= world.method_31607()) {
            return null;
        }

        class_2338 groundPos = new class_2338(x, feetY - 1, z);
        class_2338 feetPos = groundPos.method_10084();
        class_2338 headPos = feetPos.method_10084();
        class_2680 groundState = world.method_8320(groundPos);
        if (!groundState.method_51366()) {
            return null;
        }
        if (!world.method_8320(feetPos).method_26215() || !world.method_8320(headPos).method_26215()) {
            return null;
        }
        return feetPos;
    }

    /**
     * Immutable; the only change, to hostileResolved, goes through withHostileResolved, which
     * copies every other component.
     */
    private record ActiveAmbush(
        UUID playerUuid,
        class_5321<class_1937> worldKey,
        String questId,
        String groupId,
        String targetLordName,
        List<UUID> robberUuids,
        boolean hostileResolved
    ) {
        private ActiveAmbush withHostileResolved(boolean hostileResolved) {
            return new ActiveAmbush(
                playerUuid,
                worldKey,
                questId,
                groupId,
                targetLordName,
                robberUuids,
                hostileResolved
            );
        }
    }
}
