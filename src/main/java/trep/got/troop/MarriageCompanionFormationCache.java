/*
 * Gives each marriage party companion a formation slot placed after its owner's deployed troops,
 * so troops and companions share one formation. Caches are kept per server and per world, and hold
 * one snapshot that is built lazily by getSlot and grouped by owner UUID. Only getSlot creates
 * caches; entity load, unload and death events and onMembershipChanged patch an existing snapshot
 * in place during the same server tick and do nothing otherwise. The end of each world tick drops
 * that world's cache, and server stop drops the whole server entry. initialize() must run for
 * these events to be registered.
 */
package trep.got.troop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5575;
import net.minecraft.server.MinecraftServer;

import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.entity.PartyTroopEntity;

final class MarriageCompanionFormationCache {
	private static final Map<MinecraftServer, Map<class_3218, WorldCache>> CACHES_BY_SERVER = new IdentityHashMap<>();
	/**
	 * Troops without a definition sort last via Integer.MAX_VALUE, and ties within a formation
	 * group are broken by unit id so slot order is stable between rebuilds.
	 */
	private static final Comparator<PartyTroopEntity> TROOP_ORDER = Comparator
			.comparingInt((PartyTroopEntity troop) -> troop.getTroopDefinition() == null
					? Integer.MAX_VALUE
					: GotTroops.formationGroupIndex(troop.getTroopDefinition().unitType()))
			.thenComparingInt(PartyTroopEntity::getUnitId);
	private static boolean initialized;

	private MarriageCompanionFormationCache() {
	}

