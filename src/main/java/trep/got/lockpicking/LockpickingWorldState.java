/*
 * Keeps per-world lockpicking data that persists with the save: a lock setup and an owner UUID,
 * each keyed by a block position packed into a long. put and setOwnerUuid store entries and flag
 * the state for saving; method_75 writes both maps as NBT lists of compounds carrying a "pos"
 * long, and fromNbt rebuilds them on load, clamping setup values into range. Callers reach the
 * shared instance through the static get.
 */
package trep.got.lockpicking;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public final class LockpickingWorldState extends class_18 {
    private static final String STATE_ID = "gotmod.lockpicking";
    /**
     * Binds the no-argument constructor for a fresh state and fromNbt for loading; the static get
     * hands this to the world's state manager.
     */
    private static final class_18.class_8645<LockpickingWorldState> TYPE = new class_18.class_8645<>(
            LockpickingWorldState::new,
            LockpickingWorldState::fromNbt,
            class_4284.field_45077);

    /**
     * Linked maps keep insertion order, so the saved lists come out in the order positions were
     * first added.
     */
    private final Map<Long, LockpickSetup> setupsByPos = new LinkedHashMap<>();
    private final Map<Long, UUID> ownerUuidByPos = new LinkedHashMap<>();

    /**
     * Returns the single instance stored under STATE_ID for this world, created empty or loaded
     * from the save on first access.
     */
    public static LockpickingWorldState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, STATE_ID);
    }

    public LockpickSetup get(class_2338 pos) {
        return this.setupsByPos.get(pos.method_10063());
    }

    /**
     * A null position or setup is ignored without flagging a save; a second put at the same
     * position replaces the earlier setup.
     */
    public void put(class_2338 pos, LockpickSetup setup) {
        if (pos == null || setup == null) {
            return;
        }

        this.setupsByPos.put(pos.method_10063(), setup);
        this.method_80();
    }

    public UUID getOwnerUuid(class_2338 pos) {
        return pos == null ? null : this.ownerUuidByPos.get(pos.method_10063());
    }

    public void setOwnerUuid(class_2338 pos, UUID ownerUuid) {
        if (pos == null || ownerUuid == null) {
            return;
        }

        this.ownerUuidByPos.put(pos.method_10063(), ownerUuid);
        this.method_80();
    }

    public void clearOwnerUuid(class_2338 pos) {
        if (pos == null) {
            return;
        }

        // Flags a save only when an owner was actually removed.
        if (this.ownerUuidByPos.remove(pos.method_10063()) != null) {
            this.method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 setups = new class_2499();
        for (Map.Entry<Long, LockpickSetup> entry : this.setupsByPos.entrySet()) {
            class_2487 setupNbt = entry.getValue().toNbt();
            // The position key is stored inside each setup compound, so fromNbt reads "pos" back
            // from that same compound.
            setupNbt.method_10544("pos", entry.getKey());
            setups.add(setupNbt);
        }
        nbt.method_10566("setups", setups);

        class_2499 owners = new class_2499();
        for (Map.Entry<Long, UUID> entry : this.ownerUuidByPos.entrySet()) {
            class_2487 ownerNbt = new class_2487();
            ownerNbt.method_10544("pos", entry.getKey());
            ownerNbt.method_25927("owner_uuid", entry.getValue());
            owners.add(ownerNbt);
        }
        nbt.method_10566("owners", owners);
        return nbt;
    }

    private static LockpickingWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        LockpickingWorldState state = new LockpickingWorldState();
        // Type 10 requests a list of compounds; a missing or differently typed list reads as
        // empty, so the state loads with no entries.
        class_2499 list = nbt.method_10554("setups", 10);
        for (int index = 0; index < list.size(); index++) {
            class_2487 setupNbt = list.method_10602(index);
            state.setupsByPos.put(setupNbt.method_10537("pos"), LockpickSetup.fromNbt(setupNbt));
        }

        class_2499 owners = nbt.method_10554("owners", 10);
        for (int index = 0; index < owners.size(); index++) {
            class_2487 ownerNbt = owners.method_10602(index);
            // Entries lacking an owner UUID are skipped rather than stored as null.
            if (ownerNbt.method_25928("owner_uuid")) {
                state.ownerUuidByPos.put(ownerNbt.method_10537("pos"), ownerNbt.method_25926("owner_uuid"));
            }
        }
        return state;
    }

    public record LockpickSetup(int lockCount, float speedMultiplier, String difficultyId, long seed) {
        public class_2487 toNbt() {
            class_2487 nbt = new class_2487();
            nbt.method_10569("lock_count", this.lockCount);
            nbt.method_10548("speed_multiplier", this.speedMultiplier);
            nbt.method_10582("difficulty", this.difficultyId);
            nbt.method_10544("seed", this.seed);
            return nbt;
        }

        /**
         * Clamps on load: a lock_count of 9 becomes 6 and a missing one, read as 0, becomes 3;
         * speed_multiplier is held within 1.0 to 1.25, so a missing 0 becomes 1.0.
         */
        public static LockpickSetup fromNbt(class_2487 nbt) {
            return new LockpickSetup(
                    Math.max(3, Math.min(6, nbt.method_10550("lock_count"))),
                    Math.max(1.0F, Math.min(1.25F, nbt.method_10583("speed_multiplier"))),
                    normalizeDifficulty(nbt.method_10558("difficulty")),
                    nbt.method_10537("seed"));
        }

        /**
         * Any id other than easy, medium or hard maps to medium; null is swapped for the empty
         * string first, so the switch never sees null.
         */
        public static String normalizeDifficulty(String difficultyId) {
            return switch (difficultyId == null ? "" : difficultyId) {
                case "easy", "medium", "hard" -> difficultyId;
                default -> "medium";
            };
        }
    }
}
