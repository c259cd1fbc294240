/*
 * Collects registrations from addon mods into static lists and hands out read-only copies.
 * bootstrap asks the Fabric loader for every agob-addon entrypoint and passes each one the same
 * CONTEXT object. That object's methods validate their arguments and append them to the matching
 * list; religions are the exception and go straight to Religion.register. The accessors return
 * List.copyOf snapshots, so a caller sees only what had been registered when it asked and cannot
 * change the lists.
 */
package trep.got.api.internal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import trep.got.api.AgobAddonContext;
import trep.got.api.AgobAddonEntrypoint;
import trep.got.api.kingdom.KingdomCategory;
import trep.got.character.CharacterSelectionOption;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;
import trep.got.quest.QuestTemplate;
import trep.got.religion.ReligionSelectionOption;

public final class AgobAddonRegistry {
    private static final List<String> TROOP_RESOURCE_DIRECTORIES = new ArrayList<>();
    private static final List<String> QUEST_TEMPLATE_RESOURCES = new ArrayList<>();
    private static final List<QuestTemplate> QUEST_TEMPLATES = new ArrayList<>();
    private static final List<RegisteredKingdom> KINGDOMS = new ArrayList<>();
    private static final List<ReligionSelectionOption> RELIGION_OPTIONS = new ArrayList<>();
    private static final List<CharacterSelectionOption> CHARACTER_OPTIONS = new ArrayList<>();
    private static final List<class_2960> BLACKSMITH_KINGDOM_TABS = new ArrayList<>();

    /**
     * Set before the entrypoint loop runs, so a second call returns at once, even one made by an
     * addon from inside register, and a throwing entrypoint is not retried.
     */
    private static boolean bootstrapped;

    /**
     * Null or blank input throws immediately and the exception propagates out of bootstrap;
     * duplicates are kept, in call order.
     */
    private static final AgobAddonContext CONTEXT = new AgobAddonContext() {
        @Override
        public void registerTroopResourceDirectory(String resourceDirectory) {
            TROOP_RESOURCE_DIRECTORIES.add(requireNonBlank(resourceDirectory, "Troop resource directory"));
        }

        @Override
        public void registerQuestTemplateResource(String resourcePath) {
            QUEST_TEMPLATE_RESOURCES.add(requireNonBlank(resourcePath, "Quest template resource path"));
        }

        @Override
        public void registerQuestTemplate(QuestTemplate template) {
            QUEST_TEMPLATES.add(Objects.requireNonNull(template, "template"));
        }

        @Override
        public void registerKingdom(Kingdom kingdom, Set<KingdomCategory> categories) {
            // A null category set becomes empty; Set.copyOf makes an immutable copy, throws on
            // null elements and has unspecified iteration order, so the LinkedHashSet order is not
            // kept.
            KINGDOMS.add(new RegisteredKingdom(
                    Objects.requireNonNull(kingdom, "kingdom"),
                    categories == null ? Set.of() : Set.copyOf(new LinkedHashSet<>(categories))
            ));
        }

        @Override
        public Religion registerReligion(String id, String displayName) {
            return Religion.register(id, displayName);
        }

        @Override
        public void registerReligionOption(ReligionSelectionOption option) {
            RELIGION_OPTIONS.add(Objects.requireNonNull(option, "option"));
        }

        @Override
        public void registerCharacterOption(CharacterSelectionOption option) {
            CHARACTER_OPTIONS.add(Objects.requireNonNull(option, "option"));
        }

        @Override
        public void registerBlacksmithKingdomTab(class_2960 kingdomId) {
            BLACKSMITH_KINGDOM_TABS.add(Objects.requireNonNull(kingdomId, "kingdomId"));
        }
    };

    private AgobAddonRegistry() {
    }

    public static void bootstrap() {
        if (bootstrapped) {
            return;
        }

        bootstrapped = true;
        // Entrypoints run in the order the loader returns them.
        for (AgobAddonEntrypoint entrypoint : FabricLoader.getInstance().getEntrypoints("agob-addon", AgobAddonEntrypoint.class)) {
            entrypoint.register(CONTEXT);
        }
    }

    /**
     * Each accessor copies the list, so registrations made after the call are not reflected in the
     * result.
     */
    public static List<String> troopResourceDirectories() {
        return List.copyOf(TROOP_RESOURCE_DIRECTORIES);
    }

    public static List<String> questTemplateResources() {
        return List.copyOf(QUEST_TEMPLATE_RESOURCES);
    }

    public static List<QuestTemplate> questTemplates() {
        return List.copyOf(QUEST_TEMPLATES);
    }

    public static List<RegisteredKingdom> kingdoms() {
        return List.copyOf(KINGDOMS);
    }

    public static List<ReligionSelectionOption> religionOptions() {
        return List.copyOf(RELIGION_OPTIONS);
    }

    public static List<CharacterSelectionOption> characterOptions() {
        return List.copyOf(CHARACTER_OPTIONS);
    }

    public static List<class_2960> blacksmithKingdomTabs() {
        return List.copyOf(BLACKSMITH_KINGDOM_TABS);
    }

    /**
     * Rejects null, empty and whitespace-only strings; for example "  " throws with the given
     * label in the message.
     */
    private static String requireNonBlank(String value, String label) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(label + " cannot be blank");
        }

        return value;
    }

    public record RegisteredKingdom(Kingdom kingdom, Set<KingdomCategory> categories) {
    }
}
