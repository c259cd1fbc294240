// Stand-in for Minecraft 1.21.1 (net.minecraft, intermediary names): a plain host class with only
// the members the mod uses, written from the mod's calls; no game logic.
package net.minecraft;

// yarn: block/Blocks: the vanilla blocks the mod reads, registered in the block registry when this
// class loads. Ids are the vanilla ones where the stand-in knows them, "block_<field>" otherwise.
public class class_2246 {
    public static final class_2248 field_10124 = reg("air", new class_2248(class_4970.class_2251.method_9637().air()));
    /**
     * Each block here built with method_9629(1.5F, 6.0F) gets hardness 1.5 and blast resistance 6
     * whatever its kind, unlike vanilla, where these vary by block; oak planks, for one, have 2
     * and 3 in the game.
     */
    public static final class_2248 field_10161 = reg("oak_planks", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_9975 = reg("spruce_planks", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_9979 = reg("sandstone", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_9986 = reg("block_9986", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    /**
     * Bedrock here breaks like stone, unlike vanilla, where its negative hardness makes it
     * unbreakable.
     */
    public static final class_2248 field_9987 = reg("bedrock", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_9988 = reg("spruce_leaves", new class_2397(class_4970.class_2251.method_9637().method_9632(0.2F).method_22488()));
    public static final class_2248 field_9989 = reg("mossy_cobblestone", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_9995 = reg("cornflower", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10010 = reg("dark_oak_log", new class_2465(class_4970.class_2251.method_9637().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10020 = reg("block_10020", new class_2510(class_2246.field_10161.method_9564(), class_4970.class_2251.method_9637().method_9632(2.0F)));
    /**
     * Cactus is a plain block here, unlike vanilla's cactus block, which grows, needs sand below
     * and harms entities that touch it.
     */
    public static final class_2248 field_10029 = reg("cactus", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10035 = reg("dark_oak_leaves", new class_2397(class_4970.class_2251.method_9637().method_9632(0.2F).method_22488()));
    public static final class_2248 field_10037 = reg("spruce_log", new class_2465(class_4970.class_2251.method_9637().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10048 = reg("orange_tulip", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10056 = reg("stone_bricks", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10071 = reg("block_10071", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10083 = reg("loom", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10090 = reg("lapis_ore", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    /**
     * Magma is a plain block here, unlike vanilla's, which burns entities standing on it.
     */
    public static final class_2248 field_10092 = reg("magma_block", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10098 = reg("acacia_leaves", new class_2397(class_4970.class_2251.method_9637().method_9632(0.2F).method_22488()));
    /**
     * Sand is a plain block here and never falls, unlike vanilla, where it drops when nothing
     * holds it up.
     */
    public static final class_2248 field_10102 = reg("sand", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10111 = reg("block_10111", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10112 = reg("fern", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10115 = reg("andesite", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10126 = reg("oak_wood", new class_2465(class_4970.class_2251.method_9637().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10127 = reg("block_10127", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10154 = reg("white_banner", new class_2185(class_4970.class_2251.method_9637().method_9634().method_9632(1.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10156 = reg("white_tulip", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10159 = reg("block_10159", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    /**
     * Lava and water are plain non-solid blocks here, with no fluid attached, unlike vanilla's
     * fluid blocks, so nothing flows or spreads.
     */
    public static final class_2248 field_10164 = reg("lava", new class_2248(class_4970.class_2251.method_9637().method_9634().replaceable()));
    public static final class_2248 field_10182 = reg("dandelion", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10194 = reg("dirt_path", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10205 = reg("gold_block", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10212 = reg("iron_ore", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10214 = reg("tall_grass", new class_2320(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10219 = reg("grass_block", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10225 = reg("packed_ice", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10226 = reg("allium", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10250 = reg("stripped_oak_wood", new class_2465(class_4970.class_2251.method_9637().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10253 = reg("coarse_dirt", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    /**
     * Gravel is a plain block here and never falls, unlike vanilla, where it drops when
     * unsupported.
     */
    public static final class_2248 field_10255 = reg("gravel", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10266 = reg("block_10266", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10270 = reg("red_tulip", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10295 = reg("ice", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10311 = reg("block_10311", new class_2510(class_2246.field_10161.method_9564(), class_4970.class_2251.method_9637().method_9632(2.0F)));
    public static final class_2248 field_10313 = reg("large_fern", new class_2320(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10315 = reg("pink_tulip", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10340 = reg("stone", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10361 = reg("block_10361", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    /**
     * Farmland is a plain block here, unlike vanilla's farmland, which holds moisture from nearby
     * water and turns back to dirt.
     */
    public static final class_2248 field_10362 = reg("farmland", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10364 = reg("block_10364", new class_2510(class_2246.field_10161.method_9564(), class_4970.class_2251.method_9637().method_9632(2.0F)));
    public static final class_2248 field_10376 = reg("seagrass", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10382 = reg("water", new class_2248(class_4970.class_2251.method_9637().method_9634().replaceable()));
    public static final class_2248 field_10384 = reg("blue_ice", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10390 = reg("block_10390", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10418 = reg("coal_ore", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10428 = reg("dead_bush", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10431 = reg("oak_log", new class_2465(class_4970.class_2251.method_9637().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10445 = reg("cobblestone", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10449 = reg("poppy", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10460 = reg("clay", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10467 = reg("block_10467", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10474 = reg("granite", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10477 = reg("snow", new class_2488(class_4970.class_2251.method_9637().method_9632(0.1F).replaceable()));
    public static final class_2248 field_10478 = reg("block_10478", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10479 = reg("short_grass", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10491 = reg("snow_block", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10497 = reg("block_10497", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10503 = reg("oak_leaves", new class_2397(class_4970.class_2251.method_9637().method_9632(0.2F).method_22488()));
    public static final class_2248 field_10508 = reg("diorite", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10511 = reg("birch_log", new class_2465(class_4970.class_2251.method_9637().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10519 = reg("stripped_oak_log", new class_2465(class_4970.class_2251.method_9637().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10520 = reg("podzol", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10533 = reg("acacia_log", new class_2465(class_4970.class_2251.method_9637().method_9632(2.0F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_10534 = reg("red_sand", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10539 = reg("birch_leaves", new class_2397(class_4970.class_2251.method_9637().method_9632(0.2F).method_22488()));
    /**
     * Obsidian breaks like stone here, unlike vanilla, where its hardness is 50 and blast
     * resistance 1200.
     */
    public static final class_2248 field_10540 = reg("obsidian", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10554 = reg("oxeye_daisy", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_10566 = reg("dirt", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10569 = reg("block_10569", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_10573 = reg("azure_bluet", new class_2261(class_4970.class_2251.method_9637().method_9634().method_9618().replaceable().method_9626(class_2498.field_17580)));
    public static final class_2248 field_16330 = reg("lectern", new class_3715(class_4970.class_2251.method_9637().method_9632(2.5F).method_9626(class_2498.field_11547)));
    public static final class_2248 field_17350 = reg("campfire", new class_3922(class_4970.class_2251.method_9637().method_9632(2.0F).method_22488().method_9626(class_2498.field_11547)));
    public static final class_2248 field_22091 = reg("basalt", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_23860 = reg("soul_campfire", new class_3922(class_4970.class_2251.method_9637().method_9632(2.0F).method_22488().method_9626(class_2498.field_11547)));
    public static final class_2248 field_23866 = reg("block_23866", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_23867 = reg("block_23867", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_23869 = reg("blackstone", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_27120 = reg("copper_ore", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_27165 = reg("tuff", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_28685 = reg("block_28685", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_28888 = reg("deepslate", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_29026 = reg("block_29026", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_29027 = reg("deepslate_iron_ore", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_29028 = reg("deepslate_lapis_ore", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_29029 = reg("block_29029", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_29031 = reg("cobbled_deepslate", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_29219 = reg("deepslate_coal_ore", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_29220 = reg("block_29220", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));
    public static final class_2248 field_29221 = reg("deepslate_copper_ore", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5F, 6.0F)));

    static {
        // Blocks the mod names only by id or kind (ship materials, a lockable door and chest) and a bed to sleep in.
        reg("white_wool", new class_2248(class_4970.class_2251.method_9637().method_9632(0.8F)));
        // These four are registered but kept in no field, unlike vanilla's block list, where each
        // has its own constant; the mod can reach them only through the registry by id.
        reg("oak_door", new class_2323(class_4970.class_2251.method_9637().method_9632(3.0F).method_22488()));
        reg("chest", new class_2281(class_4970.class_2251.method_9637().method_9632(2.5F)));
        reg("red_bed", new class_2244(class_4970.class_2251.method_9637().method_9632(0.2F).method_22488()));
    }

    private static class_2248 reg(String path, class_2248 block) {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), block);
        return block;
    }
}
