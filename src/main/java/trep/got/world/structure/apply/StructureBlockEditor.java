/*
 * Abstracts the height, block, biome, bottom-Y and sea-level access that structure placement
 * needs, and lets canEdit report which positions an implementation accepts changes for.
 */
package trep.got.world.structure.apply;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_6880;

public interface StructureBlockEditor {
    int getTopY(class_2902.class_2903 heightmap, int x, int z);

    class_2680 getBlockState(class_2338 pos);

    void setBlockState(class_2338 pos, class_2680 state, int flags);

    class_6880<class_1959> getBiome(class_2338 pos);

    int getBottomY();

    int getSeaLevel();

    boolean canEdit(class_2338 pos);
}
