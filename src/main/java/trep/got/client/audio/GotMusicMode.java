/*
 * Lists the music modes, each pairing the id stored in the settings file with a translation key
 * for its on-screen label.
 */
package trep.got.client.audio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public enum GotMusicMode {
    MIXED("mixed", "options.agob.music_mode.mixed"),
    AGOB("agob", "options.agob.music_mode.agob"),
    VANILLA("vanilla", "options.agob.music_mode.vanilla");

    private final String id;
    private final String translationKey;

    GotMusicMode(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public String getId() {
        return this.id;
    }

    public class_2561 getDisplayText() {
        return class_2561.method_43471(this.translationKey);
    }

    /**
     * Matching ignores case. An unknown or null id falls back to MIXED, so a bad stored value
     * still yields a usable mode.
     */
    public static GotMusicMode byId(String id) {
        for (GotMusicMode value : values()) {
            if (value.id.equalsIgnoreCase(id)) {
                return value;
            }
        }

        return MIXED;
    }
}
