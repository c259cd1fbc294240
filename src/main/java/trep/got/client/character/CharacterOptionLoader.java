/*
 * A thin client-side entry point for character options: load returns the primary list and
 * loadForKingdom returns one kingdom's list, both taken straight from GotCharacterOptions with no
 * filtering or caching here.
 */
package trep.got.client.character;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import trep.got.character.CharacterSelectionOption;
import trep.got.registry.GotCharacterOptions;

@Environment(EnvType.CLIENT)
public final class CharacterOptionLoader {
    private CharacterOptionLoader() {
    }

    public static List<CharacterSelectionOption> load() {
        return GotCharacterOptions.getPrimaryOptions();
    }

    public static List<CharacterSelectionOption> loadForKingdom(class_2960 kingdomId) {
        return GotCharacterOptions.getByKingdom(kingdomId);
    }
}
