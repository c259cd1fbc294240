/*
 * Registration surface handed to each addon entrypoint: addons add troop resource directories,
 * quest templates or template resources, kingdoms with categories, religions and selection
 * options, and blacksmith kingdom tabs.
 */
package trep.got.api;

import java.util.Set;

import net.minecraft.class_2960;

import trep.got.api.kingdom.KingdomCategory;
import trep.got.character.CharacterSelectionOption;
import trep.got.kingdom.Kingdom;
import trep.got.kingdom.Religion;
import trep.got.quest.QuestTemplate;
import trep.got.religion.ReligionSelectionOption;

public interface AgobAddonContext {
    void registerTroopResourceDirectory(String resourceDirectory);

    void registerQuestTemplateResource(String resourcePath);

    void registerQuestTemplate(QuestTemplate template);

    void registerKingdom(Kingdom kingdom, Set<KingdomCategory> categories);

    /**
     * Unlike the other methods, returns a Religion for the given id so the addon can refer to it.
     */
    Religion registerReligion(String id, String displayName);

    void registerReligionOption(ReligionSelectionOption option);

    void registerCharacterOption(CharacterSelectionOption option);

    void registerBlacksmithKingdomTab(class_2960 kingdomId);

    default class_2960 id(String namespace, String path) {
        return class_2960.method_60655(namespace, path);
    }
}
