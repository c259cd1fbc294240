package trep.got.entity.dragon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

import trep.got.entity.DragonEntity;

/**
 * Overworld-wide record of which dragon each player is bonded to; a player holds at most one
 * bond. The bond is made when a cradle hatches the player's egg and released when that dragon
 * dies.
 */
public final class DragonBondWorldState extends class_18 {
    public static final String STATE_ID = "gotmod.dragon_bonds";

    /**
     * Yields an empty state when nothing is saved yet. Saved states are read through fromNbt.
     */
    private static final class_18.class_8645<DragonBondWorldState> TYPE = new class_18.class_8645<>(
            DragonBondWorldState::new,
            DragonBondWorldState::fromNbt,
            class_4284.field_45077
    );

    /**
     * Insertion order keeps the saved NBT order stable between saves.
     */
    private final Map<UUID, UUID> dragonByPlayer = new LinkedHashMap<>();

    public static DragonBondWorldState get(class_3218 world) {
        // Always resolves through the overworld, so callers in any dimension share one state.
        return world.method_8503().method_30002().method_17983().method_17924(TYPE, STATE_ID);
    }

    /**
     * A bond counts as living until its dragon is found dead or removed in a loaded world; a
     * dragon in an unloaded chunk still counts, since its death would have released the bond.
     */
    public boolean hasLivingDragon(class_3218 world, UUID playerUuid) {
        if (playerUuid == null) {
            return false;
        }
        UUID dragonUuid = dragonByPlayer.get(playerUuid);
        if (dragonUuid == null) {
            return false;
        }
        // The dragon may be in any dimension. The first loaded world holding an entity with that
        // UUID decides the answer.
        for (class_3218 serverWorld : world.method_8503().method_3738()) {
            class_1297 entity = serverWorld.method_14190(dragonUuid);
            if (entity == null) {
                continue;
            }
            if (entity instanceof DragonEntity dragon && dragon.method_5805() && !dragon.method_31481()) {
                return true;
            }
            // A stale bond to a dead or removed dragon is released here.
            dragonByPlayer.remove(playerUuid);
            // The state is flagged changed so the release is written on the next save.
            this.method_80();
            return false;
        }
        // Reached when no world has the dragon loaded; the bond is kept.
        return true;
    }

    /**
     * Replaces any earlier bond of this player.
     */
    public void bind(UUID playerUuid, DragonEntity dragon) {
        if (playerUuid == null || dragon == null) {
            return;
        }
        // The map is keyed by player, so a second bind simply overwrites the first.
        dragonByPlayer.put(playerUuid, dragon.method_5667());
        this.method_80();
    }

    /**
     * Only releases the bond when it still names this dragon, so a newer bond is left alone.
     */
    public void unbind(UUID playerUuid, UUID dragonUuid) {
        if (playerUuid == null || dragonUuid == null || !dragonUuid.equals(dragonByPlayer.get(playerUuid))) {
            return;
        }
        dragonByPlayer.remove(playerUuid);
        this.method_80();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Each bond becomes one compound holding both UUIDs, written in map insertion order.
        class_2499 bonds = new class_2499();
        for (Map.Entry<UUID, UUID> entry : dragonByPlayer.entrySet()) {
            class_2487 bond = new class_2487();
            bond.method_25927("player_uuid", entry.getKey());
            bond.method_25927("dragon_uuid", entry.getValue());
            bonds.add(bond);
        }
        nbt.method_10566("bonds", bonds);
        return nbt;
    }

    private static DragonBondWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        DragonBondWorldState state = new DragonBondWorldState();
        // Type 10 is a list of compounds; entries missing either UUID are skipped.
        class_2499 bonds = nbt.method_10554("bonds", 10);
        for (int index = 0; index < bonds.size(); index++) {
            class_2487 bond = bonds.method_10602(index);
            if (bond.method_25928("player_uuid") && bond.method_25928("dragon_uuid")) {
                // A later entry for the same player overwrites an earlier one, keeping one bond
                // per player.
                state.dragonByPlayer.put(bond.method_25926("player_uuid"), bond.method_25926("dragon_uuid"));
            }
        }
        return state;
    }
}
