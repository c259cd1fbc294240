// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/chunk/WorldChunk: a 16 x 16 column of a world; reads and writes go to the world.
public class class_2818 implements class_2791 {
    private final class_1937 world;
    private final class_1923 pos;

    public class_2818(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
    }

    public class_1937 getWorld() { return world; }
    public class_1923 method_12004() { return pos; }  // getPos
    public class_2680 method_8320(class_2338 arg0) { return world.method_8320(arg0); }  // getBlockState
    public class_2586 method_8321(class_2338 arg0) { return world.method_8321(arg0); }  // getBlockEntity
    public int method_31607() { return world.method_31607(); }
    public int method_31600() { return world.method_31600(); }

    /**
     * Gives the old state even when unchanged; Minecraft's chunk gives null then.
     */
    public class_2680 method_12010(class_2338 arg0, class_2680 arg1, boolean arg2) {  // setBlockState
        class_2680 old = world.method_8320(arg0);
        world.method_8652(arg0, arg1, 2);
        return old;
    }
}
