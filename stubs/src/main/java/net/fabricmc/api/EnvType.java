// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api): written from the mod's calls.
package net.fabricmc.api;

/** The side a class or member exists on. */
public enum EnvType {
    CLIENT,
    SERVER
}
