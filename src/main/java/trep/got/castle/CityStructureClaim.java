/*
 * Holds one claimed structure (its id, structure path, footprint box, origin, size and owner
 * profile id) and converts it to and from an nbt compound under fixed string keys. toNbt writes
 * the footprint as six separate int keys, the origin as one packed long and the size as three
 * ints, and fromNbt reads back exactly the same keys. The key names in the two methods must stay
 * in step.
 */
package trep.got.castle;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2487;
import net.minecraft.class_3341;

public record CityStructureClaim(
        String id,
        String structurePath,
        class_3341 footprint,
        class_2338 origin,
        class_2382 size,
        String ownerProfileId
) {
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        // Null strings are written as "", so after a round trip a null id, path or owner comes
        // back as an empty string. Footprint, origin and size have no such guard, so a null there
        // throws when this method dereferences it.
        nbt.method_10582("id", this.id == null ? "" : this.id);
        nbt.method_10582("structure_path", this.structurePath == null ? "" : this.structurePath);
        nbt.method_10569("footprint_min_x", this.footprint.method_35415());
        nbt.method_10569("footprint_min_y", this.footprint.method_35416());
        nbt.method_10569("footprint_min_z", this.footprint.method_35417());
        nbt.method_10569("footprint_max_x", this.footprint.method_35418());
        nbt.method_10569("footprint_max_y", this.footprint.method_35419());
        nbt.method_10569("footprint_max_z", this.footprint.method_35420());
        // The origin is stored as one long from method_10063, and fromNbt unpacks it with
        // class_2338.method_10092, so these two calls must stay paired.
        nbt.method_10544("origin", this.origin.method_10063());
        nbt.method_10569("size_x", this.size.method_10263());
        nbt.method_10569("size_y", this.size.method_10264());
        nbt.method_10569("size_z", this.size.method_10260());
        nbt.method_10582("owner_profile_id", this.ownerProfileId == null ? "" : this.ownerProfileId);
        return nbt;
    }

    public static CityStructureClaim fromNbt(class_2487 nbt) {
        return new CityStructureClaim(
                nbt.method_10558("id"),
                nbt.method_10558("structure_path"),
                new class_3341(
                        nbt.method_10550("footprint_min_x"),
                        nbt.method_10550("footprint_min_y"),
                        nbt.method_10550("footprint_min_z"),
                        nbt.method_10550("footprint_max_x"),
                        nbt.method_10550("footprint_max_y"),
                        nbt.method_10550("footprint_max_z")
                ),
                class_2338.method_10092(nbt.method_10537("origin")),
                new class_2382(
                        nbt.method_10550("size_x"),
                        nbt.method_10550("size_y"),
                        nbt.method_10550("size_z")
                ),
                nbt.method_10558("owner_profile_id")
        );
    }
}
