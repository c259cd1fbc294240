// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

/** The client side of play networking; payloads reach the server receivers in the same process. */
public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** Registers the handler for payloads of id sent by the server; false if one was there already. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return LocalNetworking.registerClientReceiver(id, handler);
    }

    public static void send(class_8710 payload) {
        LocalNetworking.sendToServer(payload);
    }

    public static boolean canSend(class_8710.class_9154<?> id) {
        return LocalNetworking.hasServerReceiver(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** The client that got the payload. */
    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
