/*
 * Turns NPC kills and direct grants into reputation changes on a player's profile, then sends the
 * updated character selection state to that player. onNpcKilled scores a kill by NPC kind and
 * makes it a double penalty when the player's selected kingdom matches the NPC's kingdom.
 * addExperience applies the change, compares the title before and after, and announces every rank
 * passed. The title and knighthood entry points write the profile directly and end with the same
 * state sync.
 */
package trep.got.kingdom;

import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import trep.got.advancement.ModAdvancementService;
import trep.got.advancement.ModAdvancementType;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.entity.AbstractKingdomGuardNpcEntity;
import trep.got.entity.AbstractKingdomLordNpcEntity;
import trep.got.entity.AbstractKingdomNpcEntity;
import trep.got.registry.GotCharacters;

public final class ReputationExperienceService {
	private static final int CIVILIAN_KILL_EXPERIENCE = 5;
	private static final int GUARD_KILL_EXPERIENCE = 20;
	private static final int LORD_KILL_EXPERIENCE = 100;

	/**
	 * Only player attackers count. A kill in the player's own kingdom costs twice the reward: a
	 * same-kingdom guard gives -40, and a guard from any other kingdom gives +20.
	 */
	public static void onNpcKilled(AbstractKingdomNpcEntity npc, class_1309 attacker) {
		if (attacker instanceof class_3222 player) {
			if (isSameFaction(player, npc)) {
				addExperience(player, -getKillExperience(npc) * 2);
			} else {
				addExperience(player, getKillExperience(npc));
			}
		}
	}

	/**
	 * Zero is passed to profile.addExperience, which ignores it, but the state is still sent.
	 * Negative totals are floored at 0 by setExperience.
	 */
	public static void addExperience(class_3222 player, int amount) {
		trep.got.kingdom.ReputationProfile profile = ((PlayerReputationHolder) player).got$getReputationProfile();
		ReputationTitle previousTitle = profile.getTitle();
		if (amount < 0) {
			// The profile only accepts gains through addExperience, so losses are applied directly.
			profile.setExperience(profile.getExperience() + amount);
		} else {
			profile.addExperience(amount);
		}
		ReputationTitle currentTitle = profile.getTitle();
		// Both titles are read around the change, so a gain that crosses several tiers at once is
		// still caught here.
		if (previousTitle != currentTitle) {
			announceRankUps(player, previousTitle, currentTitle, profile.getCurrentRoute());
		}
		GotCharacters.sendCharacterSelectionState(player);
	}

	public static void removeExperience(class_3222 player, int amount) {
		addExperience(player, -amount);
	}

	/**
	 * setExactTitle resets experience to the title's floor and sets the unlock flags to match its
	 * route. It skips reconciliation and sends no rank-up announcement.
	 */
	public static void setTitle(class_3222 player, ReputationTitle title) {
		ReputationProfile profile = ((PlayerReputationHolder) player).got$getReputationProfile();
		profile.setExactTitle(title);
		GotCharacters.sendCharacterSelectionState(player);
	}

	/**
	 * Returns without change when the selected kingdom's rules disallow the ceremony. Setting the
	 * flag re-runs title reconciliation, which may move the title without any announcement.
	 */
	public static void completeKnighthoodCeremony(class_3222 player, int targetEntityId) {
		PlayerCharacterProfile character = ((PlayerCharacterHolder) player).got$getCharacterProfile();
		if (!ReputationRulesRegistry.isKnighthoodCeremonyAvailable(character.getSelectedKingdomId())) {
			return;
		}
		ReputationProfile profile = ((PlayerReputationHolder) player).got$getReputationProfile();
		profile.setKnighthoodCeremonyCompleted(true);
		GotCharacters.sendCharacterSelectionState(player);
	}

	public static void register() {
		ReputationRulesRegistry.initialize();
	}

	/**
	 * All of these must hold: the title is exactly SOLDIER, the kingdom allows the ceremony,
	 * experience is at least SOLDIER's floor plus its step, and the ceremony is not yet done.
	 */
	public static boolean isKnighthoodAvailable(ReputationProfile profile, String kingdomId) {
		if (profile.getTitle() != ReputationTitle.SOLDIER) {
			return false;
		}
		if (!ReputationRulesRegistry.isKnighthoodCeremonyAvailable(kingdomId)) {
			return false;
		}
		int totalExpRequired = ReputationTitle.SOLDIER.totalExperienceRequired() + ReputationTitle.SOLDIER.getExperienceToNextTitle();
		return profile.getExperience() >= totalExpRequired && !profile.hasKnighthoodCeremonyCompleted();
	}

	/**
	 * A null or blank NPC kingdom never matches. The player's kingdom string is compared with the
	 * NPC identifier's toString form.
	 */
	private static boolean isSameFaction(class_3222 player, AbstractKingdomNpcEntity npc) {
		PlayerCharacterProfile profile = ((PlayerCharacterHolder) player).got$getCharacterProfile();
		String playerKingdomId = profile.getSelectedKingdomId();
		class_2960 npcKingdomId = npc.getKingdomId();
		if (npcKingdomId == null || npcKingdomId.toString().isBlank()) {
			return false;
		}
		return !playerKingdomId.isBlank() && playerKingdomId.equals(npcKingdomId.toString());
	}

	/**
	 * Lord is tested before guard, so an NPC matching both checks scores as a lord.
	 */
	private static int getKillExperience(AbstractKingdomNpcEntity npc) {
		if (npc instanceof AbstractKingdomLordNpcEntity) {
			return LORD_KILL_EXPERIENCE;
		}
		if (npc instanceof AbstractKingdomGuardNpcEntity) {
			return GUARD_KILL_EXPERIENCE;
		}
		return CIVILIAN_KILL_EXPERIENCE;
	}

	/**
	 * On the same route going up, each tier in between is announced in the order of
	 * ReputationTitle.ALL, for example tiers 2 and 3 when moving from 1 to 3. A route change or a
	 * lower tier announces only the current title.
	 */
	private static void announceRankUps(class_3222 player, ReputationTitle previousTitle, ReputationTitle currentTitle, ReputationRoute route) {
		if (previousTitle == null || currentTitle == null || previousTitle == currentTitle) {
			return;
		}

		if (previousTitle.getRoute() == currentTitle.getRoute() && previousTitle.getTier() < currentTitle.getTier()) {
			for (ReputationTitle title : ReputationTitle.ALL) {
				if (title.getRoute() == currentTitle.getRoute() && title.getTier() > previousTitle.getTier() && title.getTier() <= currentTitle.getTier()) {
					announceRankUp(player, title);
				}
			}
		} else {
			announceRankUp(player, currentTitle);
		}
	}

	/**
	 * Every announcement uses the same heading, and only the title's display name differs.
	 */
	private static void announceRankUp(class_3222 player, ReputationTitle title) {
		ModAdvancementService.send(
				player,
				ModAdvancementType.REPUTATION_RANK_UP,
				"Reputation Increased",
				"Achieved rank: " + title.getDisplayName(),
				class_1802.field_8862
		);
	}
}
