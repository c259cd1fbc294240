/*
 * Manages each player's party of hired troops and the hireable units that appear at castles,
 * villages and camps. Hiring, upgrading, summoning and storing read and change the player's
 * PlayerTroopProfile, and after a change the roster is sent to the client as a TroopRosterPayload.
 * Commander orders, entity and block targets and defensive reactions write command fields onto
 * deployed PartyTroopEntity instances and onto marriage party companions. Their formation slots
 * are computed in ranks of melee, then archers, then cavalry. A server tick hook spawns hireables
 * near players during a daytime window, and a daily task discards hireables from other cycles.
 * Player conflicts are kept in a static map that expires entries lazily, and initialize must run
 * once to register every hook.
 */
package trep.got.troop;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import trep.got.GotMod;
import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.day.DailyTaskRegistry;
import trep.got.economy.GotEconomy;
import trep.got.entity.HireableUnitEntity;
import trep.got.entity.PartyHorseEntity;
import trep.got.entity.PartyTroopEntity;
import trep.got.item.InventoryItemHelper;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.PlayerReputationHolder;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.RequestCommanderActionPayload;
import trep.got.network.TroopRosterPayload;
import trep.got.registry.GotCastles;
import trep.got.registry.GotEntities;
import trep.got.registry.GotGameRules;
import trep.got.registry.GotItems;
import trep.got.registry.GotKingdoms;
import trep.got.registry.GotMainQuests;
import trep.got.village.VillageInstance;
import trep.got.village.VillageWorldState;
import trep.got.world.dimension.GotDimensionKeys;

/**
 * All members are static, and the private constructor stops instances from being made. Per-player
 * troop data lives on the player objects, reached through the PlayerTroopHolder cast. The only
 * mutable state held here is the PLAYER_CONFLICTS map.
 */
public final class GotTroops {
    // Spans the whole world so marriage companions are found wherever they are.
    private static final net.minecraft.class_238 PARTY_COMPANION_SCAN_BOX = new net.minecraft.class_238(-30_000_000.0, -128.0, -30_000_000.0, 30_000_000.0, 1_024.0, 30_000_000.0);
    /**
     * Keyed by the UUID of the owner who was attacked, so each owner has at most one active
     * conflict and a new registration replaces the old one. Entries leave the map on disconnect of
     * either side, or when findPlayerConflictTarget sees that they have expired.
     */
    private static final java.util.Map<java.util.UUID, PlayerConflict> PLAYER_CONFLICTS = new java.util.HashMap<>();
    /**
     * Used as a modulus on method_8532 to get the time within a day. For example, a value of 25000
     * gives 1000, which is the start of the hire window.
     */
    private static final long DAY_LENGTH = 24_000L;
    /**
     * The hire window is inclusive at both ends, so times of day from 1000 through 12000 count as
     * active in tickServer and in the expiry checks.
     */
    private static final long HIRE_WINDOW_START = 1_000L;
    private static final long HIRE_WINDOW_END = 12_000L;
    /**
     * tickServer does its work only on ticks where method_8510 is an exact multiple of this value.
     * Spawning and trimming are therefore checked every 100 ticks rather than every tick.
     */
    private static final long HIREABLE_SPAWN_SCAN_INTERVAL_TICKS = 100L;
    /**
     * Added to the current method_8510 tick when a conflict is registered. A conflict created at
     * tick 5000 is therefore treated as expired once the tick reaches 6200.
     */
    private static final long PLAYER_CONFLICT_DURATION_TICKS = 1_200L;
    /**
     * findSpawnPos draws random offsets in the range of plus or minus this radius and then shifts
     * them by minus one to plus one from the seed. The final offsets can therefore reach up to
     * nine blocks from the point of interest.
     */
    private static final int MAX_SPAWN_RADIUS = 8;
    private static final int FORMATION_GROUP_GAP = 5;
    /**
     * Castle hireable counts fall between this minimum and CASTLE_HIREABLE_MAX_COUNT inclusive.
     * desiredCastleHireableCount picks the value per site and cycle.
     */
    private static final int CASTLE_HIREABLE_MIN_COUNT = 8;
    private static final int CASTLE_HIREABLE_MAX_COUNT = 10;

    private GotTroops() {
    }

