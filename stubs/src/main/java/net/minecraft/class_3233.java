// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

// yarn: world/ChunkRegion: the world around a chunk being generated; reads and writes go to the world.
public class class_3233 implements class_5281 {
    private final class_3218 world;
    private final class_2791 field_28557;  // centerPos
    private final class_9770 field_51876 = new class_9770(1);  // generationStep

    public class_3233(class_3218 world, class_2791 center) {
        this.world = world;
        this.field_28557 = center;
    }

    public class_1923 method_33561() { return field_28557.method_12004(); }  // getCenterPos
    public class_3218 method_8410() { return world; }  // toServerWorld
    public long method_8412() { return world.method_8412(); }  // getSeed
    public net.minecraft.server.MinecraftServer method_8503() { return world.method_8503(); }
    public class_5819 method_8409() { return world.method_8409(); }
    public class_1266 method_8404(class_2338 arg0) { return world.method_8404(arg0); }
    public void method_39279(class_2338 arg0, class_2248 arg1, int arg2) { world.method_39279(arg0, arg1, arg2); }
    public class_2680 method_8320(class_2338 arg0) { return world.method_8320(arg0); }
    public class_2586 method_8321(class_2338 arg0) { return world.method_8321(arg0); }
    public int method_31607() { return world.method_31607(); }
    public int method_31600() { return world.method_31600(); }
    public class_6880<class_1959> method_23753(class_2338 arg0) { return world.method_23753(arg0); }
    public class_5455 method_30349() { return world.method_30349(); }
    public boolean method_8608() { return false; }
    public int method_8624(class_2902.class_2903 arg0, int arg1, int arg2) { return world.method_8624(arg0, arg1, arg2); }
    public class_2784 method_8621() { return world.method_8621(); }
    public List<class_1297> method_8333(class_1297 arg0, class_238 arg1, Predicate<? super class_1297> arg2) { return world.method_8333(arg0, arg1, arg2); }
    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> arg0, class_238 arg1, Predicate<? super T> arg2) { return world.method_18023(arg0, arg1, arg2); }
    public List<? extends class_1657> method_18456() { return world.method_18456(); }
    /**
     * Writes go straight to the server world at any position in this stub, where the game's
     * ChunkRegion only writes into the chunks the region holds.
     */
    public boolean method_8652(class_2338 arg0, class_2680 arg1, int arg2) { return world.method_8652(arg0, arg1, arg2); }
    public boolean method_8650(class_2338 arg0, boolean arg1) { return world.method_8650(arg0, arg1); }
    public boolean method_8649(class_1297 arg0) { return world.method_8649(arg0); }

    /**
     * Every position counts as valid here, unlike the game's ChunkRegion, which refuses and logs a
     * write to a chunk outside the region's allowed radius.
     */
    @Override
    public boolean method_37368(class_2338 arg0) { return true; }  // isValidForSetBlock
}
