/*
 * Holds the client UI setting that decides whether the main mod menu is the default, in a static
 * field mirrored to a JSON file under the client's config folder. initialize loads any stored
 * value and then rewrites the file at once, so a missing file or key is filled in with the current
 * value. The setter saves on every change.
 */
package trep.got.client.ui;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.client.util.ClientJsonConfigHelper;

@Environment(EnvType.CLIENT)
public final class GotClientUiSettings {
	private static final String FILE_NAME = "agob_client_ui.json";

	/**
	 * Starts true and stays true when the file or its key is absent.
	 */
	private static boolean defaultMainModMenu = true;

	private GotClientUiSettings() {
	}

	public static void initialize(class_310 client) {
		load(client);
		save(client);
	}

	public static boolean isDefaultMainModMenuEnabled() {
		return defaultMainModMenu;
	}

	public static void setDefaultMainModMenu(class_310 client, boolean value) {
		defaultMainModMenu = value;
		save(client);
	}

	private static void load(class_310 client) {
		ClientJsonConfigHelper.load(client, FILE_NAME, "Failed to load AGOB client UI settings")
			.ifPresent(root -> {
				if (root.has("defaultMainModMenu")) {
					defaultMainModMenu = root.get("defaultMainModMenu").getAsBoolean();
				}
			});
	}

	private static void save(class_310 client) {
		JsonObject root = new JsonObject();
		root.addProperty("defaultMainModMenu", defaultMainModMenu);

		ClientJsonConfigHelper.save(client, FILE_NAME, root, "Failed to save AGOB client UI settings");
	}

}
