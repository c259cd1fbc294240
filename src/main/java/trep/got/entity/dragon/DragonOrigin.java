/*
 * Lists the two places a dragon can come from, each tied to a default model type, with a
 * case-insensitive lookup by id and a random pick for spawning. Blank or unknown ids resolve to
 * DEFAULT, which is WESTEROSI.
 */
package trep.got.entity.dragon;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

import trep.got.entity.DragonModelType;

public enum DragonOrigin {
    WESTEROSI("westerosi"),
    VALYRIAN("valyrian");

    public static final DragonOrigin DEFAULT = WESTEROSI;
    /**
     * Built from values(), so every constant is a candidate when random picks an index over its
     * size.
     */
    private static final List<DragonOrigin> SPAWN_ORIGINS = List.of(values());
    private final String id;

    DragonOrigin(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    public DragonModelType defaultModelType() {
        return switch (this) {
            case WESTEROSI -> DragonModelType.NORMAL;
            case VALYRIAN -> DragonModelType.VALYRIAN;
        };
    }

    public static DragonOrigin random(class_5819 random) {
        return SPAWN_ORIGINS.get(random.method_43048(SPAWN_ORIGINS.size()));
    }

    public static DragonOrigin byId(@Nullable String id) {
        if (id == null || id.isBlank()) return DEFAULT;
        // Trimming and lowercasing make " Valyrian " match VALYRIAN; anything unmatched falls back
        // to DEFAULT rather than null.
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (DragonOrigin origin : values()) {
            if (!origin.id.equals(normalized)) continue;
            return origin;
        }
        return DEFAULT;
    }
}
