/*
 * Holds an NPC's gender and its skin, hair and clothes variant numbers, normalizing them in the
 * constructor, and turns them into texture paths by probing the classpath under assets/agob/. The
 * generate method derives a profile deterministically from a seed key, drawing clothes from the
 * variants actually found for the kingdom; those variant lists are cached per kingdom clothes key
 * in concurrent maps, so each key is probed at most once. The list of male face textures is probed
 * once when the class loads. Each resolver tries the subfolder layout first, then the legacy files
 * directly under the gender prefix, and returns "" when nothing exists.
 */
package trep.got.character;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2487;
import net.minecraft.class_2960;

public record NpcAppearanceProfile(
        String gender,
        int skinVariant,
        int hairVariant,
        int clothesVariant
) {
    /**
     * Female textures are split into skin, hair and clothes subfolders, and files directly under
     * this prefix serve as legacy fallbacks; male textures use only the clothes and face folders,
     * with no legacy fallback.
     */
    private static final String FEMALE_TEXTURE_PREFIX = "textures/entity/npc/female/";
    private static final String FEMALE_SKIN_FOLDER = FEMALE_TEXTURE_PREFIX + "skin/";
    private static final String FEMALE_HAIR_FOLDER = FEMALE_TEXTURE_PREFIX + "hair/";
    private static final String FEMALE_CLOTHES_FOLDER = FEMALE_TEXTURE_PREFIX + "clothes/";
    private static final String MALE_TEXTURE_PREFIX = "textures/entity/npc/male/";
    private static final String MALE_CLOTHES_FOLDER = MALE_TEXTURE_PREFIX + "clothes/";
    private static final String MALE_FACE_FOLDER = MALE_TEXTURE_PREFIX + "face/";
    /**
     * Candidate file names only; the order fixes how skin and hair combinations map to faces in
     * resolveMaleFaceTexturePath, so reordering changes existing NPCs' faces.
     */
    private static final List<String> MALE_FACE_TEXTURES = List.of(
            "peasant_astapor.png",
            "peasant_blackfyre.png",
            "peasant_braavos.png",
            "peasant_crownlands.png",
            "peasant_dorne.png",
            "peasant_golden_company.png",
            "peasant_ironislands.png",
            "peasant_meereen.png",
            "peasant_myr.png",
            "peasant_north.png",
            "peasant_pentos.png",
            "peasant_qarth.png",
            "peasant_reach.png",
            "peasant_riverlands.png",
            "peasant_stormlands.png",
            "peasant_targaryen.png",
            "peasant_tyrosh.png",
            "peasant_vale.png",
            "peasant_volantis.png",
            "peasant_westerlands.png",
            "peasant_wildling.png",
            "peasant_yunkai.png",
            "wildling.png"
    );

    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    /**
     * Blank gender makes isAssigned false; 1, 1, 0 are the clamp minimums.
     */
    public static final NpcAppearanceProfile EMPTY = new NpcAppearanceProfile("", 1, 1, 0);
    public static final NpcAppearanceProfile DEFAULT_MALE = new NpcAppearanceProfile(MALE, 1, 1, 0);

    /**
     * Probed paths are prefixed with this root, but the paths returned exclude it.
     */
    private static final String RESOURCE_ROOT = "assets/agob/";
    private static final Map<String, List<Integer>> CLOTHES_VARIANTS = new ConcurrentHashMap<>();
    private static final Map<String, List<Integer>> MALE_CLOTHES_VARIANTS = new ConcurrentHashMap<>();
    /**
     * Filled once during class initialization, so face files that appear on the classpath later
     * are never picked up.
     */
    private static final List<String> AVAILABLE_MALE_FACE_TEXTURES = findMaleFaceTextures();

    /**
     * "female" in any case, with surrounding spaces, becomes FEMALE, and any other non-blank text
     * becomes MALE; skin and hair are clamped to 1..5 and clothes to 0..2, e.g. skin 9 becomes 5
     * and clothes -1 becomes 0.
     */
    public NpcAppearanceProfile {
        gender = normalizeGender(gender);
        skinVariant = clampLayerVariant(skinVariant);
        hairVariant = clampLayerVariant(hairVariant);
        clothesVariant = clampClothesVariant(clothesVariant);
    }

    public boolean isAssigned() {
        // After normalization, gender is either blank, MALE or FEMALE, so this is true only for
        // those last two.
        return !gender.isBlank();
    }

    public boolean isFemale() {
        return FEMALE.equals(gender);
    }

    /**
     * Fields are already normalized, so fromNbt on this output rebuilds an equal record.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("gender", gender);
        nbt.method_10569("skin_variant", skinVariant);
        nbt.method_10569("hair_variant", hairVariant);
        nbt.method_10569("clothes_variant", clothesVariant);
        return nbt;
    }

    /**
     * Any absent variant key falls back to 1, 1 or 0, and the constructor clamps and normalizes
     * whatever is read.
     */
    public static NpcAppearanceProfile fromNbt(class_2487 nbt) {
        if (nbt == null || nbt.method_33133()) {
            return EMPTY;
        }
        return new NpcAppearanceProfile(
                nbt.method_10558("gender"),
                nbt.method_10573("skin_variant", 99) ? nbt.method_10550("skin_variant") : 1,
                nbt.method_10573("hair_variant", 99) ? nbt.method_10550("hair_variant") : 1,
                nbt.method_10573("clothes_variant", 99) ? nbt.method_10550("clothes_variant") : 0
        );
    }

    /**
     * The same seedKey always yields the same profile, and kingdomId affects only the clothes
     * choice. The draws happen in a fixed order (gender, skin, hair, clothes), so reordering them
     * changes every generated NPC. The option list is never empty because both variant lookups
     * fall back to [0]. For example, if only clothes_north.png and clothes_north_2.png exist, the
     * options are [0, 2] and nextInt(2) picks one.
     */
    public static NpcAppearanceProfile generate(class_2960 kingdomId, String seedKey) {
        Random random = new Random(stableSeed(seedKey));
        String gender = random.nextBoolean() ? FEMALE : MALE;
        int skinVariant = 1 + random.nextInt(5);
        int hairVariant = 1 + random.nextInt(5);
        List<Integer> clothesOptions = FEMALE.equals(gender)
                ? availableClothesVariants(kingdomId)
                : availableMaleClothesVariants(kingdomId);
        int clothesVariant = clothesOptions.get(random.nextInt(clothesOptions.size()));
        return new NpcAppearanceProfile(gender, skinVariant, hairVariant, clothesVariant);
    }

    public static List<Integer> availableClothesVariants(class_2960 kingdomId) {
        // A null id, or one whose method_12832 text is blank, yields a blank key and the single
        // option 0.
        String kingdomKey = resolveKingdomClothesKey(kingdomId);
        if (kingdomKey.isBlank()) {
            return List.of(0);
        }
        // computeIfAbsent runs findClothesVariants at most once per key, so files added later are
        // not seen.
        return CLOTHES_VARIANTS.computeIfAbsent(kingdomKey, NpcAppearanceProfile::findClothesVariants);
    }

    /**
     * For variant n > 0 it tries clothes/clothes_<key>_<n>.png and then the legacy
     * clothes_<key>_<n>.png; a missing variant file falls through to the base chain instead of
     * returning "". The base chain is clothes/clothes_<key>.png, clothes/<key>.png,
     * clothes_<key>.png and <key>.png, all under the female prefix. Example: the_north with
     * variant 2 first tries female/clothes/clothes_north_2.png.
     */
    public static String resolveClothesTexturePath(class_2960 kingdomId, int clothesVariant) {
        String kingdomKey = resolveKingdomClothesKey(kingdomId);
        if (kingdomKey.isBlank()) {
            return "";
        }
        if (clothesVariant > 0) {
            String variantPath = FEMALE_CLOTHES_FOLDER + "clothes_" + kingdomKey + "_" + clothesVariant + ".png";
            if (resourceExists(variantPath)) {
                return variantPath;
            }
            String legacyVariantPath = FEMALE_TEXTURE_PREFIX + "clothes_" + kingdomKey + "_" + clothesVariant + ".png";
            if (resourceExists(legacyVariantPath)) {
                return legacyVariantPath;
            }
        }
        String basePath = FEMALE_CLOTHES_FOLDER + "clothes_" + kingdomKey + ".png";
        if (resourceExists(basePath)) {
            return basePath;
        }
        String namedBasePath = FEMALE_CLOTHES_FOLDER + kingdomKey + ".png";
        if (resourceExists(namedBasePath)) {
            return namedBasePath;
        }
        String legacyBasePath = FEMALE_TEXTURE_PREFIX + "clothes_" + kingdomKey + ".png";
        if (resourceExists(legacyBasePath)) {
            return legacyBasePath;
        }
        String legacyNamedBasePath = FEMALE_TEXTURE_PREFIX + kingdomKey + ".png";
        return resourceExists(legacyNamedBasePath) ? legacyNamedBasePath : "";
    }

    public static List<Integer> availableMaleClothesVariants(class_2960 kingdomId) {
        String kingdomKey = resolveKingdomClothesKey(kingdomId);
        if (kingdomKey.isBlank()) {
            return List.of(0);
        }
        // A separate cache from the female one, because the male lists are probed in different
        // folders.
        return MALE_CLOTHES_VARIANTS.computeIfAbsent(kingdomKey, NpcAppearanceProfile::findMaleClothesVariants);
    }

    public static String resolveMaleClothesTexturePath(class_2960 kingdomId, int clothesVariant) {
        String kingdomKey = resolveKingdomClothesKey(kingdomId);
        if (kingdomKey.isBlank()) {
            return "";
        }
        // Only an id whose method_12832 is exactly "wildling" takes this path, and then it ignores
        // clothesVariant; the_nights_watch shares the key "wildling" but goes through the normal
        // chain below.
        if (kingdomId != null && "wildling".equals(kingdomId.method_12832())) {
            String wildlingPath = MALE_CLOTHES_FOLDER + "wildling.png";
            if (resourceExists(wildlingPath)) {
                return wildlingPath;
            }
        }
        if (clothesVariant > 0) {
            String variantPath = MALE_CLOTHES_FOLDER + "clothes_" + kingdomKey + "_" + clothesVariant + ".png";
            if (resourceExists(variantPath)) {
                return variantPath;
            }
        }
        String basePath = MALE_CLOTHES_FOLDER + "clothes_" + kingdomKey + ".png";
        if (resourceExists(basePath)) {
            return basePath;
        }
        String namedBasePath = MALE_CLOTHES_FOLDER + kingdomKey + ".png";
        return resourceExists(namedBasePath) ? namedBasePath : "";
    }

    public static String resolveMaleFaceTexturePath(int skinVariant, int hairVariant) {
        if (AVAILABLE_MALE_FACE_TEXTURES.isEmpty()) {
            return "";
        }
        // Each of the 25 skin and hair pairs maps to (skin-1)*5 + (hair-1), wrapped over the faces
        // found. Example: skin 3, hair 2 gives 11, which is the 12th face if all 23 exist, or
        // index 1 if only 10 do. The empty check above avoids a modulo by zero.
        int index = Math.floorMod((clampLayerVariant(skinVariant) - 1) * 5
                + (clampLayerVariant(hairVariant) - 1), AVAILABLE_MALE_FACE_TEXTURES.size());
        return AVAILABLE_MALE_FACE_TEXTURES.get(index);
    }

    /**
     * Not cached: each call probes the classpath again.
     */
    public static String resolveSkinTexturePath(int skinVariant) {
        String folderPath = FEMALE_SKIN_FOLDER + "skin_" + clampLayerVariant(skinVariant) + ".png";
        if (resourceExists(folderPath)) {
            return folderPath;
        }
        String legacyPath = FEMALE_TEXTURE_PREFIX + "skin_" + clampLayerVariant(skinVariant) + ".png";
        return resourceExists(legacyPath) ? legacyPath : "";
    }

    public static String resolveHairTexturePath(int hairVariant) {
        String folderPath = FEMALE_HAIR_FOLDER + "hair_" + clampLayerVariant(hairVariant) + ".png";
        if (resourceExists(folderPath)) {
            return folderPath;
        }
        String legacyPath = FEMALE_TEXTURE_PREFIX + "hair_" + clampLayerVariant(hairVariant) + ".png";
        return resourceExists(legacyPath) ? legacyPath : "";
    }

    /**
     * Shortens the listed ids to their texture keys, and both the_nights_watch and wildling map to
     * "wildling"; any other id passes through unchanged, e.g. "dorne" stays "dorne".
     */
    public static String resolveKingdomClothesKey(class_2960 kingdomId) {
        if (kingdomId == null) {
            return "";
        }
        return switch (kingdomId.method_12832()) {
            case "the_north" -> "north";
            case "the_reach" -> "reach";
            case "the_westerlands" -> "westerlands";
            case "the_riverlands" -> "riverlands";
            case "the_crownlands" -> "crownlands";
            case "the_stormlands" -> "stormlands";
            case "the_vale" -> "vale";
            case "iron_islands" -> "ironislands";
            case "the_nights_watch", "wildling" -> "wildling";
            default -> kingdomId.method_12832();
        };
    }

    /**
     * 0 is listed only if some base file exists, and only variants 1 and 2 are checked, matching
     * the clothes clamp range. Example: if only clothes_reach_1.png exists, the result is [1], so
     * every female reach NPC gets variant 1.
     */
    private static List<Integer> findClothesVariants(String kingdomKey) {
        List<Integer> variants = new ArrayList<>();
        if (resourceExists(FEMALE_CLOTHES_FOLDER + "clothes_" + kingdomKey + ".png")
                || resourceExists(FEMALE_CLOTHES_FOLDER + kingdomKey + ".png")
                || resourceExists(FEMALE_TEXTURE_PREFIX + "clothes_" + kingdomKey + ".png")
                || resourceExists(FEMALE_TEXTURE_PREFIX + kingdomKey + ".png")) {
            variants.add(0);
        }
        for (int variant = 1; variant <= 2; variant++) {
            if (resourceExists(FEMALE_CLOTHES_FOLDER + "clothes_" + kingdomKey + "_" + variant + ".png")
                    || resourceExists(FEMALE_TEXTURE_PREFIX + "clothes_" + kingdomKey + "_" + variant + ".png")) {
                variants.add(variant);
            }
        }
        return variants.isEmpty() ? List.of(0) : List.copyOf(variants);
    }

    /**
     * Same scheme as the female version, but it checks only the male clothes folder, with no
     * legacy locations.
     */
    private static List<Integer> findMaleClothesVariants(String kingdomKey) {
        List<Integer> variants = new ArrayList<>();
        if (resourceExists(MALE_CLOTHES_FOLDER + "clothes_" + kingdomKey + ".png")
                || resourceExists(MALE_CLOTHES_FOLDER + kingdomKey + ".png")) {
            variants.add(0);
        }
        for (int variant = 1; variant <= 2; variant++) {
            if (resourceExists(MALE_CLOTHES_FOLDER + "clothes_" + kingdomKey + "_" + variant + ".png")) {
                variants.add(variant);
            }
        }
        return variants.isEmpty() ? List.of(0) : List.copyOf(variants);
    }

    private static List<String> findMaleFaceTextures() {
        List<String> textures = new ArrayList<>();
        for (String fileName : MALE_FACE_TEXTURES) {
            String path = MALE_FACE_FOLDER + fileName;
            if (resourceExists(path)) {
                textures.add(path);
            }
        }
        // Keeps the MALE_FACE_TEXTURES order and drops missing files.
        return List.copyOf(textures);
    }

    private static boolean resourceExists(String path) {
        // Try-with-resources closes the probe stream; a null stream means the resource is absent,
        // and any exception while opening or closing is treated as absent too.
        try (InputStream stream = NpcAppearanceProfile.class.getClassLoader().getResourceAsStream(RESOURCE_ROOT + path)) {
            return stream != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static String normalizeGender(String gender) {
        if (gender == null || gender.isBlank()) {
            return "";
        }
        // Locale.ROOT keeps the comparison independent of the default locale.
        return "female".equals(gender.trim().toLowerCase(Locale.ROOT)) ? FEMALE : MALE;
    }

    private static int clampLayerVariant(int variant) {
        return Math.max(1, Math.min(5, variant));
    }

    private static int clampClothesVariant(int variant) {
        return Math.max(0, Math.min(2, variant));
    }

    /**
     * Folds each char in with xor and then multiplies, so equal keys give equal seeds on every
     * run; a null key is treated as "", and long overflow simply wraps.
     */
    private static long stableSeed(String key) {
        String value = key == null ? "" : key;
        long seed = 1469598103934665603L;
        for (int index = 0; index < value.length(); index++) {
            seed ^= value.charAt(index);
            seed *= 1099511628211L;
        }
        return seed;
    }
}
