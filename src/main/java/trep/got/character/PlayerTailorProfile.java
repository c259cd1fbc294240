/*
 * Tracks which clothing a player has discovered, unlocked, and unlocked in each dye, using three
 * insertion-ordered sets of lowercase keys built by key and dyeKey. The unlock methods keep the
 * sets layered: unlocking a garment also discovers it and grants its undyed variant, and unlocking
 * a dye also unlocks and discovers the garment. fromNbt restores that layering for loaded data and
 * resets discovery when the tag has no discovery schema.
 */
package trep.got.character;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

public final class PlayerTailorProfile {
    /**
     * toNbt writes this value, but fromNbt only checks whether the entry exists. When the entry is
     * absent, discovery is reset to the unlocked set.
     */
    private static final int DISCOVERY_SCHEMA = 1;
    private final Set<String> discoveredClothing = new LinkedHashSet<>();
    private final Set<String> unlockedClothing = new LinkedHashSet<>();
    private final Set<String> unlockedDyeClothing = new LinkedHashSet<>();

    public Set<String> getDiscoveredClothing() {
        // Callers get an unmodifiable snapshot, not a live view of the profile.
        return Set.copyOf(this.discoveredClothing);
    }

    public Set<String> getUnlockedClothing() {
        return Set.copyOf(this.unlockedClothing);
    }

    public Set<String> getUnlockedDyeClothing() {
        return Set.copyOf(this.unlockedDyeClothing);
    }

    public boolean isDiscovered(String slot, String clothingId) {
        return this.discoveredClothing.contains(key(slot, clothingId));
    }

    public boolean isUnlocked(String slot, String clothingId) {
        return this.unlockedClothing.contains(key(slot, clothingId));
    }

    public boolean isDyeUnlocked(String slot, String clothingId, String dyeId) {
        return this.unlockedDyeClothing.contains(dyeKey(slot, clothingId, dyeId));
    }

    public boolean discover(String slot, String clothingId) {
        // Returns true only when the key was not already discovered.
        return this.discoveredClothing.add(key(slot, clothingId));
    }

    public boolean unlock(String slot, String clothingId) {
        String key = key(slot, clothingId);
        this.discoveredClothing.add(key);
        this.unlockedDyeClothing.add(dyeKey(slot, clothingId, PlayerSkinBuilderProfile.NO_DYE));
        // Returns true only if the garment was not yet unlocked, even when the discovered or dye
        // set did change.
        return this.unlockedClothing.add(key);
    }

    public boolean unlockDye(String slot, String clothingId, String dyeId) {
        String key = key(slot, clothingId);
        this.discoveredClothing.add(key);
        this.unlockedClothing.add(key);
        // Returns whether this particular dye key was new.
        return this.unlockedDyeClothing.add(dyeKey(slot, clothingId, dyeId));
    }

    public void unlockDefaultClothes(PlayerSkinBuilderProfile skinBuilderProfile) {
        if (skinBuilderProfile == null) {
            return;
        }

        // A blank id means no garment was chosen, so nothing is unlocked for it.
        if (!skinBuilderProfile.shirtId().isBlank()) {
            unlock("shirt", skinBuilderProfile.shirtId());
        }

        if (!skinBuilderProfile.pantsId().isBlank()) {
            unlock("pants", skinBuilderProfile.pantsId());
        }
    }

    public void copyFrom(PlayerTailorProfile other) {
        // Replaces the contents rather than merging. A null source leaves all three sets empty.
        this.discoveredClothing.clear();
        this.unlockedClothing.clear();
        this.unlockedDyeClothing.clear();
        if (other != null) {
            this.discoveredClothing.addAll(other.discoveredClothing);
            this.unlockedClothing.addAll(other.unlockedClothing);
            this.unlockedDyeClothing.addAll(other.unlockedDyeClothing);
        }
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10569("discovery_schema", DISCOVERY_SCHEMA);
        nbt.method_10566("discovered", toList(this.discoveredClothing));
        nbt.method_10566("unlocked", toList(this.unlockedClothing));
        nbt.method_10566("unlocked_dyes", toList(this.unlockedDyeClothing));
        return nbt;
    }

    public static PlayerTailorProfile fromNbt(class_2487 nbt) {
        PlayerTailorProfile profile = new PlayerTailorProfile();
        if (nbt == null || nbt.method_33133()) {
            return profile;
        }

        readInto(profile.discoveredClothing, nbt.method_10554("discovered", 8));
        readInto(profile.unlockedClothing, nbt.method_10554("unlocked", 8));
        readInto(profile.unlockedDyeClothing, nbt.method_10554("unlocked_dyes", 8));
        // Gives each unlocked garment its undyed variant, as unlock does, even when unlocked_dyes
        // lacks these keys. Stored keys are already trimmed and lowercase, so this string matches
        // what dyeKey builds.
        for (String key : profile.unlockedClothing) {
            profile.unlockedDyeClothing.add(key + ":" + PlayerSkinBuilderProfile.NO_DYE);
        }
        // Saves without a discovery schema only count unlocked clothing as discovered.
        if (!nbt.method_10573("discovery_schema", 99)) {
            profile.discoveredClothing.clear();
            profile.discoveredClothing.addAll(profile.unlockedClothing);
        }
        return profile;
    }

    public static String key(String slot, String clothingId) {
        // key(" Shirt ", "Dornish_Silks") gives "shirt:dornish_silks". Null parts become empty, so
        // two nulls give ":".
        String safeSlot = slot == null ? "" : slot.trim().toLowerCase(Locale.ROOT);
        String safeId = clothingId == null ? "" : clothingId.trim().toLowerCase(Locale.ROOT);
        return safeSlot + ":" + safeId;
    }

    public static String dyeKey(String slot, String clothingId, String dyeId) {
        // A null or blank dye maps to NO_DYE, so dyeKey("pants", "x", null) is "pants:x:none".
        String safeDye = dyeId == null || dyeId.isBlank() ? PlayerSkinBuilderProfile.NO_DYE : dyeId.trim().toLowerCase(Locale.ROOT);
        return key(slot, clothingId) + ":" + safeDye;
    }

    private static class_2499 toList(Set<String> values) {
        class_2499 list = new class_2499();
        for (String value : values) {
            // Null and blank entries are left out of the list.
            if (value != null && !value.isBlank()) {
                list.add(class_2519.method_23256(value));
            }
        }
        return list;
    }

    private static void readInto(Set<String> target, class_2499 list) {
        for (int index = 0; index < list.size(); index++) {
            String value = list.method_10608(index);
            // Blank entries are skipped on read as well.
            if (!value.isBlank()) {
                target.add(value);
            }
        }
    }
}
