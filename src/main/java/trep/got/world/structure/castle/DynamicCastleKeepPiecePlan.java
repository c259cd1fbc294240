/*
 * Names one keep piece template and its offset from the plan's template origin.
 */
package trep.got.world.structure.castle;

import net.minecraft.class_2382;
import net.minecraft.class_2960;

public record DynamicCastleKeepPiecePlan(class_2960 structureId, class_2382 offset) {
}
