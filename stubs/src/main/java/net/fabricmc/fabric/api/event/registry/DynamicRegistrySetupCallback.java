// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.event.registry;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** The dynamic registries of a server are set up. */
@FunctionalInterface
public interface DynamicRegistrySetupCallback {
    Event<DynamicRegistrySetupCallback> EVENT = EventFactory.createArrayBacked(DynamicRegistrySetupCallback.class,
            listeners -> (registryView) -> {
                for (DynamicRegistrySetupCallback listener : listeners) {
                    listener.onRegistrySetup(registryView);
                }
            });

    void onRegistrySetup(DynamicRegistryView registryView);
}
