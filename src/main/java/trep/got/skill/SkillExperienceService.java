/*
 * Changes a player's skill state and tells that player's client about any points gained. Each
 * method reaches the profile by casting the player to PlayerSkillHolder and then edits the
 * SkillAttributeState for one type. addExperience banks experience and turns it into levels and
 * points using the shared curve from GotSkills. addPoints grants points directly, and removePoints
 * takes them away without sending a payload.
 */
package trep.got.skill;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

import trep.got.network.SkillPointGainPayload;
import trep.got.registry.GotSkills;

public final class SkillExperienceService {
    private SkillExperienceService() {
    }

    /**
     * Returns the number of points gained. With a curve of minLevel 0, baseExperience 100 and
     * exponent 1.5, a level 3 state holding 700 experience that gains 200 reaches 900, pays
     * round(100 * 4^1.5) = 800 for level 4 and keeps 100.
     */
    public static int addExperience(class_3222 player, SkillAttributeType type, int experience) {
        if (experience <= 0) {
            return 0;
        }

        PlayerSkillProfile profile = ((PlayerSkillHolder) player).got$getSkillProfile();
        SkillAttributeState state = profile.get(type);
        // A maxed attribute cannot bank experience, so incoming experience is dropped and any
        // leftover is cleared.
        if (state.getPoints() >= state.getMaxPoints()) {
            state.setExperience(0);
            return 0;
        }

        state.setExperience(state.getExperience() + experience);

        int gainedPoints = 0;
        SkillLevelCurve levelCurve = GotSkills.getLevelCurve();
        while (state.getPoints() < state.getMaxPoints()) {
            // The cost is for the next level only; a cost of zero or less means the curve gives
            // nothing to climb, and breaking here avoids looping forever.
            int requiredExperience = levelCurve.experienceForLevel(state.getLevel() + 1);
            if (requiredExperience <= 0 || state.getExperience() < requiredExperience) {
                break;
            }

            state.setExperience(state.getExperience() - requiredExperience);
            state.setLevel(state.getLevel() + 1);
            state.setPoints(state.getPoints() + 1);
            gainedPoints++;
        }

        // Once the cap is reached, leftover experience is discarded so it cannot carry over if
        // points are later removed.
        if (state.getPoints() >= state.getMaxPoints()) {
            state.setExperience(0);
        }

        if (gainedPoints > 0) {
            ServerPlayNetworking.send(player, new SkillPointGainPayload(
                    player.method_7334().getName(),
                    type.getId(),
                    gainedPoints,
                    state.getPoints()
            ));
        }

        return gainedPoints;
    }

    public static int addPoints(class_3222 player, SkillAttributeType type, int points) {
        if (points <= 0) {
            return 0;
        }

        PlayerSkillProfile profile = ((PlayerSkillHolder) player).got$getSkillProfile();
        SkillAttributeState state = profile.get(type);
        int previousPoints = state.getPoints();
        state.setPoints(previousPoints + points);

        // The gain is measured after the setter runs, so the return value and payload report only
        // the change the state actually took.
        int gainedPoints = state.getPoints() - previousPoints;
        if (gainedPoints > 0) {
            ServerPlayNetworking.send(player, new SkillPointGainPayload(
                    player.method_7334().getName(),
                    type.getId(),
                    gainedPoints,
                    state.getPoints()
            ));
        }

        return gainedPoints;
    }

    public static int removePoints(class_3222 player, SkillAttributeType type, int points) {
        if (points <= 0) {
            return 0;
        }

        PlayerSkillProfile profile = ((PlayerSkillHolder) player).got$getSkillProfile();
        SkillAttributeState state = profile.get(type);
        int previousPoints = state.getPoints();
        state.setPoints(previousPoints - points);
        // Returns the change actually applied, measured after the setter; no payload is sent for
        // removals.
        return previousPoints - state.getPoints();
    }
}
