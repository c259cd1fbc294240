// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

// yarn: server/world/ServerWorld: a world of the server, with its chunk generator (if any; chunks
// are generated when generateChunk is called), persistent states and forced chunks.
public class class_3218 extends class_1937 implements class_5281 {
    private final net.minecraft.server.MinecraftServer server;
    private final class_3215 chunkManager;
    private final class_26 persistentStateManager = new class_26();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final Set<Long> generatedChunks = new HashSet<>();
    private final long seed;

    public class_3218(net.minecraft.server.MinecraftServer server, class_5321<class_1937> registryKey, class_2794 chunkGenerator, long seed) {
        super(registryKey, false);
        this.server = server;
        this.seed = seed;
        this.chunkManager = new class_3215(this, chunkGenerator);
    }

    @Override
    public net.minecraft.server.MinecraftServer method_8503() { return server; }  // getServer
    public class_3218 method_8410() { return this; }  // toServerWorld
    public long method_8412() { return seed; }  // getSeed
    public class_3215 method_14178() { return chunkManager; }  // getChunkManager
    public class_26 method_17983() { return persistentStateManager; }  // getPersistentStateManager
    public class_3485 method_14183() { return server.getStructureTemplateManager(); }  // getStructureTemplateManager
    public class_1297 method_14190(UUID arg0) { return getEntityByUuid(arg0); }  // getEntity

    @Override
    public class_6880<class_1959> method_23753(class_2338 arg0) {  // getBiome: from the generator's biome source
        class_2794 generator = chunkManager.method_12129();
        if (generator == null) return super.method_23753(arg0);
        return generator.method_12098().method_38109(arg0.method_10263() >> 2, arg0.method_10264() >> 2, arg0.method_10260() >> 2, null);
    }

    // Runs the chunk generator over a chunk once: terrain, surface, then its entities.
    public void generateChunk(int chunkX, int chunkZ) {
        class_2794 generator = chunkManager.method_12129();
        if (generator == null || !generatedChunks.add(class_1923.method_8331(chunkX, chunkZ))) return;
        class_2818 chunk = method_8497(chunkX, chunkZ);
        class_3233 region = new class_3233(this, chunk);
        generator.method_12088(new class_6748(), new class_7138(), new class_5138(), chunk).join();
        generator.method_12110(region, new class_5138(), new class_7138(), chunk);
        generator.method_12107(region);
    }

    public boolean method_17988(int arg0, int arg1, boolean arg2) {  // setChunkForced
        long key = class_1923.method_8331(arg0, arg1);
        return arg2 ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public Set<Long> getForcedChunks() { return forcedChunks; }

    public int method_14199(class_2394 arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6, double arg7, double arg8) {  // spawnParticles
        return method_18456().size();
    }

    public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> arg0, Predicate<? super T> arg1) {  // getEntitiesByType
        List<T> list = new ArrayList<>();
        for (class_1297 e : iterateEntities()) {
            T t = arg0.downcast(e);
            if (t != null && arg1.test(t)) list.add(t);
        }
        return list;
    }

    @Override
    public List<class_3222> method_18456() {  // getPlayers
        List<class_3222> list = new ArrayList<>();
        for (class_1297 e : iterateEntities()) if (e instanceof class_3222 p) list.add(p);
        return list;
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> arg0) {  // getPlayers
        List<class_3222> list = new ArrayList<>();
        for (class_3222 p : method_18456()) if (arg0.test(p)) list.add(p);
        return list;
    }

    public void method_27910(int arg0, int arg1, boolean arg2, boolean arg3) { setWeatherState(arg2, arg3); }  // setWeather

    public void method_29199(long arg0) { setTimeOfDayValue(arg0); }  // setTimeOfDay
}
