/*
 * Persists one weirwood position and one next bleed-attempt tick per castle id, in insertion
 * order. get looks the state up through the world's method_17983 by STATE_ID. put and
 * setNextBleedAttemptTick change entries and call method_80, while method_75 and fromNbt convert
 * the map to and from a "weirwoods" list of compounds. Ticks are raised to 0 when negative, and
 * null or blank castle ids never reach the map.
 */
package trep.got.world;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class WeirwoodTreeWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.weirwoods";

    private static final class_18.class_8645<WeirwoodTreeWorldState> TYPE = new class_18.class_8645<>(
        WeirwoodTreeWorldState::new,
        WeirwoodTreeWorldState::fromNbt,
        class_4284.field_45077
    );

    /**
     * LinkedHashMap keeps first-insertion order; putting a new Entry under an existing castle id
     * does not move it.
     */
    private final Map<String, Entry> entriesByCastleId = new LinkedHashMap<>();

    public static WeirwoodTreeWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public boolean contains(String castleId) {
        // A null id gives false instead of being looked up.
        return castleId != null && this.entriesByCastleId.containsKey(castleId);
    }

    public class_2338 get(String castleId) {
        Entry entry = this.getEntry(castleId);
        // Returns null both for an unknown castle id and for a null one.
        return entry == null ? null : entry.pos();
    }

    public Entry getEntry(String castleId) {
        return castleId == null ? null : this.entriesByCastleId.get(castleId);
    }

    public void put(String castleId, class_2338 pos, long nextBleedAttemptTick) {
        // Invalid input is ignored without any method_80 call.
        if (castleId == null || castleId.isBlank() || pos == null) {
            return;
        }

        // Stores pos.method_10062() rather than the caller's pos and raises a negative tick to 0;
        // any existing entry for the castle is replaced.
        this.entriesByCastleId.put(castleId, new Entry(castleId, pos.method_10062(), Math.max(0L, nextBleedAttemptTick)));
        this.method_80();
    }

    public void setNextBleedAttemptTick(String castleId, long nextBleedAttemptTick) {
        Entry entry = this.getEntry(castleId);
        if (entry == null) {
            return;
        }

        long sanitizedTick = Math.max(0L, nextBleedAttemptTick);
        // The check runs after clamping, so setting -5 on an entry already at 0 changes nothing
        // and skips method_80.
        if (entry.nextBleedAttemptTick() == sanitizedTick) {
            return;
        }

        // Entry is a record, so the new tick is stored as a new Entry with the same id and
        // position.
        this.entriesByCastleId.put(castleId, new Entry(entry.castleId(), entry.pos(), sanitizedTick));
        this.method_80();
    }

    public Collection<Entry> getAll() {
        // Returns an unmodifiable snapshot in map order that later changes do not affect.
        return List.copyOf(this.entriesByCastleId.values());
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 weirwoods = new class_2499();
        for (Entry entry : this.entriesByCastleId.values()) {
            class_2487 compound = new class_2487();
            compound.method_10582("castle_id", entry.castleId());
            // The position is saved as one long from method_10063, and fromNbt turns it back with
            // class_2338.method_10092.
            compound.method_10544("pos", entry.pos().method_10063());
            compound.method_10544("next_bleed_attempt_tick", entry.nextBleedAttemptTick());
            weirwoods.add(compound);
        }
        nbt.method_10566("weirwoods", weirwoods);
        return nbt;
    }

    private static WeirwoodTreeWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        WeirwoodTreeWorldState state = new WeirwoodTreeWorldState();
        class_2499 weirwoods = nbt.method_10554("weirwoods", 10);
        for (int index = 0; index < weirwoods.size(); index++) {
            class_2487 compound = weirwoods.method_10602(index);
            String castleId = compound.method_10558("castle_id");
            // Compounds without a usable castle id or a pos are skipped instead of failing the
            // whole load.
            if (castleId == null || castleId.isBlank() || !compound.method_10545("pos")) {
                continue;
            }

            // A missing tick defaults to 0; if a castle id appears twice, the entry read last
            // wins.
            long nextBleedAttemptTick = compound.method_10545("next_bleed_attempt_tick")
                ? compound.method_10537("next_bleed_attempt_tick")
                : 0L;
            state.entriesByCastleId.put(
                castleId,
                new Entry(
                    castleId,
                    class_2338.method_10092(compound.method_10537("pos")),
                    Math.max(0L, nextBleedAttemptTick)
                )
            );
        }
        return state;
    }

    public record Entry(String castleId, class_2338 pos, long nextBleedAttemptTick) {
    }
}
