/*
 * Manages a column of gate fences that hangs below this block, adding one fence per scheduled tick
 * while powered and removing one per tick while unpowered, down to at most MAX_EXTENSION fences.
 * Placement, neighbour updates and the invasion and repair helpers all funnel into updateLinePower
 * or syncDepthAndSchedule. These rescan the real fence depth, store it in EXTENSION and schedule
 * the tick that moves the gate. Adjacent mechanisms with the same FACING form a row that shares
 * one power decision. A BROKEN mechanism is held unpowered with no extension, and an
 * INVASION_LOCKED one is held powered, with its earlier power kept in STORED_POWERED until
 * restored.
 */
package trep.got.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

import trep.got.item.GateMechanismItem;
import trep.got.registry.GotBlocks;
import trep.got.registry.GotCastles;

public final class GateMechanismBlock extends class_2248 {
	public static final MapCodec<GateMechanismBlock> CODEC = method_54094(GateMechanismBlock::new);
	/**
	 * Bounds the column: the lowering tick, the depth scan and fence clearing never look further
	 * than this many blocks below, and EXTENSION's range ends at the same value.
	 */
	public static final int MAX_EXTENSION = 6;
	public static final class_2753 FACING = class_2741.field_12481;
	public static final class_2746 POWERED = class_2741.field_12484;
	public static final class_2746 BROKEN = class_2746.method_11825("broken");
	public static final class_2746 INVASION_LOCKED = class_2746.method_11825("invasion_locked");
	/**
	 * Remembers the POWERED value from the moment an invasion lock was applied, so
	 * restoreAfterInvasion can put it back; it is reset to false on restore and on repair.
	 */
	public static final class_2746 STORED_POWERED = class_2746.method_11825("stored_powered");
	/**
	 * Cached fence depth. The tick and sync paths overwrite it with the scanned depth whenever the
	 * two differ, so the world's fences, not this value, are authoritative.
	 */
	public static final class_2758 EXTENSION = class_2758.method_11867("extension", 0, MAX_EXTENSION);
	/**
	 * Fences must carry the same wood for getActualDepth to count them, so a fence of another wood
	 * ends the column.
	 */
	public static final class_2754<GateWoodType> WOOD = class_2754.method_11850("wood", GateWoodType.class);
	/**
	 * Full cube used for both outline and collision in every state; passability of an open gate is
	 * reported separately by isPassable.
	 */
	private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

	public GateMechanismBlock(class_4970.class_2251 settings) {
		super(settings);
		this.method_9590(this.method_9595().method_11664()
			.method_11657(FACING, class_2350.field_11043)
			.method_11657(POWERED, false)
			.method_11657(BROKEN, false)
			.method_11657(INVASION_LOCKED, false)
			.method_11657(STORED_POWERED, false)
			.method_11657(EXTENSION, 0)
			.method_11657(WOOD, GateWoodType.SPRUCE));
	}

	@Override
	public MapCodec<GateMechanismBlock> method_53969() {
		return CODEC;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(FACING, POWERED, BROKEN, INVASION_LOCKED, STORED_POWERED, EXTENSION, WOOD);
	}

	@Nullable
	@Override
	public class_2680 method_9605(class_1750 ctx) {
		// Faces opposite the placer's horizontal facing and copies the broken flag and wood from
		// the item stack, so a broken mechanism picked up and placed again stays broken.
		return this.method_9564()
			.method_11657(FACING, ctx.method_8042().method_10153())
			.method_11657(POWERED, false)
			.method_11657(BROKEN, GateMechanismItem.isBroken(ctx.method_8041()))
			.method_11657(INVASION_LOCKED, false)
			.method_11657(STORED_POWERED, false)
			.method_11657(EXTENSION, 0)
			.method_11657(WOOD, GateMechanismItem.getWoodType(ctx.method_8041()));
	}

