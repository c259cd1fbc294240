/*
 * Holds the client's copy of the player's character selection, skills and reputation in static
 * fields, overwritten wholesale by apply when a state payload arrives and in part by
 * applySkillPointGain. Getters hand out copies or freshly built objects, so callers reading the
 * state cannot change it through them. apply, enforceScreen and setSpawnSearchInProgress share the
 * requiresSelection and spawnSearchInProgress flags to pick the screen: the selection screen while
 * a choice is required, a waiting screen while a spawn search runs, and neither otherwise. clear
 * returns every field to its starting defaults.
 */
package trep.got.client.character;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_434;

import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.client.screen.CharacterSelectionScreen;
import trep.got.kingdom.ReputationProfile;
import trep.got.kingdom.ReputationRoute;
import trep.got.kingdom.ReputationTitle;
import trep.got.network.CharacterSelectionStatePayload;
import trep.got.network.SkillPointGainPayload;
import trep.got.skill.SkillAttributeType;

@Environment(EnvType.CLIENT)
public final class CharacterSelectionClientState {
    private static String selectedReligionId = "";
    private static String selectedKingdomId = "";
    private static String selectedOptionId = "";
    private static String originalSelectedKingdomId = "";
    private static String originalSelectedOptionId = "";
    private static String selectedGeneticTraitId = "";
    private static String[] selectedPersonalityTraitIds = new String[0];
    private static PlayerSkinBuilderProfile skinBuilderProfile = PlayerSkinBuilderProfile.DEFAULT;
    private static boolean requiresSelection;
    private static boolean spawnSearchInProgress;
    /**
     * Base points per skill; the three maps below use the same keys, and clearSkillState and apply
     * fill all four for every type in SkillAttributeType.ALL.
     */
    private static final EnumMap<SkillAttributeType, Integer> skillPoints = new EnumMap<>(SkillAttributeType.class);
    private static final EnumMap<SkillAttributeType, Integer> skillMaxPoints = new EnumMap<>(SkillAttributeType.class);
    /**
     * Clothing bonuses that getEffectiveSkillPoints adds on top of the base points.
     */
    private static final EnumMap<SkillAttributeType, Integer> shirtSkillBonuses = new EnumMap<>(SkillAttributeType.class);
    private static final EnumMap<SkillAttributeType, Integer> pantsSkillBonuses = new EnumMap<>(SkillAttributeType.class);
    private static int reputationExperience;
    /**
     * Default title id, restored by clear.
     */
    private static String reputationTitleId = "peasant";
    private static ReputationRoute reputationRoute = ReputationRoute.NONE;
    private static boolean knighthoodCeremonyCompleted;
    private static boolean sellswordContractCompleted;
    private static boolean baptised;

    static {
        // Fills the skill maps before any getter runs, so a listed type reads as 0 points with a
        // cap of 100 without relying on getOrDefault.
        clearSkillState();
    }

    private CharacterSelectionClientState() {
    }

    /**
     * Resets every field, including both screen flags, but opens or closes no screen; the skill
     * maps are refilled with defaults rather than emptied.
     */
    public static void clear() {
        selectedReligionId = "";
        selectedKingdomId = "";
        selectedOptionId = "";
        originalSelectedKingdomId = "";
        originalSelectedOptionId = "";
        selectedGeneticTraitId = "";
        selectedPersonalityTraitIds = new String[0];
        skinBuilderProfile = PlayerSkinBuilderProfile.DEFAULT;
        requiresSelection = false;
        spawnSearchInProgress = false;
        reputationExperience = 0;
        reputationTitleId = "peasant";
        reputationRoute = ReputationRoute.NONE;
        knighthoodCeremonyCompleted = false;
        sellswordContractCompleted = false;
        baptised = false;
        clearSkillState();
    }

    public static String getSelectedReligionId() {
        return selectedReligionId;
    }

    public static String getSelectedKingdomId() {
        return selectedKingdomId;
    }

