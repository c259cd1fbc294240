/*
 * Holds one player's relation value toward each kingdom, keyed by kingdom id, and passes each
 * value through KingdomRelationsService.clamp when it is set. The profile can be seeded from the
 * world relations of one kingdom, copied from another profile, and saved to or loaded from a
 * "kingdom_relations" compound.
 */
package trep.got.relations;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2487;

public final class PlayerKingdomRelationsProfile {
    private final Map<String, Integer> relationsByKingdomId = new LinkedHashMap<String, Integer>();

    /**
     * Returns 0 for null and for ids that have no entry.
     */
    public int getRelation(String kingdomId) {
        return this.relationsByKingdomId.getOrDefault(kingdomId, 0);
    }

    public void setRelation(String kingdomId, int relation) {
        if (kingdomId == null || kingdomId.isBlank()) {
            return;
        }
        this.relationsByKingdomId.put(kingdomId, KingdomRelationsService.clamp(relation));
    }

    /**
     * Returns the value read back after clamping rather than the raw sum. For a blank id nothing
     * is stored and the result is 0.
     */
    public int addRelation(String kingdomId, int delta) {
        int updated = this.getRelation(kingdomId) + delta;
        this.setRelation(kingdomId, updated);
        return this.getRelation(kingdomId);
    }

    public boolean isEmpty() {
        return this.relationsByKingdomId.isEmpty();
    }

    /**
     * Returns an immutable snapshot; later changes to the profile do not show in it.
     */
    public Map<String, Integer> asMap() {
        return Map.copyOf(this.relationsByKingdomId);
    }

    /**
     * Replaces every entry. The player's own kingdom gets 100, and every other kingdom gets the
     * world relation from kingdomId to it. These values are stored without clamping.
     */
    public void initializeFromKingdom(String kingdomId, KingdomRelationsWorldState state) {
        this.relationsByKingdomId.clear();
        for (String targetKingdomId : state.getKingdomIds()) {
            int relation = targetKingdomId.equals(kingdomId) ? 100 : state.getRelation(kingdomId, targetKingdomId);
            this.relationsByKingdomId.put(targetKingdomId, relation);
        }
    }

    public void copyFrom(PlayerKingdomRelationsProfile other) {
        this.relationsByKingdomId.clear();
        // Shares no map with other; the two profiles can change independently afterward.
        this.relationsByKingdomId.putAll(other.relationsByKingdomId);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        class_2487 relations = new class_2487();
        for (Map.Entry<String, Integer> entry : this.relationsByKingdomId.entrySet()) {
            relations.method_10569(entry.getKey(), entry.getValue());
        }
        nbt.method_10566("kingdom_relations", relations);
        return nbt;
    }

    /**
     * Each entry goes through setRelation, so saved values outside the range are clamped and blank
     * keys are dropped.
     */
    public static PlayerKingdomRelationsProfile fromNbt(class_2487 nbt) {
        PlayerKingdomRelationsProfile profile = new PlayerKingdomRelationsProfile();
        class_2487 relations = nbt.method_10562("kingdom_relations");
        for (String kingdomId : relations.method_10541()) {
            profile.setRelation(kingdomId, relations.method_10550(kingdomId));
        }
        return profile;
    }
}
