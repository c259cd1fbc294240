/*
 * Registers the admin /house command tree, which opens the house creation screen, disbands a
 * house, and adds or removes a house's lord NPC profiles. Each handler gets the house world from
 * resolveWorld and looks the id up with resolveHouse, which prefers a player-created house over a
 * registry option. Disbanding resets affected listed players through fallbackSelection, which also
 * rewrites each reset profile's original selection. It then clears the NPCs, the custom house
 * record and the holdings, and may remove the whole kingdom. resetPlayersFromKingdom and
 * removeCustomHousesInKingdom are package-visible so KingdomAdminCommands can reuse them.
 */
package trep.got.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import trep.got.castle.HouseLordWorldState;
import trep.got.character.CharacterSelectionOption;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.house.PlayerHouseDefinition;
import trep.got.house.PlayerHouseService;
import trep.got.house.PlayerHouseWorldState;
import trep.got.kingdom.PlayerKingdomWorldState;
import trep.got.network.OpenCreateHouseScreenPayload;
import trep.got.registry.GotCastles;
import trep.got.registry.GotCharacterOptions;
import trep.got.registry.GotRelations;

public final class HouseAdminCommands {
	/**
	 * These are compared with profile kingdom ids as plain strings and parsed with method_60654
	 * when a fallback house is looked up.
	 */
	private static final String NIGHTS_WATCH_KINGDOM = "agob:the_nights_watch";
	private static final String WILDLING_KINGDOM = "agob:wildling";

	private HouseAdminCommands() {
	}

