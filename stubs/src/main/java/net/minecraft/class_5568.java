// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/entity/EntityLike
public interface class_5568 {
    int method_5628();  // getId
    java.util.UUID method_5667();  // getUuid
    class_2338 method_24515();  // getBlockPos
    class_238 method_5829();  // getBoundingBox
    boolean method_31746();  // shouldSave
}