	@Override
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);
		// Tracking and power run only on the server; the casts to the server world below depend on
		// this check.
		if (!world.field_9236) {
			GateLocator.track((class_3218)world, pos);
			if (!state.method_11654(BROKEN)) {
				updateLinePower((class_3218)world, pos, state);
			}
		}
	}

	@Override
	protected void method_9612(class_2680 state, class_1937 world, class_2338 pos,
								  class_2248 sourceBlock, class_2338 sourcePos, boolean notify) {
		super.method_9612(state, world, pos, sourceBlock, sourcePos, notify);
		// Locked mechanisms keep their forced power and broken ones stay off, so neighbour changes
		// only re-evaluate ordinary gates.
		if (!world.field_9236 && !state.method_11654(BROKEN) && !state.method_11654(INVASION_LOCKED)) {
			updateLinePower((class_3218)world, pos, state);
		}
	}

	@Override
	protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
		// A scheduled tick can fire after the block was replaced, so the live block is checked
		// first and the possibly stale state argument is not trusted.
		if (!(world.method_8320(pos).method_26204() instanceof GateMechanismBlock)) return;
		class_2680 liveState = world.method_8320(pos);
		// A broken mechanism only zeroes its stored extension here; any fences still below are
		// left as they are.
		if (liveState.method_11654(BROKEN)) {
			if (liveState.method_11654(EXTENSION) != 0) {
				world.method_8652(pos, liveState.method_11657(EXTENSION, 0).method_11657(POWERED, false), 2);
			}
			return;
		}
		if (liveState.method_11654(INVASION_LOCKED) && !liveState.method_11654(POWERED)) {
			liveState = liveState.method_11657(POWERED, true);
			world.method_8652(pos, liveState, 2);
		}
		// The depth is rescanned every tick because fences can be removed or replaced from outside
		// this class.
		int actualDepth = getActualDepth(world, pos, liveState);
		if (actualDepth != liveState.method_11654(EXTENSION)) {
			liveState = liveState.method_11657(EXTENSION, actualDepth);
			world.method_8652(pos, liveState, 2);
		}
		if (liveState.method_11654(POWERED)) {
			// Lower the gate by one fence per tick
			if (actualDepth >= MAX_EXTENSION) return;
			// Example: with fences one and two blocks down, depth is 2 and the new fence goes
			// three blocks down.
			class_2338 nextPos = pos.method_10087(actualDepth + 1);
			// Any non-air block stops lowering without rescheduling; a later neighbour update or
			// sync restarts it.
			if (!world.method_8320(nextPos).method_26215()) return;
			class_2680 fenceState = GotBlocks.GATE_FENCE.method_9564()
				.method_11657(GateFenceBlock.FACING, liveState.method_11654(FACING))
				.method_11657(GateFenceBlock.WOOD, liveState.method_11654(WOOD));
			world.method_8652(nextPos, fenceState, 3);
			// The mechanism's state is re-read because placing the fence with neighbour
			// notification can run this block's neighbour update, which may already have changed
			// POWERED.
			class_2680 updated = world.method_8320(pos).method_11657(EXTENSION, actualDepth + 1);
			world.method_8652(pos, updated, 2);
			// Rescheduling every 2 ticks repeats the step until the column reaches MAX_EXTENSION
			// or is blocked.
			world.method_39279(pos, this, 2);
		} else {
			// Raise the gate by removing the lowest fence per tick
			if (actualDepth <= 0) return;
			class_2338 lastFence = pos.method_10087(actualDepth);
			// If the lowest position no longer holds a gate fence, only the stored depth is
			// reduced.
			if (world.method_8320(lastFence).method_27852(GotBlocks.GATE_FENCE)) {
				world.method_8650(lastFence, false);
			}
			class_2680 updated = world.method_8320(pos).method_11657(EXTENSION, Math.max(0, actualDepth - 1));
			world.method_8652(pos, updated, 2);
			// Example: at depth 3 the fence three down is removed and 2 is stored, then the tick
			// repeats; at depth 1 the last fence goes, 0 is stored and nothing is rescheduled.
			if (actualDepth - 1 > 0) {
				world.method_39279(pos, this, 2);
			}
		}
	}

	@Override
	public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
		if (!world.field_9236) {
			// Fences are cleared before the block breaks so none are left hanging; the drop keeps
			// the wood and broken flag, and creative players get no drop.
			clearFencesBelow((class_3218)world, pos, state);
			if (!player.method_7337()) {
				class_2248.method_9577(world, pos, GateMechanismItem.createStack(
					state.method_11654(WOOD), state.method_11654(BROKEN)));
			}
		}
		return super.method_9576(world, pos, state, player);
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos,
								   class_2680 newState, boolean moved) {
		// Runs only when the block becomes a different block, not on property changes, otherwise
		// every EXTENSION or POWERED update would wipe the fences.
		if (!state.method_27852(newState.method_26204()) && !world.field_9236) {
			clearFencesBelow((class_3218)world, pos, state);
			GateLocator.untrack((class_3218)world, pos);
		}
		super.method_9536(state, world, pos, newState, moved);
	}

	@Override
	protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
		return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
	}

	@Override
	protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
		// Mirroring is applied as the rotation the mirror implies for the current facing.
		return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}

	@Override
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}

	/**
	 * Re-reads the live state, resets a broken mechanism, and writes the scanned depth into
	 * EXTENSION. A tick is scheduled only when powered, not fully extended, and the next block
	 * down is air, so this method alone never starts raising an unpowered gate.
	 */
	static void syncDepthAndSchedule(class_3218 world, class_2338 pos, class_2680 state) {
		class_2680 liveState = world.method_8320(pos);
		if (!(liveState.method_26204() instanceof GateMechanismBlock)) return;
		if (liveState.method_11654(BROKEN)) {
			if (liveState.method_11654(POWERED) || liveState.method_11654(EXTENSION) != 0) {
				world.method_8652(pos, liveState.method_11657(POWERED, false).method_11657(EXTENSION, 0), 2);
			}
			return;
		}
		int depth = getActualDepth(world, pos, liveState);
		if (depth != liveState.method_11654(EXTENSION)) {
			liveState = liveState.method_11657(EXTENSION, depth);
			world.method_8652(pos, liveState, 2);
		}
		if (liveState.method_11654(POWERED) && depth < MAX_EXTENSION
			&& world.method_8320(pos.method_10087(depth + 1)).method_26215()) {
			world.method_39279(pos, liveState.method_26204(), 2);
		}
	}

	/**
	 * A broken mechanism is reset and a locked one is forced powered; otherwise the whole
	 * connected row is powered if any member receives redstone power.
	 */
	private static void updateLinePower(class_3218 world, class_2338 pos, class_2680 state) {
		if (state.method_11654(BROKEN)) {
			class_2680 reset = state.method_11657(POWERED, false).method_11657(EXTENSION, 0);
			// Setting a property yields a shared state instance, so an identity comparison is
			// enough to skip a write that would change nothing.
			if (reset != state) {
				world.method_8652(pos, reset, 2);
			}
			return;
		}
		if (state.method_11654(INVASION_LOCKED)) {
			if (!state.method_11654(POWERED)) {
				world.method_8652(pos, state.method_11657(POWERED, true), 2);
			}
			return;
		}
		List<class_2338> line = getConnectedLine(world, pos, state);
		boolean shouldPower = false;
		for (class_2338 linePos : line) {
			if (world.method_49803(linePos)) {
				shouldPower = true;
				break;
			}
		}
		// Each member is synced before its power is compared, and a tick is scheduled only when
		// power actually flips, which is what starts raising or lowering.
		for (class_2338 linePos : line) {
			class_2680 lineState = world.method_8320(linePos);
			if (!(lineState.method_26204() instanceof GateMechanismBlock)) continue;
			if (lineState.method_11654(BROKEN)) {
				if (lineState.method_11654(POWERED) || lineState.method_11654(EXTENSION) != 0) {
					world.method_8652(linePos, lineState.method_11657(POWERED, false).method_11657(EXTENSION, 0), 2);
				}
				continue;
			}
			syncDepthAndSchedule(world, linePos, lineState);
			if (lineState.method_11654(POWERED) != shouldPower) {
				class_2680 updated = lineState.method_11657(POWERED, shouldPower);
				world.method_8652(linePos, updated, 2);
				world.method_39279(linePos, updated.method_26204(), 2);
			}
		}
	}

	/**
	 * Walks against the row axis to the first mechanism, then collects forward. Example: facing
	 * north, the axis is east, so the walk goes west to the end and then gathers eastward.
	 */
	private static List<class_2338> getConnectedLine(class_3218 world, class_2338 origin, class_2680 originState) {
		List<class_2338> line = new ArrayList<>();
		// The row runs sideways, perpendicular to the facing
		class_2350 axis = originState.method_11654(FACING).method_10170();
		class_2338 start = origin;
		// The origin must itself pass isConnectedGate, or the returned list is empty.
		while (isConnectedGate(world, start.method_10093(axis.method_10153()), originState)) {
			start = start.method_10093(axis.method_10153());
		}
		class_2338 cursor = start;
		while (isConnectedGate(world, cursor, originState)) {
			line.add(cursor);
			cursor = cursor.method_10093(axis);
		}
		return line;
	}

	private static boolean isConnectedGate(class_3218 world, class_2338 pos, class_2680 originState) {
		class_2680 state = world.method_8320(pos);
		// Broken mechanisms and those facing another way break the row, so power does not pass
		// across them.
		return state.method_26204() instanceof GateMechanismBlock
			&& !state.method_11654(BROKEN)
			&& state.method_11654(FACING) == originState.method_11654(FACING);
	}

	/**
	 * Counts matching fences straight down from one block below, stopping at the first mismatch.
	 * Example: matching fences one and two down and an oak fence three down under a spruce
	 * mechanism give 2.
	 */
	private static int getActualDepth(class_3218 world, class_2338 pos, class_2680 mechanismState) {
		int depth = 0;
		for (int i = 1; i <= MAX_EXTENSION; i++) {
			class_2680 state = world.method_8320(pos.method_10087(i));
			if (!state.method_27852(GotBlocks.GATE_FENCE)) break;
			if (state.method_11654(GateFenceBlock.FACING) != mechanismState.method_11654(FACING)) break;
			if (state.method_11654(GateFenceBlock.WOOD) != mechanismState.method_11654(WOOD)) break;
			depth++;
		}
		return depth;
	}

	private static void clearFencesBelow(class_3218 world, class_2338 pos, class_2680 mechanismState) {
		for (int i = 1; i <= MAX_EXTENSION; i++) {
			class_2338 fencePos = pos.method_10087(i);
			class_2680 fenceState = world.method_8320(fencePos);
			// Stops at the first block that is not a gate fence with this facing. Unlike the depth
			// scan, it does not compare wood.
			if (!fenceState.method_27852(GotBlocks.GATE_FENCE) || fenceState.method_11654(GateFenceBlock.FACING) != mechanismState.method_11654(FACING)) {
				break;
			}
			world.method_8650(fencePos, false);
		}
	}

	public static void breakFromFence(class_3218 world, class_2338 pos, class_2680 mechanismState) {
		clearFencesBelow(world, pos, mechanismState);
		// Notifying neighbours when marking the mechanism broken also lets the row recompute
		// without it.
		class_2680 brokenState = mechanismState.method_11657(BROKEN, true).method_11657(POWERED, false).method_11657(EXTENSION, 0);
		world.method_8652(pos, brokenState, 3);
	}

	public static void forceOpenForInvasion(class_3218 world, class_2338 pos, class_2680 state) {
		// An already locked mechanism is skipped so its saved STORED_POWERED is not overwritten by
		// the forced power.
		if (!(state.method_26204() instanceof GateMechanismBlock)
			|| state.method_11654(BROKEN)
			|| state.method_11654(INVASION_LOCKED)) return;
		class_2680 updated = state.method_11657(STORED_POWERED, state.method_11654(POWERED))
			.method_11657(INVASION_LOCKED, true)
			.method_11657(POWERED, true);
		world.method_8652(pos, updated, 3);
		// A 1-tick delay starts lowering almost at once.
		world.method_39279(pos, updated.method_26204(), 1);
	}

	public static void restoreAfterInvasion(class_3218 world, class_2338 pos, class_2680 state) {
		if (!(state.method_26204() instanceof GateMechanismBlock)
			|| !state.method_11654(INVASION_LOCKED)) return;
		class_2680 updated = state.method_11657(INVASION_LOCKED, false)
			.method_11657(POWERED, state.method_11654(STORED_POWERED))
			.method_11657(STORED_POWERED, false);
		world.method_8652(pos, updated, 3);
		// Syncing schedules lowering when the restored power is on; the extra tick below covers
		// the unpowered case, which sync does not schedule, so that the gate rises.
		syncDepthAndSchedule(world, pos, updated);
		if (!updated.method_11654(POWERED)) {
			world.method_39279(pos, updated.method_26204(), 2);
		}
	}

	public static void repairBrokenGate(class_3218 world, class_2338 pos, class_2680 state) {
		if (!(state.method_26204() instanceof GateMechanismBlock)
			|| !state.method_11654(BROKEN)) return;
		// Every flag is cleared first so reconcileInvasionState starts from a plain unlocked
		// state.
		class_2680 repaired = state.method_11657(BROKEN, false)
			.method_11657(POWERED, false)
			.method_11657(INVASION_LOCKED, false)
			.method_11657(STORED_POWERED, false)
			.method_11657(EXTENSION, 0);
		world.method_8652(pos, repaired, 3);
		reconcileInvasionState(world, pos, repaired);
		// Syncing is skipped when the reconcile step re-locked the gate, since locking already
		// scheduled its own tick.
		if (!world.method_8320(pos).method_11654(INVASION_LOCKED)) {
			syncDepthAndSchedule(world, pos, world.method_8320(pos));
		}
	}

	public static void reconcileInvasionState(class_3218 world, class_2338 pos, class_2680 state) {
		if (!(state.method_26204() instanceof GateMechanismBlock)
			|| state.method_11654(BROKEN)) return;
		// Three outcomes: locked and still required keeps power forced, locked but no longer
		// required restores, and unlocked but required locks.
		boolean shouldBeLocked = GotCastles.shouldGateStayInvasionLocked(world, pos);
		if (state.method_11654(INVASION_LOCKED)) {
			if (shouldBeLocked) {
				if (!state.method_11654(POWERED)) {
					class_2680 updated = state.method_11657(POWERED, true);
					world.method_8652(pos, updated, 3);
					world.method_39279(pos, updated.method_26204(), 1);
				}
			} else {
				restoreAfterInvasion(world, pos, state);
			}
		} else if (shouldBeLocked) {
			forceOpenForInvasion(world, pos, state);
		}
	}

	public static boolean isPassable(class_2680 state) {
		// A gate counts as open when it is broken or has no fences extended.
		return state.method_26204() instanceof GateMechanismBlock
			&& (state.method_11654(GateMechanismBlock.BROKEN) || state.method_11654(GateMechanismBlock.EXTENSION) <= 0);
	}
}
