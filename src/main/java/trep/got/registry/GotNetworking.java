/*
 * Registers the mod's client-to-server and server-to-client payload types, and connects each
 * incoming payload to a handler that runs through context.server().execute. Most receivers pass
 * payload fields straight to another service. A few first look up the target entity by id, parse
 * an identifier, or check a condition, and drop the request if that fails. Castle and village fast
 * travel that can't finish at once is parked in a pending map keyed by player UUID.
 * tickPendingFastTravelRequests advances that map on server ticks: it requests priority
 * generation, preloads a 3x3 chunk square one chunk at a time, then calls tryCompleteFastTravel.
 * tryCompleteFastTravel searches for a standing spot and starts a two-minute cooldown, which is
 * synced to the client here and on join.
 */
package trep.got.registry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleInvasionMode;
import trep.got.castle.PlayerCastleFastTravelCooldownHolder;
import trep.got.castle.PlayerCastleTravelHolder;
import trep.got.compat.BetterCombatCompat;
import trep.got.dialogue.NpcChatAction;
import trep.got.entity.AbstractDialogueHumanoidEntity;
import trep.got.entity.AbstractKingdomBlacksmithNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.AbstractKingdomVillageElderNpcEntity;
import trep.got.entity.DragonEntity;
import trep.got.entity.HireableUnitEntity;
import trep.got.entity.ScorpionCrossbowEntity;
import trep.got.guard.GateWatcherGuardService;
import trep.got.house.PlayerHouseService;
import trep.got.item.SpearItem;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.network.BanditCampNegotiationResultPayload;
import trep.got.network.BlacksmithSessionClearedPayload;
import trep.got.network.CastleInvasionStatePayload;
import trep.got.network.CastleMapPayload;
import trep.got.network.CharacterSelectionStatePayload;
import trep.got.network.CharacterSpawnSearchPayload;
import trep.got.network.ClaimOutlinePayload;
import trep.got.network.CloseNpcDialoguePayload;
import trep.got.network.FastTravelCooldownPayload;
import trep.got.network.KingdomEventLogPayload;
import trep.got.network.KingdomRelationsPayload;
import trep.got.network.MainQuestStatePayload;
import trep.got.network.ModAdvancementPayload;
import trep.got.network.NpcChatResultPayload;
import trep.got.network.NpcDialogueRelationPayload;
import trep.got.network.OpenCastleScreenPayload;
import trep.got.network.OpenCreateHouseScreenPayload;
import trep.got.network.OpenCreateKingdomScreenPayload;
import trep.got.network.OpenGateWarningPayload;
import trep.got.network.OpenLockpickingCaughtPayload;
import trep.got.network.OpenLockpickingPayload;
import trep.got.network.OpenNpcDialoguePayload;
import trep.got.network.OpenVillageScreenPayload;
import trep.got.network.PlayerHouseStatePayload;
import trep.got.network.QuestJournalStatePayload;
import trep.got.network.RequestBanditCampDecisionPayload;
import trep.got.network.RequestBlacksmithTroopUpgradePayload;
import trep.got.network.RequestCancelVoyagePayload;
import trep.got.network.RequestCastleFastTravelPayload;
import trep.got.network.RequestCastleInvasionPayload;
import trep.got.network.RequestCastleScreenPayload;
import trep.got.network.RequestCastleStoragePayload;
import trep.got.network.RequestCommanderActionPayload;
import trep.got.network.RequestCommanderBlockTargetPayload;
import trep.got.network.RequestCommanderTargetPayload;
import trep.got.network.RequestCreateKingdomPayload;
import trep.got.network.RequestCreatePlayerHousePayload;
import trep.got.network.RequestDragonFlightPayload;
import trep.got.network.RequestGateWarningActionPayload;
import trep.got.network.RequestHireTroopPayload;
import trep.got.network.RequestKingdomDiplomacyPayload;
import trep.got.network.RequestKnighthoodPayload;
import trep.got.network.RequestLockpickingExcusePayload;
import trep.got.network.RequestLockpickingResultPayload;
import trep.got.network.RequestNpcChatActionPayload;
import trep.got.network.RequestQuestActionPayload;
import trep.got.network.RequestRemoveSettlerPayload;
import trep.got.network.RequestRobberAmbushDecisionPayload;
import trep.got.network.RequestScorpionCrossbowActionPayload;
import trep.got.network.RequestSettlementLevelUpPayload;
import trep.got.network.RequestSettlerDecisionPayload;
import trep.got.network.RequestSpearStabPayload;
import trep.got.network.RequestStoreTroopsPayload;
import trep.got.network.RequestSummonMarriedNpcPayload;
import trep.got.network.RequestSummonTroopsPayload;
import trep.got.network.RequestTailorActionPayload;
import trep.got.network.RequestTailorScreenPayload;
import trep.got.network.RequestUpgradeTroopPayload;
import trep.got.network.RequestVillageRaidPayload;
import trep.got.network.RequestVillageTradePayload;
import trep.got.network.RequestVoyagePayload;
import trep.got.network.SelectCharacterPayload;
import trep.got.network.SetNpcDialogueStatePayload;
import trep.got.network.SkillPointGainPayload;
import trep.got.network.TailorStatePayload;
import trep.got.network.TeleportMapPayload;
import trep.got.network.TroopRosterPayload;
import trep.got.network.UpdatePlayerSkinBuilderPayload;
import trep.got.network.VillageMapPayload;
import trep.got.network.VillageRaidStatePayload;
import trep.got.network.VoyageStatePayload;
import trep.got.quest.BanditCampQuestService;
import trep.got.quest.WildlingRaiderCampQuestService;
import trep.got.relations.KingdomWarService;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.source.CharismaSkillExperienceSource;
import trep.got.tailor.GotTailors;
import trep.got.troop.GotTroops;
import trep.got.village.VillageInstance;
import trep.got.village.VillageWorldState;
import trep.got.village.trade.VillageTradeService;
import trep.got.world.dimension.GotDimensionKeys;
import trep.got.world.event.LordLetterRobberAmbushService;
import trep.got.world.gen.MapChunkGenerator;

/**
 * Static-only holder: the constructor is private, and all state lives in static fields shared by
 * every receiver and the tick listener.
 */
