/*
 * Gives client code the religion selection options by returning GotReligionOptions.getAll() as it
 * is, with no filtering or caching.
 */
package trep.got.client.religion;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import trep.got.registry.GotReligionOptions;
import trep.got.religion.ReligionSelectionOption;

@Environment(EnvType.CLIENT)
public final class ReligionOptionLoader {
    private ReligionOptionLoader() {
    }

    public static List<ReligionSelectionOption> load() {
        return GotReligionOptions.getAll();
    }
}
