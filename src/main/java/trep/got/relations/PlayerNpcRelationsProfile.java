/*
 * Keeps a player's relation score with each NPC, keyed by NPC id, within -100 to 100 through its
 * own clamp. Null or blank ids are never stored and always read as 0. Scores are saved in an
 * "npc_relations" compound and reloaded through setRelation, so saved values outside the range are
 * clamped again.
 */
package trep.got.relations;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2487;

public final class PlayerNpcRelationsProfile {
    private final LinkedHashMap<String, Integer> relationsByNpcId = new LinkedHashMap<String, Integer>();

    public int getRelation(String npcId) {
        if (npcId == null || npcId.isBlank()) {
            return 0;
        }
        return this.relationsByNpcId.getOrDefault(npcId, 0);
    }

    public void setRelation(String npcId, int relation) {
        if (npcId == null || npcId.isBlank()) {
            return;
        }
        this.relationsByNpcId.put(npcId, PlayerNpcRelationsProfile.clamp(relation));
    }

    /**
     * Example: 90 plus 25 gives 115, which is clamped and stored as 100, and the method returns
     * 100. For a blank id the clamped value is returned but nothing is stored.
     */
    public int addRelation(String npcId, int delta) {
        int updated = PlayerNpcRelationsProfile.clamp(this.getRelation(npcId) + delta);
        this.setRelation(npcId, updated);
        return updated;
    }

    /**
     * A null other leaves this profile empty.
     */
    public void copyFrom(PlayerNpcRelationsProfile other) {
        this.relationsByNpcId.clear();
        if (other != null) {
            this.relationsByNpcId.putAll(other.relationsByNpcId);
        }
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        class_2487 relations = new class_2487();
        for (Map.Entry<String, Integer> entry : this.relationsByNpcId.entrySet()) {
            relations.method_10569(entry.getKey(), entry.getValue());
        }
        nbt.method_10566("npc_relations", relations);
        return nbt;
    }

    public static PlayerNpcRelationsProfile fromNbt(class_2487 nbt) {
        PlayerNpcRelationsProfile profile = new PlayerNpcRelationsProfile();
        class_2487 relations = nbt.method_10562("npc_relations");
        for (String npcId : relations.method_10541()) {
            profile.setRelation(npcId, relations.method_10550(npcId));
        }
        return profile;
    }

    /**
     * Both limits are inclusive: -150 becomes -100, and 100 stays 100.
     */
    private static int clamp(int value) {
        return Math.max(-100, Math.min(100, value));
    }
}
