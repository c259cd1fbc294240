/*
 * Defines the fixed set of reputation titles, each carrying a built-in display name, experience
 * step, route and tier. The getters prefer the definition loaded by ReputationRulesRegistry and
 * fall back to these built-in values when that lookup throws IllegalStateException. Progression
 * follows the nextTitle links from the registry. isMaxRank and getNextTitleOptions read those
 * links directly, while totalExperienceRequired walks backwards along a track summing experience
 * steps. getAdvancableOption combines both with a profile's experience and an optional
 * prerequisite.
 */
package trep.got.kingdom;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import trep.got.castle.CastleInvasionMode;

public enum ReputationTitle {
    PEASANT("peasant", "Peasant", 100, ReputationRoute.NONE, 0),
    SOLDIER("soldier", "Soldier", 500, ReputationRoute.NONE, 1),
    KNIGHT("knight", "Knight", 1500, ReputationRoute.ROYAL, 2),
    LORD("lord", "Lord", 5000, ReputationRoute.ROYAL, 3),
    KING("king", "King", 0, ReputationRoute.ROYAL, 4),
    HEDGE_KNIGHT("hedge_knight", "Hedge Knight", 1500, ReputationRoute.MERCENARY, 2),
    WARLORD("warlord", "Warlord", 5000, ReputationRoute.MERCENARY, 3),
    MAGISTER("magister", "Magister", 0, ReputationRoute.MERCENARY, 4),
    PRIEST("priest", "Priest", 1500, ReputationRoute.RELIGIOUS, 2),
    BISHOP("bishop", "Bishop", 5000, ReputationRoute.RELIGIOUS, 3),
    PROPHET("prophet", "Prophet", 0, ReputationRoute.RELIGIOUS, 4),
    SELLSWORD("sellsword", "Sellsword", 1500, ReputationRoute.GOLDEN_COMPANY, 2),
    CAPTAIN("captain", "Captain", 5000, ReputationRoute.GOLDEN_COMPANY, 3),
    CAPTAIN_GENERAL("captain_general", "Captain-General", 0, ReputationRoute.GOLDEN_COMPANY, 4),
    SWORN_BROTHER("sworn_brother", "Sworn Brother", 1500, ReputationRoute.NIGHTS_WATCH, 2),
    FIRST_RANGER("first_ranger", "First Ranger", 5000, ReputationRoute.NIGHTS_WATCH, 3),
    LORD_COMMANDER("lord_commander", "Lord Commander", 0, ReputationRoute.NIGHTS_WATCH, 4),
    RAIDER("raider", "Raider", 1500, ReputationRoute.WILDLING, 2),
    CHIEFTAIN("chieftain", "Chieftain", 5000, ReputationRoute.WILDLING, 3),
    KING_BEYOND_THE_WALL("king_beyond_the_wall", "King-Beyond-the-Wall", 0, ReputationRoute.WILDLING, 4);

    /**
     * Kept in declaration order; byId and the backward scan in previousTitleOnSameTrack return the
     * first match in this order.
     */
    public static final List<ReputationTitle> ALL = List.of(values());

    private final String id;
    private final String fallbackDisplayName;
    private final int fallbackExperienceToNextTitle;
    private final ReputationRoute fallbackRoute;
    private final int fallbackTier;

    /**
     * Negative built-in experience and tier values are clamped to zero.
     */
    ReputationTitle(String id, String fallbackDisplayName, int fallbackExperienceToNextTitle, ReputationRoute fallbackRoute, int fallbackTier) {
        this.id = id;
        this.fallbackDisplayName = fallbackDisplayName;
        this.fallbackExperienceToNextTitle = Math.max(0, fallbackExperienceToNextTitle);
        this.fallbackRoute = fallbackRoute;
        this.fallbackTier = Math.max(0, fallbackTier);
    }

    public String getId() {
        return id;
    }

    /**
     * Each getter queries the registry twice when a definition exists. Any IllegalStateException,
     * including one from a failed first load, selects the built-in value.
     */
    public String getDisplayName() {
        return definitionOrNull() == null ? fallbackDisplayName : definition().displayName();
    }

    public int getExperienceToNextTitle() {
        return definitionOrNull() == null ? fallbackExperienceToNextTitle : definition().experienceToNextTitle();
    }

