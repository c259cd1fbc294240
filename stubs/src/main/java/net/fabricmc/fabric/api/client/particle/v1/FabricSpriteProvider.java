// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.class_4002;

/** The sprites of one particle type, handed to its factory. */
public interface FabricSpriteProvider extends class_4002 {
}
