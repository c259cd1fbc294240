// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

// yarn: block/entity/AbstractFurnaceBlockEntity (no vanilla furnaces are placed in the stand-in)
public abstract class class_2609 extends class_2586 implements class_1278 {
    private final Object2IntOpenHashMap<class_2960> field_11986 = new Object2IntOpenHashMap<>();  // recipesUsed

    protected class_2609(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    /**
     * Only forgets the recipes; Minecraft also spawns their experience.
     */
    public void method_17763(class_3222 arg0) { field_11986.clear(); }  // dropExperienceForRecipesUsed
}
