/*
 * Holds one player's skin-builder choices as an immutable record: gender, skin tone, an optional
 * NPC base skin with a face, and hair, shirt and pants ids with a dye for each garment. Every
 * instance goes through the compact constructor, including those made by the with- copy methods,
 * by read and by fromNbt, so stored values are always normalized. write and read carry the nine
 * fields over a buffer in one fixed order. toNbt and fromNbt store the same fields under named
 * keys for saving.
 */
package trep.got.character;

import java.util.Locale;

import net.minecraft.class_1767;
import net.minecraft.class_2487;
import net.minecraft.class_9129;

public record PlayerSkinBuilderProfile(
        boolean npcBaseSkin,
        String gender,
        int skinTone,
        String faceId,
        String hairId,
        String shirtId,
        String pantsId,
        String shirtDyeId,
        String pantsDyeId
) {
    /**
     * Marks an undyed garment. Dye fields hold this value instead of an empty string, while
     * sanitizeId turns it into an empty id.
     */
    public static final String NO_DYE = "none";
    /**
     * Male, tone 1, with no face, hair, clothes or dyes. hasCustomLayer is false for it, and
     * fromNbt returns it for a null or empty tag.
     */
    public static final PlayerSkinBuilderProfile DEFAULT =
            new PlayerSkinBuilderProfile(false, "Male", 1, "", "", "", "", NO_DYE, NO_DYE);

    /**
     * Shorter form for callers that set no dyes; both dyes become NO_DYE.
     */
    public PlayerSkinBuilderProfile(
            boolean npcBaseSkin,
            String gender,
            int skinTone,
            String faceId,
            String hairId,
            String shirtId,
            String pantsId
    ) {
        this(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, NO_DYE, NO_DYE);
    }

    /**
     * Normalizes every field before the record stores it. Later code can then compare ids directly
     * and rely on a few rules: gender is exactly "Male" or "Female", tone is at least 1, and each
     * dye is NO_DYE or a name the dye lookup accepts.
     */
    public PlayerSkinBuilderProfile {
        gender = normalizeGender(gender);
        skinTone = clampSkinTone(skinTone);
        faceId = sanitizeId(faceId);
        hairId = sanitizeId(hairId);
        shirtId = sanitizeId(shirtId);
        pantsId = sanitizeId(pantsId);
        shirtDyeId = sanitizeDyeId(shirtDyeId);
        pantsDyeId = sanitizeDyeId(pantsDyeId);
        // A face is only used on top of the NPC base skin.
        if (!npcBaseSkin) {
            // This runs after sanitizeId, so a face set without the base skin is dropped for good.
            // Calling withNpcBaseSkin(true) on such a profile does not bring the face back.
            faceId = "";
        }
    }

    public boolean isMale() {
        // Relies on the constructor mapping every gender to "Male" or "Female", so anything that
        // is not "female" counts as male.
        return "Male".equals(gender);
    }

    public boolean hasCustomLayer() {
        // The face is not checked here. It can only be non-empty when npcBaseSkin is true, which
        // already makes this true.
        return npcBaseSkin || !hairId.isBlank() || !shirtId.isBlank() || !pantsId.isBlank();
    }

    public PlayerSkinBuilderProfile withNpcBaseSkin(boolean npcBaseSkin) {
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, shirtDyeId, pantsDyeId);
    }

    public PlayerSkinBuilderProfile withGender(String gender) {
        // Face and hair are cleared, while clothing and both dyes carry over.
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, "", "", shirtId, pantsId, shirtDyeId, pantsDyeId);
    }

    public PlayerSkinBuilderProfile withSkinTone(int skinTone) {
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, shirtDyeId, pantsDyeId);
    }

    public PlayerSkinBuilderProfile withFaceId(String faceId) {
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, shirtDyeId, pantsDyeId);
    }

    public PlayerSkinBuilderProfile withHairId(String hairId) {
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, shirtDyeId, pantsDyeId);
    }

    public PlayerSkinBuilderProfile withShirtId(String shirtId) {
        // Picking a new shirt resets its dye to NO_DYE. Use withShirt to set both at once, or
        // withShirtDyeId to change the dye alone.
        return withShirt(shirtId, NO_DYE);
    }

    public PlayerSkinBuilderProfile withPantsId(String pantsId) {
        // As with shirts, a new pants id resets the pants dye to NO_DYE.
        return withPants(pantsId, NO_DYE);
    }

    public PlayerSkinBuilderProfile withShirt(String shirtId, String dyeId) {
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, dyeId, pantsDyeId);
    }

    public PlayerSkinBuilderProfile withPants(String pantsId, String dyeId) {
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, shirtDyeId, dyeId);
    }

    public PlayerSkinBuilderProfile withShirtDyeId(String dyeId) {
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, dyeId, pantsDyeId);
    }

    public PlayerSkinBuilderProfile withPantsDyeId(String dyeId) {
        return new PlayerSkinBuilderProfile(npcBaseSkin, gender, skinTone, faceId, hairId, shirtId, pantsId, shirtDyeId, dyeId);
    }

    /**
     * Field order here must match read exactly. Changing a field on one side only would shift
     * every later value on the other side.
     */
    public void write(class_9129 buf) {
        buf.method_52964(npcBaseSkin);
        buf.method_10814(gender);
        buf.method_10804(skinTone);
        buf.method_10814(faceId);
        buf.method_10814(hairId);
        buf.method_10814(shirtId);
        buf.method_10814(pantsId);
        buf.method_10814(shirtDyeId);
        buf.method_10814(pantsDyeId);
    }

    public static PlayerSkinBuilderProfile read(class_9129 buf) {
        // Arguments are evaluated left to right, so they consume the buffer in the order write
        // produced. The values read back pass through the constructor's normalization again.
        return new PlayerSkinBuilderProfile(
                buf.readBoolean(),
                buf.method_19772(),
                buf.method_10816(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_19772()
        );
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10556("npc_base_skin", npcBaseSkin);
        nbt.method_10582("gender", gender);
        nbt.method_10569("skin_tone", skinTone);
        nbt.method_10582("face_id", faceId);
        nbt.method_10582("hair_id", hairId);
        nbt.method_10582("shirt_id", shirtId);
        nbt.method_10582("pants_id", pantsId);
        nbt.method_10582("shirt_dye_id", shirtDyeId);
        nbt.method_10582("pants_dye_id", pantsDyeId);
        return nbt;
    }

    public static PlayerSkinBuilderProfile fromNbt(class_2487 nbt) {
        // A null or empty tag yields DEFAULT rather than a profile built from missing entries.
        if (nbt == null || nbt.method_33133()) {
            return DEFAULT;
        }
        return new PlayerSkinBuilderProfile(
                nbt.method_10577("npc_base_skin"),
                nbt.method_10558("gender"),
                nbt.method_10573("skin_tone", 99) ? nbt.method_10550("skin_tone") : 1,
                nbt.method_10558("face_id"),
                nbt.method_10558("hair_id"),
                nbt.method_10558("shirt_id"),
                nbt.method_10558("pants_id"),
                nbt.method_10558("shirt_dye_id"),
                nbt.method_10558("pants_dye_id")
        );
    }

    private static String normalizeGender(String gender) {
        if (gender == null || gender.isBlank()) {
            return "Male";
        }
        // For example, " FEMALE " becomes "Female", while "f" or "other" become "Male".
        return "female".equals(gender.trim().toLowerCase(Locale.ROOT)) ? "Female" : "Male";
    }

    private static int clampSkinTone(int skinTone) {
        // Only a lower bound applies: 0 and -3 become 1, and large tones pass unchanged.
        return Math.max(1, skinTone);
    }

    private static String sanitizeId(String id) {
        if (id == null) {
            return "";
        }
        // Lowercasing happens first, so ".PNG" also matches the suffix removal below. For example,
        // "Textures\\Hair\\Braid.PNG" becomes "textures/hair/braid" and then "braid".
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        // "none" in any case means no id, so a dye marker passed as an id never becomes a real id.
        if (normalized.equals(NO_DYE)) {
            return "";
        }
        // Reduce texture paths to their bare file name.
        normalized = normalized.replace('\\', '/').replace(".png", "");
        int slashIndex = normalized.lastIndexOf('/');
        if (slashIndex >= 0) {
            normalized = normalized.substring(slashIndex + 1);
        }
        // Any ".." left inside the name is removed before legacy ids are mapped, so "a..b" becomes
        // "ab".
        return migrateLegacyClothingId(normalized.replace("..", ""));
    }

    private static String sanitizeDyeId(String id) {
        if (id == null || id.isBlank()) {
            return NO_DYE;
        }

        String normalized = id.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals(NO_DYE)) {
            return NO_DYE;
        }

        // The name is kept only if the dye lookup recognises it. Otherwise NO_DYE is stored, so an
        // unknown dye never reaches the record.
        return class_1767.method_7793(normalized, null) == null ? NO_DYE : normalized;
    }

    private static String migrateLegacyClothingId(String id) {
        // Maps old clothing ids to current names, so "clothes_north" becomes "northern_woolens".
        // Other ids come back unchanged, including face and hair ids, which also pass through
        // here. Because fromNbt goes through the constructor, loading a tag with old ids yields
        // the new ones.
        return switch (id) {
            case "clothes_reach" -> "reachman_court_attire";
            case "clothes_north" -> "northern_woolens";
            case "clothes_north_2" -> "winterfell_riding_leathers";
            case "clothes_stormlands" -> "stormlander_riding_gear";
            case "clothes_dorne" -> "dornish_silks";
            case "clothes_dorne_2" -> "sunspear_riding_garb";
            case "clothes_vale" -> "valeman_wool_garb";
            case "clothes_vale_2" -> "eyrie_riding_leathers";
            case "clothes_ironislands" -> "ironborn_salt_wools";
            case "clothes_riverlands" -> "riverlander_wool_garb";
            case "clothes_targaryen" -> "targaryen_court_attire";
            case "clothes_blackfyre" -> "blackfyre_court_attire";
            case "clothes_braavos" -> "braavosi_water_dancer_garb";
            case "clothes_meereen" -> "meereenese_linen";
            case "clothes_qarth" -> "qartheen_silk";
            case "clothes_yunkai" -> "yunkish_linen";
            case "clothes_myr" -> "myrish_merchant_silks";
            case "clothes_tyrosh" -> "tyroshi_dyed_silks";
            case "clothes_golden_company" -> "golden_company_uniform";
            case "clothes_pentos" -> "pentoshi_merchant_robes";
            case "clothes_volantis" -> "volantene_noble_robes";
            case "clothes_astapor" -> "astapori_linen";
            case "clothes_wildling" -> "free_folk_furs";
            case "essosi" -> "essosi_traveler_garb";
            case "clothes_westerlands" -> "westerlands_court_dress";
            case "clothes_westerlands_2" -> "lannisport_riding_gear";
            case "clothes_crownlands" -> "crownlands_court_dress";
            case "clothes_reach_2" -> "highgarden_field_dress";
            default -> id;
        };
    }
}
