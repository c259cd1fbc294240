// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: entity/player/PlayerAbilities
public class class_1656 {
    public boolean field_7477;  // creativeMode
    public boolean field_7478;  // allowFlying
    public boolean field_7479;  // flying
    public boolean invulnerable;
}
