// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api): written from the mod's calls.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads fabric.mod.json from the class path once: the mod id, the entry points by key and the
 * mixin configs. Entry point classes are created once each (no-argument constructor) and shared
 * between keys, as the loader does.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private JsonObject metadata;
    private final Map<String, Object> instances = new HashMap<>();

    private FabricLoaderImpl() {
    }

    /** The parsed fabric.mod.json. */
    public synchronized JsonObject metadata() {
        if (metadata == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = FabricLoaderImpl.class.getClassLoader();
            }
            try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
                if (in == null) {
                    throw new IllegalStateException("fabric.mod.json is not on the class path");
                }
                metadata = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return metadata;
    }

    public String modId() {
        return metadata().get("id").getAsString();
    }

    /** The class names listed under key ("value" of an object entry, or the plain string). */
    public List<String> entrypointClassNames(String key) {
        List<String> names = new ArrayList<>();
        JsonObject entrypoints = metadata().getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(key)) {
            return names;
        }
        JsonArray list = entrypoints.getAsJsonArray(key);
        for (JsonElement element : list) {
            names.add(element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString());
        }
        return names;
    }

    /** The mixin config file names listed in fabric.mod.json. */
    public List<String> mixinConfigs() {
        List<String> names = new ArrayList<>();
        JsonArray mixins = metadata().getAsJsonArray("mixins");
        if (mixins != null) {
            for (JsonElement element : mixins) {
                names.add(element.isJsonObject() ? element.getAsJsonObject().get("config").getAsString() : element.getAsString());
            }
        }
        return names;
    }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String className : entrypointClassNames(key)) {
            Object instance = instances.computeIfAbsent(className, FabricLoaderImpl::create);
            result.add(type.cast(instance));
        }
        return result;
    }

    /** The shared instance of one entry point class, as a T. */
    public synchronized <T> T getEntrypoint(String className, Class<T> type) {
        return type.cast(instances.computeIfAbsent(className, FabricLoaderImpl::create));
    }

    private static Object create(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> clazz = Class.forName(className, true, loader != null ? loader : FabricLoaderImpl.class.getClassLoader());
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entry point " + className, e);
        }
    }

    /**
     * This is true only for this mod's own id, unlike Fabric Loader, which also answers true for
     * every other loaded mod, such as minecraft or fabricloader.
     */
    @Override
    public boolean isModLoaded(String id) {
        return modId().equals(id);
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("agob.runDir", "run")).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /**
     * This is always CLIENT here, while Fabric Loader reports SERVER on a dedicated server.
     */
    @Override
    public EnvType getEnvironmentType() {
        return EnvType.CLIENT;
    }

    /**
     * This is always true here, while Fabric Loader gives true only in a development launch.
     */
    @Override
    public boolean isDevelopmentEnvironment() {
        return true;
    }
}
