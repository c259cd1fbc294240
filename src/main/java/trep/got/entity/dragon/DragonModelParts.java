/*
 * Holds a dragon's chosen model part for each DragonModelPartGroup and converts that choice to and
 * from a compound and a compact string. Every route that builds a new set (of, fromNbt, decode,
 * normalizeForOrigin) ends in of. of keeps only modular groups and returns the shared DEFAULT when
 * nothing is left, so any empty set is that one instance. part answers lookups and falls back to
 * the registry default whenever no part with the matching origin is stored.
 */
package trep.got.entity.dragon;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.class_2487;

import org.jetbrains.annotations.Nullable;

import trep.got.entity.DragonModelType;

public final class DragonModelParts {
    /**
     * An empty map, which isDefault and encode treat as no choices made; part then answers every
     * group from the registry defaults.
     */
    public static final DragonModelParts DEFAULT = new DragonModelParts(new EnumMap<>(DragonModelPartGroup.class));
    private final EnumMap<DragonModelPartGroup, DragonModelPartDefinition> parts;

    private DragonModelParts(EnumMap<DragonModelPartGroup, DragonModelPartDefinition> parts) {
        this.parts = parts;
    }

    /**
     * Copies into a fresh EnumMap, so later changes to the caller's map do not reach this object,
     * and drops non-modular groups along the way.
     */
    public static DragonModelParts of(Map<DragonModelPartGroup, DragonModelPartDefinition> parts) {
        EnumMap<DragonModelPartGroup, DragonModelPartDefinition> resolved = new EnumMap<>(DragonModelPartGroup.class);
        for (Map.Entry<DragonModelPartGroup, DragonModelPartDefinition> entry : parts.entrySet()) {
            if (!entry.getKey().isModular()) continue;
            resolved.put(entry.getKey(), entry.getValue());
        }
        return resolved.isEmpty() ? DEFAULT : new DragonModelParts(resolved);
    }

    public static DragonModelParts fromNbt(class_2487 nbt) {
        return fromNbt(nbt, DragonOrigin.DEFAULT);
    }

    public static DragonModelParts fromNbt(class_2487 nbt, DragonOrigin origin) {
        EnumMap<DragonModelPartGroup, DragonModelPartDefinition> parts = new EnumMap<>(DragonModelPartGroup.class);
        // Keys that name no group, or a non-modular group, are skipped; each stored value is
        // resolved by the registry against the given origin.
        for (String key : nbt.method_10541()) {
            DragonModelPartGroup group = DragonModelPartGroup.byId(key);
            if (group == null || !group.isModular()) continue;
            parts.put(group, DragonModelPartRegistry.byId(group, nbt.method_10558(key), origin));
        }
        return of(parts);
    }

    public static DragonModelParts decode(@Nullable String encoded) {
        return decode(encoded, DragonOrigin.DEFAULT);
    }

    public static DragonModelParts decode(@Nullable String encoded, DragonOrigin origin) {
        if (encoded == null || encoded.isBlank()) return DEFAULT;
        EnumMap<DragonModelPartGroup, DragonModelPartDefinition> parts = new EnumMap<>(DragonModelPartGroup.class);
        // Entries may be separated by ';' or ','. The limit of 2 splits only at the first '=', so
        // in "a=b=c" the value is "b=c", and an entry with no '=' is ignored.
        for (String entry : encoded.split("[,;]")) {
            String[] pair = entry.split("=", 2);
            if (pair.length != 2) continue;
            DragonModelPartGroup group = DragonModelPartGroup.byId(pair[0]);
            if (group == null || !group.isModular()) continue;
            parts.put(group, DragonModelPartRegistry.byId(group, pair[1], origin));
        }
        return of(parts);
    }

    public DragonModelPartDefinition part(DragonModelPartGroup group, DragonOrigin origin) {
        DragonModelPartDefinition definition = this.parts.get(group);
        // A stored part counts only when its origin equals the requested one, with null read as
        // DEFAULT. Otherwise the registry default is returned, and it receives the origin as
        // passed, possibly null.
        if (definition == null || definition.origin() != (origin == null ? DragonOrigin.DEFAULT : origin)) {
            return DragonModelPartRegistry.defaultPart(group, origin);
        }
        return definition;
    }

    public DragonModelType sourceModelType(DragonModelPartGroup group, DragonOrigin origin) {
        return this.part(group, origin).sourceModelType();
    }

    /**
     * Drops every entry whose origin differs from the given one. Switching a dragon to another
     * origin can therefore leave an empty set, which of turns into DEFAULT.
     */
    public DragonModelParts normalizeForOrigin(DragonOrigin origin) {
        DragonOrigin resolvedOrigin = origin == null ? DragonOrigin.DEFAULT : origin;
        if (this.parts.isEmpty()) return this;
        EnumMap<DragonModelPartGroup, DragonModelPartDefinition> filtered = new EnumMap<>(DragonModelPartGroup.class);
        for (Map.Entry<DragonModelPartGroup, DragonModelPartDefinition> entry : this.parts.entrySet()) {
            if (entry.getValue().origin() != resolvedOrigin) continue;
            filtered.put(entry.getKey(), entry.getValue());
        }
        return of(filtered);
    }

    public boolean isDefault() {
        return this.parts.isEmpty();
    }

    public String encode() {
        if (this.parts.isEmpty()) return "";
        StringJoiner joiner = new StringJoiner(";");
        // Walking the enum in declaration order gives a fixed order for the same choices, and
        // decode reads this form back. An empty set encodes as "", which decode maps to DEFAULT.
        for (DragonModelPartGroup group : DragonModelPartGroup.values()) {
            DragonModelPartDefinition definition = this.parts.get(group);
            if (definition == null) continue;
            joiner.add(group.id() + "=" + definition.id().toLowerCase(Locale.ROOT));
        }
        return joiner.toString();
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        for (DragonModelPartGroup group : DragonModelPartGroup.values()) {
            DragonModelPartDefinition definition = this.parts.get(group);
            if (definition == null) continue;
            // Unlike encode, the id is written here without lowercasing.
            nbt.method_10582(group.id(), definition.id());
        }
        return nbt;
    }
}
