/*
 * Registers the /trust command, which lets a player add another online player to the member list
 * of a player settlement they own, or remove one from it. Both handlers follow the same path:
 * resolve the calling player, pick the settlement, check current membership, change the member
 * list, call method_80 on the world state, then resync claim outlines. The settlement chosen is
 * the owned claim the caller stands in; failing that, it is their only owned player claim. Each
 * handler returns 1 on success and 0 on any rejection, and every rejection sends the caller a
 * message.
 */
package trep.got.settlement;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import trep.got.castle.CastleInstance;
import trep.got.castle.CastleWorldState;
import trep.got.registry.GotCastles;

public final class TrustCommands {
	private TrustCommands() {
	}

	public static void initialize() {
		CommandRegistrationCallback.EVENT.register(TrustCommands::registerCommands);
	}

	private static void registerCommands(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, class_2170.class_5364 environment) {
		// The command forms are "trust <player>" to add and "trust remove <player>" to remove. No
		// requires clause is attached, so non-player sources reach the handlers and are turned
		// away by requirePlayer.
		dispatcher.register(class_2170.method_9247("trust")
			.then(class_2170.method_9247("remove")
				.then(class_2170.method_9244("player", class_2186.method_9305())
					.executes(ctx -> remove(ctx, class_2186.method_9315(ctx, "player")))))
			.then(class_2170.method_9244("player", class_2186.method_9305())
				.executes(ctx -> add(ctx, class_2186.method_9315(ctx, "player")))));
	}

	private static int add(CommandContext<class_2168> ctx, class_3222 target) {
		class_3222 player = requirePlayer(ctx);
		if (player == null) {
			return 0;
		}

		// Trusting yourself is refused before any settlement lookup, so this message appears even
		// to a player who owns no settlement.
		if (player.method_5667().equals(target.method_5667())) {
			player.method_7353(class_2561.method_43470("You already own this settlement.").method_27692(class_124.field_1054), true);
			return 0;
		}

		class_3218 world = player.method_51469();
		CastleInstance settlement = resolveOwnedSettlement(player);
		if (settlement == null) {
			return 0;
		}

		// Adding a player who is already a member is refused, so addMember only ever receives new
		// members.
		if (settlement.getMemberUuids().contains(target.method_5667())) {
			player.method_7353(class_2561.method_43470(target.method_5477().getString() + " is already trusted here.").method_27692(class_124.field_1054), true);
			return 0;
		}

		settlement.addMember(target.method_5667());
		// Runs after the member list changes, so both calls see the updated membership.
		GotCastles.getWorldState(world).method_80();
		GotCastles.syncExternalClaimOutlines(world);
		player.method_7353(class_2561.method_43470("Trusted " + target.method_5477().getString() + " in this settlement.").method_27692(class_124.field_1060), true);
		target.method_7353(class_2561.method_43470(player.method_5477().getString() + " trusted you to build in their settlement.").method_27692(class_124.field_1060), true);
		return 1;
	}

	private static int remove(CommandContext<class_2168> ctx, class_3222 target) {
		class_3222 player = requirePlayer(ctx);
		if (player == null) {
			return 0;
		}

		class_3218 world = player.method_51469();
		CastleInstance settlement = resolveOwnedSettlement(player);
		if (settlement == null) {
			return 0;
		}

		// Removing a non-member is refused, so removeMember only runs for players currently on the
		// list.
		if (!settlement.getMemberUuids().contains(target.method_5667())) {
			player.method_7353(class_2561.method_43470(target.method_5477().getString() + " is not trusted here.").method_27692(class_124.field_1061), true);
			return 0;
		}

		settlement.removeMember(target.method_5667());
		GotCastles.getWorldState(world).method_80();
		GotCastles.syncExternalClaimOutlines(world);
		player.method_7353(class_2561.method_43470("Removed " + target.method_5477().getString() + " from this settlement's trust list.").method_27692(class_124.field_1054), true);
		target.method_7353(class_2561.method_43470(player.method_5477().getString() + " removed your settlement build trust.").method_27692(class_124.field_1061), true);
		return 1;
	}

	private static class_3222 requirePlayer(CommandContext<class_2168> ctx) {
		// Getting the player throws when the source is not a player. The catch turns that into an
		// error message and a null result, which the callers map to 0.
		try {
			return ctx.getSource().method_9207();
		} catch (Exception ignored) {
			ctx.getSource().method_9213(class_2561.method_43470("Only players can use this command."));
			return null;
		}
	}

	private static CastleInstance resolveOwnedSettlement(class_3222 player) {
		class_3218 world = player.method_51469();
		CastleWorldState state = GotCastles.getWorldState(world);
		// A claim at the player's block position takes priority, even if the player owns several
		// settlements.
		CastleInstance currentClaim = state.findClaimAt(player.method_24515());
		if (isOwnedPlayerSettlement(currentClaim, player)) {
			return currentClaim;
		}

		// If the player is not inside an owned claim, fall back to every owned player claim in the
		// world.
		List<CastleInstance> ownedSettlements = state.getAll().stream()
			.filter(claim -> isOwnedPlayerSettlement(claim, player))
			.sorted(Comparator.comparing(CastleInstance::getId))
			.toList();

		if (ownedSettlements.isEmpty()) {
			player.method_7353(class_2561.method_43470("You do not own a player settlement.").method_27692(class_124.field_1061), true);
			return null;
		}

		// Without standing inside one, the target settlement is ambiguous
		if (ownedSettlements.size() > 1) {
			player.method_7353(class_2561.method_43470("Stand inside the settlement you want to update.").method_27692(class_124.field_1061), true);
			return null;
		}

		// Exactly one owned settlement remains at this point, so it is used even when the player
		// stands outside it.
		return ownedSettlements.getFirst();
	}

	/**
	 * A null claim, a claim of any other definition, or a claim owned by someone else all yield
	 * false. This lets a null result from findClaimAt pass straight in.
	 */
	private static boolean isOwnedPlayerSettlement(CastleInstance claim, class_3222 player) {
		return claim != null
			&& "player_claim".equals(claim.getDefinitionId())
			&& player.method_5667().equals(claim.getOwnerPlayerUuid());
	}
}
