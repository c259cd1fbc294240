// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

// yarn: registry/Registries. Every registry, static or dynamic, is a SimpleRegistry kept in ROOTS
// by its key; REGISTRY_MANAGER (the dynamic registry manager worlds hand out) answers from there.
public class class_7923 {
    private static final Map<class_5321<?>, SimpleRegistry<?>> ROOTS = new LinkedHashMap<>();

    public static final class_7922<class_2248> field_41175 = defaulted(class_7924.field_41254, "air", () -> class_2246.field_10124);  // BLOCK
    public static final class_7922<class_1792> field_41178 = defaulted(class_7924.field_41197, "air", () -> class_1802.field_8162);  // ITEM
    /**
     * The default entry here is "horse", so unknown ids and values in this registry give the horse
     * type, while the game's entity type registry defaults to "pig" instead.
     */
    public static final class_7922<class_1299<?>> field_41177 = defaulted(class_7924.ENTITY_TYPE, "horse", () -> class_1299.field_6139);  // ENTITY_TYPE
    public static final class_2378<class_5339<?>> field_41134 = create(class_7924.LOOT_FUNCTION_TYPE);  // LOOT_FUNCTION_TYPE
    public static final class_2378<MapCodec<? extends class_1966>> field_41156 = create(class_7924.BIOME_SOURCE);  // BIOME_SOURCE
    public static final class_2378<MapCodec<? extends class_2794>> field_41157 = create(class_7924.CHUNK_GENERATOR);  // CHUNK_GENERATOR
    public static final class_2378<class_3414> field_41172 = create(class_7924.SOUND_EVENT);  // SOUND_EVENT
    public static final class_2378<class_2394> field_41180 = create(class_7924.PARTICLE_TYPE);  // PARTICLE_TYPE
    public static final class_2378<class_2591<?>> field_41181 = create(class_7924.BLOCK_ENTITY_TYPE);  // BLOCK_ENTITY_TYPE
    public static final class_2378<class_3917<?>> field_41187 = create(class_7924.SCREEN_HANDLER);  // SCREEN_HANDLER
    public static final class_2378<class_3956<?>> RECIPE_TYPE = create(class_7924.RECIPE_TYPE);
    public static final class_2378<class_1865<?>> field_41189 = create(class_7924.RECIPE_SERIALIZER);  // RECIPE_SERIALIZER
    public static final class_2378<class_1741> field_48976 = create(class_7924.ARMOR_MATERIAL);  // ARMOR_MATERIAL
    public static final class_2378<class_1761> field_44687 = create(class_7924.field_44688);  // ITEM_GROUP

