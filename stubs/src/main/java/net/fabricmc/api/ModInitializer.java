// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api): written from the mod's calls.
package net.fabricmc.api;

/** The "main" entry point: run first, on both sides. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
