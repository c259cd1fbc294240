// Stand-in for Fabric API (net.fabricmc.fabric): written from the mod's calls.
package net.fabricmc.fabric.impl.networking;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Play networking inside one process, as in single-player: a payload sent by one side is handed
 * (as the same object, not serialized) to the receiver that the other side registered for its
 * id. The host connects the one client to one server player with {@link #connect}.
 */
public final class LocalNetworking {
    public static final Registry PLAY_C2S = new Registry("serverbound");
    public static final Registry PLAY_S2C = new Registry("clientbound");

    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<class_8710.class_9154<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();

    private static volatile MinecraftServer server;
    private static volatile class_3222 connectedPlayer;

    private LocalNetworking() {
    }

    /** The payload types of one direction, with their codecs. */
    public static final class Registry implements PayloadTypeRegistry<class_9129> {
        private final String direction;
        private final Map<class_8710.class_9154<?>, class_8710.class_9155<?, ?>> types = new ConcurrentHashMap<>();

        Registry(String direction) {
            this.direction = direction;
        }

        @Override
        public <T extends class_8710> class_8710.class_9155<? super class_9129, T> register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
            class_8710.class_9155<? super class_9129, T> type = typeOf(id, codec);
            if (types.putIfAbsent(id, type) != null) {
                throw new IllegalArgumentException("Payload type " + id + " is already registered as " + direction);
            }
            return type;
        }

        private static <B, T extends class_8710> class_8710.class_9155<B, T> typeOf(class_8710.class_9154<T> id, class_9139<B, T> codec) {
            return new class_8710.class_9155<>(id, codec);
        }

        public boolean contains(class_8710.class_9154<?> id) {
            return types.containsKey(id);
        }

        public class_8710.class_9155<?, ?> get(class_8710.class_9154<?> id) {
            return types.get(id);
        }

        void check(class_8710 payload) {
            if (!contains(payload.method_56479())) {
                throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered as " + direction);
            }
        }
    }

    /** Joins the client to this server as this player (null, null on disconnect). */
    public static void connect(MinecraftServer newServer, class_3222 player) {
        server = newServer;
        connectedPlayer = player;
    }

    public static class_3222 connectedPlayer() {
        return connectedPlayer;
    }

    public static <T extends class_8710> boolean registerServerReceiver(class_8710.class_9154<T> id, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        return SERVER_RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static <T extends class_8710> boolean registerClientReceiver(class_8710.class_9154<T> id, ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        return CLIENT_RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean hasServerReceiver(class_8710.class_9154<?> id) {
        return SERVER_RECEIVERS.containsKey(id);
    }

    public static boolean hasClientReceiver(class_8710.class_9154<?> id) {
        return CLIENT_RECEIVERS.containsKey(id);
    }

    /** The server sends to a player: the client's receiver for the payload's id gets it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendToClient(class_3222 player, class_8710 payload) {
        PLAY_S2C.check(payload);
        // A player other than the connected one gets nothing; Fabric API would send over that
        // player's own connection.
        if (player == null || player != connectedPlayer) {
            return;
        }
        ClientPlayNetworking.PlayPayloadHandler handler = CLIENT_RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        ClientPlayNetworking.Context context = new ClientPlayNetworking.Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return client == null ? null : client.field_1724;
            }

            @Override
            public PacketSender responseSender() {
                return LocalNetworking::sendToServer;
            }
        };
        deliver(payload, () -> handler.receive(payload, context));
    }

    /** The client sends: the server's receiver for the payload's id gets it, from the connected player. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendToServer(class_8710 payload) {
        PLAY_C2S.check(payload);
        class_3222 player = connectedPlayer;
        if (player == null) {
            throw new IllegalStateException("Cannot send " + payload.method_56479() + " while not connected to a server");
        }
        ServerPlayNetworking.PlayPayloadHandler handler = SERVER_RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return;
        }
        MinecraftServer currentServer = server;
        ServerPlayNetworking.Context context = new ServerPlayNetworking.Context() {
            @Override
            public MinecraftServer server() {
                return currentServer;
            }

            @Override
            public class_3222 player() {
                return player;
            }

            @Override
            public PacketSender responseSender() {
                return response -> sendToClient(player, response);
            }
        };
        // Runs at once on the sender's thread, where Fabric API runs play handlers on the
        // receiving side's game thread.
        deliver(payload, () -> handler.receive(payload, context));
    }

    /** A sender to the given player's client, as handed to the join event. */
    public static PacketSender senderTo(class_3222 player) {
        return payload -> sendToClient(player, payload);
    }

    /** A sender to the server, as handed to the client's join event. */
    public static PacketSender senderToServer() {
        return LocalNetworking::sendToServer;
    }

    private static void deliver(class_8710 payload, Runnable handler) {
        try {
            handler.run();
        } catch (RuntimeException exception) {
            // A real connection logs a failing handler and goes on (or drops the player); the
            // sender is not the one to blame here.
            System.err.println("[networking] handler for " + payload.method_56479() + " failed: " + exception);
            exception.printStackTrace();
        }
    }
}
