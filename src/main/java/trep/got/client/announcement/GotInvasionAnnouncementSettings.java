/*
 * Holds one client-side on/off flag for invasion announcements and persists it as JSON through
 * ClientJsonConfigHelper. initialize loads the file, setEnabled changes the static flag and writes
 * it back at once, and isEnabled reads the in-memory value.
 */
package trep.got.client.announcement;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.client.util.ClientJsonConfigHelper;

@Environment(EnvType.CLIENT)
public final class GotInvasionAnnouncementSettings {
    private static final String FILE_NAME = "got_invasion_announcements.json";
    private static boolean enabled = true;

    private GotInvasionAnnouncementSettings() {
    }

    public static void initialize(class_310 client) {
        load(client);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(class_310 client, boolean value) {
        enabled = value;
        save(client);
    }

    private static void load(class_310 client) {
        // If no file is loaded, the current value is kept. A file without the key enables
        // announcements; otherwise the stored boolean is used.
        ClientJsonConfigHelper.load(client, FILE_NAME, "Failed to load AGOB invasion announcement settings")
            .ifPresent(root -> enabled = !root.has("enabled") || root.get("enabled").getAsBoolean());
    }

    private static void save(class_310 client) {
        JsonObject root = new JsonObject();
        root.addProperty("enabled", enabled);
        ClientJsonConfigHelper.save(client, FILE_NAME, root, "Failed to save AGOB invasion announcement settings");
    }
}
