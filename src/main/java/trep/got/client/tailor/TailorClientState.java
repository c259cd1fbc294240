/*
 * Holds the client's copy of the tailor state pushed by the server in a TailorStatePayload. It
 * stores the skin builder profile, the discovered, unlocked and dye-unlocked clothing keys, and
 * the per-clothing attribute bonuses. apply replaces every field at once with immutable data,
 * forwards the profile to CharacterSelectionClientState, and then, on the client thread, opens a
 * TailorScreen if the payload asks for one. Lookups rebuild keys with PlayerTailorProfile.key and
 * dyeKey, so they only match strings formed the same way.
 */
package trep.got.client.tailor;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import trep.got.character.PlayerSkinBuilderProfile;
import trep.got.character.PlayerTailorProfile;
import trep.got.client.character.CharacterSelectionClientState;
import trep.got.client.screen.TailorScreen;
import trep.got.network.TailorStatePayload;
import trep.got.skill.SkillAttributeType;

@Environment(EnvType.CLIENT)
public final class TailorClientState {
    /**
     * Until the first apply, the profile is DEFAULT and every lookup finds nothing.
     */
    private static PlayerSkinBuilderProfile skinBuilderProfile = PlayerSkinBuilderProfile.DEFAULT;
    private static Set<String> discoveredClothing = Set.of();
    private static Set<String> unlockedClothing = Set.of();
    private static Set<String> unlockedDyeClothing = Set.of();
    private static Map<String, Map<SkillAttributeType, Integer>> clothingAttributes = Map.of();

    private TailorClientState() {
    }

    /**
     * Fields are assigned on the calling thread; only the screen change is deferred through
     * client.execute. toUnmodifiableSet collapses duplicate keys and throws NullPointerException
     * on a null entry, after the fields before it have already been replaced.
     */
    public static void apply(TailorStatePayload payload, class_310 client) {
        skinBuilderProfile = payload.skinBuilderProfile();
        CharacterSelectionClientState.setSkinBuilderProfile(skinBuilderProfile);
        discoveredClothing = Arrays.stream(payload.discoveredClothing())
                .collect(Collectors.toUnmodifiableSet());
        unlockedClothing = Arrays.stream(payload.unlockedClothing())
                .collect(Collectors.toUnmodifiableSet());
        unlockedDyeClothing = Arrays.stream(payload.unlockedDyeClothing())
                .collect(Collectors.toUnmodifiableSet());
        clothingAttributes = parseClothingAttributes(payload.clothingAttributes());

        client.execute(() -> {
            // Skipping when a TailorScreen is already open keeps a refresh from replacing the open
            // screen with a new one.
            if (payload.openScreen() && !(client.field_1755 instanceof TailorScreen)) {
                client.method_1507(new TailorScreen());
            }
        });
    }

    public static PlayerSkinBuilderProfile getSkinBuilderProfile() {
        return skinBuilderProfile;
    }

    public static boolean isDiscovered(String slot, String clothingId) {
        return discoveredClothing.contains(PlayerTailorProfile.key(slot, clothingId));
    }

    public static boolean isUnlocked(String slot, String clothingId) {
        return unlockedClothing.contains(PlayerTailorProfile.key(slot, clothingId));
    }

    public static boolean isDyeUnlocked(String slot, String clothingId, String dyeId) {
        return unlockedDyeClothing.contains(PlayerTailorProfile.dyeKey(slot, clothingId, dyeId));
    }

    /**
     * The id is trimmed and lowercased with Locale.ROOT to match how parseClothingAttributes
     * stores keys. Null, blank or unknown ids give an empty map.
     */
    public static Map<SkillAttributeType, Integer> getClothingAttributes(String clothingId) {
        if (clothingId == null || clothingId.isBlank()) {
            return Map.of();
        }
        return clothingAttributes.getOrDefault(clothingId.trim().toLowerCase(Locale.ROOT), Map.of());
    }

    /**
     * Each entry reads "clothingId|attr=amount,attr=amount". Example: " Cloak |A=2,B=0" with both
     * ids known gives key "cloak" mapped to {A=2}, because amounts of zero or less are dropped. A
     * later entry with the same clothing id overwrites an earlier one.
     */
    private static Map<String, Map<SkillAttributeType, Integer>> parseClothingAttributes(String[] values) {
        Map<String, Map<SkillAttributeType, Integer>> parsed = new HashMap<>();
        for (String value : values) {
            if (value == null || value.isBlank()) {
                continue;
            }
            // The limit of 2 keeps any further pipe characters inside the attribute part.
            String[] parts = value.split("\\|", 2);
            if (parts.length != 2 || parts[0].isBlank()) {
                continue;
            }
            EnumMap<SkillAttributeType, Integer> attributes = new EnumMap<>(SkillAttributeType.class);
            for (String pair : parts[1].split(",")) {
                String[] attributeParts = pair.split("=", 2);
                if (attributeParts.length != 2) {
                    continue;
                }
                // Attribute ids and amounts are not trimmed, so " 2" fails parseInt and that pair
                // is skipped.
                SkillAttributeType type = SkillAttributeType.byId(attributeParts[0]);
                if (type == null) {
                    continue;
                }
                try {
                    int amount = Integer.parseInt(attributeParts[1]);
                    if (amount > 0) {
                        attributes.put(type, amount);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            // A clothing id left with no valid pair is left out, so its lookup returns the empty
            // default.
            if (!attributes.isEmpty()) {
                parsed.put(parts[0].trim().toLowerCase(Locale.ROOT), Map.copyOf(attributes));
            }
        }
        return Map.copyOf(parsed);
    }
}
