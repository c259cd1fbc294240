/*
 * Tracks, per castle id, the last day on which hireable units spawned, and keeps a spawn cycle
 * counter that advances when observed time crosses a 24000-tick day boundary. tick() compares each
 * new time reading against the last one it stored, and returns true only when the counter grew.
 * hasSpawnedForDay and markSpawnedForDay read and write the castle map. Each of tick() and
 * markSpawnedForDay calls method_80 when stored data changes, and method_75 and fromNbt write and
 * read the same keys.
 */
package trep.got.troop;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class HireableUnitWorldState extends class_18 {
	public static final String STATE_ID = "gotmod.hireable_units";
	/**
	 * Built from the no-argument constructor and fromNbt, so a fresh state starts with cycle zero,
	 * an empty castle map and initialized false.
	 */
	private static final class_18.class_8645<HireableUnitWorldState> TYPE = new class_18.class_8645<>(HireableUnitWorldState::new, HireableUnitWorldState::fromNbt, class_4284.field_45077);

	/**
	 * LinkedHashMap keeps castles in insertion order, so method_75 writes the list in a stable
	 * order.
	 */
	private final Map<String, Long> castleSpawnDays = new LinkedHashMap<>();
	private long spawnCycle;
	private long lastObservedTimeOfDay;
	private boolean lastObservedAffectedByTimeSkip = true;
	private boolean initialized;

	public static HireableUnitWorldState get(class_3218 world) {
		return world.method_17983().method_17924(TYPE, STATE_ID);
	}

	public boolean hasSpawnedForDay(String castleId, long day) {
		// A missing castle defaults to -1, which never equals a day that passed the day >= 0
		// check.
		return castleId != null
				&& day >= 0L
				&& castleSpawnDays.getOrDefault(castleId, -1L) == day;
	}

	public long getSpawnCycle() {
		return spawnCycle;
	}

	public boolean tick(long worldTime, long currentTimeOfDay, boolean affectedByTimeSkip) {
		// Time of day is used when time skips apply, and world time otherwise, so the two clocks
		// are never mixed in one comparison.
		long observedTime = affectedByTimeSkip ? currentTimeOfDay : worldTime;
		// The first reading only records a baseline; with no earlier value, no day change can be
		// measured.
		if (!this.initialized) {
			this.lastObservedTimeOfDay = observedTime;
			this.lastObservedAffectedByTimeSkip = affectedByTimeSkip;
			this.initialized = true;
			this.method_80();
			return false;
		}

		// Switching clocks would compare readings from different sources, so the new reading just
		// becomes the baseline and the cycle stays the same.
		if (this.lastObservedAffectedByTimeSkip != affectedByTimeSkip) {
			// Avoid treating time-skip toggles as fake day advances.
			this.lastObservedTimeOfDay = observedTime;
			this.lastObservedAffectedByTimeSkip = affectedByTimeSkip;
			this.method_80();
			return false;
		}

		long previousTimeOfDay = this.lastObservedTimeOfDay;
		this.lastObservedTimeOfDay = observedTime;
		// Integer division gives the day number; for example 23990 is day 0 and 24010 is day 1, so
		// the cycle grows by 1, and a jump from 10000 to 60000 (day 0 to day 2) grows it by 2.
		long previousDay = previousTimeOfDay / 24000L;
		long currentDay = observedTime / 24000L;
		long cycleIncrease = 0L;
		if (currentDay > previousDay) {
			cycleIncrease = currentDay - previousDay;
		} else if (affectedByTimeSkip && currentTimeOfDay < previousTimeOfDay) {
			cycleIncrease = 1L;
		}
		if (cycleIncrease > 0L) {
			this.spawnCycle += cycleIncrease;
			this.method_80();
			return true;
		}
		return false;
	}

	public void markSpawnedForDay(String castleId, long day) {
		// Null or blank ids and negative days are ignored, so hasSpawnedForDay can never match
		// them.
		if (castleId == null || castleId.isBlank() || day < 0L) {
			return;
		}
		Long previousDay = castleSpawnDays.put(castleId, day);
		// method_80 is called only when the stored day actually changes, so repeated marks for the
		// same day add no work.
		if (previousDay == null || previousDay != day) {
			this.method_80();
		}
	}

	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
		nbt.method_10544("spawn_cycle", spawnCycle);
		nbt.method_10544("last_observed_time_of_day", lastObservedTimeOfDay);
		nbt.method_10556("last_observed_affected_by_time_skip", lastObservedAffectedByTimeSkip);
		nbt.method_10556("initialized", initialized);
		class_2499 castles = new class_2499();
		for (var entry : castleSpawnDays.entrySet()) {
			class_2487 castleNbt = new class_2487();
			castleNbt.method_10582("castle_id", entry.getKey());
			castleNbt.method_10544("spawn_day", entry.getValue());
			castles.add(castleNbt);
		}
		nbt.method_10566("castles", castles);
		return nbt;
	}

	private static HireableUnitWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
		HireableUnitWorldState state = new HireableUnitWorldState();
		state.spawnCycle = nbt.method_10537("spawn_cycle");
		state.lastObservedTimeOfDay = nbt.method_10537("last_observed_time_of_day");
		// When this key is absent the field keeps its default of true.
		if (nbt.method_10545("last_observed_affected_by_time_skip")) {
			state.lastObservedAffectedByTimeSkip = nbt.method_10577("last_observed_affected_by_time_skip");
		}
		state.initialized = nbt.method_10577("initialized");
		class_2499 castles = nbt.method_10554("castles", 10);
		for (int index = 0; index < castles.size(); index++) {
			class_2487 castleNbt = castles.method_10602(index);
			String castleId = castleNbt.method_10558("castle_id");
			// Blank ids are skipped, matching the rule in markSpawnedForDay.
			if (!castleId.isBlank()) {
				state.castleSpawnDays.put(castleId, castleNbt.method_10537("spawn_day"));
			}
		}
		return state;
	}
}
