/*
 * Carries a player's travel state (movement mode, whether mounted and on what, whether aboard a
 * vessel and which) for a world event snapshot. toNbt writes each component into a class_2487
 * under a snake_case key, and fromNbt reads the same keys back, so renaming a key on one side
 * breaks the round trip.
 */
package trep.got.world.event.context;

import net.minecraft.class_2487;

public record WorldEventTravelContext(
        String movementMode,
        boolean mounted,
        String mountType,
        boolean aboardVessel,
        String vesselType) {
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("movement_mode", this.movementMode);
        nbt.method_10556("mounted", this.mounted);
        nbt.method_10582("mount_type", this.mountType);
        nbt.method_10556("aboard_vessel", this.aboardVessel);
        nbt.method_10582("vessel_type", this.vesselType);
        return nbt;
    }

    public static WorldEventTravelContext fromNbt(class_2487 nbt) {
        return new WorldEventTravelContext(
                nbt.method_10558("movement_mode"),
                nbt.method_10577("mounted"),
                nbt.method_10558("mount_type"),
                nbt.method_10577("aboard_vessel"),
                nbt.method_10558("vessel_type"));
    }
}