public final class GotNetworking {
	/**
	 * Cooldown length in wall-clock milliseconds: 2 * 60 * 1000 = 120000 ms. It is added to
	 * System.currentTimeMillis(), not to a tick count.
	 */
	private static final long FAST_TRAVEL_COOLDOWN_MS = 2L * 60L * 1000L;
	/**
	 * Age limit for a pending request, measured against world.method_8510() minus requestedAtTick.
	 * Because scans run every second tick, a request is dropped on the first scan where that
	 * difference exceeds 900.
	 */
	private static final long PENDING_FAST_TRAVEL_REQUEST_TIMEOUT_TICKS = 900L;
	/**
	 * tickPendingFastTravelRequests only does work when server.method_3780() is a multiple of this
	 * value. Each pending request therefore advances at most once per two of those units.
	 */
	private static final long PENDING_FAST_TRAVEL_SCAN_INTERVAL_TICKS = 2L;
	/**
	 * Radius around the destination chunk that must be present before travel. A radius of 1 gives
	 * a side of 1*2+1 = 3, so 3*3 = 9 chunks are checked by isFastTravelAreaLoaded and preloaded
	 * by preloadFastTravelArea.
	 */
	private static final int FAST_TRAVEL_PRELOAD_RADIUS_CHUNKS = 1;
	/**
	 * Search radius in blocks that map teleport passes to
	 * GotCastles.ensureNearestWorldgenCastleClaim around the requested x/z.
	 */
	private static final int MAP_TELEPORT_CASTLE_MATCH_RADIUS_BLOCKS = 384;
	/**
	 * One pending fast-travel request per player UUID. put replaces any earlier entry for the same
	 * player. LinkedHashMap keeps insertion order, so scans visit requests oldest first. All
	 * access shown here happens inside server.execute tasks or the end-of-tick listener.
	 */
	private static final Map<UUID, PendingFastTravelRequest> PENDING_FAST_TRAVEL_REQUESTS = new LinkedHashMap<>();

	private GotNetworking() {
	}

