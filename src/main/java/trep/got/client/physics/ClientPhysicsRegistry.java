/*
 * Keeps one shared mechanic for each cloth or string kind, plus a state map for each kind keyed by
 * the entity's method_5628. Each tick method runs its mechanic, which fetches and updates the
 * state through the matching getter. It then returns that same state object. Getters create a
 * default state on first lookup, so reading before any tick gives zeroed values.
 */
package trep.got.client.physics;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;

import trep.got.entity.ScorpionCrossbowEntity;
import trep.got.entity.TentEntity;

@Environment(EnvType.CLIENT)
public final class ClientPhysicsRegistry {
    private static final LannisterCapeClothMechanic LANNISTER_CAPE = new LannisterCapeClothMechanic();
    private static final TentWallClothMechanic TENT_WALL = new TentWallClothMechanic();
    private static final ScorpionCrossbowStringMechanic SCORPION_CROSSBOW_STRING = new ScorpionCrossbowStringMechanic();
    /**
     * Entries are added on first lookup and never removed here, so two entities with the same id
     * share one state.
     */
    private static final Map<Integer, CapeClothState> CAPE_STATES = new HashMap<>();
    private static final Map<Integer, TentClothState> TENT_STATES = new HashMap<>();
    private static final Map<Integer, ScorpionCrossbowStringState> SCORPION_CROSSBOW_STRING_STATES = new HashMap<>();

    private ClientPhysicsRegistry() {
    }

    /**
     * Empty; calling it only forces class loading, which builds the mechanics and maps.
     */
    public static void initialize() {
    }

    public static CapeClothState tickLannisterCape(class_1309 entity) {
        LANNISTER_CAPE.tick(entity);
        return getCapeState(entity);
    }

    public static CapeClothState getCapeState(class_1309 entity) {
        return CAPE_STATES.computeIfAbsent(entity.method_5628(), ignored -> new CapeClothState());
    }

    public static TentClothState tickTentWalls(TentEntity entity) {
        TENT_WALL.tick(entity);
        return getTentState(entity);
    }

    public static TentClothState getTentState(TentEntity entity) {
        return TENT_STATES.computeIfAbsent(entity.method_5628(), ignored -> new TentClothState());
    }

    public static ScorpionCrossbowStringState tickScorpionCrossbowString(ScorpionCrossbowEntity entity) {
        SCORPION_CROSSBOW_STRING.tick(entity);
        return getScorpionCrossbowStringState(entity);
    }

    public static ScorpionCrossbowStringState getScorpionCrossbowStringState(ScorpionCrossbowEntity entity) {
        return SCORPION_CROSSBOW_STRING_STATES.computeIfAbsent(entity.method_5628(), ignored -> new ScorpionCrossbowStringState());
    }
}
