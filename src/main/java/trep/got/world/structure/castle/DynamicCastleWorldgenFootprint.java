/*
 * Holds a structure's origin, size and clearance height, and turns them into an inclusive block
 * box that starts at a given floor Y.
 */
package trep.got.world.structure.castle;

import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_3341;

public record DynamicCastleWorldgenFootprint(class_2338 origin, class_2382 size, int clearanceHeight) {
    /**
     * The max corners are origin + size - 1 because the box bounds are inclusive; a clearance
     * below 1 still gives one block of height.
     */
    public class_3341 blockBounds(int floorY) {
        return new class_3341(
                origin.method_10263(),
                floorY,
                origin.method_10260(),
                origin.method_10263() + size.method_10263() - 1,
                floorY + Math.max(1, clearanceHeight) - 1,
                origin.method_10260() + size.method_10260() - 1
        );
    }
}