    // The one dynamic registry manager: unknown (dynamic) registries are made empty on first use.
    public static final class_5455 REGISTRY_MANAGER = new class_5455() {
        @SuppressWarnings("unchecked")
        public <T> class_7225.class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> arg0) {
            // An unknown registry key gets a new empty registry here, whereas the game's registry
            // manager throws for a registry it does not hold.
            return (class_7225.class_7226<T>) getOrCreate((class_5321) arg0);
        }
    };

    static {
        // The vanilla entries are registered by their holder classes, loaded when a registry is
        // first read (so registering never waits on them).
        ((SimpleRegistry<?>) field_41175).bootstrap = () -> touch(class_2246.field_10124);
        ((SimpleRegistry<?>) field_41178).bootstrap = () -> touch(class_1802.field_8162);
        ((SimpleRegistry<?>) field_41177).bootstrap = () -> touch(class_1299.field_6139);
        ((SimpleRegistry<?>) field_41172).bootstrap = () -> touch(class_3417.field_14559);
        ((SimpleRegistry<?>) field_41189).bootstrap = () -> touch(class_3920.SERIALIZER);
    }

    private static void touch(Object vanillaEntry) { }

    // A codec that reads "type" (an id of the registry, whose entries are map codecs) and then the
    // rest of the map with that codec; used for biome sources and chunk generators.
    @SuppressWarnings("unchecked")
    static <T> Codec<T> dispatch(class_2378<? extends MapCodec<? extends T>> codecs, java.util.function.Function<T, MapCodec<? extends T>> codecOf) {
        return new Codec<>() {
            public <O> DataResult<T> parse(com.mojang.serialization.DynamicOps<O> ops, O input) {
                return ops.getMap(input).flatMap(map -> {
                    O type = map.get("type");
                    if (type == null) return DataResult.error(() -> "Missing field \"type\"");
                    return ops.getStringValue(type).flatMap(name -> {
                        class_2960 id = class_2960.method_12829(name);
                        MapCodec<? extends T> codec = id == null ? null : codecs.method_10223(id);
                        if (codec == null) return DataResult.error(() -> "Unknown type " + name + " in " + codecs);
                        return codec.decode(ops, map).map(value -> (T) value);
                    });
                });
            }

            public <O> DataResult<O> encodeStart(com.mojang.serialization.DynamicOps<O> ops, T value) {
                MapCodec<T> codec = (MapCodec<T>) codecOf.apply(value);
                java.util.Map<String, O> map = new java.util.LinkedHashMap<>();
                map.put("type", ops.createString(String.valueOf(((class_2378<Object>) (Object) codecs).method_10221(codec))));
                return codec.encode(value, ops, map).map(ops::createMap);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> SimpleRegistry<T> getOrCreate(class_5321<? extends class_2378<T>> key) {
        SimpleRegistry<T> registry = (SimpleRegistry<T>) ROOTS.get(key);
        if (registry == null) {
            registry = new SimpleRegistry<>(key, null, null);
            ROOTS.put(key, registry);
            // Enchantments are filled in by code the first time this registry is made, while in
            // the game they are loaded from data packs.
            if (key.equals(class_7924.field_41265)) class_1893.bootstrap((class_2378<class_1887>) (Object) registry);
        }
        return registry;
    }

    private static <T> SimpleRegistry<T> create(class_5321<? extends class_2378<T>> key) {
        return getOrCreate(key);
    }

    private static <T> SimpleRegistry<T> defaulted(class_5321<? extends class_2378<T>> key, String defaultPath, Supplier<T> defaultValue) {
        SimpleRegistry<T> registry = new SimpleRegistry<>(key, class_2960.method_60656(defaultPath), defaultValue);
        ROOTS.put(key, registry);
        return registry;
    }

    // A registry: entries in registration order, looked up by id, key or value.
    public static class SimpleRegistry<T> implements class_7922<T>, class_7225.class_7226<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final class_2960 defaultId;
        private final Supplier<T> defaultValue;
        private final List<class_6880.class_6883<T>> entries = new ArrayList<>();
        private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
        private final Map<T, class_6880.class_6883<T>> byValue = new LinkedHashMap<>();
        private Runnable bootstrap;

        private void boot() {
            Runnable b = bootstrap;
            if (b != null) {
                bootstrap = null;
                b.run();
            }
        }

        public SimpleRegistry(class_5321<? extends class_2378<T>> key, class_2960 defaultId, Supplier<T> defaultValue) {
            this.key = key;
            this.defaultId = defaultId;
            this.defaultValue = defaultValue;
        }

        public class_5321<? extends class_2378<T>> getKey() { return key; }

        /**
         * Only a repeated id is rejected: a repeated value quietly takes over the value lookup,
         * and no registry is ever frozen, whereas the game also throws for a duplicate value and
         * for adding to a frozen registry.
         */
        public synchronized class_6880.class_6883<T> add(class_5321<T> entryKey, T value) {
            class_2960 id = entryKey.method_29177();
            if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.method_29177());
            class_6880.class_6883<T> entry = new class_6880.class_6883<>(entryKey, value);
            entries.add(entry);
            byId.put(id, entry);
            byValue.put(value, entry);
            return entry;
        }

        public Stream<T> method_10220() { boot(); return entries.stream().map(class_6880.class_6883::comp_349); }  // stream
        public Iterator<T> iterator() { return method_10220().iterator(); }

        public class_2960 method_10221(T arg0) {  // getId
            boot();
            class_6880.class_6883<T> e = byValue.get(arg0);
            return e != null ? e.registryKey().method_29177() : defaultId;
        }

        public T method_10223(class_2960 arg0) {  // get
            boot();
            class_6880.class_6883<T> e = arg0 == null ? null : byId.get(arg0);
            return e != null ? e.comp_349() : defaultValue != null ? defaultValue.get() : null;
        }

        public boolean method_10250(class_2960 arg0) { boot(); return byId.containsKey(arg0); }  // containsId

        public Optional<T> method_17966(class_2960 arg0) {  // getOrEmpty
            boot();
            return Optional.ofNullable(byId.get(arg0)).map(class_6880.class_6883::comp_349);
        }

        public boolean method_35842(class_5321<T> arg0) { boot(); return byId.containsKey(arg0.method_29177()); }  // contains

        public Codec<T> method_39673() {  // getCodec: by id
            return class_2960.field_25139.comapFlatMap(
                    id -> method_10250(id) ? DataResult.success(method_10223(id)) : DataResult.error(() -> "Unknown registry key in " + key.method_29177() + ": " + id),
                    this::method_10221);
        }

        public class_6880<T> method_47983(T arg0) {  // getEntry
            boot();
            class_6880.class_6883<T> e = byValue.get(arg0);
            return e != null ? e : new class_6880.class_6881<>(arg0);
        }

        /**
         * A value that is not registered gives -1 here even in a defaulted registry, where the
         * game answers with the default entry's raw id.
         */
        public int method_10206(T arg0) {  // getRawId
            boot();
            class_6880.class_6883<T> e = byValue.get(arg0);
            return e == null ? -1 : entries.indexOf(e);
        }

        /**
         * An index out of range gives null even in a defaulted registry, where the game gives the
         * default value.
         */
        public T method_10200(int arg0) {  // get(rawId)
            boot();
            return arg0 >= 0 && arg0 < entries.size() ? entries.get(arg0).comp_349() : null;
        }

        public class_6880.class_6883<T> method_46747(class_5321<T> arg0) {  // getOrThrow
            boot();
            class_6880.class_6883<T> e = byId.get(arg0.method_29177());
            if (e == null) throw new IllegalStateException("Missing registry entry " + arg0);
            return e;
        }

        @Override
        public String toString() { return "Registry[" + key.method_29177() + "]"; }
    }
}
