// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** The server side of play networking; payloads reach the client receivers in the same process. */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** Registers the handler for payloads of id sent by clients; false if one was there already. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return LocalNetworking.registerServerReceiver(id, handler);
    }

    public static void send(class_3222 player, class_8710 payload) {
        LocalNetworking.sendToClient(player, payload);
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        // The player is ignored here; Fabric checks whether that player's client declared a
        // receiver for id.
        return LocalNetworking.hasClientReceiver(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** Who sent the payload. */
    public interface Context {
        MinecraftServer server();

        class_3222 player();

        PacketSender responseSender();
    }
}
