/*
 * Lists the wood types a chair can be made from. Each entry carries a lowercase id used for
 * serialization and lookup, a display name, registry ids for its planks and log items, and texture
 * paths for the item and furniture models. byId turns a stored id back into a type and falls back
 * to dark oak for any id it cannot match.
 */
package trep.got.block;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3542;
import net.minecraft.class_7923;

/**
 * Implementing the string-identifiable interface lets block properties and codecs store each type
 * by its lowercase id.
 */
public enum ChairWoodType implements class_3542 {
    OAK("oak", "Oak", class_2960.method_60656("oak_planks"), class_2960.method_60656("oak_log"), "minecraft:block/oak_planks", "agob:block/base/oak_base"),
    SPRUCE("spruce", "Spruce", class_2960.method_60656("spruce_planks"), class_2960.method_60656("spruce_log"), "minecraft:block/spruce_planks", "agob:block/base/spruce_base"),
    BIRCH("birch", "Birch", class_2960.method_60656("birch_planks"), class_2960.method_60656("birch_log"), "minecraft:block/birch_planks", "agob:block/base/birch_base"),
    JUNGLE("jungle", "Jungle", class_2960.method_60656("jungle_planks"), class_2960.method_60656("jungle_log"), "minecraft:block/jungle_planks", "agob:block/base/jungle_base"),
    ACACIA("acacia", "Acacia", class_2960.method_60656("acacia_planks"), class_2960.method_60656("acacia_log"), "minecraft:block/acacia_planks", "agob:block/base/acacia_base"),
    DARK_OAK("dark_oak", "Dark Oak", class_2960.method_60656("dark_oak_planks"), class_2960.method_60656("dark_oak_log"), "minecraft:block/dark_oak_planks", "agob:block/base/dark_oak_base"),
    MANGROVE("mangrove", "Mangrove", class_2960.method_60656("mangrove_planks"), class_2960.method_60656("mangrove_log"), "minecraft:block/mangrove_planks", "agob:block/base/mangrove_base"),
    CHERRY("cherry", "Cherry", class_2960.method_60656("cherry_planks"), class_2960.method_60656("cherry_log"), "minecraft:block/cherry_planks", "agob:block/base/cherry_base"),
    BAMBOO("bamboo", "Bamboo", class_2960.method_60656("bamboo_planks"), class_2960.method_60656("bamboo_block"), "minecraft:block/bamboo_planks", "agob:block/base/bamboo_base"),
    CRIMSON("crimson", "Crimson", class_2960.method_60656("crimson_planks"), class_2960.method_60656("crimson_stem"), "minecraft:block/crimson_planks", "agob:block/base/crimson_base"),
    WARPED("warped", "Warped", class_2960.method_60656("warped_planks"), class_2960.method_60656("warped_stem"), "minecraft:block/warped_planks", "agob:block/base/warped_base"),
    /**
     * Weirwood is the only entry whose planks and log ids and whose item texture come from the
     * agob namespace instead of the vanilla one.
     */
    WEIRWOOD("weirwood", "Weirwood", class_2960.method_60655("agob", "weirwood_planks"), class_2960.method_60655("agob", "weirwood_log"), "agob:block/weirwood_planks", "agob:block/base/weirwood_base");

    private final String id;
    private final String displayName;
    /**
     * Bamboo, crimson and warped point logId at bamboo_block and the stems, so logItem does not
     * always return an item named log.
     */
    private final class_2960 planksId;
    private final class_2960 logId;
    private final String itemTexture;
    private final String furnitureTexture;

    private ChairWoodType(String id, String displayName, class_2960 planksId, class_2960 logId, String itemTexture, String furnitureTexture) {
        this.id = id;
        this.displayName = displayName;
        this.planksId = planksId;
        this.logId = logId;
        this.itemTexture = itemTexture;
        this.furnitureTexture = furnitureTexture;
    }

    public String displayName() {
        return this.displayName;
    }

    /**
     * Resolves the item from the item registry on each call rather than storing it, so the lookup
     * reflects whatever is registered at call time.
     */
    public class_1792 planksItem() {
        return class_7923.field_41178.method_10223(this.planksId);
    }

    public class_1792 logItem() {
        return class_7923.field_41178.method_10223(this.logId);
    }

    public String itemTexture() {
        return this.itemTexture;
    }

    public String furnitureTexture() {
        return this.furnitureTexture;
    }

    /**
     * Matching is exact and case-sensitive. For example, "dark_oak" gives DARK_OAK, while
     * "Dark_Oak", "maple", null and "  " all end in the DARK_OAK fallback.
     */
    public static ChairWoodType byId(String id) {
        if (id != null && !id.isBlank()) {
            for(ChairWoodType type : values()) {
                if (type.id.equals(id)) {
                    return type;
                }
            }

            // An unknown id is not an error: stored data that names an unlisted wood loads as dark
            // oak.
            return DARK_OAK;
        } else {
            return DARK_OAK;
        }
    }

    /**
     * Returns the lowercase id, the same string that byId matches, so serializing a type and
     * reading it back gives the same type.
     */
    public String method_15434() {
        return this.id;
    }
}
