/*
 * Keeps per-world kingdom diplomacy state: a directional relation matrix, active wars, pending war
 * declarations, several cooldown tables and war-day bookkeeping counters. get fetches the instance
 * from the world using TYPE and STATE_ID, then calls ensureInitialized, which seeds the matrix
 * from KingdomRelationPresetRegistry once per world. Every mutator that changes a map or counter
 * calls method_80 afterwards, and the getters return copies, immutable records or scalars, so
 * outside code changes state only through the setters. Wars and diplomacy cooldowns use an
 * order-independent pair key, while pending declarations and declaration cooldowns are keyed by
 * attacker and then defender. method_75 writes each table under its own key, and fromNbt rebuilds
 * them, re-applying the relation clamp and dropping entries with blank ids.
 */
package trep.got.relations;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class KingdomRelationsWorldState extends class_18 {
	public static final String STATE_ID = "gotmod.kingdom_relations";

	/**
	 * Bundles the no-argument constructor, used for a fresh state, with fromNbt, used for a saved
	 * one; get hands it to method_17924 along with STATE_ID.
	 */
	private static final class_18.class_8645<KingdomRelationsWorldState> TYPE =
			new class_18.class_8645<>(KingdomRelationsWorldState::new, KingdomRelationsWorldState::fromNbt, class_4284.field_45077);

	/**
	 * Directional matrix: relations.get(A).get(B) is how A regards B and is independent of B's own
	 * row. Values pass through KingdomRelationsService.clamp, and self-entries are forced to 100.
	 */
	private final Map<String, Map<String, Integer>> relations = new LinkedHashMap<>();
	/**
	 * Keyed by warKey, so there is at most one war per unordered pair; adding B against A replaces
	 * an existing A against B entry.
	 */
	private final Map<String, ActiveWar> activeWars = new LinkedHashMap<>();
	/**
	 * Keyed by pendingWarKey, so a declaration by A on B and one by B on A are separate entries
	 * that can coexist.
	 */
	private final Map<String, PendingWarDeclaration> pendingWarDeclarations = new LinkedHashMap<>();
	/**
	 * Attacker row, then defender column, holding the day from which that attacker may declare on
	 * that defender again; a pair that is absent reads as 0.
	 */
	private final Map<String, Map<String, Long>> declarationCooldownDays = new LinkedHashMap<>();
	/**
	 * Uses the same unordered key as activeWars; the setter only ever stores positive tick values
	 * here.
	 */
	private final Map<String, Long> diplomacyCooldownEndsAtTickByPair = new LinkedHashMap<>();
	/**
	 * Earliest declaration day for each kingdom; ensureInitialized seeds it with 0 for every
	 * preset kingdom.
	 */
	private final Map<String, Long> nextDeclarationDayByKingdom = new LinkedHashMap<>();
	/**
	 * Saved and reloaded, so the preset seeding in ensureInitialized happens once per world rather
	 * than on every get.
	 */
	private boolean initialized;
	/**
	 * Both start at -1, meaning no value has been recorded yet; the time-of-day setter never
	 * stores anything below -1, while the refresh-day setter stores its argument unchanged.
	 */
	private long lastWarRefreshDay = -1L;
	private long lastObservedWarTimeOfDay = -1L;
	/**
	 * Raised by queueManualWarDay and lowered by consumeQueuedManualWarDays, which never takes it
	 * below 0.
	 */
	private long queuedManualWarDays;

	public static KingdomRelationsWorldState get(class_3218 world) {
		KingdomRelationsWorldState state = world.method_17983().method_17924(TYPE, STATE_ID);
		// Runs on every call but returns straight away once the initialized flag is set.
		state.ensureInitialized();
		return state;
	}

	/**
	 * Lists only kingdoms that own a row in the matrix; an id that appears only as a column target
	 * is not included.
	 */
	public Set<String> getKingdomIds() {
		return Set.copyOf(relations.keySet());
	}

	public int getRelation(String fromKingdomId, String toKingdomId) {
		if (fromKingdomId == null || toKingdomId == null) {
			return 0;
		}
		// A self-relation reports 100 even without a stored entry, while unknown pairs and null
		// ids read as 0.
		if (fromKingdomId.equals(toKingdomId)) {
			return 100;
		}
		return relations.getOrDefault(fromKingdomId, Map.of()).getOrDefault(toKingdomId, 0);
	}

	public void setRelation(String fromKingdomId, String toKingdomId, int relation) {
		// Null or blank ids are ignored silently. Only the from-to cell changes, so a mutual
		// change needs two calls; for example, setRelation(A, A, -50) still stores 100.
		if (fromKingdomId == null || fromKingdomId.isBlank() || toKingdomId == null || toKingdomId.isBlank()) {
			return;
		}
		relations.computeIfAbsent(fromKingdomId, ignored -> new LinkedHashMap<>())
				.put(toKingdomId, fromKingdomId.equals(toKingdomId) ? 100 : KingdomRelationsService.clamp(relation));
		method_80();
	}

	public Map<String, Map<String, Integer>> asMap() {
		// The rows and the outer map are copied with Map.copyOf, so the result is unmodifiable and
		// does not keep the insertion order of the backing LinkedHashMaps.
		Map<String, Map<String, Integer>> copy = new LinkedHashMap<>();
		for (Map.Entry<String, Map<String, Integer>> entry : relations.entrySet()) {
			copy.put(entry.getKey(), Map.copyOf(entry.getValue()));
		}
		return Map.copyOf(copy);
	}

	public List<ActiveWar> getActiveWars() {
		return List.copyOf(activeWars.values());
	}

	public boolean isAtWar(String firstKingdomId, String secondKingdomId) {
		if (firstKingdomId == null || secondKingdomId == null || firstKingdomId.isBlank() || secondKingdomId.isBlank()) {
			return false;
		}
		if (firstKingdomId.equals(secondKingdomId)) {
			return false;
		}
		// The order of the arguments does not matter, because warKey sorts the pair.
		return activeWars.containsKey(warKey(firstKingdomId, secondKingdomId));
	}

	public int activeWarCount(String kingdomId) {
		if (kingdomId == null || kingdomId.isBlank()) {
			return 0;
		}
		int count = 0;
		// Linear scan that counts wars in which the kingdom is attacker or defender; since warKey
		// allows one entry per pair, each opponent counts once.
		for (ActiveWar war : activeWars.values()) {
			if (kingdomId.equals(war.attackerKingdomId()) || kingdomId.equals(war.defenderKingdomId())) {
				count++;
			}
		}
		return count;
	}

	public List<PendingWarDeclaration> getPendingWarDeclarations() {
		return List.copyOf(pendingWarDeclarations.values());
	}

	public boolean hasPendingWarDeclaration(String attackerKingdomId, String defenderKingdomId) {
		if (attackerKingdomId == null || attackerKingdomId.isBlank() || defenderKingdomId == null || defenderKingdomId.isBlank()) {
			return false;
		}
		// Directional: a call with (A, B) does not see a declaration made by B against A.
		return pendingWarDeclarations.containsKey(pendingWarKey(attackerKingdomId, defenderKingdomId));
	}

	public boolean hasPendingWarDeclarationForAttacker(String attackerKingdomId) {
		if (attackerKingdomId == null || attackerKingdomId.isBlank()) {
			return false;
		}
		// Linear scan over all pending declarations that returns true on the first one made by
		// this kingdom.
		for (PendingWarDeclaration declaration : pendingWarDeclarations.values()) {
			if (attackerKingdomId.equals(declaration.attackerKingdomId())) {
				return true;
			}
		}
		return false;
	}

	public void addPendingWarDeclaration(PendingWarDeclaration declaration) {
		// The record constructor turns null ids into empty strings, so these isBlank calls cannot
		// meet null. A second declaration for the same attacker and defender replaces the first.
		if (declaration == null || declaration.attackerKingdomId().isBlank() || declaration.defenderKingdomId().isBlank()) {
			return;
		}
		pendingWarDeclarations.put(pendingWarKey(declaration.attackerKingdomId(), declaration.defenderKingdomId()), declaration);
		method_80();
	}

	public PendingWarDeclaration removePendingWarDeclaration(String attackerKingdomId, String defenderKingdomId) {
		if (attackerKingdomId == null || attackerKingdomId.isBlank() || defenderKingdomId == null || defenderKingdomId.isBlank()) {
			return null;
		}
		// Returns the removed declaration, or null if none existed; method_80 runs only when
		// something was actually removed.
		PendingWarDeclaration removed = pendingWarDeclarations.remove(pendingWarKey(attackerKingdomId, defenderKingdomId));
		if (removed != null) {
			method_80();
		}
		return removed;
	}

	public long getPairDeclarationReadyDay(String attackerKingdomId, String defenderKingdomId) {
		if (attackerKingdomId == null || defenderKingdomId == null || attackerKingdomId.isBlank() || defenderKingdomId.isBlank()) {
			return 0L;
		}
		// Directional lookup; a pair that was never set reads as 0, meaning no ready day has been
		// recorded.
		return declarationCooldownDays.getOrDefault(attackerKingdomId, Map.of()).getOrDefault(defenderKingdomId, 0L);
	}

	public void setPairDeclarationReadyDay(String attackerKingdomId, String defenderKingdomId, long readyDay) {
		if (attackerKingdomId == null || defenderKingdomId == null || attackerKingdomId.isBlank() || defenderKingdomId.isBlank()) {
			return;
		}
		declarationCooldownDays.computeIfAbsent(attackerKingdomId, ignored -> new LinkedHashMap<>())
				.put(defenderKingdomId, Math.max(0L, readyDay));
		method_80();
	}

	public long getDiplomacyCooldownEndsAtTick(String firstKingdomId, String secondKingdomId) {
		if (firstKingdomId == null || secondKingdomId == null || firstKingdomId.isBlank() || secondKingdomId.isBlank()) {
			return 0L;
		}
		return diplomacyCooldownEndsAtTickByPair.getOrDefault(warKey(firstKingdomId, secondKingdomId), 0L);
	}

	public void setDiplomacyCooldownEndsAtTick(String firstKingdomId, String secondKingdomId, long endsAtTick) {
		if (firstKingdomId == null || secondKingdomId == null || firstKingdomId.isBlank() || secondKingdomId.isBlank()) {
			return;
		}
		String key = warKey(firstKingdomId, secondKingdomId);
		long clamped = Math.max(0L, endsAtTick);
		// A non-positive end tick clears the pair instead of storing 0, and method_80 runs only if
		// an entry was really removed.
		if (clamped <= 0L) {
			if (diplomacyCooldownEndsAtTickByPair.remove(key) != null) {
				method_80();
			}
			return;
		}
		diplomacyCooldownEndsAtTickByPair.put(key, clamped);
		method_80();
	}

	public void clearExpiredDiplomacyCooldowns(long currentTick) {
		// An entry that ends exactly at currentTick counts as expired: with an end of 1200 and a
		// currentTick of 1200, it is removed.
		if (diplomacyCooldownEndsAtTickByPair.entrySet().removeIf(entry -> entry.getValue() <= currentTick)) {
			method_80();
		}
	}

	public long getNextDeclarationDay(String kingdomId) {
		if (kingdomId == null || kingdomId.isBlank()) {
			return 0L;
		}
		return nextDeclarationDayByKingdom.getOrDefault(kingdomId, 0L);
	}

	public void setNextDeclarationDay(String kingdomId, long readyDay) {
		if (kingdomId == null || kingdomId.isBlank()) {
			return;
		}
		// Floored at 0, like the pair cooldown.
		nextDeclarationDayByKingdom.put(kingdomId, Math.max(0L, readyDay));
		method_80();
	}

	public void addActiveWar(ActiveWar war) {
		if (war == null || war.attackerKingdomId().isBlank() || war.defenderKingdomId().isBlank()) {
			return;
		}
		// Uses the unordered key, so a new war between the same two kingdoms overwrites the old
		// one whichever side attacks.
		activeWars.put(warKey(war.attackerKingdomId(), war.defenderKingdomId()), war);
		method_80();
	}

	public ActiveWar removeActiveWar(String firstKingdomId, String secondKingdomId) {
		if (firstKingdomId == null || secondKingdomId == null || firstKingdomId.isBlank() || secondKingdomId.isBlank()) {
			return null;
		}
		// Argument order is irrelevant; the method returns null for blank ids or when no war
		// exists, and calls method_80 only after a removal.
		ActiveWar removed = activeWars.remove(warKey(firstKingdomId, secondKingdomId));
		if (removed != null) {
			method_80();
		}
		return removed;
	}

	public long getLastWarRefreshDay() {
		return lastWarRefreshDay;
	}

	public void setLastWarRefreshDay(long lastWarRefreshDay) {
		this.lastWarRefreshDay = lastWarRefreshDay;
		method_80();
	}

	public long getLastObservedWarTimeOfDay() {
		return lastObservedWarTimeOfDay;
	}

	public void setLastObservedWarTimeOfDay(long lastObservedWarTimeOfDay) {
		this.lastObservedWarTimeOfDay = Math.max(-1L, lastObservedWarTimeOfDay);
		method_80();
	}

	public long getQueuedManualWarDays() {
		return queuedManualWarDays;
	}

	public void queueManualWarDay() {
		this.queuedManualWarDays += 1L;
		method_80();
	}

	public void consumeQueuedManualWarDays(long amount) {
		if (amount <= 0L || queuedManualWarDays <= 0L) {
			return;
		}
		// Non-positive amounts and an empty queue return without calling method_80; otherwise the
		// count floors at 0, so 3 queued minus 5 consumed leaves 0.
		queuedManualWarDays = Math.max(0L, queuedManualWarDays - amount);
		method_80();
	}

	public void ensureInitialized() {
		if (initialized) {
			return;
		}

		// The preset matrix replaces any relations already present, including rows that fromNbt
		// read when the saved initialized flag was false.
		relations.clear();
		relations.putAll(KingdomRelationPresetRegistry.createPresetMatrix());
		// putIfAbsent keeps values already loaded for these kingdoms and only fills in the gaps.
		for (String kingdomId : relations.keySet()) {
			nextDeclarationDayByKingdom.putIfAbsent(kingdomId, 0L);
			declarationCooldownDays.putIfAbsent(kingdomId, new LinkedHashMap<>());
		}
		initialized = true;
		method_80();
	}

	@Override
	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
		class_2487 matrix = new class_2487();
		for (Map.Entry<String, Map<String, Integer>> entry : relations.entrySet()) {
			class_2487 row = new class_2487();
			for (Map.Entry<String, Integer> relation : entry.getValue().entrySet()) {
				row.method_10569(relation.getKey(), relation.getValue());
			}
			matrix.method_10566(entry.getKey(), row);
		}
		nbt.method_10566("relations", matrix);

		class_2499 activeWarList = new class_2499();
		for (ActiveWar war : activeWars.values()) {
			activeWarList.add(war.toNbt());
		}
		nbt.method_10566("active_wars", activeWarList);

		class_2499 pendingWarList = new class_2499();
		for (PendingWarDeclaration declaration : pendingWarDeclarations.values()) {
			pendingWarList.add(declaration.toNbt());
		}
		nbt.method_10566("pending_war_declarations", pendingWarList);

		class_2487 pairCooldowns = new class_2487();
		for (Map.Entry<String, Map<String, Long>> entry : declarationCooldownDays.entrySet()) {
			class_2487 row = new class_2487();
			for (Map.Entry<String, Long> cooldown : entry.getValue().entrySet()) {
				row.method_10544(cooldown.getKey(), cooldown.getValue());
			}
			pairCooldowns.method_10566(entry.getKey(), row);
		}
		nbt.method_10566("pair_declaration_cooldowns", pairCooldowns);

		class_2487 diplomacyCooldowns = new class_2487();
		for (Map.Entry<String, Long> entry : diplomacyCooldownEndsAtTickByPair.entrySet()) {
			diplomacyCooldowns.method_10544(entry.getKey(), entry.getValue());
		}
		nbt.method_10566("diplomacy_cooldowns", diplomacyCooldowns);

		class_2487 declarationDays = new class_2487();
		for (Map.Entry<String, Long> entry : nextDeclarationDayByKingdom.entrySet()) {
			declarationDays.method_10544(entry.getKey(), entry.getValue());
		}
		nbt.method_10566("next_declaration_days", declarationDays);

		nbt.method_10556("initialized", initialized);
		nbt.method_10544("last_war_refresh_day", lastWarRefreshDay);
		nbt.method_10544("last_observed_war_time_of_day", lastObservedWarTimeOfDay);
		nbt.method_10544("queued_manual_war_days", queuedManualWarDays);
		return nbt;
	}

	private static KingdomRelationsWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
		// Builds the state without calling ensureInitialized; get does that afterwards, so the
		// preset is applied only when the saved flag is not set.
		KingdomRelationsWorldState state = new KingdomRelationsWorldState();
		// Unlike the other sections, the relations key is read without a presence check; each
		// value is re-clamped and self-entries are reset to 100.
		class_2487 matrix = nbt.method_10562("relations");
		for (String fromKingdomId : matrix.method_10541()) {
			class_2487 rowNbt = matrix.method_10562(fromKingdomId);
			Map<String, Integer> row = new LinkedHashMap<>();
			for (String toKingdomId : rowNbt.method_10541()) {
				row.put(
						toKingdomId,
						fromKingdomId.equals(toKingdomId)
								? 100
								: KingdomRelationsService.clamp(rowNbt.method_10550(toKingdomId))
				);
			}
			state.relations.put(fromKingdomId, row);
		}

		// 9 = list tag, 10 = compound tag
		if (nbt.method_10573("active_wars", 9)) {
			class_2499 activeWarList = nbt.method_10554("active_wars", 10);
			for (class_2520 element : activeWarList) {
				// Non-compound elements and entries with a blank id are skipped, and when several
				// entries fall on the same warKey, only the last one is kept.
				if (element instanceof class_2487 compound) {
					ActiveWar war = ActiveWar.fromNbt(compound);
					if (!war.attackerKingdomId().isBlank() && !war.defenderKingdomId().isBlank()) {
						state.activeWars.put(warKey(war.attackerKingdomId(), war.defenderKingdomId()), war);
					}
				}
			}
		}

		if (nbt.method_10573("pending_war_declarations", 9)) {
			class_2499 pendingWarList = nbt.method_10554("pending_war_declarations", 10);
			for (class_2520 element : pendingWarList) {
				if (element instanceof class_2487 compound) {
					PendingWarDeclaration declaration = PendingWarDeclaration.fromNbt(compound);
					if (!declaration.attackerKingdomId().isBlank() && !declaration.defenderKingdomId().isBlank()) {
						state.pendingWarDeclarations.put(pendingWarKey(declaration.attackerKingdomId(), declaration.defenderKingdomId()), declaration);
					}
				}
			}
		}

		if (nbt.method_10573("pair_declaration_cooldowns", 10)) {
			class_2487 pairCooldowns = nbt.method_10562("pair_declaration_cooldowns");
			for (String attackerKingdomId : pairCooldowns.method_10541()) {
				class_2487 row = pairCooldowns.method_10562(attackerKingdomId);
				Map<String, Long> cooldowns = new LinkedHashMap<>();
				for (String defenderKingdomId : row.method_10541()) {
					cooldowns.put(defenderKingdomId, row.method_10537(defenderKingdomId));
				}
				state.declarationCooldownDays.put(attackerKingdomId, cooldowns);
			}
		}

		if (nbt.method_10573("diplomacy_cooldowns", 10)) {
			class_2487 diplomacyCooldowns = nbt.method_10562("diplomacy_cooldowns");
			for (String pairKey : diplomacyCooldowns.method_10541()) {
				// Negative end ticks load as 0, which clearExpiredDiplomacyCooldowns treats as
				// expired for any currentTick of 0 or more.
				state.diplomacyCooldownEndsAtTickByPair.put(pairKey, Math.max(0L, diplomacyCooldowns.method_10537(pairKey)));
			}
		}

		if (nbt.method_10573("next_declaration_days", 10)) {
			class_2487 declarationDays = nbt.method_10562("next_declaration_days");
			for (String kingdomId : declarationDays.method_10541()) {
				state.nextDeclarationDayByKingdom.put(kingdomId, declarationDays.method_10537(kingdomId));
			}
		}

		state.initialized = nbt.method_10577("initialized");
		// Each scalar is overwritten only when method_10545 passes for its key; otherwise the
		// field keeps its initializer of -1, -1 or 0.
		if (nbt.method_10545("last_war_refresh_day")) {
			state.lastWarRefreshDay = nbt.method_10537("last_war_refresh_day");
		}
		if (nbt.method_10545("last_observed_war_time_of_day")) {
			state.lastObservedWarTimeOfDay = nbt.method_10537("last_observed_war_time_of_day");
		}
		if (nbt.method_10545("queued_manual_war_days")) {
			state.queuedManualWarDays = Math.max(0L, nbt.method_10537("queued_manual_war_days"));
		}
		return state;
	}

	/**
	 * Order-independent pair key with the lexicographically smaller id first; for example, both
	 * ("north", "east") and ("east", "north") give "east|north".
	 */
	private static String warKey(String firstKingdomId, String secondKingdomId) {
		return firstKingdomId.compareTo(secondKingdomId) <= 0
				? firstKingdomId + "|" + secondKingdomId
				: secondKingdomId + "|" + firstKingdomId;
	}

	/**
	 * Directional key: (A, B) gives "A->B", which is distinct from "B->A".
	 */
	private static String pendingWarKey(String attackerKingdomId, String defenderKingdomId) {
		return attackerKingdomId + "->" + defenderKingdomId;
	}

	/**
	 * The compact constructor maps null ids to empty strings, which addActiveWar and fromNbt treat
	 * as invalid and skip.
	 */
	public record ActiveWar(String attackerKingdomId, String defenderKingdomId, long startedDay, long endsAtDay) {
		public ActiveWar {
			attackerKingdomId = attackerKingdomId == null ? "" : attackerKingdomId;
			defenderKingdomId = defenderKingdomId == null ? "" : defenderKingdomId;
		}

		public boolean involves(String kingdomId) {
			// A null id never matches; either role counts as involvement.
			return kingdomId != null && (kingdomId.equals(attackerKingdomId) || kingdomId.equals(defenderKingdomId));
		}

		/**
		 * Returns the opposite side, or an empty string when the given id is blank or takes no
		 * part in this war.
		 */
		public String otherKingdom(String kingdomId) {
			if (kingdomId == null || kingdomId.isBlank()) {
				return "";
			}
			if (kingdomId.equals(attackerKingdomId)) {
				return defenderKingdomId;
			}
			if (kingdomId.equals(defenderKingdomId)) {
				return attackerKingdomId;
			}
			return "";
		}

		public class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("attacker_kingdom_id", attackerKingdomId);
			nbt.method_10582("defender_kingdom_id", defenderKingdomId);
			nbt.method_10544("started_day", startedDay);
			nbt.method_10544("ends_at_day", endsAtDay);
			return nbt;
		}

		public static ActiveWar fromNbt(class_2487 nbt) {
			return new ActiveWar(
					nbt.method_10558("attacker_kingdom_id"),
					nbt.method_10558("defender_kingdom_id"),
					nbt.method_10537("started_day"),
					nbt.method_10537("ends_at_day")
			);
		}
	}

	public record PendingWarDeclaration(
			String attackerKingdomId,
			String defenderKingdomId,
			String actorName,
			long scheduledDay,
			long scheduledTimeOfDay
	) {
		/**
		 * Turns nulls into empty strings and floors both schedule values at 0, so negative numbers
		 * read by fromNbt load clamped.
		 */
		public PendingWarDeclaration {
			attackerKingdomId = attackerKingdomId == null ? "" : attackerKingdomId;
			defenderKingdomId = defenderKingdomId == null ? "" : defenderKingdomId;
			actorName = actorName == null ? "" : actorName;
			scheduledDay = Math.max(0L, scheduledDay);
			scheduledTimeOfDay = Math.max(0L, scheduledTimeOfDay);
		}

		public class_2487 toNbt() {
			class_2487 nbt = new class_2487();
			nbt.method_10582("attacker_kingdom_id", attackerKingdomId);
			nbt.method_10582("defender_kingdom_id", defenderKingdomId);
			nbt.method_10582("actor_name", actorName);
			nbt.method_10544("scheduled_day", scheduledDay);
			nbt.method_10544("scheduled_time_of_day", scheduledTimeOfDay);
			return nbt;
		}

		public static PendingWarDeclaration fromNbt(class_2487 nbt) {
			return new PendingWarDeclaration(
					nbt.method_10558("attacker_kingdom_id"),
					nbt.method_10558("defender_kingdom_id"),
					nbt.method_10558("actor_name"),
					nbt.method_10537("scheduled_day"),
					nbt.method_10537("scheduled_time_of_day")
			);
		}
	}
}
