// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api): written from the mod's calls.
package net.fabricmc.api;

/** The "client" entry point: run after every "main" one. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
