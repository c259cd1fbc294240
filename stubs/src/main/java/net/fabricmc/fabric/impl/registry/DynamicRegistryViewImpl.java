// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.impl.registry;

import net.fabricmc.fabric.api.event.registry.DynamicRegistryView;
import net.minecraft.class_2378;
import net.minecraft.class_5321;

import java.util.Optional;
import java.util.function.Function;

/** A view over the registries a server has, by registry key. */
public final class DynamicRegistryViewImpl implements DynamicRegistryView {
    private final Function<class_5321<?>, class_2378<?>> registries;

    /** registries gives the server's registry of a key, or null when it has none. */
    public DynamicRegistryViewImpl(Function<class_5321<?>, class_2378<?>> registries) {
        this.registries = registries;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<class_2378<T>> getOptional(class_5321<? extends class_2378<? extends T>> registryRef) {
        return Optional.ofNullable((class_2378<T>) registries.apply(registryRef));
    }
}
