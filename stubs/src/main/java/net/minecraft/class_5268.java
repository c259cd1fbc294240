// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: world/level/ServerWorldProperties: the time of day is the overworld's.
public class class_5268 {
    private final net.minecraft.server.MinecraftServer server;

    public class_5268(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    public void method_29035(long arg0) { server.method_30002().method_29199(arg0); }  // setTimeOfDay
}
