/*
 * Registers the admin /quest remove command. It drops one of a target player's active side quests
 * by its 1-based position and resends the quest state to that player.
 */
package trep.got.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import trep.got.quest.PlayerQuestHolder;
import trep.got.quest.PlayerQuestProfile;
import trep.got.quest.QuestInstance;
import trep.got.registry.GotQuests;

public final class QuestAdminCommands {
	private QuestAdminCommands() {
	}

	public static void initialize() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
	}

	private static void register(CommandDispatcher<class_2168> dispatcher) {
		// The argument type limits index to 1..3, and the method_9259(2) check on the root covers
		// the whole tree.
		dispatcher.register(
				class_2170.method_9247("quest")
						.requires(source -> source.method_9259(2))
						.then(class_2170.method_9247("remove")
								.then(class_2170.method_9244("player", class_2186.method_9305())
										.then(class_2170.method_9244("index", IntegerArgumentType.integer(1, 3))
												.executes(context -> remove(
														context.getSource(),
														class_2186.method_9315(context, "player"),
														IntegerArgumentType.getInteger(context, "index")
												)))))
		);
	}

	private static int remove(class_2168 source, class_3222 player, int index) {
		PlayerQuestProfile profile = ((PlayerQuestHolder) player).got$getQuestProfile();
		List<QuestInstance> quests = profile.getActiveQuests();
		// Positions beyond the active list are refused: with one active quest, index 2 reports the
		// count and returns 0, while index 1 removes quests.get(0).
		if (index > quests.size()) {
			source.method_9213(class_2561.method_43470(player.method_5477().getString() + " only has " + quests.size() + " active side quest(s)."));
			return 0;
		}

		// The instance is kept so its template id can appear in the feedback after it leaves the
		// profile. The quest state is resent right after the removal.
		QuestInstance removed = quests.get(index - 1);
		profile.removeQuest(removed.id());
		GotQuests.sendQuestState(player);
		source.method_9226(() -> class_2561.method_43470("Removed side quest " + index + " (" + removed.templateId() + ") from " + player.method_5477().getString() + ".")
				.method_27692(class_124.field_1065), true);
		return 1;
	}
}
