// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

// yarn: world/World: block states per position, in 16-block sections (air where none was set),
// block entities, the entity list, time of day and weather. A tick runs scheduled block ticks,
// block entity tickers and entity ticks, and advances the time.
public abstract class class_1937 implements class_1936, AutoCloseable {
    // Called when an entity is put into or taken out of a world (Fabric's entity load/unload events
    // hook in here).
    public static final List<java.util.function.BiConsumer<class_1297, class_1937>> ENTITY_LOAD_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static final List<java.util.function.BiConsumer<class_1297, class_1937>> ENTITY_UNLOAD_LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static final class_5321<class_1937> OVERWORLD = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public final class_5819 field_9229 = class_5819.method_43047();  // random
    public final boolean field_9236;  // isClient
    private final class_5321<class_1937> registryKey;
    private final it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<class_2680[]> sections = new it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap<>();  // 16x16x16 blocks each, air as null
    private final it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap<class_2586> blockEntities = new it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap<>();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final List<long[]> scheduledTicks = new ArrayList<>();
    private final class_2784 worldBorder = new class_2784();
    private final class_8109 damageSources = new class_8109();
    private long time;
    private long timeOfDay;
    private boolean raining, thundering;
    private class_2338 spawnPos = new class_2338(0, 64, 0);

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
        this.registryKey = registryKey;
        this.field_9236 = isClient;
    }

    // A client world (as the client keeps one).
    protected class_1937() {
        this(OVERWORLD, true);
    }

    public class_5321<class_1937> method_27983() { return registryKey; }  // getRegistryKey
    public boolean method_8608() { return field_9236; }  // isClient
    public class_5819 method_8409() { return field_9229; }  // getRandom
    public class_5455 method_30349() { return class_7923.REGISTRY_MANAGER; }  // getRegistryManager
    public class_8109 method_48963() { return damageSources; }  // getDamageSources
    public class_2784 method_8621() { return worldBorder; }  // getWorldBorder
    /**
     * This is fixed at 2.0 everywhere, while the game works local difficulty out from the world
     * difficulty and elapsed time.
     */
    public class_1266 method_8404(class_2338 arg0) { return new class_1266(2.0F); }  // getLocalDifficulty
    public net.minecraft.server.MinecraftServer method_8503() { return null; }  // getServer
    /**
     * Both height limits are fixed for every world here, where the game reads them from the
     * dimension type.
     */
    public int method_31607() { return -64; }  // getBottomY
    public int method_31600() { return 320; }  // getTopY
    public class_2338 method_43126() { return spawnPos; }  // getSpawnPos
    public void setSpawnPos(class_2338 pos) { spawnPos = pos; }

    // --- shared server state; a world without a server keeps its own
    private class_1928 ownRules;
    private class_269 ownScoreboard;
    private class_1863 ownRecipes;

    public class_1928 method_8450() {  // getGameRules
        net.minecraft.server.MinecraftServer server = method_8503();
        if (server != null) return server.getGameRules();
        if (ownRules == null) ownRules = new class_1928();
        return ownRules;
    }

    public class_269 method_8428() {  // getScoreboard
        net.minecraft.server.MinecraftServer server = method_8503();
        if (server != null) return server.getScoreboard();
        if (ownScoreboard == null) ownScoreboard = new class_269();
        return ownScoreboard;
    }

    public class_1863 method_8433() {  // getRecipeManager
        net.minecraft.server.MinecraftServer server = method_8503();
        if (server != null) return server.getRecipeManager();
        if (ownRecipes == null) ownRecipes = new class_1863();
        return ownRecipes;
    }

    // --- blocks
    public class_2680 method_8320(class_2338 arg0) {  // getBlockState
        class_2680[] section = sections.get(sectionKey(arg0));
        class_2680 state = section == null ? null : section[sectionIndex(arg0)];
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    // The lowest corner of the 16-block section holding pos, as a long.
    public static long sectionKey(class_2338 pos) {
        return new class_2338(pos.method_10263() & ~15, pos.method_10264() & ~15, pos.method_10260() & ~15).method_10063();
    }

    // The place of pos within its section.
    private static int sectionIndex(class_2338 pos) {
        return (pos.method_10264() & 15) << 8 | (pos.method_10260() & 15) << 4 | pos.method_10263() & 15;
    }

    public boolean method_8652(class_2338 arg0, class_2680 arg1, int arg2) {  // setBlockState
        if (method_31606(arg0)) return false;
        class_2338 pos = arg0.method_10062();
        class_2680 old = method_8320(pos);
        if (old == arg1) return false;
        class_2680[] section = arg1.method_26215() ? sections.get(sectionKey(pos)) : sections.computeIfAbsent(sectionKey(pos), k -> new class_2680[4096]);
        if (section != null) section[sectionIndex(pos)] = arg1.method_26215() ? null : arg1;
        if (old.method_26204() != arg1.method_26204()) old.method_26204().method_9536(old, this, pos, arg1, false);
        class_2586 be = blockEntities.get(pos.method_10063());
        if (be != null && old.method_26204() != arg1.method_26204()) removeBlockEntity(pos);
        else if (be != null) be.method_31664(arg1);
        if (arg1.method_26204() instanceof class_2343 provider && blockEntities.get(pos.method_10063()) == null) {
            class_2586 created = provider.method_10123(pos, arg1);
            if (created != null) addBlockEntity(created);
        }
        return true;
    }

    public boolean method_8650(class_2338 arg0, boolean arg1) {  // removeBlock
        // Any fluid leaves water here, and the move flag is ignored; the game puts back the
        // fluid's own block state, so lava stays lava.
        return method_8652(arg0, method_8316(arg0).method_15769() ? class_2246.field_10124.method_9564() : class_2246.field_10382.method_9564(), 3);
    }

    /**
     * The heightmap type is ignored, so every type counts any non-air block.
     */
    public int method_8624(class_2902.class_2903 arg0, int arg1, int arg2) {  // getTopY: above the highest non-air block
        for (int y = method_31600() - 1; y >= method_31607(); y--) {
            if (!method_8320(new class_2338(arg1, y, arg2)).method_26215()) return y + 1;
        }
        return method_31607();
    }

    public class_6880<class_1959> method_23753(class_2338 arg0) { return class_1959.PLAINS; }  // getBiome

    /**
     * This makes a new chunk object on each call, unlike the game, which hands back the loaded
     * chunk.
     */
    public class_2818 method_8497(int arg0, int arg1) { return new class_2818(this, new class_1923(arg0, arg1)); }  // getWorldChunk
    public void method_8413(class_2338 arg0, class_2680 arg1, class_2680 arg2, int arg3) { }  // updateListeners
    public void method_8517(int arg0, class_2338 arg1, int arg2) { }  // setBlockBreakingInfo

    // --- redstone: positions a signal reaches (set by whoever powers them); the block there is told.
    private final java.util.Set<Long> powered = new java.util.HashSet<>();

    @Override
    public boolean method_49803(class_2338 arg0) { return powered.contains(arg0.method_10063()); }  // isReceivingRedstonePower

    public void setReceivingPower(class_2338 pos, boolean power) {
        if (power ? powered.add(pos.method_10063()) : powered.remove(pos.method_10063())) {
            class_2680 state = method_8320(pos);
            state.method_26204().method_9612(state, this, pos, state.method_26204(), pos, false);
        }
    }

    public void method_39279(class_2338 arg0, class_2248 arg1, int arg2) {  // scheduleBlockTick
        // The block argument is dropped, so when the tick comes due it goes to whatever block
        // stands there then; the game runs it only if the same block is still there.
        scheduledTicks.add(new long[] {arg0.method_10063(), time + Math.max(1, arg2)});
    }

    // --- block entities
    public class_2586 method_8321(class_2338 arg0) { return blockEntities.get(arg0.method_10063()); }  // getBlockEntity

    public void addBlockEntity(class_2586 blockEntity) {
        blockEntity.setWorld(this);
        blockEntities.put(blockEntity.method_11016().method_10063(), blockEntity);
    }

    public void removeBlockEntity(class_2338 pos) {
        class_2586 be = blockEntities.remove(pos.method_10063());
        if (be != null) be.markRemoved();
    }

    // --- entities
    public boolean method_8649(class_1297 arg0) {  // spawnEntity
        if (arg0 == null || arg0.method_31481()) return false;
        arg0.setWorld(this);
        if (entities.put(arg0.method_5628(), arg0) == null) for (var l : ENTITY_LOAD_LISTENERS) l.accept(arg0, this);
        return true;
    }

    public void removeEntity(class_1297 entity) {
        if (entities.remove(entity.method_5628()) != null) for (var l : ENTITY_UNLOAD_LISTENERS) l.accept(entity, this);
    }
    public Iterable<class_1297> iterateEntities() { return List.copyOf(entities.values()); }
    public class_1297 method_8469(int arg0) { return entities.get(arg0); }  // getEntityById

    public class_1297 getEntityByUuid(UUID uuid) {
        for (class_1297 e : entities.values()) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    public List<class_1297> method_8333(class_1297 arg0, class_238 arg1, Predicate<? super class_1297> arg2) {  // getOtherEntities
        List<class_1297> list = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (e != arg0 && e.method_5829().method_994(arg1) && (arg2 == null || arg2.test(e))) list.add(e);
        }
        return list;
    }

    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> arg0, class_238 arg1, Predicate<? super T> arg2) {  // getEntitiesByType
        List<T> list = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            T t = arg0.downcast(e);
            if (t != null && e.method_5829().method_994(arg1) && (arg2 == null || arg2.test(t))) list.add(t);
        }
        return list;
    }

    public List<? extends class_1657> method_18456() {  // getPlayers
        List<class_1657> list = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_1657 p) list.add(p);
        return list;
    }

    // --- time and weather
    public long method_8510() { return time; }  // getTime
    public long method_8532() { return timeOfDay; }  // getTimeOfDay
    public void setTimeOfDayValue(long timeOfDay) { this.timeOfDay = timeOfDay; }
    /**
     * This is read from the time of day alone; the game decides day from the sky darkness and
     * treats fixed-time dimensions as never day.
     */
    public boolean method_8530() { return Math.floorMod(method_8532(), 24000L) < 12000L; }  // isDay
    public boolean method_23886() { return !method_8530(); }  // isNight
    public boolean method_8419() { return raining; }  // isRaining
    public boolean method_8546() { return thundering; }  // isThundering
    public void setWeatherState(boolean raining, boolean thundering) { this.raining = raining; this.thundering = thundering; }

    // --- sounds make no sound
    public void method_43128(class_1657 arg0, double arg1, double arg2, double arg3, class_3414 arg4, class_3419 arg5, float arg6, float arg7) { }  // playSound
    public void method_60511(class_1657 arg0, double arg1, double arg2, double arg3, class_6880<class_3414> arg4, class_3419 arg5, float arg6, float arg7) { }  // playSound
    public void method_43129(class_1657 arg0, class_1297 arg1, class_3414 arg2, class_3419 arg3, float arg4, float arg5) { }  // playSoundFromEntity

    // --- ticking
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        time++;
        timeOfDay++;
        for (long[] t : List.copyOf(scheduledTicks)) {  // a scheduled tick may schedule the next one
            if (t[1] > time) continue;
            scheduledTicks.remove(t);
            class_2338 pos = class_2338.method_10092(t[0]);
            if (this instanceof class_3218 server) {
                class_2680 state = method_8320(pos);
                state.method_26204().method_9588(state, server, pos, field_9229);
            }
        }
        for (class_2586 be : List.copyOf(blockEntities.values())) {
            class_2680 state = be.method_11010();
            if (!be.method_11015() && state.method_26204() instanceof class_2343 provider) {
                class_5558 ticker = provider.method_31645(this, state, (class_2591) be.getType());
                if (ticker != null) ticker.tick(this, be.method_11016(), state, be);
            }
        }
        tickEntities();
    }

    /** Each entity that rides nothing ticks, with its passengers. */
    public void tickEntities() {
        for (class_1297 e : iterateEntities()) {
            if (!e.method_31481() && !e.method_5765()) tickEntity(e);
        }
    }

    protected void tickEntity(class_1297 e) {
        e.method_5773();
        // Only direct passengers tick here; the game also ticks the passengers' own passengers.
        for (class_1297 passenger : e.method_5685()) {
            passenger.method_5773();
            e.method_24201(passenger);
        }
    }

    @Override
    public void close() { }
}