    public ReputationRoute getRoute() {
        return definitionOrNull() == null ? fallbackRoute : definition().route();
    }

    public int getTier() {
        return definitionOrNull() == null ? fallbackTier : definition().tier();
    }

    /**
     * Compares tiers only, so a tier-3 title on one route counts as at least a tier-2 title on
     * another; a null argument always gives false.
     */
    public boolean isAtLeast(ReputationTitle other) {
        return other != null && getTier() >= other.getTier();
    }

    public boolean isTier(int tier) {
        return getTier() == tier;
    }

    public boolean isRouteTierAtLeast(ReputationRoute route, int tier) {
        return route != null && this.getRoute() == route && this.getTier() >= tier;
    }

    /**
     * Returns false when no definition is loaded, because the built-in values carry no invasion
     * modes.
     */
    public boolean canPerformInvasion(CastleInvasionMode mode) {
        ReputationTitleDefinition definition = definitionOrNull();
        return definition != null && definition.canPerformInvasion(mode);
    }

    /**
     * Unlike the getters, this has no fallback: if the definitions cannot load, the registry's
     * exception propagates.
     */
    public boolean isMaxRank() {
        return ReputationRulesRegistry.nextTitle(this) == null;
    }

    public List<ProgressionOption> getNextTitleOptions() {
        List<ProgressionOption> options = new ArrayList<>();

        ReputationTitle nextTitle = ReputationRulesRegistry.nextTitle(this);
        if (nextTitle != null) {
            options.add(new ProgressionOption(nextTitle, null));
        }

        return List.copyOf(options);
    }

    /**
     * Sums the experience steps of all earlier titles on the track by recursion. With the built-in
     * values, SOLDIER is 0 + 100 = 100, and KNIGHT, whose predecessor is SOLDIER, is 100 + 500 =
     * 600.
     */
    public int totalExperienceRequired() {
        if (this == PEASANT) {
            return 0;
        }

        ReputationTitle previous = previousTitleOnSameTrack();
        if (previous == null) {
            return 0;
        }

        return previous.totalExperienceRequired() + previous.getExperienceToNextTitle();
    }

    @Nullable
    public ProgressionOption getAdvancableOption(ReputationProfile profile) {
        List<ProgressionOption> options = getNextTitleOptions();
        if (options.isEmpty()) {
            return null;
        }

        // Experience is cumulative: with the built-in values, a SOLDIER needs 100 + 500 = 600 to
        // advance.
        if (profile.getExperience() < totalExperienceRequired() + getExperienceToNextTitle()) {
            return null;
        }

        // Options without a prerequisite always qualify, and the first qualifying option in list
        // order wins.
        for (ProgressionOption option : options) {
            if (option.prerequisite() != null && !option.prerequisite().meetsPrerequisite(profile)) {
                continue;
            }
            return option;
        }

        return null;
    }

    /**
     * Tier-2 titles on any route other than NONE link back to SOLDIER without consulting the
     * registry's links. Other titles are found by scanning for the title whose nextTitle is this
     * one, and null ends the chain.
     */
    @Nullable
    private ReputationTitle previousTitleOnSameTrack() {
        if (this == SOLDIER) {
            return PEASANT;
        }
        if (getTier() == 2 && getRoute() != ReputationRoute.NONE) {
            return SOLDIER;
        }

        for (ReputationTitle title : ALL) {
            if (ReputationRulesRegistry.nextTitle(title) == this) {
                return title;
            }
        }

        return null;
    }

    private ReputationTitleDefinition definition() {
        return ReputationRulesRegistry.titleDefinition(this);
    }

    @Nullable
    private ReputationTitleDefinition definitionOrNull() {
        try {
            return ReputationRulesRegistry.titleDefinition(this);
        } catch (IllegalStateException ignored) {
            return null;
        }
    }

    /**
     * Unknown ids, including null, resolve to PEASANT rather than failing.
     */
    public static ReputationTitle byId(String id) {
        for (ReputationTitle title : ALL) {
            if (title.id.equals(id)) {
                return title;
            }
        }
        return PEASANT;
    }

    /**
     * A null prerequisite means the step needs only enough experience.
     */
    public record ProgressionOption(
            ReputationTitle nextTitle,
            @Nullable ReputationPrerequisite prerequisite
    ) {
    }
}
