/*
 * Lists three growth stages, each with a scale factor, a rideable flag and alias names, and turns
 * free text into a stage. byId matches trimmed, lower-cased input against each constant's id and
 * aliases in declaration order, and falls back to ADOLESCENT otherwise.
 */
package trep.got.entity;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public enum DragonAge {
    /**
     * Only BABY is not rideable, and the scales of 0.25, 1.0 and 2.0 make an adult eight times a
     * baby's scale.
     */
    BABY("baby", 0.25F, false, "young", "hatchling"),
    ADOLESCENT("adolescent", 1.0F, true, "teen", "juvenile", "normal", "default"),
    ADULT("adult", 2.0F, true, "grown");

    public static final DragonAge DEFAULT = ADOLESCENT;

    private final String id;
    private final float scale;
    private final boolean rideable;
    private final List<String> aliases;

    DragonAge(final String id, final float scale, final boolean rideable, final String... aliases) {
        this.id = id;
        this.scale = scale;
        this.rideable = rideable;
        this.aliases = List.of(aliases);
    }

    public String id() {
        return this.id;
    }

    public float scale() {
        return this.scale;
    }

    public boolean rideable() {
        return this.rideable;
    }

    /**
     * For example, " Hatchling " becomes "hatchling" and matches BABY, and "Default" gives
     * ADOLESCENT. Null, blank and unknown text such as "elder" also give ADOLESCENT.
     */
    public static DragonAge byId(@Nullable final String id) {
        if (id == null || id.isBlank()) {
            return DEFAULT;
        }

        final String normalised = id.trim().toLowerCase(Locale.ROOT);
        for (final DragonAge age : values()) {
            if (age.id.equals(normalised) || age.aliases.contains(normalised)) {
                return age;
            }
        }

        return DEFAULT;
    }
}
