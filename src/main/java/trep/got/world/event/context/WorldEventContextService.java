/*
 * Builds a snapshot of a player's situation for world events: position on the world map, the
 * castle claim underfoot, nearness to roads and harbours, mode of travel, health and food, and
 * skill, reputation, quest and voyage progress. capture drives every step. The route context is
 * first built from the claim and the harbour network, then refined with a road distance taken from
 * the map pixel. Static caches are shared across calls: the road image loads once, the voyage
 * network is rebuilt when the harbour count changes, and nearest-harbour results are kept per
 * dimension and chunk and dropped on each rebuild.
 */
package trep.got.world.event.context;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import net.minecraft.class_1297;
import net.minecraft.class_1496;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleSubtype;
import trep.got.castle.CastleWorldState;
import trep.got.entity.AbstractTieredHorseEntity;
import trep.got.entity.ShipEntity;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationProfile;
import trep.got.quest.PlayerQuestHolder;
import trep.got.quest.PlayerQuestProfile;
import trep.got.quest.QuestInstance;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillAttributeType;
import trep.got.voyage.VoyageHarbourNode;
import trep.got.voyage.VoyageMapResources;
import trep.got.voyage.VoyageNetwork;
import trep.got.voyage.VoyageNetworkBuilder;
import trep.got.voyage.VoyageWorldState;
import trep.got.world.map.RoadMapHelper;

public final class WorldEventContextService {
	private static final String ROAD_MAP_PATH = "assets/agob/map_road.png";
	private static final int ROAD_COLOR = 0xC8B76C;
	/**
	 * Half-width of the square search window, so roads up to 4 pixels away on each axis are found.
	 */
	private static final int ROAD_SCAN_RADIUS_PIXELS = 4;
	/**
	 * Largest road distance in blocks still counted as on a road; with 32 blocks per pixel a
	 * diagonal neighbour at offset (1,1) gives 2 × 32 = 64 and qualifies.
	 */
	private static final int ROAD_BLOCK_THRESHOLD = 64;
	/**
	 * A harbour at or below this many blocks away counts as near.
	 */
	private static final int HARBOUR_NEAR_THRESHOLD_BLOCKS = 256;
	/**
	 * Castle ids that resolve to CAPITAL, unless the claim is a player settlement.
	 */
	private static final Set<String> CAPITAL_CASTLES = Set.of(
			"winterfell",
			"eyrie",
			"riverrun",
			"casterly_rock",
			"pyke",
			"highgarden",
			"storm_s_end",
			"sunspear",
			"king_s_landing"
	);

	/**
	 * Set by roadMap on first use and returned as is afterwards.
	 */
	private static BufferedImage roadMapImage;
	private static VoyageNetwork cachedVoyageNetwork;
	/**
	 * Harbour count of the last network build; -1 together with the null network forces a build on
	 * the first call.
	 */
	private static int cachedHarbourCount = -1;
	/**
	 * Per dimension, maps a packed chunk key to that chunk's nearest-harbour result; cleared
	 * whenever the voyage network is rebuilt.
	 */
	private static final Map<class_5321<class_1937>, Map<Long, CachedHarbourDistance>> HARBOUR_DISTANCE_CACHE = new HashMap<>();

	private WorldEventContextService() {
	}

	/**
	 * World and block position are read once and passed to each step; the claim is captured before
	 * the route because a harbour claim overrides the harbour lookup.
	 */
	public static WorldEventPlayerSnapshot capture(class_3222 player, MinecraftServer server, long worldTick) {
		class_3218 world = player.method_51469();
		class_2338 pos = player.method_24515();
		WorldEventMapContext map = captureMapContext(world, pos);
		WorldEventClaimContext claim = captureClaimContext(world, pos);
		WorldEventRouteContext route = captureRouteContext(world, pos, claim);
		WorldEventTravelContext travel = captureTravelContext(player);
		WorldEventVitalsContext vitals = new WorldEventVitalsContext(
				player.method_6032(),
				player.method_6063(),
				player.method_7344().method_7586(),
				player.method_7344().method_7589()
		);
		WorldEventProgressContext progress = captureProgressContext(player, world);
		// Uses the biome's registry key id, or minecraft:unknown when the biome entry has no key.
		String biomeId = world.method_23753(pos).method_40230()
				.map(key -> key.method_29177().toString())
				.orElse("minecraft:unknown");
		// The snapshot stores the refined route, whose road fields come from the map context.
		return new WorldEventPlayerSnapshot(player.method_5667(), player.method_7334().getName(), worldTick, biomeId, map, claim, refineRouteContext(route, map), travel, vitals, progress);
	}