    /**
     * Call this once at mod startup. The formation cache is initialized first, and then the copy,
     * join, disconnect, tick, daily task and combat hooks are registered.
     */
    public static void initialize() {
        trep.got.troop.MarriageCompanionFormationCache.initialize();
        ServerPlayerEvents.COPY_FROM.register(GotTroops::copyProfile);
        // On join, live party troops are matched against the profile and pulled behind the player.
        // Only after that is the roster sent, using the PacketSender that the join event supplies.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            reconcileDeployedTroopsOnJoin(handler.field_14140);
            sendRoster(handler.field_14140, sender);
        });
        // Conflicts involving the player are dropped before their troops are discarded. This way,
        // no remaining party keeps targeting someone who has left.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            clearPlayerConflicts(handler.field_14140.method_5667());
            cleanupDeployedTroopsOnDisconnect(handler.field_14140);
        });
        ServerTickEvents.END_SERVER_TICK.register(GotTroops::tickServer);
        // Registered under the id agob:hireable_units. runDailyHireableTask is the handler that
        // removes hireables from past cycles or from outside the hire window.
        DailyTaskRegistry.register(net.minecraft.class_2960.method_60655("agob", "hireable_units"), GotTroops::runDailyHireableTask);
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(GotTroops::onKilledEntity);
    }

    /**
     * Sends the roster through ServerPlayNetworking. The private overload below does the same
     * through an explicit PacketSender, for use during the join event.
     */
    public static void sendRoster(net.minecraft.class_3222 player) {
        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        ServerPlayNetworking.send(player, createRosterPayload(player, profile));
    }

    private static void sendRoster(net.minecraft.class_3222 player, PacketSender sender) {
        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        sender.sendPacket(createRosterPayload(player, profile));
    }

    /**
     * Builds three parallel arrays from the profile's troop counts, sorted by troop id string so
     * the order is stable from one send to the next. For example, counts {b=2, a=3} become ids [a,
     * b] and counts [3, 2], and each upgradeable count is looked up by parsing that id back with
     * method_12829. Totals, capacity for the current reputation title, and the overall upgradeable
     * count are added at the end.
     */
    private static TroopRosterPayload createRosterPayload(net.minecraft.class_3222 player, PlayerTroopProfile profile) {
        java.util.List<java.util.Map.Entry<String, Integer>> entries = profile.troopCounts().entrySet().stream()
                .sorted(java.util.Map.Entry.comparingByKey())
                .toList();

        String[] troopIds = new String[entries.size()];
        int[] troopCounts = new int[entries.size()];
        int[] troopUpgradeableCounts = new int[entries.size()];

        for (int index = 0; index < entries.size(); index++) {
            troopIds[index] = entries.get(index).getKey();
            troopCounts[index] = entries.get(index).getValue();
            // If a stored key fails to parse, method_12829 gets whatever result
            // getUpgradeableCount receives for it. The rest of the payload does not depend on that
            // lookup.
            troopUpgradeableCounts[index] = profile.getUpgradeableCount(net.minecraft.class_2960.method_12829(troopIds[index]));
        }

        // Capacity is computed from the current reputation title. A change of title therefore
        // shows up in the next roster sent, not right away.
        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        return new TroopRosterPayload(
                troopIds,
                troopCounts,
                troopUpgradeableCounts,
                profile.totalTroopCount(),
                profile.capacityFor(reputation.getTitle()),
                profile.getUpgradeableCount()
        );
    }

    /**
     * Clears a player's whole party. The deployed troop entities and their horses are discarded
     * first, so no live entity is left carrying a unit id that the cleared profile no longer
     * holds. After that, the roster is sent again. A null player is a no-op.
     */
    public static void resetTroopsForPlayer(net.minecraft.class_3222 player) {
        if (player == null) {
            return;
        }

        cleanupDeployedTroopsOnDisconnect(player);

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        profile.clear();
        sendRoster(player);
    }

    /**
     * Hires one unit from a HireableUnitEntity. The checks run in this order: entity state and a
     * method_5858 value above 36 reject silently; then troop limit, reputation, religion, kingdom,
     * house and cost are checked. The first failing check sends its own message in field_1061
     * formatting and returns false. Payment is taken only after every check has passed. Then the
     * profile gains one unit, the roster and main quest hook are updated, and the hireable and its
     * mount are disposed of.
     */
    public static boolean tryHire(net.minecraft.class_3222 player, HireableUnitEntity entity) {
        if (player == null || entity == null || !entity.method_5805() || player.method_5858(entity) > 36.0D) {
            return false;
        }

        DynamicTroopDefinition definition = entity.getTroopDefinition();
        if (definition == null) {
            return false;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        ReputationProfile reputation = ((PlayerReputationHolder) player).got$getReputationProfile();
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        // The capacity check runs before any requirement check. A player at the troop limit
        // therefore sees the limit message even when they also fail a requirement.
        if (!profile.canHireOne(reputation.getTitle())) {
            player.method_7353(net.minecraft.class_2561.method_43470("Your troop limit is full.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        if (!definition.meetsReputationRequirement(reputation.getTitle())) {
            player.method_7353(net.minecraft.class_2561.method_43470(definition.reputationRequirementLabel())
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        if (!definition.meetsReligionRequirement(character.getSelectedReligionId())) {
            player.method_7353(net.minecraft.class_2561.method_43470(definition.religionRequirementLabel())
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        if (!definition.canBeHiredByKingdom(character.getSelectedKingdomId())) {
            player.method_7353(net.minecraft.class_2561.method_43470(definition.disallowedHireKingdomsLabel())
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        if (!definition.meetsHouseRequirement(character.getSelectedOptionId())) {
            player.method_7353(net.minecraft.class_2561.method_43470(definition.houseRequirementLabel())
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }

        net.minecraft.class_1792 costItem = resolveHireCostItem(definition);
        int costAmount = resolveHireCostAmount(definition);
        // Currency costs are compared by total value through GotEconomy.priceValue, so other
        // denominations can cover the price. A non-currency item must be present as that exact
        // item, in at least costAmount.
        boolean affordable = GotEconomy.isCurrency(costItem)
                ? GotEconomy.hasCurrencyValue(player, GotEconomy.priceValue(costItem, costAmount))
                : playerHasItemCount(player, costItem, costAmount);
        if (!affordable) {
            player.method_7353(net.minecraft.class_2561.method_43470("You cannot afford this troop.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }

        // The payment branch repeats the isCurrency test. This makes sure the same kind of payment
        // that was checked is the one charged.
        if (GotEconomy.isCurrency(costItem)) {
            GotEconomy.payCurrency(player, costItem, costAmount);
        } else {
            removeItems(player, costItem, costAmount);
        }
        profile.addTroop(definition.id(), 1);
        sendRoster(player);
        GotMainQuests.onTroopHired(player);

        // The hireable and its mount go through the same discardMount and method_31472 calls used
        // when expiring hireables. This means the entity cannot be hired again once the profile
        // holds the unit.
        entity.discardMount();
        entity.method_31472();
        return true;
    }

    /**
     * Returns how many units upgradeEligibleUnits promoted. Deployed entities are re-synced and
     * the roster is resent only when that count is above zero, so a request with nothing to
     * upgrade changes nothing.
     */
    public static int tryUpgradeTroopType(net.minecraft.class_3222 player, net.minecraft.class_2960 troopId) {
        if (player == null || troopId == null) {
            return 0;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        int upgraded = profile.upgradeEligibleUnits(troopId);
        if (upgraded > 0) {
            syncDeployedTroops(player.method_5682(), player, profile);
            sendRoster(player);
        }
        return upgraded;
    }

    /**
     * Upgrades one unit of troopId into targetTroopId at a BLACKSMITH NPC within the same
     * method_5858 bound of 36 used for hiring. The target must appear in the source's
     * upgradeTargets. Reputation, religion, kingdom and house requirements are checked against the
     * target definition, not the source.
     */
    public static boolean tryUpgradeTroopAtBlacksmith(
            net.minecraft.class_3222 player,
            trep.got.entity.AbstractKingdomNpcEntity blacksmith,
            net.minecraft.class_2960 troopId,
            net.minecraft.class_2960 targetTroopId
    ) {
        if (player == null || blacksmith == null || troopId == null || targetTroopId == null) {
            return false;
        }
        if (blacksmith.getNpcRole() != trep.got.entity.KingdomNpcRole.BLACKSMITH || !blacksmith.method_5805() || player.method_5858(blacksmith) > 36.0D) {
            return false;
        }

        DynamicTroopDefinition source = DynamicTroopRegistry.get(troopId);
        DynamicTroopDefinition target = DynamicTroopRegistry.get(targetTroopId);
        if (source == null || target == null || !source.upgradeTargets().contains(targetTroopId)) {
            player.method_7353(net.minecraft.class_2561.method_43470("That troop cannot be upgraded here.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        ReputationTitle currentTitle = ((PlayerReputationHolder) player).got$getReputationProfile().getTitle();
        PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
        String currentReligionId = character.getSelectedReligionId();
        if (!target.meetsReputationRequirement(currentTitle)) {
            player.method_7353(net.minecraft.class_2561.method_43470(target.reputationRequirementLabel())
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        if (!target.meetsReligionRequirement(currentReligionId)) {
            player.method_7353(net.minecraft.class_2561.method_43470(target.religionRequirementLabel())
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        if (!target.canBeHiredByKingdom(character.getSelectedKingdomId())) {
            player.method_7353(net.minecraft.class_2561.method_43470(target.disallowedHireKingdomsLabel())
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        if (!target.meetsHouseRequirement(character.getSelectedOptionId())) {
            player.method_7353(net.minecraft.class_2561.method_43470(target.houseRequirementLabel())
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        // Checked after the requirement checks. A player who owns none of the source troop still
        // sees a requirement message first if one fails.
        if (profile.getCount(troopId) <= 0) {
            player.method_7353(net.minecraft.class_2561.method_43470("You have no troops of that type for upgrading.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }

        // The gold check uses legacy gold ingots, not the currency path used for hiring. The price
        // comes from goldCostForUpgrade.
        int goldCost = goldCostForUpgrade(source, target);
        if (!GotEconomy.hasLegacyGoldIngots(player, goldCost)) {
            player.method_7353(net.minecraft.class_2561.method_43470("You do not have enough coin for this upgrade.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }

        // The unit is converted before payment is taken. If upgradeFirstAnyUnit refuses, the
        // player keeps their coin and gets an error message instead.
        if (!profile.upgradeFirstAnyUnit(troopId, targetTroopId)) {
            player.method_7353(net.minecraft.class_2561.method_43470("That troop cannot be upgraded right now.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return false;
        }
        GotEconomy.payLegacyGoldIngots(player, goldCost);

        // Sync pushes the new troop id onto any deployed entity for that unit, so a troop already
        // in the world takes on its upgraded type.
        syncDeployedTroops(player.method_5682(), player, profile);
        sendRoster(player);
        player.method_7353(net.minecraft.class_2561.method_43470("Upgraded " + source.displayName() + " into " + target.displayName() + " for " + GotEconomy.formatLegacyGoldIngots(goldCost) + ".")
                .method_27692(net.minecraft.class_124.field_1065), true);
        return true;
    }

    public static int trySummonTroops(net.minecraft.class_3222 player) {
        return summonTroops(player, false);
    }

    public static int forceSummonTroops(net.minecraft.class_3222 player) {
        return summonTroops(player, true);
    }

    /**
     * Shared by trySummonTroops and forceSummonTroops. The force variant skips only the cooldown
     * check, and still records a new summon time afterwards.
     */
    private static int summonTroops(net.minecraft.class_3222 player, boolean ignoreCooldown) {
        if (player == null || player.method_51469() == null) {
            return 0;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        if (profile.totalTroopCount() <= 0) {
            player.method_7353(net.minecraft.class_2561.method_43470("You have no troops to summon.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return 0;
        }

        long cooldownTicks = profile.getSummonCooldownTicksRemaining(player.method_51469().method_8510());
        if (!ignoreCooldown && cooldownTicks > 0L) {
            // The remaining cooldown ticks are divided by 20 and passed to method_15384 for the
            // seconds shown. For example, 45 ticks gives 2.25 before rounding.
            int seconds = net.minecraft.class_3532.method_15384(cooldownTicks / 20.0D);
            player.method_7353(net.minecraft.class_2561.method_43470("You can summon again in " + seconds + "s.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return 0;
        }

        // Units whose troop id has no entry in DynamicTroopRegistry get no assignment and are not
        // summoned. If none remain, the error message is sent.
        java.util.List<PartyUnitAssignment> assignments = createAssignments(profile.units());
        if (assignments.isEmpty()) {
            player.method_7353(net.minecraft.class_2561.method_43470("Your troops could not be summoned.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
            return 0;
        }

        net.minecraft.class_2338 fallbackOrigin = player.method_24515();
        net.minecraft.class_243 anchorPos = player.method_19538();
        // behindAnchor is true, so the ranks form behind the player's method_36454 yaw. Slots come
        // back in the same melee, archer, cavalry order as the sorted assignments, which lets the
        // loop index both lists together.
        java.util.List<net.minecraft.class_2338> slots = calculateFormationSlots(
                player.method_51469(),
                anchorPos,
                player.method_36454(),
                assignments,
                profile.getFormationType(),
                true
        );

        int affectedUnits = 0;
        int blockedUnits = 0;
        for (int index = 0; index < assignments.size(); index++) {
            PartyUnitAssignment assignment = assignments.get(index);
            PlayerTroopProfile.TroopUnitInstance unit = assignment.unit();
            // A missing slot falls back to the player's own block. resolveSafeTroopSummonPos then
            // keeps the requested block if it passes isSafeSummonPos; otherwise it searches around
            // the player's block. A null result counts the unit as blocked.
            net.minecraft.class_2338 requestedSlot = index < slots.size() ? slots.get(index) : fallbackOrigin;
            net.minecraft.class_2338 slotPos = resolveSafeTroopSummonPos(player.method_51469(), requestedSlot, fallbackOrigin, unit.unitId());
            if (slotPos == null) {
                blockedUnits++;
                continue;
            }

            // A unit already in the world is given a RECALL order and teleported to its slot
            // instead of being spawned a second time. This keeps each unit id to a single entity.
            PartyTroopEntity deployed = findDeployedTroop(player.method_5682(), player.method_5667(), unit);
            if (deployed != null) {
                applyCommandToTroop(deployed, CommanderActionType.RECALL, slotPos, profile.getFormationType());
                teleportPartyTroopToPos(deployed, player, slotPos);
                affectedUnits++;
                continue;
            }

            PartyTroopEntity spawned = spawnPartyTroop(
                    player,
                    unit,
                    slotPos,
                    CommanderActionType.RECALL,
                    profile.getFormationType()
            );
            // The unit is bound to the new entity's UUID only when the spawn succeeded. A failed
            // spawn leaves the unit unbound and does not count as affected.
            if (spawned != null) {
                profile.bindDeployedEntity(unit.unitId(), spawned.method_5667());
                affectedUnits++;
            }
        }

        // The cooldown, sound and roster update happen only when at least one unit was moved or
        // spawned. A summon where every unit failed therefore costs no cooldown.
        if (affectedUnits > 0) {
            profile.markSummoned(player.method_51469().method_8510());
            player.method_51469().method_8396(
                    null,
                    player.method_24515(),
                    net.minecraft.class_3417.field_14704,
                    net.minecraft.class_3419.field_15248,
                    0.9F,
                    1.0F
            );
            sendRoster(player);
        }
        // This message appears only when nothing was affected and at least one unit was blocked by
        // position. Spawn failures for other reasons produce no message here.
        if (affectedUnits == 0 && blockedUnits > 0) {
            player.method_7353(net.minecraft.class_2561.method_43470("No safe place found to summon your troops.")
                    .method_27692(net.minecraft.class_124.field_1061), true);
        }

        return affectedUnits;
    }

	    /**
	     * The ingot cost depends on the source unit type alone: MELEE costs 10, ARCHER 8 and
	     * CAVALRY 12. For example, any ARCHER upgrade costs 8 whatever its target. A null source
	     * or target gives 0.
	     */
	    public static int goldCostForUpgrade(DynamicTroopDefinition source, DynamicTroopDefinition target) {
        if (source == null || target == null) {
            return 0;
        }

        int baseIngotCost = switch (source.unitType()) {
            case MELEE -> 10;
            case ARCHER -> 8;
            case CAVALRY -> 12;
        };
        return baseIngotCost;
	    }

	    /**
	     * Applies a commander order from the client. The formation type is stored on the profile
	     * before checking whether anything is deployed, so the choice persists even with an empty
	     * field. FOLLOW_ME and HALT take effect immediately without slots. The other actions need
	     * an anchor and then hand each troop and companion a formation slot around it.
	     */
	    public static void handleCommanderAction(net.minecraft.class_3222 player, RequestCommanderActionPayload payload) {
        if (player == null || payload == null) {
            return;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        CommanderActionType actionType = CommanderActionType.byId(payload.actionId());
        PartyFormationType formationType = PartyFormationType.byId(payload.formationId());
        profile.setFormationType(formationType);

	        java.util.List<PartyTroopEntity> deployedTroops = getDeployedTroops(player.method_5682(), player.method_5667(), profile);
	        java.util.List<trep.got.entity.AbstractKingdomNpcEntity> companions = getMarriagePartyCompanions(player.method_5682(), player.method_5667());
	        if (deployedTroops.isEmpty() && companions.isEmpty()) {
	            return;
	        }

        if (actionType == CommanderActionType.FOLLOW_ME || actionType == CommanderActionType.HALT) {
            applyImmediateCommanderAction(player, actionType, formationType, deployedTroops, companions);
            GotMainQuests.onCommanderAction(player, actionType);
            return;
        }

	        // RECALL computes its own anchor four blocks behind the player. CHARGE, MOVE and
	        // FORMATION use the payload's target and do nothing when it has none.
	        net.minecraft.class_2338 anchor = switch (actionType) {
	            case RECALL -> findRecallAnchor(player.method_51469(), player);
	            case CHARGE, MOVE, FORMATION -> payload.hasTarget() ? payload.targetPos() : null;
	            case FOLLOW_ME, HALT -> null;
	        };
	        if (anchor == null) {
	            return;
	        }

	        // Assignments are limited to units that currently have a deployed troop, so slot
	        // indexes are counted over deployed units only. Stored units do not hold places in the
	        // formation.
	        java.util.List<PartyUnitAssignment> assignments = createAssignments(profile.units()).stream()
	                .filter(assignment -> deployedTroops.stream().anyMatch(troop -> troop.getUnitId() == assignment.unit().unitId()))
	                .toList();
	        java.util.List<DynamicTroopUnitType> unitTypes = new java.util.ArrayList<>(
	                assignments.stream().map(assignment -> assignment.definition().unitType()).toList()
	        );
	        // Companions fill the melee rank after the troops.
	        for (int index = 0; index < companions.size(); index++) {
	            unitTypes.add(DynamicTroopUnitType.MELEE);
	        }
	        // behindAnchor is false here, so the formation is centered on the chosen anchor itself
	        // rather than set back from it.
	        java.util.List<net.minecraft.class_2338> slots = calculateFormationSlotsForUnitTypes(
	                player.method_51469(),
	                net.minecraft.class_243.method_24955(anchor),
	                player.method_36454(),
	                unitTypes,
	                formationType,
	                false
	        );
	        for (PartyTroopEntity troop : deployedTroops) {
	            int index = findAssignmentIndex(assignments, troop.getUnitId());
            if (index >= 0 && index < slots.size()) {
                // A FORMATION order reaches entities as MOVE to their slot. A troop with no
                // matching assignment, or with an index past the slot list, keeps its previous
                // command.
                applyCommandToTroop(troop, actionType == CommanderActionType.FORMATION ? CommanderActionType.MOVE : actionType, slots.get(index), formationType);
            }
	        }
	        for (int index = 0; index < companions.size(); index++) {
	            // Companion slot indexes start right after the last troop assignment. The loop
	            // stops once the slot list runs out.
	            int slotIndex = assignments.size() + index;
	            if (slotIndex >= slots.size()) {
	                break;
	            }
	            applyCommandToMarriageCompanion(
	                    companions.get(index),
	                    actionType == CommanderActionType.FORMATION ? CommanderActionType.MOVE : actionType,
	                    slots.get(slotIndex),
	                    formationType,
	                    player.method_36454()
	            );
	        }

        GotMainQuests.onCommanderAction(player, actionType);
    }

    /**
     * Sets FOLLOW_ME or HALT without computing slots. HALT pins each member's command target to
     * its current block, while FOLLOW_ME leaves the target null. Entity and gate targets are
     * cleared so an earlier charge ends. method_6340 is called on each member's method_5942, and
     * also on a PartyHorseEntity returned by a troop's method_5854.
     */
    private static void applyImmediateCommanderAction(net.minecraft.class_3222 player, CommanderActionType actionType, PartyFormationType formationType, java.util.List<PartyTroopEntity> deployedTroops, java.util.List<trep.got.entity.AbstractKingdomNpcEntity> companions) {
        for (PartyTroopEntity troop : deployedTroops) {
            troop.setCommandType(actionType);
            troop.setCommandOrigin(troop.method_24515());
            troop.setCommandTarget(actionType == CommanderActionType.HALT ? troop.method_24515() : null);
            troop.setFormationType(formationType);
            troop.setTargetEntityUuid(null);
            troop.setTargetGatePos(null);
            troop.method_5942().method_6340();
            if (troop.method_5854() instanceof PartyHorseEntity horse) {
                horse.method_5942().method_6340();
            }
        }
        for (trep.got.entity.AbstractKingdomNpcEntity companion : companions) {
            companion.setPartyCommandType(actionType);
            companion.setPartyCommandOrigin(companion.method_24515());
            companion.setPartyCommandTarget(actionType == CommanderActionType.HALT ? companion.method_24515() : null);
            companion.setPartyFormationType(formationType);
            companion.setPartyTargetEntityUuid(null);
            companion.setPartyTargetGatePos(null);
            companion.setPartyCommandFacingYaw(player.method_36454());
            companion.method_5942().method_6340();
        }
    }

	    /**
	     * Orders every deployed troop and companion to CHARGE the entity with the given network id
	     * in the player's world. The target must exist and pass method_5805. Unlike the block
	     * target, no command target position is set; only the target UUID, formation and facing
	     * yaw are set.
	     */
	    public static void handleCommanderEntityTarget(net.minecraft.class_3222 player, int targetEntityId, float facingYaw) {
        if (player == null || player.method_37908() == null) {
            return;
        }

        net.minecraft.class_1297 target = player.method_37908().method_8469(targetEntityId);
        if (target == null || !target.method_5805()) {
            return;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
	        java.util.List<PartyTroopEntity> deployedTroops = getDeployedTroops(player.method_5682(), player.method_5667(), profile);
	        java.util.List<trep.got.entity.AbstractKingdomNpcEntity> companions = getMarriagePartyCompanions(player.method_5682(), player.method_5667());
	        if (deployedTroops.isEmpty() && companions.isEmpty()) {
	            return;
	        }
        for (PartyTroopEntity troop : deployedTroops) {
            troop.setCommandType(CommanderActionType.CHARGE);
            troop.setCommandOrigin(troop.method_24515());
            troop.setFormationType(profile.getFormationType());
            troop.setTargetEntityUuid(target.method_5667());
            troop.setTargetGatePos(null);
            troop.setCommandFacingYaw(facingYaw);
        }
        for (trep.got.entity.AbstractKingdomNpcEntity companion : companions) {
            companion.setPartyCommandType(CommanderActionType.CHARGE);
            companion.setPartyCommandOrigin(companion.method_24515());
            companion.setPartyFormationType(profile.getFormationType());
            companion.setPartyTargetEntityUuid(target.method_5667());
            companion.setPartyTargetGatePos(null);
            companion.setPartyCommandFacingYaw(facingYaw);
        }

        GotMainQuests.onCommanderAction(player, CommanderActionType.CHARGE);
	    }

	    /**
	     * Accepted only when the block at targetPos is GotBlocks.GATE_FENCE; any other block is
	     * ignored. Troops and companions are set to CHARGE with the gate position as their gate
	     * target and given a formation slot near it.
	     */
	    public static void handleCommanderBlockTarget(net.minecraft.class_3222 player, net.minecraft.class_2338 targetPos, float facingYaw) {
        if (player == null || player.method_51469() == null || targetPos == null) {
            return;
        }
        if (!player.method_51469().method_8320(targetPos).method_27852(trep.got.registry.GotBlocks.GATE_FENCE)) {
            return;
        }

	        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
	        java.util.List<PartyTroopEntity> deployedTroops = getDeployedTroops(player.method_5682(), player.method_5667(), profile);
	        java.util.List<trep.got.entity.AbstractKingdomNpcEntity> companions = getMarriagePartyCompanions(player.method_5682(), player.method_5667());
	        if (deployedTroops.isEmpty() && companions.isEmpty()) {
	            return;
	        }

	        for (PartyTroopEntity troop : deployedTroops) {
	            troop.setCommandType(CommanderActionType.CHARGE);
            troop.setCommandOrigin(troop.method_24515());
            troop.setFormationType(profile.getFormationType());
            troop.setTargetEntityUuid(null);
            troop.setTargetGatePos(targetPos);
            // Each call to calculateTargetFormationSlot rebuilds the formation from every live
            // troop of the owner in this world. Each troop then picks its own slot by unit id,
            // with ranks placed behind the gate relative to facingYaw.
            troop.setCommandTarget(calculateTargetFormationSlot(
                    player.method_51469(),
                    player.method_5667(),
                    troop.getUnitId(),
                    net.minecraft.class_243.method_24955(targetPos),
                    facingYaw,
                    profile.getFormationType()
            ));
	            troop.setCommandFacingYaw(facingYaw);
	        }
	        // Companion slots are computed separately, as an all-MELEE formation centered on the
	        // gate. If a companion has no slot, it falls back to the gate position itself.
	        java.util.List<net.minecraft.class_2338> companionSlots = calculateFormationSlotsForUnitTypes(
	                player.method_51469(),
	                net.minecraft.class_243.method_24955(targetPos),
	                facingYaw,
	                java.util.Collections.nCopies(companions.size(), DynamicTroopUnitType.MELEE),
	                profile.getFormationType(),
	                false
	        );
	        for (int index = 0; index < companions.size(); index++) {
	            trep.got.entity.AbstractKingdomNpcEntity companion = companions.get(index);
	            companion.setPartyCommandType(CommanderActionType.CHARGE);
	            companion.setPartyCommandOrigin(companion.method_24515());
	            companion.setPartyFormationType(profile.getFormationType());
	            companion.setPartyTargetEntityUuid(null);
	            companion.setPartyTargetGatePos(targetPos);
	            companion.setPartyCommandTarget(index < companionSlots.size() ? companionSlots.get(index) : targetPos);
	            companion.setPartyCommandFacingYaw(facingYaw);
	        }

        GotMainQuests.onCommanderAction(player, CommanderActionType.CHARGE);
	    }

	    /**
	     * Removes deployed troop entities and their horses while keeping the units in the profile,
	     * so they can be summoned again later. Bindings are cleared both for stored units and for
	     * stale ones whose entity could not be found. Only units actually removed count toward the
	     * sound, the roster update and the return value.
	     */
	    public static int tryStoreTroops(net.minecraft.class_3222 player) {
        if (player == null || player.method_5682() == null) {
            return 0;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        int storedUnits = 0;
        for (PlayerTroopProfile.TroopUnitInstance unit : profile.units()) {
            PartyTroopEntity deployed = findDeployedTroop(player.method_5682(), player.method_5667(), unit);
            if (deployed == null) {
                if (unit.deployedEntityUuid() != null) {
                    profile.clearDeployedEntity(unit.unitId());
                }
                continue;
            }

            profile.clearDeployedEntity(unit.unitId());
            if (deployed.method_5854() instanceof PartyHorseEntity horse) {
                horse.method_31472();
            }
            deployed.method_31472();
            storedUnits++;
        }

        if (storedUnits > 0) {
            player.method_51469().method_8396(
                    null,
                    player.method_24515(),
                    net.minecraft.class_3417.field_14862.comp_349(),
                    net.minecraft.class_3419.field_15248,
                    0.9F,
                    1.0F
            );
            sendRoster(player);
        }
        return storedUnits;
	    }

    /**
     * Called when a party troop dies. The owner is looked up by UUID in the server's player list,
     * so a troop that dies while its owner is offline leaves the profile unchanged. When the unit
     * id is found, that unit is removed from the profile for good and the roster is resent.
     */
    public static void onPartyTroopKilled(PartyTroopEntity entity) {
        if (entity == null || entity.getOwnerUuid() == null || !(entity.method_37908() instanceof net.minecraft.class_3218 serverWorld)) {
            return;
        }

        net.minecraft.class_3222 owner = serverWorld.method_8503().method_3760().method_14602(entity.getOwnerUuid());
        if (owner == null) {
            return;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) owner).got$getTroopProfile();
        if (profile.removeUnitById(entity.getUnitId())) {
            sendRoster(owner);
        }
    }

	/**
	 * With no definition or no cost item, the currency id of GOLDEN_DRAGON is used. An id that
	 * looks up to class_1802.field_8162 is logged as invalid and replaced with GOLDEN_DRAGON, so a
	 * cost item is returned even for a bad id.
	 */
	public static net.minecraft.class_1792 resolveHireCostItem(DynamicTroopDefinition definition) {
        net.minecraft.class_2960 itemId = definition == null || definition.hireCostItem() == null
                ? GotEconomy.currencyId(GotItems.GOLDEN_DRAGON)
                : definition.hireCostItem();
        net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_10223(itemId);
        if (item == net.minecraft.class_1802.field_8162) {
            GotMod.LOGGER.error("Invalid hire cost item: {}", itemId);
            return GotItems.GOLDEN_DRAGON;
        }
        return item;
    }

    /**
     * An explicit positive hireCostAmount wins. Otherwise the cost is (base + 2 per tier above 1)
     * times 2, with base 2 for MELEE, 3 for ARCHER and 5 for CAVALRY. For example, a tier 3
     * CAVALRY costs (5 + 4) * 2 = 18, and a tier 1 MELEE costs 4. Tiers of 0 or below price the
     * same as tier 1.
     */
    public static int resolveHireCostAmount(DynamicTroopDefinition definition) {
        if (definition == null) {
            return 1;
        }
        if (definition.hireCostAmount() > 0) {
            return definition.hireCostAmount();
        }

        int base = switch (definition.unitType()) {
            case MELEE -> 2;
            case ARCHER -> 3;
            case CAVALRY -> 5;
        };
        return (base + Math.max(0, definition.tier() - 1) * 2) * 2;
    }

    /**
     * Copies the troop profile onto the new player object whenever COPY_FROM fires. The alive flag
     * is ignored, so troops are kept after death as well.
     */
    private static void copyProfile(net.minecraft.class_3222 oldPlayer, net.minecraft.class_3222 newPlayer, boolean alive) {
        ((PlayerTroopHolder) newPlayer).got$getTroopProfile().copyFrom(((PlayerTroopHolder) oldPlayer).got$getTroopProfile());
    }

    /**
     * Grants party experience when a player kills another entity, but not for self kills and not
     * when the player has no troops. A kill of a class_1588 is worth 10 points and anything else
     * 5. The roster is resent only when addExperienceToNextUnit reports a positive result.
     */
    private static void onKilledEntity(net.minecraft.class_3218 world, net.minecraft.class_1297 entity, net.minecraft.class_1297 killedEntity) {
        if (!(entity instanceof net.minecraft.class_3222 player) || killedEntity == null || killedEntity == player) {
            return;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        if (profile.totalTroopCount() <= 0) {
            return;
        }

        int experience = killedEntity instanceof net.minecraft.class_1588 ? 10 : 5;
        if (profile.addExperienceToNextUnit(experience) > 0) {
            sendRoster(player);
        }
    }

    /**
     * Reacts to damage taken by a party owner. Attackers in the owner's own party are ignored. An
     * attacker belonging to another owner's party starts a conflict against that owner, with the
     * attacker as the direct target. Any other living attacker makes the whole party charge it
     * without recording a conflict.
     */
    public static void onPartyOwnerDamaged(net.minecraft.class_3222 owner, @org.jetbrains.annotations.Nullable net.minecraft.class_1297 attacker) {
        if (owner == null || attacker == null || owner.method_51469() == null || !owner.method_5805()) {
            return;
        }
        if (areAlliedPartyEntities(owner, attacker)) {
            return;
        }

        // partyOwnerUuid returns a player's own UUID. So another player hitting the owner directly
        // is handled by this branch, with that player as both the hostile owner and the direct
        // target.
        java.util.UUID hostileOwnerUuid = partyOwnerUuid(attacker);
        if (hostileOwnerUuid != null && !hostileOwnerUuid.equals(owner.method_5667())) {
            registerPlayerConflict(owner, hostileOwnerUuid, attacker.method_5667());
            return;
        }

        if (attacker instanceof net.minecraft.class_3222 hostilePlayer && hostilePlayer.method_5805() && hostilePlayer.method_7256(owner)) {
            registerPlayerConflict(owner, hostilePlayer.method_5667(), hostilePlayer.method_5667());
            return;
        }

        if (attacker instanceof net.minecraft.class_1309 livingAttacker && livingAttacker.method_5805()) {
            assignDefensiveTarget(owner, livingAttacker.method_5667());
        }
    }

    /**
     * Records or replaces the owner's conflict with an expiry PLAYER_CONFLICT_DURATION_TICKS
     * ahead, then sends the party after the direct target. The hostile owner is used only when no
     * direct target was given.
     */
    private static void registerPlayerConflict(net.minecraft.class_3222 owner, java.util.UUID hostileOwnerUuid, java.util.UUID directTargetUuid) {
        long expiresAt = owner.method_51469().method_8510() + PLAYER_CONFLICT_DURATION_TICKS;
        PLAYER_CONFLICTS.put(owner.method_5667(), new PlayerConflict(hostileOwnerUuid, directTargetUuid, expiresAt));
        assignDefensiveTarget(owner, directTargetUuid != null ? directTargetUuid : hostileOwnerUuid);
    }

    /**
     * Removes the player's own conflict and every conflict in which they are the hostile owner.
     * Leaving therefore ends fights on both sides.
     */
    private static void clearPlayerConflicts(java.util.UUID playerUuid) {
        if (playerUuid == null) {
            return;
        }
        PLAYER_CONFLICTS.remove(playerUuid);
        PLAYER_CONFLICTS.entrySet().removeIf(entry -> playerUuid.equals(entry.getValue().hostileOwnerUuid()));
    }

    /**
     * Sets CHARGE with the given target UUID on every deployed troop and marriage companion of the
     * owner. Gate targets are cleared, and the owner's current yaw is used as the facing.
     */
    private static void assignDefensiveTarget(net.minecraft.class_3222 owner, java.util.UUID targetUuid) {
        if (owner == null || targetUuid == null || owner.method_5682() == null) {
            return;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) owner).got$getTroopProfile();
        PartyFormationType formationType = profile.getFormationType();
        for (PartyTroopEntity troop : getDeployedTroops(owner.method_5682(), owner.method_5667(), profile)) {
            troop.setCommandType(CommanderActionType.CHARGE);
            troop.setCommandOrigin(troop.method_24515());
            troop.setFormationType(formationType);
            troop.setTargetEntityUuid(targetUuid);
            troop.setTargetGatePos(null);
            troop.setCommandFacingYaw(owner.method_36454());
        }
        for (trep.got.entity.AbstractKingdomNpcEntity companion : getMarriagePartyCompanions(owner.method_5682(), owner.method_5667())) {
            companion.setPartyCommandType(CommanderActionType.CHARGE);
            companion.setPartyCommandOrigin(companion.method_24515());
            companion.setPartyFormationType(formationType);
            companion.setPartyTargetEntityUuid(targetUuid);
            companion.setPartyTargetGatePos(null);
            companion.setPartyCommandFacingYaw(owner.method_36454());
        }
    }

    @org.jetbrains.annotations.Nullable
    public static net.minecraft.class_1309 findPlayerConflictTarget(net.minecraft.class_3218 world, java.util.UUID ownerUuid, net.minecraft.class_1309 seeker) {
        if (world == null || ownerUuid == null || seeker == null) {
            return null;
        }

        PlayerConflict conflict = PLAYER_CONFLICTS.get(ownerUuid);
        if (conflict == null) {
            return null;
        }
        if (conflict.expiresAtTick() <= world.method_8510()) {
            PLAYER_CONFLICTS.remove(ownerUuid);
            return null;
        }

        java.util.List<net.minecraft.class_1309> candidates = new java.util.ArrayList<>();
        // method_14190 resolves the UUID only within this world. A direct target in another
        // dimension is simply not a candidate.
        net.minecraft.class_1297 directTarget = conflict.directTargetUuid() == null ? null : world.method_14190(conflict.directTargetUuid());
        if (directTarget instanceof net.minecraft.class_1309 livingTarget && livingTarget.method_5805() && !areAlliedPartyEntities(seeker, livingTarget)) {
            candidates.add(livingTarget);
        }

        net.minecraft.class_3222 hostilePlayer = world.method_8503().method_3760().method_14602(conflict.hostileOwnerUuid());
        if (hostilePlayer != null && hostilePlayer.method_5805() && hostilePlayer.method_37908() == world && !areAlliedPartyEntities(seeker, hostilePlayer)) {
            candidates.add(hostilePlayer);
        }

        net.minecraft.class_238 searchBox = seeker.method_5829().method_1009(48.0D, 16.0D, 48.0D);
        candidates.addAll(world.method_18023(net.minecraft.class_5575.method_31795(PartyTroopEntity.class), searchBox, troop ->
                troop.method_5805()
                        && conflict.hostileOwnerUuid().equals(troop.getOwnerUuid())
                        && !areAlliedPartyEntities(seeker, troop)));
        candidates.addAll(world.method_18023(net.minecraft.class_5575.method_31795(trep.got.entity.AbstractKingdomNpcEntity.class), searchBox, npc ->
                npc.method_5805()
                        && npc.isMarriagePartyCompanion()
                        && conflict.hostileOwnerUuid().toString().equals(npc.getMarriedPlayerUuid())
                        && !areAlliedPartyEntities(seeker, npc)));
        return candidates.stream()
                .filter(candidate -> candidate != seeker)
                .min(java.util.Comparator.comparingDouble(seeker::method_5858))
                .orElse(null);
    }

    /**
     * Two distinct entities are allied when partyOwnerUuid gives the same non-null UUID for both.
     * For example, an owner and one of their troops count as allied, while two entities with no
     * party owner do not. An entity is never allied with itself.
     */
    public static boolean areAlliedPartyEntities(@org.jetbrains.annotations.Nullable net.minecraft.class_1297 first, @org.jetbrains.annotations.Nullable net.minecraft.class_1297 second) {
        if (first == null || second == null || first == second) {
            return false;
        }

        java.util.UUID firstOwner = partyOwnerUuid(first);
        java.util.UUID secondOwner = partyOwnerUuid(second);
        return firstOwner != null && firstOwner.equals(secondOwner);
    }

    @org.jetbrains.annotations.Nullable
    private static java.util.UUID partyOwnerUuid(net.minecraft.class_1297 entity) {
        if (entity instanceof PartyTroopEntity troop) {
            return troop.getOwnerUuid();
        }
        if (entity instanceof PartyHorseEntity horse) {
            return horse.method_6139();
        }
        if (entity instanceof net.minecraft.class_3222 player) {
            return player.method_5667();
        }
        if (entity instanceof trep.got.entity.AbstractKingdomNpcEntity npc && npc.isMarriagePartyCompanion()) {
            try {
                return java.util.UUID.fromString(npc.getMarriedPlayerUuid());
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns a position that passes isSafeSummonPos when the search finds one. Otherwise it
     * returns origin.method_10084(), so the result is never null. The seed varies the starting
     * angle.
     */
    public static net.minecraft.class_2338 findTroopSummonPos(net.minecraft.class_3218 world, net.minecraft.class_2338 origin, int seed) {
        net.minecraft.class_2338 safePos = findSafeTroopSummonPos(world, origin, seed);
        return safePos != null ? safePos : origin.method_10084();
    }

    @org.jetbrains.annotations.Nullable
    private static net.minecraft.class_2338 findSafeTroopSummonPos(net.minecraft.class_3218 world, net.minecraft.class_2338 origin, int seed) {
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = ((seed + attempt) * 0.78539816339D) % (Math.PI * 2.0D);
            int radius = 2 + (attempt % 4);
            int x = origin.method_10263() + net.minecraft.class_3532.method_15357(Math.cos(angle) * radius);
            int z = origin.method_10260() + net.minecraft.class_3532.method_15357(Math.sin(angle) * radius);
            int y = findNearbyGroundY(world, origin.method_10264(), x, z);
            net.minecraft.class_2338 feetPos = new net.minecraft.class_2338(x, y, z);
            if (isSafeSummonPos(world, feetPos)) {
                return feetPos;
            }
        }
        return null;
    }

    /**
     * Runs only for the ICEANDFIRE world and only on every HIREABLE_SPAWN_SCAN_INTERVAL_TICKS
     * tick. The hireable state is ticked before the window check, so the spawn cycle advances even
     * at night. Inside the window, each player who passes method_5805 and not method_7325 can
     * trigger spawning for the castle, village and camp claim they stand in.
     */
    private static void tickServer(net.minecraft.server.MinecraftServer server) {
        net.minecraft.class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null || world.method_8510() % HIREABLE_SPAWN_SCAN_INTERVAL_TICKS != 0L) {
            return;
        }

        HireableUnitWorldState hireableState = HireableUnitWorldState.get(world);
        hireableState.tick(world.method_8510(), world.method_8532(), GotGameRules.affectedByTimeSkip(world));
        long timeOfDay = world.method_8532() % DAY_LENGTH;
        // Hireables only appear during the daytime hiring window.
        if (timeOfDay < HIRE_WINDOW_START || timeOfDay > HIRE_WINDOW_END) {
            return;
        }

        long currentDay = hireableState.getSpawnCycle();
        CastleWorldState state = GotCastles.getWorldState(world);
        VillageWorldState villageState = VillageWorldState.get(world);
        // Three separate sets mean each site is handled once per scan even with many players
        // inside. A castle claim can be handled both as a castle and as a camp.
        Set<String> processedCastleIds = new HashSet<>();
        Set<String> processedVillageIds = new HashSet<>();
        Set<String> processedCampIds = new HashSet<>();
        for (net.minecraft.class_3222 player : world.method_18456()) {
            if (player == null || !player.method_5805() || player.method_7325()) {
                continue;
            }

            net.minecraft.class_2338 playerPos = player.method_24515();
            CastleInstance castle = state.findClaimAt(playerPos);
            // Castle hireables spawn only for natural claims whose owner kingdom id resolves. The
            // set's add call also marks the castle as done, so only the first player found in it
            // triggers the spawn.
            if (castle != null && castle.isNaturalClaim() && processedCastleIds.add(castle.getId())) {
                Kingdom kingdom = GotKingdoms.get(net.minecraft.class_2960.method_12829(castle.getOwnerKingdomId()));
                if (kingdom != null) {
                    spawnCastleHireablesForCycle(world, hireableState, castle, kingdom, currentDay, playerPos);
                }
            }

            VillageInstance village = villageState.findClaimAt(playerPos);
            if (village != null && processedVillageIds.add(village.getId())) {
                Kingdom kingdom = GotKingdoms.get(net.minecraft.class_2960.method_12829(village.getKingdomId()));
                if (kingdom != null) {
                    spawnVillageHireablesForCycle(world, hireableState, village, kingdom, currentDay, playerPos);
                }
            }

            // Camp hireables do not depend on isNaturalClaim. Any castle claim whose definition id
            // maps to a HireableCampDefinition gets them.
            if (castle != null
                    && processedCampIds.add(castle.getId())) {
                HireableCampDefinition camp = DynamicTroopRegistry.getHireableCamp(castle.getDefinitionId());
                if (camp != null) {
                    spawnHireableCampForCycle(world, hireableState, castle, camp, currentDay, playerPos);
                }
            }
        }
    }

    /**
     * Ignores every world except ICEANDFIRE. After ticking the state, it removes each hireable
     * that shouldExpireHireable rejects; outside the hire window that is every living hireable.
     */
    private static void runDailyHireableTask(net.minecraft.class_3218 world, trep.got.day.DailyTaskContext context) {
        if (!GotDimensionKeys.ICEANDFIRE.equals(world.method_27983())) {
            return;
        }

        HireableUnitWorldState hireableState = HireableUnitWorldState.get(world);
        hireableState.tick(world.method_8510(), world.method_8532(), GotGameRules.affectedByTimeSkip(world));
        long timeOfDay = world.method_8532() % DAY_LENGTH;
        long currentDay = hireableState.getSpawnCycle();
        boolean activeWindow = timeOfDay >= HIRE_WINDOW_START && timeOfDay <= HIRE_WINDOW_END;
        cleanupExpiredHireables(world, hireableState, timeOfDay, currentDay, activeWindow);
    }

    /**
     * Recomputes the cycle and window from the world each time, ticking the hireable state first.
     * This lets callers outside the daily task ask whether a single hireable should be removed.
     */
    public static boolean shouldExpireHireable(net.minecraft.class_3218 world, HireableUnitEntity entity) {
        if (world == null || entity == null || !entity.method_5805()) {
            return false;
        }

        HireableUnitWorldState hireableState = HireableUnitWorldState.get(world);
        hireableState.tick(world.method_8510(), world.method_8532(), GotGameRules.affectedByTimeSkip(world));
        long timeOfDay = world.method_8532() % DAY_LENGTH;
        long currentDay = hireableState.getSpawnCycle();
        boolean activeWindow = timeOfDay >= HIRE_WINDOW_START && timeOfDay <= HIRE_WINDOW_END;
        return shouldExpireHireable(entity, currentDay, activeWindow);
    }

    /**
     * A unit with a negative spawn day or a blank site id is expired in any case. Otherwise it
     * expires outside the window or when it came from another cycle. For example, a unit from
     * cycle 4 is expired once the cycle is 5.
     */
    private static boolean shouldExpireHireable(HireableUnitEntity entity, long currentDay, boolean activeWindow) {
        if (entity == null || !entity.method_5805()) {
            return false;
        }
        if (entity.getSpawnDay() < 0 || entity.got$getCastle().isBlank()) {
            return true;
        }
        return !activeWindow || entity.getSpawnDay() != currentDay;
    }

    /**
     * The world query matches every HireableUnitEntity, so units from all sites are checked.
     * Afterwards, hireable mounts left without a rider are removed.
     */
    private static void cleanupExpiredHireables(net.minecraft.class_3218 world, HireableUnitWorldState hireableState, long timeOfDay, long currentDay, boolean activeWindow) {
        for (HireableUnitEntity entity : world.method_18198(
                net.minecraft.class_5575.method_31795(HireableUnitEntity.class),
                hireable -> true
        )) {
            if (shouldExpireHireable(entity, currentDay, activeWindow)) {
                entity.discardMount();
                entity.method_31472();
            }
        }
        cleanupOrphanedHireableMounts(world);
    }

    /**
     * Removes every hireable tied to siteId along with its mount, whatever its cycle. A null or
     * blank site id does nothing.
     */
    public static void clearHireablesForSite(net.minecraft.class_3218 world, String siteId) {
        if (world == null || siteId == null || siteId.isBlank()) {
            return;
        }

        for (HireableUnitEntity entity : world.method_18198(
                net.minecraft.class_5575.method_31795(HireableUnitEntity.class),
                hireable -> siteId.equals(hireable.got$getCastle())
        )) {
            entity.discardMount();
            entity.method_31472();
        }
        cleanupOrphanedHireableMounts(world);
    }

    /**
     * Handles three cases. If the site is already marked for this cycle, surplus units are
     * trimmed. If it is unmarked but units from this cycle exist, they are trimmed and the site is
     * marked. Otherwise, 8 to 10 units are spawned from the kingdom's tier 1 castle pool. The site
     * is marked only if at least one spawn succeeded, so a scan that spawned nothing tries again
     * next time.
     */
    private static void spawnCastleHireablesForCycle(net.minecraft.class_3218 world, HireableUnitWorldState hireableState, CastleInstance castle, Kingdom kingdom, long currentDay, net.minecraft.class_2338 activePos) {
        if (hireableState.hasSpawnedForDay(castle.getId(), currentDay)) {
            trimCastleHireablesForCycle(world, castle, currentDay);
            return;
        }

        java.util.List<? extends HireableUnitEntity> existingCycleUnits = world.method_18198(
                net.minecraft.class_5575.method_31795(HireableUnitEntity.class),
                entity -> castle.getId().equals(entity.got$getCastle()) && entity.getSpawnDay() == currentDay
        );
        if (!existingCycleUnits.isEmpty()) {
            trimCastleHireablesForCycle(existingCycleUnits, castle, currentDay);
            hireableState.markSpawnedForDay(castle.getId(), currentDay);
            return;
        }

        int desiredCount = desiredCastleHireableCount(castle.getId(), currentDay);

        java.util.List<DynamicTroopDefinition> pool = getCastleHireablePool(kingdom);
        if (pool.isEmpty()) {
            return;
        }

        int spawnedCount = 0;
        // The point of interest is the triggering player's block when one is given. Units
        // therefore gather around where the player stands rather than around the banner.
        net.minecraft.class_2338 pointOfInterest = resolveActiveHireablePointOfInterest(castle.getBannerPos(), activePos);
        for (int i = 0; i < desiredCount; i++) {
            // Rotates through the sorted pool by cycle. For example, with 3 definitions and cycle
            // 7, units 0, 1 and 2 get indexes 1, 2 and 0. Seed offsets start at 500 to separate
            // castle spawns from village (900) and camp (1300) spawns.
            DynamicTroopDefinition definition = pool.get(Math.floorMod(i + (int) currentDay, pool.size()));
            if (spawnHireable(world, castle.getId(), pointOfInterest, definition, currentDay, 500 + i)) {
                spawnedCount++;
            }
        }

        if (spawnedCount > 0) {
            hireableState.markSpawnedForDay(castle.getId(), currentDay);
        }
    }

    /**
     * Follows the same three cases as the castle version, but uses the village pool of tier 1
     * villageSpawnOnly definitions and centers on the village when no player position is given.
     */
    private static void spawnVillageHireablesForCycle(net.minecraft.class_3218 world, HireableUnitWorldState hireableState, VillageInstance village, Kingdom kingdom, long currentDay, net.minecraft.class_2338 activePos) {
        if (hireableState.hasSpawnedForDay(village.getId(), currentDay)) {
            trimHireablesForCycle(world, village.getId(), currentDay);
            return;
        }

        java.util.List<? extends HireableUnitEntity> existingCycleUnits = getExistingHireablesForCycle(world, village.getId(), currentDay);
        if (!existingCycleUnits.isEmpty()) {
            trimHireablesForCycle(existingCycleUnits, village.getId(), currentDay);
            hireableState.markSpawnedForDay(village.getId(), currentDay);
            return;
        }

        java.util.List<DynamicTroopDefinition> pool = getVillageHireablePool(kingdom);
        if (pool.isEmpty()) {
            return;
        }

        // Gives 1 to 5 units using the same formula as desiredCountForSite with range 1 to 5. The
        // count chosen here therefore matches the count that trimHireablesForCycle keeps later.
        int desiredCount = 1 + Math.floorMod(village.getId().hashCode() * 31 + (int) currentDay, 5);
        int spawnedCount = 0;
        net.minecraft.class_2338 pointOfInterest = resolveActiveHireablePointOfInterest(village.getCenterPos(), activePos);
        for (int i = 0; i < desiredCount; i++) {
            DynamicTroopDefinition definition = pool.get(Math.floorMod(i + (int) currentDay, pool.size()));
            if (spawnHireable(world, village.getId(), pointOfInterest, definition, currentDay, 900 + i)) {
                spawnedCount++;
            }
        }

        if (spawnedCount > 0) {
            hireableState.markSpawnedForDay(village.getId(), currentDay);
        }
    }

    /**
     * Same three cases as for castles, but both the spawn count and the trim target come from
     * camp.desiredSpawnCount for the claim and cycle.
     */
    private static void spawnHireableCampForCycle(net.minecraft.class_3218 world, HireableUnitWorldState hireableState, CastleInstance claim, HireableCampDefinition camp, long currentDay, net.minecraft.class_2338 activePos) {
        if (hireableState.hasSpawnedForDay(claim.getId(), currentDay)) {
            trimHireablesForCycle(world, claim.getId(), currentDay, camp.desiredSpawnCount(claim.getId(), currentDay));
            return;
        }

        java.util.List<? extends HireableUnitEntity> existingCycleUnits = getExistingHireablesForCycle(world, claim.getId(), currentDay);
        if (!existingCycleUnits.isEmpty()) {
            trimHireablesForCycle(existingCycleUnits, claim.getId(), currentDay, camp.desiredSpawnCount(claim.getId(), currentDay));
            hireableState.markSpawnedForDay(claim.getId(), currentDay);
            return;
        }

        java.util.List<DynamicTroopDefinition> pool = getHireableCampPool(camp);
        if (pool.isEmpty()) {
            return;
        }

        int desiredCount = camp.desiredSpawnCount(claim.getId(), currentDay);
        int spawnedCount = 0;
        net.minecraft.class_2338 pointOfInterest = resolveActiveHireablePointOfInterest(claim.getBannerPos(), activePos);
        for (int i = 0; i < desiredCount; i++) {
            DynamicTroopDefinition definition = pool.get(Math.floorMod(i + (int) currentDay, pool.size()));
            if (spawnHireable(world, claim.getId(), pointOfInterest, definition, currentDay, 1_300 + i)) {
                spawnedCount++;
            }
        }

        if (spawnedCount > 0) {
            hireableState.markSpawnedForDay(claim.getId(), currentDay);
        }
    }

    /**
     * Trims a castle's units for this cycle down to desiredCastleHireableCount, which gives the
     * same value the spawn step used.
     */
    private static void trimCastleHireablesForCycle(net.minecraft.class_3218 world, CastleInstance castle, long currentDay) {
        trimHireablesForCycle(world, castle.getId(), currentDay, desiredCastleHireableCount(castle.getId(), currentDay));
    }

    private static void trimCastleHireablesForCycle(
            java.util.List<? extends HireableUnitEntity> existingCycleUnits,
            CastleInstance castle,
            long currentDay
    ) {
        trimHireablesForCycle(existingCycleUnits, castle.getId(), currentDay, desiredCastleHireableCount(castle.getId(), currentDay));
    }

    /**
     * These overloads without a count default to a target of 1 to 5 from desiredCountForSite. Only
     * village spawning uses them.
     */
    private static void trimHireablesForCycle(net.minecraft.class_3218 world, String siteId, long currentDay) {
        trimHireablesForCycle(world, siteId, currentDay, desiredCountForSite(siteId, currentDay, 1, 5));
    }

    private static void trimHireablesForCycle(java.util.List<? extends HireableUnitEntity> existingCycleUnits, String siteId, long currentDay) {
        trimHireablesForCycle(existingCycleUnits, siteId, currentDay, desiredCountForSite(siteId, currentDay, 1, 5));
    }

    private static void trimHireablesForCycle(net.minecraft.class_3218 world, String siteId, long currentDay, int desiredCount) {
        trimHireablesForCycle(getExistingHireablesForCycle(world, siteId, currentDay), siteId, currentDay, desiredCount);
    }

    /**
     * Leaves the list alone when it is at or under desiredCount. Otherwise it sorts a copy
     * ascending on field_6012 and disposes of every unit from index desiredCount onward, along
     * with its mount. Either way, orphaned mounts are cleaned in the world of the first unit; an
     * empty list skips that step.
     */
    private static void trimHireablesForCycle(
            java.util.List<? extends HireableUnitEntity> existingCycleUnits,
            String siteId,
            long currentDay,
            int desiredCount
    ) {
        if (existingCycleUnits.size() <= desiredCount) {
            cleanupOrphanedHireableMounts(existingCycleUnits.isEmpty() ? null : (net.minecraft.class_3218) existingCycleUnits.getFirst().method_37908());
            return;
        }

        // Keep the oldest units and discard the surplus.
        java.util.List<HireableUnitEntity> sortedUnits = new java.util.ArrayList<>(existingCycleUnits);
        sortedUnits.sort(java.util.Comparator.comparingInt(entity -> entity.field_6012));

        for (int i = desiredCount; i < sortedUnits.size(); i++) {
            sortedUnits.get(i).discardMount();
            sortedUnits.get(i).method_31472();
        }
        cleanupOrphanedHireableMounts(sortedUnits.isEmpty() ? null : (net.minecraft.class_3218) sortedUnits.getFirst().method_37908());
    }

    /**
     * Removes PartyHorseEntity instances that pass method_5805, have no method_6139 owner and a
     * negative unit id, and fail method_5782. Hireable mounts are created with unit id -1 and no
     * owner, while party mounts get an owner and a real unit id, so party mounts never match.
     */
    private static void cleanupOrphanedHireableMounts(net.minecraft.class_3218 world) {
        if (world == null) {
            return;
        }
        for (PartyHorseEntity horse : world.method_18198(
                net.minecraft.class_5575.method_31795(PartyHorseEntity.class),
                candidate -> candidate.method_5805()
                        && candidate.method_6139() == null
                        && candidate.getUnitId() < 0
                        && !candidate.method_5782()
        )) {
            horse.method_31472();
        }
    }

    /**
     * Finds hireables tied to siteId whose spawn day equals currentDay. The scan covers every
     * loaded HireableUnitEntity in the world.
     */
    private static java.util.List<? extends HireableUnitEntity> getExistingHireablesForCycle(net.minecraft.class_3218 world, String siteId, long currentDay) {
        return world.method_18198(
                net.minecraft.class_5575.method_31795(HireableUnitEntity.class),
                entity -> siteId.equals(entity.got$getCastle()) && entity.getSpawnDay() == currentDay
        );
    }

    /**
     * The castle pool holds tier 1 definitions that are not villageSpawnOnly, sorted by id string.
     * The sort gives a stable order for the cycle-based rotation in the spawn loop.
     */
    private static java.util.List<DynamicTroopDefinition> getCastleHireablePool(Kingdom kingdom) {
        return DynamicTroopRegistry.getByKingdom(kingdom.getId()).stream()
                .filter(definition -> definition.tier() == 1)
                .filter(definition -> !definition.villageSpawnOnly())
                .sorted(java.util.Comparator.comparing(definition -> definition.id().toString()))
                .toList();
    }

    private static java.util.List<DynamicTroopDefinition> getVillageHireablePool(Kingdom kingdom) {
        return DynamicTroopRegistry.getByKingdom(kingdom.getId()).stream()
                .filter(definition -> definition.tier() == 1)
                .filter(DynamicTroopDefinition::villageSpawnOnly)
                .sorted(java.util.Comparator.comparing(definition -> definition.id().toString()))
                .toList();
    }

    /**
     * Keeps the camp's own troop order, unlike the sorted kingdom pools. Ids that
     * DynamicTroopRegistry does not know are dropped.
     */
    private static java.util.List<DynamicTroopDefinition> getHireableCampPool(HireableCampDefinition camp) {
        return camp.troopIds().stream()
                .map(DynamicTroopRegistry::get)
                .filter(java.util.Objects::nonNull)
                .toList();
    }

    /**
     * Picks a count from min to max inclusive from the site id hash and cycle. For example, with
     * min 8 and max 10, the result is 8 plus floorMod(hash * 31 + day, 3). floorMod keeps the
     * result non-negative even when the multiplication wraps around. A negative min is raised to
     * 0, and a max at or below min returns min.
     */
    private static int desiredCountForSite(String siteId, long currentDay, int min, int max) {
        int clampedMin = Math.max(0, min);
        int clampedMax = Math.max(clampedMin, max);
        if (clampedMax <= clampedMin) {
            return clampedMin;
        }
        return clampedMin + Math.floorMod(siteId.hashCode() * 31 + (int) currentDay, clampedMax - clampedMin + 1);
    }

    private static int desiredCastleHireableCount(String siteId, long currentDay) {
        return desiredCountForSite(siteId, currentDay, CASTLE_HIREABLE_MIN_COUNT, CASTLE_HIREABLE_MAX_COUNT);
    }

    /**
     * Creates one hireable tied to siteId and the current cycle, facing a random yaw. It spawns at
     * a position from findSpawnPos near the point of interest. Site, point of interest, spawn day
     * and troop id are set before method_8649 adds the entity. The failure path logs a warning and
     * returns false. A cavalry mount is attached only after the unit has been added.
     */
    private static boolean spawnHireable(net.minecraft.class_3218 world, String siteId, net.minecraft.class_2338 pointOfInterest, DynamicTroopDefinition definition, long currentDay, int seedOffset) {
        HireableUnitEntity entity = GotEntities.HIREABLE_UNIT.method_5883(world);
        if (entity == null) {
            return false;
        }

        net.minecraft.class_2338 spawnPos = findSpawnPos(world, pointOfInterest, seedOffset);
        entity.got$setCastle(siteId);
        entity.setPointOfInterest(pointOfInterest);
        entity.setSpawnDay(currentDay);
        entity.setTroopId(definition.id().toString());
        entity.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, world.field_9229.method_43057() * 360.0F, 0.0F);
        entity.method_5943(world, world.method_8404(spawnPos), net.minecraft.class_3730.field_16467, null);
        if (!world.method_8649(entity)) {
            GotMod.LOGGER.warn("Failed to spawn hireable troop {} for {} at {}", definition.id(), siteId, spawnPos.method_23854());
            return false;
        }
        attachHireableCavalryMountIfNeeded(world, entity, spawnPos);
        return true;
    }

    /**
     * Checks the position with isSafeSummonPos again, since callers may pass a fallback block.
     * Owner, unit id, troop id and the initial command are set before method_8649 adds the entity.
     * The mount is added afterwards, so it sees a troop already in the world. Returns null on any
     * failure.
     */
    private static PartyTroopEntity spawnPartyTroop(net.minecraft.class_3222 player, PlayerTroopProfile.TroopUnitInstance unit, net.minecraft.class_2338 spawnPos, CommanderActionType commandType, PartyFormationType formationType) {
        net.minecraft.class_3218 world = player.method_51469();
        if (!isSafeSummonPos(world, spawnPos)) {
            GotMod.LOGGER.warn("Refusing to summon party troop {} for {} at unsafe position {}", unit.unitId(), player.method_5477().getString(), spawnPos.method_23854());
            return null;
        }
        PartyTroopEntity entity = GotEntities.PARTY_TROOP.method_5883(world);
        if (entity == null) {
            return null;
        }

        entity.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, player.method_36454(), 0.0F);
        entity.method_5943(world, world.method_8404(spawnPos), net.minecraft.class_3730.field_16467, null);
        entity.setOwnerUuid(player.method_5667());
        entity.setUnitId(unit.unitId());
        entity.setTroopId(unit.troopId());
        applyCommandToTroop(entity, commandType, spawnPos, formationType);

        if (!world.method_8649(entity)) {
            GotMod.LOGGER.warn("Failed to spawn party troop {} ({}) for {} at {}", unit.unitId(), unit.troopId(), player.method_5477().getString(), spawnPos.method_23854());
            return null;
        }

        attachCavalryMountIfNeeded(world, player, entity, spawnPos);
        return entity;
    }

    /**
     * Tries the unit's bound UUID in every server world first. That entity is accepted only if it
     * is a PartyTroopEntity with the same owner and unit id that passes method_5805. Failing that,
     * it falls back to a full scan by unit id, so an unbound or stale binding still finds a live
     * troop.
     */
    private static PartyTroopEntity findDeployedTroop(net.minecraft.server.MinecraftServer server, java.util.UUID ownerUuid, PlayerTroopProfile.TroopUnitInstance unit) {
        if (server == null || ownerUuid == null || unit == null) {
            return null;
        }

        if (unit.deployedEntityUuid() != null) {
            for (net.minecraft.class_3218 world : server.method_3738()) {
                net.minecraft.class_1297 entity = world.method_14190(unit.deployedEntityUuid());
                if (entity instanceof PartyTroopEntity partyTroop
                        && ownerUuid.equals(partyTroop.getOwnerUuid())
                        && partyTroop.getUnitId() == unit.unitId()
                        && partyTroop.method_5805()) {
                    return partyTroop;
                }
            }
        }

        return findDeployedTroopByUnitId(server, ownerUuid, unit.unitId());
    }

    /**
     * A troop riding a PartyHorseEntity is moved by moving the horse into the player's world at
     * the slot, seating the troop again if it is no longer riding. A troop on foot is moved
     * directly. Both cases use the player's yaw and pitch.
     */
    private static void teleportPartyTroopToPos(PartyTroopEntity entity, net.minecraft.class_3222 player, net.minecraft.class_2338 spawnPos) {
        if (entity.method_5854() instanceof PartyHorseEntity horse) {
            horse.method_48105(player.method_51469(), spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, java.util.Set.of(), player.method_36454(), player.method_36455());
            if (!entity.method_5765()) {
                entity.method_5873(horse, true);
            }
            horse.method_24201(entity);
            horse.method_5942().method_6340();
            return;
        }

        entity.method_48105(player.method_51469(), spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, java.util.Set.of(), player.method_36454(), player.method_36455());
        entity.method_5942().method_6340();
    }

    /**
     * Pushes each unit's current troop id and the profile's formation type onto its deployed
     * entity. Bindings whose entity can no longer be found are cleared.
     */
    private static void syncDeployedTroops(net.minecraft.server.MinecraftServer server, net.minecraft.class_3222 owner, PlayerTroopProfile profile) {
        if (server == null || owner == null) {
            return;
        }
        for (PlayerTroopProfile.TroopUnitInstance unit : profile.units()) {
            PartyTroopEntity deployed = findDeployedTroop(server, owner.method_5667(), unit);
            if (deployed != null) {
                deployed.setTroopId(unit.troopId());
                deployed.setFormationType(profile.getFormationType());
            } else if (unit.deployedEntityUuid() != null) {
                profile.clearDeployedEntity(unit.unitId());
            }
        }
    }

    /**
     * Scans every server world for a live troop with this owner and unit id and returns the first
     * match. A negative unit id returns null at once.
     */
    private static PartyTroopEntity findDeployedTroopByUnitId(net.minecraft.server.MinecraftServer server, java.util.UUID ownerUuid, int unitId) {
        if (server == null || ownerUuid == null || unitId < 0) {
            return null;
        }

        for (net.minecraft.class_3218 world : server.method_3738()) {
            for (PartyTroopEntity troop : world.method_18198(
                    net.minecraft.class_5575.method_31795(PartyTroopEntity.class),
                    entity -> entity.method_5805() && ownerUuid.equals(entity.getOwnerUuid()) && entity.getUnitId() == unitId
            )) {
                return troop;
            }
        }
        return null;
    }

    /**
     * Makes the live world agree with the profile when the player joins. Owned troops whose unit
     * id is not in the profile are discarded with their mounts. Extra entities for the same unit
     * id are collected and discarded after the scan. Bindings are then set from the surviving
     * troops or cleared. Any survivors are recalled into formation behind the player.
     */
    private static void reconcileDeployedTroopsOnJoin(net.minecraft.class_3222 player) {
        if (player == null || player.method_5682() == null) {
            return;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        java.util.Map<Integer, PlayerTroopProfile.TroopUnitInstance> profileUnits = new java.util.HashMap<>();
        for (PlayerTroopProfile.TroopUnitInstance unit : profile.units()) {
            profileUnits.put(unit.unitId(), unit);
        }

        java.util.Map<Integer, PartyTroopEntity> liveTroops = new java.util.HashMap<>();
        java.util.List<PartyTroopEntity> duplicates = new java.util.ArrayList<>();
        for (net.minecraft.class_3218 world : player.method_5682().method_3738()) {
            for (PartyTroopEntity troop : world.method_18198(
                    net.minecraft.class_5575.method_31795(PartyTroopEntity.class),
                    entity -> entity.method_5805() && player.method_5667().equals(entity.getOwnerUuid())
            )) {
                if (!profileUnits.containsKey(troop.getUnitId())) {
                    discardPartyTroopAndMount(troop);
                    continue;
                }

                // putIfAbsent keeps the first troop found for each unit id, in world iteration
                // order. Every later one is treated as a duplicate.
                PartyTroopEntity existing = liveTroops.putIfAbsent(troop.getUnitId(), troop);
                if (existing != null) {
                    duplicates.add(troop);
                }
            }
        }

        for (PartyTroopEntity duplicate : duplicates) {
            discardPartyTroopAndMount(duplicate);
        }

        for (PlayerTroopProfile.TroopUnitInstance unit : profile.units()) {
            PartyTroopEntity live = liveTroops.get(unit.unitId());
            if (live != null) {
                profile.bindDeployedEntity(unit.unitId(), live.method_5667());
            } else if (unit.deployedEntityUuid() != null) {
                profile.clearDeployedEntity(unit.unitId());
            }
        }

        if (liveTroops.isEmpty()) {
            return;
        }

        java.util.List<PartyUnitAssignment> assignments = createAssignments(profile.units()).stream()
                .filter(assignment -> liveTroops.containsKey(assignment.unit().unitId()))
                .toList();
        java.util.List<net.minecraft.class_2338> slots = calculateFormationSlots(
                player.method_51469(),
                player.method_19538(),
                player.method_36454(),
                assignments,
                profile.getFormationType(),
                true
        );

        for (int i = 0; i < assignments.size(); i++) {
            PartyTroopEntity troop = liveTroops.get(assignments.get(i).unit().unitId());
            if (troop == null) {
                continue;
            }

            // If the slot list is short, a position from findTroopSummonPos seeded by the unit id
            // is used, and that method always returns a position.
            net.minecraft.class_2338 slotPos = i < slots.size() ? slots.get(i) : findTroopSummonPos(player.method_51469(), player.method_24515(), troop.getUnitId());
            applyCommandToTroop(troop, CommanderActionType.RECALL, slotPos, profile.getFormationType());
            teleportPartyTroopToPos(troop, player, slotPos);
        }
    }

    /**
     * Discards every live troop the player owns, with its mount, then any remaining horse whose
     * method_6139 is the player, in every world. After that, all bindings are cleared. The units
     * stay in the profile, so the party can be summoned again on the next join.
     */
    private static void cleanupDeployedTroopsOnDisconnect(net.minecraft.class_3222 player) {
        if (player == null || player.method_5682() == null) {
            return;
        }

        PlayerTroopProfile profile = ((PlayerTroopHolder) player).got$getTroopProfile();
        java.util.UUID ownerUuid = player.method_5667();
        for (net.minecraft.class_3218 world : player.method_5682().method_3738()) {
            for (PartyTroopEntity troop : world.method_18198(
                    net.minecraft.class_5575.method_31795(PartyTroopEntity.class),
                    entity -> entity.method_5805() && ownerUuid.equals(entity.getOwnerUuid())
            )) {
                discardPartyTroopAndMount(troop);
            }

            for (PartyHorseEntity horse : world.method_18198(
                    net.minecraft.class_5575.method_31795(PartyHorseEntity.class),
                    entity -> entity.method_5805() && ownerUuid.equals(entity.method_6139())
            )) {
                horse.method_31472();
            }
        }

        for (PlayerTroopProfile.TroopUnitInstance unit : profile.units()) {
            if (unit.deployedEntityUuid() != null) {
                profile.clearDeployedEntity(unit.unitId());
            }
        }
    }

    /**
     * A troop whose method_5854 is a PartyHorseEntity has that horse disposed of first, so mounts
     * are not left behind without riders.
     */
    private static void discardPartyTroopAndMount(PartyTroopEntity troop) {
        if (troop == null) {
            return;
        }
        if (troop.method_5854() instanceof PartyHorseEntity horse) {
            horse.method_31472();
        }
        troop.method_31472();
    }

    /**
     * Tries 12 random points within MAX_SPAWN_RADIUS of bannerPos, shifted by seedOffset so nearby
     * units spread out. For example, seed 500 shifts X by 500 % 3 - 1 = 1 and Z by (166 % 3) - 1 =
     * 0. Each candidate takes its Y from the field_13203 heightmap. It is accepted when it and the
     * block above pass method_26215 and its fluid passes method_15769; otherwise the method falls
     * back to bannerPos.method_10084().
     */
    private static net.minecraft.class_2338 findSpawnPos(net.minecraft.class_3218 world, net.minecraft.class_2338 bannerPos, int seedOffset) {
        for (int attempt = 0; attempt < 12; attempt++) {
            int offsetX = world.field_9229.method_39332(-MAX_SPAWN_RADIUS, MAX_SPAWN_RADIUS) + (seedOffset % 3) - 1;
            int offsetZ = world.field_9229.method_39332(-MAX_SPAWN_RADIUS, MAX_SPAWN_RADIUS) + ((seedOffset / 3) % 3) - 1;
            int x = bannerPos.method_10263() + offsetX;
            int z = bannerPos.method_10260() + offsetZ;
            int y = world.method_8624(net.minecraft.class_2902.class_2903.field_13203, x, z);
            net.minecraft.class_2338 candidate = new net.minecraft.class_2338(x, y, z);
            if (world.method_8320(candidate).method_26215() && world.method_8320(candidate.method_10084()).method_26215() && world.method_8316(candidate).method_15769()) {
                return candidate;
            }
        }
        return bannerPos.method_10084();
    }

    /**
     * The player's block takes priority, and the default position is used only when activePos is
     * null.
     */
    private static net.minecraft.class_2338 resolveActiveHireablePointOfInterest(net.minecraft.class_2338 defaultPos, net.minecraft.class_2338 activePos) {
        if (activePos == null) {
            return defaultPos;
        }
        return activePos;
    }

    /**
     * Adds a PartyHorseEntity under a CAVALRY troop, giving it the owner's UUID and the troop's
     * unit id so it counts as a party mount, not an orphan. It applies mount equipment, and gives
     * a class_1802.field_8175 stack when method_6725 is false. Returns null, leaving the troop on
     * foot, when the horse cannot be created or added.
     */
    private static PartyHorseEntity attachCavalryMountIfNeeded(net.minecraft.class_3218 world, net.minecraft.class_3222 player, PartyTroopEntity troop, net.minecraft.class_2338 spawnPos) {
        DynamicTroopDefinition definition = troop.getTroopDefinition();
        if (definition == null || definition.unitType() != DynamicTroopUnitType.CAVALRY) {
            return null;
        }

        PartyHorseEntity horse = GotEntities.PARTY_HORSE.method_5883(world);
        if (horse == null) {
            return null;
        }

        horse.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, player.method_36454(), 0.0F);
        horse.method_6732(player.method_5667());
        horse.setUnitId(troop.getUnitId());
        horse.method_6766(true);
        DynamicTroopLoadoutApplier.applyMountEquipment(horse, definition);

        if (!horse.method_6725()) {
            horse.method_6576(new net.minecraft.class_1799(net.minecraft.class_1802.field_8175), net.minecraft.class_3419.field_15254);
        }

        if (!world.method_8649(horse)) {
            GotMod.LOGGER.warn("Failed to spawn party horse for unit {} owned by {} at {}", troop.getUnitId(), player.method_5477().getString(), spawnPos.method_23854());
            return null;
        }

        // The troop is moved onto the horse's exact position and rotation before method_5873, so
        // it mounts from where the horse actually ended up.
        troop.method_5808(horse.method_23317(), horse.method_23318(), horse.method_23321(), horse.method_36454(), horse.method_36455());
        troop.method_5873(horse, true);
        horse.method_24201(troop);
        return horse;
    }

    /**
     * Like the party mount, but with unit id -1 and no owner, which makes
     * cleanupOrphanedHireableMounts pick the horse up once it fails method_5782. The result of
     * method_8649 is not checked here.
     */
    private static PartyHorseEntity attachHireableCavalryMountIfNeeded(net.minecraft.class_3218 world, HireableUnitEntity troop, net.minecraft.class_2338 spawnPos) {
        DynamicTroopDefinition definition = troop.getTroopDefinition();
        if (definition == null || definition.unitType() != DynamicTroopUnitType.CAVALRY) {
            return null;
        }

        PartyHorseEntity horse = GotEntities.PARTY_HORSE.method_5883(world);
        if (horse == null) {
            return null;
        }

        horse.method_5808(spawnPos.method_10263() + 0.5D, spawnPos.method_10264(), spawnPos.method_10260() + 0.5D, troop.method_36454(), 0.0F);
        horse.setUnitId(-1);
        horse.method_6766(true);
        DynamicTroopLoadoutApplier.applyMountEquipment(horse, definition);

        if (!horse.method_6725()) {
            horse.method_6576(new net.minecraft.class_1799(net.minecraft.class_1802.field_8175), net.minecraft.class_3419.field_15254);
        }

        world.method_8649(horse);
        troop.method_5808(horse.method_23317(), horse.method_23318(), horse.method_23321(), horse.method_36454(), horse.method_36455());
        troop.method_5873(horse, true);
        horse.method_24201(troop);
        return horse;
    }

    /**
     * Sets a position-based command and clears any entity or gate target. This way, a new MOVE or
     * RECALL replaces an earlier charge. The command origin is the troop's block at the time of
     * the call.
     */
    private static void applyCommandToTroop(PartyTroopEntity entity, CommanderActionType commandType, net.minecraft.class_2338 targetPos, PartyFormationType formationType) {
        entity.setCommandType(commandType);
        entity.setCommandOrigin(entity.method_24515());
        entity.setCommandTarget(targetPos);
        entity.setFormationType(formationType);
        entity.setTargetEntityUuid(null);
        entity.setTargetGatePos(null);
    }

    private static void applyCommandToMarriageCompanion(
            trep.got.entity.AbstractKingdomNpcEntity entity,
            CommanderActionType commandType,
            net.minecraft.class_2338 targetPos,
            PartyFormationType formationType,
            float facingYaw
    ) {
        entity.setPartyCommandType(commandType);
        entity.setPartyCommandOrigin(entity.method_24515());
        entity.setPartyCommandTarget(targetPos);
        entity.setPartyFormationType(formationType);
        entity.setPartyTargetEntityUuid(null);
        entity.setPartyTargetGatePos(null);
        entity.setPartyCommandFacingYaw(facingYaw);
    }

    /**
     * Pairs each unit with its registry definition, skipping unknown troop ids. The pairs are
     * sorted by formation group and then by unit id. For example, archer 2, melee 5 and melee 3
     * become melee 3, melee 5, archer 2, which matches the order of the slots.
     */
    private static java.util.List<PartyUnitAssignment> createAssignments(java.util.List<PlayerTroopProfile.TroopUnitInstance> units) {
        java.util.ArrayList<PartyUnitAssignment> assignments = new java.util.ArrayList<>();
        for (PlayerTroopProfile.TroopUnitInstance unit : units) {
            DynamicTroopDefinition definition = DynamicTroopRegistry.get(unit.troopId());
            if (definition == null) {
                continue;
            }
            assignments.add(new PartyUnitAssignment(unit, definition));
        }
        assignments.sort(Comparator.comparingInt((PartyUnitAssignment assignment) -> formationGroupIndex(assignment.definition().unitType()))
                .thenComparingInt(assignment -> assignment.unit().unitId()));
        return assignments;
    }

    /**
     * Collects live deployed troops for the profile's units and sorts them by unit id. Callers
     * that need slots look up each troop's index through the assignment list, not through this
     * list's order.
     */
    private static java.util.List<PartyTroopEntity> getDeployedTroops(net.minecraft.server.MinecraftServer server, java.util.UUID ownerUuid, PlayerTroopProfile profile) {
        java.util.ArrayList<PartyTroopEntity> troops = new java.util.ArrayList<>();
        for (PlayerTroopProfile.TroopUnitInstance unit : profile.units()) {
            PartyTroopEntity deployed = findDeployedTroop(server, ownerUuid, unit);
            if (deployed != null) {
                troops.add(deployed);
            }
        }
        troops.sort(Comparator.comparingInt(PartyTroopEntity::getUnitId));
        return troops;
    }

    /**
     * Searches only the ICEANDFIRE world, across the whole-world box, for living marriage party
     * companions whose married player string equals ownerUuid. The result is sorted by method_5628
     * so companion slot indexes stay stable between calls.
     */
    public static java.util.List<trep.got.entity.AbstractKingdomNpcEntity> getMarriagePartyCompanions(net.minecraft.server.MinecraftServer server, java.util.UUID ownerUuid) {
        if (server == null || ownerUuid == null) {
            return java.util.List.of();
        }

        net.minecraft.class_3218 world = server.method_3847(GotDimensionKeys.ICEANDFIRE);
        if (world == null) {
            return java.util.List.of();
        }

        return world.method_8390(
                        trep.got.entity.AbstractKingdomNpcEntity.class,
                        PARTY_COMPANION_SCAN_BOX,
                        npc -> npc.method_5805()
                                && npc.isMarriagePartyCompanion()
                                && ownerUuid.toString().equals(npc.getMarriedPlayerUuid())
                ).stream()
                .sorted(Comparator.comparingInt(net.minecraft.class_1297::method_5628))
                .toList();
    }

    /**
     * Returns the position of the unit in the sorted assignments, or -1 when the unit has none.
     */
    private static int findAssignmentIndex(java.util.List<PartyUnitAssignment> assignments, int unitId) {
        for (int index = 0; index < assignments.size(); index++) {
            if (assignments.get(index).unit().unitId() == unitId) {
                return index;
            }
        }
        return -1;
    }

    private static java.util.List<net.minecraft.class_2338> calculateFormationSlots(net.minecraft.class_3218 world, net.minecraft.class_243 anchorCenter, float yaw, java.util.List<PartyUnitAssignment> assignments, PartyFormationType formationType, boolean behindAnchor) {
        return calculateFormationSlotsForUnitTypes(
                world,
                anchorCenter,
                yaw,
                assignments.stream().map(assignment -> assignment.definition().unitType()).toList(),
                formationType,
                behindAnchor
        );
    }

    /**
     * Places one slot per unit type, grouped into ranks. The facing comes from yaw, flattened onto
     * the ground, and falls back to +Z when its length is near zero. With behindAnchor, forward is
     * reversed and the base is moved three blocks along it. Ranks sit 6 blocks apart by group
     * index: melee at 0, archers at 6, cavalry at 12, even if a rank is empty. Results come out
     * grouped by type, whatever the input order.
     */
    public static java.util.List<net.minecraft.class_2338> calculateFormationSlotsForUnitTypes(
            net.minecraft.class_1937 world,
            net.minecraft.class_243 anchorCenter,
            float yaw,
            java.util.List<DynamicTroopUnitType> unitTypes,
            PartyFormationType formationType,
            boolean behindAnchor
    ) {
        java.util.ArrayList<net.minecraft.class_2338> results = new java.util.ArrayList<>();
        if (unitTypes.isEmpty()) {
            return results;
        }

        net.minecraft.class_243 facing = net.minecraft.class_243.method_1030(0.0F, yaw);
        net.minecraft.class_243 flatFacing = new net.minecraft.class_243(facing.field_1352, 0.0D, facing.field_1350).method_1029();
        if (flatFacing.method_1027() < 0.0001D) {
            flatFacing = new net.minecraft.class_243(0.0D, 0.0D, 1.0D);
        }

        net.minecraft.class_243 forward = behindAnchor ? flatFacing.method_1021(-1.0D) : flatFacing;
        // right is forward turned a quarter on the ground plane. For example, a forward of (0, 0,
        // 1) gives a right of (-1, 0, 0).
        net.minecraft.class_243 right = new net.minecraft.class_243(-forward.field_1350, 0.0D, forward.field_1352);
        net.minecraft.class_243 baseCenter = behindAnchor
                ? anchorCenter.method_1019(forward.method_1021(3.0D))
                : anchorCenter;

        // Melee in front, then archers, then cavalry, each group in its own rank.
        for (DynamicTroopUnitType unitType : java.util.List.of(DynamicTroopUnitType.MELEE, DynamicTroopUnitType.ARCHER, DynamicTroopUnitType.CAVALRY)) {
            java.util.List<DynamicTroopUnitType> group = unitTypes.stream()
                    .filter(value -> value == unitType)
                    .toList();
            if (group.isEmpty()) {
                continue;
            }

            int groupIndex = formationGroupIndex(unitType);
            net.minecraft.class_243 groupCenter = baseCenter.method_1019(forward.method_1021(groupIndex * 6));
            for (int index = 0; index < group.size(); index++) {
                net.minecraft.class_243 formationPos = switch (formationType) {
                    case LINE -> lineFormationPos(groupCenter, right, index, group.size());
                    case BOX -> boxFormationPos(groupCenter, forward, right, index, group.size());
                    case LOOSE -> looseFormationPos(groupCenter, forward, right, index, group.size());
                };
                net.minecraft.class_243 desired = formationPos;
                results.add(resolveFormationPos(world, desired));
            }
        }

        return results;
    }

    /**
     * Rebuilds the owner's formation from every live troop of theirs in this world, sorted like
     * createAssignments. Troops without a definition sort last but are typed as MELEE. It returns
     * the slot at this unit's index. If the unit is not found, has no slot, or the inputs are
     * invalid, it returns the anchor block from method_49638.
     */
    public static net.minecraft.class_2338 calculateTargetFormationSlot(
            net.minecraft.class_3218 world,
            java.util.UUID ownerUuid,
            int unitId,
            net.minecraft.class_243 anchorCenter,
            float yaw,
            PartyFormationType formationType
    ) {
        if (world == null || ownerUuid == null || unitId < 0) {
            return net.minecraft.class_2338.method_49638(anchorCenter);
        }

        java.util.List<PartyTroopEntity> deployedTroops = new java.util.ArrayList<>(world.method_18198(
                net.minecraft.class_5575.method_31795(PartyTroopEntity.class),
                entity -> entity.method_5805() && ownerUuid.equals(entity.getOwnerUuid())
        ));
        if (deployedTroops.isEmpty()) {
            return net.minecraft.class_2338.method_49638(anchorCenter);
        }

        deployedTroops.sort(Comparator.comparingInt((PartyTroopEntity troop) -> troop.getTroopDefinition() == null
                        ? Integer.MAX_VALUE
                        : formationGroupIndex(troop.getTroopDefinition().unitType()))
                .thenComparingInt(PartyTroopEntity::getUnitId));

        java.util.List<DynamicTroopUnitType> unitTypes = deployedTroops.stream()
                .map(troop -> troop.getTroopDefinition() == null ? DynamicTroopUnitType.MELEE : troop.getTroopDefinition().unitType())
                .toList();
        java.util.List<net.minecraft.class_2338> slots = calculateFormationSlotsForUnitTypes(
                world,
                anchorCenter,
                yaw,
                unitTypes,
                formationType,
                true
        );

        for (int index = 0; index < deployedTroops.size(); index++) {
            if (deployedTroops.get(index).getUnitId() == unitId) {
                return index < slots.size() ? slots.get(index) : net.minecraft.class_2338.method_49638(anchorCenter);
            }
        }
        return net.minecraft.class_2338.method_49638(anchorCenter);
    }

    /**
     * Validates the inputs, then defers to MarriageCompanionFormationCache. A null world, owner or
     * companion gives the anchor block.
     */
    public static net.minecraft.class_2338 calculateMarriageCompanionFormationSlot(
            net.minecraft.class_3218 world,
            java.util.UUID ownerUuid,
            trep.got.entity.AbstractKingdomNpcEntity companion,
            net.minecraft.class_243 anchorCenter,
            float yaw,
            PartyFormationType formationType
    ) {
        if (world == null || ownerUuid == null || companion == null) {
            return net.minecraft.class_2338.method_49638(anchorCenter);
        }

        return trep.got.troop.MarriageCompanionFormationCache.getSlot(
                world,
                ownerUuid,
                companion,
                anchorCenter,
                yaw,
                formationType
        );
    }

    /**
     * Forwards a companion's change in owner or party flag to the cache, so cached slots reflect
     * the current membership.
     */
    public static void onMarriageCompanionMembershipChanged(
            trep.got.entity.AbstractKingdomNpcEntity companion,
            String previousOwnerUuid,
            boolean previousPartyCompanion,
            String currentOwnerUuid,
            boolean currentPartyCompanion
    ) {
        trep.got.troop.MarriageCompanionFormationCache.onMembershipChanged(
                companion,
                previousOwnerUuid,
                previousPartyCompanion,
                currentOwnerUuid,
                currentPartyCompanion
        );
    }

    /**
     * Spaces units one block apart along right, centered on the rank. For example, 4 units get
     * offsets of -1.5, -0.5, 0.5 and 1.5.
     */
    private static net.minecraft.class_243 lineFormationPos(net.minecraft.class_243 center, net.minecraft.class_243 right, int index, int total) {
        double offset = index - ((total - 1) / 2.0D);
        return center.method_1019(right.method_1021(offset));
    }

    /**
     * Lays units out in rows of method_15384 applied to the square root of the total, with each
     * row one block further back. For example, 9 units give 3 columns, and index 4 lands in row 1,
     * column 1: offset 0, one block behind the center.
     */
    private static net.minecraft.class_243 boxFormationPos(net.minecraft.class_243 center, net.minecraft.class_243 forward, net.minecraft.class_243 right, int index, int total) {
        int columns = Math.max(1, net.minecraft.class_3532.method_15384(Math.sqrt(total)));
        int row = index / columns;
        int column = index % columns;
        double xOffset = column - ((columns - 1) / 2.0D);
        return center.method_1019(right.method_1021(xOffset)).method_1019(forward.method_1021(-row));
    }

    /**
     * Spreads units evenly around a circle with radii cycling through 1.5, 2.5 and 3.5. For
     * example, with 4 units, index 1 sits at angle π/2, 2.5 blocks forward. A single unit stays at
     * the center.
     */
    private static net.minecraft.class_243 looseFormationPos(net.minecraft.class_243 center, net.minecraft.class_243 forward, net.minecraft.class_243 right, int index, int total) {
        if (total <= 1) {
            return center;
        }
        double angle = (Math.PI * 2.0D * index) / total;
        double radius = 1.5D + (index % 3);
        return center
                .method_1019(right.method_1021(Math.cos(angle) * radius))
                .method_1019(forward.method_1021(Math.sin(angle) * radius));
    }

    /**
     * Checks the 3 by 3 columns around the floored desired point. In each it finds ground within
     * two blocks of the desired Y, and keeps the candidate that passes isSafeSummonPos with the
     * smallest method_40081 distance to the exact point. If none pass, it returns the floored
     * point unchanged.
     */
    private static net.minecraft.class_2338 resolveFormationPos(net.minecraft.class_1937 world, net.minecraft.class_243 desired) {
        int baseX = net.minecraft.class_3532.method_15357(desired.field_1352);
        int baseZ = net.minecraft.class_3532.method_15357(desired.field_1350);
        int baseY = net.minecraft.class_3532.method_15357(desired.field_1351);
        net.minecraft.class_2338 bestPos = null;
        double bestDistance = Double.MAX_VALUE;

        // Pick the closest safe standing spot in the surrounding 3x3 columns.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int x = baseX + dx;
                int z = baseZ + dz;
                int y = findNearbyGroundY(world, baseY, x, z);
                net.minecraft.class_2338 pos = new net.minecraft.class_2338(x, y, z);
                if (!isSafeSummonPos(world, pos)) {
                    continue;
                }
                double distance = pos.method_40081(desired.field_1352, desired.field_1351, desired.field_1350);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestPos = pos;
                }
            }
        }

        return bestPos != null ? bestPos : new net.minecraft.class_2338(baseX, baseY, baseZ);
    }

    @org.jetbrains.annotations.Nullable
    private static net.minecraft.class_2338 resolveSafeTroopSummonPos(net.minecraft.class_3218 world, net.minecraft.class_2338 requestedPos, net.minecraft.class_2338 fallbackOrigin, int seed) {
        if (isSafeSummonPos(world, requestedPos)) {
            return requestedPos;
        }
        return findSafeTroopSummonPos(world, fallbackOrigin, seed);
    }

    /**
     * Sets both the rank order in formations and the sort order of assignments, so the two stay in
     * step.
     */
    public static int formationGroupIndex(DynamicTroopUnitType unitType) {
        return switch (unitType) {
            case MELEE -> 0;
            case ARCHER -> 1;
            case CAVALRY -> 2;
        };
    }

    /**
     * Points four blocks opposite the player's facing from their exact position, adjusted by
     * resolveFormationPos to a nearby standing block.
     */
    private static net.minecraft.class_2338 findRecallAnchor(net.minecraft.class_3218 world, net.minecraft.class_3222 player) {
        net.minecraft.class_243 facing = net.minecraft.class_243.method_1030(0.0F, player.method_36454());
        net.minecraft.class_243 behind = player.method_19538().method_1020(facing.method_1029().method_1021(4.0D));
        return resolveFormationPos(world, behind);
    }

    private static net.minecraft.class_2338 findFormationAnchor(java.util.List<PartyTroopEntity> deployedTroops) {
        if (deployedTroops.isEmpty()) {
            return null;
        }

        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        for (PartyTroopEntity troop : deployedTroops) {
            x += troop.method_23317();
            y += troop.method_23318();
            z += troop.method_23321();
        }

        int count = deployedTroops.size();
        return net.minecraft.class_2338.method_49637(x / count, y / count, z / count);
    }

    /**
     * Scans downward from the lower of the column's field_13203 heightmap and originY + 2, to the
     * higher of the world bottom + 1 and originY - 2. It returns the first Y that passes
     * isSafeSummonPos. For example, an origin of 64 under a heightmap of 70 scans 66 down to 62.
     * If nothing is found, it returns originY.
     */
    private static int findNearbyGroundY(net.minecraft.class_1937 world, int originY, int x, int z) {
        int minY = Math.max(world.method_31607() + 1, originY - 2);
        int maxY = Math.min(world.method_8624(net.minecraft.class_2902.class_2903.field_13203, x, z), originY + 2);
        for (int y = maxY; y >= minY; y--) {
            net.minecraft.class_2338 pos = new net.minecraft.class_2338(x, y, z);
            if (isSafeSummonPos(world, pos)) {
                return y;
            }
        }
        return originY;
    }

    /**
     * Requires the block below to pass method_51366 with a fluid passing method_15769, and the
     * feet and head blocks to pass method_26215. The block below must also not be one of the three
     * excluded class_2246 blocks.
     */
    private static boolean isSafeSummonPos(net.minecraft.class_1937 world, net.minecraft.class_2338 feetPos) {
        net.minecraft.class_2338 belowPos = feetPos.method_10074();
        net.minecraft.class_2338 headPos = feetPos.method_10084();
        net.minecraft.class_2680 belowState = world.method_8320(belowPos);
        net.minecraft.class_2680 feetState = world.method_8320(feetPos);
        net.minecraft.class_2680 headState = world.method_8320(headPos);

        if (!(belowState.method_51366() && world.method_8316(belowPos).method_15769())) {
            return false;
        }
        if (!(feetState.method_26215() && headState.method_26215())) {
            return false;
        }
        return !(belowState.method_27852(net.minecraft.class_2246.field_10092)
                || belowState.method_27852(net.minecraft.class_2246.field_17350)
                || belowState.method_27852(net.minecraft.class_2246.field_23860));
    }

    private static boolean playerHasItemCount(net.minecraft.class_3222 player, net.minecraft.class_1792 item, int amount) {
        return InventoryItemHelper.hasItemCount(player, item, amount);
    }

    private static void removeItems(net.minecraft.class_3222 player, net.minecraft.class_1792 item, int amount) {
        InventoryItemHelper.removeItems(player, item, amount);
    }

    /**
     * Pairs a profile unit with its resolved definition so that sorting and slot typing do not
     * look it up again.
     */
    private record PartyUnitAssignment(PlayerTroopProfile.TroopUnitInstance unit, DynamicTroopDefinition definition) {
    }

    /**
     * The hostile owner, the entity that struck directly (which may be null), and the tick at
     * which the conflict lapses.
     */
    private record PlayerConflict(java.util.UUID hostileOwnerUuid, java.util.UUID directTargetUuid, long expiresAtTick) {
    }
}
