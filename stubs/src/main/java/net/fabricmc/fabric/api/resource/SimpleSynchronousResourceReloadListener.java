// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

/** A listener that reloads at once, on the thread that reloads (its method_14491). */
public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