    public static String getSelectedOptionId() {
        return selectedOptionId;
    }

    public static String getOriginalSelectedKingdomId() {
        return originalSelectedKingdomId;
    }

    public static String getOriginalSelectedOptionId() {
        return originalSelectedOptionId;
    }

    public static int getSkillPoints(SkillAttributeType type) {
        return skillPoints.getOrDefault(type, 0);
    }

    /**
     * Sums base points and both clothing bonuses, e.g. 10 base with +2 from the shirt and +1 from
     * the pants gives 13.
     */
    public static int getEffectiveSkillPoints(SkillAttributeType type) {
        return getSkillPoints(type) + getShirtSkillBonus(type) + getPantsSkillBonus(type);
    }

    public static int getShirtSkillBonus(SkillAttributeType type) {
        return shirtSkillBonuses.getOrDefault(type, 0);
    }

    public static int getPantsSkillBonus(SkillAttributeType type) {
        return pantsSkillBonuses.getOrDefault(type, 0);
    }

    public static String getSelectedGeneticTraitId() {
        return selectedGeneticTraitId;
    }

    /**
     * Returns a copy so callers cannot alter the stored array.
     */
    public static String[] getSelectedPersonalityTraitIds() {
        return Arrays.copyOf(selectedPersonalityTraitIds, selectedPersonalityTraitIds.length);
    }

    public static PlayerSkinBuilderProfile getSkinBuilderProfile() {
        return skinBuilderProfile;
    }

    public static void setSkinBuilderProfile(PlayerSkinBuilderProfile profile) {
        // A null profile falls back to DEFAULT.
        skinBuilderProfile = profile == null ? PlayerSkinBuilderProfile.DEFAULT : profile;
    }

    public static Map<SkillAttributeType, Integer> getSkillPoints() {
        // Immutable snapshot; later updates to the map do not show in it.
        return Map.copyOf(skillPoints);
    }

    public static int getSkillMaxPoints(SkillAttributeType type) {
        // 100 is used when a type has no entry, matching the cap that clearSkillState stores.
        return skillMaxPoints.getOrDefault(type, 100);
    }

    public static ReputationProfile getReputationProfile() {
        // Builds a new profile on each call from the mirrored fields, so edits made to it are not
        // stored here.
        ReputationProfile profile = new ReputationProfile();
        profile.setExactTitle(ReputationTitle.byId(reputationTitleId));
        profile.setCurrentRoute(reputationRoute);
        profile.setExperience(reputationExperience);
        profile.setKnighthoodCeremonyCompleted(knighthoodCeremonyCompleted);
        profile.setSellswordContractCompleted(sellswordContractCompleted);
        profile.setBaptised(baptised);
        return profile;
    }

    public static ReputationTitle getReputationTitle() {
        return ReputationTitle.byId(reputationTitleId);
    }

    public static boolean requiresSelection() {
        return requiresSelection;
    }

    /**
     * Stores one skill's new total, then posts a chat line. The total is stored even when no
     * player or HUD exists; an unknown skill id changes nothing and posts nothing.
     */
    public static void applySkillPointGain(SkillPointGainPayload payload, class_310 client) {
        SkillAttributeType type = SkillAttributeType.byId(payload.skillId());
        if (type != null) {
            skillPoints.put(type, payload.totalPoints());
        }
        if (client.field_1724 == null || client.field_1705 == null || type == null) {
            return;
        }
        // Picks singular or plural: 1 gives "skill point", 3 gives "skill points".
        String pointLabel = payload.gainedPoints() == 1 ? "skill point" : "skill points";
        // Runs on the client thread via execute; the line names the player, the amount gained and
        // the skill's display name.
        client.execute(() -> client.field_1705.method_1743().method_1812(
                class_2561.method_43470(payload.playerName() + " earned " + payload.gainedPoints()
                        + " " + pointLabel + " in " + type.getDisplayName()).method_27692(class_124.field_1068)));
    }

