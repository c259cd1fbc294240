/*
 * Carries what the blacksmith screen needs from server to client: both workbench origins, the
 * kingdom groups, the recipe displays, the player's own kingdom, the unlocked and talked-to
 * kingdom ids, and the next unlock intelligence requirement. The codec writes these fields in a
 * fixed order, and the reader consumes them in that same order. Lists and string sets are written
 * as a count followed by their elements. The helper methods compare kingdom ids by their string
 * form.
 */
package trep.got.blacksmith;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BlacksmithScreenOpeningData(class_2338 furnaceOrigin, class_2338 tableOrigin, List<BlacksmithGroupDefinition> groups, List<BlacksmithRecipeDisplay> recipes,
								   String ownKingdomId, Set<String> unlockedKingdomIds, Set<String> talkedBlacksmithKingdomIds, int nextUnlockIntelligenceRequirement) {
	/**
	 * The field order here must match the decoder below exactly. A new field has to go at the same
	 * position on both sides, or every later field would be misread.
	 */
	public static final class_9139<class_9129, BlacksmithScreenOpeningData> PACKET_CODEC = class_9139.method_56438(
			(value, buf) -> {
				class_2338.field_48404.encode(buf, value.furnaceOrigin);
				class_2338.field_48404.encode(buf, value.tableOrigin);
				buf.method_10804(value.groups.size());
				for (BlacksmithGroupDefinition group : value.groups) {
					BlacksmithGroupDefinition.PACKET_CODEC.encode(buf, group);
				}
				buf.method_10804(value.recipes.size());
				for (BlacksmithRecipeDisplay recipe : value.recipes) {
					BlacksmithRecipeDisplay.PACKET_CODEC.encode(buf, recipe);
				}
				buf.method_10814(value.ownKingdomId);
				writeStringSet(buf, value.unlockedKingdomIds);
				writeStringSet(buf, value.talkedBlacksmithKingdomIds);
				buf.method_10804(value.nextUnlockIntelligenceRequirement);
			},
			buf -> {
				class_2338 furnaceOrigin = class_2338.field_48404.decode(buf);
				class_2338 tableOrigin = class_2338.field_48404.decode(buf);

				int groupCount = buf.method_10816();
				List<BlacksmithGroupDefinition> groups = new ArrayList<>(groupCount);
				for (int index = 0; index < groupCount; index++) {
					groups.add(BlacksmithGroupDefinition.PACKET_CODEC.decode(buf));
				}

				int recipeCount = buf.method_10816();
				List<BlacksmithRecipeDisplay> recipes = new ArrayList<>(recipeCount);
				for (int index = 0; index < recipeCount; index++) {
					recipes.add(BlacksmithRecipeDisplay.PACKET_CODEC.decode(buf));
				}

				String ownKingdomId = buf.method_19772();
				Set<String> unlockedKingdomIds = readStringSet(buf);
				Set<String> talkedBlacksmithKingdomIds = readStringSet(buf);
				int nextUnlockIntelligenceRequirement = buf.method_10816();
				// List.copyOf makes the decoded lists unmodifiable and throws on a null element.
				return new BlacksmithScreenOpeningData(furnaceOrigin, tableOrigin, List.copyOf(groups), List.copyOf(recipes), ownKingdomId, unlockedKingdomIds, talkedBlacksmithKingdomIds, nextUnlockIntelligenceRequirement);
			}
	);

	/**
	 * Compares the id's string form with the stored string; a null id returns false instead of
	 * throwing.
	 */
	public boolean isOwnKingdom(class_2960 kingdomId) {
		return kingdomId != null && kingdomId.toString().equals(this.ownKingdomId);
	}

	public boolean isKingdomUnlocked(class_2960 kingdomId) {
		return kingdomId != null && this.unlockedKingdomIds.contains(kingdomId.toString());
	}

	public boolean hasTalkedToBlacksmith(class_2960 kingdomId) {
		return kingdomId != null && this.talkedBlacksmithKingdomIds.contains(kingdomId.toString());
	}

	/**
	 * Writes the count first, then each string in the set's iteration order.
	 */
	private static void writeStringSet(class_9129 buf, Set<String> values) {
		buf.method_10804(values.size());
		for (String value : values) {
			buf.method_10814(value);
		}
	}

	/**
	 * The LinkedHashSet collapses duplicate strings, and Set.copyOf then returns an unmodifiable
	 * set. A count of zero gives an empty set.
	 */
	private static Set<String> readStringSet(class_9129 buf) {
		int count = buf.method_10816();
		Set<String> values = new LinkedHashSet<>(count);
		for (int index = 0; index < count; index++) {
			values.add(buf.method_19772());
		}
		return Set.copyOf(values);
	}
}
