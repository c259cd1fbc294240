/*
 * Carries crafting state from the code that runs a craft into recipe matching: a per-thread player
 * and altar flag, plus a shared set of handlers marked as altar handlers. Callers set the thread
 * values before matching and should call clear afterwards, because the values otherwise stay on
 * the thread.
 */
package trep.got.recipe;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_1703;

import org.jetbrains.annotations.Nullable;

import trep.got.character.PlayerCharacterHolder;

public final class RuneCraftingContext {
	private static final ThreadLocal<class_1657> CURRENT_PLAYER = new ThreadLocal<>();
	private static final ThreadLocal<Boolean> CURRENT_ALTAR_CRAFTING = ThreadLocal.withInitial(() -> false);
	/**
	 * WeakHashMap keys let a marked handler leave the set once nothing else refers to it, and the
	 * synchronized wrapper allows access from more than one thread.
	 */
	private static final Set<class_1703> ALTAR_HANDLERS = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

	private RuneCraftingContext() {
	}

	public static void setCurrentPlayer(@Nullable class_1657 player) {
		if (player == null) {
			CURRENT_PLAYER.remove();
			return;
		}
		CURRENT_PLAYER.set(player);
	}

	public static void setCurrentAltarCrafting(boolean altarCrafting) {
		if (altarCrafting) {
			CURRENT_ALTAR_CRAFTING.set(true);
			return;
		}
		// Removing the value rather than storing false lets the initial value of false apply
		// again.
		CURRENT_ALTAR_CRAFTING.remove();
	}

	public static boolean isCurrentAltarCrafting() {
		return Boolean.TRUE.equals(CURRENT_ALTAR_CRAFTING.get());
	}

	public static void markAltarHandler(class_1703 handler) {
		ALTAR_HANDLERS.add(handler);
	}

	public static boolean isAltarHandler(@Nullable class_1703 handler) {
		return handler != null && ALTAR_HANDLERS.contains(handler);
	}

	/**
	 * Only the thread values are reset; handlers marked through markAltarHandler stay in the set.
	 */
	public static void clear() {
		CURRENT_PLAYER.remove();
		CURRENT_ALTAR_CRAFTING.remove();
	}

	@Nullable
	public static String getCurrentReligionId() {
		class_1657 player = CURRENT_PLAYER.get();
		if (player instanceof PlayerCharacterHolder holder) {
			String religionId = holder.got$getCharacterProfile().getSelectedReligionId();
			// A blank id counts as no selection, just like a missing player or a player that is
			// not a PlayerCharacterHolder.
			return religionId != null && !religionId.isBlank() ? religionId : null;
		}
		return null;
	}
}
