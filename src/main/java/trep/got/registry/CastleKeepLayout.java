/*
 * Pairs a keep arrangement with a rotation, and of() supplies a fixed default rotation constant.
 */
package trep.got.registry;

import net.minecraft.class_2470;

record CastleKeepLayout(CastleKeepArrangement arrangement, class_2470 rotation) {
    static CastleKeepLayout of(CastleKeepArrangement arrangement) {
        return new CastleKeepLayout(arrangement, class_2470.field_11467);
    }
}
