package trep.got.registry;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1496;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2185;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_2383;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3917;
import net.minecraft.class_5819;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import trep.got.GotMod;
import trep.got.advancement.ModAdvancementService;
import trep.got.block.GateMechanismBlock;
import trep.got.castle.CastleDefinition;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleInvasionMode;
import trep.got.castle.CastleNpcProfile;
import trep.got.castle.CastlePlacementPlan;
import trep.got.castle.CastlePlacementPlanner;
import trep.got.castle.CastlePlacementRules;
import trep.got.castle.CastleRaidState;
import trep.got.castle.CastleRecaptureStage;
import trep.got.castle.CastleRecaptureState;
import trep.got.castle.CastleStorageInventory;
import trep.got.castle.CastleSubtype;
import trep.got.castle.CastleTemplateResolver;
import trep.got.castle.CastleTier;
import trep.got.castle.CastleTitle;
import trep.got.castle.CastleWorldState;
import trep.got.castle.CityStructureClaim;
import trep.got.castle.HouseLordWorldState;
import trep.got.castle.KingdomAiInvasionWorldState;
import trep.got.castle.KingdomLeaderWorldState;
import trep.got.castle.PendingCastleGeneration;
import trep.got.castle.PendingCastleGenerationStage;
import trep.got.castle.PendingCastleOwnershipWorldState;
import trep.got.castle.PlayerCastleTravelHolder;
import trep.got.castle.PlayerSettlementTier;
import trep.got.castle.SettlerProfession;
import trep.got.castle.SettlerProfile;
import trep.got.castle.SettlerSkillTier;
import trep.got.castle.WallGateClaim;
import trep.got.castle.city.CastleCityTierPlan;
import trep.got.castle.city.CastleCityTierRegistry;
import trep.got.castle.city.CastleKingdomCityPlanRegistry;
import trep.got.castle.city.CastleStructureResidentPlan;
import trep.got.castle.city.CastleWallStructurePlan;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.NpcAppearanceProfile;
import trep.got.character.NpcAttributeProfile;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.day.DailyTaskRegistry;
import trep.got.economy.GotEconomy;
import trep.got.entity.AbstractDynastyNpcEntity;
import trep.got.entity.AbstractKingdomCaptainNpcEntity;
import trep.got.entity.AbstractKingdomCartRiderNpcEntity;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.AbstractTourneyNpcEntity;
import trep.got.entity.CartEntity;
import trep.got.entity.KingdomNpcRole;
import trep.got.entity.PartyTroopEntity;
import trep.got.entity.SettlerNpcEntity;
import trep.got.entity.ShipEntity;
import trep.got.entity.TwoHorseCartEntity;
import trep.got.entity.VesselVariant;
import trep.got.family.DynastyNpcWorldState;
import trep.got.house.HouseLineageService;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseService;
import trep.got.house.PlayerHouseWorldState;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.PlayerKingdomDefinition;
import trep.got.kingdom.PlayerKingdomWorldState;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.Religion;
import trep.got.kingdom.ReputationExperienceService;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.CastleInvasionStatePayload;
import trep.got.network.CastleMapPayload;
import trep.got.network.ClaimOutlinePayload;
import trep.got.network.OpenCastleScreenPayload;
import trep.got.network.VoyageStatePayload;
import trep.got.quest.PledgeQuestService;
import trep.got.quest.ShipmentQuestLogic;
import trep.got.registry.castle.overlay.CastleOverlayDataLoader;
import trep.got.registry.castle.overlay.CastlePresetMetadata;
import trep.got.registry.castle.overlay.OverlayCastleSite;
import trep.got.registry.castle.overlay.OverlayPresetReferences;
import trep.got.relations.KingdomWarService;
import trep.got.religion.ReligionSelectionOption;
import trep.got.settlement.SettlerProfessionProductionRegistry;
import trep.got.travel.LandTravelRouteHelper;
import trep.got.troop.GotTroops;
import trep.got.voyage.VoyageHarbourNode;
import trep.got.voyage.VoyageLane;
import trep.got.voyage.VoyageMapResources;
import trep.got.voyage.VoyageNetwork;
import trep.got.voyage.VoyageNetworkBuilder;
import trep.got.voyage.VoyagePath;
import trep.got.voyage.VoyageWorldState;
import trep.got.world.dimension.GotDimensionKeys;
import trep.got.world.structure.cache.CastlePlanCache;
import trep.got.world.structure.castle.CastleWorldgenPlan;
import trep.got.world.structure.castle.CastleWorldgenStructurePlan;
import trep.got.world.structure.castle.DynamicCastleCoreApplier;
import trep.got.world.structure.castle.DynamicCastleCoreWorldgenPlan;
import trep.got.world.structure.castle.DynamicCastleWorldgenFootprint;
import trep.got.world.WeirwoodTreeWorldState;

/**
 * Static hub of the castle system in the ICEANDFIRE dimension: overlay sites and their presets,
 * castle claims and their people, player settlements, invasions and recaptures, the kingdom AI
 * war parties, house lords, voyages and land travel, tourneys and title duels. All state lives in
 * world states or in static maps touched from server tick and event callbacks, so every method
 * assumes it runs on the server thread unless it says otherwise.
 */
public final class GotCastles {
    /**
     * Castle metadata bundled with the mod: a definitions file listing the overlay presets, one
     * preset file per castle, and two overlay images whose marker blobs give the castle sites.
     * Wooden markers become settlements, stone markers lordships.
     */
    private static final String CASTLE_DEFINITIONS_PATH = "data/agob/castles/castle_definitions.json";
    /**
     * Each preset is read from this folder by the castle ids listed in the definitions file.
     */
    private static final String CASTLE_PRESETS_ROOT = "data/agob/castles/presets/";
    private static final String WOODEN_CASTLE_OVERLAY_PATH = "assets/agob/castles/overlay_wooden.png";
    private static final String STONE_CASTLE_OVERLAY_PATH = "assets/agob/castles/overlay_stone.png";
    private static final int WOODEN_CASTLE_COLOR = 0xFF0000;
    private static final int STONE_CASTLE_COLOR = 0x0000FF;
    private static final String WORLD_MAP_PATH = "assets/agob/map.png";
    private static final String DIMENSION_PATH = "data/agob/dimension/iceandfire.json";
    /**
     * The tier the planner uses for sites taken from the wooden overlay.
     */
    private static final String SETTLEMENT_DEFINITION_ID = "settlement";
    /**
     * Stone sites plan as lordships; resolveCastleTier also checks for this id.
     */
    private static final String LORDSHIP_DEFINITION_ID = "lordship";
    /**
     * Marks a castle as a player settlement in isPlayerSettlement, and starts every settlement's
     * generated id.
     */
    private static final String PLAYER_CLAIM_DEFINITION_ID = "player_claim";

    /**
     * A radius of 2 chunks is a 5 by 5 chunk square around the tent. It is also the buffer kept
     * from castles and villages, and the base of an upgraded settlement's radius.
     */
    private static final int PLAYER_SETTLEMENT_CLAIM_RADIUS_CHUNKS = 2;
    /**
     * A site farther than this from every player is not generated unless it has priority; compared
     * squared, so against 65536.
     */
    private static final int CASTLE_GENERATION_ACTIVE_RADIUS_BLOCKS = 256;
    /**
     * 40 ticks is two seconds between normal generation scans.
     */
    private static final long CASTLE_GENERATION_SCAN_INTERVAL_TICKS = 40L;
    /**
     * While any priority castle is queued, the scan runs every half second instead.
     */
    private static final long PRIORITY_CASTLE_GENERATION_SCAN_INTERVAL_TICKS = 10L;
    /**
     * 200 ticks, ten seconds, between population and heart tree passes.
     */
    private static final long CASTLE_POPULATION_INTERVAL_TICKS = 200L;
    /**
     * Two seconds between discovery checks.
     */
    private static final long CASTLE_DISCOVERY_INTERVAL_TICKS = 40L;
    /**
     * How many townsfolk one civilian city structure counts towards the castle's target.
     */
    private static final int CIVILIANS_PER_STRUCTURE = 1;
    /**
     * The most townsfolk a castle keeps, whatever its tier.
     */
    private static final int MAX_CASTLE_CIVILIANS = 8;
    private static final int ANNOUNCEMENT_GOLD = 0xFFF4E6C2;
    private static final int ANNOUNCEMENT_GREEN = 0xFF5FD36D;
    private static final int ANNOUNCEMENT_RED = 0xFFE05A5A;

    /**
     * 20 × 60 × 10 = 12000 ticks, ten minutes.
     */
    private static final long PLAYER_INVASION_DURATION_TICKS = 20L * 60L * 10L;
    /**
     * 24000 ticks, twenty minutes, before the castle may be attacked again.
     */
    private static final long CASTLE_ATTACK_COOLDOWN_TICKS = 20L * 60L * 20L;
    /**
     * The recapture code reads both spawn ranges through the accessors further down.
     */
    private static final double RECAPTURE_ATTACKER_MIN_SPAWN_RANGE = 48.0D;
    private static final double RECAPTURE_ATTACKER_MAX_SPAWN_RANGE = 72.0D;
    /**
     * Each battle step adds 20 work, so a gate falls after ten steps at the same gate.
     */
    private static final int GATE_BREACH_WORK = 200;
    /**
     * Troops look for castle defenders within 64 blocks of themselves.
     */
    private static final double BATTLE_SEARCH_RADIUS = 64.0D;

    /**
     * 1200 ticks, one minute, between a party's arrival and its battle or roll.
     */
    private static final long AI_INVASION_WARMUP_TICKS = 1200L;
    /**
     * 0.5 blocks per tick is 10 blocks a second; it turns the march distance into a march time.
     */
    private static final double AI_PARTY_BLOCKS_PER_TICK = 0.5D;
    /**
     * The marching castle and its lord each wait three tracked days before the next march.
     */
    private static final long AI_INVASION_COOLDOWN_DAYS = 3L;
    /**
     * A battle is fought live only when a player is within 160 blocks of the target's banner.
     */
    private static final double AI_LIVE_BATTLE_PLAYER_RADIUS = 160.0D;

    private static final long VOYAGE_CHECKPOINT_INTERVAL_TICKS = 200L;
    private static final double VOYAGE_CHECKPOINT_DISTANCE_BLOCKS = 32.0D;
    /**
     * A journey's ship, cart or horse may be missing for 200 ticks, ten seconds, before the
     * journey is ended.
     */
    private static final long TRAVEL_MISSING_ENTITY_GRACE_TICKS = 200L;
    /**
     * A waypoint counts as reached within 8 blocks, compared squared.
     */
    private static final double VOYAGE_WAYPOINT_REACHED_BLOCKS = 8.0D;
    /**
     * Land routes are cut into straight legs of at most 24 blocks.
     */
    private static final int LAND_TRAVEL_NODE_SPACING_BLOCKS = 24;
    /**
     * Multiplied by 15 where it is used, so a land route is rebuilt every 600 ticks, thirty
     * seconds.
     */
    private static final long LAND_TRAVEL_REPATH_TICKS = 40L;

    /**
     * 3600 ticks, three minutes.
     */
    private static final long TOURNEY_DURATION_TICKS = 20L * 60L * 3L;
    /**
     * 2400 ticks, two minutes.
     */
    private static final long TITLE_CHALLENGE_DURATION_TICKS = 20L * 60L * 2L;
    /**
     * 12000 ticks, ten minutes, between duels of one player against one castle's lord.
     */
    private static final long TITLE_CHALLENGE_COOLDOWN_TICKS = 20L * 60L * 10L;
    /**
     * 24000 ticks, one Minecraft day.
     */
    private static final long WEIRWOOD_BLEED_INTERVAL_TICKS = 24000L;

    /**
     * Neither definition has a template or structures; each only hands the placement planner a
     * tier and the default rules.
     */
    private static final CastleDefinition SETTLEMENT_DEFINITION = new CastleDefinition(
            SETTLEMENT_DEFINITION_ID, "Settlement", CastleTier.SETTLEMENT, null,
            List.of(), Set.of(), Set.of(), CastlePlacementRules.defaultRules());
    private static final CastleDefinition LORDSHIP_DEFINITION = new CastleDefinition(
            LORDSHIP_DEFINITION_ID, "Lordship", CastleTier.LORDSHIP, null,
            List.of(), Set.of(), Set.of(), CastlePlacementRules.defaultRules());

    /**
     * Settler rules per settlement tier and level, the same numbers the castle screen shows:
     * the rule at level N says what advancing from N needs.
     */
    private static final Map<PlayerSettlementTier, List<SettlerLevelRule>> SETTLER_LEVEL_RULES = Map.of(
            PlayerSettlementTier.PLAYER_SETTLEMENT, List.of(
                    new SettlerLevelRule(1, 1, 6, 1, 0, 0, 0, null),
                    new SettlerLevelRule(1, 2, 6, 2, 0, 0, 0, null),
                    new SettlerLevelRule(1, 2, 6, 3, 0, 0, 0, null),
                    new SettlerLevelRule(1, 2, 6, 5, 1, 1, 1, null),
                    new SettlerLevelRule(1, 2, 6, 6, 2, 2, 2, PlayerSettlementTier.SETTLEMENT)),
            PlayerSettlementTier.SETTLEMENT, List.of(
                    new SettlerLevelRule(1, 2, 16, 8, 0, 0, 0, null),
                    new SettlerLevelRule(1, 2, 16, 10, 0, 0, 0, null),
                    new SettlerLevelRule(1, 3, 16, 12, 0, 0, 0, null),
                    new SettlerLevelRule(1, 3, 16, 14, 2, 2, 2, null),
                    new SettlerLevelRule(1, 3, 16, 16, 3, 3, 3, PlayerSettlementTier.LORDSHIP)),
            PlayerSettlementTier.LORDSHIP, List.of(
                    new SettlerLevelRule(2, 3, 26, 18, 0, 0, 0, null),
                    new SettlerLevelRule(2, 3, 26, 20, 0, 0, 0, null),
                    new SettlerLevelRule(2, 3, 26, 22, 0, 0, 0, null),
                    new SettlerLevelRule(2, 4, 26, 24, 3, 3, 3, null),
                    new SettlerLevelRule(2, 4, 26, 26, 4, 4, 4, PlayerSettlementTier.CAPITAL)),
            PlayerSettlementTier.CAPITAL, List.of(
                    new SettlerLevelRule(2, 4, 36, 28, 0, 0, 0, null),
                    new SettlerLevelRule(2, 4, 36, 30, 0, 0, 0, null),
                    new SettlerLevelRule(2, 4, 36, 32, 0, 0, 0, null),
                    new SettlerLevelRule(3, 4, 36, 34, 4, 4, 4, null),
                    new SettlerLevelRule(3, 4, 36, 36, 5, 5, 5, null))
    );

    /** Keyed by the leading player, so a player leads at most one castle invasion. */
    private static final Map<UUID, ActiveCastleInvasion> ACTIVE_CASTLE_INVASIONS = new LinkedHashMap<>();
    /** Boss bars of kingdom AI invasions, keyed by target castle. */
    private static final Map<String, ActiveKingdomAiInvasion> ACTIVE_KINGDOM_AI_INVASIONS = new LinkedHashMap<>();
    /** Gate work of attackers breaking a closed castle gate, keyed by attacker. */
    private static final Map<UUID, GateBreachProgress> ACTIVE_GATE_BREACHES = new LinkedHashMap<>();
    /** Castles whose gates are held open and locked while a battle runs. */
    private static final Set<String> INVASION_LOCKED_CASTLES = new LinkedHashSet<>();
    /**
     * Keyed by player, so a player has at most one voyage; handleVoyageRequest also refuses while
     * a land journey runs.
     */
    private static final Map<UUID, ActiveVoyageSession> ACTIVE_VOYAGES = new LinkedHashMap<>();
    private static final Map<UUID, ActiveLandTravelSession> ACTIVE_LAND_TRAVELS = new LinkedHashMap<>();
    /**
     * One tourney per player at a time; isPlayerBusy checks this map.
     */
    private static final Map<UUID, ActiveTourneyChallenge> ACTIVE_TOURNEYS = new LinkedHashMap<>();
    private static final Map<UUID, ActiveTitleChallenge> ACTIVE_TITLE_CHALLENGES = new LinkedHashMap<>();
    /** Castle id to the tick until which the pair "player|castle" may not duel again. */
    private static final Map<String, Long> TITLE_CHALLENGE_COOLDOWNS = new LinkedHashMap<>();
    /** "castleId|day" to the players that fought in that day's tourney. */
    private static final Map<String, Set<UUID>> TOURNEY_ATTENDANCE = new LinkedHashMap<>();
    /**
     * Arenas found per castle, each entry kept for 1200 ticks.
     */
    private static final Map<String, ArenaBoundaryCache> ARENA_BOUNDARIES = new LinkedHashMap<>();
    /**
     * Kept in request order; an id is removed once its castle is ready or rejected.
     */
    private static final LinkedHashSet<String> PRIORITY_CASTLE_GENERATION_IDS = new LinkedHashSet<>();
    /**
     * Holds only chunks this class forced, so it never unforces a chunk that something else
     * forced.
     */
    private static final Set<Long> FORCED_CASTLE_GENERATION_CHUNKS = new LinkedHashSet<>();
    /**
     * Origins of castleless kingdoms, built once per kingdom for each server run.
     */
    private static final Map<String, StrategicCastleSnapshot> CASTLELESS_ORIGINS = new LinkedHashMap<>();

    /**
     * Loaded once in initialize and then only read, also from worldgen threads and the client.
     */
    private static List<OverlayCastleSite> overlaySites = List.of();
    private static Map<String, OverlayCastleSite> overlaySitesById = Map.of();
    private static Map<String, CastlePresetMetadata> presetMetadata = Map.of();
    /**
     * Saved journeys are restored on the first tick after startup; the flag is reset when the
     * server stops.
     */
    private static boolean travelSessionsRestored;
    /**
     * Loaded lazily under ensureWorldMapLoaded's lock; null until then.
     */
    private static BufferedImage worldMapImage;
    private static Set<Integer> knownMapBiomeColors = Set.of();
    private static Set<Integer> waterMapColors = Set.of();

    private GotCastles() {
    }

    /**
     * Fields in order are opponents, health, movement speed, gold ingots and experience for a win.
     * EASY is one opponent with 20 health for 1 ingot and 25 experience; HARD is three opponents
     * with 32 health for 4 ingots and 100 experience.
     */
    public enum TourneyDifficulty {
        EASY(1, 20.0D, 0.25D, 1, 25),
        MEDIUM(2, 26.0D, 0.27D, 2, 50),
        HARD(3, 32.0D, 0.29D, 4, 100);

        private final int opponents;
        private final double health;
        private final double movementSpeed;
        private final int goldIngotReward;
        private final int experienceReward;

        TourneyDifficulty(int opponents, double health, double movementSpeed, int goldIngotReward, int experienceReward) {
            this.opponents = opponents;
            this.health = health;
            this.movementSpeed = movementSpeed;
            this.goldIngotReward = goldIngotReward;
            this.experienceReward = experienceReward;
        }
    }

    /** Whether the arena master offers a tourney to the player, and whether they already fought today. */
    public record TourneyAvailability(boolean available, boolean attended) {
    }

    /** Whether the lord accepts a title duel now, or how long until he does. */
    public record TitleChallengeAvailability(boolean available, int cooldownSeconds) {
    }

    /** A castle seen by the kingdom AI war planner; castleless origins use a virtual id. */
    public record StrategicCastleSnapshot(
            String castleId,
            String kingdomId,
            class_2338 bannerPos,
            String lordName,
            @Nullable UUID ownerPlayerUuid,
            CastleTier tier,
            boolean harbourCastle
    ) {
    }

    /** A castle a village is planned around, generated or still only an overlay site. */
    public record VillageAnchorTarget(String castleId, String castleName, String kingdomId, int worldX, int worldZ, boolean generated) {
    }

    /**
     * What disbanding a house did: castles handed to another house of the kingdom, castles given
     * back to their preset owners, and whether no house was left to take them.
     */
    public record HouseDisbandResult(int reassignedCastles, int unclaimedCastles, boolean noReplacementHouse) {
    }

    // ---------------------------------------------------------------------------------------------
    // State, names and metadata
    // ---------------------------------------------------------------------------------------------

