package trep.got.registry;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.minecraft.class_1928;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5219;
import net.minecraft.class_5268;

import org.jetbrains.annotations.Nullable;

import trep.got.world.dimension.GotDimensionKeys;

public final class GotGameRules {
	private static final int CUSTOM_SLEEP_MIN_TIMER_TO_SKIP = 95;
	public static final class_1928.class_4313<class_1928.class_4310> AGOB_AFFECTED_BY_TIME_SKIP = GameRuleRegistry.register(
			"agobAffectedByTimeSkip",
			class_1928.class_5198.field_24098,
			GameRuleFactory.createBooleanRule(true)
	);

	private GotGameRules() {
	}

	public static void initialize() {
		ServerTickEvents.END_WORLD_TICK.register(GotGameRules::handleCustomDimensionSleep);
	}

	public static boolean affectedByTimeSkip(@Nullable class_3218 world) {
		return world == null || world.method_8450().method_8355(AGOB_AFFECTED_BY_TIME_SKIP);
	}

	public static long regularDay(long worldTime) {
		return Math.max(0L, worldTime / 24000L);
	}

	public static long skipAwareDay(long worldTime, long timeOfDay) {
		return Math.max(regularDay(worldTime), Math.max(0L, timeOfDay / 24000L));
	}

	public static long normalizeTimeOfDay(long timeOfDay) {
		long normalized = timeOfDay % 24000L;
		return normalized < 0L ? normalized + 24000L : normalized;
	}

	public static long trackedTime(long worldTime, long timeOfDay, boolean affectedByTimeSkip) {
		if (!affectedByTimeSkip) {
			return worldTime;
		}

		return skipAwareDay(worldTime, timeOfDay) * 24000L + normalizeTimeOfDay(timeOfDay);
	}

	public static long trackedDay(@Nullable class_3218 world) {
		if (world == null) {
			return 0L;
		}

		return affectedByTimeSkip(world)
				? skipAwareDay(world.method_8510(), world.method_8532())
				: regularDay(world.method_8510());
	}

	public static long trackedTime(@Nullable class_3218 world) {
		if (world == null) {
			return 0L;
		}

		return trackedTime(world.method_8510(), world.method_8532(), affectedByTimeSkip(world));
	}

	public static long trackedDayTime(long worldTime, long timeOfDay, boolean affectedByTimeSkip) {
		return (affectedByTimeSkip ? skipAwareDay(worldTime, timeOfDay) : regularDay(worldTime)) * 24000L;
	}

	public static long trackedDayTime(@Nullable class_3218 world) {
		if (world == null) {
			return 0L;
		}

		return trackedDay(world) * 24000L;
	}

	private static void setSharedDayTime(class_3218 world, long dayTime) {
		if (world == null) {
			return;
		}

		if (world.method_8503() != null) {
			class_5219 saveProperties = world.method_8503().method_27728();
			if (saveProperties != null) {
				class_5268 mainWorldProperties = saveProperties.method_27859();
				if (mainWorldProperties != null) {
					mainWorldProperties.method_29035(dayTime);
					return;
				}
			}
		}

		world.method_29199(dayTime);
	}

	private static void handleCustomDimensionSleep(class_3218 world) {
		if (world == null) {
			return;
		}

		if (!GotDimensionKeys.ICEANDFIRE.equals(world.method_27983())) {
			return;
		}

		if (!world.method_23886() && !world.method_8546()) {
			return;
		}

		List<class_3222> players = world.method_18456();
		int eligiblePlayers = 0;
		int sleepingPlayers = 0;
		int minimumSleepTimer = Integer.MAX_VALUE;

		for (class_3222 player : players) {
			if (player.method_7325()) {
				continue;
			}

			eligiblePlayers++;

			if (!player.method_6113()) {
				continue;
			}

			sleepingPlayers++;
			minimumSleepTimer = Math.min(minimumSleepTimer, player.method_7297());
		}

		if (eligiblePlayers <= 0 || sleepingPlayers <= 0) {
			return;
		}

		int sleepingPercentage = world.method_8450().method_8356(class_1928.field_28357);
		int requiredPlayers = Math.max(1, (int) Math.ceil(eligiblePlayers * sleepingPercentage / 100.0D));
		if (sleepingPlayers < requiredPlayers) {
			return;
		}

		if (minimumSleepTimer < CUSTOM_SLEEP_MIN_TIMER_TO_SKIP) {
			return;
		}

		long nextDayMorning = (world.method_8532() / 24000L + 1L) * 24000L + 1000L;
		setSharedDayTime(world, nextDayMorning);

		if (world.method_8419() || world.method_8546()) {
			world.method_27910(0, 0, false, false);
		}

		for (class_3222 player : players) {
			if (player.method_6113()) {
				player.method_7358(false, true);
			}
		}
	}
}
