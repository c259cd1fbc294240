// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// yarn: structure/StructurePlacementData
public class class_3492 {
    class_2470 rotation = class_2470.field_11467;
    class_2415 mirror = class_2415.field_11302;
    class_3341 boundingBox;
    boolean updateNeighbors = true, ignoreEntities, initializeMobs = true;
    final List<class_3491> processors = new ArrayList<>();

    public class_3492 method_15123(class_2470 arg0) { rotation = arg0; return this; }  // setRotation
    public class_3492 method_15125(class_2415 arg0) { mirror = arg0; return this; }  // setMirror
    public class_3492 method_15126(class_3341 arg0) { boundingBox = arg0; return this; }  // setBoundingBox
    public class_3492 method_15131(boolean arg0) { updateNeighbors = arg0; return this; }  // setUpdateNeighbors
    public class_3492 method_15133(boolean arg0) { ignoreEntities = arg0; return this; }  // setIgnoreEntities
    public class_3492 method_27264(boolean arg0) { initializeMobs = arg0; return this; }  // setInitializeMobs
    public class_3492 method_16184(class_3491 arg0) { processors.add(arg0); return this; }  // addProcessor
}
