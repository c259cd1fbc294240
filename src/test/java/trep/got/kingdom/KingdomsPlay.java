package trep.got.kingdom;

import agob.host.Host;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2168;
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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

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
        // The client's player joined first, and othersLeave never removes it, so it stays at the
        // head of the list.
        return server().method_3760().method_14571().getFirst();
    }

    /** The joined player with a character chosen (a player without one only watches). */
    public static class_3222 chosenPlayer() {
        class_3222 player = player();
        // A character is chosen only once; later calls return the player as already chosen.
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
        // The NPC stands one block further along x than the player, at the same z.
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

    /** Another player joins the server, as over the network (or the one of that name that joined before). */
    public static class_3222 other(String name) {
        // An existing player of that name is reused, so several test classes can share one join.
        for (class_3222 joined : server().method_3760().method_14571()) {
            if (joined.method_5820().equals(name)) {
                return joined;
            }
        }
        return host().join(name);
    }

    /** The other players leave the server; the client's own player stays. */
    public static void othersLeave() {
        // The list is copied because each leave removes a player from the live list while it is
        // being walked.
        for (class_3222 joined : java.util.List.copyOf(server().method_3760().method_14571())) {
            if (joined != player()) {
                host().leave(joined);
            }
        }
    }

    /**
     * That player types a command; gives back what the server showed for it ("error: ..." if it
     * fails to parse). A joined player's client is not in this process: the server prints what it
     * sends them.
     */
    public static String run(class_3222 player, String line) {
        PrintStream console = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Output is redirected only for this one command, and the finally block always puts the
        // console back.
        System.setOut(new PrintStream(shown, true, StandardCharsets.UTF_8));
        try {
            host().dispatcher().execute(line, new class_2168(server(), player.method_51469(), player, 0));
            // A tick runs so that replies sent to the player are sent, and so printed, before the
            // capture ends.
            host().tick();
        } catch (CommandSyntaxException exception) {
            // Only parse errors become a returned string; any other exception reaches the caller.
            return "error: " + exception.getMessage();
        } finally {
            System.setOut(console);
        }
        return shown.toString(StandardCharsets.UTF_8);
    }
}
