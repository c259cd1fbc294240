package trep.got.tailor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;

import trep.got.skill.SkillAttributeType;

/**
 * One clothing pattern from data/<namespace>/tailor/clothing: the tailor slot and clothing id a
 * fabric teaches, its loot weight among all patterns, and the skill attribute bonuses the
 * clothing gives.
 */
public record ClothingPatternDefinition(String slot, String clothingId, int weight, Map<SkillAttributeType, Integer> attributes) {
    /**
     * Reads {"slot": "shirt", "clothing": "tunic", "weight": 2, "attributes": {"charisma": 1}}.
     * Slot and clothing are required; weight defaults to 1 and attributes to none. Ids are
     * normalized the way GotTailors normalizes them, so lookups by id compare equal strings.
     */
    public static ClothingPatternDefinition fromJson(class_2960 id, JsonObject json) {
        // A missing key and a blank value both end as "" and fail below; trimming and lowercasing
        // make " Shirt " and "shirt" the same slot.
        String slot = json.has("slot") ? json.get("slot").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        if (slot.isBlank()) {
            throw new IllegalStateException("Missing slot in clothing pattern " + id);
        }
        // Every ".." is removed, so "a..b" becomes "ab" and a value of only ".." ends blank and is
        // rejected.
        String clothingId = json.has("clothing")
                ? json.get("clothing").getAsString().trim().toLowerCase(Locale.ROOT).replace("..", "")
                : "";
        if (clothingId.isBlank()) {
            throw new IllegalStateException("Missing clothing in clothing pattern " + id);
        }
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;

        EnumMap<SkillAttributeType, Integer> attributes = new EnumMap<>(SkillAttributeType.class);
        if (json.has("attributes")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("attributes").entrySet()) {
                // An unknown attribute name fails the whole pattern instead of being dropped, so a
                // misspelt key shows at load.
                SkillAttributeType type = SkillAttributeType.byId(entry.getKey());
                if (type == null) {
                    throw new IllegalStateException("Unknown skill attribute '" + entry.getKey() + "' in clothing pattern " + id);
                }
                // The EnumMap keeps bonuses in enum order whatever order the JSON lists them in.
                attributes.put(type, entry.getValue().getAsInt());
            }
        }
        // The map is local and wrapped read-only, so the record's attributes cannot change after
        // loading.
        return new ClothingPatternDefinition(slot, clothingId, weight, Collections.unmodifiableMap(attributes));
    }
}
