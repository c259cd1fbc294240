// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: server/world/ServerChunkManager
public class class_3215 {
    private final class_3218 world;
    private final class_2794 chunkGenerator;

    public class_3215(class_3218 world, class_2794 chunkGenerator) {
        this.world = world;
        this.chunkGenerator = chunkGenerator;
    }

    public class_2794 method_12129() { return chunkGenerator; }  // getChunkGenerator
    /**
     * Empty here; Minecraft queues the block to be sent to players.
     */
    public void method_14128(class_2338 arg0) { }  // markForUpdate
}
