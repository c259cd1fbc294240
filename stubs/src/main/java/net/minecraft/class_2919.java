// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: util/math/random/ChunkRandom
public class class_2919 extends class_5820 {
    public class_2919(class_5819 source) {
        super(source.method_43055());
    }

    public long method_12661(long arg0, int arg1, int arg2) {  // setPopulationSeed(worldSeed, blockX, blockZ)
        // Minecraft derives this seed differently.
        long seed = arg0 ^ (long) arg1 * 341873128712L ^ (long) arg2 * 132897987541L;
        random.setSeed(seed);
        return seed;
    }
}