	private static WorldEventMapContext captureMapContext(class_3218 world, class_2338 pos) {
		// For example, block x 0 maps to pixel 1500.
		int pixelX = worldToMapPixel(pos.method_10263());
		int pixelZ = worldToMapPixel(pos.method_10260());
		// 3000 pixels per axis cover blocks -48000 through 47999; block 48000 gives pixel 3000 and
		// falls outside.
		boolean insideKnownMap = pixelX >= 0 && pixelZ >= 0 && pixelX < 3000 && pixelZ < 3000;
		return new WorldEventMapContext(
				world.method_27983().method_29177().toString(),
				pos.method_10263(),
				pos.method_10264(),
				pos.method_10260(),
				pixelX,
				pixelZ,
				insideKnownMap
		);
	}

	private static WorldEventClaimContext captureClaimContext(class_3218 world, class_2338 pos) {
		// No claim at the position yields the shared NONE context.
		CastleInstance claim = CastleWorldState.get(world).findClaimAt(pos);
		if (claim == null) {
			return WorldEventClaimContext.NONE;
		}
		WorldEventClaimType claimType = resolveClaimType(claim);
		return new WorldEventClaimContext(
				true,
				claim.getId(),
				claim.getTitle().displayName(),
				claimType,
				claim.hasSubtype(CastleSubtype.HARBOUR)
		);
	}

	private static WorldEventRouteContext captureRouteContext(class_3218 world, class_2338 pos, WorldEventClaimContext claim) {
		VoyageNetwork voyageNetwork = getVoyageNetwork(world);
		CachedHarbourDistance cached = cachedNearestHarbour(world, pos, voyageNetwork);
		// Inside a harbour castle's claim, that castle is the nearest harbour at distance 0;
		// otherwise the chunk lookup is used, and with no harbours the id is empty and the
		// distance Integer.MAX_VALUE.
		String nearestHarbourId = claim.harbourCastle() ? claim.castleId() : cached == null ? "" : cached.harbourId();
		int harbourDistance = claim.harbourCastle() ? 0 : cached == null ? Integer.MAX_VALUE : cached.distanceBlocks();
		// Only the harbour fields are meaningful here; refineRouteContext sets the road fields.
		// seaRouteNode is true only when the chosen id is a node of the current network.
		return new WorldEventRouteContext(
				false,
				Integer.MAX_VALUE,
				harbourDistance <= HARBOUR_NEAR_THRESHOLD_BLOCKS,
				nearestHarbourId,
				harbourDistance,
				voyageNetwork.nodesById().containsKey(nearestHarbourId)
		);
	}

	private static WorldEventRouteContext refineRouteContext(WorldEventRouteContext base, WorldEventMapContext map) {
		// Positions outside the known map skip the image and count as Integer.MAX_VALUE from any
		// road.
		int roadDistance = map.insideKnownMap() ? distanceToRoadBlocks(map.mapPixelX(), map.mapPixelZ()) : Integer.MAX_VALUE;
		boolean onRoad = roadDistance <= ROAD_BLOCK_THRESHOLD;
		return new WorldEventRouteContext(
				onRoad,
				roadDistance,
				base.nearHarbour(),
				base.nearestHarbourId(),
				base.harbourDistanceBlocks(),
				base.seaRouteNode()
		);
	}

	/**
	 * Ships are checked first, then the tiered horse, then class_1496; any other vehicle, or none,
	 * counts as on foot.
	 */
	private static WorldEventTravelContext captureTravelContext(class_3222 player) {
		class_1297 vehicle = player.method_5854();
		if (vehicle instanceof ShipEntity ship) {
			// Voyage mode separates voyage vessels from ordinary ones; only ships record a vessel
			// variant id.
			return new WorldEventTravelContext(
					ship.isVoyageMode() ? "voyage_vessel" : "vessel",
					false,
					"",
					true,
					ship.getVesselVariant().id()
			);
		}
		if (vehicle instanceof AbstractTieredHorseEntity horse) {
			return new WorldEventTravelContext(
					"mounted",
					true,
					horse.method_5864().method_35050(),
					false,
					""
			);
		}
		if (vehicle instanceof class_1496 horse) {
			return new WorldEventTravelContext(
					"mounted",
					true,
					horse.method_5864().method_35050(),
					false,
					""
			);
		}
		return new WorldEventTravelContext("on_foot", false, "", false, "");
	}

