// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;

// yarn: server/network/ServerPlayerEntity: a joined player: game mode, spawn point, and messages
// handed to the server (which shows them).
public class class_3222 extends class_1657 {
    private final net.minecraft.server.MinecraftServer server;
    public class_3244 field_13987;  // networkHandler
    private class_1934 gameMode = class_1934.field_9215;
    private class_2338 spawnPointPosition;
    private class_5321<class_1937> spawnPointDimension = class_1937.OVERWORLD;

    public class_3222(net.minecraft.server.MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, world.method_43126(), 0.0F, profile);
        this.server = server;
    }

    // The operator player of the server last made, joined to it (the host's player).
    public class_3222() {
        this(net.minecraft.server.MinecraftServer.current(), net.minecraft.server.MinecraftServer.current().method_30002(),
                new GameProfile(java.util.UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        server.method_3760().onPlayerConnect(this);
    }

    @Override
    public net.minecraft.server.MinecraftServer method_5682() { return server; }  // getServer
    public class_3218 method_51469() { return (class_3218) method_37908(); }  // getServerWorld
    public class_1934 getGameMode() { return gameMode; }

    public boolean method_7336(class_1934 arg0) {  // changeGameMode
        if (arg0 == gameMode) return false;
        gameMode = arg0;
        method_31549().field_7477 = arg0 == class_1934.CREATIVE;
        method_31549().field_7478 = arg0 == class_1934.CREATIVE || arg0 == class_1934.field_9219;
        return true;
    }

    @Override
    public boolean method_7337() { return gameMode == class_1934.CREATIVE; }  // isCreative
    @Override
    public boolean method_7325() { return gameMode == class_1934.field_9219; }  // isSpectator
    @Override
    public boolean method_5687(int arg0) { return server.getPermissionLevel(method_7334()) >= arg0; }  // hasPermissionLevel

    @Override
    public java.util.OptionalInt method_17355(class_3908 arg0) {  // openHandledScreen
        java.util.OptionalInt syncId = super.method_17355(arg0);
        // As in single player, the joined client then shows the screen of the opened handler.
        if (syncId.isPresent() && this == net.fabricmc.fabric.impl.networking.LocalNetworking.connectedPlayer()) {
            class_3929.open(field_7512, arg0.method_5476());
        }
        return syncId;
    }

    public class_2338 method_26280() { return spawnPointPosition; }  // getSpawnPointPosition
    public class_5321<class_1937> method_26281() { return spawnPointDimension; }  // getSpawnPointDimension

    /**
     * Angle and flags are ignored, unlike Minecraft, which also keeps the angle and whether the
     * spawn is forced.
     */
    public void method_26284(class_5321<class_1937> arg0, class_2338 arg1, float arg2, boolean arg3, boolean arg4) {  // setSpawnPoint
        spawnPointDimension = arg0;
        spawnPointPosition = arg1;
    }

    @Override
    public void method_7353(class_2561 arg0, boolean arg1) { server.sendToPlayer(this, arg0, arg1); }  // sendMessage

    /**
     * Only fires Fabric's event; Minecraft itself also copies inventory, experience and other
     * state.
     */
    public void method_14203(class_3222 arg0, boolean arg1) {  // copyFrom: the old player's state on respawn (mods add theirs)
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(arg0, this, arg1);  // Fabric API's hook
    }
}
