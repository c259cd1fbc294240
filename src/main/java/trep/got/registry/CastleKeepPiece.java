/*
 * Describes one keep part by its index, structure id, template and offset, and withOffset returns
 * a copy that changes only the offset.
 */
package trep.got.registry;

import net.minecraft.class_2382;
import net.minecraft.class_2960;
import net.minecraft.class_3499;

record CastleKeepPiece(int partIndex, class_2960 structureId, class_3499 template, class_2382 offset) {
    CastleKeepPiece withOffset(class_2382 offset) {
        return new CastleKeepPiece(partIndex, structureId, template, offset);
    }
}
