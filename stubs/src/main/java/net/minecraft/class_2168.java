// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import java.util.function.Supplier;

// yarn: server/command/ServerCommandSource: who runs a command (an entity, usually a player), in
// which world, with what permission level; feedback and errors go to the player.
public class class_2168 implements class_2172 {
    private final net.minecraft.server.MinecraftServer server;
    private final class_3218 world;
    private final class_1297 entity;
    private final int level;

    public class_2168(net.minecraft.server.MinecraftServer server, class_3218 world, class_1297 entity, int level) {
        this.server = server;
        this.world = world;
        this.entity = entity;
        this.level = level;
    }

    // The server last made, its overworld, no entity, full permission.
    public class_2168() {
        this(net.minecraft.server.MinecraftServer.current(), net.minecraft.server.MinecraftServer.current() == null ? null : net.minecraft.server.MinecraftServer.current().method_30002(), null, 4);
    }

    public net.minecraft.server.MinecraftServer method_9211() { return server; }  // getServer
    public class_3218 method_9225() { return world; }  // getWorld
    public class_1297 getEntity() { return entity; }
    public boolean method_9259(int arg0) { return level >= arg0; }  // hasPermissionLevel

    public class_3222 method_9207() throws com.mojang.brigadier.exceptions.CommandSyntaxException {  // getPlayerOrThrow
        if (entity instanceof class_3222 player) return player;
        throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here")).create();
    }

    /**
     * arg1 is ignored here; when it is true, Minecraft also relays the message to operators.
     */
    public void method_9226(Supplier<class_2561> arg0, boolean arg1) {  // sendFeedback
        if (entity instanceof class_3222 player) player.method_7353(arg0.get(), false);
        else System.out.println(arg0.get().getString());
    }

    /**
     * Sent uncoloured here; Minecraft shows errors in red.
     */
    public void method_9213(class_2561 arg0) {  // sendError
        if (entity instanceof class_3222 player) player.method_7353(arg0, false);
        else System.out.println(arg0.getString());
    }

    @Override
    public java.util.Collection<String> method_9269() {  // getEntitySuggestions
        return server == null ? java.util.List.of() : server.method_3760().method_14571().stream().map(class_3222::method_5820).toList();
    }
}
