/*
 * Keeps each player's per-kingdom relation scores in step with gameplay and sends them to the
 * client as a KingdomRelationsPayload. initialize wires four hooks: copying the relations profile
 * when a player object is replaced, a sync on join, kill scoring, and a daily war task that only
 * acts on the ICEANDFIRE world. A kill inside a castle area owned by a kingdom changes the
 * killer's score with that kingdom by an amount chosen from the killed entity's type, records the
 * action and resyncs. buildPayload is the one place that assembles world relations, the player's
 * own scores, active wars and diplomacy cooldowns. The single-player sync paths look up the
 * ICEANDFIRE world first and send nothing when it is not loaded.
 */
package trep.got.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.castle.CastleAreaOwnershipResolver;
import trep.got.castle.CastleInstance;
import trep.got.character.PlayerCharacterHolder;
import trep.got.day.DailyTaskContext;
import trep.got.day.DailyTaskRegistry;
import trep.got.entity.AbstractKingdomBlacksmithNpcEntity;
import trep.got.entity.AbstractKingdomFishermanNpcEntity;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.RobberNpcEntity;
import trep.got.entity.WildlingRaiderNpcEntity;
import trep.got.network.KingdomRelationsPayload;
import trep.got.relations.KingdomRelationsWorldState;
import trep.got.relations.KingdomWarService;
import trep.got.relations.PlayerKingdomRelationsHolder;
import trep.got.relations.PlayerKingdomRelationsProfile;
import trep.got.world.dimension.GotDimensionKeys;

public final class GotRelations {
    private GotRelations() {
    }