	/**
	 * Registers the tree on each CommandRegistrationCallback event, so it is added to whatever
	 * dispatcher the event supplies.
	 */
	public static void initialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
	}

	/**
	 * The root literal has no requirement; each subcommand carries its own method_9259(2) check.
	 * house_id is a single word, and the argument type limits amount to 1..100. npc_id suggestions
	 * are normalized NPC display names for the house id already typed.
	 */
	private static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(
				class_2170.method_9247("house")
						.then(class_2170.method_9247("create")
								.requires(source -> source.method_9259(2))
								.executes(context -> openCreateScreen(context.getSource())))
						.then(class_2170.method_9247("disband")
								.requires(source -> source.method_9259(2))
								.then(class_2170.method_9244("house_id", StringArgumentType.word())
										.suggests((context, builder) -> class_2172.method_9265(houseSuggestions(resolveWorld(context.getSource())), builder))
										.executes(context -> disband(
												context.getSource(),
												StringArgumentType.getString(context, "house_id")
										))))
						.then(class_2170.method_9247("npc")
								.requires(source -> source.method_9259(2))
								.then(class_2170.method_9247("add")
										.then(class_2170.method_9244("house_id", StringArgumentType.word())
												.suggests((context, builder) -> class_2172.method_9265(houseSuggestions(resolveWorld(context.getSource())), builder))
												.then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 100))
														.executes(HouseAdminCommands::addNpc))))
								.then(class_2170.method_9247("remove")
										.then(class_2170.method_9244("house_id", StringArgumentType.word())
												.suggests((context, builder) -> class_2172.method_9265(houseSuggestions(resolveWorld(context.getSource())), builder))
												.then(class_2170.method_9244("npc_id", StringArgumentType.word())
														.suggests((context, builder) -> class_2172.method_9265(npcSuggestions(context), builder))
														.executes(HouseAdminCommands::removeNpc))))));
	}

	/**
	 * Any exception from method_9207 is reported as the players-only error and returns 0.
	 * Otherwise OpenCreateHouseScreenPayload is sent to that player.
	 */
	private static int openCreateScreen(class_2168 source) {
		class_3222 player;

		try {
			player = source.method_9207();
		} catch (Exception exception) {
			source.method_9213(class_2561.method_43470("Only players can open the house creation screen."));
			return 0;
		}

		ServerPlayNetworking.send(player, new OpenCreateHouseScreenPayload());
		return 1;
	}

	/**
	 * Order matters: players are reset while the custom house record still exists, and NPC
	 * profiles are cleared before that record is removed and the holdings are disbanded. Returns 0
	 * only for an unknown id.
	 */
	private static int disband(class_2168 source, String houseId) {
		class_3218 world = resolveWorld(source);
		HouseRef house = resolveHouse(world, houseId);
		if (house == null) {
			source.method_9213(class_2561.method_43470("Unknown house id."));
			return 0;
		}

		int resetPlayers = 0;
		resetPlayers += resetPlayersFromHouse(source.method_9211(), world, house);

		int removedNpcs = GotCastles.clearHouseLordProfiles(world, house.kingdomId(), house.houseId());
		PlayerHouseWorldState.get(world).remove(house.houseId());

		GotCastles.HouseDisbandResult holdings = GotCastles.disbandHouseHoldings(world, house.kingdomId(), house.houseId());
		boolean removedKingdom = false;
		// The kingdom is removed only when disbanding leaves it no replacement house. Its players
		// are reset, and relations are synced to every listed player, only if remove actually
		// found the kingdom.
		if (holdings.noReplacementHouse()) {
			removedKingdom = PlayerKingdomWorldState.get(world).remove(house.kingdomId());
			if (removedKingdom) {
				resetPlayers += resetPlayersFromKingdom(source.method_9211(), world, house.kingdomId());
				source.method_9211().method_3760().method_14571().forEach(GotRelations::syncToPlayer);
			}
		}

		PlayerHouseService.broadcast(source.method_9211());

		// These are copied into effectively final locals because the feedback lambda cannot
		// capture the reassigned variables.
		int finalResetPlayers = resetPlayers;
		boolean finalRemovedKingdom = removedKingdom;
		source.method_9226(() -> class_2561.method_43470(
				"Disbanded House " + house.displayName()
						+ ". Removed " + removedNpcs + " NPC(s)"
						+ ", reset " + finalResetPlayers + " player(s)"
						+ ", reassigned " + holdings.reassignedCastles() + " castle(s)"
						+ ", unclaimed " + holdings.unclaimedCastles() + " castle(s)"
						+ (finalRemovedKingdom ? ", and disbanded its kingdom." : "."))
				.method_27692(class_124.field_1065), true);
		return 1;
	}

	/**
	 * Adds amount profiles through GotCastles, and the feedback reports how many were actually
	 * added. The result is 0 when none were added, so a success-styled message can come with a 0
	 * result.
	 */
	private static int addNpc(CommandContext<class_2168> context) {
		class_3218 world = resolveWorld(context.getSource());
		HouseRef house = resolveHouse(world, StringArgumentType.getString(context, "house_id"));
		if (house == null) {
			context.getSource().method_9213(class_2561.method_43470("Unknown house id."));
			return 0;
		}

		int amount = IntegerArgumentType.getInteger(context, "amount");
		List<HouseLordWorldState.HouseLordProfile> added = GotCastles.addHouseLordProfiles(world, house.kingdomId(), house.houseId(), amount);
		context.getSource().method_9226(() -> class_2561.method_43470(
				"Added " + added.size() + " NPC(s) to House " + house.displayName() + ".")
				.method_27692(class_124.field_1065), true);
		return added.isEmpty() ? 0 : 1;
	}

	private static int removeNpc(CommandContext<class_2168> context) {
		class_3218 world = resolveWorld(context.getSource());
		HouseRef house = resolveHouse(world, StringArgumentType.getString(context, "house_id"));
		if (house == null) {
			context.getSource().method_9213(class_2561.method_43470("Unknown house id."));
			return 0;
		}

		// The typed token is passed on unchanged, while the suggestions offer normalizeToken forms
		// of display names. A null result means no profile of this house matched.
		String npcToken = StringArgumentType.getString(context, "npc_id");
		HouseLordWorldState.HouseLordProfile removed = GotCastles.removeHouseLordProfileByToken(world, house.kingdomId(), house.houseId(), npcToken);
		if (removed == null) {
			context.getSource().method_9213(class_2561.method_43470("Unknown NPC for that house."));
			return 0;
		}

		context.getSource().method_9226(() -> class_2561.method_43470(
				"Removed " + removed.displayName() + " from House " + house.displayName() + ".")
				.method_27692(class_124.field_1065), true);
		return 1;
	}

	/**
	 * Resets each listed player whose selected kingdom equals kingdomId. Passing an empty
	 * deleted-house argument turns off the house clause in fallbackSelection. As a result, only a
	 * blank origin or an origin in this kingdom forces the Night's Watch or wildling fallback.
	 * Returns the number of players reset.
	 */
	static int resetPlayersFromKingdom(MinecraftServer server, class_3218 world, String kingdomId) {
		int reset = 0;
		for (class_3222 player : server.method_3760().method_14571()) {
			PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
			if (!kingdomId.equals(profile.getSelectedKingdomId())) {
				continue;
			}

			Selection fallback = fallbackSelection(profile, kingdomId, "");
			PlayerHouseService.applyHouseSelection(player, fallback.kingdomId(), fallback.houseId());
			reset++;
		}

		return reset;
	}

	static void removeCustomHousesInKingdom(class_3218 world, String kingdomId) {
		PlayerHouseWorldState state = PlayerHouseWorldState.get(world);
		// Iterates a List.copyOf snapshot so that removals do not change the sequence being
		// iterated.
		for (PlayerHouseDefinition house : List.copyOf(state.getAll())) {
			if (kingdomId.equals(house.kingdomId())) {
				state.remove(house.houseId());
			}
		}
	}

	/**
	 * A player counts as affected when their selected option id is the disbanded house id, or when
	 * the custom house they take part in has that id. Only the house clause of fallbackSelection
	 * is active here, because the deleted kingdom is passed as empty.
	 */
	private static int resetPlayersFromHouse(MinecraftServer server, class_3218 world, HouseRef house) {
		int reset = 0;
		for (class_3222 player : server.method_3760().method_14571()) {
			PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
			PlayerHouseDefinition customHouse = PlayerHouseService.getForParticipant(world, player.method_5667());
			boolean affected = house.houseId().equals(profile.getSelectedOptionId())
					|| (customHouse != null && house.houseId().equals(customHouse.houseId()));
			if (!affected) {
				continue;
			}

			Selection target = fallbackSelection(profile, "", house.houseId());
			PlayerHouseService.applyHouseSelection(player, target.kingdomId(), target.houseId());
			reset++;
		}

		return reset;
	}

	/**
	 * Keeps the player's original selection unless it is blank or was deleted. Example: with
	 * origin kingdom k and house h, disbanding house x returns (k, h), while disbanding house h
	 * picks the fallback. The fallback is also written back as the new original selection, so a
	 * later reset starts from it instead of the deleted one.
	 */
	private static Selection fallbackSelection(PlayerCharacterProfile profile, String deletedKingdomId, String deletedHouseId) {
		String originKingdomId = profile.getOriginalSelectedKingdomId();
		String originHouseId = profile.getOriginalSelectedOptionId();
		boolean originDeleted = originKingdomId.isBlank()
				|| originHouseId.isBlank()
				|| originKingdomId.equals(deletedKingdomId)
				|| (!deletedHouseId.isBlank() && originHouseId.equals(deletedHouseId));
		if (!originDeleted) {
			return new Selection(originKingdomId, originHouseId);
		}

		// The origin is gone: former Night's Watch members go to the wildlings, everyone else to the Night's Watch.
		String fallbackKingdom = NIGHTS_WATCH_KINGDOM.equals(originKingdomId) ? WILDLING_KINGDOM : NIGHTS_WATCH_KINGDOM;
		// The fallback house is the primary house registered for the fallback kingdom.
		String fallbackHouse = GotCharacterOptions.getPrimaryHouseId(class_2960.method_60654(fallbackKingdom));
		profile.setOriginalSelectedKingdomId(fallbackKingdom);
		profile.setOriginalSelectedOptionId(fallbackHouse);
		return new Selection(fallbackKingdom, fallbackHouse);
	}

	/**
	 * Combines registry option ids and custom house ids, sorted case-insensitively. An id present
	 * in both lists appears twice.
	 */
	private static List<String> houseSuggestions(class_3218 world) {
		List<String> suggestions = new ArrayList<>();
		for (CharacterSelectionOption option : GotCharacterOptions.getAll()) {
			suggestions.add(option.id());
		}
		for (PlayerHouseDefinition house : PlayerHouseWorldState.get(world).getAll()) {
			suggestions.add(house.houseId());
		}
		suggestions.sort(String.CASE_INSENSITIVE_ORDER);
		return suggestions;
	}

	/**
	 * Reads the house_id already typed; an unknown house gives no suggestions. Sorting by display
	 * name happens before normalization, so the order follows the raw names.
	 */
	private static List<String> npcSuggestions(CommandContext<class_2168> context) {
		class_3218 world = resolveWorld(context.getSource());
		HouseRef house = resolveHouse(world, StringArgumentType.getString(context, "house_id"));
		if (house == null) {
			return List.of();
		}

		return GotCastles.getHouseLordProfiles(world, house.kingdomId(), house.houseId()).stream()
				.sorted(Comparator.comparing(HouseLordWorldState.HouseLordProfile::displayName, String.CASE_INSENSITIVE_ORDER))
				.map(lord -> normalizeToken(lord.displayName()))
				.toList();
	}

	/**
	 * A custom house is checked first, so it shadows a registry option with the same id. Returns
	 * null when neither matches.
	 */
	private static HouseRef resolveHouse(class_3218 world, String houseId) {
		PlayerHouseDefinition customHouse = PlayerHouseWorldState.get(world).getByHouseId(houseId);
		if (customHouse != null) {
			return new HouseRef(customHouse.kingdomId(), customHouse.houseId(), customHouse.displayName());
		}

		CharacterSelectionOption option = GotCharacterOptions.get(houseId);
		if (option != null) {
			return new HouseRef(option.kingdomId().toString(), option.id(), option.houseDisplayName());
		}

		return null;
	}

	/**
	 * Every handler and suggestion provider reads house state from this world, which
	 * PlayerHouseService chooses from the server and the source's method_9225 result.
	 */
	private static class_3218 resolveWorld(class_2168 source) {
		return PlayerHouseService.resolveHouseStateWorld(source.method_9211(), source.method_9225());
	}

	/**
	 * Null becomes empty. Example: "  Old Bear! " is trimmed and lowercased to "old bear!". Each
	 * run of other characters then becomes one underscore, giving "old_bear_", and the edge
	 * underscores are stripped to leave "old_bear".
	 */
	private static String normalizeToken(String value) {
		return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
	}

	private record HouseRef(String kingdomId, String houseId, String displayName) {
	}

	private record Selection(String kingdomId, String houseId) {
	}
}
