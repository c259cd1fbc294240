/*
 * Groups a keep's pieces with its folder, minimum offset, overall size and rotation.
 */
package trep.got.registry;

import java.util.List;

import net.minecraft.class_2382;
import net.minecraft.class_2470;

record CastleKeepTemplate(String folder, List<CastleKeepPiece> pieces, class_2382 minOffset, class_2382 size, class_2470 rotation) {
}
