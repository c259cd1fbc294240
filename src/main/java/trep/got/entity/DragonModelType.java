/*
 * Maps each dragon model variant to an origin and a .bbmodel resource path, and turns names into
 * variants. byId trims and lower-cases its input and returns the first constant whose id or alias
 * matches, or NORMAL if none does. spawnTypes lists the variants that belong to one origin.
 */
package trep.got.entity;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import trep.got.entity.dragon.DragonOrigin;

public enum DragonModelType {
    NORMAL("normal", DragonOrigin.WESTEROSI, "/assets/agob/models/entity/dragon_red.bbmodel", "default", "_default", "dragon_template_default"),
    SPIKY("spiky", DragonOrigin.WESTEROSI, "/assets/agob/models/entity/dragon_spiky.bbmodel", "spikes", "_spikes", "dragon_template_spikes"),
    LONGNECK("longneck", DragonOrigin.WESTEROSI, "/assets/agob/models/entity/dragon_longneck.bbmodel", "_longneck", "long_neck", "dragon_template_longneck"),
    VALYRIAN("valyrian", DragonOrigin.VALYRIAN, "/assets/agob/models/entity/dragon_template_valyria.bbmodel", "dragon_template_valyria");

    public static final DragonModelType DEFAULT = NORMAL;

    private final String id;
    private final DragonOrigin origin;
    private final String resourcePath;
    private final List<String> aliases;

    DragonModelType(final String id, final DragonOrigin origin, final String resourcePath, final String... aliases) {
        this.id = id;
        this.origin = origin;
        this.resourcePath = resourcePath;
        this.aliases = List.of(aliases);
    }

    public String id() {
        return this.id;
    }

    public DragonOrigin origin() {
        return this.origin;
    }

    public String resourcePath() {
        return this.resourcePath;
    }

    /**
     * A null origin is treated as DragonOrigin.DEFAULT. The list is unmodifiable and keeps
     * declaration order: WESTEROSI gives NORMAL, SPIKY and LONGNECK, and VALYRIAN gives only
     * VALYRIAN. An origin that no constant uses gives an empty list.
     */
    public static List<DragonModelType> spawnTypes(final DragonOrigin origin) {
        final DragonOrigin resolvedOrigin = origin == null ? DragonOrigin.DEFAULT : origin;
        return List.of(values()).stream()
                .filter(type -> type.origin == resolvedOrigin)
                .toList();
    }

    /**
     * For example, "_Spikes" becomes "_spikes", which is an alias of SPIKY, and "long_neck" gives
     * LONGNECK. Null, blank or unknown text gives NORMAL.
     */
    public static DragonModelType byId(@Nullable final String id) {
        if (id == null || id.isBlank()) {
            return DEFAULT;
        }

        final String normalised = id.trim().toLowerCase(Locale.ROOT);
        for (final DragonModelType type : values()) {
            if (type.id.equals(normalised) || type.aliases.contains(normalised)) {
                return type;
            }
        }

        return DEFAULT;
    }
}
