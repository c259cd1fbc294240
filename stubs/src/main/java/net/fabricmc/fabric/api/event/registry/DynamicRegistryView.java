// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.event.registry;

import net.minecraft.class_2378;
import net.minecraft.class_5321;

import java.util.Optional;

/** The dynamic registries being set up. */
public interface DynamicRegistryView {
    <T> Optional<class_2378<T>> getOptional(class_5321<? extends class_2378<? extends T>> registryRef);
}
