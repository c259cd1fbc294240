/*
 * Registers the admin /kingdom command tree. Its create subcommand opens the kingdom creation
 * screen for a player, and its disband subcommand removes only kingdoms with a blank castleId.
 * Disband reuses HouseAdminCommands to reset players and drop the kingdom's custom houses, and
 * GotCastles to unclaim its castles.
 */
package trep.got.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import trep.got.house.PlayerHouseService;
import trep.got.kingdom.PlayerKingdomDefinition;
import trep.got.kingdom.PlayerKingdomWorldState;
import trep.got.network.OpenCreateKingdomScreenPayload;
import trep.got.registry.GotCastles;
import trep.got.registry.GotRelations;

public final class KingdomAdminCommands {
	private KingdomAdminCommands() {
	}

	public static void initialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
	}

	/**
	 * The method_9259(2) check sits on the root, so it covers both subcommands. kingdom_id is a
	 * greedy string that takes the rest of the input, spaces included.
	 */
	private static void register(CommandDispatcher<class_2168> dispatcher) {
		dispatcher.register(
				class_2170.method_9247("kingdom")
						.requires(source -> source.method_9259(2))
						.then(class_2170.method_9247("create")
								.executes(context -> openCreateScreen(context.getSource())))
						.then(class_2170.method_9247("disband")
								.then(class_2170.method_9244("kingdom_id", StringArgumentType.greedyString())
										.suggests((context, builder) -> {
											// Suggests only kingdoms whose castleId is blank,
											// which are the same kingdoms disband accepts.
											class_3218 world = PlayerHouseService.resolveHouseStateWorld(context.getSource().method_9211(), context.getSource().method_9225());
											return class_2172.method_9264(
													PlayerKingdomWorldState.get(world).getAll().stream()
															.filter(definition -> definition.castleId().isBlank())
															.map(PlayerKingdomDefinition::kingdomId),
													builder
											);
										})
										.executes(context -> disband(
												context.getSource(),
												StringArgumentType.getString(context, "kingdom_id")
										)))));
	}

	/**
	 * Any exception from method_9207 is reported as the players-only error and returns 0.
	 */
	private static int openCreateScreen(class_2168 source) {
		class_3222 player;
		try {
			player = source.method_9207();
		} catch (Exception exception) {
			source.method_9213(class_2561.method_43470("Only players can open the kingdom creation screen."));
			return 0;
		}

		ServerPlayNetworking.send(player, new OpenCreateKingdomScreenPayload());
		return 1;
	}

	/**
	 * Rejects unknown ids and kingdoms with a non-blank castleId. Then the steps run in order:
	 * reset players, unclaim holdings, remove the definition, remove the kingdom's custom houses,
	 * and finally sync.
	 */
	private static int disband(class_2168 source, String kingdomIdValue) {
		class_3218 world = PlayerHouseService.resolveHouseStateWorld(source.method_9211(), source.method_9225());
		PlayerKingdomWorldState state = PlayerKingdomWorldState.get(world);
		PlayerKingdomDefinition definition = state.getByKingdomId(kingdomIdValue);
		if (definition == null) {
			source.method_9213(class_2561.method_43470("Unknown player-created kingdom."));
			return 0;
		}

		if (!definition.castleId().isBlank()) {
			source.method_9213(class_2561.method_43470("Only kingdoms created through /kingdom create can be disbanded with this command."));
			return 0;
		}

		// Each listed player in this kingdom is moved to their original selection. When that
		// origin is blank or is this kingdom, they go to the Night's Watch or wildling fallback
		// instead.
		int resetPlayers = HouseAdminCommands.resetPlayersFromKingdom(source.method_9211(), world, definition.kingdomId());
		int unclaimedCastles = GotCastles.unclaimKingdomHoldings(world, definition.kingdomId());
		state.remove(definition.kingdomId());
		HouseAdminCommands.removeCustomHousesInKingdom(world, definition.kingdomId());
		// Sends the changed house and kingdom state to clients after every removal is done; the
		// relations tell a reset king's client that it rules no kingdom.
		PlayerHouseService.broadcast(source.method_9211());
		source.method_9211().method_3760().method_14571().forEach(GotRelations::syncToPlayer);

		source.method_9226(() -> class_2561.method_43470("Disbanded " + definition.displayName() + ". Reset " + resetPlayers + " player(s), unclaimed " + unclaimedCastles + " castle(s).")
				.method_27692(class_124.field_1065), true);
		return 1;
	}
}
