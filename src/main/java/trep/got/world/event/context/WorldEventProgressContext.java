/*
 * Holds a player's progress at capture time: points per skill, reputation title and experience,
 * quest counts, voyage status, and details of one lord letter quest. The constructor normalises
 * its input, so readers never see null strings or a negative accepted tick. The skill map is
 * copied, so later changes to the caller's map do not reach it. toNbt writes skills as a list of
 * id/points compounds. fromNbt reads that list back and passes everything through the same
 * constructor, so loaded values get the same normalisation.
 */
package trep.got.world.event.context;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

public final class WorldEventProgressContext {
	/**
	 * Unmodifiable copy; its iteration order is not tied to the order the entries were supplied
	 * in.
	 */
	private final Map<String, Integer> skillPoints;
	private final String reputationTitleId;
	private final int reputationExperience;
	private final boolean onQuest;
	private final int activeQuestCount;
	private final boolean onVoyage;
	private final String activeLordLetterQuestId;
	private final String activeLordLetterTargetName;
	/**
	 * 0 when no lord letter quest is tracked.
	 */
	private final long activeLordLetterAcceptedAtTick;
	private final boolean activeLordLetterAmbushTriggered;

	public WorldEventProgressContext(
			Map<String, Integer> skillPoints,
			String reputationTitleId,
			int reputationExperience,
			boolean onQuest,
			int activeQuestCount,
			boolean onVoyage,
			String activeLordLetterQuestId,
			String activeLordLetterTargetName,
			long activeLordLetterAcceptedAtTick,
			boolean activeLordLetterAmbushTriggered
	) {
		// Map.copyOf throws NullPointerException on a null key or value, so every skill entry must
		// carry points.
		this.skillPoints = Map.copyOf(skillPoints);
		this.reputationTitleId = reputationTitleId == null ? "" : reputationTitleId;
		this.reputationExperience = reputationExperience;
		this.onQuest = onQuest;
		this.activeQuestCount = activeQuestCount;
		this.onVoyage = onVoyage;
		this.activeLordLetterQuestId = activeLordLetterQuestId == null ? "" : activeLordLetterQuestId;
		this.activeLordLetterTargetName = activeLordLetterTargetName == null ? "" : activeLordLetterTargetName;
		// Negative ticks are stored as 0, e.g. -5 becomes 0.
		this.activeLordLetterAcceptedAtTick = Math.max(0L, activeLordLetterAcceptedAtTick);
		this.activeLordLetterAmbushTriggered = activeLordLetterAmbushTriggered;
	}

	public Map<String, Integer> skillPoints() {
		return this.skillPoints;
	}

	public String reputationTitleId() {
		return this.reputationTitleId;
	}

	public int reputationExperience() {
		return this.reputationExperience;
	}

	public boolean onQuest() {
		return this.onQuest;
	}

	public int activeQuestCount() {
		return this.activeQuestCount;
	}

	public boolean onVoyage() {
		return this.onVoyage;
	}

	public String activeLordLetterQuestId() {
		return this.activeLordLetterQuestId;
	}

	public String activeLordLetterTargetName() {
		return this.activeLordLetterTargetName;
	}

	public long activeLordLetterAcceptedAtTick() {
		return this.activeLordLetterAcceptedAtTick;
	}

	public boolean activeLordLetterAmbushTriggered() {
		return this.activeLordLetterAmbushTriggered;
	}

	public class_2487 toNbt() {
		class_2487 nbt = new class_2487();
		class_2499 skillList = new class_2499();
		// Each entry becomes a compound with id and points, added to the list saved under
		// skill_points.
		for (Map.Entry<String, Integer> entry : this.skillPoints.entrySet()) {
			class_2487 skill = new class_2487();
			skill.method_10582("id", entry.getKey());
			skill.method_10569("points", entry.getValue());
			skillList.add(skill);
		}
		nbt.method_10566("skill_points", skillList);
		nbt.method_10582("reputation_title_id", this.reputationTitleId);
		nbt.method_10569("reputation_experience", this.reputationExperience);
		nbt.method_10556("on_quest", this.onQuest);
		nbt.method_10569("active_quest_count", this.activeQuestCount);
		nbt.method_10556("on_voyage", this.onVoyage);
		nbt.method_10582("active_lord_letter_quest_id", this.activeLordLetterQuestId);
		nbt.method_10582("active_lord_letter_target_name", this.activeLordLetterTargetName);
		nbt.method_10544("active_lord_letter_accepted_at_tick", this.activeLordLetterAcceptedAtTick);
		nbt.method_10556("active_lord_letter_ambush_triggered", this.activeLordLetterAmbushTriggered);
		return nbt;
	}

	public static WorldEventProgressContext fromNbt(class_2487 nbt) {
		Map<String, Integer> skillPoints = new LinkedHashMap<>();
		// 10 is the compound tag type
		class_2499 skillList = nbt.method_10554("skill_points", 10);
		for (int index = 0; index < skillList.size(); index++) {
			class_2487 skill = skillList.method_10602(index);
			String id = skill.method_10558("id");
			// Blank ids are dropped, so a malformed entry cannot add an empty key.
			if (!id.isBlank()) {
				skillPoints.put(id, skill.method_10550("points"));
			}
		}
		// Loading goes through the constructor, so null strings become empty and a negative saved
		// tick becomes 0.
		return new WorldEventProgressContext(
				skillPoints,
				nbt.method_10558("reputation_title_id"),
				nbt.method_10550("reputation_experience"),
				nbt.method_10577("on_quest"),
				nbt.method_10550("active_quest_count"),
				nbt.method_10577("on_voyage"),
				nbt.method_10558("active_lord_letter_quest_id"),
				nbt.method_10558("active_lord_letter_target_name"),
				nbt.method_10537("active_lord_letter_accepted_at_tick"),
				nbt.method_10577("active_lord_letter_ambush_triggered")
		);
	}
}