	private static WorldEventProgressContext captureProgressContext(class_3222 player, class_3218 world) {
		PlayerSkillProfile skillProfile = ((PlayerSkillHolder) player).got$getSkillProfile();
		Map<String, Integer> skillPoints = new LinkedHashMap<>();
		// One entry per skill type in SkillAttributeType.ALL, keyed by its id.
		for (SkillAttributeType type : SkillAttributeType.ALL) {
			skillPoints.put(type.getId(), skillProfile.get(type).getPoints());
		}
		ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
		PlayerQuestProfile quests = ((PlayerQuestHolder) player).got$getQuestProfile();
		// Picks the earliest-accepted active lord letter delivery quest whose robber ambush has
		// not triggered; null when none qualifies.
		QuestInstance activeLordLetterQuest = quests.getActiveQuests().stream()
				.filter(quest -> "lord_letter_delivery".equals(quest.templateId()))
				.filter(quest -> !quests.hasRobberAmbushTriggered(quest.id()))
				.sorted(Comparator.comparingLong(QuestInstance::acceptedAtTick))
				.findFirst()
				.orElse(null);
		// The player counts as on a voyage while the voyage state holds a session under their
		// UUID.
		boolean onVoyage = VoyageWorldState.get(world).sessions().containsKey(player.method_5667());
		return new WorldEventProgressContext(
				skillPoints,
				reputation.getTitle().getId(),
				reputation.getExperience(),
				quests.activeQuestCount() > 0,
				quests.activeQuestCount(),
				onVoyage,
				activeLordLetterQuest == null ? "" : activeLordLetterQuest.id(),
				activeLordLetterQuest == null ? "" : activeLordLetterQuest.targetNpcName(),
				activeLordLetterQuest == null ? 0L : activeLordLetterQuest.acceptedAtTick(),
				activeLordLetterQuest != null && quests.hasRobberAmbushTriggered(activeLordLetterQuest.id())
		);
	}

	/**
	 * Order matters. A player-owned claim that is not natural is a player settlement even if its
	 * id is a capital. Capital ids come next, then a definition id containing lordship in any
	 * letter case. Anything else is a settlement.
	 */
	private static WorldEventClaimType resolveClaimType(CastleInstance claim) {
		if (claim.getOwnerPlayerUuid() != null && !claim.isNaturalClaim()) {
			return WorldEventClaimType.PLAYER_SETTLEMENT;
		}
		if (CAPITAL_CASTLES.contains(claim.getId())) {
			return WorldEventClaimType.CAPITAL;
		}
		String definitionId = claim.getDefinitionId().toLowerCase(Locale.ROOT);
		if (definitionId.contains("lordship")) {
			return WorldEventClaimType.LORDSHIP;
		}
		return WorldEventClaimType.SETTLEMENT;
	}

	// Each map pixel covers 32 blocks; the map origin lies 48000 blocks before world zero.
	private static int worldToMapPixel(int worldCoordinate) {
		// floorDiv rounds toward negative infinity, so block -48001 gives pixel -1 rather than 0.
		return Math.floorDiv(worldCoordinate + 48000, 32);
	}

