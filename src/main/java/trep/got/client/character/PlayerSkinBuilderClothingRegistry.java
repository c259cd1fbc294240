/*
 * Builds the lists of shirt, pants and full-set clothing choices by scanning two texture folders
 * in the client's resource manager for .png files. load reads both folders into sets of file ids
 * and makes a set entry for each id found in both. It also makes an option for each shirt and
 * pants id, marking it a set piece when the other folder holds the same id. Every list is sorted
 * by display name, then by id. Nothing is cached, so shirts, pants and sets each rescan both
 * folders.
 */
package trep.got.client.character;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

@Environment(EnvType.CLIENT)
public final class PlayerSkinBuilderClothingRegistry {
    private static final String SHIRT_FOLDER = "textures/entity/player/clothes/shirt";
    private static final String PANTS_FOLDER = "textures/entity/player/clothes/pants";

    private PlayerSkinBuilderClothingRegistry() {
    }

    public static List<ClothingOption> shirts() {
        return load().shirts();
    }

    public static List<ClothingOption> pants() {
        return load().pants();
    }

    public static List<ClothingSet> sets() {
        return load().sets();
    }

    public static ClothingRegistrySnapshot load() {
        class_3300 resourceManager = class_310.method_1551().method_1478();
        // Ids are collected in a HashSet, so the same file name under several namespaces yields
        // one id.
        Set<String> shirtIds = loadIds(resourceManager, SHIRT_FOLDER);
        Set<String> pantsIds = loadIds(resourceManager, PANTS_FOLDER);

        // Only ids found in both folders form a set, e.g. "red_wool" with both a shirt and a pants
        // texture.
        List<ClothingSet> sets = shirtIds.stream()
                .filter(pantsIds::contains)
                .map(PlayerSkinBuilderClothingRegistry::createSet)
                .sorted(Comparator.comparing(ClothingSet::displayName).thenComparing(ClothingSet::id))
                .toList();

        List<ClothingOption> shirts = shirtIds.stream()
                .map(id -> createOption(id, ClothingSlot.SHIRT, pantsIds.contains(id)))
                .sorted(Comparator.comparing(ClothingOption::displayName).thenComparing(ClothingOption::id))
                .toList();

        List<ClothingOption> pants = pantsIds.stream()
                .map(id -> createOption(id, ClothingSlot.PANTS, shirtIds.contains(id)))
                .sorted(Comparator.comparing(ClothingOption::displayName).thenComparing(ClothingOption::id))
                .toList();

        return new ClothingRegistrySnapshot(shirts, pants, sets);
    }

    /**
     * An id that has a match in the other slot gets kind SET and its own id as matchingPieceId;
     * otherwise the kind follows the slot and matchingPieceId is empty.
     */
    private static ClothingOption createOption(String id, ClothingSlot slot, boolean hasMatchingPiece) {
        ClothingKind kind = hasMatchingPiece ? ClothingKind.SET : (slot == ClothingSlot.SHIRT ? ClothingKind.SHIRT : ClothingKind.PANTS);
        String name = displayName(id, kind, slot);
        String folder = slot == ClothingSlot.SHIRT ? "clothes/shirt/" : "clothes/pants/";
        return new ClothingOption(
                id,
                name,
                slot,
                kind,
                PlayerSkinBuilderOptions.texture(folder + id),
                hasMatchingPiece ? id : "",
                true);
    }

    private static ClothingSet createSet(String id) {
        return new ClothingSet(
                id,
                displayName(id, ClothingKind.SET, ClothingSlot.SHIRT),
                PlayerSkinBuilderOptions.texture("clothes/shirt/" + id),
                PlayerSkinBuilderOptions.texture("clothes/pants/" + id),
                true);
    }

    private static Set<String> loadIds(class_3300 resourceManager, String folder) {
        Set<String> ids = new HashSet<>();
        // Lists only resources whose path ends in .png, which lets fileId cut that suffix without
        // checking.
        resourceManager.method_14488(folder, identifier -> identifier.method_12832().endsWith(".png"))
                .keySet()
                .forEach(texture -> ids.add(fileId(texture)));
        return ids;
    }

    private static String fileId(class_2960 texture) {
        // Drops the folders and the extension, e.g.
        // "textures/entity/player/clothes/shirt/red_wool.png" gives "red_wool".
        String path = texture.method_12832();
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        return fileName.substring(0, fileName.length() - ".png".length());
    }

    /**
     * Set pieces keep the plain label; lone pieces get " Tunic" or " Trousers", e.g. a lone
     * "red_wool" shirt gives "Red Wool Tunic".
     */
    private static String displayName(String id, ClothingKind kind, ClothingSlot slot) {
        String baseName = labelFromId(id);
        if (kind == ClothingKind.SET) {
            return baseName;
        }
        return slot == ClothingSlot.SHIRT ? baseName + " Tunic" : baseName + " Trousers";
    }

    /**
     * Capitalizes each underscore-separated word and lowercases the rest, so "RED_wool" gives "Red
     * Wool"; an id made only of underscores yields the id itself.
     */
    private static String labelFromId(String id) {
        StringBuilder builder = new StringBuilder();
        for (String part : id.split("_")) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.isEmpty() ? id : builder.toString();
    }

    @Environment(EnvType.CLIENT)
    public enum ClothingSlot {
        SHIRT,
        PANTS
    }

    @Environment(EnvType.CLIENT)
    public enum ClothingKind {
        SHIRT,
        PANTS,
        SET
    }

    @Environment(EnvType.CLIENT)
    public record ClothingOption(
            String id,
            String displayName,
            ClothingSlot slot,
            ClothingKind kind,
            class_2960 texture,
            String matchingPieceId,
            boolean unlockedByDefault) {
        /**
         * True for a piece in either slot when the other slot has the same id.
         */
        public boolean isSetPiece() {
            return kind == ClothingKind.SET;
        }
    }

    @Environment(EnvType.CLIENT)
    public record ClothingSet(
            String id,
            String displayName,
            class_2960 shirtTexture,
            class_2960 pantsTexture,
            boolean unlockedByDefault) {
    }

    @Environment(EnvType.CLIENT)
    public record ClothingRegistrySnapshot(
            List<ClothingOption> shirts,
            List<ClothingOption> pants,
            List<ClothingSet> sets) {
        /**
         * Copies each list into an unmodifiable one; a null list or a null element throws.
         */
        public ClothingRegistrySnapshot {
            shirts = List.copyOf(new ArrayList<>(shirts));
            pants = List.copyOf(new ArrayList<>(pants));
            sets = List.copyOf(new ArrayList<>(sets));
        }
    }
}
