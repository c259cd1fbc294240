/*
 * Builds the option lists shown by the skin builder and maps ids to texture paths. Skin tones,
 * faces and hair come from scanning PNG files under textures/entity/player in the resource
 * manager. Shirts and pants come from PlayerSkinBuilderClothingRegistry. Each list may start with
 * the shared NONE entry, whose empty id the renderers read as "no layer". texture is the single
 * place where a relative path becomes a resource id, and the renderers and resolvers call it too.
 */
package trep.got.client.character;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

@Environment(EnvType.CLIENT)
public final class PlayerSkinBuilderOptions {
    /**
     * The empty id matches the blank-id checks used elsewhere, so choosing this entry removes the
     * layer.
     */
    public static final LayerOption NONE = new LayerOption("", "None", null);

    private PlayerSkinBuilderOptions() {
    }

    public static List<LayerOption> skinTones() {
        return loadFolder("skin", false);
    }

    /**
     * Any gender other than exactly "Female", including null, uses the male folder.
     */
    public static List<LayerOption> faces(String gender) {
        String folder = "Female".equals(gender) ? "face/female" : "face/male";
        return loadFolder(folder, false);
    }

    public static List<LayerOption> hair(String gender, boolean includeNone) {
        String folder = "Female".equals(gender) ? "hair/female" : "hair/male";
        return loadFolder(folder, includeNone);
    }

    public static List<LayerOption> shirts(boolean includeNone) {
        return clothingOptions(PlayerSkinBuilderClothingRegistry.shirts(), includeNone);
    }

    public static List<LayerOption> pants(boolean includeNone) {
        return clothingOptions(PlayerSkinBuilderClothingRegistry.pants(), includeNone);
    }

    /**
     * The path is relative and has no extension, e.g. "hair/male/short" becomes
     * agob:textures/entity/player/hair/male/short.png.
     */
    public static class_2960 texture(String relativePath) {
        return class_2960.method_60655("agob", "textures/entity/player/" + relativePath + ".png");
    }

    /**
     * The resource manager is read at call time, so the lists reflect the resources that are
     * loaded at that moment.
     */
    private static List<LayerOption> loadFolder(String folder, boolean includeNone) {
        class_3300 manager = class_310.method_1551().method_1478();
        String prefix = "textures/entity/player/" + folder;
        List<LayerOption> options = manager.method_14488(prefix, id -> id.method_12832().endsWith(".png"))
            .keySet().stream()
            .map(PlayerSkinBuilderOptions::toOption)
            .sorted(Comparator.comparingInt(PlayerSkinBuilderOptions::numericSuffix)
                .thenComparing(LayerOption::id))
            .toList();
        if (!includeNone) {
            return options;
        }
        java.util.ArrayList<LayerOption> withNone = new java.util.ArrayList<>();
        withNone.add(NONE);
        withNone.addAll(options);
        return List.copyOf(withNone);
    }

    /**
     * The registry's order is kept as it is; only NONE may be put in front.
     */
    private static List<LayerOption> clothingOptions(List<PlayerSkinBuilderClothingRegistry.ClothingOption> clothing, boolean includeNone) {
        java.util.ArrayList<LayerOption> options = new java.util.ArrayList<>();
        if (includeNone) {
            options.add(NONE);
        }
        for (PlayerSkinBuilderClothingRegistry.ClothingOption option : clothing) {
            options.add(new LayerOption(option.id(), option.displayName(), option.texture()));
        }
        return List.copyOf(options);
    }

    /**
     * The id is the file name without ".png", e.g. ".../skin/skin_3.png" gives "skin_3".
     */
    private static LayerOption toOption(class_2960 texture) {
        String path = texture.method_12832();
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        String id = fileName.substring(0, fileName.length() - ".png".length());
        return new LayerOption(id, labelFromFileName(id), texture);
    }

    /**
     * Only the trailing digits count, e.g. "hair_12" gives 12; no trailing digits, or digits too
     * long for an int, give Integer.MAX_VALUE.
     */
    private static int numericSuffix(LayerOption option) {
        String id = option.id();
        int index = id.length() - 1;
        while (index >= 0 && Character.isDigit(id.charAt(index))) {
            index--;
        }
        if (index == id.length() - 1) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(id.substring(index + 1));
        } catch (NumberFormatException ignored) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Underscore-separated words are capitalized and joined with spaces, e.g. "LONG_curly" becomes
     * "Long Curly"; if there are no words, the raw name is returned.
     */
    private static String labelFromFileName(String fileName) {
        StringBuilder builder = new StringBuilder();
        for (String part : fileName.split("_")) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(java.util.Locale.ROOT));
            }
        }
        return builder.isEmpty() ? fileName : builder.toString();
    }

    @Environment(EnvType.CLIENT)
    public record LayerOption(String id, String label, class_2960 texture) {
    }
}