    /**
     * Each call registers every listener again, so this must run once; after that, changes to
     * relations need no further setup here.
     */
    public static void initialize() {
        // The alive flag is ignored, so the relations profile is carried over in both kinds of
        // copy, including after death.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            PlayerKingdomRelationsProfile source = ((PlayerKingdomRelationsHolder) oldPlayer).got$getKingdomRelationsProfile();
            ((PlayerKingdomRelationsHolder) newPlayer).got$getKingdomRelationsProfile().copyFrom(source);
        });

        // Joins go through the private overload, which sends with the connection's own packet
        // sender instead of ServerPlayNetworking.send.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> syncToPlayer(handler.field_14140, sender));
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(GotRelations::onKilledEntity);
        DailyTaskRegistry.register(class_2960.method_60655("agob", "kingdom_wars"), GotRelations::runDailyWarTask);
    }

    /**
     * Whatever world the daily registry passes in, only the ICEANDFIRE world reaches
     * KingdomWarService.tick; any other world returns at once.
     */
    private static void runDailyWarTask(class_3218 world, DailyTaskContext context) {
        if (!GotDimensionKeys.ICEANDFIRE.equals(world.method_27983())) {
            return;
        }
        KingdomWarService.tick(world);
    }

    /**
     * Seeds the player's profile from the world-wide relations of kingdomId, then pushes the
     * result. The world used is always the ICEANDFIRE world, not the player's current one. A null
     * or blank id, or an unloaded dimension, leaves the profile untouched and sends nothing.
     */
    public static void initializePlayerRelationsFromCurrentKingdom(class_3222 player, String kingdomId) {
        class_3218 world = player.method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null || kingdomId == null || kingdomId.isBlank()) {
            return;
        }

        PlayerKingdomRelationsProfile profile = ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile();
        profile.initializeFromKingdom(kingdomId, KingdomRelationsWorldState.get(world));
        syncToPlayer(player);
    }

    public static void syncToPlayer(class_3222 player) {
        class_3218 world = player.method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            return;
        }
        ServerPlayNetworking.send(player, buildPayload(player, world));
    }

    private static void syncToPlayer(class_3222 player, PacketSender sender) {
        class_3218 world = player.method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            return;
        }
        sender.sendPacket(buildPayload(player, world));
    }

    /**
     * Only players whose current world is ICEANDFIRE receive anything. Each gets its own payload,
     * because the player entries, ruled kingdom and cooldowns depend on the player.
     */
    public static void syncToPlayers(class_3218 world) {
        if (world == null) {
            return;
        }

        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            if (player.method_51469().method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
                ServerPlayNetworking.send(player, buildPayload(player, world));
            }
        }
    }

    /**
     * Only kills by a player count, and the castle is looked up at the killed entity's position,
     * not the killer's. It returns before any change when there is no castle there, when the
     * castle has no owner kingdom, or when the kill scores 0, so no record or sync happens then.
     */
    private static void onKilledEntity(class_3218 world, class_1297 attacker, class_1297 killedEntity) {
        if (!(attacker instanceof class_3222 player)) {
            return;
        }

        CastleInstance areaCastle = CastleAreaOwnershipResolver.findCastleAt(world, killedEntity.method_24515());
        if (areaCastle == null) {
            return;
        }
        String kingdomId = areaCastle.getOwnerKingdomId();
        if (kingdomId == null || kingdomId.isBlank()) {
            return;
        }
        int delta = relationDeltaForKill(killedEntity);
        if (delta == 0) {
            return;
        }

        PlayerKingdomRelationsProfile profile = ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile();
        // addRelation returns the new score, and that value is what gets recorded. Kingdom NPCs go
        // through recordNpcKill with the NPC itself; other scored kills, such as robbers, go
        // through recordRelation.
        int updatedRelation = profile.addRelation(kingdomId, delta);
        if (killedEntity instanceof AbstractKingdomNpcEntity killedNpc) {
            GotPlayerKingdomActions.recordNpcKill(player, kingdomId, killedNpc, updatedRelation);
        } else {
            GotPlayerKingdomActions.recordRelation(player, kingdomId, updatedRelation);
        }
        syncToPlayer(player);
    }

    /**
     * Score table, checked top to bottom: robber or wildling raider +1, lord -10, guard -5,
     * blacksmith or fisherman -3, any other kingdom NPC -2, and anything else 0. Robbers and
     * raiders are tested first, so they give +1 even if they also extend AbstractKingdomNpcEntity.
     * Example: killing a guard in a castle area owned by kingdom K while at 20 with K leaves the
     * player at 15.
     */
    private static int relationDeltaForKill(class_1297 killedEntity) {
        if (killedEntity instanceof RobberNpcEntity || killedEntity instanceof WildlingRaiderNpcEntity) {
            return 1;
        }
        if (!(killedEntity instanceof AbstractKingdomNpcEntity npc)) {
            return 0;
        }
        if (npc instanceof AbstractKingdomLordNpcEntity) {
            return -10;
        }
        if (npc instanceof AbstractKingdomGuardNpcEntity) {
            return -5;
        }
        if (npc instanceof AbstractKingdomBlacksmithNpcEntity || npc instanceof AbstractKingdomFishermanNpcEntity) {
            return -3;
        }
        return -2;
    }

    private static KingdomRelationsPayload buildPayload(class_3222 player, class_3218 world) {
        KingdomRelationsWorldState state = KingdomRelationsWorldState.get(world);
        // Expired cooldowns are removed from the stored world state here, so building a payload
        // also changes that state.
        state.clearExpiredDiplomacyCooldowns(world.method_8510());
        PlayerKingdomRelationsProfile playerProfile = ((PlayerKingdomRelationsHolder) player).got$getKingdomRelationsProfile();

        // The nested map is flattened into one entry per pair. For example, {A: {B: -5, C: 10}}
        // becomes (A, B, -5) and (A, C, 10).
        List<KingdomRelationsPayload.KingdomEntry> kingdomEntries = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> entry : state.asMap().entrySet()) {
            for (Map.Entry<String, Integer> relation : entry.getValue().entrySet()) {
                kingdomEntries.add(new KingdomRelationsPayload.KingdomEntry(entry.getKey(), relation.getKey(), relation.getValue()));
            }
        }

        List<KingdomRelationsPayload.PlayerEntry> playerEntries = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : playerProfile.asMap().entrySet()) {
            playerEntries.add(new KingdomRelationsPayload.PlayerEntry(entry.getKey(), entry.getValue()));
        }

        // If the player has chosen a kingdom but has no stored scores yet, the payload shows 100
        // for that kingdom and the world relation from it for each other kingdom. These entries
        // exist only in the payload; the profile itself stays empty.
        String selectedKingdomId = ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedKingdomId();
        if (!selectedKingdomId.isBlank() && playerProfile.isEmpty()) {
            for (String kingdomId : state.getKingdomIds()) {
                int relation = kingdomId.equals(selectedKingdomId) ? 100 : state.getRelation(selectedKingdomId, kingdomId);
                playerEntries.add(new KingdomRelationsPayload.PlayerEntry(kingdomId, relation));
            }
        }

        // The start and end days are clamped to at least 0 before the cast to int.
        List<KingdomRelationsPayload.WarEntry> warEntries = new ArrayList<>();
        for (KingdomRelationsWorldState.ActiveWar war : state.getActiveWars()) {
            warEntries.add(new KingdomRelationsPayload.WarEntry(
                    war.attackerKingdomId(),
                    war.defenderKingdomId(),
                    (int) Math.max(0L, war.startedDay()),
                    (int) Math.max(0L, war.endsAtDay())
            ));
        }

        // The ruled kingdom comes from castle ownership. When it is blank, the cooldown map stays
        // empty and the ruler flag below is false.
        String playerKingdomId = GotCastles.playerRuledKingdomId(world, player);
        Map<String, Long> diplomacyCooldowns = new LinkedHashMap<>();
        if (!playerKingdomId.isBlank()) {
            for (String kingdomId : state.getKingdomIds()) {
                if (kingdomId.equals(playerKingdomId)) {
                    continue;
                }
                // Cooldowns that end at or before the current tick are left out, and the ruled
                // kingdom never appears paired with itself.
                long cooldownEndsAtTick = state.getDiplomacyCooldownEndsAtTick(playerKingdomId, kingdomId);
                if (cooldownEndsAtTick > world.method_8510()) {
                    diplomacyCooldowns.put(kingdomId, cooldownEndsAtTick);
                }
            }
        }

        // The ruler flag is true only when the ruled kingdom equals the canonical form of the
        // selected kingdom. Every collection is copied to an immutable one before it is sent.
        return new KingdomRelationsPayload(List.copyOf(kingdomEntries), List.copyOf(playerEntries), List.copyOf(warEntries), playerKingdomId,
                !playerKingdomId.isBlank() && playerKingdomId.equals(GotCastles.canonicalKingdomId(selectedKingdomId)),
                Map.copyOf(diplomacyCooldowns));
    }
}