	/**
	 * Must run once during mod setup. It registers the payload types, the join and tick listeners,
	 * and then every receiver. The receivers depend on their payload types already being
	 * registered above.
	 */
	public static void initialize() {
		// Client-to-server types, one per receiver registered further down.
		PayloadTypeRegistry.playC2S().register(TeleportMapPayload.ID, TeleportMapPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCommanderActionPayload.ID, RequestCommanderActionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCommanderBlockTargetPayload.ID, RequestCommanderBlockTargetPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCommanderTargetPayload.ID, RequestCommanderTargetPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCastleFastTravelPayload.ID, RequestCastleFastTravelPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCastleInvasionPayload.ID, RequestCastleInvasionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCastleScreenPayload.ID, RequestCastleScreenPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCastleStoragePayload.ID, RequestCastleStoragePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(SelectCharacterPayload.ID, SelectCharacterPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(UpdatePlayerSkinBuilderPayload.ID, UpdatePlayerSkinBuilderPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestKnighthoodPayload.ID, RequestKnighthoodPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestNpcChatActionPayload.ID, RequestNpcChatActionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestQuestActionPayload.ID, RequestQuestActionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestHireTroopPayload.ID, RequestHireTroopPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestKingdomDiplomacyPayload.ID, RequestKingdomDiplomacyPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCancelVoyagePayload.ID, RequestCancelVoyagePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCreatePlayerHousePayload.ID, RequestCreatePlayerHousePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestCreateKingdomPayload.ID, RequestCreateKingdomPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestStoreTroopsPayload.ID, RequestStoreTroopsPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestSummonTroopsPayload.ID, RequestSummonTroopsPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestSummonMarriedNpcPayload.ID, RequestSummonMarriedNpcPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestTailorScreenPayload.ID, RequestTailorScreenPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestTailorActionPayload.ID, RequestTailorActionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestUpgradeTroopPayload.ID, RequestUpgradeTroopPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestVoyagePayload.ID, RequestVoyagePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestVillageRaidPayload.ID, RequestVillageRaidPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestVillageTradePayload.ID, RequestVillageTradePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(SetNpcDialogueStatePayload.ID, SetNpcDialogueStatePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestSpearStabPayload.ID, RequestSpearStabPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestDragonFlightPayload.ID, RequestDragonFlightPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestScorpionCrossbowActionPayload.ID, RequestScorpionCrossbowActionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestSettlerDecisionPayload.ID, RequestSettlerDecisionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestSettlementLevelUpPayload.ID, RequestSettlementLevelUpPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestRemoveSettlerPayload.ID, RequestRemoveSettlerPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestRobberAmbushDecisionPayload.ID, RequestRobberAmbushDecisionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestBanditCampDecisionPayload.ID, RequestBanditCampDecisionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestBlacksmithTroopUpgradePayload.ID, RequestBlacksmithTroopUpgradePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestLockpickingResultPayload.ID, RequestLockpickingResultPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestLockpickingExcusePayload.ID, RequestLockpickingExcusePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(RequestGateWarningActionPayload.ID, RequestGateWarningActionPayload.CODEC);

		// Server-to-client types, sent from this class or from the services it calls. The client
		// can only decode payloads whose types are registered here.
		PayloadTypeRegistry.playS2C().register(CharacterSelectionStatePayload.ID, CharacterSelectionStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(CharacterSpawnSearchPayload.ID, CharacterSpawnSearchPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(CastleMapPayload.ID, CastleMapPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(VillageMapPayload.ID, VillageMapPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(VillageRaidStatePayload.ID, VillageRaidStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(CastleInvasionStatePayload.ID, CastleInvasionStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenCastleScreenPayload.ID, OpenCastleScreenPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenCreateHouseScreenPayload.ID, OpenCreateHouseScreenPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenCreateKingdomScreenPayload.ID, OpenCreateKingdomScreenPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenVillageScreenPayload.ID, OpenVillageScreenPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ClaimOutlinePayload.ID, ClaimOutlinePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(BlacksmithSessionClearedPayload.ID, BlacksmithSessionClearedPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(MainQuestStatePayload.ID, MainQuestStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(QuestJournalStatePayload.ID, QuestJournalStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(ModAdvancementPayload.ID, ModAdvancementPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(SkillPointGainPayload.ID, SkillPointGainPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(TailorStatePayload.ID, TailorStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(TroopRosterPayload.ID, TroopRosterPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(VoyageStatePayload.ID, VoyageStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(FastTravelCooldownPayload.ID, FastTravelCooldownPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(KingdomEventLogPayload.ID, KingdomEventLogPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(KingdomRelationsPayload.ID, KingdomRelationsPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenNpcDialoguePayload.ID, OpenNpcDialoguePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(CloseNpcDialoguePayload.ID, CloseNpcDialoguePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(NpcChatResultPayload.ID, NpcChatResultPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(NpcDialogueRelationPayload.ID, NpcDialogueRelationPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(BanditCampNegotiationResultPayload.ID, BanditCampNegotiationResultPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(PlayerHouseStatePayload.ID, PlayerHouseStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenLockpickingPayload.ID, OpenLockpickingPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenLockpickingCaughtPayload.ID, OpenLockpickingCaughtPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenGateWarningPayload.ID, OpenGateWarningPayload.CODEC);

		// On join, sends the stored cooldown end time through the join sender, so the client shows
		// a cooldown that began in an earlier session.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
			syncFastTravelCooldown(handler.field_14140, sender));
		// A second, independent join listener that hands the joining player and sender to
		// PlayerHouseService.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
			PlayerHouseService.syncOnJoin(server, handler.field_14140, sender));
		// Runs the pending fast-travel scan at the end of every server tick. The scan itself skips
		// odd ticks.
		ServerTickEvents.END_SERVER_TICK.register(GotNetworking::tickPendingFastTravelRequests);

		// Map teleport: the request is ignored unless context.player().method_7337() is true, or
		// if the ICEANDFIRE world is missing.
		ServerPlayNetworking.registerGlobalReceiver(TeleportMapPayload.ID, (payload, context) -> {
			if (!context.player().method_7337()) {
				return;
			}

			// Looks up the ICEANDFIRE world when the packet arrives. A null result ends the
			// handler before any task is scheduled.
			class_3218 world = context.player().method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
			if (world == null) {
				return;
			}

			// Copies x and z out of the payload before the task is scheduled, so the lambda
			// captures plain ints.
			int x = payload.x();
			int z = payload.z();
			// Everything that touches the player and world runs inside server.execute.
			context.server().execute(() -> {
                class_3222 player = context.player();
				// Unlike fast travel, this does no block-by-block search. It uses the generator's
				// surface estimate, so the target column's chunks need not be present.
				class_2338 arrivalPos = estimateInitialMapTeleportPos(world, x, z);
				player.method_48105(world, arrivalPos.method_10263() + 0.5D, arrivalPos.method_10264(), arrivalPos.method_10260() + 0.5D, Set.of(), player.method_36454(), player.method_36455());
				player.method_24830(true);
				player.method_18800(0.0D, 0.0D, 0.0D);
				// After the player is placed, makes sure the nearest worldgen castle within 384
				// blocks of the requested x/z has a claim.
				GotCastles.ensureNearestWorldgenCastleClaim(world, new class_2338(x, 0, z), MAP_TELEPORT_CASTLE_MATCH_RADIUS_BLOCKS);

			});
		});

        // Commander orders: each receiver passes the player and payload fields to GotTroops
        // unchanged.
        ServerPlayNetworking.registerGlobalReceiver(RequestCommanderActionPayload.ID, (payload, context) ->
            context.server().execute(() -> GotTroops.handleCommanderAction(context.player(), payload)));
		ServerPlayNetworking.registerGlobalReceiver(RequestCommanderBlockTargetPayload.ID, (payload, context) ->
			context.server().execute(() -> GotTroops.handleCommanderBlockTarget(context.player(), payload.targetPos(), payload.facingYaw())));
		ServerPlayNetworking.registerGlobalReceiver(RequestCommanderTargetPayload.ID, (payload, context) ->
			context.server().execute(() -> GotTroops.handleCommanderEntityTarget(context.player(), payload.targetEntityId(), payload.facingYaw())));

		ServerPlayNetworking.registerGlobalReceiver(RequestCastleScreenPayload.ID, (payload, context) ->
			context.server().execute(() -> GotCastles.openCastleScreen(context.player(), payload.castleId())));
		ServerPlayNetworking.registerGlobalReceiver(RequestCastleStoragePayload.ID, (payload, context) ->
			context.server().execute(() -> GotCastles.openCastleStorage(context.player(), payload.castleId())));
		ServerPlayNetworking.registerGlobalReceiver(RequestCastleInvasionPayload.ID, (payload, context) ->
			context.server().execute(() -> GotCastles.handleCastleInvasionRequest(context.player(), payload.castleId(), CastleInvasionMode.byId(payload.modeId()))));

		// Castle or village fast travel. The order is: world and id check, cooldown, unlock check,
		// castle path or village path, then an immediate attempt. Any path that is not ready
		// either rejects the request with a message or parks it in PENDING_FAST_TRAVEL_REQUESTS.
		ServerPlayNetworking.registerGlobalReceiver(RequestCastleFastTravelPayload.ID, (payload, context) -> {
			context.server().execute(() -> {
				class_3222 player = context.player();
				class_3218 world = player.method_5682().method_3847(GotDimensionKeys.ICEANDFIRE);
				// A null or blank destination id ends the request silently.
				if (world == null || payload.castleId() == null || payload.castleId().isBlank()) {
					return;
				}
				// The player is cast to the mixin cooldown interface. The same cast appears
				// wherever the cooldown is read or written.
				PlayerCastleFastTravelCooldownHolder cooldownHolder = (PlayerCastleFastTravelCooldownHolder) player;
				long nowMs = System.currentTimeMillis();
				// A player still on cooldown gets a fresh cooldown sync, and nothing else happens.
				if (cooldownHolder.got$hasFastTravelCooldown(nowMs)) {
					syncFastTravelCooldown(player);
					return;
				}
				// The unlock check uses the same id for castles and villages, so a village id must
				// also be unlocked through got$hasUnlockedCastle.
				if (!((PlayerCastleTravelHolder) player).got$hasUnlockedCastle(payload.castleId())) {
					return;
				}
				// The castle lookup comes first. The village path below is reached only when no
				// castle exists for the id, even after a priority generation request.
				CastleInstance castle = GotCastles.getWorldState(world).get(payload.castleId());
				boolean createdCastleClaim = false;
				// If the castle is missing and priority generation is accepted, the state is read
				// again. createdCastleClaim is true only when the castle now exists, which forces
				// the pending path below even if the area is already loaded.
				if (castle == null && GotCastles.requestPriorityCastleGeneration(world, payload.castleId())) {
					castle = GotCastles.getWorldState(world).get(payload.castleId());
					createdCastleClaim = castle != null;
				}
				// Castle path. The request is parked if the castle isn't travel-ready, or if it
				// was just created, or if its 3x3 chunk area around the banner isn't fully
				// present.
				if (castle != null) {
					// If priority generation is refused, the player gets the red "not ready"
					// message and nothing is queued.
					if (!GotCastles.isCastleTravelReady(world, payload.castleId())) {
						// A successful generation request is followed by a pending entry with
						// preloadCursor 0 and the current world.method_8510() as its start time.
						if (!GotCastles.requestPriorityCastleGeneration(world, payload.castleId())) {
							player.method_7353(
								class_2561.method_43470("That castle is not ready for travel yet.").method_27692(class_124.field_1061),
								true
							);
							return;
						}
						// Replaces any earlier pending request from this player. Only the latest
						// destination is kept.
						PENDING_FAST_TRAVEL_REQUESTS.put(player.method_5667(), new PendingFastTravelRequest(payload.castleId(), true, world.method_8510(), 0));
						player.method_7353(
							class_2561.method_43470("Preparing " + GotCastles.resolveCastleLocationName(world, payload.castleId()) + " for fast travel.").method_27692(class_124.field_1065),
							true
						);
						return;
					}
					// Parks the request even when the castle is ready, so that the tick scan
					// preloads the surrounding chunks before placement.
					if (createdCastleClaim || !isFastTravelAreaLoaded(world, castle.getBannerPos(), FAST_TRAVEL_PRELOAD_RADIUS_CHUNKS)) {
						PENDING_FAST_TRAVEL_REQUESTS.put(player.method_5667(), new PendingFastTravelRequest(payload.castleId(), true, world.method_8510(), 0));
						player.method_7353(
							class_2561.method_43470("Preparing " + GotCastles.resolveCastleLocationName(world, payload.castleId()) + " for fast travel.").method_27692(class_124.field_1065),
							true
						);
						return;
					}
				} else {
					// Village path. It is used only when the id matches no castle. If the id
					// matches neither a castle nor a village, the request falls through to
					// tryCompleteFastTravel, which then returns false.
					VillageInstance village = VillageWorldState.get(world).get(payload.castleId());
					// A village whose structures are already generated skips the queue and goes
					// straight to the immediate attempt. No chunk preload is checked for it here.
					if (village != null && !village.hasGeneratedStructures()) {
						// The village is queued only if priority village generation is accepted.
						// Otherwise the player gets the red "not ready" message.
						if (!GotVillages.requestPriorityVillageGeneration(world, payload.castleId())) {
							player.method_7353(
								class_2561.method_43470("That village is not ready for travel yet.").method_27692(class_124.field_1061),
								true
							);
							return;
						}
						// castle is false, so the tick scan checks readiness and names the
						// destination through GotVillages instead of GotCastles.
						PENDING_FAST_TRAVEL_REQUESTS.put(player.method_5667(), new PendingFastTravelRequest(payload.castleId(), false, world.method_8510(), 0));
						player.method_7353(
							class_2561.method_43470("Preparing " + GotVillages.resolveVillageLocationName(world, payload.castleId()) + " for fast travel.").method_27692(class_124.field_1065),
							true
						);
						return;
					}
				}
				// Immediate attempt. A false result, which here means an unknown id, shows the
				// generic "not ready" message. A true result has already set the cooldown.
				if (!tryCompleteFastTravel(player, world, payload.castleId(), nowMs)) {
					player.method_7353(
						class_2561.method_43470("That destination is not ready for travel yet.").method_27692(class_124.field_1061),
						true
					);
				}
			});
		});

	// Character selection passes all payload fields through to GotCharacters.assignKingdom.
	ServerPlayNetworking.registerGlobalReceiver(SelectCharacterPayload.ID, (payload, context) ->
		context.server().execute(() -> GotCharacters.assignKingdom(context.player(), payload.religionId(), payload.kingdomId(), payload.optionId(), payload.geneticTraitId(), payload.personalityTraitIds(), payload.skinBuilderProfile())));

	ServerPlayNetworking.registerGlobalReceiver(UpdatePlayerSkinBuilderPayload.ID, (payload, context) ->
		context.server().execute(() -> GotCharacters.updatePlayerSkinBuilder(context.player(), payload.profile())));

        ServerPlayNetworking.registerGlobalReceiver(RequestTailorScreenPayload.ID, (payload, context) ->
            context.server().execute(() -> GotTailors.open(context.player())));
        ServerPlayNetworking.registerGlobalReceiver(RequestTailorActionPayload.ID, (payload, context) ->
            context.server().execute(() -> GotTailors.handleAction(context.player(), payload.action(), payload.slot(), payload.clothingId(), payload.dyeId())));

		ServerPlayNetworking.registerGlobalReceiver(RequestKnighthoodPayload.ID, (payload, context) ->
			context.server().execute(() -> ReputationExperienceService.completeKnighthoodCeremony(context.player(), payload.targetEntityId())));

		// Looks the entity up in the player's own world by id. It may be null, and GotMainQuests
		// still receives it alongside the parsed action.
		ServerPlayNetworking.registerGlobalReceiver(RequestNpcChatActionPayload.ID, (payload, context) ->
			context.server().execute(() -> {
				class_1297 entity = context.player().method_37908().method_8469(payload.targetEntityId());
				NpcChatAction action = NpcChatAction.byId(payload.actionId());
				// Relations are handled before the main quest hook, so the quest hook runs after
				// any relation change made for this action.
				GotNpcRelations.handleChatAction(context.player(), payload.targetEntityId(), action);
				GotMainQuests.onNpcChatAction(context.player(), entity, action);
			}));

		ServerPlayNetworking.registerGlobalReceiver(RequestQuestActionPayload.ID, (payload, context) ->
			context.server().execute(() -> GotQuests.handleQuestAction(context.player(), payload.targetEntityId(), payload.actionId())));

		// Hiring only proceeds when the id resolves to a HireableUnitEntity in the player's world.
		// Any other id is ignored.
		ServerPlayNetworking.registerGlobalReceiver(RequestHireTroopPayload.ID, (payload, context) ->
			context.server().execute(() -> {
				class_1297 entity = context.player().method_37908().method_8469(payload.targetEntityId());
				if (entity instanceof HireableUnitEntity hireableUnit) {
					GotTroops.tryHire(context.player(), hireableUnit);
				}
			}));

		ServerPlayNetworking.registerGlobalReceiver(RequestKingdomDiplomacyPayload.ID, (payload, context) ->
			context.server().execute(() -> KingdomWarService.handlePlayerKingDiplomacyAction(
				context.player(),
				payload.targetKingdomId(),
				payload.proposePeace())));

	// Logs the player and current vehicle before cancelling. When method_5854() is null, the log
	// shows "null" and "n/a" instead of dereferencing it.
	ServerPlayNetworking.registerGlobalReceiver(RequestCancelVoyagePayload.ID, (payload, context) ->
		context.server().execute(() -> {
			// The vehicle is read twice per field, so both log fields come from method_5854() at
			// the time of logging.
			GotMod.LOGGER.info(
				"Voyage cancel packet received player={} playerUuid={} vehicle={} vehicleUuid={}",
				context.player().method_5477().getString(),
				context.player().method_5845(),
				context.player().method_5854() == null ? "null" : context.player().method_5854().method_5864(),
				context.player().method_5854() == null ? "n/a" : context.player().method_5854().method_5845()
			);
			GotCastles.cancelVoyage(context.player(), true);
		}));

		ServerPlayNetworking.registerGlobalReceiver(RequestCreatePlayerHousePayload.ID, (payload, context) ->
			context.server().execute(() -> GotQuests.handleCreatePlayerHouseRequest(
				context.player(),
				payload.targetEntityId(),
				payload.houseName(),
				payload.sigilColors(),
				payload.completePledge()
			)));

		ServerPlayNetworking.registerGlobalReceiver(RequestCreateKingdomPayload.ID, (payload, context) ->
			context.server().execute(() -> GotCastles.handleCreateKingdomRequest(context.player(), payload.castleId(), payload.kingdomName(), payload.parentKingdomId())));

		ServerPlayNetworking.registerGlobalReceiver(RequestSummonTroopsPayload.ID, (payload, context) ->
                context.server().execute(() -> GotTroops.trySummonTroops(context.player())));

		ServerPlayNetworking.registerGlobalReceiver(RequestSummonMarriedNpcPayload.ID, (payload, context) ->
			context.server().execute(() -> GotDynastyNpcs.handleSummonRequest(context.player(), payload.memberId())));

		ServerPlayNetworking.registerGlobalReceiver(RequestStoreTroopsPayload.ID, (payload, context) ->
				context.server().execute(() -> GotTroops.tryStoreTroops(context.player())));

        // Troop upgrade: the string id is parsed with class_2960.method_12829, and the request is
        // dropped when parsing yields null.
        ServerPlayNetworking.registerGlobalReceiver(RequestUpgradeTroopPayload.ID, (payload, context) ->
            context.server().execute(() -> {
                class_2960 troopId = class_2960.method_12829(payload.troopId());
                if (troopId != null) {
                    GotTroops.tryUpgradeTroopType(context.player(), troopId);
                }
            }));

		ServerPlayNetworking.registerGlobalReceiver(RequestVoyagePayload.ID, (payload, context) ->
			context.server().execute(() -> GotCastles.handleVoyageRequest(context.player(), payload.targetEntityId(), payload.castleId(), payload.shipTypeId())));

		ServerPlayNetworking.registerGlobalReceiver(RequestVillageTradePayload.ID, (payload, context) ->
			context.server().execute(() -> {
				class_1297 entity = context.player().method_37908().method_8469(payload.targetEntityId());
				if (entity instanceof AbstractKingdomVillageElderNpcEntity elder) {
					VillageTradeService.openVillageTrade(context.player(), elder);
				}
			}));

		ServerPlayNetworking.registerGlobalReceiver(RequestVillageRaidPayload.ID, (payload, context) ->
			context.server().execute(() -> GotVillages.handleVillageRaidRequest(context.player(), payload.villageId())));

		// Opens or closes NPC dialogue for an entity that must be an
		// AbstractDialogueHumanoidEntity. Any other entity, or a missing one, ends the handler.
		ServerPlayNetworking.registerGlobalReceiver(SetNpcDialogueStatePayload.ID, (payload, context) ->
			context.server().execute(() -> {
				class_1297 entity = context.player().method_37908().method_8469(payload.targetEntityId());
				if (!(entity instanceof AbstractDialogueHumanoidEntity dialogueEntity)) {
					return;
				}
				// Opening is refused first on a lockpicking report lock and then on a gate-watcher
				// lock. Both cases send CloseNpcDialoguePayload back, so the client closes the
				// screen it already opened.
				if (payload.active()) {
					if (GotLockpicking.isLockpickingReportLocked(context.player(), entity)) {
						context.player().method_7353(class_2561.method_43470("They are running for the guards.").method_27692(class_124.field_1061), true);
						ServerPlayNetworking.send(context.player(), new CloseNpcDialoguePayload(payload.targetEntityId()));
						return;
					}
					if (GateWatcherGuardService.isInteractionLocked(context.player(), entity)) {
						context.player().method_7353(class_2561.method_43470("The guard is watching you.").method_27692(class_124.field_1061), true);
						ServerPlayNetworking.send(context.player(), new CloseNpcDialoguePayload(payload.targetEntityId()));
						return;
					}
					// The follow-up hooks run only if beginDialogue returns true and the entity is
					// an AbstractKingdomNpcEntity. A refused beginDialogue leaves everything else
					// untouched.
					if (dialogueEntity.beginDialogue(context.player())
						&& entity instanceof AbstractKingdomNpcEntity kingdomNpc) {
						// Records the blacksmith's kingdom on the player's skill profile, but only
						// when the player implements PlayerSkillHolder.
						if (entity instanceof AbstractKingdomBlacksmithNpcEntity blacksmithNpc
							&& context.player() instanceof PlayerSkillHolder skillHolder) {
							skillHolder.got$getSkillProfile().markTalkedToBlacksmithKingdom(blacksmithNpc.getKingdomId());
						}
						// The castle NPC identity is ensured only when the player's world is a
						// class_3218.
						class_1937 playerWorld = context.player().method_37908();
						if (playerWorld instanceof class_3218 world) {
							GotCastles.ensureCastleNpcIdentity(world, kingdomNpc);
						}
						// The order is charisma experience, then sending the relation to the
						// client, then the main quest dialogue hook.
						CharismaSkillExperienceSource.onNpcInteraction(context.player(), kingdomNpc);
						GotNpcRelations.sendDialogueRelation(context.player(), kingdomNpc);
						GotMainQuests.onNpcDialogueStarted(context.player(), kingdomNpc);
					}
				} else {
					// Closing needs no lock checks. It ends the dialogue for the player's
					// method_5667() id whether or not one was open.
					dialogueEntity.endDialogue(context.player().method_5667());
				}
			}));

		// Spear stab packets do nothing when BetterCombatCompat reports the compat mod loaded.
		// Otherwise they stab only if the item from method_6047() is a SpearItem, using hand
		// class_1268.field_5808.
		ServerPlayNetworking.registerGlobalReceiver(RequestSpearStabPayload.ID, (payload, context) ->
			context.server().execute(() -> {
				if (BetterCombatCompat.isLoaded()) {
					return;
				}
				class_1792 heldItem = context.player().method_6047().method_7909();
				if (heldItem instanceof SpearItem spear) {
					spear.stab(context.player(), class_1268.field_5808);
				}
			}));

        // Dragon flight input is forwarded only while the player's method_5854() is a
        // DragonEntity.
        ServerPlayNetworking.registerGlobalReceiver(RequestDragonFlightPayload.ID, (payload, context) ->
            context.server().execute(() -> {
                class_1297 vehicle = context.player().method_5854();
                if (vehicle instanceof DragonEntity dragon) {
                    dragon.requestMountedFlightInput(
                        context.player(),
                        payload.toggleFlight(),
                        payload.climbHeld(),
                        payload.fireBreathHeld(),
                        payload.forwardInput(),
                        payload.sidewaysInput()
                    );
                }
            }));
		// The scorpion crossbow is found by entity id, or if that fails, the player's current
		// vehicle is used. The fire key is only handled when method_5626(player) is true for the
		// chosen crossbow.
		ServerPlayNetworking.registerGlobalReceiver(RequestScorpionCrossbowActionPayload.ID, (payload, context) ->
			context.server().execute(() -> {
				class_1297 targetEntity = context.player().method_37908().method_8469(payload.entityId());
				ScorpionCrossbowEntity scorpionCrossbow = null;
				if (targetEntity instanceof ScorpionCrossbowEntity targetScorpionCrossbow) {
					scorpionCrossbow = targetScorpionCrossbow;
				} else {
					class_1297 vehicle = context.player().method_5854();
					if (vehicle instanceof ScorpionCrossbowEntity vehicleScorpionCrossbow) {
						scorpionCrossbow = vehicleScorpionCrossbow;
					}
				}
				if (scorpionCrossbow != null && scorpionCrossbow.method_5626(context.player())) {
					scorpionCrossbow.handleFireKey(context.player());
				}
			}));
		ServerPlayNetworking.registerGlobalReceiver(RequestSettlerDecisionPayload.ID, (payload, context) ->
			context.server().execute(() -> GotCastles.handleSettlerDecision(context.player(), payload.targetEntityId(), payload.accept())));
		ServerPlayNetworking.registerGlobalReceiver(RequestSettlementLevelUpPayload.ID, (payload, context) ->
			context.server().execute(() -> GotCastles.handleSettlementLevelUp(context.player(), payload.castleId())));
		ServerPlayNetworking.registerGlobalReceiver(RequestRemoveSettlerPayload.ID, (payload, context) ->
			context.server().execute(() -> GotCastles.handleRemoveSettler(context.player(), payload.castleId(), payload.settlerId())));
		ServerPlayNetworking.registerGlobalReceiver(RequestRobberAmbushDecisionPayload.ID, (payload, context) ->
			context.server().execute(() -> LordLetterRobberAmbushService.handleDecision(context.player(), payload.targetEntityId(), payload.accept())));
		// The same negotiate decision goes to both camp quest services for the same target entity.
		// Each service receives every such packet.
		ServerPlayNetworking.registerGlobalReceiver(RequestBanditCampDecisionPayload.ID, (payload, context) ->
			context.server().execute(() -> {
				BanditCampQuestService.handleDecision(context.player(), payload.targetEntityId(), payload.negotiate());
				WildlingRaiderCampQuestService.handleDecision(context.player(), payload.targetEntityId(), payload.negotiate());
			}));
		// The upgrade needs the entity to be an AbstractKingdomNpcEntity and both identifiers to
		// parse. If any part fails, nothing happens. The NPC is not further checked to be a
		// blacksmith here.
		ServerPlayNetworking.registerGlobalReceiver(RequestBlacksmithTroopUpgradePayload.ID, (payload, context) ->
			context.server().execute(() -> {
				class_1297 entity = context.player().method_37908().method_8469(payload.targetEntityId());
				class_2960 troopId = class_2960.method_12829(payload.troopId());
				class_2960 upgradeTargetId = class_2960.method_12829(payload.upgradeTargetId());
				if (entity instanceof AbstractKingdomNpcEntity blacksmith
					&& troopId != null && upgradeTargetId != null) {
					GotTroops.tryUpgradeTroopAtBlacksmith(context.player(), blacksmith, troopId, upgradeTargetId);
				}
			}));
		// Lockpicking result, lockpicking excuse and gate warning packets pass their fields
		// unchanged to the owning services.
		ServerPlayNetworking.registerGlobalReceiver(RequestLockpickingResultPayload.ID, (payload, context) ->
			context.server().execute(() -> GotLockpicking.handleResult(context.player(), payload.chestPos(), payload.success())));
		ServerPlayNetworking.registerGlobalReceiver(RequestLockpickingExcusePayload.ID, (payload, context) ->
			context.server().execute(() -> GotLockpicking.handleExcuse(context.player(), payload.ownerEntityId(), payload.optionId())));
		ServerPlayNetworking.registerGlobalReceiver(RequestGateWarningActionPayload.ID, (payload, context) ->
			context.server().execute(() -> GateWatcherGuardService.handleGateWarningAction(context.player(), payload.guardEntityId(), payload.actionId())));
	}
	/**
	 * Computes the map-teleport arrival point without scanning blocks. It falls back to
	 * method_8615() + 64 when the chunk generator isn't a MapChunkGenerator.
	 */
	private static class_2338 estimateInitialMapTeleportPos(class_3218 world, int x, int z) {
		int surfaceY = world.method_8615() + 64;
		// A MapChunkGenerator supplies its own surface estimate for the column, which replaces the
		// fallback.
		if (world.method_14178().method_12129() instanceof MapChunkGenerator mapGenerator) {
			surfaceY = mapGenerator.estimateMotionBlockingSurfaceY(x, z);
		}
		// Puts the player 4 above the surface and clamps the result between method_31607() + 2 and
		// method_31600() - 2. Example: a surface of 70 gives 74, unless 74 is above the upper
		// limit.
		int y = Math.max(world.method_31607() + 2, Math.min(surfaceY + 4, world.method_31600() - 2));
		return new class_2338(x, y, z);
	}

	/**
	 * Searches outward in square rings for a column with a safe standing spot. It tries the anchor
	 * column first, then rings of radius 1 up to maxRadius. Each ring has 8 * radius columns, so
	 * radius 8 covers 17x17 = 289 columns and radius 16 covers 33x33 = 1089.
	 */
	private static class_2338 findSafeTeleportPos(class_3218 world, class_2338 anchor, int maxRadius) {
		class_2338 direct = findSafeSurfacePosInColumn(world, anchor.method_10263(), anchor.method_10260());
		if (direct != null) {
			return direct;
		}

		// Each ring scans the north and south rows across the full width, then the west and east
		// columns excluding the corners. No column is visited twice.
		for (int radius = 1; radius <= maxRadius; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				class_2338 north = findSafeSurfacePosInColumn(world, anchor.method_10263() + dx, anchor.method_10260() - radius);
				if (north != null) {
					return north;
				}
				class_2338 south = findSafeSurfacePosInColumn(world, anchor.method_10263() + dx, anchor.method_10260() + radius);
				if (south != null) {
					return south;
				}
			}
			// dz runs from -radius+1 to radius-1 because the corners were already covered by the
			// north and south rows. At radius 1, only dz = 0 is checked.
			for (int dz = -radius + 1; dz <= radius - 1; dz++) {
				class_2338 west = findSafeSurfacePosInColumn(world, anchor.method_10263() - radius, anchor.method_10260() + dz);
				if (west != null) {
					return west;
				}
				class_2338 east = findSafeSurfacePosInColumn(world, anchor.method_10263() + radius, anchor.method_10260() + dz);
				if (east != null) {
					return east;
				}
			}
		}

		// Used when no ring column passes. It returns the anchor column at the method_8624 height,
		// but no lower than method_8615() + 1, without checking that the spot is safe.
		int fallbackY = Math.max(world.method_8615() + 1, world.method_8624(class_2902.class_2903.field_13203, anchor.method_10263(), anchor.method_10260()));
		return new class_2338(anchor.method_10263(), fallbackY, anchor.method_10260());
	}

	/**
	 * Returns the feet position above the highest acceptable ground block within 8 blocks below
	 * the method_8624 height, or null if none qualifies.
	 */
	@Nullable
	private static class_2338 findSafeSurfacePosInColumn(class_3218 world, int x, int z) {
		// Calls method_8497 with this column's chunk coordinates (x >> 4, z >> 4) before any
		// height or block lookup.
		world.method_8497(x >> 4, z >> 4);
		// topY is capped at method_31600() - 2, so feet at ground + 1 and head at ground + 2 stay
		// within that bound.
		int topY = Math.min(world.method_8624(class_2902.class_2903.field_13203, x, z), world.method_31600() - 2);
		int minGroundY = Math.max(world.method_31607(), topY - 8);
		// Scans downward from topY - 1. Example: topY 70 tries ground at 69, 68, down to 62. The
		// first block that passes both checks wins, so the highest valid spot is chosen.
		for (int groundY = topY - 1; groundY >= minGroundY; groundY--) {
			class_2338 groundPos = new class_2338(x, groundY, z);
			class_2338 feetPos = groundPos.method_10084();
			class_2338 headPos = feetPos.method_10084();
			class_2680 groundState = world.method_8320(groundPos);
			class_2680 feetState = world.method_8320(feetPos);
			class_2680 headState = world.method_8320(headPos);
			// The space check runs before the ground check. Columns without two blocks of
			// method_26215 space are skipped without inspecting the ground.
			if (!isSafeSpawnSpace(feetState, headState)) {
				continue;
			}
			if (!isSafeSpawnGround(world, groundPos, groundState)) {
				continue;
			}
			// Returns the block above the ground, so the caller adds 0.5 to x and z and uses this
			// y directly.
			return feetPos;
		}
		return null;
	}

	/**
	 * Both the feet and head block states must satisfy method_26215.
	 */
	private static boolean isSafeSpawnSpace(class_2680 feetState, class_2680 headState) {
		return feetState.method_26215() && headState.method_26215();
	}

	/**
	 * Ground must pass method_51366 and have an empty fluid state per method_15769. It must also
	 * not be any of the three listed class_2246 blocks.
	 */
	private static boolean isSafeSpawnGround(class_3218 world, class_2338 groundPos, class_2680 groundState) {
		if (!groundState.method_51366()) {
			return false;
		}
		if (!world.method_8316(groundPos).method_15769()) {
			return false;
		}
		return !groundState.method_27852(class_2246.field_10092)
			&& !groundState.method_27852(class_2246.field_17350)
			&& !groundState.method_27852(class_2246.field_23860);
	}

	/**
	 * Public sync used after cooldown changes. It sends the end time stored on the player, not a
	 * remaining duration.
	 */
	public static void syncFastTravelCooldown(class_3222 player) {
		ServerPlayNetworking.send(player, new FastTravelCooldownPayload(((PlayerCastleFastTravelCooldownHolder) player).got$getFastTravelCooldownEndsAtMs()));
	}

	/**
	 * Join-time variant. It sends through the PacketSender given by the join event rather than
	 * ServerPlayNetworking.send.
	 */
	private static void syncFastTravelCooldown(class_3222 player, PacketSender sender) {
		sender.sendPacket(new FastTravelCooldownPayload(((PlayerCastleFastTravelCooldownHolder) player).got$getFastTravelCooldownEndsAtMs()));
	}

	/**
	 * Advances each pending fast-travel request by at most one step per scan. The steps are: drop
	 * the request if the player is gone or it has timed out, wait for generation, preload one
	 * chunk, recheck the cooldown, then try to travel.
	 */
	private static void tickPendingFastTravelRequests(MinecraftServer server) {
		// Returns at once when nothing is pending, and on ticks where method_3780() isn't a
		// multiple of 2.
		if (PENDING_FAST_TRAVEL_REQUESTS.isEmpty() || server.method_3780() % PENDING_FAST_TRAVEL_SCAN_INTERVAL_TICKS != 0L) {
			return;
		}

		// Without the ICEANDFIRE world no request can finish, so all of them are discarded.
		class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
		if (world == null) {
			PENDING_FAST_TRAVEL_REQUESTS.clear();
			return;
		}

		// An explicit iterator lets entries be removed while scanning without a
		// ConcurrentModificationException.
		Iterator<Map.Entry<UUID, PendingFastTravelRequest>> iterator = PENDING_FAST_TRAVEL_REQUESTS.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingFastTravelRequest> entry = iterator.next();
			// Players are resolved from the UUID key on every scan. Disconnected players, or
			// players for whom method_31481() is true, lose their request without a message.
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			if (player == null || player.method_31481()) {
				iterator.remove();
				continue;
			}

			PendingFastTravelRequest request = entry.getValue();
			// Timeout is checked before readiness, so a destination that is still generating also
			// expires. Example: a request made at 1000 is dropped on the first scan after 1900.
			if (world.method_8510() - request.requestedAtTick() > PENDING_FAST_TRAVEL_REQUEST_TIMEOUT_TICKS) {
				String destinationName = request.castle()
					? GotCastles.resolveCastleLocationName(world, request.destinationId())
					: GotVillages.resolveVillageLocationName(world, request.destinationId());
				player.method_7353(
					class_2561.method_43470("Fast travel preparation timed out for " + destinationName + ".").method_27692(class_124.field_1061),
					true
				);
				iterator.remove();
				continue;
			}

			// While the destination isn't ready, priority generation is requested again on every
			// scan and the entry stays pending.
			if (!request.castle()) {
				if (!GotVillages.isVillageTravelReady(world, request.destinationId())) {
					GotVillages.requestPriorityVillageGeneration(world, request.destinationId());
					continue;
				}
			} else if (!GotCastles.isCastleTravelReady(world, request.destinationId())) {
				GotCastles.requestPriorityCastleGeneration(world, request.destinationId());
				continue;
			}

			// The returned record has the cursor advanced by one. setValue replaces the value in
			// place, which the iterator allows. With 9 chunks, at least 9 scans (18 ticks) pass
			// after readiness before travel.
			PendingFastTravelRequest warmedRequest = preloadFastTravelArea(world, request);
			if (warmedRequest.preloadCursor() < fastTravelPreloadChunkCount()) {
				entry.setValue(warmedRequest);
				continue;
			}

			// The cooldown is checked again at completion, because another fast travel may have
			// started one since the request was queued. In that case the request is dropped with a
			// sync.
			PlayerCastleFastTravelCooldownHolder cooldownHolder = (PlayerCastleFastTravelCooldownHolder) player;
			long nowMs = System.currentTimeMillis();
			if (cooldownHolder.got$hasFastTravelCooldown(nowMs)) {
				syncFastTravelCooldown(player);
				iterator.remove();
				continue;
			}

			// A request is removed only when travel succeeds. A false result keeps it pending
			// until a later scan succeeds or the timeout removes it.
			if (tryCompleteFastTravel(player, world, request.destinationId(), nowMs)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Performs the actual travel. It returns false on a null or blank input, or when the id
	 * matches neither a castle nor a generated village. Otherwise it places the player and sets
	 * the cooldown.
	 */
	private static boolean tryCompleteFastTravel(class_3222 player, class_3218 world, String destinationId, long nowMs) {
		if (player == null || world == null || destinationId == null || destinationId.isBlank()) {
			return false;
		}

		class_2338 travelPos;
		int searchRadius;
		// A castle with this id wins over a village with the same id.
		CastleInstance castle = GotCastles.getWorldState(world).get(destinationId);
		if (castle != null) {
			travelPos = castle.getBannerPos();
			// Castles search within 8 blocks of the banner. Villages use 16 below, around the
			// centre position.
			searchRadius = 8;
		} else {
			VillageInstance village = VillageWorldState.get(world).get(destinationId);
			if (village == null || !village.hasGeneratedStructures()) {
				return false;
			}
			travelPos = village.getCenterPos();
			searchRadius = 16;
		}

		// findSafeTeleportPos always returns a position, falling back to a height-map spot, so the
		// travel below proceeds even if no safe column is found.
		class_2338 arrivalPos = findSafeTeleportPos(world, travelPos, searchRadius);
		// Passes the block-centred arrival coordinates (+0.5 on x and z) to method_48105 and keeps
		// the player's current method_36454 and method_36455 values.
		player.method_48105(world, arrivalPos.method_10263() + 0.5D, arrivalPos.method_10264(), arrivalPos.method_10260() + 0.5D, Set.of(), player.method_36454(), player.method_36455());
		player.method_24830(true);
		player.method_18800(0.0D, 0.0D, 0.0D);
		((PlayerCastleFastTravelCooldownHolder) player).got$setFastTravelCooldownEndsAtMs(nowMs + FAST_TRAVEL_COOLDOWN_MS);
		// The cooldown end time, now nowMs + 120000, was just stored on the player. It is sent so
		// the client can show it.
		syncFastTravelCooldown(player);
		return true;
	}

	// Loads one chunk of the square around the destination per call, advancing the request's cursor.
	private static PendingFastTravelRequest preloadFastTravelArea(class_3218 world, PendingFastTravelRequest request) {
		// A missing destination returns the request unchanged, so the cursor stays put and the
		// request waits for the timeout.
		class_2338 anchor = fastTravelAnchor(world, request);
		if (anchor == null || request.preloadCursor() >= preloadChunkCount(FAST_TRAVEL_PRELOAD_RADIUS_CHUNKS)) {
			return request;
		}

		// side is 3 for radius 1. The cursor walks the square row by row.
		int side = FAST_TRAVEL_PRELOAD_RADIUS_CHUNKS * 2 + 1;
		int index = request.preloadCursor();
		// Converts the cursor to chunk offsets: x = index % side - r, z = index / side - r.
		// Example with side 3: index 0 gives (-1, -1), 4 gives (0, 0), 8 gives (1, 1).
		int offsetX = (index % side) - FAST_TRAVEL_PRELOAD_RADIUS_CHUNKS;
		int offsetZ = (index / side) - FAST_TRAVEL_PRELOAD_RADIUS_CHUNKS;
		// The offsets are added to the anchor's chunk coordinates (block >> 4).
		world.method_8497((anchor.method_10263() >> 4) + offsetX, (anchor.method_10260() >> 4) + offsetZ);
		// Records are immutable, so a new request is built that keeps the destination, kind and
		// start tick and advances only the cursor.
		return new PendingFastTravelRequest(request.destinationId(), request.castle(), request.requestedAtTick(), index + 1);
	}

	/**
	 * The number of preload steps a request needs before travel: 9 for the current radius.
	 */
	private static int fastTravelPreloadChunkCount() {
		return preloadChunkCount(FAST_TRAVEL_PRELOAD_RADIUS_CHUNKS);
	}

	/**
	 * Chunks in a square of the given radius: (2r + 1)^2. For example, r = 1 gives 9 and r = 2
	 * gives 25.
	 */
	private static int preloadChunkCount(int radiusChunks) {
		int side = radiusChunks * 2 + 1;
		return side * side;
	}

	/**
	 * Returns true only if method_8393 is true for every chunk in the (2r + 1) x (2r + 1) square
	 * around the anchor's chunk. It stops at the first one that fails.
	 */
	private static boolean isFastTravelAreaLoaded(class_3218 world, class_2338 anchor, int radiusChunks) {
		int centerChunkX = anchor.method_10263() >> 4;
		int centerChunkZ = anchor.method_10260() >> 4;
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
	 * The anchor depends on which kind of request it is. Castles use the banner position and
	 * villages use the centre position. It is null when the matching state has no entry for the
	 * id.
	 */
	@Nullable
	private static class_2338 fastTravelAnchor(class_3218 world, PendingFastTravelRequest request) {
		if (request.castle()) {
			CastleInstance castle = GotCastles.getWorldState(world).get(request.destinationId());
			return castle == null ? null : castle.getBannerPos();
		}
		VillageInstance village = VillageWorldState.get(world).get(request.destinationId());
		return village == null ? null : village.getCenterPos();
	}

	/**
	 * Immutable pending-request state. castle selects castle or village lookups, requestedAtTick
	 * feeds the timeout, and preloadCursor counts the chunks preloaded so far.
	 */
	private record PendingFastTravelRequest(String destinationId, boolean castle, long requestedAtTick, int preloadCursor) {
	}
}
