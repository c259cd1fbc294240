// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.class_1959;
import net.minecraft.class_5321;

/** The biome a selector looks at. */
public interface BiomeSelectionContext {
    class_5321<class_1959> getBiomeKey();
}
