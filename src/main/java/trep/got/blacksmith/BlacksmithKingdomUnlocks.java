/*
 * Decides which blacksmith kingdom tabs exist and which ones a player may use or unlock. The tab
 * lists combine fixed Westeros, Essos and material id lists with tabs contributed through
 * AgobAddonRegistry. A player's unlocked set always includes the material tabs, their own kingdom
 * when one is set, and whatever their skill profile records. Unlocking another kingdom needs a
 * recorded talk with that blacksmith and enough intelligence points, and the required points grow
 * by INTELLIGENCE_INCREMENT for each kingdom already unlocked. A player that is not a
 * PlayerSkillHolder or PlayerCharacterHolder is treated as having nothing recorded.
 */
package trep.got.blacksmith;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

import trep.got.api.internal.AgobAddonRegistry;
import trep.got.character.PlayerCharacterHolder;
import trep.got.character.PlayerCharacterProfile;
import trep.got.kingdom.Kingdom;
import trep.got.registry.GotKingdoms;
import trep.got.skill.PlayerSkillHolder;
import trep.got.skill.PlayerSkillProfile;
import trep.got.skill.SkillAttributeType;

public final class BlacksmithKingdomUnlocks {
    /**
     * Step size for the intelligence cost of each further unlock; nextIntelligenceRequirement
     * multiplies it.
     */
    public static final int INTELLIGENCE_INCREMENT = 5;
    private static final List<class_2960> WESTEROS_KINGDOM_TABS = List.of(
            class_2960.method_60655("agob", "the_north"),
            class_2960.method_60655("agob", "the_vale"),
            class_2960.method_60655("agob", "the_riverlands"),
            class_2960.method_60655("agob", "the_westerlands"),
            class_2960.method_60655("agob", "iron_islands"),
            class_2960.method_60655("agob", "the_reach"),
            class_2960.method_60655("agob", "the_stormlands"),
            class_2960.method_60655("agob", "the_crownlands"),
            class_2960.method_60655("agob", "dorne")
    );
    private static final List<class_2960> ESSOS_KINGDOM_TABS = List.of(
            class_2960.method_60655("agob", "targaryen"),
            class_2960.method_60655("agob", "braavos"),
            class_2960.method_60655("agob", "pentos"),
            class_2960.method_60655("agob", "volantis"),
            class_2960.method_60655("agob", "tyrosh"),
            class_2960.method_60655("agob", "myr"),
            class_2960.method_60655("agob", "blackfyre"),
            class_2960.method_60655("agob", "golden_company"),
            class_2960.method_60655("agob", "meereen"),
            class_2960.method_60655("agob", "yunkai"),
            class_2960.method_60655("agob", "astapor"),
            class_2960.method_60655("agob", "qarth")
    );
    /**
     * Material tabs always count as unlocked. They are never counted toward unlocks and can never
     * be unlocked.
     */
    private static final List<class_2960> MATERIAL_TABS = List.of(
            class_2960.method_60655("agob", "copper"),
            class_2960.method_60655("agob", "iron"),
            class_2960.method_60655("agob", "steel")
    );

    private BlacksmithKingdomUnlocks() {
    }

    public static boolean isMaterialTab(class_2960 kingdomId) {
        return MATERIAL_TABS.contains(kingdomId);
    }

    public static List<class_2960> westerosTabs() {
        return WESTEROS_KINGDOM_TABS;
    }

    public static List<class_2960> essosTabs() {
        return ESSOS_KINGDOM_TABS;
    }

    public static List<class_2960> addonTabs() {
        // Keeps the order of AgobAddonRegistry. It drops null ids, ids whose method_12836() is
        // "agob", material ids, and ids for which GotKingdoms.get returns null.
        List<class_2960> tabs = new ArrayList<>();
        for (class_2960 kingdomId : AgobAddonRegistry.blacksmithKingdomTabs()) {
            if (kingdomId == null
                    || kingdomId.method_12836().equals("agob")
                    || isMaterialTab(kingdomId)) {
                continue;
            }

            Kingdom kingdom = GotKingdoms.get(kingdomId);
            if (kingdom != null) {
                tabs.add(kingdomId);
            }
        }
        return List.copyOf(tabs);
    }

    public static boolean hasAddonTabs() {
        return !addonTabs().isEmpty();
    }

    public static List<class_2960> kingdomTabs() {
        // The resulting tab order is Westeros, Essos, addon, then material. addonTabs is evaluated
        // twice, once for the initial capacity and once for the contents. The capacity is only a
        // sizing hint, so a different second result still fills the list correctly.
        List<class_2960> tabs = new ArrayList<>(WESTEROS_KINGDOM_TABS.size() + ESSOS_KINGDOM_TABS.size() + MATERIAL_TABS.size() + addonTabs().size());
        tabs.addAll(WESTEROS_KINGDOM_TABS);
        tabs.addAll(ESSOS_KINGDOM_TABS);
        tabs.addAll(addonTabs());
        tabs.addAll(MATERIAL_TABS);
        return List.copyOf(tabs);
    }

