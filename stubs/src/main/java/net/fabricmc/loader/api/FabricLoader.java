// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api): written from the mod's calls.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import java.nio.file.Path;
import java.util.List;

/** The loader, answering from the fabric.mod.json on the class path. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** One instance per class listed under key in fabric.mod.json, in the listed order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);

    boolean isModLoaded(String id);

    /** The run folder ("run/" under the working directory, or the agob.runDir property). */
    Path getGameDir();

    /** The config folder inside the run folder; made when first asked for. */
    Path getConfigDir();

    EnvType getEnvironmentType();

    boolean isDevelopmentEnvironment();
}