	static void initialize() {
		// Registering the listeners twice would apply every update twice, so later calls return at
		// once.
		if (initialized) {
			return;
		}
		initialized = true;
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> updateForEntity(entity, world, true));
		ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> updateForEntity(entity, world, false));
		// A death is handled like an unload, so the dead entity leaves its owner's slots at once.
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			class_1937 entityWorld = entity.method_37908();
			if (entityWorld instanceof class_3218 world) {
				updateForEntity(entity, world, false);
			}
		});
		// Clearing at the end of every world tick means a snapshot never lives past one tick of
		// its world.
		ServerTickEvents.END_WORLD_TICK.register(MarriageCompanionFormationCache::clearWorld);
		ServerLifecycleEvents.SERVER_STOPPED.register(MarriageCompanionFormationCache::clearServer);
	}

	static class_2338 getSlot(
			class_3218 world,
			UUID ownerUuid,
			AbstractKingdomNpcEntity companion,
			class_243 anchorCenter,
			float yaw,
			PartyFormationType formationType
	) {
		// The block position of the anchor is returned whenever no slot can be given.
		class_2338 fallback = class_2338.method_49638(anchorCenter);
		if (!isLiveCompanion(world, ownerUuid, companion)) {
			return fallback;
		}
		long serverTick = world.method_8503().method_3780();
		WorldSnapshot worldSnapshot = getWorldCache(world).getOrBuild(world, serverTick);
		OwnerSnapshot ownerSnapshot = worldSnapshot.owner(ownerUuid);
		Integer companionIndex = ownerSnapshot.companionIndexes.get(companion);
		// A companion that qualifies but is missing from the snapshot (for example, it joined
		// after the snapshot was built) is added here, which re-sorts companions and drops cached
		// slot lists.
		if (companionIndex == null) {
			ownerSnapshot.includeCompanion(companion);
			companionIndex = ownerSnapshot.companionIndexes.get(companion);
			if (companionIndex == null) {
				return fallback;
			}
		}
		// Slot lists are cached per exact anchor, yaw and formation, and stay valid until the
		// owner's membership is rebuilt.
		FormationKey key = FormationKey.of(anchorCenter, yaw, formationType);
		List<class_2338> slots = ownerSnapshot.slotsByFormation.computeIfAbsent(key,
				ignored -> GotTroops.calculateFormationSlotsForUnitTypes(
						world, anchorCenter, yaw, ownerSnapshot.unitTypes, formationType, true));
		// Troops fill the first slots and companions follow in entity-id order; with 3 troops, the
		// companion at index 1 gets slot 4 (0-based), and it falls back if fewer slots were
		// calculated.
		int slotIndex = ownerSnapshot.deployedTroopCount + companionIndex;
		return slotIndex < slots.size() ? slots.get(slotIndex) : fallback;
	}

	static void onMembershipChanged(
			AbstractKingdomNpcEntity companion,
			String previousOwnerUuid,
			boolean previousPartyCompanion,
			String currentOwnerUuid,
			boolean currentPartyCompanion
	) {
		class_1937 entityWorld = companion.method_37908();
		// Only server worlds have caches, so companions in any other world are ignored.
		if (!(entityWorld instanceof class_3218 world)) {
			return;
		}
		Map<class_3218, WorldCache> byWorld = CACHES_BY_SERVER.get(world.method_8503());
		if (byWorld == null) {
			return;
		}
		WorldCache worldCache = byWorld.get(world);
		if (worldCache != null) {
			// The companion counts as loaded only if the world's lookup by its method_5628 yields
			// this same instance.
			worldCache.updateMembership(
					companion,
					previousOwnerUuid,
					previousPartyCompanion,
					currentOwnerUuid,
					currentPartyCompanion,
					world.method_8469(companion.method_5628()) == companion,
					world.method_8503().method_3780());
		}
	}

	private static WorldSnapshot buildWorldSnapshot(class_3218 world) {
		Map<UUID, List<PartyTroopEntity>> troopsByOwner = new HashMap<>();
		// Only entities accepted by method_5805 and having a non-null owner UUID are grouped.
		for (PartyTroopEntity troop : world.method_18198(
				class_5575.method_31795(PartyTroopEntity.class),
				class_1297::method_5805)) {
			UUID ownerUuid = troop.getOwnerUuid();
			if (ownerUuid != null) {
				troopsByOwner.computeIfAbsent(ownerUuid, ignored -> new ArrayList<>()).add(troop);
			}
		}

		Map<UUID, List<AbstractKingdomNpcEntity>> companionsByOwner = new HashMap<>();
		for (AbstractKingdomNpcEntity companion : world.method_18198(
				class_5575.method_31795(AbstractKingdomNpcEntity.class),
				entity -> entity.method_5805() && entity.isMarriagePartyCompanion())) {
			// Companions whose stored owner string is blank or not a valid UUID get no slot group.
			UUID ownerUuid = parseUuid(companion.getMarriedPlayerUuid());
			if (ownerUuid != null) {
				companionsByOwner.computeIfAbsent(ownerUuid, ignored -> new ArrayList<>()).add(companion);
			}
		}

		// The owner set is the union of both groups, so an owner with only companions or only
		// troops still gets a snapshot.
		Set<UUID> owners = new HashSet<>(troopsByOwner.keySet());
		owners.addAll(companionsByOwner.keySet());
		Map<UUID, OwnerSnapshot> snapshotsByOwner = new HashMap<>();
		for (UUID ownerUuid : owners) {
			snapshotsByOwner.put(ownerUuid,
					new OwnerSnapshot(
							troopsByOwner.getOrDefault(ownerUuid, List.of()),
							companionsByOwner.getOrDefault(ownerUuid, List.of())));
		}
		return new WorldSnapshot(snapshotsByOwner);
	}

	private static boolean isLiveCompanion(class_3218 world, UUID ownerUuid, AbstractKingdomNpcEntity companion) {
		// The stored married-player string must equal ownerUuid.toString() exactly, and the
		// companion must be in this world and accepted by method_5805 but not by method_31481.
		return companion.method_37908() == world
				&& companion.method_5805()
				&& !companion.method_31481()
				&& companion.isMarriagePartyCompanion()
				&& ownerUuid.toString().equals(companion.getMarriedPlayerUuid());
	}

	private static WorldCache getWorldCache(class_3218 world) {
		// Both maps use identity keys, so caches are kept apart per server and per world instance.
		Map<class_3218, WorldCache> byWorld = CACHES_BY_SERVER.computeIfAbsent(
				world.method_8503(), ignored -> new IdentityHashMap<>());
		return byWorld.computeIfAbsent(world, ignored -> new WorldCache());
	}

	private static void updateForEntity(class_1297 entity, class_3218 world, boolean loaded) {
		// Only troops and kingdom NPCs can change a snapshot, so other entities return early.
		if (!(entity instanceof PartyTroopEntity) && !(entity instanceof AbstractKingdomNpcEntity)) {
			return;
		}
		Map<class_3218, WorldCache> byWorld = CACHES_BY_SERVER.get(world.method_8503());
		// With no cache for this server or world, there is nothing to patch; the next getSlot
		// builds a fresh snapshot.
		if (byWorld == null) {
			return;
		}

		WorldCache worldCache = byWorld.get(world);
		if (worldCache != null) {
			worldCache.updateEntity(entity, loaded, world.method_8503().method_3780());
		}
	}

	private static UUID parseUuid(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}
		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static void clearWorld(class_3218 world) {
		MinecraftServer server = world.method_8503();
		Map<class_3218, WorldCache> byWorld = CACHES_BY_SERVER.get(server);
		if (byWorld == null) {
			return;
		}
		byWorld.remove(world);
		// An empty world map is removed too, so server entries do not remain with nothing in them.
		if (byWorld.isEmpty()) {
			CACHES_BY_SERVER.remove(server);
		}
	}

	private static void clearServer(MinecraftServer server) {
		CACHES_BY_SERVER.remove(server);
	}

	/**
	 * Coordinates and yaw are stored as raw bits so equals and hashCode match only identical
	 * values; 0.0 and -0.0 count as different keys.
	 */
	private record FormationKey(long x, long y, long z, int yaw, PartyFormationType formationType) {
		private static FormationKey of(class_243 anchorCenter, float yaw, PartyFormationType formationType) {
			return new FormationKey(
					Double.doubleToLongBits(anchorCenter.field_1352),
					Double.doubleToLongBits(anchorCenter.field_1351),
					Double.doubleToLongBits(anchorCenter.field_1350),
					Float.floatToIntBits(yaw),
					formationType);
		}
	}

	private static final class WorldCache {
		private WorldSnapshot snapshot;
		/**
		 * Long.MIN_VALUE marks "no tick", so the first getOrBuild always rebuilds.
		 */
		private long currentTick = Long.MIN_VALUE;

		private WorldSnapshot getOrBuild(class_3218 world, long serverTick) {
			if (currentTick != serverTick) {
				// Rebuilding once per server tick bounds each lookup pass while avoiding stale entries.
				clear();
				currentTick = serverTick;
			}
			if (snapshot == null) {
				snapshot = buildWorldSnapshot(world);
			}
			return snapshot;
		}

		private void updateEntity(class_1297 entity, boolean loaded, long serverTick) {
			// An event from another tick clears the snapshot instead of patching one built in an
			// earlier tick; getOrBuild rebuilds it on the next lookup.
			if (currentTick != serverTick) {
				clear();
				return;
			}
			if (snapshot != null) {
				snapshot.updateEntity(entity, loaded);
			}
		}

		private void updateMembership(
				AbstractKingdomNpcEntity companion,
				String previousOwnerUuid,
				boolean previousPartyCompanion,
				String currentOwnerUuid,
				boolean currentPartyCompanion,
				boolean loaded,
				long serverTick
		) {
			if (currentTick != serverTick) {
				clear();
				return;
			}
			if (snapshot != null) {
				snapshot.updateMembership(
						companion, previousOwnerUuid, previousPartyCompanion,
						currentOwnerUuid, currentPartyCompanion, loaded);
			}
		}

		private void clear() {
			snapshot = null;
			currentTick = Long.MIN_VALUE;
		}
	}

	private static final class WorldSnapshot {
		private final Map<UUID, OwnerSnapshot> snapshotsByOwner;

		private WorldSnapshot(Map<UUID, OwnerSnapshot> snapshotsByOwner) {
			this.snapshotsByOwner = snapshotsByOwner;
		}

		private OwnerSnapshot owner(UUID ownerUuid) {
			// An unknown owner gets an empty snapshot that is stored in the map, so companions and
			// troops can be added to it later.
			return snapshotsByOwner.computeIfAbsent(
					ownerUuid, ignored -> new OwnerSnapshot(List.of(), List.of()));
		}

		private void updateEntity(class_1297 entity, boolean loaded) {
			// The entity is first removed from the first owner found holding it, so a reloaded or
			// re-owned entity is not counted twice.
			for (OwnerSnapshot snapshot : snapshotsByOwner.values()) {
				if (snapshot.removeEntity(entity)) {
					break;
				}
			}
			// After removal, unloaded entities, entities not accepted by method_5805, and entities
			// accepted by method_31481 are not added back.
			if (!loaded || !entity.method_5805() || entity.method_31481()) {
				return;
			}
			if (entity instanceof PartyTroopEntity troop) {
				UUID ownerUuid = troop.getOwnerUuid();
				if (ownerUuid != null) {
					owner(ownerUuid).includeTroop(troop);
				}
			} else if (entity instanceof AbstractKingdomNpcEntity companion && companion.isMarriagePartyCompanion()) {
				UUID ownerUuid = parseUuid(companion.getMarriedPlayerUuid());
				if (ownerUuid != null) {
					owner(ownerUuid).includeCompanion(companion);
				}
			}
		}

		private void updateMembership(
				AbstractKingdomNpcEntity companion,
				String previousOwnerUuid,
				boolean previousPartyCompanion,
				String currentOwnerUuid,
				boolean currentPartyCompanion,
				boolean loaded
		) {
			// The companion leaves its previous owner only if it was a party companion and that
			// owner has a snapshot; a new owner is not created for the removal.
			if (previousPartyCompanion) {
				UUID ownerUuid = parseUuid(previousOwnerUuid);
				OwnerSnapshot previousOwner = ownerUuid == null ? null : snapshotsByOwner.get(ownerUuid);
				if (previousOwner != null) {
					previousOwner.removeEntity(companion);
				}
			}
			// The companion is added to the new owner only when it is still a party companion,
			// loaded, accepted by method_5805 and not by method_31481.
			if (currentPartyCompanion && loaded && companion.method_5805() && !companion.method_31481()) {
				UUID ownerUuid = parseUuid(currentOwnerUuid);
				if (ownerUuid != null) {
					owner(ownerUuid).includeCompanion(companion);
				}
			}
		}
	}

	private static final class OwnerSnapshot {
		/**
		 * Equals deployedTroops.size() after each rebuild; getSlot uses it as the first companion
		 * slot.
		 */
		private int deployedTroopCount;
		private final ArrayList<PartyTroopEntity> deployedTroops;
		private final ArrayList<DynamicTroopUnitType> unitTypes = new ArrayList<>();
		private final ArrayList<AbstractKingdomNpcEntity> companions;
		/**
		 * Keyed by identity and refilled on every rebuild, it always mirrors the companions list
		 * positions.
		 */
		private final IdentityHashMap<AbstractKingdomNpcEntity, Integer> companionIndexes = new IdentityHashMap<>();
		private final Map<FormationKey, List<class_2338>> slotsByFormation = new HashMap<>();

		private OwnerSnapshot(List<PartyTroopEntity> deployedTroops, List<AbstractKingdomNpcEntity> companions) {
			this.deployedTroops = new ArrayList<>(deployedTroops);
			this.companions = new ArrayList<>(companions);
			rebuildMembership();
		}

		private void includeTroop(PartyTroopEntity troop) {
			if (containsIdentity(deployedTroops, troop)) {
				return;
			}
			deployedTroops.add(troop);
			rebuildMembership();
		}

		private void includeCompanion(AbstractKingdomNpcEntity companion) {
			// companionIndexes mirrors the companions list, so it serves as the identity check for
			// duplicates.
			if (companionIndexes.containsKey(companion)) {
				return;
			}
			companions.add(companion);
			rebuildMembership();
		}

		private boolean removeEntity(class_1297 entity) {
			// Both type checks run, and matching is by reference, not equals().
			boolean changed = entity instanceof PartyTroopEntity troop && removeIdentity(deployedTroops, troop);
			changed |= entity instanceof AbstractKingdomNpcEntity companion
					&& removeIdentity(companions, companion);
			if (changed) {
				rebuildMembership();
			}
			return changed;
		}

		private void rebuildMembership() {
			// Troops come first in TROOP_ORDER, then one MELEE type per companion, so unitTypes
			// lines up with slot indexes; for example 2 troops and 1 companion give [t0, t1,
			// MELEE] and that companion uses slot 2.
			deployedTroops.sort(TROOP_ORDER);
			companions.sort(Comparator.comparingInt(class_1297::method_5628));
			deployedTroopCount = deployedTroops.size();
			unitTypes.clear();
			for (PartyTroopEntity troop : deployedTroops) {
				// A troop with no definition takes a MELEE slot, so the unit type list keeps one
				// entry per troop.
				unitTypes.add(troop.getTroopDefinition() == null
						? DynamicTroopUnitType.MELEE
						: troop.getTroopDefinition().unitType());
			}
			companionIndexes.clear();
			for (int index = 0; index < companions.size(); index++) {
				unitTypes.add(DynamicTroopUnitType.MELEE);
				companionIndexes.put(companions.get(index), index);
			}
			// Cached slot lists were computed from the old unit types, so they are all dropped.
			slotsByFormation.clear();
		}

		private static <T> boolean containsIdentity(List<T> values, T target) {
			for (T value : values) {
				if (value == target) {
					return true;
				}
			}
			return false;
		}

		private static <T> boolean removeIdentity(List<T> values, T target) {
			return values.removeIf(value -> value == target);
		}
	}
}