	/**
	 * Returns the smallest Manhattan pixel distance to a road pixel in the 9 × 9 window, times 32
	 * blocks. The result is 0 when the centre pixel is road, and Integer.MAX_VALUE when the
	 * position is off the image or no road is in reach. Example: a nearest road at offset (2,1)
	 * gives 3 × 32 = 96, above the on-road threshold.
	 */
	private static int distanceToRoadBlocks(int pixelX, int pixelZ) {
		BufferedImage image = roadMap();
		// This bound comes from the image size, not from the 3000-pixel constant the caller
		// checked.
		if (pixelX < 0 || pixelZ < 0 || pixelX >= image.getWidth() || pixelZ >= image.getHeight()) {
			return Integer.MAX_VALUE;
		}
		if (isRoadPixel(image, pixelX, pixelZ)) {
			return 0;
		}
		int bestPixelDistance = Integer.MAX_VALUE;
		for (int offsetZ = -ROAD_SCAN_RADIUS_PIXELS; offsetZ <= ROAD_SCAN_RADIUS_PIXELS; offsetZ++) {
			for (int offsetX = -ROAD_SCAN_RADIUS_PIXELS; offsetX <= ROAD_SCAN_RADIUS_PIXELS; offsetX++) {
				int sampleX = pixelX + offsetX;
				int sampleZ = pixelZ + offsetZ;
				// Samples past the image edge are skipped, so near an edge the window covers fewer
				// pixels.
				if (sampleX < 0 || sampleZ < 0 || sampleX >= image.getWidth() || sampleZ >= image.getHeight()) {
					continue;
				}
				if (isRoadPixel(image, sampleX, sampleZ)) {
					bestPixelDistance = Math.min(bestPixelDistance, Math.abs(offsetX) + Math.abs(offsetZ));
				}
			}
		}
		// No road pixel anywhere in the window.
		if (bestPixelDistance == Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		return bestPixelDistance * 32;
	}

	private static boolean isRoadPixel(BufferedImage image, int pixelX, int pixelZ) {
		// Samples the pixel centre by adding 0.5 to each coordinate.
		return RoadMapHelper.isRoadAtPixelPosition(image,
				pixelX + 0.5D,
				pixelZ + 0.5D,
				ROAD_COLOR,
				0.24);
	}

	/**
	 * Throws IllegalStateException when the resource is absent or cannot be read, and that
	 * exception leaves capture.
	 */
	private static BufferedImage roadMap() {
		if (roadMapImage != null) {
			return roadMapImage;
		}
		try (InputStream stream = WorldEventContextService.class.getClassLoader().getResourceAsStream(ROAD_MAP_PATH)) {
			if (stream == null) {
				throw new IllegalStateException("Missing road map resource " + ROAD_MAP_PATH);
			}
			roadMapImage = ImageIO.read(stream);
			return roadMapImage;
		} catch (IOException e) {
			throw new IllegalStateException("Failed to load road map resource " + ROAD_MAP_PATH, e);
		}
	}

	/**
	 * Collects each harbour-subtype castle as a node at its banner's x and z on every call.
	 */
	private static VoyageNetwork getVoyageNetwork(class_3218 world) {
		List<VoyageHarbourNode> harbours = new ArrayList<>();
		for (CastleInstance castle : CastleWorldState.get(world).getAll()) {
			if (!castle.hasSubtype(CastleSubtype.HARBOUR)) {
				continue;
			}
			harbours.add(new VoyageHarbourNode(
					castle.getId(),
					castle.getTitle().displayName(),
					castle.getBannerPos().method_10263(),
					castle.getBannerPos().method_10260()
			));
		}
		// The cached network is reused while the number of harbours matches the last build.
		if (cachedVoyageNetwork != null && cachedHarbourCount == harbours.size()) {
			return cachedVoyageNetwork;
		}
		// Cleared first because cached nearest-harbour results name nodes of the old network.
		HARBOUR_DISTANCE_CACHE.clear();
		cachedHarbourCount = harbours.size();
		cachedVoyageNetwork = VoyageNetworkBuilder.build(
				VoyageMapResources.worldMapImage(),
				VoyageMapResources.waterMapColors(),
				harbours
		);
		return cachedVoyageNetwork;
	}

	// Nearest-harbour lookups are cached per chunk and dimension.
	private static CachedHarbourDistance cachedNearestHarbour(class_3218 world, class_2338 pos, VoyageNetwork voyageNetwork) {
		// Packs chunk coordinates (block x and z shifted right by 4), so every position in a 16 ×
		// 16 column shares the result computed for the first position queried there.
		long chunkKey = class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4);
		Map<Long, CachedHarbourDistance> worldCache = HARBOUR_DISTANCE_CACHE.computeIfAbsent(world.method_27983(), ignored -> new HashMap<>());
		CachedHarbourDistance cached = worldCache.get(chunkKey);
		if (cached != null) {
			return cached;
		}
		VoyageHarbourNode nearestHarbour = null;
		double nearestHarbourSquaredDistance = Double.POSITIVE_INFINITY;
		for (VoyageHarbourNode node : voyageNetwork.nodesById().values()) {
			// Squared distances are compared, so only the winner's distance is square-rooted.
			double squaredDistance = node.worldPos().method_40081(pos.method_10263(), pos.method_10264(), pos.method_10260());
			if (squaredDistance < nearestHarbourSquaredDistance) {
				nearestHarbourSquaredDistance = squaredDistance;
				nearestHarbour = node;
			}
		}
		// With no nodes the result is an empty id and Integer.MAX_VALUE; otherwise the distance is
		// truncated to whole blocks, e.g. squared distance 1000 gives 31.
		CachedHarbourDistance resolved = nearestHarbour == null
				? new CachedHarbourDistance("", Integer.MAX_VALUE)
				: new CachedHarbourDistance(nearestHarbour.id(), (int) Math.sqrt(nearestHarbourSquaredDistance));
		worldCache.put(chunkKey, resolved);
		return resolved;
	}

	/**
	 * Nearest harbour id and distance in blocks for one chunk.
	 */
	private record CachedHarbourDistance(
			String harbourId,
			int distanceBlocks
	) {
	}
}