    public static List<class_2960> unlockableKingdomTabs() {
        return kingdomTabs().stream()
                .filter(kingdomId -> !isMaterialTab(kingdomId))
                .toList();
    }

    public static Set<String> unlockedKingdomIds(class_3222 player) {
        // The LinkedHashSet drops duplicates, so an own kingdom that the profile also stores
        // appears once. The final Set.copyOf does not keep insertion order for callers.
        LinkedHashSet<String> unlocked = new LinkedHashSet<>(materialTabIds());
        class_2960 ownKingdomId = getOwnKingdomId(player);
        if (ownKingdomId != null) {
            unlocked.add(ownKingdomId.toString());
        }

        if (player instanceof PlayerSkillHolder skillHolder) {
            unlocked.addAll(skillHolder.got$getSkillProfile().getUnlockedBlacksmithKingdomIds());
        }

        return Set.copyOf(unlocked);
    }

    public static Set<String> talkedKingdomIds(class_3222 player) {
        if (!(player instanceof PlayerSkillHolder skillHolder)) {
            return Set.of();
        }

        return skillHolder.got$getSkillProfile().getTalkedBlacksmithKingdomIds();
    }

    public static boolean isUnlocked(class_3222 player, class_2960 kingdomId) {
        // Uses the same precedence as unlockedKingdomIds, but for one id: material tabs first,
        // then the own kingdom, then the skill profile. kingdomId must not be null.
        if (isMaterialTab(kingdomId)) {
            return true;
        }

        class_2960 ownKingdomId = getOwnKingdomId(player);
        if (kingdomId.equals(ownKingdomId)) {
            return true;
        }

        return player instanceof PlayerSkillHolder skillHolder && skillHolder.got$getSkillProfile().hasUnlockedBlacksmithKingdom(kingdomId);
    }

    public static boolean hasTalkedToBlacksmith(class_3222 player, class_2960 kingdomId) {
        return player instanceof PlayerSkillHolder skillHolder && skillHolder.got$getSkillProfile().hasTalkedToBlacksmithKingdom(kingdomId);
    }

    public static int unlockedKingdomCount(class_3222 player) {
        if (!(player instanceof PlayerSkillHolder skillHolder)) {
            return 0;
        }

        PlayerSkillProfile profile = skillHolder.got$getSkillProfile();
        // Counts only stored ids for which method_12829 returns non-null and that are not material
        // tabs. The own kingdom counts only if the profile itself stores it.
        int count = 0;
        for (String kingdomId : profile.getUnlockedBlacksmithKingdomIds()) {
            class_2960 parsed = class_2960.method_12829(kingdomId);
            if (parsed != null && !isMaterialTab(parsed)) {
                count++;
            }
        }
        return count;
    }

    public static int nextIntelligenceRequirement(class_3222 player) {
        // With no kingdoms unlocked, the next unlock needs (0 + 1) * 5 = 5 points; after two
        // unlocks it needs (2 + 1) * 5 = 15.
        return (unlockedKingdomCount(player) + 1) * INTELLIGENCE_INCREMENT;
    }

    public static boolean canUnlock(class_3222 player, class_2960 kingdomId) {
        return isUnlockEligible(player, kingdomId, nextIntelligenceRequirement(player));
    }

    public static boolean isUnlockEligible(class_3222 player, class_2960 kingdomId, int intelligenceRequirement) {
        // A null id returns false here instead of reaching isUnlocked. Ids that are material or
        // already unlocked are rejected before the talk and intelligence checks. canUnlock passes
        // the requirement for the player's next unlock, but other callers may pass their own.
        if (kingdomId == null || isMaterialTab(kingdomId) || isUnlocked(player, kingdomId)) {
            return false;
        }

        if (!hasTalkedToBlacksmith(player, kingdomId)) {
            return false;
        }

        return getIntelligencePoints(player) >= intelligenceRequirement;
    }

    public static int getIntelligencePoints(class_3222 player) {
        if (player instanceof PlayerSkillHolder skillHolder) {
            return skillHolder.got$getSkillProfile().get(SkillAttributeType.INTELLIGENCE).getPoints();
        }
        return 0;
    }

    @Nullable
    public static class_2960 getOwnKingdomId(class_3222 player) {
        if (!(player instanceof PlayerCharacterHolder characterHolder)) {
            return null;
        }

        PlayerCharacterProfile profile = characterHolder.got$getCharacterProfile();
        // The original selected kingdom takes precedence. The current selection is used only when
        // the original is blank, and if both are blank the result is null. A non-blank string is
        // returned as method_12829 parses it.
        String kingdomId = profile.getOriginalSelectedKingdomId();
        if (kingdomId.isBlank()) {
            kingdomId = profile.getSelectedKingdomId();
        }
        if (kingdomId.isBlank()) {
            return null;
        }
        return class_2960.method_12829(kingdomId);
    }

    public static Set<String> materialTabIds() {
        // Returned as strings so the ids can be merged with the string ids stored in the skill
        // profile, as unlockedKingdomIds does.
        return MATERIAL_TABS.stream()
                .map(class_2960::toString)
                .collect(Collectors.toUnmodifiableSet());
    }
}
