/*
 * Records a claimed wall-gate area: a bounding box, an origin block, a three-axis size and a
 * point-of-interest block. It converts to and from a flat NBT compound, and the two methods read
 * and write the same keys.
 */
package trep.got.castle;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.class_3341;

public record WallGateClaim(class_3341 footprint,
                             class_2338 origin,
                             class_2382 size,
                             class_2338 pointOfInterest) {

    /**
     * Stores the box as six int corner coordinates, the size as three ints, and origin and poi as
     * single longs packed with method_10063.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("footprint_min_x", footprint.method_35415());
        nbt.method_10569("footprint_min_y", footprint.method_35416());
        nbt.method_10569("footprint_min_z", footprint.method_35417());
        nbt.method_10569("footprint_max_x", footprint.method_35418());
        nbt.method_10569("footprint_max_y", footprint.method_35419());
        nbt.method_10569("footprint_max_z", footprint.method_35420());
        nbt.method_10544("origin", origin.method_10063());
        nbt.method_10569("size_x", size.method_10263());
        nbt.method_10569("size_y", size.method_10264());
        nbt.method_10569("size_z", size.method_10260());
        nbt.method_10544("poi", pointOfInterest.method_10063());
        return nbt;
    }

    /**
     * Mirrors toNbt. The box is rebuilt from the min and max corners, and the packed longs are
     * unpacked with method_10092. Any key renamed in one method must also be renamed in the other.
     */
    public static WallGateClaim fromNbt(class_2487 nbt) {
        return new WallGateClaim(
                new class_3341(
                        nbt.method_10550("footprint_min_x"),
                        nbt.method_10550("footprint_min_y"),
                        nbt.method_10550("footprint_min_z"),
                        nbt.method_10550("footprint_max_x"),
                        nbt.method_10550("footprint_max_y"),
                        nbt.method_10550("footprint_max_z")),
                class_2338.method_10092(nbt.method_10537("origin")),
                new class_2382(
                        nbt.method_10550("size_x"),
                        nbt.method_10550("size_y"),
                        nbt.method_10550("size_z")),
                class_2338.method_10092(nbt.method_10537("poi")));
    }
}
