/*
 * Records which plank wood, log wood and wool a vessel is built from, and moves that choice
 * between item stacks, ShipEntity and id strings. fromStack and fromEntity both funnel into
 * fromIds. fromIds resolves each id through the maps of the nested WoodFamily and WoolFamily
 * records and substitutes a fallback for blank, malformed or unknown ids. apply writes the three
 * ids back into a stack's component under the same keys fromStack reads. Labels and texture ids
 * are derived from the resolved families.
 */
package trep.got.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public record VesselMaterialProfile(VesselMaterialProfile.WoodFamily plankWoodFamily, VesselMaterialProfile.WoodFamily logWoodFamily, VesselMaterialProfile.WoolFamily woolFamily) {
    /**
     * Both wood keys hold a plank id. The log choice is saved as its family's plankId and is
     * looked up again with byPlankId.
     */
    private static final String PLANK_WOOD_KEY = "VesselWood";
    private static final String LOG_WOOD_KEY = "VesselLogWood";
    private static final String WOOL_KEY = "VesselWool";
    /**
     * Equal to fromIds("", "", ""), because blank ids resolve straight to OAK and WHITE.
     */
    public static final VesselMaterialProfile DEFAULT = new VesselMaterialProfile(WoodFamily.OAK, WoodFamily.OAK, WoolFamily.WHITE);

    public static VesselMaterialProfile fromStack(class_1799 stack) {
        // A stack without the component gets class_9279.field_49302 instead. When method_57458
        // reports true, DEFAULT is returned without reading any key.
        class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        if (component.method_57458()) {
            return DEFAULT;
        }

        class_2487 nbt = component.method_57461();
        return fromIds(nbt.method_10558(PLANK_WOOD_KEY), nbt.method_10558(LOG_WOOD_KEY), nbt.method_10558(WOOL_KEY));
    }

    public static VesselMaterialProfile fromEntity(ShipEntity ship) {
        return fromIds(ship.getPlankWoodMaterialId(), ship.getLogWoodMaterialId(), ship.getWoolMaterialId());
    }

    public static VesselMaterialProfile fromIds(String plankWoodId, String logWoodId, String woolId) {
        // The log fallback depends on the cause. A blank or malformed log id yields OAK straight
        // from byPlankId, while a well-formed but unregistered one yields null and then copies the
        // plank family. For example, the spruce plank id with a stone id gives SPRUCE for both,
        // but the spruce plank id with a blank log id gives SPRUCE and OAK.
        WoodFamily plankWoodFamily = WoodFamily.byPlankId(plankWoodId);
        WoodFamily logWoodFamily = WoodFamily.byPlankId(logWoodId);
        WoolFamily woolFamily = WoolFamily.byBlockId(woolId);
        // An unregistered plank id falls back to OAK and an unregistered wool id falls back to
        // WHITE, so fromIds never returns a null family.
        WoodFamily resolvedPlank = plankWoodFamily == null ? WoodFamily.OAK : plankWoodFamily;
        WoodFamily resolvedLog = logWoodFamily == null ? resolvedPlank : logWoodFamily;
        return new VesselMaterialProfile(
            resolvedPlank,
            resolvedLog,
            woolFamily == null ? WoolFamily.WHITE : woolFamily
        );
    }

    public void apply(class_1799 stack) {
        // A fresh compound holding only these three keys is handed to class_9279.method_57453
        // together with the stack. The key names must stay in step with fromStack.
        class_2487 nbt = new class_2487();
        nbt.method_10582(PLANK_WOOD_KEY, this.plankWoodFamily.plankId().toString());
        nbt.method_10582(LOG_WOOD_KEY, this.logWoodFamily.plankId().toString());
        nbt.method_10582(WOOL_KEY, this.woolFamily.blockId().toString());
        class_9279.method_57453(class_9334.field_49628, stack, nbt);
    }

    public String plankWoodLabel() {
        // For DARK_OAK this yields "Dark Oak Planks"; logWoodLabel likewise appends " Log" to the
        // log family's name.
        return this.plankWoodFamily.displayName + " Planks";
    }

    public String logWoodLabel() {
        return this.logWoodFamily.displayName + " Log";
    }

    public String woolLabel() {
        return this.woolFamily.displayName;
    }

    public class_2960 plankTexture() {
        return this.plankWoodFamily.plankTexture();
    }

    public class_2960 strippedSideTexture() {
        return this.logWoodFamily.strippedSideTexture();
    }

    public class_2960 woolTexture() {
        return this.woolFamily.texture();
    }

    /**
     * Wood families keyed by plank id; plank, fence and log ids follow vanilla
     * family naming.
     */
    public record WoodFamily(String displayName, class_2960 plankId, class_2960 fenceId, class_2960 logId, class_2960 strippedLogId) {
        /**
         * The map must be declared above the constants, because static fields initialise in
         * textual order and each register call below puts into it. LinkedHashMap keeps that
         * declaration order for values().
         */
        private static final Map<class_2960, WoodFamily> BY_PLANK_ID = new LinkedHashMap<>();

        public static final WoodFamily OAK = register("Oak", "oak");
        public static final WoodFamily SPRUCE = register("Spruce", "spruce");
        public static final WoodFamily BIRCH = register("Birch", "birch");
        public static final WoodFamily JUNGLE = register("Jungle", "jungle");
        public static final WoodFamily ACACIA = register("Acacia", "acacia");
        public static final WoodFamily DARK_OAK = register("Dark Oak", "dark_oak");
        public static final WoodFamily MANGROVE = register("Mangrove", "mangrove");
        public static final WoodFamily CHERRY = register("Cherry", "cherry");
        public static final WoodFamily BAMBOO = register("Bamboo", "bamboo", "bamboo_fence", "bamboo_block", "stripped_bamboo_block");
        public static final WoodFamily CRIMSON = register("Crimson", "crimson", "crimson_fence", "crimson_stem", "stripped_crimson_stem");
        public static final WoodFamily WARPED = register("Warped", "warped", "warped_fence", "warped_stem", "stripped_warped_stem");

        private static WoodFamily register(String displayName, String baseName) {
            // Derives all four names from one base. For example, dark_oak gives dark_oak_planks,
            // dark_oak_fence, dark_oak_log and stripped_dark_oak_log; families that break this
            // pattern call the five-argument form instead.
            return register(displayName, baseName + "_planks", baseName + "_fence", baseName + "_log", "stripped_" + baseName + "_log");
        }

        private static WoodFamily register(String displayName, String plankName, String fenceName, String logName, String strippedLogName) {
            WoodFamily family = new WoodFamily(
                displayName,
                class_2960.method_60656(plankName),
                class_2960.method_60656(fenceName),
                class_2960.method_60656(logName),
                class_2960.method_60656(strippedLogName)
            );
            BY_PLANK_ID.put(family.plankId, family);
            return family;
        }

        public static WoodFamily byPlankId(String id) {
            // Blank or malformed input returns OAK directly, but a parsable id that is not in the
            // map returns null, which callers must handle.
            class_2960 identifier = parseId(id);
            if (identifier == null) {
                return OAK;
            }
            return BY_PLANK_ID.get(identifier);
        }

        public static Collection<WoodFamily> values() {
            // Returns the map's own values view in registration order, with OAK first and WARPED
            // last.
            return BY_PLANK_ID.values();
        }

        public class_2960 plankTexture() {
            return textureForBlockId(this.plankId);
        }

        public class_2960 strippedSideTexture() {
            return textureForBlockId(this.strippedLogId);
        }

        public class_1792 plankItem() {
            // Each item accessor looks up its id with method_10223 on every call; nothing is
            // cached in the record.
            return class_7923.field_41178.method_10223(this.plankId);
        }

        public class_1792 fenceItem() {
            return class_7923.field_41178.method_10223(this.fenceId);
        }

        public class_1792 logItem() {
            return class_7923.field_41178.method_10223(this.logId);
        }

        public class_1792 strippedLogItem() {
            return class_7923.field_41178.method_10223(this.strippedLogId);
        }
    }

    public record WoolFamily(String displayName, class_2960 blockId) {
        private static final Map<class_2960, WoolFamily> BY_BLOCK_ID = new LinkedHashMap<>();

        public static final WoolFamily WHITE = register("White Wool", "white_wool");
        public static final WoolFamily ORANGE = register("Orange Wool", "orange_wool");
        public static final WoolFamily MAGENTA = register("Magenta Wool", "magenta_wool");
        public static final WoolFamily LIGHT_BLUE = register("Light Blue Wool", "light_blue_wool");
        public static final WoolFamily YELLOW = register("Yellow Wool", "yellow_wool");
        public static final WoolFamily LIME = register("Lime Wool", "lime_wool");
        public static final WoolFamily PINK = register("Pink Wool", "pink_wool");
        public static final WoolFamily GRAY = register("Gray Wool", "gray_wool");
        public static final WoolFamily LIGHT_GRAY = register("Light Gray Wool", "light_gray_wool");
        public static final WoolFamily CYAN = register("Cyan Wool", "cyan_wool");
        public static final WoolFamily PURPLE = register("Purple Wool", "purple_wool");
        public static final WoolFamily BLUE = register("Blue Wool", "blue_wool");
        public static final WoolFamily BROWN = register("Brown Wool", "brown_wool");
        public static final WoolFamily GREEN = register("Green Wool", "green_wool");
        public static final WoolFamily RED = register("Red Wool", "red_wool");
        public static final WoolFamily BLACK = register("Black Wool", "black_wool");

        private static WoolFamily register(String displayName, String blockName) {
            // Follows the same pattern as WoodFamily: one map entry per constant, keyed by the
            // block id, in declaration order.
            WoolFamily family = new WoolFamily(displayName, class_2960.method_60656(blockName));
            BY_BLOCK_ID.put(family.blockId, family);
            return family;
        }

        public static WoolFamily byBlockId(String id) {
            // Blank or malformed input returns WHITE, while an unknown well-formed id returns
            // null.
            class_2960 identifier = parseId(id);
            if (identifier == null) {
                return WHITE;
            }
            return BY_BLOCK_ID.get(identifier);
        }

        public static Collection<WoolFamily> values() {
            return BY_BLOCK_ID.values();
        }

        public class_2960 texture() {
            return textureForBlockId(this.blockId);
        }

        public class_2248 block() {
            // The block is looked up through class_7923.field_41175 on each call rather than
            // stored.
            return class_7923.field_41175.method_10223(this.blockId);
        }
    }

    private static class_2960 textureForBlockId(class_2960 blockId) {
        // Keeps the namespace and wraps the path, so oak_planks maps to
        // textures/block/oak_planks.png and BAMBOO's stripped side maps to
        // textures/block/stripped_bamboo_block.png.
        return class_2960.method_60655(blockId.method_12836(), "textures/block/" + blockId.method_12832() + ".png");
    }

    private static class_2960 parseId(String id) {
        // Null, empty and whitespace-only strings count as absent. An id that method_60654 rejects
        // with IllegalArgumentException is treated the same way, so both lookups see null for
        // every unusable input.
        if (id == null || id.isBlank()) {
            return null;
        }
        try {
            return class_2960.method_60654(id);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
