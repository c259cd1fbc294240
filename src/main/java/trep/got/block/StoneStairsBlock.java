/*
 * A stair block that passes its base state and settings to class_2510 and adds nothing.
 */
package trep.got.block;

import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

public final class StoneStairsBlock extends class_2510 {
    public StoneStairsBlock(class_2680 baseBlockState, class_4970.class_2251 settings) {
        super(baseBlockState, settings);
    }
}
