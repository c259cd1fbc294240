/*
 * Holds the ordered list of character menu sections, seeded at class load with the kingdom,
 * religion and skills sections in that order; register appends to the end.
 */
package trep.got.client.gui.character;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CharacterMenuSectionRegistry {
    private static final List<CharacterMenuSection> SECTIONS = new ArrayList<>();

    static {
        register(new KingdomCharacterMenuSection());
        register(new ReligionCharacterMenuSection());
        register(new SkillsCharacterMenuSection());
    }

    private CharacterMenuSectionRegistry() {
    }

    public static void register(CharacterMenuSection section) {
        SECTIONS.add(section);
    }

    public static List<CharacterMenuSection> getSections() {
        // Returns an immutable copy, so callers cannot alter the registry through it; List.copyOf
        // throws NullPointerException if a null section was registered.
        return List.copyOf(SECTIONS);
    }
}
