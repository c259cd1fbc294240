package trep.got.entity.dragon;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import trep.got.entity.DragonModelType;

/**
 * Every part each modular group can take: one per dragon model type, saved under that model
 * type's id. Parts of all origins are listed, so a saved part keeps its origin when read back.
 */
public final class DragonModelPartRegistry {
    /**
     * Filled once in the static block. Each list is an immutable copy, and non-modular groups have
     * no entry.
     */
    private static final Map<DragonModelPartGroup, List<DragonModelPartDefinition>> PARTS = new EnumMap<>(DragonModelPartGroup.class);

    static {
        for (DragonModelPartGroup group : DragonModelPartGroup.values()) {
            if (!group.isModular()) continue;
            List<DragonModelPartDefinition> parts = new ArrayList<>();
            for (DragonModelType type : DragonModelType.values()) {
                // A part id is its model type's id, so every modular group offers one part per
                // model type.
                parts.add(new DragonModelPartDefinition(type.id(), group, type));
            }
            PARTS.put(group, List.copyOf(parts));
        }
    }

    private DragonModelPartRegistry() {
    }

    /**
     * The part taken from the origin's default model type; a null origin means DEFAULT.
     */
    public static DragonModelPartDefinition defaultPart(DragonModelPartGroup group, @Nullable DragonOrigin origin) {
        DragonModelType defaultType = (origin == null ? DragonOrigin.DEFAULT : origin).defaultModelType();
        for (DragonModelPartDefinition part : PARTS.getOrDefault(group, List.of())) {
            if (part.sourceModelType() == defaultType) return part;
        }
        // Non-modular groups have no listed parts; they always come from the default model.
        return new DragonModelPartDefinition(defaultType.id(), group, defaultType);
    }

    /**
     * Looks the id up among the group's parts, ignoring case and surrounding spaces. An unknown
     * id falls back to the origin's default part rather than failing.
     */
    public static DragonModelPartDefinition byId(DragonModelPartGroup group, @Nullable String id, @Nullable DragonOrigin origin) {
        if (id != null && !id.isBlank()) {
            String normalized = id.trim().toLowerCase(Locale.ROOT);
            for (DragonModelPartDefinition part : PARTS.getOrDefault(group, List.of())) {
                // The id is lower-cased before matching, so only lower-case model type ids can
                // ever match.
                if (part.id().equals(normalized)) return part;
            }
        }
        return defaultPart(group, origin);
    }
}
