/*
 * Stores the client's music mode in a JSON file and applies a change right away. initialize loads
 * the saved mode. setMusicMode turns null into MIXED, clears GotMusicSelector's cached pick,
 * saves, and then restarts playback through the music tracker exposed by a mixin accessor.
 */
package trep.got.client.audio;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_5195;

import trep.got.client.util.ClientJsonConfigHelper;
import trep.got.mixin.client.MinecraftClientMusicAccess;

@Environment(EnvType.CLIENT)
public final class GotMusicSettings {
    private static final String FILE_NAME = "got_music_settings.json";

    private static GotMusicMode musicMode = GotMusicMode.MIXED;

    private GotMusicSettings() {
    }

    public static void initialize(class_310 client) {
        load(client);
    }

    public static GotMusicMode getMusicMode() {
        return musicMode;
    }

    public static void setMusicMode(class_310 client, GotMusicMode value) {
        musicMode = value == null ? GotMusicMode.MIXED : value;
        // Clearing the cache forces a fresh draw under the new mode, even when the mode is set to
        // its current value.
        GotMusicSelector.resetSelection();
        save(client);
        applyImmediately(client);
    }

    private static void load(class_310 client) {
        // A missing key means MIXED, and an unrecognized value also becomes MIXED through byId.
        ClientJsonConfigHelper.load(client, FILE_NAME, "Failed to load AGOB music settings")
                .ifPresent(root -> musicMode = root.has("music_mode")
                        ? GotMusicMode.byId(root.get("music_mode").getAsString())
                        : GotMusicMode.MIXED);
    }

    private static void save(class_310 client) {
        JsonObject root = new JsonObject();
        root.addProperty("music_mode", musicMode.getId());
        ClientJsonConfigHelper.save(client, FILE_NAME, root, "Failed to save AGOB music settings");
    }

    private static void applyImmediately(class_310 client) {
        if (client == null) {
            return;
        }

        // The client's next music is read before the tracker is stopped. It is then played
        // directly if it is non-null, so the new mode is heard immediately.
        class_5195 nextMusic = client.method_1544();
        ((MinecraftClientMusicAccess)client).agob$getMusicTracker().method_4859();
        if (nextMusic != null) {
            ((MinecraftClientMusicAccess)client).agob$getMusicTracker().method_4858(nextMusic);
        }
    }
}