    /**
     * The flag is stored before the waiting screen opens because that screen's close condition
     * reads this static field.
     */
    public static void setSpawnSearchInProgress(boolean spawnSearchInProgress, class_310 client) {
        CharacterSelectionClientState.spawnSearchInProgress = spawnSearchInProgress;
        if (spawnSearchInProgress) {
            // The condition turns true once the flag is cleared, which lets the waiting screen
            // finish.
            client.method_1507(new class_434(() -> !CharacterSelectionClientState.spawnSearchInProgress,
                    class_434.class_9678.field_51489));
            return;
        }
        // Closes the current screen only if it is the waiting screen type, so any other open
        // screen is left alone.
        if (client.field_1755 instanceof class_434) {
            client.method_1507(null);
        }
    }

    /**
     * Overwrites all mirrored state from the payload, then settles the screen: a required
     * selection opens the selection screen, a running spawn search leaves the current screen in
     * place, and otherwise an open selection screen is closed.
     */
    public static void apply(CharacterSelectionStatePayload payload, class_310 client) {
        selectedReligionId = payload.selectedReligionId();
        selectedKingdomId = payload.selectedKingdomId();
        selectedOptionId = payload.selectedOptionId();
        originalSelectedKingdomId = payload.originalSelectedKingdomId();
        originalSelectedOptionId = payload.originalSelectedOptionId();
        selectedGeneticTraitId = payload.selectedGeneticTraitId();
        // Copies the array so later changes to the payload's array do not reach the stored one.
        selectedPersonalityTraitIds = Arrays.copyOf(
                payload.selectedPersonalityTraitIds(),
                payload.selectedPersonalityTraitIds().length);
        skinBuilderProfile = payload.skinBuilderProfile();
        requiresSelection = payload.requiresSelection();
        // Every listed type is overwritten, so no value from an earlier payload or from clear
        // survives.
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            skillPoints.put(type, payload.getSkillPoints(type));
            skillMaxPoints.put(type, payload.getSkillMaxPoints(type));
            shirtSkillBonuses.put(type, payload.getShirtSkillBonus(type));
            pantsSkillBonuses.put(type, payload.getPantsSkillBonus(type));
        }
        reputationExperience = payload.reputationExperience();
        reputationTitleId = payload.reputationTitleId();
        reputationRoute = payload.reputationRoute();
        knighthoodCeremonyCompleted = payload.knighthoodCeremonyCompleted();
        sellswordContractCompleted = payload.sellswordContractCompleted();
        baptised = payload.baptised();
        // This check comes before the spawn search check, so the selection screen opens even while
        // a search runs.
        if (requiresSelection) {
            if (!(client.field_1755 instanceof CharacterSelectionScreen)) {
                client.method_1507(new CharacterSelectionScreen());
            }
            return;
        }
        if (spawnSearchInProgress) {
            return;
        }
        if (client.field_1755 instanceof CharacterSelectionScreen) {
            client.method_1507(null);
        }
    }

    /**
     * Reopens the selection screen if something replaced it while a choice is still required; it
     * does nothing without a player or while a spawn search runs, so the waiting screen is not
     * pushed aside.
     */
    public static void enforceScreen(class_310 client) {
        if (!requiresSelection || client.field_1724 == null || spawnSearchInProgress) {
            return;
        }
        if (!(client.field_1755 instanceof CharacterSelectionScreen)) {
            client.method_1507(new CharacterSelectionScreen());
        }
    }

    /**
     * Sets each listed type to 0 points, 0 bonuses and a cap of 100.
     */
    private static void clearSkillState() {
        for (SkillAttributeType type : SkillAttributeType.ALL) {
            skillPoints.put(type, 0);
            skillMaxPoints.put(type, 100);
            shirtSkillBonuses.put(type, 0);
            pantsSkillBonuses.put(type, 0);
        }
    }
}
