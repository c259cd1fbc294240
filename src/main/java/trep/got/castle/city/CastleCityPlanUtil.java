/*
 * Holds stateless helpers that choose structure paths at random and turn paths into resident
 * plans. Each shuffle is seeded from one method_43055 draw on the given class_5819, so results are
 * repeatable for a given random state.
 */
package trep.got.castle.city;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_5819;

import trep.got.entity.KingdomNpcRole;

public final class CastleCityPlanUtil {
	private CastleCityPlanUtil() {
	}

	public static List<String> pickDistinct(List<String> paths, int count, class_5819 random) {
		if (count <= 0 || paths.isEmpty()) {
			return List.of();
		}

		List<String> shuffled = new ArrayList<>(paths);
		// Shuffles a copy, so the caller's list keeps its order.
		Collections.shuffle(shuffled, new Random(random.method_43055()));
		// The count is capped at the list size, so asking for 7 of 5 paths returns all 5 in
		// shuffled order.
		return List.copyOf(shuffled.subList(0, Math.min(count, shuffled.size())));
	}

	public static List<String> pickRepeating(List<String> paths, int count, class_5819 random) {
		if (count <= 0 || paths.isEmpty()) {
			return List.of();
		}

		List<String> shuffled = new ArrayList<>(paths);
		Collections.shuffle(shuffled, new Random(random.method_43055()));
		List<String> results = new ArrayList<>(count);
		int index = 0;
		// Paths are dealt in passes, with a fresh shuffle after each full pass, so no path appears
		// twice within a pass; with 3 paths and a count of 5, the result is one whole pass and
		// then 2 paths from a new order.
		for (int placed = 0; placed < count; placed++) {
			results.add(shuffled.get(index));
			index++;
			// The reshuffle also runs after the last element when count is an exact multiple of
			// the list size, which uses one more random draw.
			if (index >= shuffled.size()) {
				Collections.shuffle(shuffled, new Random(random.method_43055()));
				index = 0;
			}
		}
		return List.copyOf(results);
	}

	public static List<CastleStructureResidentPlan> expand(String structurePath, KingdomNpcRole residentRole, int count, int poiRadius) {
		// A null or blank path gives an empty list instead of plans with no structure.
		if (count <= 0 || structurePath == null || structurePath.isBlank()) {
			return List.of();
		}

		List<CastleStructureResidentPlan> results = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			results.add(new CastleStructureResidentPlan(structurePath, residentRole, poiRadius));
		}
		return List.copyOf(results);
	}

	public static List<CastleStructureResidentPlan> expand(List<String> structurePaths, KingdomNpcRole residentRole, int poiRadius) {
		// The count here is the list size, and duplicate paths give duplicate plans.
		if (structurePaths.isEmpty()) {
			return List.of();
		}

		List<CastleStructureResidentPlan> results = new ArrayList<>(structurePaths.size());
		for (String structurePath : structurePaths) {
			results.add(new CastleStructureResidentPlan(structurePath, residentRole, poiRadius));
		}
		return List.copyOf(results);
	}
}
