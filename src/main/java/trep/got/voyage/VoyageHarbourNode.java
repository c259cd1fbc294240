/*
 * Named harbour at a world column; worldPos builds a class_2338 at height zero.
 */
package trep.got.voyage;

import net.minecraft.class_2338;

public record VoyageHarbourNode(String id, String name, int worldX, int worldZ) {
    public class_2338 worldPos() {
        return new class_2338(worldX, 0, worldZ);
    }
}
