/*
 * Builds the default relation matrix between kingdoms, keyed by id strings. Every registered
 * kingdom gets a row holding every kingdom's id, with 100 toward itself and 0 toward the others.
 * Listed pairs are then written into both directions, so the preset stays symmetric. LinkedHashMap
 * keeps rows and columns in the order the registry returns them.
 */
package trep.got.relations;

import java.util.LinkedHashMap;
import java.util.Map;

import trep.got.kingdom.Kingdom;
import trep.got.registry.GotKingdoms;

public final class KingdomRelationPresetRegistry {
	private KingdomRelationPresetRegistry() {
	}

	public static Map<String, Map<String, Integer>> createPresetMatrix() {
		Map<String, Map<String, Integer>> matrix = new LinkedHashMap<>();
		for (Kingdom kingdom : GotKingdoms.getAll()) {
			Map<String, Integer> row = new LinkedHashMap<>();
			for (Kingdom other : GotKingdoms.getAll()) {
				// Self is detected by comparing ids with equals, not by object identity.
				row.put(other.getId().toString(), kingdom.getId().equals(other.getId()) ? 100 : 0);
			}
			matrix.put(kingdom.getId().toString(), row);
		}

		// A later setMutual for the same pair overwrites an earlier one. Riverlands and Vale are
		// set twice, both times to 40.
		setMutual(matrix, "agob:the_north", "agob:the_westerlands", -100);
		setMutual(matrix, "agob:the_north", "agob:the_crownlands", -60);
		setMutual(matrix, "agob:the_north", "agob:the_iron_islands", -40);
		setMutual(matrix, "agob:the_north", "agob:the_riverlands", 60);
		setMutual(matrix, "agob:the_north", "agob:the_vale", 40);

		setMutual(matrix, "agob:the_nights_watch", "agob:the_north", 40);
		setMutual(matrix, "agob:the_nights_watch", "agob:wildling", -100);
		setMutual(matrix, "agob:wildling", "agob:the_north", -20);

		setMutual(matrix, "agob:the_vale", "agob:the_riverlands", 40);
		setMutual(matrix, "agob:the_vale", "agob:the_crownlands", -20);

		setMutual(matrix, "agob:the_riverlands", "agob:the_westerlands", -100);
		setMutual(matrix, "agob:the_riverlands", "agob:the_iron_islands", -60);
		setMutual(matrix, "agob:the_riverlands", "agob:the_vale", 40);

		setMutual(matrix, "agob:the_westerlands", "agob:the_crownlands", 40);
		setMutual(matrix, "agob:the_westerlands", "agob:the_reach", 20);

		setMutual(matrix, "agob:the_iron_islands", "agob:the_reach", -20);

		setMutual(matrix, "agob:the_reach", "agob:the_stormlands", 20);
		setMutual(matrix, "agob:the_reach", "agob:the_crownlands", 40);

		setMutual(matrix, "agob:the_stormlands", "agob:the_crownlands", 40);

		setMutual(matrix, "agob:dorne", "agob:the_reach", -20);
		setMutual(matrix, "agob:dorne", "agob:the_stormlands", -20);
		setMutual(matrix, "agob:dorne", "agob:the_crownlands", -20);
		return matrix;
	}

	private static void setMutual(Map<String, Map<String, Integer>> matrix, String firstKingdomId, String secondKingdomId, int relation) {
		set(matrix, firstKingdomId, secondKingdomId, relation);
		set(matrix, secondKingdomId, firstKingdomId, relation);
	}

	/**
	 * Ids missing from the matrix are skipped silently and no row is added, so a pair naming an
	 * unregistered kingdom changes nothing. The value is clamped into -100..100.
	 */
	private static void set(Map<String, Map<String, Integer>> matrix, String fromKingdomId, String toKingdomId, int relation) {
		Map<String, Integer> row = matrix.get(fromKingdomId);
		if (row != null && row.containsKey(toKingdomId)) {
			row.put(toKingdomId, KingdomRelationsService.clamp(relation));
		}
	}
}
