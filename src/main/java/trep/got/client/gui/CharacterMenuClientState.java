/*
 * Holds the client's character-menu flags (inventory, creative, party) and the selected party
 * troop id in static fields. They are stored in got_character_menu.json through
 * ClientJsonConfigHelper. initialize must run first so the getters reflect the saved file. Each
 * flag setter writes the whole state back to the file.
 */
package trep.got.client.gui;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.client.util.ClientJsonConfigHelper;

@Environment(EnvType.CLIENT)
public final class CharacterMenuClientState {
	private static final String FILE_NAME = "got_character_menu.json";

	private static boolean inventoryOpen;
	private static boolean creativeOpen;
	private static boolean partyOpen;
	/**
	 * An empty string means no troop is selected; the setter and the loader both keep this field
	 * from becoming null.
	 */
	private static String selectedPartyTroopId = "";

	private CharacterMenuClientState() {
	}

	public static void initialize(class_310 client) {
		load(client);
	}

	public static boolean isInventoryOpen() {
		return inventoryOpen;
	}

	public static boolean isCreativeOpen() {
		return creativeOpen;
	}

	public static boolean isPartyOpen() {
		return partyOpen;
	}

	public static String getSelectedPartyTroopId() {
		return selectedPartyTroopId;
	}

	public static void setInventoryOpen(class_310 client, boolean open) {
		inventoryOpen = open;
		save(client);
	}

	public static void setCreativeOpen(class_310 client, boolean open) {
		creativeOpen = open;
		save(client);
	}

	public static void setPartyOpen(class_310 client, boolean open) {
		partyOpen = open;
		// Closing the party panel clears the selection, so the saved file never pairs a closed
		// panel with a selected troop.
		if (!open) {
			selectedPartyTroopId = "";
		}
		save(client);
	}

	/**
	 * This setter does not save; the new id only reaches the file when one of the flag setters
	 * next calls save.
	 */
	public static void setSelectedPartyTroopId(String troopId) {
		selectedPartyTroopId = troopId == null ? "" : troopId;
	}

	private static void load(class_310 client) {
		// If the helper returns nothing, the fields keep their current values.
		ClientJsonConfigHelper.load(client, FILE_NAME, "Failed to load character menu client state").ifPresent(root -> {
			// Each missing key falls back to false or "", so a partial file still loads.
			inventoryOpen = root.has("inventory_open") && root.get("inventory_open").getAsBoolean();
			creativeOpen = root.has("creative_open") && root.get("creative_open").getAsBoolean();
			partyOpen = root.has("party_open") && root.get("party_open").getAsBoolean();
			selectedPartyTroopId = root.has("selected_party_troop_id") ? root.get("selected_party_troop_id").getAsString() : "";
		});
	}

	private static void save(class_310 client) {
		JsonObject root = new JsonObject();
		root.addProperty("inventory_open", inventoryOpen);
		root.addProperty("creative_open", creativeOpen);
		root.addProperty("party_open", partyOpen);
		root.addProperty("selected_party_troop_id", selectedPartyTroopId);
		ClientJsonConfigHelper.save(client, FILE_NAME, root, "Failed to save character menu client state");
	}
}
