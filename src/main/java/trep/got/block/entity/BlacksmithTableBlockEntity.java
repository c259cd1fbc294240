/*
 * Block entity for the blacksmith table with no state of its own. It only registers its type with
 * the given position and block state.
 */
package trep.got.block.entity;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

import trep.got.registry.GotBlockEntities;

public final class BlacksmithTableBlockEntity extends class_2586 {
    public BlacksmithTableBlockEntity(class_2338 pos, class_2680 state) {
        super(GotBlockEntities.BLACKSMITH_TABLE, pos, state);
    }
}
