package trep.got.kingdom;

import agob.host.Host;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.network.SelectCharacterPayload;
import trep.got.registry.GotEntities;
import trep.got.world.dimension.GotDimensionKeys;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** The game's joins the kingdom, house, quest and character tests go through. */
public final class KingdomsPlay {
    private KingdomsPlay() {
    }

    public static Host host() {
        return Host.get();
    }

    public static MinecraftServer server() {
        return host().server();
    }

    /** The joined operator player (the client's player on the server). */
    public static class_3222 player() {
        return server().method_3760().method_14571().getFirst();
    }

    /** The joined player with a character chosen (a player without one only watches). */
    public static class_3222 chosenPlayer() {
        class_3222 player = player();
        if (!((PlayerCharacterHolder) player).got$getCharacterProfile().hasSelection()) {
            send(new SelectCharacterPayload("faith_of_the_seven", "agob:the_riverlands", "tully", "", new String[0], PlayerSkinBuilderProfile.DEFAULT));
        }
        return player;
    }

    /** A Riverlands civilian stands beside the chosen player (x 31000: this part's own ground, z per test). */
    public static AbstractKingdomNpcEntity npcBesidePlayer(int z) {
        class_3222 player = chosenPlayer();
        AbstractKingdomNpcEntity npc = GotEntities.RIVERLANDS_NPC.method_5883(player.method_51469());
        player.method_5814(31000.5, 80, z + 0.5);
        npc.method_5814(31001.5, 80, z + 0.5);
        player.method_51469().method_8649(npc);
        return npc;
    }

    /** The world the mod keeps kingdom and house state in. */
    public static class_3218 world() {
        return server().method_3847(GotDimensionKeys.ICEANDFIRE);
    }

    /** The client sends a payload; the server's receiver gets it from the joined player. */
    public static void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }

    /** A second player joins the server (or the one of that name that joined before). */
    public static OtherPlayer other(String name) {
        return other(name, world());
    }

    /** A second player joins the server in that world (or the one of that name that joined before). */
    public static OtherPlayer other(String name, class_3218 world) {
        for (class_3222 joined : server().method_3760().method_14571()) {
            if (joined instanceof OtherPlayer other && joined.method_5820().equals(name)) {
                other.messages.setLength(0);
                return other;
            }
        }
        OtherPlayer other = new OtherPlayer(server(), world, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        server().method_3760().onPlayerConnect(other);
        return other;
    }

    /** Another joined player; what the server sends it is kept. */
    public static class OtherPlayer extends class_3222 {
        public final StringBuilder messages = new StringBuilder();

        OtherPlayer(MinecraftServer server, class_3218 world, GameProfile profile) {
            super(server, world, profile);
        }

        @Override
        public void method_7353(class_2561 message, boolean overlay) {
            messages.append(message.getString()).append('\n');
        }

        /** This player types a command; gives back what it was sent. */
        public String run(String line) {
            messages.setLength(0);
            try {
                host().dispatcher().execute(line, new class_2168(server(), method_51469(), this, 0));
            } catch (CommandSyntaxException exception) {
                messages.append("error: ").append(exception.getMessage()).append('\n');
            }
            host().tick();
            return messages.toString();
        }
    }
}
