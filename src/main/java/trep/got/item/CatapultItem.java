/*
 * Spawns a catapult entity on the block above the one the player is looking at, after a chain of
 * checks that each end the use early. The raycast must hit a block. The player's eyes must not be
 * inside a nearby hittable entity. On the server, the castle-claim rule must allow it. The
 * catapult's box must fit at the target. Only the server adds the entity, emits the placement game
 * event and takes one item unless the player is creative; both sides count the use stat and return
 * success.
 */
package trep.got.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5712;

import trep.got.entity.CatapultEntity;
import trep.got.registry.GotCastles;

public final class CatapultItem extends class_1792 {
	/**
	 * Matches entities that are not spectators and can be hit; placement is refused when the
	 * player's eye position lies inside one of them.
	 */
	private static final Predicate<class_1297> BLOCKERS = class_1301.field_6155.and(class_1297::method_5863);

	public CatapultItem(class_1792.class_1793 settings) {
		super(settings);
	}

	@Override
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		// The raycast includes fluids; any result other than a block hit passes without doing
		// anything.
		class_3965 hitResult = method_7872(world, user, class_3959.class_242.field_1348);
		if (hitResult.method_17783() != class_239.class_240.field_1332) {
			return class_1271.method_22430(stack);
		}

		class_243 rotation = user.method_5828(1.0F);
		// Searches the player's bounding box stretched 5 blocks along the look direction and then
		// grown by 1 on every side.
		List<class_1297> blockers = world.method_8333(user, user.method_5829().method_18804(rotation.method_1021(5.0D)).method_1014(1.0D), BLOCKERS);
		class_243 eyePos = user.method_33571();

		for (class_1297 blocker : blockers) {
			// Each candidate's box is widened by its targeting margin before testing whether it
			// contains the eyes.
			if (blocker.method_5829().method_1014(blocker.method_5871()).method_1006(eyePos)) {
				return class_1271.method_22430(stack);
			}
		}

		// The catapult stands on the block above the hit block, centred on it by the +0.5 offsets
		// on x and z.
		class_2338 target = hitResult.method_17777().method_10084();
		// The claim check runs only on the server; a refusal shows an action-bar message and fails
		// the use.
		if (!world.field_9236 && user instanceof class_3222 serverPlayer && world instanceof class_3218 serverWorld
			&& !GotCastles.canPlaceVehicleInCastleClaim(serverPlayer, serverWorld, target)) {
			serverPlayer.method_7353(class_2561.method_43470("You cannot place this vehicle inside a castle claim you do not own."), true);
			return class_1271.method_22431(stack);
		}
		CatapultEntity catapult = new CatapultEntity(world, target.method_10263() + 0.5D, target.method_10264(), target.method_10260() + 0.5D);
		catapult.method_36456(user.method_36454());
		// Previous yaw is set to match, so the first rendered frame starts at the player's yaw
		// rather than an earlier value.
		catapult.field_5982 = catapult.method_36454();

		// Checked on both sides before anything is spawned; a collision at the target fails the
		// use and keeps the item.
		if (!world.method_8587(catapult, catapult.method_5829())) {
			return class_1271.method_22431(stack);
		}

		if (!world.field_9236) {
			world.method_8649(catapult);
			world.method_43275(user, class_5712.field_28738, catapult.method_19538());
			stack.method_57008(1, user);
		}

		user.method_7259(class_3468.field_15372.method_14956(this));
		// The hand swings only for the client-side result.
		return class_1271.method_29237(stack, world.method_8608());
	}
}
