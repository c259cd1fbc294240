package trep.got.entity.dragon;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The groups of a dragon model. Modular groups can be taken from another model of the same origin;
 * the body, which holds the rider and the seat, always comes from the base model.
 */
public enum DragonModelPartGroup {
    /**
     * These ids are the saved keys. Changing one makes byId return null, and saved selections for
     * that group are skipped. BODY, as the only non-modular group, gets no listed parts.
     */
    BODY("body", false),
    NECK("neck", true),
    WINGS("wings", true),
    LEGS("legs", true),
    TAIL("tail", true),
    TORSO("torso", true),
    STOMACH("stomach", true);

    private final String id;
    private final boolean modular;

    DragonModelPartGroup(String id, boolean modular) {
        this.id = id;
        this.modular = modular;
    }

    public String id() {
        return this.id;
    }

    public boolean isModular() {
        return this.modular;
    }

    /**
     * Trims and ignores case; null, blank or unknown ids give null, so callers skip the entry.
     */
    @Nullable
    public static DragonModelPartGroup byId(@Nullable String id) {
        if (id == null || id.isBlank()) return null;
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (DragonModelPartGroup group : values()) {
            if (group.id.equals(normalized)) return group;
        }
        return null;
    }
}
