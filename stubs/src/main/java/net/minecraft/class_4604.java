// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): Frustum, the camera's view
// volume handed to shouldRender. A plain host class written from the mod's calls.
package net.minecraft;

/**
 * Empty here, unlike the game's frustum, which tests boxes against the view.
 */
public class class_4604 {
}