    public static void initialize() {
        // Overlay data is loaded first, so the map and claim payloads sent on join already list
        // every site.
        loadOverlayData();
        ServerWorldEvents.LOAD.register((server, world) -> {
            // The era is settled before any chunk of the map is generated, so castles of a new
            // world get durable layout pins from the first chunk on.
            if (world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
                getWorldState(world).initializeLayoutPinEra(true);
            }
        });
        // The whole castle system is driven from this one end-of-tick callback.
        ServerTickEvents.END_SERVER_TICK.register(GotCastles::tickServer);
        // Static maps outlive a server; clearing them keeps a world opened later in the same game
        // from inheriting its invasions or journeys.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> clearRuntimeState());
        // Every kingdom NPC death passes through here; onCastleNpcDeath ignores NPCs that belong
        // to no castle.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (entity.method_37908() instanceof class_3218 world && entity instanceof AbstractKingdomNpcEntity npc) {
                onCastleNpcDeath(world, npc);
            }
        });
        // A joining player gets the map, the claim outlines and their invasion state at once.
        // Without the map dimension nothing is sent.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
            if (world != null) {
                sender.sendPacket(buildCastleMapPayload(world, handler.field_14140));
                sender.sendPacket(buildClaimOutlinePayload(world));
                sender.sendPacket(buildInvasionStatePayload(handler.field_14140.method_5667()));
            }
        });
        // Leaving ends the player's battles: the recapture code handles its side, a led invasion
        // fails, and a tourney or duel ends unwon.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
            UUID playerUuid = handler.field_14140.method_5667();
            if (world != null) {
                GotCastleRecaptures.handleDisconnect(world, playerUuid, false);
                ActiveCastleInvasion invasion = ACTIVE_CASTLE_INVASIONS.get(playerUuid);
                if (invasion != null) {
                    finishPlayerInvasion(world, invasion, false, null);
                }
                endTourney(world, playerUuid, false, null);
                endTitleChallenge(world, playerUuid, false, null);
            }
        });
        // A respawned player object needs the map and claims again; they are sent only on a
        // respawn into the map dimension.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            if (newPlayer.method_37908() instanceof class_3218 world && world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
                ServerPlayNetworking.send(newPlayer, buildCastleMapPayload(world, newPlayer));
                ServerPlayNetworking.send(newPlayer, buildClaimOutlinePayload(world));
            }
        });
        // Both daily tasks check the dimension themselves.
        DailyTaskRegistry.register(class_2960.method_60655("agob", "castle_settlers"), (world, context) -> runDailySettlementTask(world));
        DailyTaskRegistry.register(class_2960.method_60655("agob", "kingdom_ai_war_parties"), (world, context) -> runDailyWarPartyTask(world));
    }

    public static CastleWorldState getWorldState(class_3218 world) {
        return CastleWorldState.get(world);
    }

    /**
     * The castle's title name wins, then its preset name; a castle with neither shows its id in
     * words.
     */
    public static String displayNameForCastle(CastleInstance castle) {
        // A null castle gives blank, never null.
        if (castle == null) {
            return "";
        }
        if (castle.getTitle() != null && !castle.getTitle().displayName().isBlank()) {
            return castle.getTitle().displayName();
        }
        CastlePresetMetadata metadata = getPresetMetadata(castle.getId());
        if (metadata != null && !metadata.name().isBlank()) {
            return metadata.name();
        }
        // "old_keep" reads "Old Keep".
        return humanizeId(castle.getId());
    }

    /**
     * Works for castles not generated yet too, through the overlay preset of the id.
     */
    public static String resolveCastleLocationName(class_3218 world, String castleId) {
        if (castleId == null || castleId.isBlank()) {
            return "";
        }
        // A null world skips straight to the overlay lookup.
        CastleInstance castle = world == null ? null : getWorldState(world).get(castleId);
        if (castle != null) {
            return displayNameForCastle(castle);
        }
        // An id that is neither generated nor on the overlay still reads as words.
        OverlayCastleSite site = overlaySitesById.get(castleId);
        return site != null ? resolvePendingCastleDisplayName(site) : humanizeId(castleId);
    }

    public static String resolvePendingCastleDisplayName(OverlayCastleSite site) {
        if (site == null) {
            return "";
        }
        CastlePresetMetadata metadata = getPresetMetadata(site.castleId());
        return metadata != null && !metadata.name().isBlank() ? metadata.name() : humanizeId(site.castleId());
    }

    /**
     * The stored lord name wins; a player-held castle without one names its owner.
     */
    public static String resolveLordName(class_3218 world, CastleInstance castle) {
        // A null castle gives blank, not "the Lord of".
        if (castle == null) {
            return "";
        }
        if (!castle.getLordName().isBlank()) {
            return castle.getLordName();
        }
        // An owner's name is found only while the owner is online.
        if (world != null && castle.getOwnerPlayerUuid() != null) {
            class_3222 owner = world.method_8503().method_3760().method_14602(castle.getOwnerPlayerUuid());
            if (owner != null) {
                return owner.method_5477().getString();
            }
        }
        // Used for AI castles left without a lord, and for player castles whose owner is offline.
        return "the Lord of " + displayNameForCastle(castle);
    }

    /**
     * The castle the named lord holds for the house, else the house's first castle, else
     * "Unlanded".
     */
    public static String resolveHouseLordLocationName(class_3218 world, String kingdomId, String houseId, String lordName) {
        if (world == null) {
            return "";
        }
        CastleInstance houseSeat = null;
        // The order of getAll decides which castle counts as the seat when no lord name matches.
        for (CastleInstance castle : getWorldState(world).getAll()) {
            if (houseId == null || !houseId.equals(castle.getOwnerHouseId())) {
                continue;
            }
            if (lordName != null && !lordName.isBlank() && lordName.equals(castle.getLordName())) {
                return displayNameForCastle(castle);
            }
            // The seat must also belong to the given kingdom, compared in canonical form.
            if (houseSeat == null && canonicalKingdomId(kingdomId).equals(canonicalKingdomId(castle.getOwnerKingdomId()))) {
                houseSeat = castle;
            }
        }
        return houseSeat != null ? displayNameForCastle(houseSeat) : "Unlanded";
    }

    /**
     * Dynamic kingdoms map to the kingdom whose culture they follow; blank gives "", and an id that
     * does not parse comes back trimmed.
     */
    public static String canonicalKingdomId(String kingdomId) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return "";
        }
        // Trimmed first, so " a:b " and "a:b" map to the same id.
        class_2960 id = class_2960.method_12829(kingdomId.trim());
        // Text that is not a valid id is kept as it is, so comparisons still work on it.
        if (id == null) {
            return kingdomId.trim();
        }
        // A kingdom with no culture parent keeps its own id, in parsed form.
        class_2960 cultureKingdomId = GotKingdoms.cultureKingdomId(id);
        return cultureKingdomId == null ? id.toString() : cultureKingdomId.toString();
    }

    /**
     * The religion option of the kingdom's faith, or the faith's own id when no option carries it.
     */
    public static String defaultReligionIdForKingdom(String kingdomId) {
        Kingdom kingdom = resolveKingdom(kingdomId);
        if (kingdom == null || kingdom.getReligion() == null) {
            return "";
        }
        // The first option with that religion wins.
        for (ReligionSelectionOption option : GotReligionOptions.getAll()) {
            if (option.religion() == kingdom.getReligion()) {
                return option.id();
            }
        }
        // Blank for an unknown kingdom or one without a faith.
        return kingdom.getReligion().getId();
    }

    public static String resolveHouseIdForCastle(CastleInstance castle) {
        if (castle == null) {
            return "";
        }
        CastlePresetMetadata metadata = getPresetMetadata(castle.getId());
        // An owner house stored on the castle always wins over its preset house.
        return resolveOwnedHouseId(castle.getOwnerHouseId(), castle.getOwnerKingdomId(), metadata != null ? metadata.houseId() : "");
    }

    /**
     * First non-blank of the given house, the preset house and the kingdom's primary house.
     */
    public static String resolveOwnedHouseId(String houseId, String kingdomId, String presetHouseId) {
        if (houseId != null && !houseId.isBlank()) {
            return houseId;
        }
        if (presetHouseId != null && !presetHouseId.isBlank()) {
            return presetHouseId;
        }
        // An unparsable kingdom gives blank rather than a house.
        class_2960 parsed = kingdomId == null ? null : class_2960.method_12829(kingdomId);
        return parsed == null ? "" : GotCharacterOptions.getPrimaryHouseId(parsed);
    }

    public static CastleTier resolveCastleTier(class_3218 world, String castleId) {
        // A generated castle's stored tier wins over the preset and the site.
        CastleInstance castle = world == null || castleId == null ? null : getWorldState(world).get(castleId);
        if (castle != null) {
            return castle.getTier();
        }
        OverlayCastleSite site = castleId == null ? null : overlaySitesById.get(castleId);
        // Sites from the stone overlay plan as lordships and all others as settlements; a preset
        // tier still overrides either.
        CastleTier siteTier = site != null && LORDSHIP_DEFINITION_ID.equals(site.definitionId()) ? CastleTier.LORDSHIP : CastleTier.SETTLEMENT;
        return resolveEffectiveCastleTierForWorldgen(castleId == null ? null : getPresetMetadata(castleId), siteTier);
    }

    public static int guardCountFor(CastleTier tier) {
        // Null counts as a settlement, so 3 guards.
        return switch (tier == null ? CastleTier.SETTLEMENT : tier) {
            case SETTLEMENT -> 3;
            case LORDSHIP -> 5;
            case CAPITAL -> 8;
        };
    }

    /**
     * Rounded up to whole seconds, e.g. 1210 ticks read "1m 1s".
     */
    public static String formatRemainingTime(long remainingTicks) {
        // Rounded up and never negative: 0 or fewer ticks read "0m 0s".
        int totalSeconds = Math.max(0, class_3532.method_15386(remainingTicks / 20.0F));
        return totalSeconds / 60 + "m " + totalSeconds % 60 + "s";
    }

    /** A player that left keeps no network handler, so nothing may be sent to it. */
    public static boolean canSendPlayPackets(@Nullable class_3222 player) {
        // A removed player is refused too, so nothing is sent to a player object that is already
        // gone.
        return player != null && player.field_13987 != null && !player.method_31481();
    }

    @Nullable
    public static CastlePresetMetadata getPresetMetadata(String castleId) {
        // Keyed by castle id, castles not generated yet included.
        return castleId == null ? null : presetMetadata.get(castleId);
    }

    /** Only castles that stand as overlay sites have overlay metadata. */
    @Nullable
    public static CastlePresetMetadata getOverlayCastleMetadata(String castleId) {
        // Settlements and castles that are not overlay sites get null, even when a preset exists
        // under the id.
        return castleId != null && overlaySitesById.containsKey(castleId) ? presetMetadata.get(castleId) : null;
    }

    public static List<OverlayCastleSite> getOverlayCastleSites() {
        return overlaySites;
    }

    /**
     * Counts the overlay castles each kingdom starts with; it reads bundled data only, so the
     * client guidebook can call it.
     */
    public static Map<class_2960, Integer> getCastleCountsByKingdom() {
        // Ordered by each kingdom's first appearance in overlay order.
        Map<class_2960, Integer> counts = new LinkedHashMap<>();
        for (OverlayCastleSite site : overlaySites) {
            CastlePresetMetadata metadata = presetMetadata.get(site.castleId());
            class_2960 kingdomId = metadata == null ? null : class_2960.method_12829(metadata.kingdomId());
            // Sites without a preset, or with an unparsable kingdom, are left out of the counts.
            if (kingdomId != null) {
                counts.merge(kingdomId, 1, Integer::sum);
            }
        }
        // Immutable copy; callers cannot change the counts.
        return Map.copyOf(counts);
    }

    public static List<class_2338> getIndexedCastleAnchorsForKingdom(String kingdomId) {
        // Compared in canonical form, so a dynamic kingdom gets its culture kingdom's anchors.
        String canonical = canonicalKingdomId(kingdomId);
        if (canonical.isBlank()) {
            return List.of();
        }
        List<class_2338> anchors = new ArrayList<>();
        for (OverlayCastleSite site : overlaySites) {
            CastlePresetMetadata metadata = presetMetadata.get(site.castleId());
            // Uses the preset kingdom, so a castle taken in war still counts for the kingdom it
            // started with.
            if (metadata != null && canonical.equals(canonicalKingdomId(metadata.kingdomId()))) {
                anchors.add(site.anchor());
            }
        }
        return List.copyOf(anchors);
    }

    private static void loadOverlayData() {
        ClassLoader classLoader = GotCastles.class.getClassLoader();
        // The definitions file gives two mappings: legacy ids for reading the overlay markers, and
        // castle ids for the presets.
        OverlayPresetReferences references = CastleOverlayDataLoader.loadOverlayPresetReferences(CASTLE_DEFINITIONS_PATH, classLoader);
        List<OverlayCastleSite> sites = CastleOverlayDataLoader.loadOverlaySites(
                references.byLegacyId(),
                WOODEN_CASTLE_OVERLAY_PATH,
                WOODEN_CASTLE_COLOR,
                SETTLEMENT_DEFINITION_ID,
                STONE_CASTLE_OVERLAY_PATH,
                STONE_CASTLE_COLOR,
                LORDSHIP_DEFINITION_ID,
                classLoader
        );
        Map<String, OverlayCastleSite> byId = new LinkedHashMap<>();
        for (OverlayCastleSite site : sites) {
            // A castle id found twice keeps its first site; later duplicates are dropped.
            byId.putIfAbsent(site.castleId(), site);
        }
        // Sites are frozen in load order, and every loop over overlaySites follows that order.
        overlaySites = List.copyOf(byId.values());
        overlaySitesById = Collections.unmodifiableMap(byId);
        // Presets are loaded after deduplication, so only sites that were kept get metadata.
        presetMetadata = CastleOverlayDataLoader.loadPresetMetadata(overlaySites, references.byCastleId(), CASTLE_PRESETS_ROOT, classLoader);
        GotMod.LOGGER.info("Loaded {} castle sites with {} presets", overlaySites.size(), presetMetadata.size());
    }

    private static String humanizeId(String id) {
        if (id == null || id.isBlank()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Splits on underscores and capitalises each part. "north__gate" reads "North Gate"; the
        // empty part from the doubled underscore is skipped.
        for (String part : id.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }

    @Nullable
    private static Kingdom resolveKingdom(String kingdomId) {
        // Null, blank or unparsable ids give null rather than an exception.
        class_2960 parsed = kingdomId == null || kingdomId.isBlank() ? null : class_2960.method_12829(kingdomId);
        return parsed == null ? null : GotKingdoms.get(parsed);
    }

    private static String readableKingdomName(String kingdomId) {
        Kingdom kingdom = resolveKingdom(kingdomId);
        // Unknown kingdoms show their path in words, so "mod:far_hills" reads "Far Hills". Without
        // a colon, indexOf gives -1 and the whole id is used.
        return kingdom != null ? kingdom.getName() : humanizeId(kingdomId == null ? "" : kingdomId.substring(kingdomId.indexOf(':') + 1));
    }

    private static boolean isPlayerSettlement(CastleInstance castle) {
        // Decided by definition id only, not by owner.
        return castle != null && PLAYER_CLAIM_DEFINITION_ID.equals(castle.getDefinitionId());
    }

    private static boolean isHarbour(CastleInstance castle) {
        return castle != null && castle.getSubtypes().contains(CastleSubtype.HARBOUR);
    }

    /**
     * The game-rule tracked day; every daily check in this class uses it.
     */
    private static long currentDay(class_3218 world) {
        return GotGameRules.trackedDay(world);
    }

    /**
     * Clears runtime maps only; everything saved in world states stays.
     */
    private static void clearRuntimeState() {
        ACTIVE_CASTLE_INVASIONS.clear();
        ACTIVE_KINGDOM_AI_INVASIONS.clear();
        ACTIVE_GATE_BREACHES.clear();
        INVASION_LOCKED_CASTLES.clear();
        ACTIVE_VOYAGES.clear();
        ACTIVE_LAND_TRAVELS.clear();
        ACTIVE_TOURNEYS.clear();
        ACTIVE_TITLE_CHALLENGES.clear();
        TITLE_CHALLENGE_COOLDOWNS.clear();
        TOURNEY_ATTENDANCE.clear();
        ARENA_BOUNDARIES.clear();
        PRIORITY_CASTLE_GENERATION_IDS.clear();
        FORCED_CASTLE_GENERATION_CHUNKS.clear();
        CASTLELESS_ORIGINS.clear();
        // Lets the next server start restore saved journeys again.
        travelSessionsRestored = false;
    }

    private static void tickServer(MinecraftServer server) {
        // Only the map dimension has castles; without it the tick does nothing.
        class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            return;
        }
        long time = world.method_8510();
        // Runs once, on the first tick that finds the dimension.
        if (!travelSessionsRestored) {
            restoreTravelSessions(world);
            travelSessionsRestored = true;
        }
        // Priority castles, such as a journey's destination or a claim request, are scanned four
        // times as often.
        long generationInterval = PRIORITY_CASTLE_GENERATION_IDS.isEmpty()
                ? CASTLE_GENERATION_SCAN_INTERVAL_TICKS
                : PRIORITY_CASTLE_GENERATION_SCAN_INTERVAL_TICKS;
        // Each scheduled step keys on world time modulo its interval, so it runs on fixed ticks,
        // not on a counted number of ticks.
        if (time % generationInterval == 0L) {
            tickCastleGeneration(world);
        }
        if (time % CASTLE_DISCOVERY_INTERVAL_TICKS == 0L) {
            updateCastleDiscovery(world);
        }
        // Battles, tourneys and duels are stepped once a second, so their timeouts are checked
        // only to the second.
        if (time % 20L == 0L) {
            tickPlayerInvasions(world);
            GotCastleRecaptures.tick(world);
            tickKingdomAiInvasions(world);
            tickTourneys(world);
            tickTitleChallenges(world);
        }
        // Population refresh and heart trees share the ten-second pass.
        if (time % CASTLE_POPULATION_INTERVAL_TICKS == 0L) {
            tickCastlePopulations(world);
            tickWeirwoods(world);
        }
        // Journeys are steered every tick.
        tickVoyages(world);
        tickLandTravels(world);
    }

    // ---------------------------------------------------------------------------------------------
    // World generation
    // ---------------------------------------------------------------------------------------------

    public static Optional<CastlePlacementPlan> planPlacement(class_3218 world, String definitionId, class_2338 anchor, boolean harbourPreferred) {
        // Any id other than lordship plans as a settlement.
        CastleDefinition definition = LORDSHIP_DEFINITION_ID.equals(definitionId) ? LORDSHIP_DEFINITION : SETTLEMENT_DEFINITION;
        if (world == null || anchor == null) {
            return Optional.empty();
        }
        return CastlePlacementPlanner.createPlan(world, definition, anchor, harbourPreferred);
    }

    /** Overlay anchors carry no height; placement searches from sea level. */
    public static class_2338 resolvePlacementAnchor(class_3218 world, OverlayCastleSite site) {
        // The height is the world's sea level; x and z come from the overlay anchor.
        return new class_2338(site.anchor().method_10263(), world.method_8615(), site.anchor().method_10260());
    }

    /** A preset tier overrides the tier the site's definition planned with. */
    public static CastleTier resolveEffectiveCastleTierForWorldgen(@Nullable CastlePresetMetadata metadata, CastleTier plannedTier) {
        // A null, missing or blank preset tier keeps the planned tier; a null planned tier means
        // settlement.
        if (metadata == null || metadata.tier() == null || metadata.tier().isBlank()) {
            return plannedTier == null ? CastleTier.SETTLEMENT : plannedTier;
        }
        // Trimmed and lower-cased before the lookup, so " Capital " finds the same tier as
        // "capital".
        return CastleTier.byId(metadata.tier().trim().toLowerCase(Locale.ROOT));
    }

    public static Set<CastleSubtype> resolveCastleSubtypesForWorldgen(OverlayCastleSite site, @Nullable CastlePresetMetadata metadata) {
        // A copy, so later changes to the preset's set do not reach the worldgen plan.
        if (site == null || metadata == null || metadata.subtypes() == null) {
            return Set.of();
        }
        return Set.copyOf(metadata.subtypes());
    }

    /**
     * The kingdom's city plan for the tier, drawn from a random seeded by castle and banner, so a
     * castle always plans the same residents.
     */
    public static List<CastleStructureResidentPlan> createCastleStructurePlansForWorldgen(String kingdomId, CastleTier tier, String castleId, class_2338 bannerPos) {
        CastleCityTierPlan tierPlan = CastleCityTierRegistry.forTier(tier);
        // The seed mixes the castle id's hash, times 31, with the banner's packed position, so the
        // same castle at the same banner always plans the same residents. A null part counts as 0.
        class_5819 random = class_5819.method_43049(((long) (castleId == null ? 0 : castleId.hashCode()) * 31L) ^ (bannerPos == null ? 0L : bannerPos.method_10063()));
        // A null kingdom is passed as blank and resolved by the registry's own fallback.
        return CastleKingdomCityPlanRegistry.resolve(kingdomId == null ? "" : kingdomId).createBaseStructurePlan(tierPlan, random);
    }

    public static class_2960 getDynamicGateStructureIdForWorldgen(String kingdomId) {
        return class_2960.method_60655("agob", CastleKingdomCityPlanRegistry.resolve(kingdomId == null ? "" : kingdomId).wallStructurePlan().gatePath());
    }

    public static class_2960 getDynamicWallStructureIdForWorldgen(String kingdomId) {
        return class_2960.method_60655("agob", CastleKingdomCityPlanRegistry.resolve(kingdomId == null ? "" : kingdomId).wallStructurePlan().wallPath());
    }

    public static class_2960 getDynamicCornerStructureIdForWorldgen(String kingdomId) {
        return class_2960.method_60655("agob", CastleKingdomCityPlanRegistry.resolve(kingdomId == null ? "" : kingdomId).wallStructurePlan().cornerPath());
    }

    /**
     * The stone wall set is one fixed plan for every kingdom.
     */
    public static class_2960 getDynamicStoneGateStructureIdForWorldgen() {
        return class_2960.method_60655("agob", CastleWallStructurePlan.stone().gatePath());
    }

    public static class_2960 getDynamicStoneWallStructureIdForWorldgen() {
        return class_2960.method_60655("agob", CastleWallStructurePlan.stone().wallPath());
    }

    public static class_2960 getDynamicStoneCornerStructureIdForWorldgen() {
        return class_2960.method_60655("agob", CastleWallStructurePlan.stone().cornerPath());
    }

    /**
     * Walls need a kingdom whose style picks them; sites without a preset kingdom, and castleless
     * origin kingdoms, get none.
     */
    public static boolean shouldGenerateDynamicCastleWalls(String kingdomId) {
        // Blank never generates walls.
        return kingdomId != null && !kingdomId.isBlank() && !GotKingdoms.isCastlelessOriginKingdom(kingdomId);
    }

    /**
     * Harbour castles stand with their back to the sea, so only their landward (south) side is
     * terrain-merged.
     */
    public static boolean usesSouthOnlyCastleGeneration(String castleId) {
        CastlePresetMetadata metadata = getPresetMetadata(castleId);
        return metadata != null && metadata.subtypes().contains(CastleSubtype.HARBOUR);
    }

    public static List<String> natureStructurePathsForWorldgen() {
        return NATURE_STRUCTURE_PATHS;
    }

    /**
     * 44 paths, nature_pack_1 to nature_pack_44 inclusive.
     */
    private static final List<String> NATURE_STRUCTURE_PATHS = java.util.stream.IntStream.rangeClosed(1, 44)
            .mapToObj(index -> "new/nature_pack/nature_pack_" + index)
            .toList();

    /** Reads the bundled world map, so worldgen threads may call it. */
    public static boolean isWaterMapChunkForWorldgen(class_1923 chunkPos) {
        // Loaded on first use, since worldgen can call this before any server tick.
        ensureWorldMapLoaded();
        return CastleMapResourceHelper.isWaterMapChunk(chunkPos, worldMapImage, WORLD_MAP_PATH, knownMapBiomeColors, waterMapColors, GotCastles.class.getClassLoader());
    }

    /** The widest claim any castle tier takes. */
    public static int getClaimRadiusChunks() {
        return CastleCityTierRegistry.maxClaimRadiusChunks();
    }

    /**
     * The castle template's own size, when it loads; otherwise empty and the planner falls back to
     * the placement footprint.
     */
    public static Optional<DynamicCastleWorldgenFootprint> resolveDynamicWorldgenFootprint(class_3218 world, String castleId, CastlePlacementPlan plan, CastleTier tier) {
        // Null inputs give empty rather than throwing.
        if (world == null || plan == null) {
            return Optional.empty();
        }
        // Empty when the template does not load.
        return world.method_14183().method_15094(plan.templateKey().structureId()).map(template -> {
            class_2382 size = template.method_15160();
            // Width and depth are never smaller than the planned footprint: a 40-wide template on
            // a 48-block footprint stays 48.
            int width = Math.max(size.method_10263(), plan.footprintBlocks());
            int depth = Math.max(size.method_10260(), plan.footprintBlocks());
            // The centre of the planned footprint; the returned footprint is re-centred on it.
            class_2338 center = new class_2338(plan.origin().method_10263() + plan.footprintBlocks() / 2, plan.floorY(), plan.origin().method_10260() + plan.footprintBlocks() / 2);
            // The height room is at least 28 blocks, or the template's height plus 4 when that is
            // taller.
            return new DynamicCastleWorldgenFootprint(
                    new class_2338(center.method_10263() - width / 2, plan.floorY(), center.method_10260() - depth / 2),
                    new class_2382(width, size.method_10264(), depth),
                    Math.max(28, size.method_10264() + 4)
            );
        });
    }

    /**
     * The castle core is the tier's castle template, placed centred on the footprint; its banner
     * is searched for in the template area and falls back to the footprint centre.
     */
    public static Optional<DynamicCastleCoreWorldgenPlan> resolveDynamicCoreWorldgenPlan(class_3218 world, String castleId, CastlePlacementPlan plan, CastleTier tier) {
        if (world == null || plan == null) {
            return Optional.empty();
        }
        class_2960 templateId = plan.templateKey().structureId();
        Optional<class_3499> template = world.method_14183().method_15094(templateId);
        // No template means no core plan; callers then plan without one.
        if (template.isEmpty()) {
            return Optional.empty();
        }
        class_2382 size = template.get().method_15160();
        int centerX = plan.origin().method_10263() + plan.footprintBlocks() / 2;
        int centerZ = plan.origin().method_10260() + plan.footprintBlocks() / 2;
        // Half the template size is taken off the footprint centre, so an even size sits one block
        // towards lower x and z. The floor plus one puts the template on the terrain.
        class_2338 templateOrigin = new class_2338(centerX - size.method_10263() / 2, plan.floorY() + 1, centerZ - size.method_10260() / 2);
        // The fallback banner is the footprint centre, one block above the floor.
        return Optional.of(new DynamicCastleCoreWorldgenPlan(
                false,
                templateOrigin,
                new class_2382(size.method_10263(), Math.max(1, size.method_10264()), size.method_10260()),
                templateOrigin,
                size,
                List.of(),
                templateId,
                new class_2338(centerX, plan.floorY() + 1, centerZ)
        ));
    }

    /**
     * Synchronized because worldgen threads and the server thread may both trigger the first load.
     */
    private static synchronized void ensureWorldMapLoaded() {
        // Only the image is tested: it is assigned last, after both colour sets.
        if (worldMapImage != null) {
            return;
        }
        ClassLoader classLoader = GotCastles.class.getClassLoader();
        knownMapBiomeColors = CastleMapResourceHelper.loadKnownMapBiomeColors(DIMENSION_PATH, classLoader);
        waterMapColors = CastleMapResourceHelper.loadWaterMapColors(DIMENSION_PATH, classLoader);
        worldMapImage = CastleMapResourceHelper.loadImage(WORLD_MAP_PATH, classLoader);
    }

    // ---------------------------------------------------------------------------------------------
    // Castles becoming instances, with their people
    // ---------------------------------------------------------------------------------------------

    /** NPCs of castles that died outside a battle come back after this delay. */
    private static final long NPC_RESPAWN_DELAY_TICKS = 20L * 60L * 5L;
    /**
     * Shared across castles; each entry carries its castle id and profile id. The list is not
     * saved, so a restart drops scheduled respawns, and the daily refresh spawns the missing
     * slots.
     */
    private static final List<PendingNpcRespawn> PENDING_NPC_RESPAWNS = new ArrayList<>();

    /**
     * Claims the overlay castle nearest to the position, within the radius, by queuing its
     * generation; a castle already claimed there needs nothing.
     */
    public static boolean ensureNearestWorldgenCastleClaim(class_3218 world, class_2338 pos, int radiusBlocks) {
        if (world == null || pos == null) {
            return false;
        }
        OverlayCastleSite nearest = null;
        // Compared squared; a site exactly on the radius still counts.
        double nearestDistance = (double) radiusBlocks * radiusBlocks;
        for (OverlayCastleSite site : overlaySites) {
            double dx = site.anchor().method_10263() - pos.method_10263();
            double dz = site.anchor().method_10260() - pos.method_10260();
            double distance = dx * dx + dz * dz;
            // With <=, a later site at the same distance replaces an earlier one.
            if (distance <= nearestDistance) {
                nearest = site;
                nearestDistance = distance;
            }
        }
        // With nothing in range this gives false and queues nothing.
        return nearest != null && requestPriorityCastleGeneration(world, nearest.castleId());
    }

    /**
     * Returns true when the castle is ready or has now been claimed and queued; unknown or rejected
     * sites give false. Queued castles are finalised every few ticks with their banner chunk
     * force-loaded.
     */
    public static boolean requestPriorityCastleGeneration(class_3218 world, String castleId) {
        if (world == null || castleId == null || castleId.isBlank()) {
            return false;
        }
        // A castle that is already ready leaves priority and counts as done.
        if (isCastleTravelReady(world, castleId)) {
            PRIORITY_CASTLE_GENERATION_IDS.remove(castleId);
            return true;
        }
        CastleWorldState state = getWorldState(world);
        // A rejected id, or one that is neither an overlay site nor a stored castle, cannot be
        // generated.
        if (state.isRejected(castleId) || (!overlaySitesById.containsKey(castleId) && !state.contains(castleId))) {
            return false;
        }
        // Added before the plan lookup; a failed plan removes it again just below.
        PRIORITY_CASTLE_GENERATION_IDS.add(castleId);
        if (!state.contains(castleId)) {
            // The claim is made at once: the banner chunk is loaded (generated if need be) now, and
            // the castle's people follow once the queued finalisation runs.
            Optional<CastleWorldgenPlan> plan = CastlePlanCache.get(world, castleId);
            // A site that cannot be placed is rejected for good, as in the regular scan.
            if (plan.isEmpty()) {
                state.markRejected(castleId);
                PRIORITY_CASTLE_GENERATION_IDS.remove(castleId);
                return false;
            }
            class_2338 center = planCenter(plan.get());
            // Block coordinates become chunk coordinates by shifting right 4, so x 100 is chunk 6.
            world.method_8497(center.method_10263() >> 4, center.method_10260() >> 4);
            // The instance is made before its people are placed, so the claim exists while
            // isCastleTravelReady stays false until finalisation.
            createCastleInstance(world, plan.get());
            // Other players see the new claim at once.
            syncExternalClaimOutlines(world);
        }
        return true;
    }

    /** A castle is ready once its claim exists and its finalisation (people, banner) is done. */
    public static boolean isCastleTravelReady(class_3218 world, String castleId) {
        if (world == null || castleId == null || castleId.isBlank()) {
            return false;
        }
        CastleWorldState state = getWorldState(world);
        return state.contains(castleId) && !state.hasPendingGeneration(castleId);
    }

    private static void tickCastleGeneration(class_3218 world) {
        CastleWorldState state = getWorldState(world);
        // Collects the banner chunks of priority castles wanted in this scan; any chunk forced
        // earlier and not wanted now is released.
        Set<Long> wantedChunks = new LinkedHashSet<>();
        // Stays true only if every overlay site is rejected or fully generated.
        boolean allSitesSettled = true;
        boolean changed = false;
        for (OverlayCastleSite site : overlaySites) {
            String castleId = site.castleId();
            if (state.isRejected(castleId)) {
                PRIORITY_CASTLE_GENERATION_IDS.remove(castleId);
                continue;
            }
            CastleInstance castle = state.get(castleId);
            // Ready castles leave priority on every scan.
            if (castle != null && !state.hasPendingGeneration(castleId)) {
                PRIORITY_CASTLE_GENERATION_IDS.remove(castleId);
                continue;
            }
            allSitesSettled = false;
            boolean prioritized = PRIORITY_CASTLE_GENERATION_IDS.contains(castleId);
            // With no players the distance is the largest double, so only priority castles go on.
            if (!prioritized && nearestPlayerDistanceSq(world, site.anchor()) > (double) CASTLE_GENERATION_ACTIVE_RADIUS_BLOCKS * CASTLE_GENERATION_ACTIVE_RADIUS_BLOCKS) {
                continue;
            }
            // An empty plan means the site has no valid placement.
            Optional<CastleWorldgenPlan> plan = CastlePlanCache.get(world, castleId);
            if (plan.isEmpty()) {
                // A site with no valid placement never becomes a castle.
                state.markRejected(castleId);
                PRIORITY_CASTLE_GENERATION_IDS.remove(castleId);
                continue;
            }
            // A claimed castle waits for its banner chunk; an unclaimed one waits for its plan
            // centre's chunk.
            class_2338 chunkAnchor = castle != null ? castle.getBannerPos() : planCenter(plan.get());
            int chunkX = chunkAnchor.method_10263() >> 4;
            int chunkZ = chunkAnchor.method_10260() >> 4;
            // Only priority castles have their chunk forced; the rest wait for a player to load
            // it.
            if (prioritized) {
                wantedChunks.add(class_1923.method_8331(chunkX, chunkZ));
            }
            // Nothing is created or peopled until the chunk is loaded.
            if (!world.method_8393(chunkX, chunkZ)) {
                continue;
            }
            if (castle == null) {
                castle = createCastleInstance(world, plan.get());
            }
            // After finalising, the castle counts as ready.
            finalizeCastle(world, castle);
            PRIORITY_CASTLE_GENERATION_IDS.remove(castleId);
            changed = true;
        }
        // Runs every scan, even with an empty set, so forced chunks are released once no priority
        // castle needs them.
        updateForcedGenerationChunks(world, wantedChunks);
        if (allSitesSettled) {
            // Set once everything has settled; this method never sets it back to false.
            state.setOverlayCastlesGenerated(true);
        }
        if (changed) {
            // Players get a new map and new claim outlines only when some castle changed.
            syncCastleMapToPlayers(world);
            syncExternalClaimOutlines(world);
        }
    }

    private static void updateForcedGenerationChunks(class_3218 world, Set<Long> wantedChunks) {
        // Iterates a copy, so entries can be removed from the set inside the loop.
        for (Long chunkKey : List.copyOf(FORCED_CASTLE_GENERATION_CHUNKS)) {
            if (!wantedChunks.contains(chunkKey)) {
                world.method_17988(class_1923.method_8325(chunkKey), class_1923.method_8332(chunkKey), false);
                FORCED_CASTLE_GENERATION_CHUNKS.remove(chunkKey);
            }
        }
        for (Long chunkKey : wantedChunks) {
            // add returns false for a chunk already forced, so each chunk is forced once.
            if (FORCED_CASTLE_GENERATION_CHUNKS.add(chunkKey)) {
                world.method_17988(class_1923.method_8325(chunkKey), class_1923.method_8332(chunkKey), true);
            }
        }
    }

    private static class_2338 planCenter(CastleWorldgenPlan plan) {
        // A core plan knows its banner spot; otherwise the footprint centre is used.
        if (plan.corePlan() != null) {
            return plan.corePlan().fallbackBannerPos();
        }
        DynamicCastleWorldgenFootprint footprint = plan.dynamicFootprint();
        // Integer halves of the footprint size, one block above the placement floor.
        return new class_2338(
                footprint.origin().method_10263() + footprint.size().method_10263() / 2,
                plan.placementPlan().floorY() + 1,
                footprint.origin().method_10260() + footprint.size().method_10260() / 2);
    }

    /**
     * Builds the claim of a generated castle: its tier radius, preset owner (or the ownership a war
     * left while it was not generated), city structures, wall gates and a lord from its house.
     * The claim stays pending until finalizeCastle has placed its people.
     */
    private static CastleInstance createCastleInstance(class_3218 world, CastleWorldgenPlan plan) {
        CastleWorldState state = getWorldState(world);
        String castleId = plan.castleId();
        CastleTier tier = plan.effectiveTier();
        // The claim radius comes from the tier, not from the placement.
        int claimRadius = CastleCityTierRegistry.forTier(tier).claimRadiusChunks();
        // A banner already in the core area wins over the computed fallback.
        class_2338 bannerPos = plan.corePlan() == null
                ? planCenter(plan)
                : DynamicCastleCoreApplier.findExistingBanner(world, plan.corePlan()).orElse(plan.corePlan().fallbackBannerPos());
        CastleInstance castle = new CastleInstance(
                castleId,
                plan.definitionId(),
                tier,
                plan.placementPlan().templateKey().structureId(),
                plan.origin(),
                bannerPos,
                plan.placementPlan().footprintChunks(),
                claimRadius,
                claimRadius * 16,
                true,
                new CastleTitle(castleId, castleId, plan.displayName(), tier),
                tier.defaultLootTableId()
        );
        for (CastleSubtype subtype : plan.subtypes()) {
            castle.addSubtype(subtype);
        }
        CastlePresetMetadata metadata = plan.metadata();
        String kingdomId = metadata == null ? "" : metadata.kingdomId();
        castle.setOwnerKingdomId(kingdomId);
        // A blank house is passed, so the preset house wins, else the kingdom's primary house.
        castle.setOwnerHouseId(resolveOwnedHouseId("", kingdomId, metadata == null ? "" : metadata.houseId()));
        // The preset's religion wins; a blank one falls back to the kingdom's default faith.
        castle.setOwnerReligionId(metadata != null && !metadata.religionId().isBlank() ? metadata.religionId() : defaultReligionIdForKingdom(kingdomId));
        PendingCastleOwnershipWorldState pendingOwnerships = PendingCastleOwnershipWorldState.get(world);
        PendingCastleOwnershipWorldState.PendingCastleOwnership pendingOwnership = pendingOwnerships.get(castleId);
        // Ownership a war settled before this castle was generated replaces the preset owner now.
        if (pendingOwnership != null) {
            castle.setOwnerPlayerUuid(parseUuid(pendingOwnership.ownerPlayerUuid()));
            // A pending entry with a blank kingdom keeps the preset kingdom, house and faith, but
            // still sets the owner, lord and raid end.
            if (!pendingOwnership.ownerKingdomId().isBlank()) {
                castle.setOwnerKingdomId(pendingOwnership.ownerKingdomId());
                castle.setOwnerHouseId(resolveOwnedHouseId(pendingOwnership.ownerHouseId(), pendingOwnership.ownerKingdomId(), ""));
                castle.setOwnerReligionId(pendingOwnership.ownerReligionId().isBlank()
                        ? defaultReligionIdForKingdom(pendingOwnership.ownerKingdomId())
                        : pendingOwnership.ownerReligionId());
            }
            castle.setLordName(pendingOwnership.lordName());
            castle.setRaidEndsAtTick(pendingOwnership.raidEndsAtTick());
            // Removed, so a pending ownership applies only once.
            pendingOwnerships.remove(castleId);
        }
        List<CityStructureClaim> structureClaims = new ArrayList<>();
        for (int index = 0; index < plan.structures().size(); index++) {
            CastleWorldgenStructurePlan structure = plan.structures().get(index);
            // Structures without a resident get a blank owner profile.
            String ownerProfileId = structure.residentPlan() == null
                    ? ""
                    : profileId(castleId, structure.residentPlan().residentRole(), index);
            // Claim ids are the castle id, ":structure:" and the index, so they are unique within
            // a castle.
            structureClaims.add(new CityStructureClaim(
                    castleId + ":structure:" + index,
                    structure.structurePath(),
                    structure.footprint(),
                    structure.placementOrigin(),
                    structure.size(),
                    ownerProfileId));
        }
        castle.setCityStructureClaims(structureClaims);
        castle.setWallGateClaims(plan.wallGateClaims());
        castle.setCreatedDay(currentDay(world));
        // Only AI castles without a lord get one from the house roster; a player castle keeps its
        // owner.
        if (castle.getOwnerPlayerUuid() == null && castle.getLordName().isBlank()) {
            castle.setLordName(assignHouseLord(world, castle));
        }
        // Stored first; the pending entry added just after keeps it from counting as ready.
        state.put(castle);
        PendingCastleGeneration pending = new PendingCastleGeneration(castleId, plan.definitionId(), plan.site().index(), plan.anchor());
        // Only the finalise stage is left, and the next generation scan carries it out.
        pending.setStage(PendingCastleGenerationStage.FINALIZE);
        pending.setTier(tier);
        pending.setPlanOrigin(plan.origin());
        pending.setFloorY(plan.placementPlan().floorY());
        pending.setBannerPos(bannerPos);
        pending.setKingdomId(castle.getOwnerKingdomId());
        pending.setHouseId(castle.getOwnerHouseId());
        pending.setLordName(castle.getLordName());
        state.putPendingGeneration(pending);
        GotMod.LOGGER.info("Claimed castle {} ({}) at {}", castleId, tier.getId(), bannerPos.method_23854());
        return castle;
    }

    /** Places the castle's people and weirwood, then clears its pending entry. */
    private static void finalizeCastle(class_3218 world, CastleInstance castle) {
        // Slots are built first, so respawnCastlePopulation has every profile to spawn.
        ensureCastleNpcProfiles(world, castle, List.of());
        respawnCastlePopulation(world, castle);
        // The heart tree comes after the people, and only for castles of the old gods.
        ensureWeirwood(world, castle);
        // Today counts as refreshed, so the population pass leaves the castle alone until the next
        // day.
        castle.setLastPopulationRefreshDay(currentDay(world));
        // Removing the pending entry is what makes the castle ready.
        getWorldState(world).removePendingGeneration(castle.getId());
        // The bound village follows the new castle's owner.
        GotVillages.synchronizeVillageAfterCastleOwnershipChange(world, castle);
    }

    /**
     * Removes every living castle NPC in the claim that is not an attacker, then spawns the whole
     * population again, so guards follow the current owner's kingdom.
     */
    public static void respawnCastlePopulation(class_3218 world, CastleInstance castle) {
        if (world == null || castle == null) {
            return;
        }
        // Only the castle's own people are removed; attackers, settlers and dynasty members stay.
        for (AbstractKingdomNpcEntity npc : loadedCastleNpcs(world, castle)) {
            npc.method_31472();
        }
        // Scheduled respawns for this castle are dropped, since every slot is spawned again below.
        PENDING_NPC_RESPAWNS.removeIf(pending -> pending.castleId().equals(castle.getId()));
        // A castle its kingdom holds again without a lord (a recapture) gets one, as a new castle does.
        if (castle.getOwnerPlayerUuid() == null && castle.getLordName().isBlank()) {
            castle.setLordName(assignHouseLord(world, castle));
        }
        // Slots are rebuilt for the current owner before spawning.
        ensureCastleNpcProfiles(world, castle, List.of());
        Kingdom kingdom = resolveKingdom(castle.getOwnerKingdomId());
        // Without a known kingdom there is no NPC type to spawn. The refresh day is reset, so a
        // later pass tries again.
        if (kingdom == null || !world.method_8393(castle.getBannerPos().method_10263() >> 4, castle.getBannerPos().method_10260() >> 4)) {
            // An unloaded castle is peopled again by the population refresh once it is loaded.
            castle.setLastPopulationRefreshDay(-1L);
            return;
        }
        for (CastleNpcProfile profile : castle.getCastleNpcProfiles()) {
            spawnCastleNpc(world, castle, kingdom, profile);
        }
        // Marks the castle state as changed so it is saved.
        getWorldState(world).method_80();
    }

    /** The lord changed through a marriage: his profile takes the new name and he is respawned. */
    public static void refreshCastlePopulationForMarriage(class_3218 world, String castleId) {
        CastleInstance castle = world == null || castleId == null ? null : getWorldState(world).get(castleId);
        if (castle == null) {
            return;
        }
        // Dropping the lord's slot makes ensureCastleNpcProfiles rebuild it from the castle's
        // current lord name.
        List<CastleNpcProfile> profiles = new ArrayList<>();
        for (CastleNpcProfile profile : castle.getCastleNpcProfiles()) {
            if (profile.role() == KingdomNpcRole.LORD) {
                continue;
            }
            profiles.add(profile);
        }
        castle.setCastleNpcProfiles(profiles);
        for (AbstractKingdomNpcEntity npc : loadedCastleNpcs(world, castle)) {
            // A lord who married away as an independent NPC no longer belongs to this castle and
            // is left alone.
            if (npc.getNpcRole() == KingdomNpcRole.LORD && !npc.isIndependentMarriageNpc()) {
                npc.method_31472();
            }
        }
        // The rebuilt lord spawns at once if the castle is loaded; otherwise a later pass spawns
        // him.
        reconcileCastlePopulation(world, castle);
        getWorldState(world).method_80();
    }

    /**
     * An NPC that married away leaves its slot: the slot gets a new person, who is spawned at once
     * when the castle is loaded.
     */
    public static void replaceCastleNpcProfileAfterMarriage(class_3218 world, String castleId, String originalNpcId) {
        CastleInstance castle = world == null || castleId == null ? null : getWorldState(world).get(castleId);
        if (castle == null || originalNpcId == null || originalNpcId.isBlank()) {
            return;
        }
        List<CastleNpcProfile> updated = new ArrayList<>();
        boolean changed = false;
        for (CastleNpcProfile profile : castle.getCastleNpcProfiles()) {
            if (!originalNpcId.equals(profile.id())) {
                updated.add(profile);
                continue;
            }
            // The game time in the seed gives the newcomer different attributes and looks from the
            // one who left the same slot.
            String seedKey = castle.getId() + "|" + profile.id() + "|" + world.method_8510();
            // A random uuid and a blank name: the next profile pass names the newcomer and binds a
            // living NPC to the slot.
            updated.add(new CastleNpcProfile(
                    profile.id(), UUID.randomUUID(), profile.roleId(), profile.seedOffset(), "",
                    NpcAttributeProfile.generate(characterOptionForCastle(castle), seedKey),
                    NpcAppearanceProfile.generate(class_2960.method_12829(castle.getOwnerKingdomId()), seedKey + "|appearance"),
                    false, "", profile.pointOfInterest(), profile.preferredSpawnPos(), profile.pointOfInterestRadius()));
            changed = true;
        }
        // An unknown id changes nothing and saves nothing.
        if (!changed) {
            return;
        }
        castle.setCastleNpcProfiles(updated);
        reconcileCastlePopulation(world, castle);
        getWorldState(world).method_80();
    }

    /**
     * Settles which castle an NPC belongs to and binds it to a profile slot, so its name,
     * attributes and appearance are the castle's. Village NPCs are handed to the villages.
     */
    public static void ensureCastleNpcIdentity(class_3218 world, AbstractKingdomNpcEntity npc) {
        // Married-away NPCs, settlers and dynasty members are never bound to castle slots.
        if (world == null || npc == null || npc.isIndependentMarriageNpc() || npc instanceof SettlerNpcEntity || npc instanceof AbstractDynastyNpcEntity) {
            return;
        }
        CastleWorldState state = getWorldState(world);
        String castleId = npc.got$getCastle();
        // An NPC without a castle takes the claim it stands in; outside any claim it stays
        // unbound.
        if (castleId.isBlank()) {
            CastleInstance claim = state.findClaimAt(npc.method_24515());
            if (claim == null) {
                return;
            }
            npc.got$setCastle(claim.getId());
            castleId = claim.getId();
        }
        CastleInstance castle = state.get(castleId);
        // An id that names no castle may belong to a village; any other unknown id is left alone.
        if (castle == null) {
            if (GotVillages.getWorldState(world).get(castleId) != null) {
                GotVillages.ensureVillageNpcIdentity(world, npc);
            }
            return;
        }
        // Battle attackers carry the target castle's id, but must not take its slots.
        if (isBattleAttacker(world, castleId, npc.method_5667())) {
            return;
        }
        // Only this NPC is bound; the castle is marked for saving only if a profile changed.
        if (ensureCastleNpcProfiles(world, castle, List.of(npc))) {
            state.method_80();
        }
    }

    /**
     * Tries 24 seeded spots within 10 blocks of the centre for solid ground under two free blocks;
     * the block above the centre is the fallback.
     */
    public static class_2338 findNpcSpawnPos(class_3218 world, class_2338 center, int seedOffset) {
        // Seeded by the centre and the offset, so a slot always tries the same spots in the same
        // order.
        class_5819 random = class_5819.method_43049(center.method_10063() + seedOffset);
        for (int attempt = 0; attempt < 24; attempt++) {
            // The range is inclusive, so a spot is at most 10 blocks off on each axis.
            int x = center.method_10263() + random.method_39332(-10, 10);
            int z = center.method_10260() + random.method_39332(-10, 10);
            // The height comes from the heightmap, so the ground is the block just below it.
            int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
            class_2338 ground = new class_2338(x, y - 1, z);
            class_2338 feet = ground.method_10084();
            if (world.method_8320(ground).method_26212(world, ground)
                    && world.method_8320(feet).method_26215()
                    && world.method_8320(feet.method_10084()).method_26215()) {
                return feet;
            }
        }
        // Used when all 24 tries fail, for example on water.
        return center.method_10084();
    }

    /**
     * House armour of the castle's lord house, else the kingdom's armour. Runs on the client too,
     * where the world is null.
     */
    @Nullable
    public static class_1792[] resolveArmorForCastle(@Nullable class_3218 world, String castleId, class_2960 kingdomId) {
        // A null world, as on the client, skips the castle lookup, and only the preset can help.
        CastleInstance castle = world == null || castleId == null || castleId.isBlank() ? null : getWorldState(world).get(castleId);
        CastlePresetMetadata metadata = castleId == null ? null : getPresetMetadata(castleId);
        // A village id borrows the armour of the castle the village is bound to.
        if (castle == null && world != null && castleId != null && !castleId.isBlank()) {
            trep.got.village.VillageInstance village = GotVillages.getWorldState(world).get(castleId);
            if (village != null) {
                castle = getWorldState(world).get(village.getBoundCastleId());
            }
        }
        class_1792[] armor = null;
        if (castle != null) {
            String houseId = castle.getOwnerHouseId();
            // A player's custom house wears the armour of the lord house it was made from.
            if (world != null && PlayerHouseService.isCustomHouseId(houseId)) {
                PlayerHouseDefinition house = PlayerHouseService.get(world, houseId);
                houseId = house == null ? "" : house.lordHouseId();
            }
            armor = resolveArmorForHouse(houseId, class_2960.method_12829(castle.getOwnerKingdomId()));
        } else if (metadata != null && !metadata.houseArmorId().isBlank()) {
            armor = GotKingdomArmor.armorForId(metadata.houseArmorId());
        }
        // The kingdom's armour is the last fallback, also when the house has none.
        return armor != null ? armor : GotKingdomArmor.armorForKingdom(kingdomId);
    }

    @Nullable
    public static class_1792[] resolveArmorForHouse(String houseId, class_2960 kingdomId) {
        if (houseId == null || houseId.isBlank()) {
            return null;
        }
        // The armour id depends on the house and the kingdom together.
        return GotKingdomArmor.armorForId(GotCharacterOptions.resolveHouseArmorId(houseId, kingdomId));
    }

    /**
     * Every overlay castle whose preset keeps a village, generated or not; a generated castle
     * anchors at its banner and names its current kingdom.
     */
    public static List<VillageAnchorTarget> collectVillageAnchorTargets(class_3218 world) {
        if (world == null) {
            return List.of();
        }
        CastleWorldState state = getWorldState(world);
        List<VillageAnchorTarget> targets = new ArrayList<>();
        for (OverlayCastleSite site : overlaySites) {
            CastlePresetMetadata metadata = presetMetadata.get(site.castleId());
            // Rejected sites never get a village.
            if (metadata == null || !metadata.generateVillage() || state.isRejected(site.castleId())) {
                continue;
            }
            CastleInstance castle = state.get(site.castleId());
            // A conquered castle plans its village for its new kingdom.
            String kingdomId = castle != null && !castle.getOwnerKingdomId().isBlank() ? castle.getOwnerKingdomId() : metadata.kingdomId();
            if (kingdomId == null || kingdomId.isBlank()) {
                continue;
            }
            // For a castle not generated yet, the overlay anchor stands in for the banner.
            class_2338 anchor = castle != null ? castle.getBannerPos() : site.anchor();
            targets.add(new VillageAnchorTarget(
                    site.castleId(),
                    castle != null ? displayNameForCastle(castle) : resolvePendingCastleDisplayName(site),
                    kingdomId,
                    anchor.method_10263(),
                    anchor.method_10260(),
                    castle != null));
        }
        // Immutable copy.
        return List.copyOf(targets);
    }

    /** Generated castles with a lord, as shipment quest destinations. */
    public static List<ShipmentQuestLogic.CastleTarget> collectQuestTargets(class_3218 world) {
        List<ShipmentQuestLogic.CastleTarget> targets = new ArrayList<>();
        for (CastleInstance castle : getWorldState(world).getAll()) {
            // Settlements are never shipment destinations.
            if (isPlayerSettlement(castle)) {
                continue;
            }
            // resolveLordName never gives blank, so every target has a lord name.
            String lordName = resolveLordName(world, castle);
            targets.add(new ShipmentQuestLogic.CastleTarget(
                    castle.getId(),
                    displayNameForCastle(castle),
                    lordName,
                    castle.getBannerPos().method_10263(),
                    castle.getBannerPos().method_10260()));
        }
        return List.copyOf(targets);
    }

    private static void tickCastlePopulations(class_3218 world) {
        CastleWorldState state = getWorldState(world);
        long now = world.method_8510();
        long day = currentDay(world);
        boolean changed = false;
        // Iterates a copy of the castles.
        for (CastleInstance castle : List.copyOf(state.getAll())) {
            // Pending castles, and castles no player is near, are skipped.
            if (state.hasPendingGeneration(castle.getId()) || !isCastlePlayerLoaded(world, castle)) {
                continue;
            }
            // Loaded NPCs are bound to slots even while a battle runs.
            if (ensureCastleNpcProfiles(world, castle, loadedCastleNpcs(world, castle))) {
                changed = true;
            }
            // Nothing respawns while any battle runs at the castle.
            if (isCastleUnderAnyInvasion(world, castle.getId())) {
                continue;
            }
            List<PendingNpcRespawn> due = new ArrayList<>();
            for (PendingNpcRespawn pending : PENDING_NPC_RESPAWNS) {
                // Due respawns are collected first and removed together afterwards.
                if (pending.castleId().equals(castle.getId()) && pending.respawnAtTick() <= now) {
                    due.add(pending);
                }
            }
            // Either a due respawn or a new day refreshes the castle.
            if (!due.isEmpty() || day > castle.getLastPopulationRefreshDay()) {
                PENDING_NPC_RESPAWNS.removeAll(due);
                reconcileCastlePopulation(world, castle);
                // Max keeps a later stored day from being moved back.
                castle.setLastPopulationRefreshDay(Math.max(day, castle.getLastPopulationRefreshDay()));
                castle.setLastObservedPopulationTimeOfDay(GotGameRules.normalizeTimeOfDay(world.method_8532()));
                changed = true;
            }
        }
        if (changed) {
            state.method_80();
        }
    }

    /** Spawns every profile that has no living NPC in the claim; a scheduled respawn waits. */
    private static void reconcileCastlePopulation(class_3218 world, CastleInstance castle) {
        Kingdom kingdom = resolveKingdom(castle.getOwnerKingdomId());
        // Spawning needs a kingdom and a loaded banner chunk; without either nothing happens.
        if (kingdom == null || !world.method_8393(castle.getBannerPos().method_10263() >> 4, castle.getBannerPos().method_10260() >> 4)) {
            return;
        }
        List<AbstractKingdomNpcEntity> loaded = loadedCastleNpcs(world, castle);
        ensureCastleNpcProfiles(world, castle, loaded);
        LoadedCastleNpcIndex index = LoadedCastleNpcIndex.from(loaded);
        for (CastleNpcProfile profile : castle.getCastleNpcProfiles()) {
            // Profile ids contain the castle id, so a match across all pending respawns only finds
            // this castle's slots.
            boolean waiting = PENDING_NPC_RESPAWNS.stream().anyMatch(pending -> pending.profileId().equals(profile.id()));
            // A slot is filled only when no living NPC holds it and it is not waiting to respawn.
            if (!index.byProfileId().containsKey(profile.id()) && !waiting) {
                spawnCastleNpc(world, castle, kingdom, profile);
            }
        }
    }

    private static void spawnCastleNpc(class_3218 world, CastleInstance castle, Kingdom kingdom, CastleNpcProfile profile) {
        // Each role takes its kingdom's entity type.
        class_1299<? extends AbstractKingdomNpcEntity> type = switch (profile.role()) {
            case LORD -> GotEntities.lordTypeForKingdom(kingdom);
            case GUARD, PATROL, GATE_WATCHER -> GotEntities.guardTypeForKingdom(kingdom);
            case BLACKSMITH -> GotEntities.blacksmithTypeForKingdom(kingdom);
            case ARENA_MASTER -> GotEntities.arenaMasterTypeForKingdom(kingdom);
            case FISHERMAN -> GotEntities.fishermanTypeForKingdom(kingdom);
            case CART_RIDER -> GotEntities.cartRiderTypeForKingdom(kingdom);
            case CIVILIAN -> GotEntities.civilianTypeForKingdom(kingdom);
            // Elders are never spawned here.
            case ELDER -> null;
        };
        // A kingdom without a type for the role gets no NPC in that slot.
        if (type == null) {
            return;
        }
        AbstractKingdomNpcEntity npc = type.method_5883(world);
        if (npc == null) {
            return;
        }
        // A slot without its own point of interest gathers at the banner.
        class_2338 pointOfInterest = profile.pointOfInterest() != null ? profile.pointOfInterest() : castle.getBannerPos();
        // A fixed spawn position wins over the seeded search.
        class_2338 spawnPos = profile.preferredSpawnPos() != null
                ? profile.preferredSpawnPos()
                : findNpcSpawnPos(world, pointOfInterest, profile.seedOffset());
        // Placed on the middle of the block, facing a random way.
        npc.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, world.field_9229.method_43057() * 360.0F, 0.0F);
        npc.method_5943(world, world.method_8404(spawnPos), class_3730.field_16474, null);
        // Only guards in a guard-duty slot take the slot's role.
        if (npc instanceof AbstractKingdomGuardNpcEntity guard && profile.role().isGuardDuty()) {
            guard.setGuardRole(profile.role());
        }
        // Bound to castle and slot before being added, so the identity and population code see it
        // as this castle's from the start.
        npc.got$setCastle(castle.getId());
        npc.setCastleNpcId(profile.id());
        npc.setPointOfInterest(pointOfInterest);
        applyProfile(npc, profile);
        // Added last, after every field is set.
        world.method_8649(npc);
    }

    private static void applyProfile(AbstractKingdomNpcEntity npc, CastleNpcProfile profile) {
        // A blank name leaves the entity's name as it is.
        if (!profile.displayName().isBlank()) {
            npc.method_5665(class_2561.method_43470(profile.displayName()));
        }
        npc.setNpcAttributes(profile.attributes());
        npc.setNpcAppearance(profile.appearance());
    }

    /**
     * Merges the castle's required slots into its stored profiles, binds the given loaded NPCs to
     * slots (by stored id, else the next free slot of their role), names unnamed slots and pushes
     * name, attributes and appearance onto the NPCs. Returns true when a profile changed.
     */
    private static boolean ensureCastleNpcProfiles(class_3218 world, CastleInstance castle, List<AbstractKingdomNpcEntity> loadedNpcs) {
        Map<String, CastleNpcProfile> profilesById = new LinkedHashMap<>();
        Set<String> requiredIds = new LinkedHashSet<>();
        List<CastleNpcProfile> stored = castle.getCastleNpcProfiles();
        for (CastleNpcProfile profile : requiredCastleNpcProfiles(castle)) {
            requiredIds.add(profile.id());
            // A stored profile keeps its identity; a required slot not stored yet starts blank.
            CastleNpcProfile existing = stored.stream().filter(candidate -> candidate.id().equals(profile.id())).findFirst().orElse(null);
            profilesById.put(profile.id(), existing != null ? existing : profile);
        }
        // Slots the castle no longer has (a lord after a player took it, fewer guards) are dropped.
        boolean changed = stored.size() != profilesById.size() || !requiredIds.containsAll(stored.stream().map(CastleNpcProfile::id).toList());

        // Free slots per role, in required order, for NPCs that hold no valid slot id.
        Map<KingdomNpcRole, ArrayDeque<CastleNpcProfile>> freeByRole = new LinkedHashMap<>();
        Set<String> boundIds = new LinkedHashSet<>();
        // NPCs already holding a known slot keep it before any free slot is handed out.
        for (AbstractKingdomNpcEntity npc : loadedNpcs) {
            if (profilesById.containsKey(npc.getCastleNpcId())) {
                boundIds.add(npc.getCastleNpcId());
            }
        }
        for (CastleNpcProfile profile : profilesById.values()) {
            if (!boundIds.contains(profile.id())) {
                freeByRole.computeIfAbsent(profile.role(), ignored -> new ArrayDeque<>()).addLast(profile);
            }
        }
        // Sorted by numeric id, so free slots go to NPCs in the same order on every pass.
        List<AbstractKingdomNpcEntity> sortedNpcs = loadedNpcs.stream()
                .filter(npc -> !npc.isIndependentMarriageNpc() && !(npc instanceof SettlerNpcEntity))
                .sorted(Comparator.comparingInt(class_1297::method_5628))
                .toList();
        for (AbstractKingdomNpcEntity npc : sortedNpcs) {
            CastleNpcProfile matched = profilesById.get(npc.getCastleNpcId());
            if (matched == null) {
                // An NPC whose slot is gone takes the next free slot of its role; with none left
                // it stays unbound.
                ArrayDeque<CastleNpcProfile> queue = freeByRole.get(npc.getNpcRole());
                matched = queue == null ? null : queue.pollFirst();
                if (matched == null) {
                    continue;
                }
                npc.setCastleNpcId(matched.id());
            }
            // The slot takes the living NPC's uuid, so a respawned NPC becomes the slot's person.
            if (!matched.uuid().equals(npc.method_5667())) {
                matched = withIdentity(matched, npc.method_5667(), matched.displayName(), matched.attributes(), matched.appearance());
                profilesById.put(matched.id(), matched);
                changed = true;
            }
        }

        Kingdom kingdom = resolveKingdom(castle.getOwnerKingdomId());
        CharacterSelectionOption option = characterOptionForCastle(castle);
        class_2960 kingdomId = class_2960.method_12829(castle.getOwnerKingdomId());
        LinkedHashSet<String> usedNames = new LinkedHashSet<>();
        // Names already in use, so generated commoner names do not repeat within a castle.
        profilesById.values().forEach(profile -> usedNames.add(profile.displayName()));
        for (CastleNpcProfile profile : List.copyOf(profilesById.values())) {
            String displayName = profile.displayName();
            if (profile.role() == KingdomNpcRole.LORD) {
                // The lord slot always shows the castle's current lord name.
                displayName = castle.getLordName();
            } else if (displayName.isBlank() && kingdom != null) {
                // Seeded by castle and slot id, so a slot draws the same name each time unless
                // that name is taken.
                displayName = GotCastleOwnerNames.createCommonerName(kingdom, castle.getId() + "|" + profile.id(), usedNames);
                usedNames.add(displayName);
            }
            // The same seed key gives a slot the same attributes and looks each time they are
            // generated.
            String seedKey = castle.getId() + "|" + profile.id();
            NpcAttributeProfile attributes = profile.attributes().isAssigned() ? profile.attributes() : NpcAttributeProfile.generate(option, seedKey);
            NpcAppearanceProfile appearance = profile.appearance().isAssigned() ? profile.appearance() : NpcAppearanceProfile.generate(kingdomId, seedKey + "|appearance");
            CastleNpcProfile updated = withIdentity(profile, profile.uuid(), displayName, attributes, appearance);
            // Records compare by value, so only a real change marks the castle.
            if (!updated.equals(profile)) {
                profilesById.put(profile.id(), updated);
                changed = true;
            }
        }
        // Every bound NPC takes its slot's name, attributes and looks, whether or not anything
        // changed.
        for (AbstractKingdomNpcEntity npc : sortedNpcs) {
            CastleNpcProfile profile = profilesById.get(npc.getCastleNpcId());
            if (profile != null) {
                applyProfile(npc, profile);
            }
        }
        if (changed) {
            // The stored list keeps the required slot order.
            castle.setCastleNpcProfiles(new ArrayList<>(profilesById.values()));
        }
        return changed;
    }

    private static CastleNpcProfile withIdentity(CastleNpcProfile profile, UUID uuid, String displayName, NpcAttributeProfile attributes, NpcAppearanceProfile appearance) {
        return new CastleNpcProfile(profile.id(), uuid, profile.roleId(), profile.seedOffset(), displayName, attributes, appearance,
                profile.nobleSpouse(), profile.spouseProfileId(), profile.pointOfInterest(), profile.preferredSpawnPos(), profile.pointOfInterestRadius());
    }

    /**
     * The slots a castle keeps: a lord unless a player holds it, the tier's guards (two watchers
     * per gate first, one patrol), the residents of its city structures, townsfolk up to the tier's count,
     * a cart rider, and a fisherman for harbours. Player settlements keep only their settlers.
     */
    private static List<CastleNpcProfile> requiredCastleNpcProfiles(CastleInstance castle) {
        List<CastleNpcProfile> profiles = new ArrayList<>();
        // Player settlements have settlers instead of castle NPCs, so they get no slots.
        if (isPlayerSettlement(castle)) {
            return profiles;
        }
        class_2338 banner = castle.getBannerPos();
        // A castle a player holds has no lord slot; the owner is its lord.
        if (castle.getOwnerPlayerUuid() == null) {
            profiles.add(newProfile(castle, KingdomNpcRole.LORD, 0, 11, banner, null, 8));
        }
        // Each gate is kept by a pair of watchers; one guard patrols and the rest hold the keep.
        List<WallGateClaim> gates = castle.getWallGateClaims();
        int watchers = gates.size() * 2;
        // The guard count grows past the tier's count when gates need more. A lordship (5 guards)
        // with 3 gates gets 7: six watchers and one patrol.
        int guards = Math.max(guardCountFor(castle.getTier()), watchers + 1);
        for (int index = 0; index < guards; index++) {
            if (index < watchers) {
                // Slots 0 and 1 watch gate 0, slots 2 and 3 gate 1, and so on.
                profiles.add(newProfile(castle, KingdomNpcRole.GATE_WATCHER, index, 41 + index, gates.get(index / 2).pointOfInterest(), null, 6));
            } else if (index == watchers) {
                // The patrol ranges over the whole claim, 8 blocks for each chunk of claim radius.
                profiles.add(newProfile(castle, KingdomNpcRole.PATROL, index, 41 + index, banner, null, castle.getClaimRadiusChunks() * 8));
            } else {
                profiles.add(newProfile(castle, KingdomNpcRole.GUARD, index, 41 + index, banner, null, 16));
            }
        }
        int civilians = 0;
        boolean hasCartRider = false;
        List<CityStructureClaim> claims = castle.getCityStructureClaims();
        for (int index = 0; index < claims.size(); index++) {
            CityStructureClaim claim = claims.get(index);
            // Structures whose owner profile names no role get no resident.
            KingdomNpcRole role = roleFromProfileId(claim.ownerProfileId());
            if (role == null) {
                continue;
            }
            // The point of interest is the middle of the structure's footprint, one block above
            // its floor.
            class_2338 pointOfInterest = new class_2338(
                    (claim.footprint().method_35415() + claim.footprint().method_35418()) / 2,
                    claim.footprint().method_35416() + 1,
                    (claim.footprint().method_35417() + claim.footprint().method_35420()) / 2);
            // Resident slots use the structure index, so their ids match the owner ids set on the
            // claims.
            profiles.add(newProfile(castle, role, index, 301 + index, pointOfInterest, null, 8));
            civilians += role == KingdomNpcRole.CIVILIAN ? CIVILIANS_PER_STRUCTURE : 0;
            hasCartRider |= role == KingdomNpcRole.CART_RIDER;
        }
        // Two plus two per tier ordinal, capped at 8; civilians already living in structures count
        // against it.
        int targetCivilians = Math.min(MAX_CASTLE_CIVILIANS, 2 + castle.getTier().ordinal() * 2);
        // Extra townsfolk use slot indices from 100, so their ids do not clash with structure
        // civilians.
        for (int index = civilians; index < targetCivilians; index++) {
            profiles.add(newProfile(castle, KingdomNpcRole.CIVILIAN, 100 + index, 101 + index, banner, null, 24));
        }
        // Every castle has a cart rider: the planned structure's rider if there is one, otherwise
        // one at the banner.
        if (!hasCartRider) {
            profiles.add(newProfile(castle, KingdomNpcRole.CART_RIDER, 0, 283, banner, null, 5));
        }
        if (isHarbour(castle)) {
            // The fisherman stands at the first structure whose path names the harbour subtype,
            // else at the banner.
            class_2338 harbourPoi = claims.stream()
                    .filter(claim -> claim.structurePath().contains(CastleSubtype.HARBOUR.getId()))
                    .map(claim -> claim.origin())
                    .findFirst()
                    .orElse(banner);
            profiles.add(newProfile(castle, KingdomNpcRole.FISHERMAN, 0, 331, harbourPoi, null, 6));
        }
        return profiles;
    }

    private static String profileId(String castleId, KingdomNpcRole role, int slotIndex) {
        // For example "keep_a:npc:gate_watcher:3"; roleFromProfileId reads the role back from it.
        return castleId + ":npc:" + role.name().toLowerCase(Locale.ROOT) + ":" + slotIndex;
    }

    @Nullable
    private static KingdomNpcRole roleFromProfileId(String profileId) {
        // Null gives no parts, and so no role.
        String[] parts = profileId == null ? new String[0] : profileId.split(":");
        if (parts.length < 4) {
            return null;
        }
        try {
            // The role is taken second from the end, so colons inside the castle id do not matter.
            return KingdomNpcRole.valueOf(parts[parts.length - 2].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static CastleNpcProfile newProfile(CastleInstance castle, KingdomNpcRole role, int slotIndex, int seedOffset,
                                               class_2338 pointOfInterest, @Nullable class_2338 spawnPos, int radius) {
        String id = profileId(castle.getId(), role, slotIndex);
        // The uuid is derived from the slot id and the owner kingdom, so it is stable across
        // restarts and changes when the kingdom does.
        UUID uuid = UUID.nameUUIDFromBytes((id + ":" + castle.getOwnerKingdomId()).getBytes(StandardCharsets.UTF_8));
        // Blank name and empty attributes and looks; ensureCastleNpcProfiles fills them in.
        return new CastleNpcProfile(id, uuid, role.name(), seedOffset, "", NpcAttributeProfile.EMPTY, NpcAppearanceProfile.EMPTY,
                false, "", pointOfInterest, spawnPos, radius);
    }

    @Nullable
    private static CharacterSelectionOption characterOptionForCastle(CastleInstance castle) {
        // The castle's house option wins, else the kingdom's option; either may be null.
        CharacterSelectionOption option = GotCharacterOptions.get(castle.getOwnerHouseId());
        return option != null ? option : GotCharacterOptions.getByKingdomId(class_2960.method_12829(castle.getOwnerKingdomId()));
    }

    /** The castle's own living people: no attackers, settlers, dynasty members or married-away NPCs. */
    private static List<AbstractKingdomNpcEntity> loadedCastleNpcs(class_3218 world, CastleInstance castle) {
        // At least 48 blocks, otherwise the claim plus one chunk: a radius of 3 chunks searches 64
        // blocks each way.
        double horizontal = Math.max(48.0D, castle.getClaimRadiusChunks() * 16.0D + 16.0D);
        // Searches 64 blocks up and down from the banner.
        class_238 box = class_238.method_30048(class_243.method_24953(castle.getBannerPos()), horizontal, 64.0D, horizontal);
        String castleId = castle.getId();
        return world.method_8390(AbstractKingdomNpcEntity.class, box,
                npc -> npc.method_5805()
                        && castleId.equals(npc.got$getCastle())
                        && !npc.isIndependentMarriageNpc()
                        && !(npc instanceof SettlerNpcEntity)
                        && !(npc instanceof AbstractDynastyNpcEntity)
                        && !isBattleAttacker(world, castleId, npc.method_5667()));
    }

    private static boolean isCastlePlayerLoaded(class_3218 world, CastleInstance castle) {
        // At least 96 blocks, otherwise the claim plus three chunks: a radius of 5 chunks gives
        // 128.
        double range = Math.max(96.0D, castle.getClaimRadiusChunks() * 16.0D + 48.0D);
        return nearestPlayerDistanceSq(world, castle.getBannerPos()) <= range * range;
    }

    private static double nearestPlayerDistanceSq(class_3218 world, class_2338 pos) {
        // With no counted players the result stays the largest double, so every range test fails.
        double nearest = Double.MAX_VALUE;
        class_243 center = class_243.method_24953(pos);
        for (class_3222 player : world.method_18456()) {
            if (player.method_7325()) {
                continue;
            }
            // Horizontal only; height is ignored.
            double dx = player.method_23317() - center.field_1352;
            double dz = player.method_23321() - center.field_1350;
            nearest = Math.min(nearest, dx * dx + dz * dz);
        }
        return nearest;
    }

    /** Attackers of a recapture or AI invasion carry the castle id but are never its people. */
    private static boolean isBattleAttacker(class_3218 world, String castleId, UUID entityUuid) {
        // Recapture attackers are checked first, then the AI war party at the same castle.
        CastleRecaptureState recapture = getWorldState(world).getRecapture(castleId);
        if (recapture != null && recapture.isAttacker(entityUuid)) {
            return true;
        }
        KingdomAiInvasionWorldState.KingdomAiInvasion invasion = KingdomAiInvasionWorldState.get(world).get(castleId);
        return invasion != null && invasion.attackerUuids().contains(entityUuid);
    }

    /**
     * Tracks castle NPC deaths: raid kills count for a running player invasion, and outside a
     * battle the slot is scheduled to respawn.
     */
    private static void onCastleNpcDeath(class_3218 world, AbstractKingdomNpcEntity npc) {
        // A blank castle id means the NPC belongs to no castle.
        String castleId = npc.got$getCastle();
        CastleInstance castle = castleId.isBlank() ? null : getWorldState(world).get(castleId);
        if (castle == null) {
            return;
        }
        ActiveCastleInvasion invasion = findActiveInvasionForCastle(castleId);
        // During a player invasion a defender's death counts as a kill and never schedules a
        // respawn.
        if (invasion != null && !isBattleAttacker(world, castleId, npc.method_5667())) {
            switch (npc.getNpcRole()) {
                case LORD -> invasion.addRaidLordKill();
                case GUARD, PATROL, GATE_WATCHER -> invasion.addRaidGuardKill();
                case CIVILIAN -> invasion.addRaidNormalKill();
                // Craftsmen and every other role count as profession kills.
                default -> invasion.addRaidProfessionKill();
            }
            return;
        }
        boolean resident = !npc.isIndependentMarriageNpc() && !(npc instanceof SettlerNpcEntity) && !(npc instanceof AbstractDynastyNpcEntity);
        // Only residents bound to a slot respawn, and only outside any battle; the population pass
        // spawns them once they are due.
        if (resident && !npc.getCastleNpcId().isBlank() && !isCastleUnderAnyInvasion(world, castleId)) {
            // Due five minutes after death: 20 × 60 × 5 = 6000 ticks.
            PENDING_NPC_RESPAWNS.add(new PendingNpcRespawn(world.method_27983(), castleId, npc.getCastleNpcId(), world.method_8510() + NPC_RESPAWN_DELAY_TICKS));
        }
    }

    @Nullable
    private static UUID parseUuid(String value) {
        // Null, blank or malformed text gives null instead of throwing.
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Claims, screens and sync
    // ---------------------------------------------------------------------------------------------

    private static VoyageNetwork cachedVoyageNetwork;
    /**
     * Hash of the harbour node list the cached network was built from.
     */
    private static int cachedVoyageNetworkSignature;

    /** Square claim in chunk space around the banner chunk. */
    public static boolean isWithinCastleClaim(class_3218 world, String castleId, class_2338 pos) {
        CastleInstance castle = world == null || castleId == null || pos == null ? null : getWorldState(world).get(castleId);
        if (castle == null) {
            return false;
        }
        int radius = castle.getClaimRadiusChunks();
        // A square in chunk space: radius 2 allows chunk offsets from -2 to 2 on each axis, a 5 by
        // 5 square.
        return Math.abs((pos.method_10263() >> 4) - (castle.getBannerPos().method_10263() >> 4)) <= radius
                && Math.abs((pos.method_10260() >> 4) - (castle.getBannerPos().method_10260() >> 4)) <= radius;
    }

    /** Vehicles go into a claim only for its owner and the players the owner trusts. */
    public static boolean canPlaceVehicleInCastleClaim(class_3222 player, class_3218 world, class_2338 pos) {
        CastleInstance claim = getWorldState(world).findClaimAt(pos);
        // Outside every claim, anyone may place vehicles.
        return claim == null || isOwnerOrMember(player, claim);
    }

    /**
     * The owner and trusted members use the storage; an AI castle's storage is open to a player
     * holding the castle's title.
     */
    public static boolean canAccessCastleStorage(class_3222 player, class_3218 world, CastleInstance castle) {
        if (player == null || castle == null) {
            return false;
        }
        if (isOwnerOrMember(player, castle)) {
            return true;
        }
        // A player castle's storage never opens through a title alone.
        return castle.getOwnerPlayerUuid() == null
                && ((PlayerCharacterHolder) player).got$getCharacterProfile().hasCastleTitle(castle.getId());
    }

    public static void openCastleStorage(class_3222 player, String castleId) {
        class_3218 world = player.method_51469();
        CastleInstance castle = castleId == null ? null : getWorldState(world).get(castleId);
        if (castle == null || !canAccessCastleStorage(player, world, castle)) {
            player.method_7353(class_2561.method_43470("You cannot open this castle's storage.").method_27692(class_124.field_1061), true);
            return;
        }
        CastleStorageInventory inventory = new CastleStorageInventory(world, castle);
        // Whole rows of nine, at least 1 and at most 4: 27 slots give 3 rows, 45 slots give 4.
        int rows = Math.max(1, Math.min(4, castle.getStorageSize() / 9));
        // The menu type must match the row count.
        class_3917<?> type = switch (rows) {
            case 1 -> class_3917.field_18664;
            case 2 -> class_3917.field_18665;
            case 3 -> class_3917.field_17326;
            default -> class_3917.field_18666;
        };
        player.method_17355(new class_747(
                (syncId, playerInventory, opener) -> new class_1707(type, syncId, playerInventory, inventory, rows),
                class_2561.method_43470(displayNameForCastle(castle) + " Storage")));
    }

    public static void openCastleScreen(class_3222 player, String castleId) {
        class_3218 world = player.method_51469();
        CastleInstance castle = castleId == null ? null : getWorldState(world).get(castleId);
        if (castle == null) {
            player.method_7353(class_2561.method_43470("Unable to open castle details right now.").method_27692(class_124.field_1061), true);
            return;
        }
        ServerPlayNetworking.send(player, buildCastleScreenPayload(world, player, castle));
    }

    /** Sends every player the claims of castles and generated villages. */
    public static void syncExternalClaimOutlines(class_3218 world) {
        if (world == null) {
            return;
        }
        ClaimOutlinePayload payload = buildClaimOutlinePayload(world);
        // Goes to every online player, whatever their dimension; players nothing can be sent to
        // are skipped.
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            if (canSendPlayPackets(player)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    public static void syncCastleMapToPlayers(class_3218 world) {
        if (world == null) {
            return;
        }
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            if (canSendPlayPackets(player)) {
                ServerPlayNetworking.send(player, buildCastleMapPayload(world, player));
            }
        }
    }

    /** Invasion objectives go to each player and claim cooldowns to everyone. */
    public static void syncStateToPlayers(class_3218 world) {
        if (world == null) {
            return;
        }
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            if (canSendPlayPackets(player)) {
                ServerPlayNetworking.send(player, buildInvasionStatePayload(player.method_5667()));
            }
        }
        syncExternalClaimOutlines(world);
    }

    private static boolean isOwnerOrMember(class_3222 player, CastleInstance castle) {
        UUID playerUuid = player.method_5667();
        return playerUuid.equals(castle.getOwnerPlayerUuid()) || castle.getMemberUuids().contains(playerUuid);
    }

    private static CastleInvasionStatePayload buildInvasionStatePayload(UUID playerUuid) {
        ActiveCastleInvasion invasion = ACTIVE_CASTLE_INVASIONS.get(playerUuid);
        // With no invasion an inactive payload is sent, which clears the client's objective.
        if (invasion == null) {
            return new CastleInvasionStatePayload(false, "", "", "");
        }
        return new CastleInvasionStatePayload(true, invasion.castleId(), invasion.mode().getId(), invasionObjective(invasion));
    }

    static ClaimOutlinePayload buildClaimOutlinePayload(class_3218 world) {
        List<ClaimOutlinePayload.Entry> entries = new ArrayList<>();
        long now = world.method_8510();
        for (CastleInstance castle : getWorldState(world).getAll()) {
            List<ClaimOutlinePayload.StructureEntry> structures = new ArrayList<>();
            for (CityStructureClaim claim : castle.getCityStructureClaims()) {
                CastleNpcProfile owner = castle.getCastleNpcProfiles().stream()
                        .filter(profile -> profile.id().equals(claim.ownerProfileId()))
                        .findFirst()
                        .orElse(null);
                structures.add(new ClaimOutlinePayload.StructureEntry(
                        claim.id(),
                        new class_2338(claim.footprint().method_35415(), claim.footprint().method_35416(), claim.footprint().method_35417()),
                        new class_2338(claim.footprint().method_35418(), claim.footprint().method_35419(), claim.footprint().method_35420()),
                        claim.structurePath(),
                        claim.ownerProfileId(),
                        owner == null ? "" : owner.uuid().toString(),
                        owner == null ? "" : owner.displayName()));
            }
            // A castle under player invasion shows a cooldown of the full invasion length, 600
            // seconds, instead of its stored raid end.
            long cooldownEnd = findActiveInvasionForCastle(castle.getId()) != null ? Long.MAX_VALUE : castle.getRaidEndsAtTick();
            // Rounded up to whole seconds, and 0 once the end has passed.
            int cooldownSeconds = cooldownEnd <= now ? 0 : Math.min(Integer.MAX_VALUE, class_3532.method_15386((cooldownEnd == Long.MAX_VALUE ? PLAYER_INVASION_DURATION_TICKS : cooldownEnd - now) / 20.0F));
            // Player settlements show their settlement tier, other castles their castle tier.
            entries.add(new ClaimOutlinePayload.Entry(
                    castle.getId(),
                    castle.getBannerPos(),
                    castle.getClaimRadiusChunks(),
                    displayNameForCastle(castle),
                    castle.getOwnerKingdomId(),
                    castle.getOwnerHouseId(),
                    castle.getOwnerReligionId(),
                    isPlayerSettlement(castle) ? castle.getSettlementTier().getId() : castle.getTier().getId(),
                    cooldownSeconds,
                    structures));
        }
        for (trep.got.village.VillageInstance village : GotVillages.getWorldState(world).getAll()) {
            // Villages appear only once their structures exist.
            if (!village.hasGeneratedStructures()) {
                continue;
            }
            // Villages carry no house or faith and show "village" as their tier.
            entries.add(new ClaimOutlinePayload.Entry(
                    village.getId(),
                    village.getCenterPos(),
                    village.getClaimRadiusChunks(),
                    village.getName(),
                    village.getKingdomId(),
                    "",
                    "",
                    "village",
                    GotVillages.villageCooldownSeconds(world, village),
                    List.of()));
        }
        return new ClaimOutlinePayload(List.copyOf(entries));
    }

    /**
     * Every overlay site, generated or not, plus player settlements; generated castles show their
     * current owner and banner, the others their preset.
     */
    public static CastleMapPayload buildCastleMapPayload(class_3218 world, class_3222 player) {
        CastleWorldState state = getWorldState(world);
        PlayerCastleTravelHolder travelHolder = (PlayerCastleTravelHolder) player;
        long day = currentDay(world);
        List<CastleMapPayload.Entry> entries = new ArrayList<>();
        Set<String> listed = new LinkedHashSet<>();
        // Overlay castles come first, in overlay order; rejected sites are left off.
        for (OverlayCastleSite site : overlaySites) {
            if (state.isRejected(site.castleId())) {
                continue;
            }
            entries.add(mapEntry(world, site.castleId(), state.get(site.castleId()), site, travelHolder, day));
            listed.add(site.castleId());
        }
        // Castles that are not overlay sites, such as settlements, follow; add skips ids already
        // listed.
        for (CastleInstance castle : state.getAll()) {
            if (listed.add(castle.getId())) {
                entries.add(mapEntry(world, castle.getId(), castle, null, travelHolder, day));
            }
        }
        List<CastleMapPayload.DynamicKingdomEntry> dynamicKingdoms = new ArrayList<>();
        for (PlayerKingdomDefinition definition : PlayerKingdomWorldState.get(world).getAll()) {
            dynamicKingdoms.add(new CastleMapPayload.DynamicKingdomEntry(definition.kingdomId(), definition.displayName(), definition.parentKingdomId(), definition.houseId()));
        }
        List<CastleMapPayload.Lane> lanes = new ArrayList<>();
        // Lane points are floored to whole blocks.
        for (VoyageLane lane : voyageNetwork(world).lanes()) {
            List<CastleMapPayload.Point> points = lane.worldPoints().stream()
                    .map(point -> new CastleMapPayload.Point(class_3532.method_15357(point.field_1352), class_3532.method_15357(point.field_1350)))
                    .toList();
            lanes.add(new CastleMapPayload.Lane(lane.fromId(), lane.toId(), points));
        }
        List<CastleMapPayload.WarPartyEntry> warParties = new ArrayList<>();
        for (KingdomAiInvasionWorldState.KingdomAiInvasion invasion : KingdomAiInvasionWorldState.get(world).getAll()) {
            // Each war party's id joins the invader and target castle ids.
            warParties.add(new CastleMapPayload.WarPartyEntry(
                    invasion.invadingCastleId() + "->" + invasion.targetCastleId(),
                    invasion.attackerLordName(),
                    invasion.attackerKingdomId(),
                    invasion.attackerHouseId(),
                    invasion.targetCastleId(),
                    resolveCastleLocationName(world, invasion.targetCastleId()),
                    invasion.modeId(),
                    invasion.partyStartChunkX(),
                    invasion.partyStartChunkZ(),
                    invasion.partyTargetChunkX(),
                    invasion.partyTargetChunkZ(),
                    invasion.partyDepartureTick(),
                    invasion.partyArrivalTick(),
                    invasion.partyArrived()));
        }
        // The progress tick lets the client place marching parties along their route.
        return new CastleMapPayload(world.method_8510(), progressTick(world), dynamicKingdoms, entries, lanes, warParties);
    }

    private static CastleMapPayload.Entry mapEntry(class_3218 world, String castleId, @Nullable CastleInstance castle, @Nullable OverlayCastleSite site,
                                                   PlayerCastleTravelHolder travelHolder, long day) {
        CastlePresetMetadata metadata = getPresetMetadata(castleId);
        // Pending ownership is looked up only for castles not generated yet.
        PendingCastleOwnershipWorldState.PendingCastleOwnership pending = castle == null ? PendingCastleOwnershipWorldState.get(world).get(castleId) : null;
        // Only overlay sites reach this with a null castle, so the site is never null when it is
        // used.
        class_2338 pos = castle != null ? castle.getBannerPos() : site.anchor();
        CastleTier tier = resolveCastleTier(world, castleId);
        String originalKingdomId = metadata == null ? "" : metadata.kingdomId();
        // An ungenerated castle shows a war's pending owner before its preset owner.
        String kingdomId = castle != null ? castle.getOwnerKingdomId()
                : pending != null && !pending.ownerKingdomId().isBlank() ? pending.ownerKingdomId() : originalKingdomId;
        String houseId = castle != null ? castle.getOwnerHouseId()
                : resolveOwnedHouseId(pending == null ? "" : pending.ownerHouseId(), kingdomId, metadata == null ? "" : metadata.houseId());
        String religionId = castle != null ? castle.getOwnerReligionId()
                : metadata != null && !metadata.religionId().isBlank() ? metadata.religionId() : defaultReligionIdForKingdom(kingdomId);
        String lordName = castle != null ? resolveLordName(world, castle) : pending != null ? pending.lordName() : "";
        ReligionSelectionOption religion = GotReligionOptions.get(religionId);
        List<String> subtypeIds = castle != null
                ? castle.getSubtypes().stream().map(CastleSubtype::getId).toList()
                : metadata == null ? List.of() : metadata.subtypes().stream().map(CastleSubtype::getId).toList();
        // The position is sent twice; both pairs are the banner or the anchor.
        return new CastleMapPayload.Entry(
                castleId,
                pos.method_10263(),
                pos.method_10260(),
                pos.method_10263(),
                pos.method_10260(),
                tier != CastleTier.SETTLEMENT,
                tier == CastleTier.CAPITAL,
                tier.getId(),
                castle != null ? displayNameForCastle(castle) : resolvePendingCastleDisplayName(site),
                metadata == null ? "" : metadata.lore(),
                kingdomId,
                houseId,
                originalKingdomId,
                religionId,
                kingdomId.isBlank() ? "" : "Kingdom: " + readableKingdomName(kingdomId),
                religion == null ? "" : "Religion: " + religion.displayName(),
                lordName,
                subtypeIds,
                travelHolder.got$hasUnlockedCastle(castleId),
                isTourneyActive(castleId, tier, day));
    }

    private static OpenCastleScreenPayload buildCastleScreenPayload(class_3218 world, class_3222 player, CastleInstance castle) {
        Kingdom kingdom = resolveKingdom(castle.getOwnerKingdomId());
        ReligionSelectionOption religion = GotReligionOptions.get(castle.getOwnerReligionId());
        boolean owner = player.method_5667().equals(castle.getOwnerPlayerUuid());
        boolean settlement = isPlayerSettlement(castle);
        // A settlement counts as having founded a kingdom when some player kingdom names it as its
        // seat.
        boolean foundedKingdom = PlayerKingdomWorldState.get(world).getAll().stream().anyMatch(definition -> castle.getId().equals(definition.castleId()));
        SettlerLevelRule rule = settlerRule(castle);
        List<OpenCastleScreenPayload.SettlerEntry> settlerEntries = new ArrayList<>();
        for (SettlerProfile settler : castle.getSettlers()) {
            // Only accepted settlers appear on the screen; open offers do not.
            if (!settler.accepted()) {
                continue;
            }
            CharacterSelectionOption option = GotCharacterOptions.get(settler.optionId());
            settlerEntries.add(new OpenCastleScreenPayload.SettlerEntry(
                    settler.id(),
                    settler.displayName(),
                    settler.optionId(),
                    option == null ? "" : option.texture().toString(),
                    settler.profession().getId(),
                    settler.profession().getDisplayName(),
                    settler.skillTier().getId(),
                    settler.skillTier().getDisplayName(),
                    settler.profession().indicatorFor(settler.skillTier())));
        }
        // A blank house shows no house name, and a null name from the lookup is sent as blank.
        String houseName = castle.getOwnerHouseId().isBlank() ? "" : GotNpcMarriage.resolveHouseName(world, castle.getOwnerHouseId(), castle.getOwnerKingdomId());
        // For non-settlements, -1 is sent as the settler cap and no requirement text.
        return new OpenCastleScreenPayload(
                castle.getId(),
                displayNameForCastle(castle),
                resolveLordName(world, castle),
                castle.getOwnerKingdomId(),
                kingdom == null ? "" : kingdom.getName(),
                castle.getOwnerHouseId(),
                houseName == null ? "" : houseName,
                castle.getOwnerReligionId(),
                religion == null ? "" : religion.displayName(),
                settlement ? castle.getSettlementTier().getDisplayName() : castle.getTier().getDisplayName(),
                canAccessCastleStorage(player, world, castle),
                owner,
                settlement && owner,
                foundedKingdom,
                settlement ? castle.getSettlementTier().getId() : castle.getTier().getId(),
                castle.getSettlementLevel(),
                settlerEntries.size(),
                settlement ? rule.maxAcceptedSettlers() : -1,
                settlement ? describeRequirement(rule) : "",
                settlerEntries);
    }

    /**
     * The harbour network of every harbour castle, rebuilt only when the set of harbours changes.
     */
    private static VoyageNetwork voyageNetwork(class_3218 world) {
        List<VoyageHarbourNode> nodes = new ArrayList<>();
        CastleWorldState state = getWorldState(world);
        for (OverlayCastleSite site : overlaySites) {
            CastleInstance castle = state.get(site.castleId());
            CastlePresetMetadata metadata = getPresetMetadata(site.castleId());
            // A generated castle's subtypes win over its preset.
            boolean harbour = castle != null ? isHarbour(castle)
                    : metadata != null && metadata.subtypes().contains(CastleSubtype.HARBOUR);
            // Rejected sites never join the network.
            if (!harbour || state.isRejected(site.castleId())) {
                continue;
            }
            class_2338 pos = castle != null ? castle.getBannerPos() : site.anchor();
            nodes.add(new VoyageHarbourNode(site.castleId(), resolveCastleLocationName(world, site.castleId()), pos.method_10263(), pos.method_10260()));
        }
        // The node list's hash stands for the harbours, their names and positions; any change
        // rebuilds the network.
        int signature = nodes.hashCode();
        if (cachedVoyageNetwork == null || cachedVoyageNetworkSignature != signature) {
            cachedVoyageNetwork = VoyageNetworkBuilder.build(VoyageMapResources.worldMapImage(), VoyageMapResources.waterMapColors(), nodes);
            cachedVoyageNetworkSignature = signature;
        }
        return cachedVoyageNetwork;
    }

    /** Unlocks fast travel to a castle once a player stands in its claim. */
    private static void updateCastleDiscovery(class_3218 world) {
        CastleWorldState state = getWorldState(world);
        // Only players in this world are checked.
        for (class_3222 player : world.method_18456()) {
            CastleInstance claim = state.findClaimAt(player.method_24515());
            // A claim still being finalised is not unlocked yet.
            if (claim == null || state.hasPendingGeneration(claim.getId())) {
                continue;
            }
            PlayerCastleTravelHolder holder = (PlayerCastleTravelHolder) player;
            // Only a first unlock makes the announcement and resends the map.
            if (holder.got$unlockCastle(claim.getId())) {
                ModAdvancementService.send(player, "castle_discovered", displayNameForCastle(claim), "Castle discovered", class_1802.field_8371, ANNOUNCEMENT_GOLD, -1);
                ServerPlayNetworking.send(player, buildCastleMapPayload(world, player));
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Player settlements
    // ---------------------------------------------------------------------------------------------

    /** A tent outside every claim of the map dimension founds a settlement. */
    public static boolean shouldAttemptPlayerSettlementClaim(class_3218 world, class_2338 pos) {
        // Tents in other dimensions never found settlements.
        return world != null
                && pos != null
                && world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)
                && getWorldState(world).findClaimAt(pos) == null;
    }

    /**
     * Checks the player's settlement limit and that the new claim keeps clear of castles, castle
     * sites not yet generated and villages; each refusal tells the player why.
     */
    public static boolean canCreatePlayerSettlementClaim(class_3218 world, class_3222 player, class_2338 pos) {
        CastleWorldState state = getWorldState(world);
        // Counts only this player's settlements; other castles they hold do not count.
        long owned = state.getAll().stream()
                .filter(castle -> isPlayerSettlement(castle) && player.method_5667().equals(castle.getOwnerPlayerUuid()))
                .count();
        // The limit is read from the config on every attempt.
        int limit = AgobCastleOwnershipConfig.load().playerSettlement();
        if (owned >= limit) {
            player.method_7353(class_2561.method_43470("You already lead " + owned + " settlement(s), the most allowed.").method_27692(class_124.field_1061), true);
            return false;
        }
        // A throwaway settlement at the tent's position tests the real claim shape for overlap.
        CastleInstance overlapping = state.findOverlappingClaim(newPlayerSettlement("", pos, player.method_5477().getString()));
        if (overlapping != null) {
            player.method_7353(class_2561.method_43470("This land is claimed by " + displayNameForCastle(overlapping) + ".").method_27692(class_124.field_1061), true);
            return false;
        }
        // Ungenerated sites keep the widest castle claim plus the settlement radius clear; with a
        // widest radius of 4, tents stay 6 chunks away.
        int reservedChunks = CastleCityTierRegistry.maxClaimRadiusChunks() + PLAYER_SETTLEMENT_CLAIM_RADIUS_CHUNKS;
        for (OverlayCastleSite site : overlaySites) {
            // Generated sites are covered by the overlap test, and rejected ones need no room.
            if (state.contains(site.castleId()) || state.isRejected(site.castleId())) {
                continue;
            }
            if (Math.abs((site.anchor().method_10263() >> 4) - (pos.method_10263() >> 4)) <= reservedChunks
                    && Math.abs((site.anchor().method_10260() >> 4) - (pos.method_10260() >> 4)) <= reservedChunks) {
                player.method_7353(class_2561.method_43470("This land is reserved for " + resolvePendingCastleDisplayName(site) + ".").method_27692(class_124.field_1061), true);
                return false;
            }
        }
        for (trep.got.village.VillageInstance village : GotVillages.getWorldState(world).getAll()) {
            // Villages are kept clear by their own radius plus the settlement radius.
            int villageChunks = village.getClaimRadiusChunks() + PLAYER_SETTLEMENT_CLAIM_RADIUS_CHUNKS;
            if (Math.abs((village.getCenterPos().method_10263() >> 4) - (pos.method_10263() >> 4)) <= villageChunks
                    && Math.abs((village.getCenterPos().method_10260() >> 4) - (pos.method_10260() >> 4)) <= villageChunks) {
                player.method_7353(class_2561.method_43470("This land belongs to " + village.getName() + ".").method_27692(class_124.field_1061), true);
                return false;
            }
        }
        return true;
    }

    /**
     * Founds a settlement around the tent; it is also written to the player claims file, which
     * lists every claim with its founder and place.
     */
    public static void createPlayerSettlementClaim(class_3218 world, class_3222 player, class_2338 pos) {
        String playerName = player.method_5477().getString();
        // The id joins the prefix, the first 8 characters of the player uuid and the game time in
        // base 36, so one player's settlements founded on different ticks never share an id.
        String castleId = PLAYER_CLAIM_DEFINITION_ID + "_" + player.method_5667().toString().substring(0, 8) + "_" + Long.toString(world.method_8510(), 36);
        CastleInstance castle = newPlayerSettlement(castleId, pos, playerName);
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        castle.setOwnerPlayerUuid(player.method_5667());
        castle.setOwnerKingdomId(character.getSelectedKingdomId());
        // A player house the player belongs to wins over the selected character option.
        castle.setOwnerHouseId(currentPlayerHouseId(world, player));
        castle.setOwnerReligionId(character.getSelectedReligionId());
        castle.setLordName(playerName);
        castle.setSettlementTier(PlayerSettlementTier.PLAYER_SETTLEMENT);
        castle.setSettlementLevel(1);
        castle.setCreatedDay(currentDay(world));
        // Yesterday counts as the last offer day, so offers can come at the next daily task.
        castle.setLastSettlerOfferDay(currentDay(world) - 1L);
        // Production counts as done today, so goods start the following day.
        castle.setLastSettlerProductionDay(currentDay(world));
        getWorldState(world).put(castle);
        // The claims file is loaded, amended and saved as a whole.
        Map<String, AgobPlayerClaimsConfig.Entry> claims = AgobPlayerClaimsConfig.load();
        claims.put(castleId, AgobPlayerClaimsConfig.create(castleId, playerName, pos.method_10263(), pos.method_10264(), pos.method_10260()));
        AgobPlayerClaimsConfig.save(claims);
        ((PlayerCastleTravelHolder) player).got$unlockCastle(castleId);
        player.method_7353(class_2561.method_43470("You founded " + displayNameForCastle(castle) + ".").method_27692(class_124.field_1060), true);
        GotMainQuests.onPlayerSettlementCreated(player);
        syncExternalClaimOutlines(world);
        syncCastleMapToPlayers(world);
    }

    /**
     * A tent that is not a settlement's breaks freely. A settlement tent breaks only for its
     * founder (or an operator), and breaking it gives up the settlement: its storage goes to the
     * breaker and its settlers leave.
     */
    public static boolean tryBreakSettlementTent(class_3218 world, class_3222 player, class_2338 origin) {
        CastleWorldState state = getWorldState(world);
        // A tent is found by its banner position, which is also the settlement's origin.
        CastleInstance castle = state.findByBannerPos(origin);
        if (castle == null || !isPlayerSettlement(castle)) {
            // Returning true lets the tent break.
            return true;
        }
        // Anyone but the founder needs operator level 2.
        if (!player.method_5667().equals(castle.getOwnerPlayerUuid()) && !player.method_5687(2)) {
            player.method_7353(class_2561.method_43470("Only the founder of " + displayNameForCastle(castle) + " can take down its tent.").method_27692(class_124.field_1061), true);
            return false;
        }
        // Storage items go to the breaker as copies before the castle is removed.
        for (class_1799 stack : castle.getStorageItems()) {
            if (!stack.method_7960()) {
                player.method_31548().method_7398(stack.method_7972());
            }
        }
        // Settler NPCs around the tent are removed with it.
        for (SettlerNpcEntity settler : loadedSettlers(world, castle)) {
            settler.method_31472();
        }
        state.remove(castle.getId());
        Map<String, AgobPlayerClaimsConfig.Entry> claims = AgobPlayerClaimsConfig.load();
        // The file is rewritten only when the settlement was listed in it.
        if (claims.remove(castle.getId()) != null) {
            AgobPlayerClaimsConfig.save(claims);
        }
        player.method_7353(class_2561.method_43470(displayNameForCastle(castle) + " was abandoned.").method_27692(class_124.field_1054), true);
        syncExternalClaimOutlines(world);
        syncCastleMapToPlayers(world);
        return true;
    }

    public static void handleSettlerDecision(class_3222 player, int targetEntityId, boolean accept) {
        class_3218 world = player.method_51469();
        // The settler must be in this world and within 8 blocks (64 squared).
        if (!(world.method_8469(targetEntityId) instanceof SettlerNpcEntity settler) || player.method_5858(settler) > 64.0D) {
            return;
        }
        CastleWorldState state = getWorldState(world);
        CastleInstance castle = state.get(settler.got$getCastle());
        if (castle == null || !player.method_5667().equals(castle.getOwnerPlayerUuid())) {
            player.method_7353(class_2561.method_43470("Only the settlement's founder decides who settles.").method_27692(class_124.field_1061), true);
            return;
        }
        SettlerProfile profile = castle.getSettlers().stream().filter(candidate -> candidate.id().equals(settler.getSettlerId())).findFirst().orElse(null);
        // An unknown settler, or one already accepted, cannot be decided again.
        if (profile == null || profile.accepted()) {
            return;
        }
        // Removed first, then added back either in its accepted form or unchanged when there is no
        // room.
        castle.removeSettler(profile.id());
        if (accept) {
            // Full means the rule's cap of accepted settlers for the current tier and level.
            if (acceptedSettlerCount(castle) >= settlerRule(castle).maxAcceptedSettlers()) {
                castle.addSettler(profile);
                player.method_7353(class_2561.method_43470("Your settlement has no room for more settlers.").method_27692(class_124.field_1061), true);
                return;
            }
            castle.addSettler(new SettlerProfile(profile.id(), profile.displayName(), profile.optionId(), profile.professionId(),
                    profile.skillTierId(), true, profile.offeredDay(), profile.attributes()));
            // The living NPC is marked accepted as well as its profile.
            settler.setAcceptedSettler(true);
            player.method_7353(class_2561.method_43470(profile.displayName() + " settles in " + displayNameForCastle(castle) + ".").method_27692(class_124.field_1060), true);
        } else {
            // A declined settler leaves at once; its profile is already gone.
            settler.method_31472();
            player.method_7353(class_2561.method_43470(profile.displayName() + " moves on.").method_27692(class_124.field_1054), true);
        }
        state.method_80();
    }

    /**
     * Advances one level when the settlers meet the current level's rule; from level 5 the
     * settlement becomes the next tier at level 1, and its claim grows.
     */
    public static void handleSettlementLevelUp(class_3222 player, String castleId) {
        class_3218 world = player.method_51469();
        CastleWorldState state = getWorldState(world);
        CastleInstance castle = castleId == null ? null : state.get(castleId);
        if (!isPlayerSettlement(castle) || !player.method_5667().equals(castle.getOwnerPlayerUuid())) {
            return;
        }
        SettlerLevelRule rule = settlerRule(castle);
        if (!meetsSettlerRule(castle, rule)) {
            player.method_7353(class_2561.method_43470("Your settlement needs " + describeRequirement(rule) + ".").method_27692(class_124.field_1061), true);
            return;
        }
        // Levels 1 to 4 advance within the tier.
        if (castle.getSettlementLevel() < 5) {
            castle.setSettlementLevel(castle.getSettlementLevel() + 1);
        } else if (rule.nextTier() != null) {
            // At level 5, a tier with a next tier promotes to it at level 1.
            castle.setSettlementTier(rule.nextTier());
            castle.setSettlementLevel(1);
            // The radius becomes 2 chunks plus the new tier's ordinal.
            castle.setClaimRadiusChunks(PLAYER_SETTLEMENT_CLAIM_RADIUS_CHUNKS + rule.nextTier().ordinal());
            // Putting the castle again rebuilds the claim index for the larger radius.
            state.put(castle);
        } else {
            // A level 5 settlement of a tier without a next tier stays as it is.
            return;
        }
        // Saved, then the screen reopens with the new level.
        state.method_80();
        player.method_7353(class_2561.method_43470(displayNameForCastle(castle) + " is now a level " + castle.getSettlementLevel() + " "
                + castle.getSettlementTier().getDisplayName() + ".").method_27692(class_124.field_1060), true);
        openCastleScreen(player, castleId);
        syncExternalClaimOutlines(world);
    }

    public static void handleRemoveSettler(class_3222 player, String castleId, String settlerId) {
        class_3218 world = player.method_51469();
        CastleInstance castle = castleId == null ? null : getWorldState(world).get(castleId);
        if (!isPlayerSettlement(castle) || !player.method_5667().equals(castle.getOwnerPlayerUuid()) || settlerId == null) {
            return;
        }
        // The profile is removed first; the NPC with that id is removed too if it is loaded.
        castle.removeSettler(settlerId);
        for (SettlerNpcEntity settler : loadedSettlers(world, castle)) {
            if (settlerId.equals(settler.getSettlerId())) {
                settler.method_31472();
            }
        }
        getWorldState(world).method_80();
        openCastleScreen(player, castleId);
    }

    private static CastleInstance newPlayerSettlement(String castleId, class_2338 pos, String playerName) {
        // The tent's origin and banner are the same block; the tier is settlement, with a fixed
        // tent template.
        return new CastleInstance(
                castleId,
                PLAYER_CLAIM_DEFINITION_ID,
                CastleTier.SETTLEMENT,
                class_2960.method_60655("agob", "tent"),
                pos,
                pos,
                1,
                PLAYER_SETTLEMENT_CLAIM_RADIUS_CHUNKS,
                PLAYER_SETTLEMENT_CLAIM_RADIUS_CHUNKS * 16,
                false,
                new CastleTitle(castleId, castleId, playerName + "'s Settlement", CastleTier.SETTLEMENT),
                CastleTier.SETTLEMENT.defaultLootTableId());
    }

    private static String currentPlayerHouseId(class_3218 world, class_3222 player) {
        PlayerHouseDefinition house = PlayerHouseService.getForParticipant(world, player.method_5667());
        // Without a player house, the selected character option serves as the house id.
        return house != null ? house.houseId() : ((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedOptionId();
    }

    private static SettlerLevelRule settlerRule(CastleInstance castle) {
        List<SettlerLevelRule> rules = SETTLER_LEVEL_RULES.get(castle.getSettlementTier());
        // The level is clamped to 1–5 and used as index 0–4, so a stored 0 or 7 still finds a
        // rule.
        return rules.get(Math.max(1, Math.min(5, castle.getSettlementLevel())) - 1);
    }

    private static int acceptedSettlerCount(CastleInstance castle) {
        return (int) castle.getSettlers().stream().filter(SettlerProfile::accepted).count();
    }

    private static boolean meetsSettlerRule(CastleInstance castle, SettlerLevelRule rule) {
        int miners = 0;
        int lumberjacks = 0;
        int farmers = 0;
        for (SettlerProfile settler : castle.getSettlers()) {
            if (!settler.accepted()) {
                continue;
            }
            // Other professions count only towards the total.
            switch (settler.profession()) {
                case MINER -> miners++;
                case LUMBERJACK -> lumberjacks++;
                case FARMER -> farmers++;
            }
        }
        // Only accepted settlers count; open offers do not.
        return acceptedSettlerCount(castle) >= rule.requiredSettlers()
                && miners >= rule.requiredMiners()
                && lumberjacks >= rule.requiredLumberjacks()
                && farmers >= rule.requiredFarmers();
    }

    private static String describeRequirement(SettlerLevelRule rule) {
        // Reads like "14 settlers, 2 miners, 2 lumberjacks, 2 farmers"; requirements of zero are
        // left out.
        StringBuilder builder = new StringBuilder(rule.requiredSettlers() + " settlers");
        if (rule.requiredMiners() > 0) {
            builder.append(", ").append(rule.requiredMiners()).append(" miners");
        }
        if (rule.requiredLumberjacks() > 0) {
            builder.append(", ").append(rule.requiredLumberjacks()).append(" lumberjacks");
        }
        if (rule.requiredFarmers() > 0) {
            builder.append(", ").append(rule.requiredFarmers()).append(" farmers");
        }
        return builder.toString();
    }

    private static List<SettlerNpcEntity> loadedSettlers(class_3218 world, CastleInstance castle) {
        // The claim plus one chunk each way, 48 blocks up and down.
        double horizontal = castle.getClaimRadiusChunks() * 16.0D + 16.0D;
        String castleId = castle.getId();
        return world.method_8390(SettlerNpcEntity.class,
                class_238.method_30048(class_243.method_24953(castle.getBannerPos()), horizontal, 48.0D, horizontal),
                settler -> castleId.equals(settler.got$getCastle()));
    }

    /**
     * Once a day every settlement produces goods from its accepted settlers into its storage and,
     * when a player is near, receives a few new settler offers; yesterday's unanswered offers leave.
     */
    private static void runDailySettlementTask(class_3218 world) {
        // Only settlements in the map dimension take part.
        if (!world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
            return;
        }
        CastleWorldState state = getWorldState(world);
        long day = currentDay(world);
        for (CastleInstance castle : List.copyOf(state.getAll())) {
            if (!isPlayerSettlement(castle)) {
                continue;
            }
            // Comparing days makes a second run on the same day produce nothing more.
            if (day > castle.getLastSettlerProductionDay()) {
                produceSettlerGoods(world, castle, day);
                castle.setLastSettlerProductionDay(day);
            }
            // Offers need a player nearby; a day without one is simply skipped.
            if (day > castle.getLastSettlerOfferDay() && isCastlePlayerLoaded(world, castle)) {
                offerSettlers(world, castle, day);
                castle.setLastSettlerOfferDay(day);
            }
        }
        // Marked for saving every time.
        state.method_80();
    }

    private static void produceSettlerGoods(class_3218 world, CastleInstance castle, long day) {
        CastleWorldState state = getWorldState(world);
        // The wood type follows the biome at the banner.
        String wood = CastleTemplateResolver.suggestedWoodType(world.method_23753(castle.getBannerPos())).getId();
        for (SettlerProfile settler : castle.getSettlers()) {
            if (!settler.accepted()) {
                continue;
            }
            List<SettlerProfessionProductionRegistry.ProductionEntry> entries = SettlerProfessionProductionRegistry.getEntries(settler.profession());
            if (entries.isEmpty()) {
                continue;
            }
            // Seeded by settler and day, so one settler on one day always makes the same item.
            class_5819 random = class_5819.method_43049(settler.id().hashCode() * 31L + day);
            // One production entry per settler per day.
            SettlerProfessionProductionRegistry.ProductionEntry entry = entries.get(random.method_43048(entries.size()));
            class_1792 item = switch (entry.type()) {
                case ITEM -> class_7923.field_41178.method_10223(entry.itemId());
                case BIOME_LOG -> class_7923.field_41178.method_10223(class_2960.method_60656(wood + "_log"));
                case BIOME_PLANKS -> class_7923.field_41178.method_10223(class_2960.method_60656(wood + "_planks"));
            };
            // The count is the skill tier's ordinal plus one, so the lowest tier gives 1.
            class_1799 stack = new class_1799(item, settler.skillTier().ordinal() + 1);
            // Goods are queued for the storage rather than put into it directly.
            state.queueGhostStorage(castle.getId(), stack);
        }
    }

    private static void offerSettlers(class_3218 world, CastleInstance castle, long day) {
        // Offers left unanswered from an earlier day are withdrawn before new ones come.
        for (SettlerProfile settler : castle.getSettlers()) {
            if (!settler.accepted() && settler.offeredDay() < day) {
                castle.removeSettler(settler.id());
            }
        }
        // Unaccepted settler NPCs whose profile is gone leave as well.
        for (SettlerNpcEntity settler : loadedSettlers(world, castle)) {
            if (!settler.isAcceptedSettler() && castle.getSettlers().stream().noneMatch(profile -> profile.id().equals(settler.getSettlerId()))) {
                settler.method_31472();
            }
        }
        SettlerLevelRule rule = settlerRule(castle);
        // A full settlement, or no character options, means no offers.
        if (acceptedSettlerCount(castle) >= rule.maxAcceptedSettlers() || GotCharacterOptions.getAll().isEmpty()) {
            return;
        }
        // Seeded by castle and day, so the day's offers are reproducible.
        class_5819 random = class_5819.method_43049(castle.getId().hashCode() * 31L + day);
        // Between the rule's minimum and maximum, inclusive: a minimum of 1 and a maximum of 3
        // gives 1 + nextInt(3), so 1 to 3 offers.
        int offers = rule.minDailyOffers() + random.method_43048(Math.max(1, rule.maxDailyOffers() - rule.minDailyOffers() + 1));
        Set<String> usedNames = new LinkedHashSet<>();
        castle.getSettlers().forEach(settler -> usedNames.add(settler.displayName()));
        for (int index = 0; index < offers; index++) {
            // Each offer draws a character option, a profession and a skill tier from the same
            // seeded random, in that order; changing the order changes every offer.
            CharacterSelectionOption option = GotCharacterOptions.getAll().get(random.method_43048(GotCharacterOptions.getAll().size()));
            // The skill tier below is the lower of two draws: with n tiers, the lowest comes up
            // (2n − 1) times in n², the highest once in n².
            SettlerProfession profession = SettlerProfession.values()[random.method_43048(SettlerProfession.values().length)];
            // Lower skill tiers are more common: wood for most, steel rarely.
            SettlerSkillTier skillTier = SettlerSkillTier.values()[Math.min(random.method_43048(SettlerSkillTier.values().length), random.method_43048(SettlerSkillTier.values().length))];
            // The id joins castle, day and offer index, so it is unique within the castle.
            String settlerId = castle.getId() + ":settler:" + day + ":" + index;
            String displayName = GotCastleOwnerNames.createCommonerName(option.kingdomId(), settlerId, usedNames);
            usedNames.add(displayName);
            SettlerProfile profile = new SettlerProfile(settlerId, displayName, option.id(), profession.getId(), skillTier.getId(), false, day,
                    NpcAttributeProfile.generate(option, settlerId));
            castle.addSettler(profile);
            SettlerNpcEntity settler = GotEntities.SETTLER_NPC.method_5883(world);
            // The profile stays even when no NPC could be created.
            if (settler == null) {
                continue;
            }
            // Offsets from 500 keep settler spots apart from the castle slots' seeds.
            class_2338 spawnPos = findNpcSpawnPos(world, castle.getBannerPos(), 500 + index);
            settler.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, random.method_43057() * 360.0F, 0.0F);
            settler.method_5943(world, world.method_8404(spawnPos), class_3730.field_16474, null);
            settler.setSettlerOptionId(option.id());
            settler.setSettlerId(settlerId);
            settler.setProfession(profession);
            settler.setSkillTier(skillTier);
            settler.setAcceptedSettler(false);
            settler.got$setCastle(castle.getId());
            settler.setPointOfInterest(castle.getBannerPos());
            settler.method_5665(class_2561.method_43470(displayName));
            settler.setNpcAttributes(profile.attributes());
            world.method_8649(settler);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Player invasions, battles and recapture
    // ---------------------------------------------------------------------------------------------

    private static final Map<String, List<class_2338>> GATE_MECHANISMS_BY_CASTLE = new LinkedHashMap<>();

    /**
     * A player attacks a castle in one of four modes. Raids take loot from the fallen; crusades
     * convert the castle's faith; conquests (and challenges within one's own kingdom) take the
     * castle once its defenders are dead and its banner is broken.
     */
    public static void handleCastleInvasionRequest(class_3222 player, String castleId, CastleInvasionMode mode) {
        class_3218 world = player.method_51469();
        CastleWorldState state = getWorldState(world);
        CastleInstance castle = castleId == null ? null : state.get(castleId);
        if (castle == null || mode == null) {
            return;
        }
        // Also refused while the player leads a village raid.
        if (!getActiveInvasionCastleId(player.method_5667()).isBlank() || !GotVillages.getActiveVillageRaidId(player.method_5667()).isBlank()) {
            player.method_7353(class_2561.method_43470("Finish your current invasion first.").method_27692(class_124.field_1061), true);
            return;
        }
        // Owners, members and player settlements are never targets.
        if (player.method_5667().equals(castle.getOwnerPlayerUuid()) || castle.getMemberUuids().contains(player.method_5667()) || isPlayerSettlement(castle)) {
            player.method_7353(class_2561.method_43470("You cannot invade this castle.").method_27692(class_124.field_1061), true);
            return;
        }
        // Refused while any battle runs at the castle or its attack cooldown lasts.
        if (isCastleUnderAnyInvasion(world, castle.getId()) || castle.getRaidEndsAtTick() > world.method_8510()) {
            player.method_7353(class_2561.method_43470(displayNameForCastle(castle) + " was attacked recently.").method_27692(class_124.field_1061), true);
            return;
        }
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        ReputationTitle title = ((PlayerReputationHolder) player).got$getReputationProfile().getTitle();
        // A pledge quest can allow a mode the player's title does not.
        if (!(title != null && title.canPerformInvasion(mode)) && !PledgeQuestService.canBypassTitleRequirement(player, mode)) {
            player.method_7353(class_2561.method_43470("Your title does not allow this invasion.").method_27692(class_124.field_1061), true);
            return;
        }
        String attackerKingdomId = character.getSelectedKingdomId();
        String defenderKingdomId = castle.getOwnerKingdomId();
        // Compared in canonical form, so a dynamic kingdom and its culture kingdom count as the
        // same; a blank attacker kingdom never does.
        boolean sameKingdom = !attackerKingdomId.isBlank() && canonicalKingdomId(attackerKingdomId).equals(canonicalKingdomId(defenderKingdomId));
        switch (mode) {
            case CRUSADE -> {
                String religionId = character.getSelectedReligionId();
                // Both faiths must be set, and they must differ.
                if (religionId.isBlank() || castle.getOwnerReligionId().isBlank() || religionId.equals(castle.getOwnerReligionId())) {
                    player.method_7353(class_2561.method_43470("A crusade needs a castle of another faith.").method_27692(class_124.field_1061), true);
                    return;
                }
            }
            case CHALLENGE -> {
                if (!sameKingdom) {
                    player.method_7353(class_2561.method_43470("You can only challenge castles of your own kingdom.").method_27692(class_124.field_1061), true);
                    return;
                }
            }
            case CONQUER -> {
                if (sameKingdom) {
                    player.method_7353(class_2561.method_43470("You cannot conquer a castle of your own kingdom.").method_27692(class_124.field_1061), true);
                    return;
                }
            }
            case RAID -> {
            }
        }
        // Only modes that take the castle need room under the player's per-tier limit.
        if ((mode == CastleInvasionMode.CONQUER || mode == CastleInvasionMode.CHALLENGE) && !hasOwnershipRoom(world, player.method_5667(), castle.getTier())) {
            player.method_7353(class_2561.method_43470("You already hold as many castles of this tier as you may.").method_27692(class_124.field_1061), true);
            return;
        }
        // Checked last, so a refused request never starts a war.
        if (!sameKingdom && !KingdomWarService.ensureWarForPlayerInvasion(world, player, attackerKingdomId, defenderKingdomId, title)) {
            return;
        }

        // Ends ten minutes from now.
        long endsAtTick = world.method_8510() + PLAYER_INVASION_DURATION_TICKS;
        ActiveCastleInvasion invasion = new ActiveCastleInvasion(
                world.method_27983(),
                player.method_5667(),
                player.method_5477().getString(),
                attackerKingdomId,
                currentPlayerHouseId(world, player),
                defenderKingdomId,
                castle.getId(),
                mode,
                endsAtTick,
                PLAYER_INVASION_DURATION_TICKS);
        // Registered before the calls below, which find the invasion through this map.
        ACTIVE_CASTLE_INVASIONS.put(player.method_5667(), invasion);
        invasion.bossBar().method_14088(player);
        invasion.updateBossBar(PLAYER_INVASION_DURATION_TICKS);
        castle.setRaidState(CastleRaidState.CONTESTED);
        state.method_80();
        // An empty castle is peopled first, so a conquest cannot be won without a fight.
        if (!GotCastleRecaptures.hasLivingCastleDefenders(world, castle.getId())) {
            respawnCastlePopulation(world, castle);
        }
        // Defenders stay alerted until the invasion ends.
        alertDefenders(world, castle, player, endsAtTick);
        // Gates are held open for the battle.
        setCastleGatesInvasionMode(world, castle.getId(), true);
        GotTroops.forceSummonTroops(player);
        String castleName = displayNameForCastle(castle);
        appendKingdomEventLine(world, player.method_5477().getString() + " attempts to " + modeVerb(mode) + " " + castleName, attackerKingdomId, defenderKingdomId);
        announceKingdomConflictAttempt(world, castleName, modeName(mode) + " Incoming");
        ServerPlayNetworking.send(player, buildInvasionStatePayload(player.method_5667()));
        syncExternalClaimOutlines(world);
    }

    @Nullable
    static ActiveCastleInvasion findActiveInvasionForCastle(String castleId) {
        // Returns the first match in insertion order; a castle has at most one player invasion,
        // since requests on a castle under attack are refused.
        if (castleId == null) {
            return null;
        }
        for (ActiveCastleInvasion invasion : ACTIVE_CASTLE_INVASIONS.values()) {
            if (castleId.equals(invasion.castleId())) {
                return invasion;
            }
        }
        return null;
    }

    public static String getActiveInvasionCastleId(UUID playerUuid) {
        ActiveCastleInvasion invasion = playerUuid == null ? null : ACTIVE_CASTLE_INVASIONS.get(playerUuid);
        return invasion == null ? "" : invasion.castleId();
    }

    /** A player invasion, an AI war party or a recapture past its dormant stage. */
    public static boolean isCastleUnderAnyInvasion(class_3218 world, String castleId) {
        if (world == null || castleId == null || castleId.isBlank()) {
            return false;
        }
        // AI war parties count from the moment they set out, not only once they fight.
        if (findActiveInvasionForCastle(castleId) != null || KingdomAiInvasionWorldState.get(world).get(castleId) != null) {
            return true;
        }
        CastleRecaptureState recapture = getWorldState(world).getRecapture(castleId);
        return recapture != null && recapture.getStage() != CastleRecaptureStage.DORMANT;
    }

    /**
     * Holds the castle's gates open and locked during a battle, or gives them back their own state;
     * gates in unloaded chunks catch up when they are next reconciled.
     */
    public static void setCastleGatesInvasionMode(class_3218 world, String castleId, boolean enabled) {
        if (world == null || castleId == null) {
            return;
        }
        // add or remove reports whether the lock state really changed; an unchanged state leaves
        // the gates alone.
        boolean changed = enabled ? INVASION_LOCKED_CASTLES.add(castleId) : INVASION_LOCKED_CASTLES.remove(castleId);
        CastleInstance castle = getWorldState(world).get(castleId);
        if (!changed || castle == null) {
            return;
        }
        // Only gates whose chunks are loaded are found here.
        for (class_2338 pos : gateMechanisms(world, castle)) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26204() instanceof GateMechanismBlock) {
                GateMechanismBlock.reconcileInvasionState(world, pos, state);
            }
        }
    }

    public static boolean shouldGateStayInvasionLocked(class_3218 world, class_2338 pos) {
        // Looked up through the claim the gate stands in.
        CastleInstance claim = world == null || pos == null ? null : getWorldState(world).findClaimAt(pos);
        return claim != null && INVASION_LOCKED_CASTLES.contains(claim.getId());
    }

    public static void clearActiveGateBreach(UUID entityUuid) {
        if (entityUuid != null) {
            ACTIVE_GATE_BREACHES.remove(entityUuid);
        }
    }

    /**
     * Party troops fight the defenders of the castle their owner invades, or the attackers of a
     * castle their owner holds.
     */
    @Nullable
    public static class_1309 findBattleTargetForTroop(class_3218 world, PartyTroopEntity troop) {
        UUID ownerUuid = troop.getOwnerUuid();
        if (world == null || ownerUuid == null) {
            return null;
        }
        // An invader's troops fight only that castle's defenders.
        ActiveCastleInvasion invasion = ACTIVE_CASTLE_INVASIONS.get(ownerUuid);
        if (invasion != null) {
            String castleId = invasion.castleId();
            // Attackers carrying this castle's id are left out; only its own people are targets.
            return nearest(troop, world.method_8390(AbstractKingdomNpcEntity.class, troop.method_5829().method_1014(BATTLE_SEARCH_RADIUS),
                    npc -> npc.method_5805() && castleId.equals(npc.got$getCastle()) && !isBattleAttacker(world, castleId, npc.method_5667())));
        }
        for (CastleInstance castle : getWorldState(world).getAll()) {
            if (!ownerUuid.equals(castle.getOwnerPlayerUuid())) {
                continue;
            }
            Set<UUID> attackers = new LinkedHashSet<>();
            CastleRecaptureState recapture = getWorldState(world).getRecapture(castle.getId());
            // Recapture attackers count only in the invasion stage.
            if (recapture != null && recapture.getStage() == CastleRecaptureStage.INVASION) {
                attackers.addAll(recapture.getAttackerUuids());
            }
            KingdomAiInvasionWorldState.KingdomAiInvasion aiInvasion = KingdomAiInvasionWorldState.get(world).get(castle.getId());
            if (aiInvasion != null) {
                attackers.addAll(aiInvasion.attackerUuids());
            }
            class_1309 target = nearest(troop, livingEntities(world, attackers));
            // The nearest attacker must be within 64 blocks of the troop; otherwise the next
            // castle is tried.
            if (target != null && troop.method_5858(target) <= BATTLE_SEARCH_RADIUS * BATTLE_SEARCH_RADIUS) {
                return target;
            }
        }
        return null;
    }

    /** Steers a recapture assault: attackers go for the defenders and the owner. */
    static void directRecaptureCombat(class_3218 world, CastleInstance castle, CastleRecaptureState recapture, class_3222 player) {
        directBattle(world, castle, recapture.getAttackerUuids(), player);
    }

    static double recaptureAttackerMinSpawnRange() {
        return RECAPTURE_ATTACKER_MIN_SPAWN_RANGE;
    }

    static double recaptureAttackerMaxSpawnRange() {
        return RECAPTURE_ATTACKER_MAX_SPAWN_RANGE;
    }

    static void announceKingdomConflictAttempt(class_3218 world, String title, String description) {
        if (world == null) {
            return;
        }
        for (class_3222 player : world.method_18456()) {
            ModAdvancementService.send(player, "castle_conflict_attempt", title, description, class_1802.field_8371, ANNOUNCEMENT_GOLD, ANNOUNCEMENT_GOLD);
        }
    }

    /** Players of the winning kingdom see the result in green, of the losing one in red. */
    static void announceKingdomConflictResult(class_3218 world, String title, String description, String winningKingdomId, String losingKingdomId) {
        if (world == null) {
            return;
        }
        // Each player's colour depends on their own kingdom, in canonical form.
        for (class_3222 player : world.method_18456()) {
            String playerKingdomId = canonicalKingdomId(((PlayerCharacterHolder) player).got$getCharacterProfile().getSelectedKingdomId());
            int color = ANNOUNCEMENT_GOLD;
            // Players of neither kingdom see gold.
            if (!playerKingdomId.isBlank() && playerKingdomId.equals(canonicalKingdomId(winningKingdomId))) {
                color = ANNOUNCEMENT_GREEN;
            } else if (!playerKingdomId.isBlank() && playerKingdomId.equals(canonicalKingdomId(losingKingdomId))) {
                color = ANNOUNCEMENT_RED;
            }
            ModAdvancementService.send(player, "castle_conflict_result", title, description, class_1802.field_8862, color, color);
        }
    }

    private static void tickPlayerInvasions(class_3218 world) {
        CastleWorldState state = getWorldState(world);
        long now = world.method_8510();
        // Iterates a copy, since finishing removes the entry.
        for (ActiveCastleInvasion invasion : List.copyOf(ACTIVE_CASTLE_INVASIONS.values())) {
            CastleInstance castle = state.get(invasion.castleId());
            class_3222 player = world.method_8503().method_3760().method_14602(invasion.playerUuid());
            // A castle gone from the state ends the invasion with no message.
            if (castle == null) {
                finishPlayerInvasion(world, invasion, false, null);
                continue;
            }
            // Being dead, offline or in another dimension all count as leaving the battle.
            if (player == null || !player.method_5805() || player.method_37908() != world) {
                finishPlayerInvasion(world, invasion, false, class_2561.method_43470("Invasion failed. You left the battle.").method_27692(class_124.field_1061));
                continue;
            }
            if (now >= invasion.endsAtTick()) {
                finishPlayerInvasion(world, invasion, false, class_2561.method_43470("Invasion failed. Time ran out.").method_27692(class_124.field_1061));
                continue;
            }
            // The boss bar shows the ticks left.
            invasion.updateBossBar(invasion.endsAtTick() - now);
            // Reinforcements come once, at the halfway tick.
            if (!invasion.reinforcementsSpawned() && now >= invasion.halfwayTick()) {
                invasion.setReinforcementsSpawned(true);
                spawnReinforcements(world, castle, player, invasion.endsAtTick());
            }
            boolean defendersAlive = GotCastleRecaptures.hasLivingCastleDefenders(world, castle.getId());
            // Nothing is resolved while any defender lives.
            if (defendersAlive) {
                continue;
            }
            // A raid is won once the defenders are dead; other modes also need the banner gone,
            // and an unloaded banner chunk counts as no banner.
            if (invasion.mode() == CastleInvasionMode.RAID || !isBannerStanding(world, castle)) {
                finishPlayerInvasion(world, invasion, true, null);
            } else if (!invasion.awaitingBannerBreak()) {
                // The player is told once to break the banner.
                invasion.setAwaitingBannerBreak(true);
                ServerPlayNetworking.send(player, buildInvasionStatePayload(player.method_5667()));
            }
        }
    }

    /**
     * Ends a player invasion: the castle gets its attack cooldown and its gates back, a win applies
     * the mode's outcome, and the result is logged, announced and synced.
     */
    private static void finishPlayerInvasion(class_3218 world, ActiveCastleInvasion invasion, boolean success, @Nullable class_2561 failureMessage) {
        // Removed first, so every payload sent below already shows no invasion.
        ACTIVE_CASTLE_INVASIONS.remove(invasion.playerUuid());
        invasion.bossBar().method_14094();
        // The gates get their own state back, whatever the outcome.
        setCastleGatesInvasionMode(world, invasion.castleId(), false);
        CastleInstance castle = getWorldState(world).get(invasion.castleId());
        class_3222 player = world.method_8503().method_3760().method_14602(invasion.playerUuid());
        String castleName = castle == null ? resolveCastleLocationName(world, invasion.castleId()) : displayNameForCastle(castle);
        if (castle != null) {
            // The cooldown also applies after a failure.
            castle.setRaidState(CastleRaidState.PEACE);
            castle.setRaidEndsAtTick(world.method_8510() + CASTLE_ATTACK_COOLDOWN_TICKS);
            // The outcome needs the player online.
            if (success && player != null) {
                applyInvasionOutcome(world, player, castle, invasion);
            }
            getWorldState(world).method_80();
        }
        // Logged for both kingdoms; appendKingdomEventLine skips blank ids.
        appendKingdomEventLine(world, invasion.playerName() + (success ? " successfully " : " unsuccessfully ") + modePast(invasion.mode()) + " " + castleName,
                invasion.attackerKingdomId(), invasion.defenderKingdomId());
        // The winning kingdom's players see green and the losing kingdom's players red.
        announceKingdomConflictResult(world, castleName, modeName(invasion.mode()) + (success ? " Successful" : " Unsuccessful"),
                success ? invasion.attackerKingdomId() : invasion.defenderKingdomId(),
                success ? invasion.defenderKingdomId() : invasion.attackerKingdomId());
        if (player != null) {
            // Pledge quests hear of the result even when nothing can be sent to the player.
            PledgeQuestService.onInvasionResolved(player, invasion.mode(), success);
            if (canSendPlayPackets(player)) {
                player.method_7353(success
                        ? class_2561.method_43470(modeName(invasion.mode()) + " of " + castleName + " succeeded.").method_27692(class_124.field_1060)
                        : failureMessage != null ? failureMessage : class_2561.method_43470(modeName(invasion.mode()) + " of " + castleName + " failed.").method_27692(class_124.field_1061), false);
                ServerPlayNetworking.send(player, buildInvasionStatePayload(player.method_5667()));
            }
        }
        syncStateToPlayers(world);
        syncCastleMapToPlayers(world);
    }

    private static void applyInvasionOutcome(class_3218 world, class_3222 player, CastleInstance castle, ActiveCastleInvasion invasion) {
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        switch (invasion.mode()) {
            case RAID -> {
                // Loot: a gold ingot for the raid, one per guard, two per lord and one per two
                // townsfolk or craftsmen.
                int loot = 1 + invasion.raidGuardKills() + invasion.raidLordKills() * 2
                        + (invasion.raidNormalKills() + invasion.raidProfessionKills()) / 2;
                // For example, 3 guards, 1 lord and 5 townsfolk and craftsmen give 1 + 3 + 2 + 2 =
                // 8 ingots and 25 + 40 = 65 experience.
                GotEconomy.giveLegacyGoldIngots(player, loot);
                ReputationExperienceService.addExperience(player, 25 + loot * 5);
            }
            case CRUSADE -> {
                castle.setOwnerReligionId(character.getSelectedReligionId());
                // A crusade changes only the faith; owner and lord stay.
                ReputationExperienceService.addExperience(player, 75);
            }
            case CONQUER, CHALLENGE -> {
                // A conquest or challenge makes the player owner, with their kingdom, house and
                // faith, and their name as lord.
                castle.setOwnerPlayerUuid(player.method_5667());
                castle.setOwnerKingdomId(character.getSelectedKingdomId());
                castle.setOwnerHouseId(currentPlayerHouseId(world, player));
                castle.setOwnerReligionId(character.getSelectedReligionId());
                castle.setLordName(player.method_5477().getString());
                character.grantCastleTitle(castle.getId());
                ((PlayerCastleTravelHolder) player).got$unlockCastle(castle.getId());
                // The recapture cycle starts afresh for the new owner.
                GotCastleRecaptures.resetState(world, castle, player.method_5667());
                // People respawn for the new owner's kingdom; the lord slot is gone because a
                // player holds the castle.
                respawnCastlePopulation(world, castle);
                GotVillages.synchronizeVillageAfterCastleOwnershipChange(world, castle);
                // Lords of the player's other castles are reassigned.
                updateDynastyOwnedCastlesForPlayer(world, player);
                // Capitals give 300 experience, other castles 150.
                ReputationExperienceService.addExperience(player, castle.getTier() == CastleTier.CAPITAL ? 300 : 150);
                GotCharacters.sendCharacterSelectionState(player);
            }
        }
    }

    private static boolean hasOwnershipRoom(class_3218 world, UUID playerUuid, CastleTier tier) {
        long owned = getWorldState(world).getAll().stream()
                .filter(castle -> !isPlayerSettlement(castle) && castle.getTier() == tier && playerUuid.equals(castle.getOwnerPlayerUuid()))
                .count();
        // Player settlements do not count towards the per-tier limit.
        return owned < AgobCastleOwnershipConfig.load().limitForCastleTier(tier);
    }

    private static String invasionObjective(ActiveCastleInvasion invasion) {
        String castleName = invasion.castleId();
        if (invasion.awaitingBannerBreak()) {
            return "Break the banner of " + humanizeId(castleName);
        }
        return invasion.mode() == CastleInvasionMode.RAID
                ? "Defeat the guards of " + humanizeId(castleName)
                : "Defeat the defenders of " + humanizeId(castleName);
    }

    private static String modeName(CastleInvasionMode mode) {
        return switch (mode) {
            case CRUSADE -> "Crusade";
            case RAID -> "Raid";
            case CHALLENGE -> "Challenge";
            case CONQUER -> "Conquest";
        };
    }

    private static String modeVerb(CastleInvasionMode mode) {
        return switch (mode) {
            case CRUSADE -> "Crusade";
            case RAID -> "Raid";
            case CHALLENGE -> "Challenge";
            case CONQUER -> "Conquer";
        };
    }

    private static boolean isBannerStanding(class_3218 world, CastleInstance castle) {
        class_2338 banner = castle.getBannerPos();
        // An unloaded banner chunk counts as not standing.
        return world.method_8393(banner.method_10263() >> 4, banner.method_10260() >> 4)
                && world.method_8320(banner).method_26204() instanceof class_2185;
    }

    private static void alertDefenders(class_3218 world, CastleInstance castle, class_3222 player, long untilTick) {
        for (AbstractKingdomNpcEntity npc : loadedCastleNpcs(world, castle)) {
            // Only the castle's own people are alerted.
            npc.alertAgainst(player, untilTick);
        }
    }

    private static void spawnReinforcements(class_3218 world, CastleInstance castle, class_3222 player, long untilTick) {
        Kingdom kingdom = resolveKingdom(castle.getOwnerKingdomId());
        // No kingdom or no guard type means no reinforcements.
        class_1299<? extends AbstractKingdomGuardNpcEntity> guardType = kingdom == null ? null : GotEntities.guardTypeForKingdom(kingdom);
        if (guardType == null) {
            return;
        }
        // Half the tier's guards plus one: 2, 3 or 5 for 3, 5 or 8 guards.
        int count = guardCountFor(castle.getTier()) / 2 + 1;
        for (int index = 0; index < count; index++) {
            // Spawn seeds from 7100 keep these spots apart from other battle spawns.
            AbstractKingdomGuardNpcEntity guard = GotCastleRecaptures.spawnRecaptureNpc(world, guardType, castle, 7100 + index);
            if (guard != null) {
                guard.alertAgainst(player, untilTick);
            }
        }
    }

    /**
     * One battle step: attackers without a living target pick the nearest defender (or the focus
     * player), else march on the banner and break closed gates on the way; defenders without a
     * target turn on the nearest attacker.
     */
    private static void directBattle(class_3218 world, CastleInstance castle, Set<UUID> attackerUuids, @Nullable class_3222 focusPlayer) {
        List<class_1309> attackers = livingEntities(world, attackerUuids);
        // Only guards defend; townsfolk are not targets.
        List<class_1309> defenders = new ArrayList<>(loadedCastleNpcs(world, castle).stream()
                .filter(npc -> npc instanceof AbstractKingdomGuardNpcEntity)
                .map(npc -> (class_1309) npc)
                .toList());
        // The focus player joins the defenders, so attackers may pick them.
        if (focusPlayer != null && focusPlayer.method_5805() && focusPlayer.method_37908() == world) {
            defenders.add(focusPlayer);
        }
        for (class_1309 attacker : attackers) {
            if (!(attacker instanceof class_1308 mob)) {
                continue;
            }
            // A living target is kept; only a dead or missing one is replaced.
            class_1309 target = mob.method_5968();
            if (target == null || !target.method_5805()) {
                target = nearest(mob, defenders);
                mob.method_5980(target);
            }
            // With no defender left, the attacker marches on the banner.
            if (target == null) {
                class_2338 banner = castle.getBannerPos();
                mob.method_5942().method_6337(banner.method_10263() + 0.5D, banner.method_10264(), banner.method_10260() + 0.5D, 1.0D);
            }
            // Every attacker tries the gates each step, even one that has a target.
            tryBreachGate(world, castle, mob);
        }
        for (class_1309 defender : defenders) {
            if (defender instanceof class_1308 mob && (mob.method_5968() == null || !mob.method_5968().method_5805())) {
                class_1309 target = nearest(mob, attackers);
                // Defenders only turn on attackers within 32 blocks.
                if (target != null && mob.method_5858(target) <= 32.0D * 32.0D) {
                    mob.method_5980(target);
                }
            }
        }
    }

    /** A closed gate within four blocks slows an attacker until enough work breaks it. */
    private static void tryBreachGate(class_3218 world, CastleInstance castle, class_1308 attacker) {
        class_2338 attackerPos = attacker.method_24515();
        class_2338 gatePos = null;
        for (class_2338 pos : gateMechanisms(world, castle)) {
            // The first closed gate in range is taken.
            if (pos.method_10262(attackerPos) <= 16.0D && !GateMechanismBlock.isPassable(world.method_8320(pos))) {
                gatePos = pos;
                break;
            }
        }
        if (gatePos == null) {
            // Moving away from every closed gate drops the progress.
            ACTIVE_GATE_BREACHES.remove(attacker.method_5667());
            return;
        }
        GateBreachProgress progress = ACTIVE_GATE_BREACHES.get(attacker.method_5667());
        // A different gate starts again from zero.
        if (progress == null || !progress.mechanismPos().equals(gatePos)) {
            progress = new GateBreachProgress(castle.getId(), gatePos, gatePos, attackerPos, gatePos, 0);
        }
        // 20 work per battle step.
        progress = progress.withAccumulatedWork(progress.accumulatedWork() + 20);
        // The crack shown is work × 10 / 200, at most 9: 20 work shows 1 and 180 shows 9.
        world.method_8517(attacker.method_5628(), gatePos, Math.min(9, progress.accumulatedWork() * 10 / GATE_BREACH_WORK));
        if (progress.accumulatedWork() >= GATE_BREACH_WORK) {
            GateMechanismBlock.breakFromFence(world, gatePos, world.method_8320(gatePos));
            // -1 clears the crack once the gate is broken.
            world.method_8517(attacker.method_5628(), gatePos, -1);
            ACTIVE_GATE_BREACHES.remove(attacker.method_5667());
            return;
        }
        ACTIVE_GATE_BREACHES.put(attacker.method_5667(), progress);
    }

    /** Gate mechanisms inside the castle's wall gates, found once their chunks are loaded. */
    private static List<class_2338> gateMechanisms(class_3218 world, CastleInstance castle) {
        List<class_2338> cached = GATE_MECHANISMS_BY_CASTLE.get(castle.getId());
        // The cache has no expiry: gates found once are reused for the rest of the server run.
        if (cached != null) {
            return cached;
        }
        List<class_2338> found = new ArrayList<>();
        for (WallGateClaim gate : castle.getWallGateClaims()) {
            class_3341 box = gate.footprint();
            // When any gate's corner chunks are not loaded, nothing is cached and the search runs
            // again next time.
            if (!world.method_8393(box.method_35415() >> 4, box.method_35417() >> 4) || !world.method_8393(box.method_35418() >> 4, box.method_35420() >> 4)) {
                return List.of();
            }
            for (class_2338 pos : class_2338.method_10097(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()),
                    new class_2338(box.method_35418(), box.method_35419(), box.method_35420()))) {
                if (world.method_8320(pos).method_26204() instanceof GateMechanismBlock) {
                    // Each position is stored as an immutable copy, because the loop reuses the
                    // position it hands out.
                    found.add(pos.method_10062());
                }
            }
        }
        // The cache holds an immutable copy.
        GATE_MECHANISMS_BY_CASTLE.put(castle.getId(), List.copyOf(found));
        return found;
    }

    private static List<class_1309> livingEntities(class_3218 world, Set<UUID> uuids) {
        List<class_1309> entities = new ArrayList<>();
        for (UUID uuid : uuids) {
            // Entities that are unloaded or in another dimension are not found and are left out.
            if (world.method_14190(uuid) instanceof class_1309 living && living.method_5805()) {
                entities.add(living);
            }
        }
        return entities;
    }

    @Nullable
    private static <T extends class_1309> T nearest(class_1297 from, List<T> candidates) {
        T best = null;
        double bestDistance = Double.MAX_VALUE;
        for (T candidate : candidates) {
            double distance = from.method_5858(candidate);
            // Dead candidates are skipped; on a tie the first one found stays.
            if (candidate.method_5805() && distance < bestDistance) {
                best = candidate;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void appendKingdomEventLine(class_3218 world, String line, String... kingdomIds) {
        Set<String> unique = new LinkedHashSet<>();
        for (String kingdomId : kingdomIds) {
            String canonical = canonicalKingdomId(kingdomId);
            // Each kingdom is logged once, even when attacker and defender share it.
            if (!canonical.isBlank() && unique.add(canonical)) {
                GotKingdomEventLogs.append(world, canonical, line);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Kingdom AI war
    // ---------------------------------------------------------------------------------------------

    /**
     * Every castle of the kingdom the war planner may weigh: generated castles by their owner, and
     * overlay sites not generated yet by their preset (or the ownership a war already left them).
     */
    public static List<StrategicCastleSnapshot> getStrategicCastlesForKingdom(class_3218 world, String kingdomId) {
        // Only registered kingdoms are planned; any other id gives an empty list.
        String target = normalizeRegisteredKingdomId(kingdomId);
        if (world == null || target.isBlank()) {
            return List.of();
        }
        CastleWorldState state = getWorldState(world);
        List<StrategicCastleSnapshot> snapshots = new ArrayList<>();
        for (CastleInstance castle : state.getAll()) {
            // Generated castles count by their current owner kingdom.
            if (target.equals(normalizeRegisteredKingdomId(castle.getOwnerKingdomId()))) {
                snapshots.add(new StrategicCastleSnapshot(castle.getId(), target, castle.getBannerPos(), castle.getLordName(),
                        castle.getOwnerPlayerUuid(), castle.getTier(), isHarbour(castle)));
            }
        }
        PendingCastleOwnershipWorldState pendingOwnerships = PendingCastleOwnershipWorldState.get(world);
        for (OverlayCastleSite site : overlaySites) {
            if (state.contains(site.castleId()) || state.isRejected(site.castleId())) {
                continue;
            }
            CastlePresetMetadata metadata = getPresetMetadata(site.castleId());
            PendingCastleOwnershipWorldState.PendingCastleOwnership pending = pendingOwnerships.get(site.castleId());
            // Ungenerated sites count by a war's pending owner first, else by their preset
            // kingdom.
            String siteKingdom = pending != null && !pending.ownerKingdomId().isBlank() ? pending.ownerKingdomId() : metadata == null ? "" : metadata.kingdomId();
            if (!target.equals(normalizeRegisteredKingdomId(siteKingdom))) {
                continue;
            }
            // A site without a pending lord gets a name drawn from its anchor, the same one every
            // time.
            String lordName = pending != null && !pending.lordName().isBlank() ? pending.lordName() : siteLordName(site, siteKingdom);
            boolean harbour = metadata != null && metadata.subtypes().contains(CastleSubtype.HARBOUR);
            // The tier comes from the preset and the site kind, as resolveCastleTier gives it for
            // an ungenerated castle.
            snapshots.add(new StrategicCastleSnapshot(site.castleId(), target, site.anchor(), lordName,
                    pending == null ? null : parseUuid(pending.ownerPlayerUuid()), resolveCastleTier(world, site.castleId()), harbour));
        }
        return List.copyOf(snapshots);
    }

    /**
     * AI-held castles of the kingdom whose lord is free to march: not under attack, not already
     * marching, and past the castle's and the lord's cooldown days.
     */
    public static List<StrategicCastleSnapshot> getStrategicAiInvadersForKingdom(class_3218 world, String kingdomId) {
        KingdomAiInvasionWorldState aiState = KingdomAiInvasionWorldState.get(world);
        long day = currentDay(world);
        Set<String> marching = new LinkedHashSet<>();
        for (KingdomAiInvasionWorldState.KingdomAiInvasion invasion : aiState.getAll()) {
            marching.add(invasion.invadingCastleId());
        }
        List<StrategicCastleSnapshot> invaders = new ArrayList<>();
        for (StrategicCastleSnapshot castle : getStrategicCastlesForKingdom(world, kingdomId)) {
            // The lord key is the kingdom, "|" and the lord name trimmed and lower-cased, so
            // differences in case are the same lord.
            String lordKey = castle.kingdomId() + "|" + castle.lordName().trim().toLowerCase(Locale.ROOT);
            // Player-held or lordless castles never march.
            if (castle.ownerPlayerUuid() != null
                    || castle.lordName().isBlank()
                    || marching.contains(castle.castleId())
                    || isCastleUnderAnyInvasion(world, castle.castleId())
                    || aiState.getNextInvasionDayForCastle(castle.castleId()) > day
                    || aiState.getNextInvasionDayForLord(lordKey) > day
                    || aiState.activeInvasionsForLord(lordKey) > 0) {
                continue;
            }
            invaders.add(castle);
        }
        return List.copyOf(invaders);
    }

    /**
     * Kingdoms without castles march from the middle of their own land on the map; their origin
     * is a virtual harbour named after the kingdom.
     */
    @Nullable
    public static StrategicCastleSnapshot getCastlelessKingdomInvasionOrigin(class_3218 world, String kingdomId) {
        String normalized = normalizeRegisteredKingdomId(kingdomId);
        if (normalized.isBlank() || !GotKingdoms.isCastlelessOriginKingdom(normalized)) {
            return null;
        }
        // Cached per normalised kingdom for the server run.
        StrategicCastleSnapshot cached = CASTLELESS_ORIGINS.get(normalized);
        if (cached != null) {
            return cached;
        }
        Kingdom kingdom = resolveKingdom(normalized);
        class_2338 origin = kingdomLandOrigin(kingdom);
        // A kingdom whose land is not on the map has no origin.
        if (origin == null) {
            return null;
        }
        // The virtual id starts with "castleless_origin_", which the war opening tests for. The
        // origin sits at sea level and counts as a capital and a harbour.
        StrategicCastleSnapshot snapshot = new StrategicCastleSnapshot(
                "castleless_origin_" + kingdom.getId().method_12832(),
                normalized,
                new class_2338(origin.method_10263(), world.method_8615(), origin.method_10260()),
                GotCastleOwnerNames.createFullName(kingdom, normalized.hashCode()),
                null,
                CastleTier.CAPITAL,
                true);
        CASTLELESS_ORIGINS.put(normalized, snapshot);
        return snapshot;
    }

    /** A landless host can only sail to harbours or walk to castles of its own continent. */
    public static boolean canCastlelessOriginTarget(String attackerKingdomId, StrategicCastleSnapshot castle) {
        // Harbours can always be reached by sea.
        return castle != null && (castle.harbourCastle() || GotKingdoms.areKingdomsOnSameContinent(attackerKingdomId, castle.kingdomId()));
    }

    /**
     * Sends the first war party of a new war: the free attacker castle and defender castle with the
     * best pairing (same continent first, then harbour to harbour, then any) and the shortest march.
     */
    public static void startOpeningKingdomAiInvasionForWar(class_3218 world, String attackerKingdomId, String defenderKingdomId) {
        if (world == null) {
            return;
        }
        // A kingdom with no free castle may still march from its castleless origin.
        List<StrategicCastleSnapshot> invaders = new ArrayList<>(getStrategicAiInvadersForKingdom(world, attackerKingdomId));
        if (invaders.isEmpty()) {
            StrategicCastleSnapshot origin = getCastlelessKingdomInvasionOrigin(world, attackerKingdomId);
            if (origin != null) {
                invaders.add(origin);
            }
        }
        // Player-held castles are targets only when the defender is a dynamic kingdom.
        boolean dynamicDefender = GotKingdoms.isDynamicKingdom(class_2960.method_12829(normalizeRegisteredKingdomId(defenderKingdomId)));
        List<StrategicCastleSnapshot> targets = getStrategicCastlesForKingdom(world, defenderKingdomId).stream()
                .filter(castle -> (dynamicDefender || castle.ownerPlayerUuid() == null) && !isCastleUnderAnyInvasion(world, castle.castleId()))
                .toList();
        WarOpeningCandidate best = null;
        for (StrategicCastleSnapshot invader : invaders) {
            boolean castleless = invader.castleId().startsWith("castleless_origin_");
            for (StrategicCastleSnapshot target : targets) {
                if (castleless && !canCastlelessOriginTarget(attackerKingdomId, target)) {
                    continue;
                }
                boolean sameContinent = GotKingdoms.areKingdomsOnSameContinent(invader.kingdomId(), target.kingdomId());
                boolean harbourLinked = invader.harbourCastle() && target.harbourCastle();
                // Weights: same continent 3, harbour to harbour 2, anything else 1.
                int weight = sameContinent ? 3 : harbourLinked ? 2 : 1;
                double distance = Math.sqrt(invader.bannerPos().method_10262(target.bannerPos()));
                WarOpeningCandidate candidate = new WarOpeningCandidate(invader, target, weight, distance, weight == 1);
                // A higher weight always wins; equal weights go to the shorter distance.
                if (best == null || candidate.weight() > best.weight() || (candidate.weight() == best.weight() && candidate.distanceBlocks() < best.distanceBlocks())) {
                    best = candidate;
                }
            }
        }
        if (best == null) {
            return;
        }
        // Attacking an equal or lower tier is a conquest; attacking a higher tier is only a raid.
        CastleInvasionMode mode = best.invadingCastle().tier().ordinal() >= best.targetCastle().tier().ordinal()
                ? CastleInvasionMode.CONQUER
                : CastleInvasionMode.RAID;
        startKingdomAiInvasion(world, best.invadingCastle(), best.targetCastle(), mode, best.distanceBlocks());
    }

    public static boolean hasActiveKingdomAiWarParty(class_3218 world, String firstKingdomId, String secondKingdomId) {
        // Either direction counts.
        return world != null && !aiInvasionsBetween(world, firstKingdomId, secondKingdomId).isEmpty();
    }

    /** Peace recalls the parties at once; nobody wins. */
    public static void cancelKingdomAiWarPartiesBetween(class_3218 world, String firstKingdomId, String secondKingdomId) {
        if (world == null) {
            return;
        }
        // Ended without a result: no ownership change and no cooldown.
        for (KingdomAiInvasionWorldState.KingdomAiInvasion invasion : aiInvasionsBetween(world, firstKingdomId, secondKingdomId)) {
            endKingdomAiInvasion(world, invasion);
        }
        syncCastleMapToPlayers(world);
    }

    /**
     * The kingdom a player rules, in its culture form: the kingdom they founded, else the kingdom
     * whose capital they hold; "" when they rule none.
     */
    public static String playerRuledKingdomId(class_3218 world, class_3222 player) {
        if (world == null || player == null) {
            return "";
        }
        // A founded kingdom wins over a held capital.
        PlayerKingdomDefinition founded = PlayerKingdomWorldState.get(world).getByOwnerUuid(player.method_5667().toString());
        if (founded != null) {
            return canonicalKingdomId(founded.kingdomId());
        }
        for (CastleInstance castle : getWorldState(world).getAll()) {
            // The first player-held capital found decides.
            if (castle.getTier() == CastleTier.CAPITAL && !isPlayerSettlement(castle) && player.method_5667().equals(castle.getOwnerPlayerUuid())) {
                return canonicalKingdomId(castle.getOwnerKingdomId());
            }
        }
        return "";
    }

    public static boolean hasPlayerKingdomLeader(class_3218 world, String kingdomId) {
        return playerKingdomLeaderHouse(world, kingdomId) != null;
    }

    public static boolean hasPlayerKingdomLeader(class_3218 world, String kingdomId, String houseId) {
        String leaderHouse = playerKingdomLeaderHouse(world, kingdomId);
        return leaderHouse != null && leaderHouse.equals(houseId);
    }

    /** The house of the player who leads the kingdom, or null when no player does. */
    @Nullable
    private static String playerKingdomLeaderHouse(class_3218 world, String kingdomId) {
        if (world == null || kingdomId == null || kingdomId.isBlank()) {
            return null;
        }
        // Looked up by the id as given; only the preset capitals below are compared in canonical
        // form.
        PlayerKingdomDefinition founded = PlayerKingdomWorldState.get(world).getByKingdomId(kingdomId);
        if (founded != null) {
            return founded.houseId();
        }
        String canonical = canonicalKingdomId(kingdomId);
        for (CastleInstance castle : getWorldState(world).getAll()) {
            CastlePresetMetadata metadata = getPresetMetadata(castle.getId());
            // A capital counts by its preset kingdom, so a player who took it leads the kingdom it
            // was built for.
            if (castle.getTier() == CastleTier.CAPITAL
                    && castle.getOwnerPlayerUuid() != null
                    && metadata != null
                    && canonical.equals(canonicalKingdomId(metadata.kingdomId()))) {
                return castle.getOwnerHouseId();
            }
        }
        return null;
    }

    private static void tickKingdomAiInvasions(class_3218 world) {
        KingdomAiInvasionWorldState aiState = KingdomAiInvasionWorldState.get(world);
        // Days skipped by command are consumed here, before this tick's progress is read.
        long queuedDays = aiState.getQueuedManualProgressDays();
        if (queuedDays > 0L) {
            // A day skipped with /time set moves the war parties a whole day on.
            aiState.addProgressOffsetTicks(queuedDays * 24000L);
            aiState.consumeQueuedManualProgressDays(queuedDays);
        }
        long progress = progressTick(world);
        CastleWorldState state = getWorldState(world);
        Set<String> activeTargets = new LinkedHashSet<>();
        boolean mapChanged = false;
        for (KingdomAiInvasionWorldState.KingdomAiInvasion invasion : aiState.getAll()) {
            String targetId = invasion.targetCastleId();
            activeTargets.add(targetId);
            // One boss bar object per target castle, created the first time the target is seen.
            ActiveKingdomAiInvasion activeInvasion = ACTIVE_KINGDOM_AI_INVASIONS.computeIfAbsent(targetId, ActiveKingdomAiInvasion::new);
            CastleInstance target = state.get(targetId);
            String modeName = modeName(CastleInvasionMode.byId(invasion.modeId()));
            // While the party marches, no player sees a bar.
            if (!invasion.partyArrived()) {
                activeInvasion.syncPlayers(List.of());
                // Compared against progress time, so skipped days shorten the march.
                if (progress < invasion.partyArrivalTick()) {
                    continue;
                }
                // Arrival starts the warmup.
                invasion.setPartyArrived(true);
                invasion.setWarmupEndsAtTick(progress + invasion.warmupDurationTicks());
                aiState.put(invasion);
                mapChanged = true;
            }
            // Players within 160 blocks of the target's banner see the bar.
            List<class_3222> nearby = target == null ? List.of() : playersNear(world, target.getBannerPos(), AI_LIVE_BATTLE_PLAYER_RADIUS);
            activeInvasion.syncPlayers(nearby);
            if (!invasion.liveBattleStarted()) {
                long remaining = invasion.warmupEndsAtTick() - progress;
                activeInvasion.updateIncomingBossBar(Math.max(0L, remaining), invasion.warmupDurationTicks(), modeName);
                if (remaining > 0L) {
                    continue;
                }
                // A live battle needs the target generated, a player nearby and a successful
                // spawn; otherwise the result is rolled.
                if (target != null && !nearby.isEmpty() && startLiveAiBattle(world, invasion, target)) {
                    aiState.put(invasion);
                } else {
                    resolveKingdomAiInvasion(world, invasion, rollAttackerWins(world, invasion));
                    mapChanged = true;
                }
                // Either way, this party is done for this step.
                continue;
            }
            for (UUID attackerUuid : invasion.attackerUuids()) {
                // Attackers that are dead, unloaded or missing are dropped from the party.
                if (!(world.method_14190(attackerUuid) instanceof class_1309 living) || !living.method_5805()) {
                    invasion.removeAttackerUuid(attackerUuid);
                    clearActiveGateBreach(attackerUuid);
                }
            }
            // No attackers left, or the target gone, counts as a defeat.
            if (invasion.attackerUuids().isEmpty() || target == null) {
                resolveKingdomAiInvasion(world, invasion, false);
                mapChanged = true;
            } else if (!GotCastleRecaptures.hasLivingCastleDefenders(world, targetId)) {
                // No defenders left counts as a win.
                resolveKingdomAiInvasion(world, invasion, true);
                mapChanged = true;
            } else {
                directBattle(world, target, invasion.attackerUuids(), null);
                // The bar shows living attackers out of those spawned; the total is at least 1, so
                // it never divides by zero.
                activeInvasion.updateInvasionBossBar(invasion.attackerUuids().size(), Math.max(1, invasion.attackerCount()), modeName);
                aiState.put(invasion);
            }
        }
        // Bars of targets no party names any more are hidden and dropped.
        ACTIVE_KINGDOM_AI_INVASIONS.entrySet().removeIf(entry -> {
            if (!activeTargets.contains(entry.getKey())) {
                entry.getValue().bossBar().method_14094();
                return true;
            }
            return false;
        });
        if (mapChanged) {
            syncCastleMapToPlayers(world);
        }
    }

    private static void startKingdomAiInvasion(class_3218 world, StrategicCastleSnapshot invader, StrategicCastleSnapshot target, CastleInvasionMode mode, double distanceBlocks) {
        KingdomAiInvasionWorldState aiState = KingdomAiInvasionWorldState.get(world);
        long progress = progressTick(world);
        // Ticks are distance / 0.5, clamped to 1200–48000: 2000 blocks take 4000 ticks, and 300
        // blocks still take 1200.
        long travelTicks = Math.max(1200L, Math.min(48000L, (long) (distanceBlocks / AI_PARTY_BLOCKS_PER_TICK)));
        CastleInstance invadingCastle = getWorldState(world).get(invader.castleId());
        CastlePresetMetadata metadata = getPresetMetadata(invader.castleId());
        String houseId = invadingCastle != null ? invadingCastle.getOwnerHouseId()
                : resolveOwnedHouseId("", invader.kingdomId(), metadata == null ? "" : metadata.houseId());
        String religionId = invadingCastle != null ? invadingCastle.getOwnerReligionId() : defaultReligionIdForKingdom(invader.kingdomId());
        // The party records the attacker's highest tier across all its castles.
        KingdomAiInvasionWorldState.KingdomAiInvasion invasion = new KingdomAiInvasionWorldState.KingdomAiInvasion(
                invader.castleId(),
                target.castleId(),
                invader.lordName(),
                "",
                invader.kingdomId(),
                houseId,
                religionId,
                target.kingdomId(),
                mode.getId(),
                invader.tier().getId(),
                highestKingdomTier(world, invader.kingdomId()).getId(),
                invader.bannerPos().method_10263() >> 4,
                invader.bannerPos().method_10260() >> 4,
                target.bannerPos().method_10263() >> 4,
                target.bannerPos().method_10260() >> 4,
                progress,
                progress + travelTicks,
                AI_INVASION_WARMUP_TICKS,
                progress + travelTicks + AI_INVASION_WARMUP_TICKS);
        // Saved before the cooldowns are set.
        aiState.put(invasion);
        long day = currentDay(world);
        // Both the castle and its lord wait three days before marching again.
        aiState.setNextInvasionDayForCastle(invader.castleId(), day + AI_INVASION_COOLDOWN_DAYS);
        aiState.setNextInvasionDayForLord(invasion.lordKey(), day + AI_INVASION_COOLDOWN_DAYS);
        String targetName = resolveCastleLocationName(world, target.castleId());
        appendKingdomEventLine(world, invader.lordName() + " marches to " + modeVerb(mode) + " " + targetName, invader.kingdomId(), target.kingdomId());
        announceKingdomConflictAttempt(world, targetName, modeName(mode) + " Incoming");
        syncCastleMapToPlayers(world);
    }

    /** Spawns the war party at the castle: twice the attacker tier's guards and their lord. */
    private static boolean startLiveAiBattle(class_3218 world, KingdomAiInvasionWorldState.KingdomAiInvasion invasion, CastleInstance target) {
        Kingdom kingdom = resolveKingdom(invasion.attackerKingdomId());
        class_1299<? extends AbstractKingdomGuardNpcEntity> guardType = kingdom == null ? null : GotEntities.guardTypeForKingdom(kingdom);
        // The target's banner chunk must be loaded to spawn the party.
        if (guardType == null || !world.method_8393(target.getBannerPos().method_10263() >> 4, target.getBannerPos().method_10260() >> 4)) {
            return false;
        }
        // An empty castle is peopled first, so the battle has defenders.
        if (!GotCastleRecaptures.hasLivingCastleDefenders(world, target.getId())) {
            respawnCastlePopulation(world, target);
        }
        // Attacker ids left over from an earlier try are dropped.
        invasion.clearAttackers();
        // Twice the attacker tier's guard count, at least 3: 6, 10 or 16.
        int guards = Math.max(3, guardCountFor(CastleTier.byId(invasion.attackingCastleTierId())) * 2);
        for (int index = 0; index < guards; index++) {
            // Seeds from 5100 for guards, and 5900 for the lord, keep their spots apart from the
            // castle's own spawns.
            AbstractKingdomGuardNpcEntity guard = GotCastleRecaptures.spawnRecaptureNpc(world, guardType, target, 5100 + index);
            if (guard != null) {
                invasion.addAttackerUuid(guard.method_5667());
            }
        }
        class_1299<? extends AbstractKingdomLordNpcEntity> lordType = GotEntities.lordTypeForKingdom(kingdom);
        if (lordType != null) {
            AbstractKingdomLordNpcEntity lord = GotCastleRecaptures.spawnRecaptureNpc(world, lordType, target, 5900);
            if (lord != null) {
                // The lord spawns under the attacking lord's name.
                lord.method_5665(class_2561.method_43470(invasion.attackerLordName()));
                invasion.addAttackerUuid(lord.method_5667());
            }
        }
        // The number spawned, used as the boss bar's total.
        invasion.setAttackerCount(invasion.attackerUuids().size());
        invasion.setLiveBattleStarted(true);
        target.setRaidState(CastleRaidState.CONTESTED);
        setCastleGatesInvasionMode(world, target.getId(), true);
        getWorldState(world).method_80();
        return true;
    }

    /**
     * A war party that reaches a castle nobody watches fights it out by the odds of its tier
     * against the castle's.
     */
    private static boolean rollAttackerWins(class_3218 world, KingdomAiInvasionWorldState.KingdomAiInvasion invasion) {
        CastleTier attackerTier = CastleTier.byId(invasion.attackingCastleTierId());
        CastleTier defenderTier = resolveCastleTier(world, invasion.targetCastleId());
        // Chances by defender tier, then attacker tier: a capital attacking a settlement wins 75
        // times in 100, a settlement attacking a capital 5 times in 100.
        double chance = switch (defenderTier) {
            case SETTLEMENT -> attackerTier == CastleTier.SETTLEMENT ? 0.45D : attackerTier == CastleTier.LORDSHIP ? 0.60D : 0.75D;
            case LORDSHIP -> attackerTier == CastleTier.SETTLEMENT ? 0.20D : attackerTier == CastleTier.LORDSHIP ? 0.40D : 0.55D;
            case CAPITAL -> attackerTier == CastleTier.SETTLEMENT ? 0.05D : attackerTier == CastleTier.LORDSHIP ? 0.15D : 0.35D;
        };
        // Uses the world's random, so the roll is not reproducible.
        return world.field_9229.method_43057() < chance;
    }

    /**
     * Ends a war party with a result: a won conquest hands the castle to the attacking house (a
     * castle not generated yet keeps the new owner as pending ownership), a won raid puts the castle
     * on attack cooldown. Either way the castle rests for a few days.
     */
    private static void resolveKingdomAiInvasion(class_3218 world, KingdomAiInvasionWorldState.KingdomAiInvasion invasion, boolean attackersWon) {
        // The party is removed and the gates released before ownership changes and the people
        // respawn.
        endKingdomAiInvasion(world, invasion);
        String targetId = invasion.targetCastleId();
        CastleInstance castle = getWorldState(world).get(targetId);
        CastleInvasionMode mode = CastleInvasionMode.byId(invasion.modeId());
        long cooldownEnd = world.method_8510() + CASTLE_ATTACK_COOLDOWN_TICKS;
        if (attackersWon && (mode == CastleInvasionMode.CONQUER || mode == CastleInvasionMode.CHALLENGE)) {
            if (castle != null) {
                // A player owner loses the castle, its recapture and their title to it.
                if (castle.getOwnerPlayerUuid() != null) {
                    GotCastleRecaptures.end(world, targetId, false, false);
                    class_3222 owner = world.method_8503().method_3760().method_14602(castle.getOwnerPlayerUuid());
                    if (owner != null) {
                        ((PlayerCharacterHolder) owner).got$getCharacterProfile().revokeCastleTitle(targetId);
                        GotCharacters.sendCharacterSelectionState(owner);
                    }
                }
                castle.setOwnerPlayerUuid(null);
                castle.setOwnerKingdomId(invasion.attackerKingdomId());
                // The attacking house wins, else the kingdom's primary house.
                castle.setOwnerHouseId(resolveOwnedHouseId(invasion.attackerHouseId(), invasion.attackerKingdomId(), ""));
                castle.setOwnerReligionId(invasion.attackerReligionId());
                castle.setLordName(invasion.attackerLordName());
                castle.setRaidEndsAtTick(cooldownEnd);
                respawnCastlePopulation(world, castle);
                GotVillages.synchronizeVillageAfterCastleOwnershipChange(world, castle);
            } else {
                // For a castle not generated yet, the new owner waits as pending ownership, with
                // no player.
                PendingCastleOwnershipWorldState.get(world).put(new PendingCastleOwnershipWorldState.PendingCastleOwnership(
                        targetId, "", invasion.attackerKingdomId(), invasion.attackerHouseId(), invasion.attackerReligionId(),
                        invasion.attackerLordName(), cooldownEnd));
            }
        } else if (castle != null) {
            // A failed attack, or a won raid, also puts the castle on cooldown.
            castle.setRaidEndsAtTick(cooldownEnd);
        }
        if (castle != null) {
            castle.setRaidState(CastleRaidState.PEACE);
            getWorldState(world).method_80();
        }
        // The target castle cannot march out itself for three days.
        KingdomAiInvasionWorldState.get(world).setNextInvasionDayForCastle(targetId, currentDay(world) + AI_INVASION_COOLDOWN_DAYS);
        String targetName = resolveCastleLocationName(world, targetId);
        appendKingdomEventLine(world, invasion.attackerLordName() + (attackersWon ? " successfully " : " unsuccessfully ") + modePast(mode) + " " + targetName,
                invasion.attackerKingdomId(), invasion.defenderKingdomId());
        announceKingdomConflictResult(world, targetName, modeName(mode) + (attackersWon ? " Successful" : " Unsuccessful"),
                attackersWon ? invasion.attackerKingdomId() : invasion.defenderKingdomId(),
                attackersWon ? invasion.defenderKingdomId() : invasion.attackerKingdomId());
        syncStateToPlayers(world);
    }

    /** Removes the party and its soldiers, and gives the target its gates back. */
    private static void endKingdomAiInvasion(class_3218 world, KingdomAiInvasionWorldState.KingdomAiInvasion invasion) {
        for (UUID attackerUuid : invasion.attackerUuids()) {
            // Each attacker's gate progress is dropped with it.
            clearActiveGateBreach(attackerUuid);
            class_1297 entity = world.method_14190(attackerUuid);
            // Living attackers are removed from the world; unloaded ones are not found here.
            if (entity != null && entity.method_5805()) {
                entity.method_31472();
            }
        }
        KingdomAiInvasionWorldState.get(world).remove(invasion.targetCastleId());
        ActiveKingdomAiInvasion activeInvasion = ACTIVE_KINGDOM_AI_INVASIONS.remove(invasion.targetCastleId());
        if (activeInvasion != null) {
            activeInvasion.bossBar().method_14094();
        }
        // Gates stay locked while a player invasion still runs at the castle.
        if (findActiveInvasionForCastle(invasion.targetCastleId()) == null) {
            setCastleGatesInvasionMode(world, invasion.targetCastleId(), false);
        }
    }

    /** During a war each free kingdom keeps one war party marching against each enemy. */
    private static void runDailyWarPartyTask(class_3218 world) {
        if (!world.method_27983().equals(GotDimensionKeys.ICEANDFIRE)) {
            return;
        }
        for (Kingdom kingdom : GotKingdoms.AI_WAR_KINGDOMS) {
            String kingdomId = kingdom.getId().toString();
            // Kingdoms a player leads wage their own war.
            if (hasPlayerKingdomLeader(world, kingdomId)) {
                continue;
            }
            for (String enemyId : KingdomWarService.activeWarTargets(world, kingdomId)) {
                // One party per enemy at a time; a new one is sent only after the last has ended.
                if (!hasActiveKingdomAiWarParty(world, kingdomId, enemyId)) {
                    startOpeningKingdomAiInvasionForWar(world, kingdomId, enemyId);
                }
            }
        }
    }

    private static List<KingdomAiInvasionWorldState.KingdomAiInvasion> aiInvasionsBetween(class_3218 world, String firstKingdomId, String secondKingdomId) {
        // Both ids are normalised, so two unregistered ids only match each other, as blanks.
        String first = normalizeRegisteredKingdomId(firstKingdomId);
        String second = normalizeRegisteredKingdomId(secondKingdomId);
        List<KingdomAiInvasionWorldState.KingdomAiInvasion> matches = new ArrayList<>();
        for (KingdomAiInvasionWorldState.KingdomAiInvasion invasion : KingdomAiInvasionWorldState.get(world).getAll()) {
            String attacker = normalizeRegisteredKingdomId(invasion.attackerKingdomId());
            String defender = normalizeRegisteredKingdomId(invasion.defenderKingdomId());
            if ((attacker.equals(first) && defender.equals(second)) || (attacker.equals(second) && defender.equals(first))) {
                matches.add(invasion);
            }
        }
        return matches;
    }

    private static long progressTick(class_3218 world) {
        // World time plus every day skipped by command.
        return world.method_8510() + KingdomAiInvasionWorldState.get(world).getProgressOffsetTicks();
    }

    private static CastleTier highestKingdomTier(class_3218 world, String kingdomId) {
        // Settlement when the kingdom has no castles.
        CastleTier highest = CastleTier.SETTLEMENT;
        for (StrategicCastleSnapshot castle : getStrategicCastlesForKingdom(world, kingdomId)) {
            if (castle.tier().ordinal() > highest.ordinal()) {
                highest = castle.tier();
            }
        }
        return highest;
    }

    private static String siteLordName(OverlayCastleSite site, String kingdomId) {
        Kingdom kingdom = resolveKingdom(kingdomId);
        // Seeded by the anchor, so a site's lord name is stable.
        return kingdom == null ? "" : GotCastleOwnerNames.createFullName(kingdom, site.anchor().method_10063());
    }

    private static String modePast(CastleInvasionMode mode) {
        return switch (mode) {
            case CRUSADE -> "crusaded against";
            case RAID -> "raided";
            case CHALLENGE -> "challenged";
            case CONQUER -> "conquered";
        };
    }

    private static List<class_3222> playersNear(class_3218 world, class_2338 pos, double radius) {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 player : world.method_18456()) {
            // Uses full 3D distance, unlike nearestPlayerDistanceSq.
            if (player.method_5707(class_243.method_24953(pos)) <= radius * radius) {
                players.add(player);
            }
        }
        return players;
    }

    /** Parsed and registered, or "" (the form the war service keeps kingdom ids in). */
    private static String normalizeRegisteredKingdomId(String kingdomId) {
        // Trimmed before parsing.
        class_2960 parsed = kingdomId == null || kingdomId.isBlank() ? null : class_2960.method_12829(kingdomId.trim());
        return parsed == null || GotKingdoms.get(parsed) == null ? "" : parsed.toString();
    }

    /**
     * The middle of the kingdom's land on the world map: the centroid of the first map colour
     * whose biome belongs to the kingdom (or its culture).
     */
    @Nullable
    private static class_2338 kingdomLandOrigin(Kingdom kingdom) {
        if (kingdom == null) {
            return null;
        }
        ClassLoader classLoader = GotCastles.class.getClassLoader();
        // Read from the bundled dimension file each time; the caller caches the origin it finds.
        try (java.io.InputStream stream = classLoader.getResourceAsStream(DIMENSION_PATH)) {
            if (stream == null) {
                return null;
            }
            JsonObject root = JsonParser.parseReader(new java.io.InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : root.getAsJsonObject("generator").getAsJsonObject("biome_source").getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                class_2960 biomeId = class_2960.method_12829(entry.get("biome").getAsString());
                // Biomes are matched to kingdoms by their path.
                Kingdom biomeKingdom = biomeId == null ? null : GotKingdoms.byBiomePath(biomeId.method_12832());
                // A biome of the kingdom or of its culture parent counts.
                if (biomeKingdom == null || !(biomeKingdom.getId().equals(kingdom.getId()) || biomeKingdom.getId().equals(GotKingdoms.cultureKingdomId(kingdom.getId())))) {
                    continue;
                }
                JsonArray rgb = entry.getAsJsonArray("rgb");
                // Packs RGB into 0xRRGGBB: [16, 32, 48] becomes 0x102030.
                int color = (rgb.get(0).getAsInt() << 16) | (rgb.get(1).getAsInt() << 8) | rgb.get(2).getAsInt();
                // Outside worldgen the map may not be loaded yet.
                ensureWorldMapLoaded();
                class_2338 origin = CastleMapResourceHelper.mapColorOrigin(color, worldMapImage, WORLD_MAP_PATH, classLoader);
                // The first biome colour found on the map gives the origin.
                if (origin != null) {
                    return origin;
                }
            }
        } catch (java.io.IOException exception) {
            // A failed read gives null, so the kingdom has no origin.
            GotMod.LOGGER.warn("Failed to read {} for the land of {}", DIMENSION_PATH, kingdom.getId(), exception);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Houses, lords and rulers
    // ---------------------------------------------------------------------------------------------

    /**
     * The AI lords of a house. A built-in house gets its first roster on demand, one lord per
     * overlay castle it holds (at least one, at most four), and its lineage is kept in step.
     */
    public static List<HouseLordWorldState.HouseLordProfile> getHouseLordProfiles(class_3218 world, String kingdomId, String houseId) {
        if (world == null || kingdomId == null || houseId == null) {
            return List.of();
        }
        HouseLordWorldState state = HouseLordWorldState.get(world);
        List<HouseLordWorldState.HouseLordProfile> lords = state.getLords(kingdomId, houseId);
        CharacterSelectionOption option = GotCharacterOptions.get(houseId);
        // A built-in house is a character option of the same kingdom, compared in canonical form.
        boolean builtInHouse = option != null && canonicalKingdomId(option.kingdomId().toString()).equals(canonicalKingdomId(kingdomId));
        // A cap of 0 means the roster was cleared on purpose, so it is not rebuilt.
        if (lords.isEmpty() && builtInHouse && state.getLordCap(kingdomId, houseId, 1) != 0) {
            long seats = overlaySites.stream()
                    .map(site -> presetMetadata.get(site.castleId()))
                    .filter(metadata -> metadata != null && houseId.equals(metadata.houseId()))
                    .count();
            // One lord per overlay castle whose preset names the house, at least 1 and at most 4.
            lords = createHouseLords(world, kingdomId, houseId, List.of(), (int) Math.max(1L, Math.min(4L, seats)));
            state.putLords(kingdomId, houseId, lords);
        }
        if (!lords.isEmpty()) {
            // The lineage is brought in step every time the roster is read.
            HouseLineageService.ensureLineage(world, kingdomId, houseId, lords);
        }
        return lords;
    }

    public static List<HouseLordWorldState.HouseLordProfile> addHouseLordProfiles(class_3218 world, String kingdomId, String houseId, int amount) {
        if (world == null || amount <= 0) {
            return List.of();
        }
        HouseLordWorldState state = HouseLordWorldState.get(world);
        // Read through getHouseLordProfiles, so a built-in house gets its first roster before any
        // lords are added.
        List<HouseLordWorldState.HouseLordProfile> existing = getHouseLordProfiles(world, kingdomId, houseId);
        List<HouseLordWorldState.HouseLordProfile> added = createHouseLords(world, kingdomId, houseId, existing, amount);
        List<HouseLordWorldState.HouseLordProfile> roster = new ArrayList<>(existing);
        roster.addAll(added);
        state.putLords(kingdomId, houseId, roster);
        // The cap follows the roster, so later reads do not regenerate lords past it.
        state.setLordCap(kingdomId, houseId, roster.size());
        HouseLineageService.ensureLineage(world, kingdomId, houseId, roster);
        return List.copyOf(added);
    }

    /**
     * Matches the lord's id or his name in token form ("Jon Snow" is "jon_snow"). Castles he held
     * get another lord of the house.
     */
    @Nullable
    public static HouseLordWorldState.HouseLordProfile removeHouseLordProfileByToken(class_3218 world, String kingdomId, String houseId, String token) {
        if (world == null || token == null || token.isBlank()) {
            return null;
        }
        String normalizedToken = normalizeToken(token);
        List<HouseLordWorldState.HouseLordProfile> roster = new ArrayList<>(getHouseLordProfiles(world, kingdomId, houseId));
        HouseLordWorldState.HouseLordProfile removed = roster.stream()
                .filter(lord -> lord.id().equals(token) || normalizeToken(lord.displayName()).equals(normalizedToken))
                .findFirst()
                .orElse(null);
        if (removed == null) {
            return null;
        }
        roster.remove(removed);
        HouseLordWorldState state = HouseLordWorldState.get(world);
        state.putLords(kingdomId, houseId, roster);
        // The cap shrinks with the roster, so the removed lord is not regenerated.
        state.setLordCap(kingdomId, houseId, roster.size());
        for (CastleInstance castle : getWorldState(world).getAll()) {
            // Only AI castles of the house held by that lord change.
            if (castle.getOwnerPlayerUuid() == null && houseId.equals(castle.getOwnerHouseId()) && removed.displayName().equals(castle.getLordName())) {
                // Cleared before a new lord is picked.
                castle.setLordName("");
                castle.setLordName(assignHouseLord(world, castle));
                // Rebuilds the lord slot and respawns him under the new name.
                refreshCastlePopulationForMarriage(world, castle.getId());
            }
        }
        getWorldState(world).method_80();
        return removed;
    }

    /** Empties the roster and caps it at zero, so it is not rebuilt. Returns how many lords left. */
    public static int clearHouseLordProfiles(class_3218 world, String kingdomId, String houseId) {
        if (world == null) {
            return 0;
        }
        HouseLordWorldState state = HouseLordWorldState.get(world);
        int removed = state.getLords(kingdomId, houseId).size();
        state.putLords(kingdomId, houseId, List.of());
        state.setLordCap(kingdomId, houseId, 0);
        return removed;
    }

    /**
     * The house's castles pass to another house of the kingdom (a built-in house first, then a
     * player house); with none left they are unclaimed.
     */
    public static HouseDisbandResult disbandHouseHoldings(class_3218 world, String kingdomId, String houseId) {
        if (world == null || houseId == null || houseId.isBlank()) {
            return new HouseDisbandResult(0, 0, true);
        }
        String replacement = "";
        class_2960 parsedKingdom = class_2960.method_12829(kingdomId == null ? "" : kingdomId);
        // Takes the first other built-in house of the kingdom, in option order.
        for (CharacterSelectionOption option : GotCharacterOptions.getByKingdom(parsedKingdom)) {
            if (!option.id().equals(houseId)) {
                replacement = option.id();
                break;
            }
        }
        if (replacement.isBlank()) {
            for (PlayerHouseDefinition house : PlayerHouseWorldState.get(world).getAll()) {
                // A player house must belong to the same kingdom, compared exactly.
                if (!house.houseId().equals(houseId) && house.kingdomId().equals(kingdomId)) {
                    replacement = house.houseId();
                    break;
                }
            }
        }
        int reassigned = 0;
        int unclaimed = 0;
        // Iterates a copy.
        for (CastleInstance castle : List.copyOf(getWorldState(world).getAll())) {
            if (!houseId.equals(castle.getOwnerHouseId())) {
                continue;
            }
            if (replacement.isBlank()) {
                // With no house left the castle goes back to its preset owner; a settlement keeps
                // its founder but loses the house.
                if (isPlayerSettlement(castle)) {
                    castle.setOwnerHouseId("");
                } else {
                    restorePresetOwnership(world, castle);
                }
                unclaimed++;
                continue;
            }
            // A player castle passed to another house loses its owner and its recapture.
            if (castle.getOwnerPlayerUuid() != null && !isPlayerSettlement(castle)) {
                GotCastleRecaptures.end(world, castle.getId(), false, false);
                castle.setOwnerPlayerUuid(null);
            }
            castle.setOwnerHouseId(replacement);
            castle.setLordName("");
            castle.setLordName(assignHouseLord(world, castle));
            reassigned++;
            // People respawn only where players are near; other castles catch up at their next
            // refresh.
            if (!isPlayerSettlement(castle) && isCastlePlayerLoaded(world, castle)) {
                respawnCastlePopulation(world, castle);
            }
        }
        getWorldState(world).method_80();
        syncExternalClaimOutlines(world);
        syncCastleMapToPlayers(world);
        return new HouseDisbandResult(reassigned, unclaimed, replacement.isBlank());
    }

    /**
     * Castles of a disbanded player kingdom go back to their preset owners; settlements fall back
     * to the kingdom's parent. Returns how many castles changed hands.
     */
    public static int unclaimKingdomHoldings(class_3218 world, String kingdomId) {
        if (world == null || kingdomId == null || kingdomId.isBlank()) {
            return 0;
        }
        int changed = 0;
        for (CastleInstance castle : List.copyOf(getWorldState(world).getAll())) {
            // Compares the exact kingdom id, not the canonical one, so only the player kingdom's
            // own castles change.
            if (!kingdomId.equals(castle.getOwnerKingdomId())) {
                continue;
            }
            if (isPlayerSettlement(castle)) {
                // A settlement keeps its founder and joins the culture kingdom.
                castle.setOwnerKingdomId(canonicalKingdomId(kingdomId));
            } else {
                restorePresetOwnership(world, castle);
            }
            changed++;
        }
        getWorldState(world).method_80();
        syncExternalClaimOutlines(world);
        syncCastleMapToPlayers(world);
        return changed;
    }

    /**
     * Whether the named lord leads the kingdom: the lord of its capital, recorded as the kingdom's
     * leader. A player kingdom's leader is its founder.
     */
    public static boolean isKingdomLeader(class_3218 world, String kingdomId, String houseId, String lordName) {
        if (world == null || lordName == null || lordName.isBlank()) {
            return false;
        }
        KingdomLeaderWorldState.KingdomLeaderProfile leader = resolveKingdomLeader(world, kingdomId);
        // The house must match exactly; the lord name is compared ignoring case.
        return leader != null && leader.houseId().equals(houseId) && leader.lordName().equalsIgnoreCase(lordName);
    }

    /** A player leads a house when the house is the player's own founded house. */
    public static boolean hasPlayerHouseLeader(class_3218 world, String kingdomId, String houseId) {
        PlayerHouseDefinition house = world == null || houseId == null ? null : PlayerHouseWorldState.get(world).getByHouseId(houseId);
        // A null kingdom matches any kingdom.
        return house != null && (kingdomId == null || kingdomId.equals(house.kingdomId()));
    }

    public static boolean isPlayerHouseLeader(class_3218 world, UUID playerUuid, String kingdomId, String houseId) {
        PlayerHouseDefinition house = world == null || houseId == null ? null : PlayerHouseWorldState.get(world).getByHouseId(houseId);
        // The owner is compared by uuid text.
        return house != null && playerUuid != null && house.ownerUuid().equals(playerUuid.toString())
                && (kingdomId == null || kingdomId.equals(house.kingdomId()));
    }

    public static void updatePlayerOwnedHouseId(class_3218 world, UUID playerUuid, String houseId) {
        if (world == null || playerUuid == null) {
            return;
        }
        for (CastleInstance castle : getWorldState(world).getAll()) {
            if (playerUuid.equals(castle.getOwnerPlayerUuid())) {
                // Every castle the player owns, settlements included.
                castle.setOwnerHouseId(houseId);
            }
        }
        getWorldState(world).method_80();
        syncExternalClaimOutlines(world);
    }

    /** The player's castles follow the player into a new kingdom and house; guards change sides. */
    public static void updatePlayerOwnedCastlesToKingdom(class_3218 world, UUID playerUuid, String kingdomId, String houseId) {
        if (world == null || playerUuid == null) {
            return;
        }
        for (CastleInstance castle : List.copyOf(getWorldState(world).getAll())) {
            if (!playerUuid.equals(castle.getOwnerPlayerUuid())) {
                continue;
            }
            // Exact string comparison; any change respawns the guards under the new kingdom.
            boolean kingdomChanged = !castle.getOwnerKingdomId().equals(kingdomId);
            castle.setOwnerKingdomId(kingdomId);
            castle.setOwnerHouseId(houseId);
            // Settlements have no castle guards to respawn.
            if (kingdomChanged && !isPlayerSettlement(castle)) {
                if (isCastlePlayerLoaded(world, castle)) {
                    respawnCastlePopulation(world, castle);
                }
                GotVillages.synchronizeVillageAfterCastleOwnershipChange(world, castle);
            }
        }
        getWorldState(world).method_80();
    }

    /**
     * The player holds the best of their castles in person; every further castle is held by an
     * adult of their dynasty while one is free, else by the player too.
     */
    public static void updateDynastyOwnedCastlesForPlayer(class_3218 world, class_3222 player) {
        if (world == null || player == null) {
            return;
        }
        // Highest tier first, then by id, so the same castle always stays with the player.
        List<CastleInstance> owned = getWorldState(world).getAll().stream()
                .filter(castle -> player.method_5667().equals(castle.getOwnerPlayerUuid()) && !isPlayerSettlement(castle))
                .sorted(Comparator.comparingInt((CastleInstance castle) -> -castle.getTier().ordinal()).thenComparing(CastleInstance::getId))
                .toList();
        ArrayDeque<String> dynastyLords = new ArrayDeque<>();
        for (DynastyNpcWorldState.FamilyMemberProfile member : GotDynastyNpcs.membersForOwner(world, player.method_5667())) {
            // Only dynasty-stage members not married to a player may hold castles.
            if (member.stage() == GotDynastyNpcs.FamilyStage.DYNASTY && member.boundMarriedPlayerUuid().isBlank()) {
                dynastyLords.add(member.displayName());
            }
        }
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        boolean changed = false;
        for (int index = 0; index < owned.size(); index++) {
            CastleInstance castle = owned.get(index);
            // Index 0 stays with the player; each free dynasty member then takes one castle, in
            // order.
            String lordName = index == 0 || dynastyLords.isEmpty() ? player.method_5477().getString() : dynastyLords.pollFirst();
            if (!lordName.equals(castle.getLordName())) {
                castle.setLordName(lordName);
                changed = true;
            }
            // A blank selection leaves the castles' kingdom unchanged.
            if (!character.getSelectedKingdomId().isBlank() && !character.getSelectedKingdomId().equals(castle.getOwnerKingdomId())) {
                castle.setOwnerKingdomId(character.getSelectedKingdomId());
                changed = true;
            }
        }
        if (changed) {
            getWorldState(world).method_80();
            syncCastleMapToPlayers(world);
        }
    }

    /** The castle of the owner that the named dynasty lord holds, else the fallback. */
    public static String resolvePlayerOwnedDynastyRouteCastleId(class_3218 world, UUID ownerUuid, String kingdomId, String houseId, String lordName, String fallbackCastleId) {
        if (world != null && ownerUuid != null && lordName != null && !lordName.isBlank()) {
            for (CastleInstance castle : getWorldState(world).getAll()) {
                // The first match in castle order wins.
                if (ownerUuid.equals(castle.getOwnerPlayerUuid()) && lordName.equals(castle.getLordName())) {
                    return castle.getId();
                }
            }
        }
        return fallbackCastleId == null ? "" : fallbackCastleId;
    }

    /** A player who pledges anew gives up every castle won under the old pledge. */
    public static void resetPlayerHoldingsForRepledge(class_3218 world, class_3222 player) {
        if (world == null || player == null) {
            return;
        }
        for (CastleInstance castle : List.copyOf(getWorldState(world).getAll())) {
            // Settlements stay with the player.
            if (player.method_5667().equals(castle.getOwnerPlayerUuid()) && !isPlayerSettlement(castle)) {
                restorePresetOwnership(world, castle);
            }
        }
        getWorldState(world).method_80();
        syncExternalClaimOutlines(world);
        syncCastleMapToPlayers(world);
    }

    /**
     * A level 5 player settlement's founder with a ruler's title founds a kingdom under a parent
     * kingdom; the settlement becomes its seat and the founder its leader.
     */
    public static void handleCreateKingdomRequest(class_3222 player, String castleId, String kingdomName, String parentKingdomId) {
        class_3218 world = player.method_51469();
        // A blank castle id comes from the screen that /kingdom create opens: an operator's
        // kingdom without a castle, which /kingdom disband can remove again.
        boolean adminKingdom = (castleId == null || castleId.isBlank()) && player.method_5687(2);
        // An admin kingdom never uses the castle.
        CastleInstance castle = castleId == null ? null : getWorldState(world).get(castleId);
        // Any other founder needs their own first-tier player settlement at level 5.
        if (!adminKingdom && (!isPlayerSettlement(castle) || !player.method_5667().equals(castle.getOwnerPlayerUuid())
                || castle.getSettlementTier() != PlayerSettlementTier.PLAYER_SETTLEMENT || castle.getSettlementLevel() < 5)) {
            player.method_7353(class_2561.method_43470("Only the founder of a level 5 settlement can found a kingdom.").method_27692(class_124.field_1061), true);
            return;
        }
        ReputationTitle title = ((PlayerReputationHolder) player).got$getReputationProfile().getTitle();
        // Only these three titles can found kingdoms.
        if (!adminKingdom && title != ReputationTitle.KING && title != ReputationTitle.MAGISTER && title != ReputationTitle.PROPHET) {
            player.method_7353(class_2561.method_43470("Your title does not allow you to found a kingdom.").method_27692(class_124.field_1061), true);
            return;
        }
        PlayerKingdomWorldState kingdoms = PlayerKingdomWorldState.get(world);
        // One kingdom per player.
        if (kingdoms.getByOwnerUuid(player.method_5667().toString()) != null) {
            player.method_7353(class_2561.method_43470("You already rule a kingdom.").method_27692(class_124.field_1061), true);
            return;
        }
        String name = kingdomName == null ? "" : kingdomName.trim();
        // The slug comes from the name: "The Free Marches" becomes "the_free_marches".
        String slug = normalizeToken(name);
        class_2960 parentId = parentKingdomId == null ? null : class_2960.method_12829(parentKingdomId);
        // The name must be 3 to 32 characters after trimming, and the parent a registered kingdom
        // that is not dynamic.
        if (name.length() < 3 || name.length() > 32 || slug.isBlank() || parentId == null || GotKingdoms.get(parentId) == null || GotKingdoms.isDynamicKingdom(parentId)) {
            player.method_7353(class_2561.method_43470("That kingdom name or parent kingdom is not valid.").method_27692(class_124.field_1061), true);
            return;
        }
        class_2960 kingdomId = class_2960.method_60655("agob", slug);
        // Taken ids get "_2", "_3" and so on until one is free.
        for (int suffix = 2; GotKingdoms.hasKingdomId(kingdomId); suffix++) {
            kingdomId = class_2960.method_60655("agob", slug + "_" + suffix);
        }
        String houseId = currentPlayerHouseId(world, player);
        // An admin kingdom has no seat.
        String seatId = adminKingdom ? "" : castle.getId();
        kingdoms.put(new PlayerKingdomDefinition(player.method_5667().toString(), kingdomId.toString(), name, parentId.toString(), seatId, houseId));
        // The founder is recorded as the kingdom's leader.
        KingdomLeaderWorldState.get(world).putLeader(new KingdomLeaderWorldState.KingdomLeaderProfile(
                kingdomId.toString(), houseId, player.method_5667().toString(), player.method_5477().getString(), seatId));
        PlayerHouseService.applyHouseSelection(player, kingdomId.toString(), houseId);
        PlayerHouseService.broadcast(world.method_8503());
        GotRelations.syncToPlayer(player);
        player.method_7353(class_2561.method_43470("You founded the kingdom of " + name + ".").method_27692(class_124.field_1065), false);
        if (!adminKingdom) {
            openCastleScreen(player, castle.getId());
        }
    }

    /** Gives a castle back to its preset kingdom, house and faith under a lord of that house. */
    private static void restorePresetOwnership(class_3218 world, CastleInstance castle) {
        CastlePresetMetadata metadata = getPresetMetadata(castle.getId());
        // Without a preset, the castle stays with its current kingdom in canonical form.
        String kingdomId = metadata != null ? metadata.kingdomId() : canonicalKingdomId(castle.getOwnerKingdomId());
        GotCastleRecaptures.end(world, castle.getId(), false, false);
        castle.setOwnerPlayerUuid(null);
        castle.setOwnerKingdomId(kingdomId);
        castle.setOwnerHouseId(resolveOwnedHouseId("", kingdomId, metadata == null ? "" : metadata.houseId()));
        castle.setOwnerReligionId(metadata != null && !metadata.religionId().isBlank() ? metadata.religionId() : defaultReligionIdForKingdom(kingdomId));
        // Cleared so assignHouseLord picks again.
        castle.setLordName("");
        castle.setLordName(assignHouseLord(world, castle));
        // People respawn only near players.
        if (isCastlePlayerLoaded(world, castle)) {
            respawnCastlePopulation(world, castle);
        }
        GotVillages.synchronizeVillageAfterCastleOwnershipChange(world, castle);
    }

    /**
     * A lord of the castle's house who holds no other castle; the roster grows by one when every
     * lord already holds one. Castles without a known house get a lord from the kingdom's names.
     */
    private static String assignHouseLord(class_3218 world, CastleInstance castle) {
        String kingdomId = castle.getOwnerKingdomId();
        String houseId = castle.getOwnerHouseId();
        Set<String> heldLords = new LinkedHashSet<>();
        // Lords of every other castle count as held, whatever their house.
        for (CastleInstance other : getWorldState(world).getAll()) {
            if (!other.getId().equals(castle.getId())) {
                heldLords.add(other.getLordName());
            }
        }
        List<HouseLordWorldState.HouseLordProfile> lords = getHouseLordProfiles(world, kingdomId, houseId);
        for (HouseLordWorldState.HouseLordProfile lord : lords) {
            if (!heldLords.contains(lord.displayName())) {
                return lord.displayName();
            }
        }
        // The roster grows only when it already exists and its cap is not zero.
        if (!lords.isEmpty() && HouseLordWorldState.get(world).getLordCap(kingdomId, houseId, lords.size()) > 0) {
            List<HouseLordWorldState.HouseLordProfile> added = addHouseLordProfiles(world, kingdomId, houseId, 1);
            if (!added.isEmpty()) {
                return added.getFirst().displayName();
            }
        }
        // A house with no roster falls back to a name seeded by the banner position.
        Kingdom kingdom = resolveKingdom(kingdomId);
        return kingdom != null
                ? GotCastleOwnerNames.createFullName(kingdom, castle.getBannerPos().method_10063())
                : GotCastleOwnerNames.createFullNameFromAnyPool(castle.getBannerPos().method_10063());
    }

    private static List<HouseLordWorldState.HouseLordProfile> createHouseLords(class_3218 world, String kingdomId, String houseId,
                                                                              List<HouseLordWorldState.HouseLordProfile> existing, int amount) {
        Kingdom kingdom = resolveKingdom(kingdomId);
        // No house, or an unknown kingdom, makes no lords.
        if (kingdom == null || houseId == null || houseId.isBlank()) {
            return List.of();
        }
        String houseName = GotNpcMarriage.resolveHouseName(world, houseId, kingdomId);
        // "House Oakheart" gives the surname "Oakheart".
        String surname = houseName == null ? "" : houseName.replaceFirst("^House\\s+", "").trim();
        CharacterSelectionOption option = GotCharacterOptions.get(houseId);
        Set<String> usedNames = new LinkedHashSet<>();
        int nextIndex = 0;
        for (HouseLordWorldState.HouseLordProfile lord : existing) {
            usedNames.add(lord.displayName());
            // New lords take indices after the highest one held.
            nextIndex = Math.max(nextIndex, lord.index() + 1);
        }
        List<HouseLordWorldState.HouseLordProfile> created = new ArrayList<>();
        for (int offset = 0; offset < amount; offset++) {
            int index = nextIndex + offset;
            // Ids include kingdom, house and index, so they are unique per house.
            String lordId = "house_lord:" + kingdomId + ":" + houseId + ":" + index;
            String displayName = GotCastleOwnerNames.createHouseLordName(kingdom, surname, lordId, usedNames);
            usedNames.add(displayName);
            // The flag is true only for index 0 of a roster that starts empty.
            created.add(new HouseLordWorldState.HouseLordProfile(
                    lordId,
                    HouseLordWorldState.stableUuid(kingdomId, houseId, index),
                    kingdomId,
                    houseId,
                    displayName,
                    index == 0 && existing.isEmpty(),
                    index,
                    NpcAttributeProfile.generate(option, lordId),
                    "",
                    null,
                    "",
                    NpcAttributeProfile.EMPTY,
                    NpcAppearanceProfile.EMPTY));
        }
        return created;
    }

    /**
     * The recorded leader, refreshed from the kingdom's capital: its lord and house while an AI
     * holds it, the preset house's first lord while it is not generated.
     */
    @Nullable
    private static KingdomLeaderWorldState.KingdomLeaderProfile resolveKingdomLeader(class_3218 world, String kingdomId) {
        KingdomLeaderWorldState leaders = KingdomLeaderWorldState.get(world);
        // A player kingdom keeps its recorded leader unchanged.
        if (PlayerKingdomWorldState.get(world).getByKingdomId(kingdomId) != null) {
            return leaders.getLeader(kingdomId);
        }
        String canonical = canonicalKingdomId(kingdomId);
        for (OverlayCastleSite site : overlaySites) {
            CastlePresetMetadata metadata = presetMetadata.get(site.castleId());
            // The first overlay capital of the kingdom decides.
            if (metadata == null || !canonical.equals(canonicalKingdomId(metadata.kingdomId()))
                    || resolveCastleTier(world, site.castleId()) != CastleTier.CAPITAL) {
                continue;
            }
            CastleInstance capital = getWorldState(world).get(site.castleId());
            String houseId;
            String lordName;
            if (capital != null) {
                houseId = capital.getOwnerHouseId();
                lordName = resolveLordName(world, capital);
            } else {
                houseId = resolveOwnedHouseId("", metadata.kingdomId(), metadata.houseId());
                List<HouseLordWorldState.HouseLordProfile> lords = getHouseLordProfiles(world, metadata.kingdomId(), houseId);
                lordName = lords.isEmpty() ? siteLordName(site, metadata.kingdomId()) : lords.getFirst().displayName();
            }
            // The record is overwritten on every call, so it follows the capital's current lord.
            leaders.putLeader(new KingdomLeaderWorldState.KingdomLeaderProfile(kingdomId, houseId, "", lordName, site.castleId()));
            return leaders.getLeader(kingdomId);
        }
        // With no capital, the stored record is returned as it is.
        return leaders.getLeader(kingdomId);
    }

    private static String normalizeToken(String value) {
        // Lower-cased, each run of other characters becomes one "_", and the ends are trimmed: "
        // Ser Tom-Two! " gives "ser_tom_two".
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    // ---------------------------------------------------------------------------------------------
    // Voyages and land travel
    // ---------------------------------------------------------------------------------------------

    private static final String TWO_HORSE_CART_TYPE_ID = "cart_2horse";
    /**
     * A voyage arrives within 24 blocks of its destination.
     */
    private static final int VOYAGE_ARRIVAL_RADIUS_BLOCKS = 24;
    /**
     * A land journey must come within 12 blocks.
     */
    private static final int LAND_TRAVEL_ARRIVAL_RADIUS_BLOCKS = 12;

    /**
     * A fisherman sails the player by ship along the harbour network; a cart rider drives them by
     * cart over land. The fare is paid in gold ingots up front.
     */
    public static void handleVoyageRequest(class_3222 player, int targetEntityId, String destinationCastleId, String shipTypeId) {
        class_3218 world = player.method_51469();
        // One journey of either kind per player.
        if (ACTIVE_VOYAGES.containsKey(player.method_5667()) || ACTIVE_LAND_TRAVELS.containsKey(player.method_5667())) {
            player.method_7353(class_2561.method_43470("You are already travelling.").method_27692(class_124.field_1061), true);
            return;
        }
        // The NPC must be within 8 blocks (64 squared).
        if (!(world.method_8469(targetEntityId) instanceof AbstractKingdomNpcEntity npc) || player.method_5858(npc) > 64.0D
                || destinationCastleId == null || destinationCastleId.isBlank()) {
            return;
        }
        CastleInstance source = getWorldState(world).get(npc.got$getCastle());
        class_2338 destination = travelPos(world, destinationCastleId);
        // A route needs the NPC's castle, a known destination and a destination other than the
        // source.
        if (source == null || destination == null || source.getId().equals(destinationCastleId)) {
            player.method_7353(class_2561.method_43470("There is no route to that place.").method_27692(class_124.field_1061), true);
            return;
        }
        // The destination is prepared while the journey runs.
        requestPriorityCastleGeneration(world, destinationCastleId);
        // NPCs of other roles do nothing.
        if (npc.getNpcRole() == KingdomNpcRole.CART_RIDER) {
            startLandTravel(world, player, npc, source, destinationCastleId, destination, shipTypeId);
        } else if (npc.getNpcRole() == KingdomNpcRole.FISHERMAN) {
            startVoyage(world, player, source, destinationCastleId, destination, shipTypeId);
        }
    }

    /**
     * Ends the player's journey where it is: a ship stays with the player under their own
     * command, a cart stops and is dismantled.
     */
    public static void cancelVoyage(class_3222 player, boolean notifyPlayer) {
        class_3218 world = player.method_51469();
        ActiveVoyageSession voyage = ACTIVE_VOYAGES.get(player.method_5667());
        if (voyage != null) {
            if (world.method_14190(voyage.shipUuid()) instanceof ShipEntity ship) {
                ship.setVoyageMode(null, null);
            }
            endVoyage(world, voyage);
        }
        ActiveLandTravelSession landTravel = ACTIVE_LAND_TRAVELS.get(player.method_5667());
        if (landTravel != null) {
            // The player is taken off the cart before it is dismantled.
            player.method_5848();
            endLandTravel(world, landTravel, player.method_19538());
        }
        if (notifyPlayer && (voyage != null || landTravel != null)) {
            player.method_7353(class_2561.method_43470("Your journey was cancelled.").method_27692(class_124.field_1054), true);
        }
    }

    public static void handleVoyageShipDestroyed(ShipEntity ship) {
        if (ship == null || !(ship.method_37908() instanceof class_3218 world)) {
            return;
        }
        for (ActiveVoyageSession voyage : List.copyOf(ACTIVE_VOYAGES.values())) {
            // Every session using that ship ends.
            if (voyage.shipUuid().equals(ship.method_5667())) {
                endVoyage(world, voyage);
                class_3222 player = world.method_8503().method_3760().method_14602(voyage.playerUuid());
                if (canSendPlayPackets(player)) {
                    player.method_7353(class_2561.method_43470("Your ship was destroyed.").method_27692(class_124.field_1061), false);
                }
            }
        }
    }

    public static boolean isActiveLandTravelDriver(AbstractKingdomCartRiderNpcEntity npc) {
        if (npc == null) {
            return false;
        }
        // Drivers are recognised by uuid across all sessions.
        for (ActiveLandTravelSession session : ACTIVE_LAND_TRAVELS.values()) {
            if (npc.method_5667().equals(session.driverUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One gold ingot per thousand blocks, scaled by the vessel's speed; at least one. Runs on the
     * client as well, to show the fare.
     */
    public static int calculateVoyageGoldCost(class_2338 from, class_2338 to, VesselVariant variant) {
        double distance = horizontalDistance(from, to);
        double speed = variant == null ? 1.0D : variant.speedMultiplier();
        // 2500 blocks at speed 1.0 cost ceil(2.5) = 3.
        return Math.max(1, (int) Math.ceil(distance / 1000.0D * speed));
    }

    /** One gold ingot per 800 blocks, half again for a two-horse cart; at least one. */
    public static int calculateLandTravelGoldCost(class_2338 from, class_2338 to, String cartTypeId) {
        int cost = Math.max(1, (int) Math.ceil(horizontalDistance(from, to) / 800.0D));
        // 2000 blocks cost ceil(2.5) = 3, or ceil(4.5) = 5 by two-horse cart.
        return TWO_HORSE_CART_TYPE_ID.equals(cartTypeId) ? (int) Math.ceil(cost * 1.5D) : cost;
    }

    private static void startVoyage(class_3218 world, class_3222 player, CastleInstance source, String destinationId, class_2338 destination, String shipTypeId) {
        // Any type other than galley sails as a ship.
        VesselVariant variant = VesselVariant.GALLEY.id().equals(shipTypeId) ? VesselVariant.GALLEY : VesselVariant.SHIP;
        Optional<VoyagePath> path = voyageNetwork(world).findPath(source.getId(), destinationId);
        // A path needs at least a start and an end point.
        if (path.isEmpty() || path.get().worldPoints().size() < 2) {
            player.method_7353(class_2561.method_43470("No ship sails there from here.").method_27692(class_124.field_1061), true);
            return;
        }
        int cost = calculateVoyageGoldCost(source.getBannerPos(), destination, variant);
        // Paid before anything spawns; a failure after this point refunds the fare.
        if (!GotEconomy.payLegacyGoldIngots(player, cost)) {
            player.method_7353(class_2561.method_43470("The voyage costs " + GotEconomy.formatLegacyGoldIngots(cost) + ".").method_27692(class_124.field_1061), true);
            return;
        }
        double seaLevel = world.method_8615();
        // Waypoints are set to sea level.
        List<class_243> waypoints = path.get().worldPoints().stream()
                .map(point -> new class_243(point.field_1352, seaLevel, point.field_1350))
                .toList();
        class_243 start = waypoints.getFirst();
        ShipEntity ship = (variant == VesselVariant.GALLEY ? GotEntities.GALLEY : GotEntities.SHIP).method_5883(world);
        Kingdom kingdom = resolveKingdom(source.getOwnerKingdomId());
        class_1299<? extends AbstractKingdomCaptainNpcEntity> captainType = kingdom == null ? null : GotEntities.captainTypeForKingdom(kingdom);
        AbstractKingdomCaptainNpcEntity captain = captainType == null ? null : captainType.method_5883(world);
        // No ship, or no captain for the source's kingdom, refunds the fare.
        if (ship == null || captain == null) {
            GotEconomy.giveLegacyGoldIngots(player, cost);
            return;
        }
        // The id joins the first 8 uuid characters and the game time in base 36.
        String voyageId = "voyage_" + player.method_5667().toString().substring(0, 8) + "_" + Long.toString(world.method_8510(), 36);
        String voyageTag = "agob_voyage_" + voyageId;
        ship.method_5808(start.field_1352, start.field_1351, start.field_1350, 0.0F, 0.0F);
        captain.method_5808(start.field_1352, start.field_1351, start.field_1350, 0.0F, 0.0F);
        // Ship and captain share the voyage tag.
        ship.method_5752().add(voyageTag);
        captain.method_5752().add(voyageTag);
        world.method_8649(ship);
        world.method_8649(captain);
        captain.method_5873(ship, true);
        // The player leaves any mount before boarding.
        player.method_5848();
        // Placed one block above the start before riding.
        player.method_48105(world, start.field_1352, start.field_1351 + 1.0D, start.field_1350, Set.of(), player.method_36454(), player.method_36455());
        player.method_5873(ship, true);
        ship.setVoyageMode(captain.method_5667(), player.method_5667());
        ActiveVoyageSession session = new ActiveVoyageSession(world.method_27983(), player.method_5667(), voyageId, voyageTag,
                ship.method_5667(), captain.method_5667(), source.getId(), destinationId, waypoints, waypoints.getLast(), VOYAGE_ARRIVAL_RADIUS_BLOCKS);
        session.alignToSpawn(start);
        ACTIVE_VOYAGES.put(player.method_5667(), session);
        // Saved at once, then again at checkpoints.
        VoyageWorldState.get(world).put(session.toPersisted());
        session.markCheckpoint(world.method_8510(), start);
        ServerPlayNetworking.send(player, new VoyageStatePayload(true, voyageId));
        player.method_7353(class_2561.method_43470("The ship sets sail for " + resolveCastleLocationName(world, destinationId) + ".").method_27692(class_124.field_1065), true);
        GotMainQuests.onSeaVoyageTaken(player);
    }

    private static void tickVoyages(class_3218 world) {
        long now = world.method_8510();
        for (ActiveVoyageSession session : List.copyOf(ACTIVE_VOYAGES.values())) {
            class_1297 shipEntity = world.method_14190(session.shipUuid());
            // A missing ship ends the voyage only after the grace period.
            if (!(shipEntity instanceof ShipEntity ship) || !ship.method_5805()) {
                if (session.missingEntityGraceExpired(now, TRAVEL_MISSING_ENTITY_GRACE_TICKS)) {
                    endVoyage(world, session);
                }
                continue;
            }
            session.clearMissingEntityGrace();
            class_3222 player = world.method_8503().method_3760().method_14602(session.playerUuid());
            // While the player is offline, the ship holds still and the session stays.
            if (player == null) {
                ship.setVoyageAutopilot(ship.method_36454(), 0.0D);
                continue;
            }
            // Leaving the ship ends the voyage; the ship stays where it is.
            if (player.method_5854() != ship) {
                ship.setVoyageMode(null, null);
                endVoyage(world, session);
                player.method_7353(class_2561.method_43470("You left the ship; the voyage is over.").method_27692(class_124.field_1054), true);
                continue;
            }
            class_243 shipPos = ship.method_19538();
            class_243 target = session.currentTarget();
            // No target left, or reaching the arrival circle, completes the voyage.
            if (target == null || horizontalDistanceSq(shipPos, session.arrivalCenter()) <= (double) session.arrivalRadiusBlocks() * session.arrivalRadiusBlocks()) {
                completeVoyage(world, session, ship, player);
                continue;
            }
            if (horizontalDistanceSq(shipPos, target) <= VOYAGE_WAYPOINT_REACHED_BLOCKS * VOYAGE_WAYPOINT_REACHED_BLOCKS) {
                // Passing the last waypoint completes it as well.
                if (session.advanceToNextWaypoint()) {
                    completeVoyage(world, session, ship, player);
                }
                continue;
            }
            session.clearExpiredAvoidance(now);
            class_243 steering = session.currentSteeringTarget(target);
            // The session raises the speed step by step, and the vessel's multiplier scales it.
            double speed = session.increaseSpeed(0.02D) * ship.getVesselVariant().speedMultiplier();
            ship.setVoyageAutopilot(yawTowards(shipPos, steering), speed);
            // Saved only when the session says a checkpoint is due.
            if (session.shouldCheckpoint(now, shipPos, VOYAGE_CHECKPOINT_INTERVAL_TICKS, VOYAGE_CHECKPOINT_DISTANCE_BLOCKS)) {
                VoyageWorldState.get(world).put(session.toPersisted());
                session.markCheckpoint(now, shipPos);
            }
        }
    }

    private static void completeVoyage(class_3218 world, ActiveVoyageSession session, ShipEntity ship, class_3222 player) {
        // Dismounted before being moved.
        player.method_5848();
        arriveAt(world, player, session.destinationCastleId());
        // The ship is removed on arrival.
        ship.method_31472();
        endVoyage(world, session);
    }

    /** Drops the session, its captain and its saved copy, and tells the player it is over. */
    private static void endVoyage(class_3218 world, ActiveVoyageSession session) {
        ACTIVE_VOYAGES.remove(session.playerUuid());
        // The saved copy is removed too, so a restart does not restore the voyage.
        VoyageWorldState.get(world).remove(session.playerUuid());
        class_1297 captain = world.method_14190(session.captainUuid());
        if (captain != null) {
            // The captain is dismounted and removed.
            captain.method_5848();
            captain.method_31472();
        }
        class_3222 player = world.method_8503().method_3760().method_14602(session.playerUuid());
        if (canSendPlayPackets(player)) {
            ServerPlayNetworking.send(player, new VoyageStatePayload(false, ""));
        }
    }

    private static void startLandTravel(class_3218 world, class_3222 player, AbstractKingdomNpcEntity driver, CastleInstance source,
                                        String destinationId, class_2338 destination, String cartTypeId) {
        class_2338 from = source.getBannerPos();
        // Only routes the land helper allows.
        if (!LandTravelRouteHelper.canTravelByLand(from.method_10263(), from.method_10260(), destination.method_10263(), destination.method_10260())) {
            player.method_7353(class_2561.method_43470("No road leads there from here.").method_27692(class_124.field_1061), true);
            return;
        }
        int cost = calculateLandTravelGoldCost(from, destination, cartTypeId);
        if (!GotEconomy.payLegacyGoldIngots(player, cost)) {
            player.method_7353(class_2561.method_43470("The journey costs " + GotEconomy.formatLegacyGoldIngots(cost) + ".").method_27692(class_124.field_1061), true);
            return;
        }
        boolean twoHorse = TWO_HORSE_CART_TYPE_ID.equals(cartTypeId);
        // The cart starts where the driver stands.
        class_243 start = driver.method_19538();
        String voyageId = "land_" + player.method_5667().toString().substring(0, 8) + "_" + Long.toString(world.method_8510(), 36);
        String voyageTag = "agob_voyage_" + voyageId;
        class_1297 cart = twoHorse
                ? new TwoHorseCartEntity(world, start.field_1352, start.field_1351, start.field_1350)
                : new CartEntity(world, start.field_1352, start.field_1351, start.field_1350);
        cart.method_5752().add(voyageTag);
        world.method_8649(cart);
        List<class_1496> horses = new ArrayList<>();
        // One horse, or two for a two-horse cart.
        for (int index = 0; index < (twoHorse ? 2 : 1); index++) {
            class_1496 horse = GotEntities.ROUNCEY.method_5883(world);
            if (horse == null) {
                continue;
            }
            // Two horses stand at x −1 and +1, 2.5 blocks ahead; a single horse stands at x +0.
            horse.method_5808(start.field_1352 + (index * 2 - (twoHorse ? 1 : 0)), start.field_1351, start.field_1350 + 2.5D, 0.0F, 0.0F);
            horse.method_5752().add(voyageTag);
            world.method_8649(horse);
            horses.add(horse);
            if (cart instanceof TwoHorseCartEntity team) {
                team.attachHorseEntity(horse);
            } else if (cart instanceof CartEntity single) {
                single.attachHorseEntity(horse);
            }
        }
        // No horse means no journey: the cart is removed and the fare refunded.
        if (horses.isEmpty()) {
            cart.method_31472();
            GotEconomy.giveLegacyGoldIngots(player, cost);
            return;
        }
        // The driver sits on a two-horse cart, or on the single horse.
        driver.method_5873(twoHorse ? cart : horses.getFirst(), true);
        player.method_5873(cart, true);
        ActiveLandTravelSession session = new ActiveLandTravelSession(world.method_27983(), player.method_5667(), voyageId, voyageTag,
                cart.method_5667(), horses.getFirst().method_5667(), horses.size() > 1 ? horses.get(1).method_5667() : null,
                driver.method_5667(), source.getId(), destinationId, class_243.method_24955(destination), LAND_TRAVEL_ARRIVAL_RADIUS_BLOCKS);
        ACTIVE_LAND_TRAVELS.put(player.method_5667(), session);
        // Saved at once.
        VoyageWorldState.get(world).putLand(session.toPersisted());
        ServerPlayNetworking.send(player, new VoyageStatePayload(true, voyageId));
        player.method_7353(class_2561.method_43470("The cart sets off for " + resolveCastleLocationName(world, destinationId) + ".").method_27692(class_124.field_1065), true);
        GotMainQuests.onLandVoyageTaken(player);
    }

    private static void tickLandTravels(class_3218 world) {
        long now = world.method_8510();
        for (ActiveLandTravelSession session : List.copyOf(ACTIVE_LAND_TRAVELS.values())) {
            class_1297 cart = world.method_14190(session.cartUuid());
            class_1297 horseEntity = world.method_14190(session.horseUuid());
            // The grace period also covers the cart or horse being unloaded.
            if (cart == null || !(horseEntity instanceof class_1496 horse) || !horse.method_5805()) {
                if (session.missingEntityGraceExpired(now, TRAVEL_MISSING_ENTITY_GRACE_TICKS)) {
                    endLandTravel(world, session, null);
                }
                continue;
            }
            session.clearMissingEntityGrace();
            class_3222 player = world.method_8503().method_3760().method_14602(session.playerUuid());
            // Offline players keep their session.
            if (player == null) {
                continue;
            }
            if (player.method_5854() != cart) {
                endLandTravel(world, session, player.method_19538());
                player.method_7353(class_2561.method_43470("You left the cart; the journey is over.").method_27692(class_124.field_1054), true);
                continue;
            }
            class_243 horsePos = horse.method_19538();
            if (horizontalDistanceSq(horsePos, session.arrivalCenter()) <= (double) session.arrivalRadiusBlocks() * session.arrivalRadiusBlocks()) {
                // Dismounted before the session ends and the cart is removed.
                player.method_5848();
                ActiveLandTravelSession finished = session;
                endLandTravel(world, finished, null);
                // The destination is read from the finished session, which still holds it.
                arriveAt(world, player, destinationOf(finished));
                continue;
            }
            // The route is rebuilt when it is empty, or every 600 ticks.
            if (session.currentPathNodes.isEmpty() || now >= session.nextRepathTick) {
                session.currentPathNodes = landPathNodes(horsePos, session.arrivalCenter());
                session.currentPathIndex = 0;
                session.nextRepathTick = now + LAND_TRAVEL_REPATH_TICKS * 15L;
            }
            // Nodes within 4 blocks (16 squared) count as passed; the last node is never skipped.
            while (session.currentPathIndex < session.currentPathNodes.size() - 1
                    && horizontalDistanceSq(horsePos, session.currentPathNodes.get(session.currentPathIndex)) <= 16.0D) {
                session.currentPathIndex++;
            }
            class_243 node = session.currentPathNodes.get(Math.min(session.currentPathIndex, session.currentPathNodes.size() - 1));
            int nodeX = class_3532.method_15357(node.field_1352);
            int nodeZ = class_3532.method_15357(node.field_1350);
            // The height of an unloaded node is taken as the horse's own.
            double nodeY = world.method_8393(nodeX >> 4, nodeZ >> 4)
                    ? world.method_8624(class_2902.class_2903.field_13203, nodeX, nodeZ)
                    : horsePos.field_1351;
            if (cart instanceof TwoHorseCartEntity team) {
                // A two-horse cart steers its team itself; a single horse walks to the node.
                team.steerDraftTeam(yawTowards(team.getDraftTeamCenterPos(), node), team.getDraftTravelSpeed());
            } else {
                horse.method_5942().method_6337(node.field_1352, nodeY, node.field_1350, 1.4D);
            }
            // Debug logging happens at most every ten seconds.
            if (now >= session.nextDebugLogTick()) {
                session.scheduleNextDebugLogTick(now + 200L);
                GotMod.LOGGER.debug("Land travel {} at {} heading to node {} of {}", session.voyageId(), horsePos, session.currentPathIndex, session.currentPathNodes.size());
            }
        }
    }

    /**
     * Dismantles the cart and horses; the driver leaves too and his castle slot respawns him. A
     * position is where the player is left, when they are.
     */
    private static void endLandTravel(class_3218 world, ActiveLandTravelSession session, @Nullable class_243 playerPos) {
        ACTIVE_LAND_TRAVELS.remove(session.playerUuid());
        VoyageWorldState.get(world).removeLand(session.playerUuid());
        // The secondary horse is null for a one-horse cart.
        for (UUID uuid : new UUID[]{session.cartUuid(), session.horseUuid(), session.secondaryHorseUuid()}) {
            class_1297 entity = uuid == null ? null : world.method_14190(uuid);
            if (entity != null) {
                entity.method_5772();
                entity.method_31472();
            }
        }
        if (world.method_14190(session.driverUuid()) instanceof AbstractKingdomNpcEntity driver) {
            if (!driver.getCastleNpcId().isBlank()) {
                // The driver's slot respawns five minutes later.
                PENDING_NPC_RESPAWNS.add(new PendingNpcRespawn(world.method_27983(), driver.got$getCastle(), driver.getCastleNpcId(), world.method_8510() + NPC_RESPAWN_DELAY_TICKS));
            }
            driver.method_5848();
            driver.method_31472();
        }
        class_3222 player = world.method_8503().method_3760().method_14602(session.playerUuid());
        if (canSendPlayPackets(player)) {
            ServerPlayNetworking.send(player, new VoyageStatePayload(false, ""));
        }
    }

    /** The land session keeps its destination in the persisted form only. */
    private static String destinationOf(ActiveLandTravelSession session) {
        return session.toPersisted().destinationCastleId();
    }

    /** Puts the player down at the destination's banner (or site) and unlocks it. */
    private static void arriveAt(class_3218 world, class_3222 player, String castleId) {
        class_2338 destination = travelPos(world, castleId);
        if (destination == null) {
            return;
        }
        // A loaded destination gets a spot with ground and two free blocks; an unloaded one gets a
        // spot at least one block above sea level.
        class_2338 landing = world.method_8393(destination.method_10263() >> 4, destination.method_10260() >> 4)
                ? findNpcSpawnPos(world, destination, 777)
                : new class_2338(destination.method_10263(), Math.max(destination.method_10264(), world.method_8615() + 1), destination.method_10260());
        player.method_48105(world, landing.method_10263() + 0.5D, landing.method_10264(), landing.method_10260() + 0.5D, Set.of(), player.method_36454(), player.method_36455());
        ((PlayerCastleTravelHolder) player).got$unlockCastle(castleId);
        player.method_7353(class_2561.method_43470("You arrived at " + resolveCastleLocationName(world, castleId) + ".").method_27692(class_124.field_1060), true);
    }

    /** Sessions saved with the world continue after a restart once their player is back. */
    private static void restoreTravelSessions(class_3218 world) {
        VoyageWorldState state = VoyageWorldState.get(world);
        for (VoyageWorldState.PersistedVoyageSession persisted : state.sessions().values()) {
            // Restored sessions wait in the tick loops for their entities and players.
            ACTIVE_VOYAGES.put(persisted.playerUuid(), ActiveVoyageSession.fromPersisted(world.method_27983(), persisted));
        }
        for (VoyageWorldState.PersistedLandTravelSession persisted : state.landSessions().values()) {
            ACTIVE_LAND_TRAVELS.put(persisted.playerUuid(), ActiveLandTravelSession.fromPersisted(world.method_27983(), persisted));
        }
    }

    @Nullable
    private static class_2338 travelPos(class_3218 world, String castleId) {
        CastleInstance castle = getWorldState(world).get(castleId);
        if (castle != null) {
            return castle.getBannerPos();
        }
        OverlayCastleSite site = overlaySitesById.get(castleId);
        // Ungenerated sites use their anchor at sea level.
        return site == null ? null : new class_2338(site.anchor().method_10263(), world.method_8615(), site.anchor().method_10260());
    }

    private static List<class_243> landPathNodes(class_243 from, class_243 to) {
        double distance = Math.sqrt(horizontalDistanceSq(from, to));
        // steps = ceil(distance / 24): 100 blocks give 5 legs of 20 blocks, and the last node is
        // the destination.
        int steps = Math.max(1, (int) Math.ceil(distance / LAND_TRAVEL_NODE_SPACING_BLOCKS));
        List<class_243> nodes = new ArrayList<>();
        for (int step = 1; step <= steps; step++) {
            double progress = (double) step / steps;
            // Every node takes the destination's height.
            nodes.add(new class_243(from.field_1352 + (to.field_1352 - from.field_1352) * progress, to.field_1351, from.field_1350 + (to.field_1350 - from.field_1350) * progress));
        }
        return List.copyOf(nodes);
    }

    /** Minecraft yaw: 0 faces south (+z), 90 faces west (-x). */
    private static float yawTowards(class_243 from, class_243 to) {
        return (float) Math.toDegrees(Math.atan2(-(to.field_1352 - from.field_1352), to.field_1350 - from.field_1350));
    }

    private static double horizontalDistanceSq(class_243 first, class_243 second) {
        double dx = first.field_1352 - second.field_1352;
        double dz = first.field_1350 - second.field_1350;
        return dx * dx + dz * dz;
    }

    private static double horizontalDistance(class_2338 from, class_2338 to) {
        // A null end gives distance 0, so the fare is the minimum of 1.
        if (from == null || to == null) {
            return 0.0D;
        }
        double dx = to.method_10263() - from.method_10263();
        double dz = to.method_10260() - from.method_10260();
        return Math.sqrt(dx * dx + dz * dz);
    }

    // ---------------------------------------------------------------------------------------------
    // Tourneys and title challenges
    // ---------------------------------------------------------------------------------------------

    /**
     * Lordships and capitals hold a tourney every fourth day, each castle on its own day, so the
     * map can show it without a world.
     */
    private static boolean isTourneyActive(String castleId, CastleTier tier, long day) {
        // floorMod keeps negative hash codes within 0–3.
        return tier != CastleTier.SETTLEMENT && Math.floorMod(castleId.hashCode() + day, 4L) == 0L;
    }

    public static TourneyAvailability describeTourney(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null || npc.getNpcRole() != KingdomNpcRole.ARENA_MASTER || !(player.method_37908() instanceof class_3218 world)) {
            return new TourneyAvailability(false, false);
        }
        CastleInstance castle = getWorldState(world).get(npc.got$getCastle());
        long day = currentDay(world);
        if (castle == null || !isTourneyActive(castle.getId(), castle.getTier(), day)) {
            return new TourneyAvailability(false, false);
        }
        // The attendance key is castle id, "|" and day, so a player fights at most once per castle
        // per day.
        boolean attended = TOURNEY_ATTENDANCE.getOrDefault(castle.getId() + "|" + day, Set.of()).contains(player.method_5667());
        // Busy players cannot enter.
        return new TourneyAvailability(!attended && !isPlayerBusy(player.method_5667()), attended);
    }

    /**
     * The player fights one to three tourney opponents in the castle's arena; beating them all
     * before the time runs out pays the difficulty's prize.
     */
    public static void handleTourneyRequest(class_3222 player, AbstractKingdomNpcEntity npc, TourneyDifficulty difficulty) {
        if (!describeTourney(player, npc).available()) {
            player.method_7353(class_2561.method_43470("There is no tourney for you to enter here.").method_27692(class_124.field_1061), true);
            return;
        }
        class_3218 world = player.method_51469();
        CastleInstance castle = getWorldState(world).get(npc.got$getCastle());
        long day = currentDay(world);
        // Marked as attended before the fight, so leaving early gives no second try.
        TOURNEY_ATTENDANCE.computeIfAbsent(castle.getId() + "|" + day, ignored -> new LinkedHashSet<>()).add(player.method_5667());
        ArenaBoundary arena = resolveArena(world, castle, npc.method_24515());
        ArenaChallengePositions positions = arenaPositions(world, arena);
        // Where the player stood, for the return.
        class_2338 returnPos = player.method_24515();
        float returnYaw = player.method_36454();
        float returnPitch = player.method_36455();
        player.method_48105(world, positions.playerPos().method_10263() + 0.5D, positions.playerPos().method_10264(), positions.playerPos().method_10260() + 0.5D, Set.of(), player.method_36454(), 0.0F);
        List<UUID> opponents = new ArrayList<>();
        for (int index = 0; index < difficulty.opponents; index++) {
            AbstractTourneyNpcEntity opponent = GotEntities.TOURNEY_NPC.method_5883(world);
            if (opponent == null) {
                continue;
            }
            // Spaced 2 blocks apart around the far end: three opponents stand at −2, 0 and +2.
            class_2338 spawn = positions.lordPos().method_10069(index * 2 - (difficulty.opponents - 1), 0, 0);
            opponent.method_5808(spawn.method_10263() + 0.5D, spawn.method_10264(), spawn.method_10260() + 0.5D, 0.0F, 0.0F);
            // Textures cycle through peasant_1 to peasant_3.
            opponent.configureForTourney(
                    player,
                    class_2960.method_60655("agob", "textures/entity/npc/event/peasant_" + (1 + index % 3) + ".png"),
                    difficulty.health,
                    difficulty.movementSpeed,
                    new class_1799(GotItems.STEEL_SWORD),
                    class_1799.field_8037,
                    class_1799.field_8037,
                    class_1799.field_8037,
                    class_1799.field_8037);
            world.method_8649(opponent);
            opponents.add(opponent.method_5667());
        }
        ACTIVE_TOURNEYS.put(player.method_5667(), new ActiveTourneyChallenge(world.method_27983(), player.method_5667(), castle.getId() + "|" + day,
                arena.id(), returnPos, returnYaw, returnPitch, difficulty, opponents, world.method_8510() + TOURNEY_DURATION_TICKS));
        player.method_7353(class_2561.method_43470("The tourney of " + displayNameForCastle(castle) + " begins!").method_27692(class_124.field_1065), false);
    }

    public static void onTourneyNpcDefeated(class_3218 world, AbstractTourneyNpcEntity npc) {
        for (ActiveTourneyChallenge tourney : List.copyOf(ACTIVE_TOURNEYS.values())) {
            // Winning needs every opponent gone.
            if (tourney.opponentUuids().remove(npc.method_5667()) && tourney.opponentUuids().isEmpty()) {
                endTourney(world, tourney.playerUuid(), true, null);
            }
        }
    }

    /**
     * A lord of the player's own kingdom accepts a duel for his castle's title, unless the player
     * already holds it or lost to him recently.
     */
    public static TitleChallengeAvailability describeTitleChallenge(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (player == null || npc == null || npc.getNpcRole() != KingdomNpcRole.LORD || !(player.method_37908() instanceof class_3218 world)) {
            return new TitleChallengeAvailability(false, 0);
        }
        CastleInstance castle = getWorldState(world).get(npc.got$getCastle());
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        ReputationTitle title = ((PlayerReputationHolder) player).got$getReputationProfile().getTitle();
        // The lord refuses if a player holds the castle, if it is a settlement, or if the player
        // holds its title, is of another kingdom, lacks challenge rights or is busy.
        if (castle == null || castle.getOwnerPlayerUuid() != null || isPlayerSettlement(castle)
                || character.hasCastleTitle(castle.getId())
                || !canonicalKingdomId(character.getSelectedKingdomId()).equals(canonicalKingdomId(castle.getOwnerKingdomId()))
                || title == null || !title.canPerformInvasion(CastleInvasionMode.CHALLENGE)
                || isPlayerBusy(player.method_5667())) {
            return new TitleChallengeAvailability(false, 0);
        }
        // The cooldown key is player uuid, "|" and castle id.
        long remaining = TITLE_CHALLENGE_COOLDOWNS.getOrDefault(player.method_5667() + "|" + castle.getId(), 0L) - world.method_8510();
        // Seconds are rounded up.
        return remaining > 0L
                ? new TitleChallengeAvailability(false, class_3532.method_15386(remaining / 20.0F))
                : new TitleChallengeAvailability(true, 0);
    }

    public static void handleTitleChallengeRequest(class_3222 player, AbstractKingdomNpcEntity npc) {
        if (!describeTitleChallenge(player, npc).available()) {
            player.method_7353(class_2561.method_43470("The lord will not duel you now.").method_27692(class_124.field_1061), true);
            return;
        }
        class_3218 world = player.method_51469();
        CastleInstance castle = getWorldState(world).get(npc.got$getCastle());
        ArenaBoundary arena = resolveArena(world, castle, npc.method_24515());
        ArenaChallengePositions positions = arenaPositions(world, arena);
        long endsAtTick = world.method_8510() + TITLE_CHALLENGE_DURATION_TICKS;
        ActiveTitleChallenge challenge = new ActiveTitleChallenge(world.method_27983(), player.method_5667(), player.method_5477().getString(),
                player.method_24515(), player.method_36454(), player.method_36455(), npc.method_5667(), npc.getCastleNpcId(), castle.getId(),
                castle.getOwnerKingdomId(), castle.getOwnerHouseId(), castle.getLordName(), arena.id(), endsAtTick);
        ACTIVE_TITLE_CHALLENGES.put(player.method_5667(), challenge);
        // The cooldown starts with the duel, win or lose.
        TITLE_CHALLENGE_COOLDOWNS.put(player.method_5667() + "|" + castle.getId(), world.method_8510() + TITLE_CHALLENGE_COOLDOWN_TICKS);
        player.method_48105(world, positions.playerPos().method_10263() + 0.5D, positions.playerPos().method_10264(), positions.playerPos().method_10260() + 0.5D, Set.of(), player.method_36454(), 0.0F);
        // The lord is brought to the far end of the arena.
        npc.method_48105(world, positions.lordPos().method_10263() + 0.5D, positions.lordPos().method_10264(), positions.lordPos().method_10260() + 0.5D, Set.of(), npc.method_36454(), 0.0F);
        // He fights the player until the duel ends.
        npc.alertAgainst(player, endsAtTick);
        player.method_7353(class_2561.method_43470(castle.getLordName() + " accepts your challenge for the title of " + displayNameForCastle(castle) + ".").method_27692(class_124.field_1065), false);
    }

    private static void tickTourneys(class_3218 world) {
        long now = world.method_8510();
        for (ActiveTourneyChallenge tourney : List.copyOf(ACTIVE_TOURNEYS.values())) {
            class_3222 player = world.method_8503().method_3760().method_14602(tourney.playerUuid());
            // Dying, leaving or changing dimension loses the tourney.
            if (player == null || !player.method_5805() || player.method_37908() != world) {
                endTourney(world, tourney.playerUuid(), false, class_2561.method_43470("You were knocked out of the tourney.").method_27692(class_124.field_1061));
                continue;
            }
            // Opponents gone from the world count as beaten.
            tourney.opponentUuids().removeIf(uuid -> !(world.method_14190(uuid) instanceof class_1309 living) || !living.method_5805());
            if (tourney.opponentUuids().isEmpty()) {
                endTourney(world, tourney.playerUuid(), true, null);
            } else if (now >= tourney.endsAtTick()) {
                endTourney(world, tourney.playerUuid(), false, class_2561.method_43470("The tourney is over; time ran out.").method_27692(class_124.field_1061));
            }
        }
    }

    private static void endTourney(class_3218 world, UUID playerUuid, boolean won, @Nullable class_2561 message) {
        // Removed first, so a second call does nothing.
        ActiveTourneyChallenge tourney = ACTIVE_TOURNEYS.remove(playerUuid);
        if (tourney == null) {
            return;
        }
        // Remaining opponents are removed.
        for (UUID opponentUuid : tourney.opponentUuids()) {
            class_1297 opponent = world.method_14190(opponentUuid);
            if (opponent != null) {
                opponent.method_31472();
            }
        }
        class_3222 player = world.method_8503().method_3760().method_14602(playerUuid);
        // An offline player gets no return trip and no prize.
        if (player == null || !canSendPlayPackets(player)) {
            return;
        }
        // Only a living player is taken back.
        if (player.method_5805()) {
            class_2338 back = tourney.returnPos();
            player.method_48105(world, back.method_10263() + 0.5D, back.method_10264(), back.method_10260() + 0.5D, Set.of(), tourney.returnYaw(), tourney.returnPitch());
        }
        if (won) {
            GotEconomy.giveLegacyGoldIngots(player, tourney.difficulty().goldIngotReward);
            ReputationExperienceService.addExperience(player, tourney.difficulty().experienceReward);
            player.method_7353(class_2561.method_43470("You won the tourney and " + GotEconomy.formatLegacyGoldIngots(tourney.difficulty().goldIngotReward) + ".").method_27692(class_124.field_1060), false);
        } else if (message != null) {
            player.method_7353(message, false);
        }
    }

    private static void tickTitleChallenges(class_3218 world) {
        long now = world.method_8510();
        for (ActiveTitleChallenge challenge : List.copyOf(ACTIVE_TITLE_CHALLENGES.values())) {
            class_3222 player = world.method_8503().method_3760().method_14602(challenge.playerUuid());
            class_1297 lord = world.method_14190(challenge.lordUuid());
            // A missing or dead player loses.
            if (player == null || !player.method_5805() || player.method_37908() != world) {
                endTitleChallenge(world, challenge.playerUuid(), false, class_2561.method_43470("You lost the duel.").method_27692(class_124.field_1061));
            } else if (!(lord instanceof class_1309 living) || !living.method_5805()) {
                // A dead or missing lord counts as a win.
                endTitleChallenge(world, challenge.playerUuid(), true, null);
            } else if (now >= challenge.endsAtTick()) {
                endTitleChallenge(world, challenge.playerUuid(), false, class_2561.method_43470("The duel ended without a victor.").method_27692(class_124.field_1061));
            }
        }
    }

    /**
     * A won duel grants the castle's title; either way the player goes back where they stood and
     * a living lord goes back to his castle.
     */
    private static void endTitleChallenge(class_3218 world, UUID playerUuid, boolean won, @Nullable class_2561 message) {
        ActiveTitleChallenge challenge = ACTIVE_TITLE_CHALLENGES.remove(playerUuid);
        if (challenge == null) {
            return;
        }
        CastleInstance castle = getWorldState(world).get(challenge.castleId());
        // The lord is sent home only while alive and while his castle still exists.
        if (world.method_14190(challenge.lordUuid()) instanceof AbstractKingdomNpcEntity lord && lord.method_5805() && castle != null) {
            // Seed 11 is the lord slot's own spawn seed, so he returns to his usual spot.
            class_2338 home = findNpcSpawnPos(world, castle.getBannerPos(), 11);
            lord.method_48105(world, home.method_10263() + 0.5D, home.method_10264(), home.method_10260() + 0.5D, Set.of(), lord.method_36454(), 0.0F);
        }
        class_3222 player = world.method_8503().method_3760().method_14602(playerUuid);
        if (player == null || !canSendPlayPackets(player)) {
            return;
        }
        if (player.method_5805()) {
            class_2338 back = challenge.returnPos();
            player.method_48105(world, back.method_10263() + 0.5D, back.method_10264(), back.method_10260() + 0.5D, Set.of(), challenge.returnYaw(), challenge.returnPitch());
        }
        if (won) {
            PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
            // The title is granted without taking the castle.
            character.grantCastleTitle(challenge.castleId());
            ReputationExperienceService.addExperience(player, 100);
            GotCharacters.sendCharacterSelectionState(player);
            player.method_7353(class_2561.method_43470("You defeated " + challenge.lordName() + " and won the title of "
                    + resolveCastleLocationName(world, challenge.castleId()) + ".").method_27692(class_124.field_1060), false);
        } else if (message != null) {
            player.method_7353(message, false);
        }
    }

    private static boolean isPlayerBusy(UUID playerUuid) {
        // A tourney, a duel or a led invasion makes a player busy.
        return ACTIVE_TOURNEYS.containsKey(playerUuid) || ACTIVE_TITLE_CHALLENGES.containsKey(playerUuid) || ACTIVE_CASTLE_INVASIONS.containsKey(playerUuid);
    }

    /**
     * The castle's arena structure, else a 16-block square around the arena master or lord; arenas
     * are looked up again once a minute.
     */
    private static ArenaBoundary resolveArena(class_3218 world, CastleInstance castle, class_2338 fallbackCenter) {
        long now = world.method_8510();
        ArenaBoundaryCache cache = ARENA_BOUNDARIES.get(castle.getId());
        // Cached per castle for 1200 ticks.
        if (cache == null || cache.expiresAtTick() <= now) {
            List<ArenaBoundary> arenas = new ArrayList<>();
            for (CityStructureClaim claim : castle.getCityStructureClaims()) {
                // Any structure whose path contains "arena" counts; the first is used.
                if (claim.structurePath().contains("arena")) {
                    class_3341 bounds = claim.footprint();
                    // +1 on the far corner turns the inclusive block bounds into a box that covers
                    // the last block.
                    arenas.add(new ArenaBoundary(castle.getId(), claim.id(), bounds, new class_238(
                            bounds.method_35415(), bounds.method_35416(), bounds.method_35417(),
                            bounds.method_35418() + 1, bounds.method_35419() + 1, bounds.method_35420() + 1)));
                }
            }
            cache = new ArenaBoundaryCache(now + 1200L, List.copyOf(arenas));
            ARENA_BOUNDARIES.put(castle.getId(), cache);
        }
        if (!cache.arenas().isEmpty()) {
            return cache.arenas().getFirst();
        }
        // The fallback is 17 by 9 by 17 blocks: 8 each way, 2 below and 6 above the NPC.
        class_3341 bounds = new class_3341(fallbackCenter.method_10263() - 8, fallbackCenter.method_10264() - 2, fallbackCenter.method_10260() - 8,
                fallbackCenter.method_10263() + 8, fallbackCenter.method_10264() + 6, fallbackCenter.method_10260() + 8);
        return new ArenaBoundary(castle.getId(), castle.getId() + ":field", bounds,
                new class_238(bounds.method_35415(), bounds.method_35416(), bounds.method_35417(), bounds.method_35418() + 1, bounds.method_35419() + 1, bounds.method_35420() + 1));
    }

    /** Opposite ends of the arena along its longer side, on the ground. */
    private static ArenaChallengePositions arenaPositions(class_3218 world, ArenaBoundary arena) {
        class_3341 bounds = arena.bounds();
        int centerX = (bounds.method_35415() + bounds.method_35418()) / 2;
        int centerZ = (bounds.method_35417() + bounds.method_35420()) / 2;
        // A square arena is laid out along x.
        boolean alongX = bounds.method_35414() >= bounds.method_14663();
        // Half the side less two, at least 2: a 17-block side gives 6, so the fighters start 12
        // blocks apart.
        int reach = Math.max(2, (alongX ? bounds.method_35414() : bounds.method_14663()) / 2 - 2);
        int playerX = alongX ? centerX - reach : centerX;
        int playerZ = alongX ? centerZ : centerZ - reach;
        int lordX = alongX ? centerX + reach : centerX;
        int lordZ = alongX ? centerZ : centerZ + reach;
        // Both stand on top of the heightmap.
        return new ArenaChallengePositions(
                new class_2338(playerX, world.method_8624(class_2902.class_2903.field_13203, playerX, playerZ), playerZ),
                new class_2338(lordX, world.method_8624(class_2902.class_2903.field_13203, lordX, lordZ), lordZ));
    }

    // ---------------------------------------------------------------------------------------------
    // Weirwood and time
    // ---------------------------------------------------------------------------------------------

    /**
     * A weirwood face bleeds once in a while; touching the blood is a sign of the old gods, worth
     * some renown, and the face dries until its next bleeding.
     */
    public static class_1269 handleWeirwoodBloodyFaceUse(class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        // Any other block is passed on unchanged.
        if (!state.method_27852(GotBlocks.WEIRWOOD_LOG_FACE_BLOODY)) {
            return class_1269.field_5811;
        }
        // The face keeps its facing when it dries.
        world.method_8652(pos, GotBlocks.WEIRWOOD_LOG_FACE.method_9564().method_11657(class_2383.field_11177, state.method_11654(class_2383.field_11177)), 3);
        WeirwoodTreeWorldState weirwoods = WeirwoodTreeWorldState.get(world);
        WeirwoodTreeWorldState.Entry tree = weirwoods.getAll().stream().filter(entry -> entry.pos().equals(pos)).findFirst().orElse(null);
        // A face no castle records dries without a reward.
        if (tree == null) {
            player.method_7353(class_2561.method_43470("The face weeps, but no castle keeps this tree.").method_27692(class_124.field_1080), true);
            return class_1269.field_21466;
        }
        // The next bleeding comes a day after the touch.
        weirwoods.setNextBleedAttemptTick(tree.castleId(), world.method_8510() + WEIRWOOD_BLEED_INTERVAL_TICKS);
        ReputationExperienceService.addExperience(player, 20);
        player.method_7353(class_2561.method_43470("The heart tree of " + resolveCastleLocationName(world, tree.castleId()) + " bleeds for you; the old gods are watching.").method_27692(class_124.field_1065), true);
        return class_1269.field_5812;
    }

    /** A day set by command moves the kingdom war parties a day on as well. */
    public static void onExplicitTimeSet(@Nullable class_3218 world) {
        if (world != null) {
            KingdomAiInvasionWorldState.get(world).queueManualProgressDay();
        }
    }

    /**
     * Castles of the old gods keep a heart tree near the banner: a weirwood trunk with a carved
     * face, recorded so it can bleed.
     */
    private static void ensureWeirwood(class_3218 world, CastleInstance castle) {
        WeirwoodTreeWorldState weirwoods = WeirwoodTreeWorldState.get(world);
        // One tree per castle, and only for castles of the old gods.
        if (weirwoods.contains(castle.getId()) || !followsOldGods(castle.getOwnerReligionId())) {
            return;
        }
        // Placed near a point 12 blocks towards +x and +z from the banner, with seed 919.
        WeirwoodAnchor anchor = new WeirwoodAnchor(castle.getId(), displayNameForCastle(castle), findNpcSpawnPos(world, castle.getBannerPos().method_10069(12, 0, 12), 919));
        class_2338 base = anchor.anchorPos();
        // Five log blocks; the face replaces the second.
        for (int height = 0; height < 5; height++) {
            world.method_8652(base.method_10086(height), GotBlocks.WEIRWOOD_LOG.method_9564(), 3);
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 4; dy <= 6; dy++) {
                    class_2338 leafPos = base.method_10069(dx, dy, dz);
                    // Leaves fill a 5 by 5 by 3 block around the top, skip the trunk's top log,
                    // and go only into air.
                    if ((dx != 0 || dz != 0 || dy > 4) && world.method_8320(leafPos).method_26215()) {
                        world.method_8652(leafPos, GotBlocks.WEIRWOOD_LEAVES.method_9564(), 3);
                    }
                }
            }
        }
        class_2338 facePos = base.method_10084();
        // The face is one block above the base.
        world.method_8652(facePos, GotBlocks.WEIRWOOD_LOG_FACE.method_9564(), 3);
        // The first bleeding comes one day after planting.
        weirwoods.put(anchor.castleId(), facePos, world.method_8510() + WEIRWOOD_BLEED_INTERVAL_TICKS);
    }

    /** Loaded heart trees whose time has come bleed: their face turns bloody. */
    private static void tickWeirwoods(class_3218 world) {
        WeirwoodTreeWorldState weirwoods = WeirwoodTreeWorldState.get(world);
        long now = world.method_8510();
        for (WeirwoodTreeWorldState.Entry entry : weirwoods.getAll()) {
            class_2338 pos = entry.pos();
            // Unloaded trees wait, and their time is not moved on.
            if (now < entry.nextBleedAttemptTick() || !world.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) {
                continue;
            }
            class_2680 state = world.method_8320(pos);
            // A face that is no longer plain is left unchanged, but its next attempt is still
            // pushed back.
            if (state.method_27852(GotBlocks.WEIRWOOD_LOG_FACE)) {
                world.method_8652(pos, GotBlocks.WEIRWOOD_LOG_FACE_BLOODY.method_9564().method_11657(class_2383.field_11177, state.method_11654(class_2383.field_11177)), 3);
            }
            // The next attempt is a day on, whether or not it bled.
            weirwoods.setNextBleedAttemptTick(entry.castleId(), now + WEIRWOOD_BLEED_INTERVAL_TICKS);
        }
    }

    private static boolean followsOldGods(String religionId) {
        ReligionSelectionOption option = GotReligionOptions.get(religionId);
        // Option ids resolve through the option; any other id is read as a religion id.
        Religion religion = option != null ? option.religion() : Religion.byId(religionId);
        return religion == Religion.OLD_GODS_OF_THE_FOREST;
    }
}
